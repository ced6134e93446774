/*
 * Routes a click on the dialog's negative button to the builder's callback, looked up at click
 * time.
 */
package com.veltevia.toptenz.ui.dialog;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	final DialogBuilder builder;

	NegativeClickListener(DialogBuilder _builder) {
		this.builder = _builder;
	}

	@Override
	public void onClick(View view) {
		builder.callback.onNegativeClick();
	}
}
