/*
 * A plain Dialog subclass whose only addition is taking a theme at construction.
 */
package com.veltevia.toptenz.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class StyledDialog extends Dialog {

	public StyledDialog(Context context, int theme) {
		super(context, theme);
	}
}
