/*
 * Builds and shows a standard confirm dialog whose message and button labels come from string
 * resources. Also keeps one lazily created shared instance.
 */
package com.veltevia.toptenz.ui.dialog;

import android.content.Context;
import android.view.View;

import com.veltevia.toptenz.ResString;

public class DialogManager {
	private Context context;
	private static DialogManager instance;

	public DialogManager(Context context) {
		this.context = context;
	}

	public static DialogBuilder createDialog(Context context, DialogCallback cb) {
		if(context==null){
			return null;
		}
		DialogBuilder builder = new DialogBuilder(context,
				cb);
		builder.setMessage(context.getResources().getString(
				ResString.dialog_message_text));
		builder.setPositiveText(context.getResources()
				.getString(ResString.dialog_positive_text));
		builder.setNegativeText(context.getResources().getString(
				ResString.dialog_negative_text));
		builder.setCancelable(true);
		// show must run first, because buttonLayout is assigned only inside create and is null
		// before this call.
		builder.show();
		builder.buttonLayout.setVisibility(View.VISIBLE);
		return builder;
	}

	public static DialogManager getInstance(Context context) {
		if (instance == null) {
			// Only the first context passed in is kept; later calls return the same instance
			// whatever context they pass.
			instance = new DialogManager(context);
		}
		return instance;
	}

}
