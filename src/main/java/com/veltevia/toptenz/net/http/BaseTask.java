/*
 * A one-shot background task. start moves the status from PENDING to RUNNING, runs onPreExecute on
 * the calling thread, stores the params in the WorkerCallable, and submits the FutureTask to the
 * primary pool (mode 0) or the secondary pool (any other mode). The worker runs doInBackground,
 * then finish, which calls onPostExecute or onCancelled on the pool thread and sets FINISHED. The
 * invoked flag lets TaskFuture.done deliver a result only when the worker never ran.
 */
package com.veltevia.toptenz.net.http;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步任务基类：在线程池中执行doInBackground，并分发结果或取消回调.
 * 执行方式由mode决定(0或1对应不同的执行方法).
 */
public abstract class BaseTask {

    /**
     * The status is read by start on the caller's thread and written by dispatchResult on a pool
     * thread.
     */
    private volatile   TaskStatus   status = TaskStatus.PENDING;
    final   AtomicBoolean           invoked = new AtomicBoolean();
    private final TaskCallable      worker = new WorkerCallable(this);
    private final FutureTask        future = new TaskFuture(this, worker);


    /**
     * This delivers only when invoked is false, meaning the task was cancelled before call()
     * began. Otherwise the worker has already called finish.
     */
    void deliverResult(Object onPostExecute) {
        if (!invoked.get()) {
            finish(onPostExecute);
        }
    }

    final Object finish(Object onPostExecute) {
        dispatchResult(onPostExecute);
        return onPostExecute;
    }

    private void dispatchResult(Object onPostExecute) {
        // A task cancelled while doInBackground runs still reaches this point through the worker,
        // and takes the onCancelled branch.
        if (isCancelled()) {
            onCancelled(onPostExecute);
        } else {
            onPostExecute(onPostExecute);
        }
        status = TaskStatus.FINISHED;
    }


        public final BaseTask execute(int taskType, Object... params) {
            return start(taskType, params);
        }


    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {

    }

    /**
     * @see java.util.concurrent.Future#cancel(boolean)
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling the future also makes isCancelled true, which is what dispatchResult checks.
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * 按mode选择执行方式执行任务
     *
     * @param params
     */
    public final BaseTask start(int mode, Object... params) {
        // The status never returns to PENDING, so a second start throws whether or not the first
        // run has finished.
        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");

                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }
        status = TaskStatus.RUNNING;
        onPreExecute();

        // The params must be stored before the future is submitted, because the worker reads them
        // in call().
        worker.params = params;
        if (mode == 0) {
            ThreadPoolManager.getInstance().executePrimary(future);
        } else {
            ThreadPoolManager.getInstance().executeSecondary(future);

        }


        return this;
    }

    protected void onCancelled(Object result) {
        onCancelled();

    }

    protected void onCancelled() {

    }

    protected void onPreExecute() {

    }

    /**
     * @see java.util.concurrent.Future#isCancelled()
     */
    public final boolean isCancelled() {
        return future.isCancelled();
    }

}
