/*
 * Queues file downloads keyed by face id and url, runs up to three at once through
 * FileDownloadRequest, and posts progress and results to each caller's FaceListener via
 * UiDispatcher and FaceHandler. A task is in flight when its fetcher is set and waiting when it is
 * null; a finished response removes its task and starts one waiting task. pause cancels running
 * downloads but keeps them as waiting tasks, resume lets sending start again, and cancelAll drops
 * every task it can. Every change to the list or the in-flight count is made while holding the
 * tasks list's monitor.
 */
package com.veltevia.toptenz.fetch.queue;

import android.os.Message;

import com.veltevia.toptenz.imageloader.ImageTarget;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.StringUtils;
import com.veltevia.toptenz.net.FileDownloadRequest;
import com.veltevia.toptenz.net.ResponseListener;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;
import com.veltevia.toptenz.ui.UiDispatcher;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 图片下载管理类
 * 
 * @要点 1. 并行下载 2. 取消机制 3. 防止重复下载
 * 
 */
public class FaceManager implements ResponseListener {

        /**
         * Created on the first getInstance call and shared by every later caller.
         */
        private static FaceManager instance = null;
        /**
         * Holds FaceTask entries. Tasks sent at once are appended at the tail, new waiting tasks
         * are inserted at the head, and tasks cancelled by pause stay where they were.
         */
        private LinkedList tasks = new LinkedList();
        /**
         * Next request id. FileDownloadRequest reports back with it, and findTask matches on it.
         */
        private int nextId;
        /**
         * Downloads sent and not yet answered or cancelled. enqueueTask sends only while this is
         * below three, and every decrement is clamped at zero.
         */
        private int sentCount;
        /**
         * Set by pause and cleared by resume. While it is true, neither enqueueTask nor
         * sendNextPending sends anything.
         */
        private boolean paused;
        private FaceHandler handler;

        private FaceManager() {
                sentCount = 0;
                nextId = 0;
                paused = false;
                handler = new FaceHandler(this);
        }

        public static synchronized FaceManager getInstance() {
                if (instance == null) {
                        synchronized (FaceManager.class) {
                                if (instance == null) {
                                        instance = new FaceManager();
                                }
                        }
                }
                return instance;
        }

        /**
         * Matches on requestId, the id given to send, and not on faceId. Returns null when no task
         * has that id, for example once cancelAll has removed it.
         */
        private FaceTask findTask(int taskId, boolean remove) {
                if (tasks != null) {
                        Iterator iterator = tasks.iterator();
                        FaceTask task;
                        do {
                                if (!iterator.hasNext()) {
                                        return null;
                                }
                                task = (FaceTask) iterator.next();
                        } while (task == null || taskId != task.requestId);
                        if (remove) {
                                tasks.remove(task);
                        }
                        return task;
                } else {
                        return null;
                }
        }

