/*
 * Keeps link navigation inside the sign panel's WebView by loading every requested URL there
 * itself.
 */
package com.veltevia.toptenz.sign;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SignViewWebClient extends WebViewClient {
	final ShowFacebookSignView view;

	SignViewWebClient(ShowFacebookSignView view) {
		super();
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		webView.loadUrl(url);
		return true;
	}
}
