/*
 * One queued ranking request inside AppManager. id matches responses back to this task, and
 * callback receives them. fetcher stays null while the task waits and is set when the task is
 * sent.
 */
package com.veltevia.toptenz.fetch.queue;

import com.veltevia.toptenz.net.CachedRequest;
import com.veltevia.toptenz.net.ProgressListener;
import com.veltevia.toptenz.rank.RankingData;

class AppTask {

        final AppManager manager;

        public RankingData request;

        public int id;

        public ProgressListener callback;

        public CachedRequest fetcher;

        AppTask(AppManager owner) {
                manager = owner;
                request = null;
                id = 0;
                callback = null;
                fetcher = null;
        }
}
