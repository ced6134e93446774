/*
 * Unpacks the messages AppManager posts through UiDispatcher and calls the request's
 * ProgressListener. A what of 1 carries an AppProgressMessage and a what of 0 carries an
 * AppResultMessage; AppManager builds both in its own onProgress and onResult.
 */
package com.veltevia.toptenz.fetch.queue;

import android.os.Message;

import com.veltevia.toptenz.ui.MessageListener;

class AppHandler implements MessageListener {

        final AppManager manager;

        AppHandler(AppManager owner) {
                manager = owner;
        }

        @Override
        public void onMessage(Message message) {
                // The cases match the what values that AppManager sets. Any other code, or an obj
                // of the wrong type, is dropped without calling the listener.
                switch (message.what) {
                case 1: { // progress
                        if (message.obj != null && message.obj instanceof AppProgressMessage) {
                                AppProgressMessage saveMessage = (AppProgressMessage) message.obj;
                                // requestKey and requestSubKey hold the request's level and sort,
                                // so the listener receives (level, index, sort, current, total) in
                                // that order.
                                saveMessage.listener.onProgress(saveMessage.requestKey,
                                                saveMessage.index, saveMessage.requestSubKey,
                                                saveMessage.current, saveMessage.total);
                        }
                }
                        break;
                case 0: { // result
                        if (message.obj != null && message.obj instanceof AppResultMessage) {
                                AppResultMessage saveMessage = (AppResultMessage) message.obj;
                                saveMessage.listener.onResult(saveMessage.requestKey,
                                                saveMessage.requestSubKey, saveMessage.result);
                        }
                }
                        break;
                default:
                        // not supported
                        break;
                }
        }
}
