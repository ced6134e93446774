/*
 * Watches page loads in FacebookSignInActivity: it hides the raw login result, pulls its text
 * through the JavaScript bridge, and closes the activity on an error-free completion page.
 */
package com.veltevia.toptenz.sign;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltevia.toptenz.i.ViewUtil;

class SignInWebClient extends WebViewClient {
	final FacebookSignInActivity activity;

	SignInWebClient(FacebookSignInActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.i("ly", "url = " + url);
		if (url.startsWith("https://ranking-server.example/facebook/facebook/login.php?login=1")) {
			// Must be set before injecting, since showSource drops calls made while it is false.
			activity.sourceRequested = true;
			view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.innerText);");
		}

		if (url.startsWith("https://ranking-server.example/facebook/complete.php")) {
			if (!url.contains("error")) {
				if (ViewUtil.callback != null)
					activity.handler.sendEmptyMessage(2);
				activity.finish();
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Keeps every link inside this activity's WebView.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Clearing on each new page stops a late bridge call from parsing the wrong page; the
		// login result page stays hidden while loading.
		activity.sourceRequested = false;
		if (url.startsWith("https://ranking-server.example/facebook/facebook/login.php?")) {
			activity.webView.setVisibility(View.INVISIBLE);
		} else {
			activity.webView.setVisibility(View.VISIBLE);
		}
	}
}
