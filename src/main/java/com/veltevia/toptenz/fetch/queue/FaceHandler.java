/*
 * Unpacks the messages FaceManager posts through UiDispatcher and calls the task's FaceListener. A
 * what of 1 carries a FaceProgressMessage and a what of 0 carries a FaceResultMessage.
 */
package com.veltevia.toptenz.fetch.queue;

import android.os.Message;

import com.veltevia.toptenz.ui.MessageListener;

class FaceHandler implements MessageListener {

        final FaceManager manager;

        FaceHandler(FaceManager owner) {
                manager = owner;
        }

        @Override
        public void onMessage(Message message) {
                // The cases follow the what values FaceManager sets. Any other code, or an obj of
                // the wrong type, is ignored.
                switch (message.what) {
                case 1: { // progress
                        if (message.obj != null && message.obj instanceof FaceProgressMessage) {
                                FaceProgressMessage saveMessage = (FaceProgressMessage) message.obj;
                                // index is the pId reported by the download request, and faceId is
                                // the caller's id, so the listener can tell concurrent downloads
                                // apart.
                                saveMessage.listener.onProgress(saveMessage.index,
                                                saveMessage.faceId, saveMessage.current,
                                                saveMessage.total);
                        }
                }
                        break;
                case 0: { // result
                        if (message.obj != null && message.obj instanceof FaceResultMessage) {
                                FaceResultMessage saveMessage = (FaceResultMessage) message.obj;
                                saveMessage.listener.onResult(saveMessage.faceId, saveMessage.result);
                        }
                }
                        break;
                default:
                        // not supported
                        break;
                }
        }
}
