/*
 * Collects a title, a message, button labels, a custom content view and a cancelable flag. On
 * create it inflates the common dialog layout and shows or hides each part depending on what was
 * set. Buttons forward clicks through small listener objects that read this builder's callback at
 * click time. The public view fields are filled only during create, so they are null until create
 * or show has run, and dismiss works only after show has stored the dialog.
 */
package com.veltevia.toptenz.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.MiscIds;
import com.veltevia.toptenz.ResId;

public class DialogBuilder {
	private Context context;
	private StyledDialog dialog;
	public TextView titleView;
	public TextView messageView;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	public View contentView;
	private int duration = 300;
	/**
	 * The value -1 means no background override; create applies the resource only when some other
	 * value is held.
	 */
	private int backgroundRes = -1;
	private boolean cancelable = true;
	public RelativeLayout rootLayout;
	DialogCallback callback;
	public LinearLayout buttonLayout;

	public DialogBuilder(Context context, DialogCallback cb) {
		this.context = context;
		this.callback = cb;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public DialogBuilder setCustomView(View v) {
		contentView = v;
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public StyledDialog create() {
		// A new dialog is built on each call, so calling create twice gives two separate dialogs,
		// and the view fields point into the later one.
		final StyledDialog _dialog = new StyledDialog(context,
				MiscIds.dialogTheme);
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.setCanceledOnTouchOutside(false);
		
		// With a null context the dialog still comes back themed and without a title bar, but it
		// has no content.
		if(context!=null){
			LayoutInflater factory = LayoutInflater.from(context);
			final View view = factory.inflate(LayoutIds.dialog_common, null);
			if (backgroundRes != -1) {
				view.setBackgroundResource(backgroundRes);
			}
			_dialog.addContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			rootLayout = (RelativeLayout) view.findViewById(ResId.dialog_title_layout);
			Window window = _dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Width is 70% of the screen's pixel width; for example, 1080 px gives 756 after the
			// cast truncates.
			float scale = context.getResources().getDisplayMetrics().widthPixels * 0.7f;
			lp.width = (int) scale;
			_dialog.getWindow().setAttributes(lp);
			titleView = (TextView) view.findViewById(ResId.dialog_title);
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
				// Color 0 is fully transparent, so the title bar's background disappears along
				// with the hidden title.
				rootLayout.setBackgroundColor(0);
			}
			messageView = (TextView) view.findViewById(ResId.dialog_message);
			if (!TextUtils.isEmpty(message)) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			Button positiveButton = (Button) view
					.findViewById(ResId.dialog_positive_button);
			Button negativeButton = (Button) view
					.findViewById(ResId.dialog_negative_button);
			Button neutralButton = (Button) view
					.findViewById(ResId.dialog_neutral_button);
			buttonLayout=(LinearLayout)view.findViewById(ResId.dialog_button_layout);
			if (!TextUtils.isEmpty(positiveText)) {
				positiveButton.setText(positiveText);
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setOnClickListener(new PositiveClickListener(this));
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(negativeText)) {
				negativeButton.setText(negativeText);
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setOnClickListener(new NegativeClickListener(this));
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// The neutral button gets a click handler only when the dialog is cancelable;
			// otherwise it is hidden entirely.
			if (cancelable) {
				neutralButton.setOnClickListener(new NeutralClickListener(this));
			} else {
				neutralButton.setVisibility(View.GONE);
			}

			FrameLayout contentLayout = (FrameLayout)view
					.findViewById(ResId.dialog_content);
			// Custom content fills the width and wraps its height; without it the content frame is
			// hidden so it takes no space.
			if (this.contentView != null) {
				contentLayout.addView(this.contentView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				contentLayout.setVisibility(View.GONE);
			}
			_dialog.setContentView(view);
		}

		return _dialog;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public StyledDialog show() {
		// Keeps the dialog so that dismiss can close it later.
		dialog = create();
		dialog.show();
		return dialog;
	}

	/**
	 * Unlike the other setters this returns nothing, and it must be called before create for the
	 * button to appear.
	 */
	public void setPositiveText(String text) {
		this.positiveText = text;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setNegativeText(String text) {
		this.negativeText = text;
	}

}
