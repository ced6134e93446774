package com.veltevia.toptenz.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.sign.FacebookSignInActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LeaderboardStandIn;

@RunWith(RobolectricTestRunner.class)
public class RankingScreensTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();

	@Before
	public void reset() throws Exception {
		TestSupport.resetSingletons();
	}

	/**
	 * Clicks the name of the catalog at this position. Running the pending transactions puts the
	 * new fragment in ranking_container at once, so shown() can find it.
	 */
	private static RankingDetailFragment choose(RankingFragmentActivity activity, int position) throws Exception {
		ListView catalogs = (ListView) activity.findViewById(ResId.catalogList);
		View item = catalogs.getAdapter().getView(position, null, catalogs);
		item.findViewById(ResId.catalogName).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		return (RankingDetailFragment) shown(activity);
	}

	private static Fragment shown(RankingFragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(ResId.ranking_container);
	}

	private static PullToRefreshListView listOf(RankingDetailFragment detail) {
		return (PullToRefreshListView) detail.getView().findViewById(ResId.rankList);
	}

	/** Players and friends listed, header and footer left out. */
	private static int rows(PullToRefreshListView list) {
		// A list with no adapter counts 0; 22 adapter items mean 20 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static PullToRefreshListView loaded(RankingDetailFragment detail) throws Exception {
		final PullToRefreshListView list = listOf(detail);
		// Waits until at least one row has arrived and the list is visible.
		TestSupport.settle(() -> rows(list) > 0 && list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** Lays the screen out tall enough that every row is on it, as if scrolled to the bottom. */
	private static void scrollToBottom(Activity activity, PullToRefreshListView list) {
		// Measures the decor view at exactly 480 by 20000 pixels and lays it out, so every row is
		// on screen. It then reports an idle scroll state so the list reacts as it would after a
		// scroll ends.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 20000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String startedUrl(Activity activity) {
		// Takes the next started activity, so each call consumes one. It checks that this is the
		// sign-in web activity before returning its URL.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookSignInActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("key_open_webview_url");
	}

	@Test
	public void choosingDevilListsTheLevelsPlayersInScoreOrderUnderTheSignedInHeader() throws Exception {
		TestSupport.signIn();
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		RankingDetailFragment detail = choose(activity, 2);
		PullToRefreshListView list = loaded(detail);

		View screen = detail.getView();
		assertEquals("DEVIL", ((TextView) screen.findViewById(ResId.titleText)).getText().toString());
		// The first page holds 20 rows, and item 1 is the top player because item 0 is the header.
		assertEquals(20, rows(list));
		PlayerRecord first = (PlayerRecord) list.getAdapter().getItem(1);
		assertEquals("u01", first.getName());
		assertEquals("Alex", first.getPicture());
		assertEquals(LeaderboardStandIn.pictureUrl("u01"), first.getOpenId());
		assertEquals("200", first.getLevel());
		assertEquals("193", ((PlayerRecord) list.getAdapter().getItem(2)).getLevel());
		assertEquals("Sam", ((TextView) screen.findViewById(ResId.myName)).getText().toString());
		// The header shows the signed-in player with score 150 followed by a quote mark and rank
		// 9, and the hint mentions 25.
		assertEquals("150\"", ((TextView) screen.findViewById(ResId.myScore)).getText().toString());
		assertEquals("9", ((TextView) screen.findViewById(ResId.rankCount)).getText().toString());
		TextView hint = (TextView) screen.findViewById(ResId.rankHint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertTrue(hint.getText().toString(), hint.getText().toString().contains("25"));
		assertEquals("150", RankingStore.getInstance(activity).getScore("3"));

		// Back returns to the catalog fragment.
		screen.findViewById(ResId.backButton).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shown(activity) instanceof RankingFragment);
	}

	@Test
	public void theBottomLoadsTheNextPageAndPullingRefreshReloadsTheFirst() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		final PullToRefreshListView list = loaded(choose(activity, 2));

		scrollToBottom(activity, list);
		TestSupport.settle(() -> rows(list) > 20);
		// 25 players, then the 3 friends to invite after the last one
		assertEquals(28, rows(list));
		// Item 25 is the 25th and last player, and item 26 is the first friend to invite.
		assertEquals("Xena", ((PlayerRecord) list.getAdapter().getItem(25)).getPicture());
		assertEquals(2, ((PlayerRecord) list.getAdapter().getItem(26)).getScore());

		// Clicking the header at position 0 reloads, and the list drops back to the first page of
		// 20.
		list.getAdapter().getView(0, null, list).performClick();
		TestSupport.settle(() -> rows(list) == 20);
		assertEquals("Alex", ((PlayerRecord) list.getAdapter().getItem(1)).getPicture());
	}

	@Test
	public void withTheServerDownRetryShowsAndRetryLoadsOnceItIsBack() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		RankingDetailFragment detail = choose(activity, 2);
		final PullToRefreshListView list = loaded(detail);
		final View retry = detail.getView().findViewById(ResId.retryButton);

		// With the server down, a refresh must hide the list and show retry. The finally block
		// restarts the server and stores it back in the rule, so later tests have a server even if
		// this one fails.
		standIn.server.stop();
		try {
			list.getAdapter().getView(0, null, list).performClick();
			TestSupport.settle(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, list.getVisibility());
		} finally {
			standIn.server = LeaderboardStandIn.start();
		}
		// Once the server is back, retry hides itself and loads the first page again.
		retry.performClick();
		TestSupport.settle(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(20, rows(list));
	}

	@Test
	public void anErrorAnswerShowsRetry() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		// a key the stand-in does not know: every signature fails and rank.php answers 403
		com.veltevia.toptenz.i.AppIdStore.getInstance(activity).setAppKey("wrong");
		// Clearing the cached AppIdStore instance makes the next getInstance build a new one.
		TestSupport.setStatic(com.veltevia.toptenz.i.AppIdStore.class, "instance", null);
		RankingDetailFragment detail = choose(activity, 2);
		final View retry = detail.getView().findViewById(ResId.retryButton);
		TestSupport.settle(() -> retry.getVisibility() == View.VISIBLE);
		// With every request rejected, the list never gets an adapter.
		assertNull(listOf(detail).getAdapter());
	}

	@Test
	public void challengeStoresTheOpponentAndReturnsTheLevel() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		PullToRefreshListView list = loaded(choose(activity, 2));

		// Row 2 is Bea. Her primary button stores her as the opponent and finishes the screen with
		// RESULT_OK and level "3".
		list.getAdapter().getView(2, null, list).findViewById(ResId.primaryButton).performClick();

		PlayerRecord opponent = RankingStore.getInstance(activity).getPkInfo();
		assertEquals("u02", opponent.getName());
		assertEquals("Bea", opponent.getPicture());
		assertEquals("193", opponent.getLevel());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("level"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inviteOpensTheSignedInviteUrlForThatFriend() throws Exception {
		TestSupport.signIn();
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		final PullToRefreshListView list = loaded(choose(activity, 2));
		scrollToBottom(activity, list);
		TestSupport.settle(() -> rows(list) == 28);

		View friendRow = list.getAdapter().getView(26, null, list);
		assertEquals(View.VISIBLE, friendRow.findViewById(ResId.actionButton).getVisibility());
		friendRow.findViewById(ResId.actionButton).performClick();

		String url = startedUrl(activity);
		assertTrue(url, url.contains("api=invite") && url.contains("to=f01"));
		assertEquals("https://ranking-server.example/facebook/complete.php?api=invite", TestSupport.follow(url));
		assertTrue(standIn.server.invitesSent.contains("f01"));
	}

	@Test
	public void headerActionsOpenTheLoginPageSignedOutAndTheFeedSignedIn() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		RankingDetailFragment detail = choose(activity, 2);
		loaded(detail);

		// Signed out, both the header action and share open the login page.
		detail.getView().findViewById(ResId.actionButton).performClick();
		String login = startedUrl(activity);
		assertTrue(login, login.startsWith("https://rank.leaderboard.example/facebook/facebook/login.php?"));
		assertTrue(TestSupport.follow(login).startsWith("https://ranking-server.example/facebook/facebook/login.php?login=1"));
		detail.getView().findViewById(ResId.shareButton).performClick();
		assertTrue(startedUrl(activity).startsWith("https://rank.leaderboard.example/facebook/facebook/login.php?"));

		// After signing in with a stored score, share opens a feed URL carrying the score as v4
		// and the level name as v2.
		TestSupport.signIn();
		RankingStore.getInstance(activity).saveScore("3", "150");
		detail.getView().findViewById(ResId.shareButton).performClick();
		String feed = startedUrl(activity);
		assertTrue(feed, feed.contains("api=feed") && feed.contains("v4=150") && feed.contains("v2=DEVIL"));
		assertEquals("https://ranking-server.example/facebook/complete.php?api=feed", TestSupport.follow(feed));
	}

	@Test
	public void feedValuesWithSpacesAmpersandsEqualsSignsAndAccentsArriveAsSigned() throws Exception {
		TestSupport.signIn();
		Activity activity = TestSupport.openCatalogs();
		java.util.ArrayList<String> to = new java.util.ArrayList<String>();
		to.add("u02");
		String url = com.veltevia.toptenz.net2.RankApi.feedFriends(activity, "4", to, new String[] {"Zoë & Jo", "1+1=2"});
		assertEquals("https://ranking-server.example/facebook/complete.php?api=feed", TestSupport.follow(url));
		assertTrue(standIn.server.feedsPosted.toString(), standIn.server.feedsPosted.contains("tpl=4 to=u02 v1=Zoë & Jo v2=1+1=2"));
	}

	@Test
	public void logoutAsksFirstAndYesForgetsTheUserWhileNoKeepsIt() throws Exception {
		TestSupport.signIn();
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();

		// Negative keeps the user signed in and neutral only closes the dialog. Positive signs
		// out, stops cookies being accepted and finishes the screen.
		activity.findViewById(ResId.logoutButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(ResId.dialog_negative_button).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(RankingStore.getInstance(activity).isLoggedIn());

		activity.findViewById(ResId.logoutButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(ResId.dialog_neutral_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.findViewById(ResId.logoutButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(ResId.dialog_positive_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(RankingStore.getInstance(activity).isLoggedIn());
		assertFalse(android.webkit.CookieManager.getInstance().acceptCookie());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecreatedScreenShowsOneCatalogList() throws Exception {
		TestSupport.openCatalogs();
		// A second screen is built and recreated, and its container must hold exactly one child
		// afterwards.
		org.robolectric.android.controller.ActivityController<RankingFragmentActivity> controller =
				org.robolectric.Robolectric.buildActivity(RankingFragmentActivity.class).setup();
		controller.recreate();
		android.view.ViewGroup container = (android.view.ViewGroup) controller.get().findViewById(ResId.ranking_container);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void closeFinishes() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		activity.findViewById(ResId.closeButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
