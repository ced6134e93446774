/*
 * Runs tasks on two ThreadPoolExecutors built with the same limits (4 core threads, at most 64, a
 * 1-second idle timeout) and one shared thread factory, so thread numbers count across both pools.
 * Each execute method rebuilds its executor over the existing queue when the executor is null or
 * shut down. shutdownAll stops both executors and clears their queues.
 */
package com.veltevia.toptenz.net.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	private static ThreadPoolManager instance = null;	
	private static final int MIN_WORKER_NUM = 4;
	private static final int MAX_WORKER_NUM = 64;
	private static final int KEEP_ALIVE_TIME_SECONDS = 1;
	private ThreadFactory threadFactory = new PoolThreadFactory(this);
	
	private BlockingQueue primaryQueue = null;
	public ThreadPoolExecutor primaryExecutor = null;
	
	private BlockingQueue secondaryQueue = null;
	public ThreadPoolExecutor secondaryExecutor = null;
	
	
	public ThreadPoolManager() {
		// With 4 core threads busy, tasks 5 to 8 wait in this 4-slot queue and task 9 adds a fifth
		// thread; past 64 threads with 4 waiting, execute throws RejectedExecutionException under
		// the default policy.
		primaryQueue = new LinkedBlockingQueue(MIN_WORKER_NUM);
		primaryExecutor = new ThreadPoolExecutor(MIN_WORKER_NUM, MAX_WORKER_NUM, KEEP_ALIVE_TIME_SECONDS,
				TimeUnit.SECONDS, primaryQueue, threadFactory);
		
		// This unbounded queue never fills, so the executor never grows beyond its 4 core threads
		// and extra tasks simply wait.
		secondaryQueue = new LinkedBlockingQueue();
		secondaryExecutor = new ThreadPoolExecutor(MIN_WORKER_NUM, MAX_WORKER_NUM, KEEP_ALIVE_TIME_SECONDS,
				TimeUnit.SECONDS, secondaryQueue, threadFactory);
	}
	
	/**
	 * Lazily created under the class lock.
	 */
	public synchronized static ThreadPoolManager getInstance() {
		if (instance==null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}
	
	private void shutdownPrimary() {
		if (primaryExecutor!=null) {
			primaryExecutor.shutdownNow();
			primaryExecutor = null;
		}
		
		if (primaryQueue!=null) {
			primaryQueue.clear();
		}
	}
	
	private void shutdownSecondary() {
		if (secondaryExecutor!=null) {
			secondaryExecutor.shutdownNow();
			secondaryExecutor = null;
		}
		
		if (secondaryQueue!=null) {
			secondaryQueue.clear();
		}
	}
	
	public synchronized void executePrimary(Runnable command) {
		if (primaryExecutor==null || primaryExecutor.isShutdown()) {
			primaryExecutor = new ThreadPoolExecutor(MIN_WORKER_NUM, MAX_WORKER_NUM, KEEP_ALIVE_TIME_SECONDS,
					TimeUnit.SECONDS, primaryQueue, threadFactory);
		}
		primaryExecutor.execute(command);
	}
	
	public synchronized void shutdownAll() {
		shutdownPrimary();
		shutdownSecondary();
	}
	public synchronized void executeSecondary(Runnable command) {
		if (secondaryExecutor==null || secondaryExecutor.isShutdown()) {
			secondaryExecutor = new ThreadPoolExecutor(MIN_WORKER_NUM, MAX_WORKER_NUM, KEEP_ALIVE_TIME_SECONDS,
					TimeUnit.SECONDS, secondaryQueue, threadFactory);
		}
		secondaryExecutor.execute(command);
	}
	
}