        /**
         * Both waiting and in-flight tasks are checked. A match needs an equal face id and a url
         * that compares equal. If either face id is the empty string, no match is reported and the
         * request is queued again.
         */
        private boolean hasTask(String id, String url) {
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                        FaceTask task = (FaceTask) iterator.next();
                        if (null != task && !id.equals("") && !"".equals(task.faceId)
                                        && task.faceId.equals(id) && task.url.compareTo(url) == 0) {
                                LogUtil.info("FaceManager",
                                                (new StringBuilder(String.valueOf(task.faceId)))
                                                                .append(",")
                                                                .append(task.url)
                                                                .toString());
                                return true;
                        }
                }
                return false;
        }

        /**
         * The request is dropped if hasTask finds a match. Otherwise it is sent and appended when
         * fewer than three downloads run and the manager is not paused; if not, it waits at the
         * head with no fetcher. Example: with three running, requests X and then Y leave the list
         * as [Y, X, ...], so Y starts first.
         */
        private void enqueueTask(FaceListener lis, String faceId, String url, File view,
                        ImageTarget callback) {
                if (!hasTask(faceId, url)) {
                        LogUtil.debug("FaceManager", (new StringBuilder("task count is:"))
                                        .append(tasks.size()).append(", sendedNum is:")
                                        .append(sentCount).toString());
                        FaceTask task = new FaceTask(this);
                        task.requestId = nextId++;
                        task.faceId = faceId;
                        task.url = url;
                        task.file = view;
                        task.callback = callback;
                        task.listener = lis;
                        if (sentCount < 3 && !paused) {
                                task.fetcher = new FileDownloadRequest();
                                task.fetcher.setUrl(task.url);
                                // The ImageTarget is handed to the download request. The
                                // FaceListener is reached only through the messages posted from
                                // onResult and onProgress.
                                task.fetcher.setListener(task.callback);
                                LogUtil.debug("imageSaveFile", view != null ? view.getPath() : null);
                                task.fetcher.setFile(view);
                                // The requestId passed here comes back as taskId in onResult and
                                // onProgress.
                                task.fetcher.send(this, false, task.requestId, null);
                                sentCount++;
                                tasks.add(task);
                        } else {
                                tasks.add(0, task);
                        }

                        LogUtil.info(
                                        "FaceManager",
                                        (new StringBuilder(String.valueOf(task.faceId)))
                                                        .append(",").append(task.url).toString());
                }
        }

        /**
         * Sends at most one task: the first in list order without a fetcher. It builds a fresh
         * download request from the stored file, target and url, so a task cancelled by pause can
         * be restarted. It does nothing while paused. Callers hold the tasks monitor.
         */
        private void sendNextPending() {
                if (!paused) {
                        Iterator iterator = tasks.iterator();
                        do {
                                if (!iterator.hasNext()) {
                                        break;
                                }
                                FaceTask task = (FaceTask) iterator.next();
                                if (task != null && task.fetcher == null) {
                                        task.fetcher = new FileDownloadRequest();
                                        task.fetcher.setFile(task.file);
                                        task.fetcher.setListener(task.callback);
                                        task.fetcher.setUrl(task.url);
                                        task.fetcher.send(this, false, task.requestId, null);
                                        sentCount++;
                                        return;
                                }
                        } while (true);
                }
        }

        @Override
        public void onResult(int taskId, NetResponse result) {
                if (result != null) {
                        FaceTask task;
                        synchronized (tasks) {
                                // For a cancelled response, the count and the task are left alone,
                                // because pause and cancelAll lower sentCount themselves when
                                // cancelRequest succeeds. While paused, the send that follows does
                                // nothing.
                                if (ResultCode.Canced == result.getState()) {
                                        sendNextPending();
                                        task = null;
                                } else {
                                        sentCount--;
                                        if (sentCount < 0) {
                                                sentCount = 0;
                                        }
                                        // The finished task leaves the list, and the slot it frees
                                        // goes to the first waiting task.
                                        task = findTask(taskId, true);
                                        sendNextPending();
                                }
                        }
                        // The message is posted after the lock is released. A task without a
                        // listener gets no message.
                        if (task != null) {
                                if (task.listener != null) {
                                        Message msg = new Message();
                                        msg.what = 0;
                                        FaceResultMessage resultMessage = new FaceResultMessage(
                                                        this);
                                        resultMessage.listener = task.listener;
                                        resultMessage.faceId = task.faceId;
                                        resultMessage.result = result;
                                        msg.obj = resultMessage;
                                        UiDispatcher.getInstance().sendMessage(msg, handler);
                                }
                        } else if (ResultCode.Canced != result.getState()) {
                                LogUtil.debug("FaceManager", "error, Unexpected!");
                        }
                }
        }

        /**
         * Looks the task up without removing it, so later updates and the final result still find
         * it. pId becomes the message index and size its current value. Progress for an unknown id
         * is only logged.
         */
        @Override
        public void onProgress(int pId, int taskId, long size, long total) {
                FaceTask task;
                synchronized (tasks) {
                        task = findTask(taskId, false);
                }

                if (task != null) {
                        if (task.listener != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                FaceProgressMessage progressMessage = new FaceProgressMessage(this);
                                progressMessage.listener = task.listener;
                                progressMessage.faceId = task.faceId;
                                progressMessage.index = pId;
                                progressMessage.current = size;
                                progressMessage.total = total;
                                msg.obj = progressMessage;
                                UiDispatcher.getInstance().sendMessage(msg, handler);
                        }
                } else {
                        LogUtil.debug("FaceManager", "error, Unexpected!");
                }

        }

        /**
         * A url for which StringUtils.isBlank is true is ignored. Otherwise the duplicate check
         * and the enqueue run together under the tasks monitor.
         */
        public void requestFaceImage(FaceListener lis, String face_id, String url, File file,
                        ImageTarget target) {
                if (!StringUtils.isBlank(url)) {
                        synchronized (tasks) {
                                enqueueTask(lis, face_id, url, file, target);
                        }
                }
        }

        /**
         * Cancels each running download whose cancelRequest returns true and clears its fetcher.
         * The task stays in the list as a waiting one that sendNextPending can restart later. A
         * download that refuses cancellation keeps running and keeps its place in the count.
         */
        public void pause() {
                synchronized (tasks) {
                        // The flag and the count change under the lock that new sends and results
                        // take. The flag is set even when nothing is running, which blocks new
                        // sends from enqueueTask.
                        paused = true;
                        if (sentCount > 0) {
                                int i = 0;
                                while (i < tasks.size()) {
                                        FaceTask task = (FaceTask) tasks.get(i);
                                        if (task == null || task.fetcher == null) {
                                                i++;
                                                continue;
                                        }
                                        if (task.fetcher.cancelRequest()) {
                                                // i is not advanced here: the fetcher is now null,
                                                // so the next pass over slot i takes the skip branch
                                                // and moves on.
                                                task.fetcher = null;
                                                LogUtil.debug("FaceManager", "cancel get image request!");
                                                sentCount--;
                                                if (sentCount < 0) {
                                                        sentCount = 0;
                                                }
                                        } else {
                                                i++;
                                        }
                                }
                        }
                        LogUtil.debug("FaceManager", "iamge get pause!");
                }
        }

        /**
         * Clears the flag outside the lock, then sends only when no download is counted as
         * running, and then only one task. Example: after pause cancelled all three downloads,
         * sentCount is 0 and resume starts one. If one download refused cancellation, nothing
         * starts until its result arrives or a new request finds a free slot.
         */
        public void resume() {
                paused = false;
                LogUtil.debug("FaceManager", (new StringBuilder("iamge get resume!, sendedNum is:"))
                                .append(sentCount).toString());
                if (sentCount <= 0) {
                        LogUtil.debug("FaceManager", "iamge get resume!");
                        synchronized (tasks) {
                                sendNextPending();
                        }
                }
        }

        /**
         * Removes waiting tasks outright, and running ones only when cancelRequest returns true;
         * only the running ones lower the count. A download that refuses cancellation stays and is
         * skipped, so the loop ends when only such tasks remain.
         */
        public void cancelAll() {
                synchronized (tasks) {
                        int i = 0;
                        while (i < tasks.size()) {
                                FaceTask task = (FaceTask) tasks.get(i);
                                if (task == null || task.fetcher == null) {
                                        // No i++ after a removal, since the next task shifts into
                                        // slot i.
                                        tasks.remove(i);
                                        LogUtil.debug("FaceManager", "cancel get image request!");
                                } else {
                                        if (task.fetcher.cancelRequest()) {
                                                tasks.remove(i);
                                                LogUtil.debug("FaceManager", "cancel get image request!");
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
        }

}
