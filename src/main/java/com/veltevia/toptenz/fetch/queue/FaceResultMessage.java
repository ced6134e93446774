/*
 * Carries a finished download's response from FaceManager.onResult to FaceHandler, which passes
 * faceId and result to listener.onResult.
 */
package com.veltevia.toptenz.fetch.queue;

import com.veltevia.toptenz.net.http.NetResponse;

class FaceResultMessage {

        final FaceManager manager;

        public FaceListener listener;

        public String faceId;

        public NetResponse result;

        FaceResultMessage(FaceManager owner) {
                manager = owner;
                listener = null;
                faceId = null;
                result = null;
        }
}
