package com.veltevia.toptenz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.model.FriendInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.LeaderboardStandIn;

/**
 * Test helpers: Robolectric keeps static fields from one test to the next, so the app's
 * singletons are cleared before each test; requests run on pool threads and report on the main
 * looper, so waiting means idling that looper until a condition holds.
 */
public final class TestSupport {
	/**
	 * Each class named here needs a static field called "instance". Without one, getDeclaredField
	 * throws and every test that resets fails.
	 */
	private static final String[] SINGLETONS = {"com.veltevia.toptenz.fetch.queue.AppManager",
			"com.veltevia.toptenz.fetch.queue.FaceManager", "com.veltevia.toptenz.i.RankingStore",
			"com.veltevia.toptenz.i.AppIdStore", "com.veltevia.toptenz.ui.UiDispatcher",
			"com.veltevia.toptenz.imageloader.ImageLoader", "com.veltevia.toptenz.imageloader.ImageConvertEngine",
			"com.veltevia.toptenz.cache.FileCache", "com.veltevia.toptenz.cache.CacheDirectory",
			"com.veltevia.toptenz.ranking.RankingDialogHelper", "com.veltevia.toptenz.ui.dialog.DialogManager",
			"com.drarivik.common.kinfoc.InfocClient"};

	private TestSupport() {
	}

	/** Starts the leaderboard stand-in before a test class and stops it after. */
	public static final class StandIn extends ExternalResource {
		/** A test that takes the server down starts a new one here. */
		public LeaderboardStandIn server;

		@Override
		protected void before() throws Exception {
			// A new server is started for each test class.
			server = LeaderboardStandIn.start();
		}

		@Override
		protected void after() {
			// Stops whichever server is current, including one a test started in place of the
			// first.
			server.stop();
		}
	}

	/** Stores the stand-in's user as signed in, as the sign-in page does. */
	public static void signIn() {
		FriendInfo user = new FriendInfo();
		user.setId("me01");
		user.setName("Sam");
		user.setPicture(LeaderboardStandIn.pictureUrl("me01"));
		RankingStore.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
	}

	/**
	 * Asks the stand-in for a URL the app opened, escaping spaces as the WebView does; returns
	 * where it sends the browser.
	 */
	public static String follow(String url) throws Exception {
		// Only spaces are escaped; any other character in the URL goes as written.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		// Redirects are not followed, so the Location header can be read. It is null when the
		// answer is not a redirect.
		connection.setInstanceFollowRedirects(false);
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		return location;
	}

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			setStatic(Class.forName(name), "instance", null);
		}
		Class<?> cache = Class.forName("com.veltevia.toptenz.cache.CacheManager");
		// The map is emptied in place; only memoryCache is set to null.
		Field temp = cache.getDeclaredField("tempSoftCache");
		temp.setAccessible(true);
		((java.util.Map<?, ?>) temp.get(null)).clear();
		setStatic(cache, "memoryCache", null);
		Class<?> viewUtil = Class.forName("com.veltevia.toptenz.i.ViewUtil");
		for (String field : new String[] {"connectionReceiver", "callback", "list", "context", "listener"}) {
			setStatic(viewUtil, field, null);
		}
	}

	public static void setStatic(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		// setAccessible reaches private fields. A static final field still throws
		// IllegalAccessException on set.
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void settle(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked every 20 ms or so until ten seconds have passed.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idled before each check, so results that requests post to the main looper are
			// applied first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws Exception {
		// Robolectric removes the intent it returns. A second call gets the next one or null, and
		// null fails on getComponent.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * The device has a mounted SD card (Robolectric keeps it in a temporary folder) with 100 MB
	 * free; Robolectric reports no free space until told.
	 */
	public static void freeStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 25600 blocks of Robolectric's 4096 bytes give 104,857,600 bytes, which is 100 MB. All
		// three counts are set alike.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600);
	}

	/** Starts MainActivity and presses its button: the SDK is set up and the catalogs open. */
	public static Activity openCatalogs() throws Exception {
		// Called first, since the SDK setup runs during the click.
		freeStorage();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(ResId.facebookButton).performClick();
		return startNext(main);
	}
}
