/*
 * Callable that carries the arguments BaseTask.start stores before submitting the future.
 */
package com.veltevia.toptenz.net.http;

import java.util.concurrent.Callable;

abstract class TaskCallable implements Callable {

    Object[] params;
}
