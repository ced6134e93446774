/*
 * Mirrors WebView load progress in the activity's progress bar, hiding it at 100 and showing and
 * updating it for any other value.
 */
package com.veltevia.toptenz.sign;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SignInChromeClient extends WebChromeClient {
	final FacebookSignInActivity activity;

	SignInChromeClient(FacebookSignInActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			activity.progressBar.setVisibility(View.GONE);
		} else {
			if (activity.progressBar.getVisibility() != View.VISIBLE) {
				activity.progressBar.setVisibility(View.VISIBLE);
			}
			activity.progressBar.setProgress(newProgress);
		}
	}

}
