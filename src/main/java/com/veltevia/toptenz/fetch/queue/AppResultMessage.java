/*
 * Carries one final response from AppManager.onResult to AppHandler, which calls listener.onResult
 * with requestKey (the level), requestSubKey (the sort) and result.
 */
package com.veltevia.toptenz.fetch.queue;

import com.veltevia.toptenz.net.ProgressListener;
import com.veltevia.toptenz.net.http.NetResponse;

class AppResultMessage {

        final AppManager manager;

        public ProgressListener listener;

        public int requestKey;

        public int requestSubKey;

        public NetResponse result;

        AppResultMessage(AppManager owner) {
                manager = owner;
                listener = null;
                requestKey = 0;
                requestSubKey = 0;
                result = null;
        }
}
