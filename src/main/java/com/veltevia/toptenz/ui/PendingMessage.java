/*
 * Records a queued message, its listener and the what it had before UiDispatcher replaced it with
 * a queue code.
 */
package com.veltevia.toptenz.ui;

import android.os.Message;

class PendingMessage {

	final UiDispatcher owner;
	
	public Message message = null;
	
	public MessageListener callback = null;
	
	public int originalWhat = -1;

	public PendingMessage(UiDispatcher w, int origWhat,
			Message msg,  MessageListener listener) {

		this.owner = w;
		this.message = null;
		this.callback = null;

		this.originalWhat = origWhat;
		this.message = msg;
		this.callback = listener;
	}
}
