/*
 * Base activity that gives each screen a request id and ties it to the shared UiDispatcher.
 * onCreate reads an optional Message extra and payload, derives requestId from the message's what,
 * and registers with the dispatcher. onDestroy passes the same id to AppManager,
 * ImageConvertEngine and CacheManager to cancel and evict, then unregisters. onResume runs and
 * then drops any queued Runnables.
 */
package com.veltevia.toptenz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.widget.Toast;

import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.imageloader.ImageConvertEngine;
import com.veltevia.toptenz.fetch.queue.AppManager;
import com.veltevia.toptenz.fetch.queue.FaceManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class BasicActivity extends Activity {
	private static Toast toast = null;

	private static short sRequestCode = 0;

	public int getRequestId() {
		return requestId;
	}

	/**
	 * Packs whatCode into the upper 16 bits and a shared counter into the lower 16, so what 3 with
	 * counter 5 gives 0x00030005. The counter is static, so ids differ across activities until it
	 * wraps from 32767 back to 0.
	 */
	protected int makeRequestCode(int whatCode) {
		whatCode = (whatCode << 16) & ~0xffff | (sRequestCode & 0xffff);
		sRequestCode++;
		if (sRequestCode < 0) {
			sRequestCode = 0;
		}
		return whatCode;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = this.getIntent();
    	if (intent != null) {
    		Message msg = intent.getParcelableExtra("OnCreateData");
    		// Without this message requestId stays -1, and onDestroy cancels and evicts with that
    		// value.
    		if (msg != null) {
        		Object ser = intent.getSerializableExtra("SerializableParam");
        		if (ser != null) {
        			extraData = ser;
        		}
        		// Both extras may be present; the Parcelable one is read second and so wins.
        		Object par = intent.getParcelableExtra("ParcelableParam");
        		if (par != null) {
        			extraData = par;
        		}
        		requestId = msg.what;
        		requestId = makeRequestCode(requestId);
    		}
    	}
    	UiDispatcher.getInstance().registerActivity(this);
    }

    protected void onDestroy() {
		super.onDestroy();

		this.destroyed = true;
		AppManager.getInstance().cancelRequests(getRequestId());
		ImageConvertEngine.getInstance().cancel(getRequestId());
		CacheManager.evictByType(this.requestId);
		UiDispatcher.getInstance().unregisterActivity(this);
    }

	protected void onPause() {
		super.onPause();
		this.resumed = false;
		FaceManager.getInstance().cancelAll();
	}

	protected void onResume() {
		super.onResume();
		this.resumed = true;
		UiDispatcher.getInstance().onActivityResumed(this);
		if (this.pendingTasks != null) {
			Iterator pIter;
			for (pIter = this.pendingTasks.iterator(); pIter.hasNext();) {
				Runnable task = (Runnable) pIter.next();
				task.run();
			}
			this.pendingTasks.clear();
			this.pendingTasks = null;
		}
	}

	protected void onStop() {
		super.onStop();
		UiDispatcher.getInstance().onAppStopped();
	}

    protected void onSaveInstanceState (Bundle bundle) {
    	super.onSaveInstanceState(bundle);
    }

	private boolean resumed = false;

	private boolean destroyed = false;

	protected int requestId = -1;

	protected Object extraData = null;

	private List pendingTasks = null;
}
