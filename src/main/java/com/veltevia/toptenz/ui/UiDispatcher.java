/*
 * Process-wide dispatcher that tracks live activities and delivers messages and Runnables through
 * one Handler. Each send gets a fresh queue code that replaces msg.what and keys a PendingMessage
 * in pendingMessages. DispatchHandler looks the code up when the message arrives, and
 * dispatchMessage uses its top byte to choose a listener call or a Runnable. When the last
 * activity unregisters, face loading and thread pools are shut down.
 */
package com.veltevia.toptenz.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.fetch.queue.FaceManager;
import com.veltevia.toptenz.net.http.ThreadPoolManager;
import com.veltevia.toptenz.i.ViewUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UiDispatcher {	
	private List activities = null;
	
	private short messageCounter = 0;
	
	ConcurrentHashMap pendingMessages = new ConcurrentHashMap();
	
	private Handler handler = null;
	
	private static volatile UiDispatcher instance = null;

	public static UiDispatcher getInstance() {
		if (instance == null) {
			synchronized (UiDispatcher.class) {
				if (instance == null) {
					instance = new UiDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Queue codes put a system kind in the top byte and a counter in the low bits: post with what
	 * 1 and counter 9 gives 0x01000009, while listener messages keep a zero top byte.
	 */
	private synchronized void postMessage(Message msg, boolean isSystem,
			long delayMills, MessageListener listener) {
		int msgCode = 0;
		if (isSystem) {
			msgCode = (msg.what << 24) & ~0xffffff;
		}
		msgCode |= (messageCounter & 0xffff);
		messageCounter++;
		// The short counter wraps from 32767 to a negative value; resetting it keeps it within
		// 0..32767.
		if (messageCounter < 0) {
			messageCounter = 0;
		}

		int originalWhat = msg.what;
		msg.what = msgCode;
		pendingMessages.put(Integer.valueOf(msgCode), new PendingMessage(this,
				originalWhat, msg, listener));
		handler.sendMessageDelayed(msg, delayMills);
	}

	public void initialize() {
		CacheManager.init(ViewUtil.getContext());
	}

	private void onNoActivities() {
		releaseResources();
	}

	private void releaseResources() {
		FaceManager.getInstance().cancelAll();
		ThreadPoolManager.getInstance().shutdownAll();
	}

	public void registerActivity(Activity activity) {
		if (activity != null) {
			initialize();
			if (!activities.contains(activity)) {
				activities.add(activity);
			} else {// move to the tail
				activities.remove(activity);
				activities.add(activity);
			}
		}
	}

	/**
	 * Shared loading is cancelled when no activity remains after removal.
	 */
	public void unregisterActivity(Activity activity) {
		if (activity != null) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
			if (activities.size() == 0) {
				onNoActivities();
			}
		}
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onAppStopped() {
	}

	public void dispatchMessage(Message msg) {
		// Top byte 0 means a listener message, restored to its original what before the callback;
		// 1 means msg.obj is a Runnable.
		switch ((msg.what >> 24) & 0xff) {
		case 0:// listener message
		{
			PendingMessage pendingMsg = (PendingMessage) pendingMessages
					.get(Integer.valueOf(msg.what));
			if (pendingMsg != null) {
				msg.what = pendingMsg.originalWhat;
				if (pendingMsg.callback != null) {
					pendingMsg.callback.onMessage(msg);
				}
			}
		}
			break;
		case 1:// post
			Runnable r = (Runnable) msg.obj;
			r.run();
			break;
		default:
			break;
		}
	}

	/**
	 * DispatchHandler uses the no-argument Handler constructor, so the thread that first calls
	 * getInstance must have a Looper, and messages run on that thread.
	 */
	private UiDispatcher() {
		activities = new LinkedList();
		handler = new DispatchHandler(this);
		initialize();
	}

	public void sendMessage(Message msg, MessageListener listener) {//发送消息
		postMessage(msg, false, 0L, listener);
	}

	public void post(Runnable r) {
		Message m = new Message();
		m.what = 1;
		m.obj = r;
		postMessage(m, true, 0L, null);

	}

	public void postDelayed(Runnable r, long delayMills) {
		Message m = new Message();
		m.what = 1;
		m.obj = r;
		postMessage(m, true, delayMills, null);
	}

}
