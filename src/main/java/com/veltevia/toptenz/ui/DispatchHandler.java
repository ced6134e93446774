/*
 * Runs queued messages on the handler's thread, passing those still registered in
 * UiDispatcher.pendingMessages to dispatchMessage and then forgetting them.
 */
package com.veltevia.toptenz.ui;

import android.os.Handler;
import android.os.Message;

import com.veltevia.toptenz.i.LogUtil;

//消息处理机制 可以通过handler的sendMessage()/sendMessageDelayed()投递到MessageQueue中，然后通过Looper对象在UI线程中进行分配。
class DispatchHandler extends Handler {
	final UiDispatcher owner;

	DispatchHandler(UiDispatcher w) {

		this.owner = w;
	}

	public void handleMessage(Message msg) {
		boolean msgExist = owner.pendingMessages.containsKey(msg.what);
		//pendingMessages放入的是从ui层传入的PendingMessage对象。
		if (msgExist) {			
			int oldWhat = msg.what;
			owner.dispatchMessage(msg);
			// dispatchMessage may rewrite what to the caller's original code, so the queue code is
			// restored before it is used as the map key.
			msg.what = oldWhat;
			owner.pendingMessages.remove(Integer.valueOf(msg.what));
		} else {//当没有在缓存查到，或者缓存中的whatcode跟这里不一致。对相应的消息不作处理。
			LogUtil.debug("UiInstance", "Ui_______________________1handleDetialMessage not exist!!!");
		}
		removeMessages(msg.what);
		msg.setTarget(null);
		msg.obj = null;
		msg.setData(null);
	}
}
