/*
 * Receives the three button clicks of a dialog built by DialogBuilder.
 */
package com.veltevia.toptenz.ui.dialog;

public interface DialogCallback {
	void onPositiveClick();

	void onNegativeClick();

	void onNeutralClick();
}
