/*
 * Queues ranking fetches, runs at most four at a time through CachedRequest, and relays their
 * progress and results to each caller's listener via UiDispatcher and AppHandler. A second submit
 * with a level and sort already in the list is dropped. A task is sent at once when fewer than
 * four are in flight; otherwise it waits with no fetcher, and each response starts one waiting
 * task. Every path that reads or changes the list or the in-flight count holds the tasks list's
 * monitor, while listener messages are posted after it is released.
 */
package com.veltevia.toptenz.fetch.queue;

import android.os.Message;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.net.CachedRequest;
import com.veltevia.toptenz.net.ProgressListener;
import com.veltevia.toptenz.net.ResponseListener;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;
import com.veltevia.toptenz.rank.RankingData;
import com.veltevia.toptenz.rank.RankingFactory;
import com.veltevia.toptenz.ui.UiDispatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class AppManager implements ResponseListener {

        /**
         * Created on the first getInstance call and shared by every later caller.
         */
        private static AppManager instance = null;

        /**
         * Holds AppTask entries. A task with a fetcher is in flight and one with a null fetcher is
         * waiting. A task leaves the list when its result arrives or when its request is
         * cancelled.
         */
        private LinkedList tasks = new LinkedList();

        /**
         * Source of task ids. CachedRequest reports back with this id, and findTask matches on it.
         */
        private int nextId;

        /**
         * Number of requests sent and not yet answered or cancelled. enqueueTask sends only while
         * this is below four, and every decrement is clamped at zero.
         */
        private int sentCount;

        /**
         * While true, enqueueTask and sendNextPending leave tasks waiting instead of sending them.
         */
        private boolean paused;

        private AppHandler handler;

        private AppManager() {
                sentCount = 0;
                nextId = 0;
                paused = false;
                handler = new AppHandler(this);
        }

        /**
         * Returns the single instance and creates it on the first call; because the method is
         * synchronized, concurrent first calls still create only one.
         */
        public static synchronized AppManager getInstance() {
                if (instance == null) {
                        synchronized (AppManager.class) {
                                if (instance == null) {
                                        instance = new AppManager();
                                }
                        }
                }
                return instance;
        }

        /**
         * Scans both waiting and in-flight tasks and compares only level and sort, so a request
         * that differs only in its other data still counts as a duplicate.
         */
        private boolean hasTask(int level, int sort) {
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                        AppTask task = (AppTask) iterator.next();
                        if (task != null) {
                                if (task.request.getSort() == sort && level == task.request.getLevel()) {
                                        return true;
                                }
                        }
                }

                return false;
        }

        /**
         * Returns the first task whose id equals taskId, removing it when remove is true. Returns
         * null when no task has that id, for example after cancelRequests removed it. Callers hold
         * the tasks monitor.
         */
        private AppTask findTask(int taskId, boolean remove) {
                if (tasks != null) {
                        Iterator iterator = tasks.iterator();
                        AppTask task;
                        do {
                                if (!iterator.hasNext()) {
                                        return null;
                                }
                                task = (AppTask) iterator.next();
                        } while (task == null || taskId != task.id);
                        if (remove) {
                                tasks.remove(task);
                        }
                        return task;
                } else {
                        return null;
                }
        }

        /**
         * A new task always takes the next id. It is sent and appended at the tail when sentCount
         * is below 4 and not paused; otherwise it is inserted at the head with no fetcher.
         * sendNextPending takes the first task without a fetcher, so waiting tasks start newest
         * first: if A and then B are queued while four run, the list is [B, A, ...] and B starts
         * first.
         */
        private void enqueueTask(RankingData request, ProgressListener l) {
                if (!hasTask(request.getLevel(), request.getSort())) {
                        LogUtil.debug("AppManager", (new StringBuilder("task count is:")).append(tasks.size()).append(", sendedNum is:").append(sentCount).toString());
                        AppTask task = new AppTask(this);
                        task.request = request;
                        task.id = nextId++;
                        task.callback = l;
                        if (sentCount < 4 && !paused) {
                                task.fetcher = new CachedRequest();
                                // The task id passed here comes back as taskId in onResult and
                                // onProgress.
                                task.fetcher.sendWithConfig(this, request, task.id);
                                sentCount++;
                                tasks.add(task);
                        } else {
                                tasks.add(0, task);
                        }
                }
        }

        /**
         * Starts at most one task: the first one in list order that has no fetcher. It does
         * nothing while paused or when every task already has a fetcher. Callers hold the tasks
         * monitor.
         */
        private void sendNextPending() {
                if (!paused) {
                        Iterator iterator = tasks.iterator();
                        do {
                                if (!iterator.hasNext()) {
                                        break;
                                }
                                AppTask task = (AppTask) iterator.next();
                                if (task != null && task.fetcher == null) {
                                        task.fetcher = new CachedRequest();
                                        task.fetcher.sendWithConfig(this, task.request, task.id);
                                        sentCount++;
                                        return;
                                }
                        } while (true);
                }
        }

        /**
         * Cancels only in-flight tasks whose request level equals $app; waiting tasks stay queued.
         * A task is removed and counted down only when cancelRequest returns true; otherwise it
         * stays and the loop moves past it.
         */
        public void cancelRequests(int $app) {
                synchronized (tasks) {
                        int i = 0;
                        while (i < tasks.size()) {
                                AppTask task = (AppTask) tasks.get(i);
                                if (task == null || task.fetcher == null
                                                || task.request.getLevel() != $app) {
                                        i++;
                                        continue;
                                }
                                if (task.fetcher.cancelRequest()) {
                                        // Removing at i shifts the next task into slot i, so i is
                                        // not advanced on this path.
                                        tasks.remove(i);
                                        LogUtil.debug("AppManager", "cancel get image request!");
                                        sentCount--;
                                        if (sentCount < 0) {
                                                sentCount = 0;
                                        }
                                } else {
                                        i++;
                                }
                        }

                }

        }

        @Override
        public void onResult(int taskId, NetResponse result) {
                if (result != null) {
                        AppTask task;
                        synchronized (tasks) {
                                // For a cancelled response, the task is neither looked up nor
                                // counted down here, because cancelRequests does both when
                                // cancelRequest succeeds. This branch only starts the next waiting
                                // task in the freed slot.
                                if (ResultCode.Canced == result.getState()) {
                                        sendNextPending();
                                        task = null;
                                } else {
                                        sentCount--;
                                        if (sentCount < 0) {
                                                sentCount = 0;
                                        }
                                        // The finished task is removed before sendNextPending
                                        // runs, so the slot it frees goes straight to the first
                                        // waiting task.
                                        task = findTask(taskId, true);
                                        sendNextPending();
                                }
                        }
                        // The message is built and posted to AppHandler after the lock is
                        // released. When the task has no callback, the result is not delivered.
                        if (task != null) {
                                if (task.callback != null) {
                                        Message msg = new Message();
                                        msg.what = 0;
                                        AppResultMessage resultMessage = new AppResultMessage(this);
                                        resultMessage.listener = task.callback;
                                        resultMessage.requestKey = task.request.getLevel();
                                        resultMessage.requestSubKey = task.request.getSort();
                                        resultMessage.result = result;
                                        msg.obj = resultMessage;
                                        UiDispatcher.getInstance().sendMessage(msg, handler);
                                }
                        } else if (ResultCode.Canced != result.getState()) {
                                LogUtil.debug("AppManager", "error, Unexpected!");
                        }
                }
        }

        /**
         * The task is looked up without being removed, so later progress and the final result
         * still find it. pId travels on as the message index.
         */
        @Override
        public void onProgress(int pId, int taskId, long size, long total) {
                AppTask task;
                synchronized (tasks) {
                        task = findTask(taskId, false);
                }
                if (task != null) {
                        if (task.callback != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                AppProgressMessage progressMessage = new AppProgressMessage(this);
                                progressMessage.listener = task.callback;
                                progressMessage.requestKey = task.request.getLevel();
                                progressMessage.requestSubKey = task.request.getSort();
                                progressMessage.index = pId;
                                progressMessage.current = size;
                                progressMessage.total = total;
                                msg.obj = progressMessage;
                                UiDispatcher.getInstance().sendMessage(msg, handler);
                        }
                } else {
                        LogUtil.debug("AppManager", "error, Unexpected!");
                }
        }

        public void submitRequest(RankingData request, ProgressListener l) {
                // Null requests and negative levels are ignored. The duplicate check and the send
                // decision run together under the tasks monitor.
                if (null != request && request.getLevel() >= 0) {
                        synchronized (tasks) {
                                enqueueTask(request, l);
                        }
                }

        }

        /**
         * Builds the RankingData with RankingFactory and no params; the four-argument overload
         * passes params through.
         */
        public void submitRequest(int $app, ProgressListener l, int sort) {
                RankingData app = RankingFactory.create($app, sort, null);
                submitRequest(app, l);
        }

        public void submitRequest(int $app, ProgressListener l, int sort, HashMap params) {
                RankingData app = RankingFactory.create($app, sort, params);
                submitRequest(app, l);
        }

}
