/*
 * Decodes LoadRequests into scaled bitmaps on a background worker thread and posts the results to
 * the UI dispatcher in batches. submit filters each request through isRejected, adds it to a
 * shared queue and signals the worker. processQueue takes requests from the head, decodes either a
 * file path (retryCount 0) or a byte array (retryCount 1), and gathers ConvertResults that
 * dispatchResults sends to ConvertResultHandler. Every queue access holds queueLock, and
 * queueNotEmpty wakes the worker while it waits on an empty queue.
 */
package com.veltevia.toptenz.imageloader;

import android.graphics.Bitmap;
import android.os.Message;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.model.LoadRequest;
import com.veltevia.toptenz.ui.UiDispatcher;
import com.veltevia.toptenz.ui.image.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageConvertEngine {
    private static ImageConvertEngine instance = null;
    /**
     * Pause in milliseconds between decodes; getInstance divides it once by the core count using
     * integer division, so 80 becomes 20 on four cores.
     */
    private static int intervalMs = 80;
    /**
     * Pending LoadRequests in processing order; read and changed only while queueLock is held.
     */
    private ArrayList requestQueue = new ArrayList();
    private Lock queueLock = new ReentrantLock();
    private final Condition queueNotEmpty = queueLock.newCondition();
    private Thread worker = null;
    private boolean running = false;
    private ConvertResultHandler resultHandler = new ConvertResultHandler(this);
    /**
     * Results decoded but not yet posted; filled and cleared only inside dispatchResults, which
     * only processQueue calls.
     */
    private ArrayList pendingResults = new ArrayList();
    private long lastUpdateTime = 0L;

    public static synchronized ImageConvertEngine getInstance()
    {
        if (instance == null) {
            instance = new ImageConvertEngine();

            // Runs only on first creation; if the CPU listing throws, countCpus returns 1 and the
            // interval stays at 80.
            intervalMs /= countCpus();
        }
        return instance;
    }

    /**
     * Adds the result, if any, to pendingResults and then posts everything pending as a what 0
     * message. With update true it always sends; otherwise it sends once max_update_ui_interval
     * milliseconds have passed since the last timed send, and with that bound at 0 it sends every
     * time.
     */
    private void dispatchResults(boolean update, ConvertResult result) {
        if (result != null) {
            pendingResults.add(result);
        }
        if (pendingResults.size() > 0) {
            ArrayList updateResult = new ArrayList();

            if (update) {
                updateResult.addAll(pendingResults);
            } else {
                long max_update_ui_interval = 0L;
                long currentTime = System.currentTimeMillis();
                if (Math.abs(currentTime - lastUpdateTime) >= max_update_ui_interval) {
                    updateResult.addAll(pendingResults);

                    lastUpdateTime = currentTime;
                }
            }

            if (updateResult.size() > 0) {
                LogUtil.trace("ConvertImageEngine", "update ui bitmap size:" + updateResult.size());
                // The message carries its own list, so clearing pendingResults below does not
                // empty what the handler later reads.
                Message msg = new Message();

                msg.what = 0;
                msg.obj = updateResult;

                UiDispatcher.getInstance().sendMessage(msg, resultHandler);
                pendingResults.clear();
            }
        }
    }

    /**
     * Decides whether submit drops a request; null counts as not rejected here, but submit returns
     * early on null before calling this.
     */
    private boolean isRejected(LoadRequest request) {
        boolean rejected = false;
        if (request == null) {
            rejected = false;
        } else if ((request.requestId < 0) || (request.url == null) || (request.url.equals(""))) {
            rejected = true;
        } else if ((request.response == null) || (request.status <= 0) || (request.errorCode <= 0) || (request.retryCount == -1)) {
            rejected = true;
        } else if ((request.retryCount == 0) && ((request.tag == null) || (request.tag.length() <= 0))) {
            rejected = true;
        } else if ((request.retryCount == 1) && ((request.data == null) || (request.data.length <= 0)))
            rejected = true;
        else {
            // The scan holds the lock so the worker cannot pop entries while queued requests are
            // being compared.
            queueLock.lock();

            int index = 0;
            while (index < requestQueue.size()) {
                LoadRequest tmpRequest = (LoadRequest)requestQueue.get(index);
                // A head entry whose slot was cancelled has no target left to compare.
                if (tmpRequest == null || tmpRequest.response == null) {
                    index++;
                    continue;
                }

                if ((request.retryCount == 0) && (tmpRequest.retryCount == 0) && (tmpRequest.tag != null)) {
                    request.tag.equalsIgnoreCase(tmpRequest.tag);
                }

                // Byte arrays are compared by reference, so only the very same array object counts
                // as a duplicate; equal contents in another array pass.
                if ((request.retryCount == 1) && (tmpRequest.retryCount == 1) && (request.data == tmpRequest.data)) {
                    rejected = true;
                    break;
                }

                // Entries whose target's getTag differs, compared by reference, are left in place.
                if (tmpRequest.response.getTag() != request.response.getTag()) {
                    index++;
                    continue;
                }
                // If the new target reports isReady, older queued requests with the same tag are
                // removed, so only the newest one is decoded. Index is not advanced after a
                // removal because the next entry shifts into its slot.
                if (request.response.isReady())
                {
                    requestQueue.remove(index);
                    LogUtil.trace("ConvertImageEngine", "Sample image request!");
                }
                else
                {
                    index++;
                }
            }

            queueLock.unlock();
        }
        return rejected;
    }

    /**
     * Worker loop: it waits while the queue is empty, pops the head under the lock, then decodes
     * outside the lock so that a slow decode does not block submit or cancel.
     */
    final void processQueue()
    {
        while (running)
            try {
                queueLock.lock();

                // Anything still pending is flushed with update true before waiting; await
                // releases queueLock until submit signals.
                if (requestQueue.size() <= 0) {
                    dispatchResults(true, null);
                    queueNotEmpty.await();
                }

                LoadRequest request = null;
                // The size is checked again because await can return with nothing added, for
                // example on a spurious wakeup.
                if (requestQueue.size() > 0) {
                    request = (LoadRequest)requestQueue.get(0);
                    requestQueue.remove(0);
                }

                queueLock.unlock();

                if (request != null) {
                    Bitmap bitmap = null;
                    // retryCount picks the source: 0 decodes the file path in tag, 1 the bytes in
                    // data. Cancelled selects the Auto variants, which also take finished.
                    if (request.retryCount == 0) {
                        if (request.cancelled)
                            bitmap = ImageUtil.loadScaledBitmapAuto(request.tag, request.status, request.errorCode, request.finished);
                        else {
                            bitmap = ImageUtil.loadScaledBitmap(request.tag, request.status, request.errorCode);
                        }
                    }
                    if (1 == request.retryCount) {
                        if (request.cancelled)
                            bitmap = ImageUtil.loadScaledBitmapFromBytesAuto(request.data, request.status, request.errorCode, request.finished);
                        else {
                            bitmap = ImageUtil.loadScaledBitmapFromBytes(request.data, request.status, request.errorCode);
                        }
                    }

                    // With no bitmap, or with a target cleared by cancel, dispatchResults still
                    // runs with null, which flushes earlier results without adding a new one.
                    if (bitmap != null) {
                        if (request.response != null) {
                            ConvertResult result = new ConvertResult(this);
                            result.target = request.response;
                            result.bitmap = bitmap;
                            result.slot = request.requestId;
                            result.id = request.url;
                            result.type = request.total;
                            // Total carries the image type, which becomes the cache type; with
                            // running true, update is false and the timed branch decides.
                            dispatchResults(!running, result);
                        } else {
                            dispatchResults(!running, null);
                        }
                    } else {
                        dispatchResults(!running, null);
                    }
                } else {
                    dispatchResults(true, null);
                }

                // The sleep happens with the lock already released and spaces decodes intervalMs
                // apart.
                Thread.sleep(intervalMs);
            }
            catch (InterruptedException ignore)
            {
                queueLock.unlock();
            }
    }

    /**
     * Counts the entries in the sysfs cpu directory that CpuFileFilter accepts; any exception,
     * including a null listing, gives 1.
     */
    private static int countCpus()
    {
        int cores;
        try {
            cores = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter()).length;
        }
        catch (Exception e) {
            e.printStackTrace();
            cores = 1;
        }

        return cores;
    }

    /**
     * Removes queued requests for a slot under queueLock. The head entry stays in the queue but
     * loses its target, so its decode produces no result; later matching entries are removed. A
     * negative slot returns at once, since isRejected never queues one.
     */
    public void cancel(int slot)
    {
        if (slot < 0) {
            return;
        }

        queueLock.lock();

        int index = 0;
        while (index < requestQueue.size()) {
            LoadRequest request = (LoadRequest)requestQueue.get(index);
            if (request == null) {
                continue;
            }
            if (request.requestId != slot) {
                index++;
            } else {
                if (index == 0) {
                    request.response = null;
                    index++;
                } else {
                    requestQueue.remove(index);
                }
            }

        }

        queueLock.unlock();
    }

    /**
     * Rejected and null requests are dropped without any signal to the caller.
     */
    public void submit(LoadRequest request) {
        if ((request == null) || (isRejected(request))) {
            return;
        }

        // The constructor's start call normally sets worker already; this only creates one when
        // none exists.
        if (worker == null) {
            worker = new Thread(new EngineRunnable(this));
            worker.start();
        }

        queueLock.lock();

        // With ten or more queued, the new request is inserted at index 9 instead of appended; for
        // example, with 12 queued it becomes the tenth of 13.
        if (requestQueue.size() >= 10)
            requestQueue.add(9, request);
        else {
            requestQueue.add(request);
        }

        // Wakes the worker if it is waiting in processQueue on an empty queue.
        if (running) {
            queueNotEmpty.signal();
        }
        queueLock.unlock();
    }

    /**
     * Private, so instances come only from getInstance; construction starts the worker at once.
     */
    private ImageConvertEngine()
    {
        start();
    }

    /**
     * Creates and starts a worker only when running is false; a second call while running does
     * nothing.
     */
    public void start()
    {
        if (!running) {
            running = true;
            worker = new Thread(new EngineRunnable(this));
            worker.start();
        }
    }
}
