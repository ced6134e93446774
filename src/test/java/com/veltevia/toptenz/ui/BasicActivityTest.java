package com.veltevia.toptenz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.imageloader.ImageLoader;
import com.veltevia.toptenz.imageloader.ImageTarget;
import com.veltevia.toptenz.net.http.ThreadPoolManager;
import com.veltevia.toptenz.ranking.GameActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.LeaderboardStandIn;

@RunWith(RobolectricTestRunner.class)
public class BasicActivityTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();

	@Test
	public void aGameScreenTakesItsRequestCodeAndExtraAndReleasesItsPicturesOnDestroy() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.freeStorage();
		Bundle level = new Bundle();
		level.putString("level", "3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("OnCreateData", Message.obtain(null, 2))
				.putExtra("SerializableParam", "ignored when a Parcelable comes too")
				.putExtra("ParcelableParam", level);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		GameActivity game = controller.get();
		GameActivity other = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

		assertEquals(2, game.getRequestId() >> 16);
		assertNotEquals(game.getRequestId(), other.getRequestId());
		assertEquals("3", ((Bundle) game.extraData).getString("level"));

		final int code = game.getRequestId();
		ImageTarget unshown = new ImageTarget() {
			public boolean isReady() {
				return true;
			}

			public void setImage(BitmapHolder bitmap) {
			}

			public Object getTag() {
				return this;
			}
		};
		ImageLoader.getInstance().loadImage(code, LeaderboardStandIn.pictureUrl("u01"), "u01", 1, unshown, true);
		TestSupport.settle(() -> CacheManager.get(1, "u01") != null);

		controller.pause().stop().destroy();
		assertNull(CacheManager.get(1, "u01"));
		assertNotNull(other.extraData);
		// the other game screen is still open: the shared loading keeps running for it
		assertNotNull(ThreadPoolManager.getInstance().primaryExecutor);
	}
}
