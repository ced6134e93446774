/*
 * Carries one progress update from AppManager.onProgress to AppHandler: requestKey is the request
 * level, requestSubKey its sort, index the reported pId, and current and total the reported sizes.
 */
package com.veltevia.toptenz.fetch.queue;

import com.veltevia.toptenz.net.ProgressListener;

class AppProgressMessage {

        final AppManager manager;

        public ProgressListener listener;

        public int index;

        public int requestKey;
        public int requestSubKey;

        public long current;

        public long total;

        AppProgressMessage(AppManager owner) {
                manager = owner;
                listener = null;
                index = 0;
                requestKey = 0;
                requestSubKey = 0;
                current = 0;
                total = 0;
        }
}
