/*
 * Shows whether the user is signed in and offers one button whose action depends on that.
 * setupViews inflates the panel centered in this layout, configures its WebView and wires
 * SignButtonListener. refreshStatus reads RankingStore into loggedIn, which the listener and
 * loadLoginPage both consult, so it must run again after the login state changes.
 */
package com.veltevia.toptenz.sign;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.ResString;
import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.i.RankingStore;

public class ShowFacebookSignView extends RelativeLayout {
	/**
	 * Package-visible so SignButtonListener reads the state refreshStatus last stored.
	 */
	boolean loggedIn = false;
	private Button actionButton;
	private WebView webView;
	private TextView statusText;
	private boolean loaded = false;
	/**
	 * Kept for store lookups and read by SignButtonListener to start activities.
	 */
	Context context;

	/**
	 * Every constructor ends in setupViews, so the panel exists however the view is created.
	 */
	public ShowFacebookSignView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}

	public ShowFacebookSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	public ShowFacebookSignView(Context context) {
		super(context);
		setupViews(context);
	}

	private void setupViews(Context context) {
		this.context = context;
		LinearLayout root = (LinearLayout) LayoutInflater.from(context)
				.inflate(LayoutIds.signPanel, null);
		// The panel is inflated without a parent, so these params decide its size and centering.
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(root, params);

		statusText = (TextView) root.findViewById(ResId.signStatus);
		actionButton = (Button) root.findViewById(ResId.signButton);
		webView = (WebView) root.findViewById(ResId.signWebView);
		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setSavePassword(false);
		webView.requestFocus();
		webView.setWebViewClient(new SignViewWebClient(this));
		
		actionButton.setOnClickListener(new SignButtonListener(this));
		
		refreshStatus();
	}

	public void refreshStatus() {
		loggedIn = RankingStore.getInstance(context).isLoggedIn();

		if (loggedIn) {
			statusText.setText(new StringBuilder(getResources().getString(
					ResString.signedInPrefix)).append(RankingStore.getInstance(context).getName()).toString());
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			Drawable drawable = getResources().getDrawable(DrawableIds.signedInIcon);
			drawable.setBounds(0, 0,
					drawable.getMinimumWidth(), drawable.getMinimumHeight());
			actionButton.setCompoundDrawables(drawable, null, null, null);
			actionButton.setText(ResString.signedInAction);
		} else {
			statusText.setText(getResources().getString(ResString.signedOutHint));
			Drawable drawable = getResources().getDrawable(DrawableIds.signedOutIcon);
			drawable.setBounds(0, 0,
					drawable.getMinimumWidth(), drawable.getMinimumHeight());
			actionButton.setCompoundDrawables(drawable, null, null, null);
			actionButton.setText(ResString.signedOutAction);
		}
	}

	/**
	 * Does nothing while signed out.
	 */
	public void loadLoginPage() {
		if (loggedIn) {
			webView.loadUrl(RankApi.fetchLoginPage(context));
		}
	}
	
}
