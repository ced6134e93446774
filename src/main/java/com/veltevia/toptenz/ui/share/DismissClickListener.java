/*
 * Closes the picker's dialog on click; the picker must already have been given its dialog.
 */
package com.veltevia.toptenz.ui.share;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final SharePickerView picker;

	DismissClickListener(SharePickerView _picker) {
		this.picker = _picker;
	}

	@Override
	public void onClick(View v) {
		picker.dialog.dismiss();
	}
}
