package com.veltevia.toptenz.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.model.PlayerRecord;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LeaderboardStandIn;

@RunWith(RobolectricTestRunner.class)
public class RankingScreensTest {
	private static LeaderboardStandIn standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = LeaderboardStandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	@Before
	public void reset() throws Exception {
		TestSupport.resetSingletons();
	}

	private static RankingDetailFragment choose(RankingFragmentActivity activity, int position) throws Exception {
		ListView catalogs = (ListView) activity.findViewById(ResId.catalogList);
		View item = catalogs.getAdapter().getView(position, null, catalogs);
		item.findViewById(ResId.catalogName).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(ResId.ranking_container);
		return (RankingDetailFragment) shown;
	}

	@Test
	public void choosingDevilListsTheLevelsPlayersInScoreOrder() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		RankingDetailFragment detail = choose(activity, 2);
		final PullToRefreshListView list = (PullToRefreshListView) detail.getView().findViewById(ResId.rankList);
		TestSupport.settle(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);

		assertEquals("DEVIL", ((TextView) detail.getView().findViewById(ResId.titleText)).getText().toString());
		PlayerRecord first = (PlayerRecord) list.getAdapter().getItem(1);
		assertEquals("Alex", first.getPicture());
		assertEquals("u01", first.getName());
		assertEquals("200", first.getLevel());
		assertEquals(20, list.getAdapter().getCount() - 2);
	}
}
