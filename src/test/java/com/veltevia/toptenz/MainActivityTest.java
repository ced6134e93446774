/*
 * Checks that the main screen shows the rankings button and that pressing it stores app id and key
 * "123" and starts RankingFragmentActivity; singletons are cleared first because Robolectric keeps
 * statics between tests.
 */
package com.veltevia.toptenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.veltevia.toptenz.i.AppIdStore;
import com.veltevia.toptenz.ranking.RankingFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void reset() throws Exception {
		TestSupport.resetSingletons();
	}

	@Test
	public void startShowsTheFacebookButtonAndItsClickInitialisesAndOpensTheRankings() {
		// setup runs create, start and resume, so the button exists and its text is set.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button button = (Button) activity.findViewById(ResId.facebookButton);
		assertEquals("Facebook rankings", button.getText().toString());

		button.performClick();

		AppIdStore store = new AppIdStore(activity);
		assertEquals("123", store.getAppId());
		assertEquals("123", store.getAppKey());
		// getNextStartedActivity returns the intent the click sent; the next activity itself is
		// not created here.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(RankingFragmentActivity.class.getName(), next.getComponent().getClassName());
	}
}
