/*
 * Handles ShowFacebookSignView's button. When signed out it opens the sign-in activity at the
 * login page. When signed in it starts RankingFragmentActivity for result with request code 100,
 * and does nothing if the view's context is not an Activity.
 */
package com.veltevia.toptenz.sign;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.ranking.RankingFragmentActivity;

class SignButtonListener implements View.OnClickListener {
	final ShowFacebookSignView view;

	SignButtonListener(ShowFacebookSignView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if (!view.loggedIn) {
			FacebookSignInActivity.start(view.context,
					RankApi.fetchLoginPage(view.context));
		} else {
			if (view.context instanceof Activity) {
				Intent intent = new Intent(view.context,
						RankingFragmentActivity.class);
				((Activity)view.context).startActivityForResult(intent, 100);
			}
		}
	}
	
}
