/*
 * Callback that receives a dispatched message with its original what restored.
 */
package com.veltevia.toptenz.ui;

import android.os.Message;

public interface MessageListener {
	void onMessage(Message msg);
}
