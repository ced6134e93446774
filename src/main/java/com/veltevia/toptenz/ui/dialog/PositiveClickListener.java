/*
 * Forwards a click on the positive button to onPositiveClick of the callback held by the builder.
 */
package com.veltevia.toptenz.ui.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
	final DialogBuilder builder;

	PositiveClickListener(DialogBuilder _builder) {
		this.builder = _builder;
	}

	@Override
	public void onClick(View v) {
		builder.callback.onPositiveClick();
	}
}
