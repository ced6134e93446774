package com.veltevia.toptenz.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.model.RankingResult;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;
import com.veltevia.toptenz.sign.ShowFacebookSignView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.LeaderboardStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamePanelTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();

	@Before
	public void signIn() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.freeStorage();
		TestSupport.signIn();
		RankingStore.getInstance(RuntimeEnvironment.getApplication()).saveScore("3", "150");
	}

	private static GameActivity game() {
		// setup runs the activity through create, start and resume, so onCreate has already built
		// the panel.
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** The rows the list at the top of the panel or below the game shows, by name. */
	private static LinearLayout rows(View list) {
		return (LinearLayout) list.findViewById(ResId.rankList);
	}

	private static String name(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(ResId.rowName)).getText().toString();
	}

	@Test
	public void aGameStartShowsTheTop10AndABetterEndShowsTheNewRankAndWhoWasOvertaken() throws Exception {
		GameActivity game = game();
		ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
		game.panel.onGameStart("3");
		// Child 0 of the content frame is the activity's RelativeLayout, and its child 1 is the
		// content view holding the list.
		final LinearLayout top = rows(((ViewGroup) root.getChildAt(0)).getChildAt(1));
		TestSupport.settle(() -> top.getChildCount() > 0);
		// ten players, then the three friends to invite with their star
		assertEquals(13, top.getChildCount());
		assertEquals("Alex", name(top, 0));
		// Index 10 is the first friend after the ten players.
		assertEquals("Ada", name(top, 10));
		assertEquals(View.VISIBLE, top.getRootView().findViewById(ResId.rankActionButton).getVisibility());

		// 181 beats the stored 150, so it replaces it. The compare dialog then shows the new rank
		// 4 and Dina as the player overtaken.
		game.panel.onGameEnd("3", "181");
		assertEquals("181", RankingStore.getInstance(game).getScore("3"));
		TestSupport.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog compare = ShadowDialog.getLatestDialog();
		assertEquals("4", ((TextView) compare.findViewById(ResId.compareMyRank)).getText().toString());
		assertEquals("Dina", ((TextView) compare.findViewById(ResId.compareOtherName)).getText().toString());

		compare.findViewById(ResId.dialog_positive_button).performClick();
		Intent feed = shadowOf(game).getNextStartedActivity();
		String url = feed.getStringExtra("key_open_webview_url");
		assertTrue(url, url.contains("api=feed") && url.contains("to=u04") && url.contains("tpl=4"));
		assertEquals("https://ranking-server.example/facebook/complete.php?api=feed", TestSupport.follow(url));
	}

	/** Bea (193 on level 3) as the opponent chosen on the ranking screen. */
	private static void chooseBea() {
		// The fields are set as the ranking screen's records carry them: the id in name, the shown
		// name in picture, the picture URL in openId and the score in level.
		PlayerRecord bea = new PlayerRecord();
		bea.setName("u02");
		bea.setPicture("Bea");
		bea.setOpenId(LeaderboardStandIn.pictureUrl("u02"));
		bea.setLevel("193");
		RankingStore.getInstance(RuntimeEnvironment.getApplication()).savePkInfo(bea);
	}

	@Test
	public void aChallengeShowsTheOpponentAndEndsInAWinOrALoss() throws Exception {
		chooseBea();
		GameActivity game = game();

		// Level 7 with a chosen opponent shows the challenge summary, with Bea's score followed by
		// a quote mark.
		game.panel.onGameStart("7");
		ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
		View summary = root.findViewById(ResId.loseLayout);
		assertEquals("Bea", ((TextView) summary.findViewById(ResId.loseName)).getText().toString());
		assertEquals("193\"", ((TextView) summary.findViewById(ResId.loseResult)).getText().toString());

		// 200 beats Bea's 193, so the win dialog shows, and its share URL carries her score as v5.
		game.panel.onGameEnd("7", "200");
		Dialog won = ShadowDialog.getLatestDialog();
		assertEquals("You beat Bea!", ((TextView) won.findViewById(ResId.dialog_title)).getText().toString());
		assertEquals(View.VISIBLE, won.findViewById(ResId.winLayout).getVisibility());
		won.findViewById(ResId.dialog_positive_button).performClick();
		String url = shadowOf(game).getNextStartedActivity().getStringExtra("key_open_webview_url");
		assertTrue(url, url.contains("api=feed") && url.contains("tpl=4") && url.contains("to=u02")
				&& url.contains("v5=193&"));
		assertEquals("https://ranking-server.example/facebook/complete.php?api=feed", TestSupport.follow(url));

		// Waits over a second, since a start within a second of the previous one is ignored.
		Thread.sleep(1100);
		game.panel.onGameStart("7");
		// 120 falls short of 193, so this time the dialog reports a loss.
		game.panel.onGameEnd("7", "120");
		Dialog lost = ShadowDialog.getLatestDialog();
		assertEquals("You lost the challenge", ((TextView) lost.findViewById(ResId.dialog_title)).getText().toString());
	}

	@Test
	public void signingOutClearsThePanelForTheResetListenerAndSigningInAgainShowsTheTop10() throws Exception {
		GameActivity game = game();
		final ViewGroup panelRoot = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Holds the panel's child count at the moment the reset listener runs; -1 means it has not
		// run yet.
		final int[] left = {-1};
		// the game rebuilds its panel as in onCreate
		game.panel.setResetListener(() -> {
			left[0] = panelRoot.getChildCount();
			panelRoot.addView(game.panel.getSignView());
			panelRoot.addView(game.panel.createContentView(panelRoot, false));
			panelRoot.addView(game.panel.createPlaceholderView(panelRoot, false));
		});
		RankingFragmentActivity rankings = Robolectric.buildActivity(RankingFragmentActivity.class).setup().get();

		// Logging out from the ranking screen and confirming must empty the game's panel and call
		// its reset listener.
		rankings.findViewById(ResId.logoutButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResId.dialog_positive_button).performClick();
		TestSupport.settle(() -> left[0] == 0);
		assertEquals("Sign in", ((TextView) game.panel.getSignView().findViewById(ResId.signButton)).getText().toString());

		TestSupport.signIn();
		game.panel.onShow();
		// After signing in again, a start fills the newly added content view at index 1 with 13
		// rows.
		game.panel.onGameStart("3");
		final LinearLayout top = rows(panelRoot.getChildAt(1));
		TestSupport.settle(() -> top.getChildCount() == 13);
	}

	@Test
	public void anEmptyRankingStopsTheLoadingIndicatorAndShowsThePage() throws Exception {
		GameActivity game = game();
		RankingListView list = new RankingListView(game, "3");
		View page = list.getView();
		// An empty but successful result must still end the loading state and show the scroll
		// area.
		list.showLoading();
		RankingResult empty = new RankingResult();
		empty.setItems(new java.util.ArrayList());
		NetResponse response = new NetResponse();
		response.setState(ResultCode.Succeed);
		response.setPayload(empty);
		list.onResult(3, 3, response);
		assertEquals(View.GONE, page.findViewById(ResId.loadingIcon).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(ResId.rankScroll).getVisibility());
	}

	@Test
	public void aSignedOutPlayerGetsTheSignInViewBackAfterAChallenge() throws Exception {
		chooseBea();
		// The user is signed out while Bea stays stored as the opponent.
		RankingStore.getInstance(RuntimeEnvironment.getApplication()).clearUser();
		GameActivity game = game();
		ViewGroup content = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// content is the activity's RelativeLayout and panel is its content view, whose first
		// child is checked for the sign-in view.
		ViewGroup panel = (ViewGroup) content.getChildAt(1);

		game.panel.onGameStart("7");
		game.panel.onGameEnd("7", "200");
		assertTrue(panel.getChildAt(0) instanceof ShowFacebookSignView);
		// Starts are spaced more than a second apart so none of them is ignored.
		Thread.sleep(1100);
		game.panel.onGameStart("7");
		Thread.sleep(1100);
		game.panel.onGameStart("3");
		assertTrue(panel.getChildAt(0) instanceof ShowFacebookSignView);
	}

	@Test
	public void aWorseScoreIsNotStoredAndAStartWithinASecondIsIgnored() throws Exception {
		GameActivity game = game();
		game.panel.onGameStart("3");
		// 120 is worse than the stored 150, so the stored score stays 150.
		game.panel.onGameEnd("3", "120");
		assertEquals("150", RankingStore.getInstance(game).getScore("3"));

		// a second start straight away is dropped: the panel stays on the result list
		ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
		View content = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
		game.panel.onGameStart("3");
		assertEquals(View.GONE, content.getVisibility());
	}
}
