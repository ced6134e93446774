/*
 * One download inside FaceManager. requestId matches responses back to this task. file, url and
 * callback are kept so that sendNextPending can build a new request later. fetcher is null while
 * the task waits, and url starts as the empty string until FaceManager sets it.
 */
package com.veltevia.toptenz.fetch.queue;

import com.veltevia.toptenz.imageloader.ImageTarget;
import com.veltevia.toptenz.net.FileDownloadRequest;

import java.io.File;

class FaceTask {
        final FaceManager manager;
        public int requestId;
        public String faceId;
        public String url;
        public File file;
        public FaceListener listener;
        public ImageTarget callback;
        public FileDownloadRequest fetcher;

        FaceTask(FaceManager owner) {
                manager = owner;
                requestId = 0;
                faceId = null;
                url = "";
                listener = null;
                file = null;
                callback = null;
                fetcher = null;
        }
}
