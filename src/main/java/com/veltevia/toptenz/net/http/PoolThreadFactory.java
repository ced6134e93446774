/*
 * Thread factory for the pool manager that names each thread MoreAsyncTask # plus a counter
 * starting at 1; the atomic counter gives concurrent calls distinct numbers.
 */
package com.veltevia.toptenz.net.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class PoolThreadFactory implements ThreadFactory {
	final ThreadPoolManager pool;
    private final AtomicInteger mCount;

    PoolThreadFactory(ThreadPoolManager mgr) {
    	pool = mgr;
        mCount = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "MoreAsyncTask #" + mCount.getAndIncrement());
    }
}
