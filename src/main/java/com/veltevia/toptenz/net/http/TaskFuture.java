/*
 * A FutureTask that passes its outcome to BaseTask.deliverResult when it completes. deliverResult
 * acts only if the worker never ran. On cancellation it delivers null, which goes to onCancelled
 * and, in HttpOptions, becomes a Canced response. An exception from doInBackground is rethrown as
 * a RuntimeException.
 */
package com.veltevia.toptenz.net.http;

import com.veltevia.toptenz.i.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask {
    final BaseTask task;

    TaskFuture(BaseTask task, Callable callable) {
        super(callable);
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void done() {

        try {
            // get() returns at once here, because done() runs only after the future has completed.
            Object onPostExecute = get();
            task.deliverResult(onPostExecute);
        }
        catch (InterruptedException e) {
            LogUtil.logError("MoreAsyncTask", e.getMessage());
        }

        // An error running doInBackground()
        catch (ExecutionException e) {
            throw new RuntimeException(
                    "An error occured while executing doInBackground()", e.getCause());
        }

        // Task was cancelled
        catch (CancellationException e) {
            // The null result reaches dispatchResult, which sees isCancelled as true and calls
            // onCancelled(null).
            task.deliverResult(null);

        } catch (final Throwable t) {
            throw new RuntimeException(
                    "An error occured while executing doInBackground()", t);
        }
    }

}
