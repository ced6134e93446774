/*
 * Carries one progress update from FaceManager.onProgress to FaceHandler: index is the reported
 * pId, faceId the caller's id, and current and total the reported sizes.
 */
package com.veltevia.toptenz.fetch.queue;

class FaceProgressMessage {

        final FaceManager manager;

        public FaceListener listener;

        public int index;

        public String faceId;

        public long current;

        public long total;

        FaceProgressMessage(FaceManager owner) {
                manager = owner;
                listener = null;
                index = 0;
                faceId = null;
                current = 0;
                total = 0;
        }

}
