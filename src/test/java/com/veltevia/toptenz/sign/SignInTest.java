package com.veltevia.toptenz.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.i.AppIdStore;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.ranking.GameViewHelper;
import com.veltevia.toptenz.ranking.RankingFragmentActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sign-in runs in a WebView; Robolectric has no browser, so the run plays the host's part: it
 * asks the stand-in for each page and hands the page's load and its text to the activity's own
 * WebViewClient and JavaScript object.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();

	@Before
	public void reset() throws Exception {
		TestSupport.resetSingletons();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	private static String text(String url) throws Exception {
		try (InputStream in = open(url).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Loads a page as the WebView would: follows redirects, telling the client of each page. */
	private static String browse(FacebookSignInActivity activity, String url) throws Exception {
		WebView webView = (WebView) activity.findViewById(ResId.signInWebView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String location;
		while ((location = open(url).getHeaderField("Location")) != null) {
			url = location;
		}
		shadowOf(webView).pushEntryToHistory(url);
		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		String script = shadowOf(webView).getLastLoadedUrl();
		if (script.startsWith("javascript:window.local_obj.showSource(")) {
			FacebookSignInActivity.InJavaScriptLocalObj page =
					(FacebookSignInActivity.InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface("local_obj");
			page.showSource(text(url));
		}
		return url;
	}

	private static FacebookSignInActivity signInActivity(Activity from) throws Exception {
		FacebookSignInActivity activity = TestSupport.startNext(from);
		WebView webView = (WebView) activity.findViewById(ResId.signInWebView);
		assertEquals(activity.getIntent().getStringExtra("key_open_webview_url"), shadowOf(webView).getLastLoadedUrl());
		return activity;
	}

	@Test
	public void signingInFromThePanelSavesTheUserAndThePanelShowsTheirName() throws Exception {
		Activity main = TestSupport.openCatalogs();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout root = new RelativeLayout(game);
		game.setContentView(root);
		GameViewHelper panel = new GameViewHelper(game, "3");
		ShowFacebookSignView signView = (ShowFacebookSignView) panel.getSignView();
		root.addView(signView);
		root.addView(panel.createContentView(root, false));
		root.addView(panel.createPlaceholderView(root, false));

		TextView status = (TextView) signView.findViewById(ResId.signStatus);
		Button button = (Button) signView.findViewById(ResId.signButton);
		assertEquals(game.getString(com.veltevia.toptenz.ResString.signedOutHint), status.getText().toString());
		assertEquals("Sign in", button.getText().toString());

		button.performClick();
		FacebookSignInActivity signIn = signInActivity(game);
		String last = browse(signIn, signIn.getIntent().getStringExtra("key_open_webview_url"));

		assertTrue(last, last.startsWith("https://ranking-server.example/facebook/facebook/login.php?login=1"));
		assertEquals("me01", RankingStore.getInstance(main).getId());
		assertEquals("Sam", RankingStore.getInstance(main).getName());
		android.content.SharedPreferences ids = main.getSharedPreferences("cm_id_u", Activity.MODE_PRIVATE);
		assertEquals("me01", ids.getString("key_open_id", null));
		assertEquals(36, ids.getString("key_access_token", "").length());
		assertTrue(signIn.isFinishing());
		TestSupport.settle(() -> status.getText().toString().equals("Signed in as Sam"));
		assertEquals("Rankings", button.getText().toString());

		button.performClick();
		ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(RankingFragmentActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(100, next.requestCode);
	}

	@Test
	public void anErrorPageOrTextThatIsNotJsonSavesNobodyAndOnlyACleanCompleteFinishes() throws Exception {
		Activity main = TestSupport.openCatalogs();
		AppIdStore.getInstance(main).setAppKey("not the key");
		TestSupport.setStatic(AppIdStore.class, "instance", null);
		FacebookSignInActivity.start(main, com.veltevia.toptenz.net2.RankApi.fetchLoginPage(main));
		FacebookSignInActivity signIn = signInActivity(main);
		WebView webView = (WebView) signIn.findViewById(ResId.signInWebView);
		String page = "https://ranking-server.example/facebook/facebook/login.php?login=1&openid=me01";

		// the stand-in refuses the signature: its page text starts with "error"
		String refused = text(signIn.getIntent().getStringExtra("key_open_webview_url"));
		assertTrue(refused, refused.startsWith("error"));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
		FacebookSignInActivity.InJavaScriptLocalObj js =
				(FacebookSignInActivity.InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface("local_obj");
		js.showSource(refused);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
		js.showSource("<html>sign-in page</html>");
		// text that the page did not ask for is ignored
		js.showSource(text(page));
		assertNull(RankingStore.getInstance(main).getId());
		assertFalse(signIn.isFinishing());

		browse(signIn, "https://ranking-server.example/facebook/complete.php?error=denied");
		assertFalse(signIn.isFinishing());
		browse(signIn, "https://ranking-server.example/facebook/complete.php?api=invite");
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void theProgressBarFollowsTheLoadAndBackGoesToThePreviousPageOnceThereIsOne() throws Exception {
		Activity main = TestSupport.openCatalogs();
		FacebookSignInActivity.start(main, com.veltevia.toptenz.net2.RankApi.fetchLoginPage(main));
		FacebookSignInActivity signIn = signInActivity(main);
		WebView webView = (WebView) signIn.findViewById(ResId.signInWebView);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, signIn.progressBar.getProgress());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, signIn.progressBar.getVisibility());

		browse(signIn, "https://ranking-server.example/facebook/complete.php?error=first");
		assertFalse(signIn.isFinishing());
		browse(signIn, "https://ranking-server.example/facebook/complete.php?error=second");

		assertTrue(signIn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(signIn.isFinishing());
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}
}
