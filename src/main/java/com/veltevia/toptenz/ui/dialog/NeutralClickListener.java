/*
 * Routes a click on the dialog's neutral button to onNeutralClick of the builder's callback.
 */
package com.veltevia.toptenz.ui.dialog;

import android.view.View;

class NeutralClickListener implements View.OnClickListener {
	final DialogBuilder builder;

	NeutralClickListener(DialogBuilder _builder) {
		this.builder = _builder;
	}

	@Override
	public void onClick(View view) {
		builder.callback.onNeutralClick();
	}
}
