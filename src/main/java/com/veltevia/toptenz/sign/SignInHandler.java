/*
 * Runs sign-in notifications on the main thread: message 1 calls ViewUtil.callback.onShow(), and
 * any other message is ignored.
 */
package com.veltevia.toptenz.sign;

import android.os.Handler;
import android.os.Message;

import com.veltevia.toptenz.i.ViewUtil;

class SignInHandler extends Handler {
	final FacebookSignInActivity activity;

	SignInHandler(FacebookSignInActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ViewUtil.callback.onShow();
		} else {
			// the completion message needs no handling
			if (msg.what == 2) {}
		}
	}
}
