/*
 * Runs on the pool: it marks the task invoked, runs doInBackground with the stored params, then
 * delivers the result through finish.
 */
package com.veltevia.toptenz.net.http;

class WorkerCallable extends TaskCallable {
    final BaseTask task;


    WorkerCallable(BaseTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        task.invoked.set(true);
        Object result = task.doInBackground(params);
            return task.finish(result);
    }

}
