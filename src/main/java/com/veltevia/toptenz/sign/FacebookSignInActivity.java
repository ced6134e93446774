/*
 * Hosts a WebView that opens the URL passed to start and harvests the sign-in result from the
 * page. SignInWebClient sets sourceRequested and injects script that hands the page text to
 * showSource on the local_obj bridge. jsonToUserInfo then saves the user to RankingStore and the
 * id, token and bound state to AppIdStore, and finishes.
 */
package com.veltevia.toptenz.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.model.FriendInfo;
import com.veltevia.toptenz.i.AppIdStore;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.i.ViewUtil;

import org.json.JSONObject;

public class FacebookSignInActivity extends Activity {

	WebView webView;
	ProgressBar progressBar;

	/**
	 * Built during construction on the main thread, so messages sent from the bridge thread run
	 * there.
	 */
	Handler handler = new SignInHandler(this);
	private String url = "";
	/**
	 * Written by the web client on the main thread and read on the bridge thread, hence volatile.
	 */
	volatile boolean sourceRequested = false;

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
			
		progressBar = (ProgressBar) findViewById(ResId.signInProgress);
		webView = (WebView) findViewById(ResId.signInWebView);
		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setSavePassword(false);
	
			CookieManager manager = CookieManager.getInstance();
			manager.setAcceptCookie(true);
		
		webView.requestFocus();
		// Only showSource is annotated, so on API 17 and later page script can call only that
		// method.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(this), "local_obj");
		webView.loadUrl(url);
		webView.setWebChromeClient(new SignInChromeClient(this));
		webView.setWebViewClient(new SignInWebClient(this));
	}

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, FacebookSignInActivity.class);
		intent.putExtra("key_open_webview_url", url);
		context.startActivity(intent);
		Log.i("ly", "startFacebookActivity == " + url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(LayoutIds.signInActivity);

		url = getIntent().getStringExtra("key_open_webview_url");

		initWebView();
		Log.i("ly", "onCreate");
	}

	/**
	 * Back walks the WebView history first and leaves the activity only when there is none.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public static class InJavaScriptLocalObj {
		final FacebookSignInActivity activity;

		public InJavaScriptLocalObj(FacebookSignInActivity activity) {
			this.activity = activity;
		}

		/**
		 * Expects an object whose msg member holds openid, name, picture and access_token; text
		 * starting with error is ignored, and a missing key or malformed JSON is printed and
		 * leaves the activity open.
		 */
		public void jsonToUserInfo(String json) {
			
			if (!json.startsWith("error")) {
				try {
					FriendInfo friendInfo = new FriendInfo();
					JSONObject jsonobj = new JSONObject(json);
					jsonobj = jsonobj.getJSONObject("msg");
					friendInfo.setId(jsonobj.getString("openid"));
					friendInfo.setName(jsonobj.getString("name"));
					friendInfo.setPicture(jsonobj.getString("picture"));
					RankingStore.getInstance(activity.getApplicationContext())
							.saveUser(friendInfo);
					AppIdStore.getInstance(activity.getApplicationContext()).setOpenId(jsonobj.getString("openid"));
					AppIdStore.getInstance(activity.getApplicationContext()).setAccessToken(jsonobj.getString("access_token"));
					AppIdStore.getInstance(activity.getApplicationContext()).setBinding(true);
					// Sent only when a callback exists, because SignInHandler calls it without
					// checking.
					if (ViewUtil.callback != null)
						activity.handler.sendEmptyMessage(1);
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@JavascriptInterface
		public void showSource(String html) {
			// Drops calls the web client did not request and clears the flag, so one page yields
			// at most one parse.
			if (!activity.sourceRequested) {
				return;
			}
			activity.sourceRequested = false;
			jsonToUserInfo(html);
		}
	}

}
