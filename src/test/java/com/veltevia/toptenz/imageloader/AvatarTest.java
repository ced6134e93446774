package com.veltevia.toptenz.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.model.LoadRequest;
import com.veltevia.toptenz.ranking.PullToRefreshListView;
import com.veltevia.toptenz.ranking.RankingFragmentActivity;
import com.veltevia.toptenz.ranking.RoundImageCallback;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.LeaderboardStandIn;

/**
 * Native graphics mode gives bitmaps real pixels, which centre() reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();

	@Before
	public void reset() throws Exception {
		TestSupport.resetSingletons();
	}

	/**
	 * Reads the pixel at the bitmap's middle and masks off alpha, so 0xff336699 becomes 0x336699
	 * and can equal a plain RGB colour. The cast assumes a BitmapDrawable, which shows() checks
	 * first.
	 */
	private static int centre(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
	}

	private static boolean shows(RoundImageView view, String id) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				&& centre(drawable) == LeaderboardStandIn.colorOf(id);
	}

	private static PullToRefreshListView openDevil() throws Exception {
		RankingFragmentActivity activity = (RankingFragmentActivity) TestSupport.openCatalogs();
		ListView catalogs = (ListView) activity.findViewById(ResId.catalogList);
		// Position 2 is the DEVIL catalog, and running the pending transactions makes the detail
		// fragment's list findable right away.
		catalogs.getAdapter().getView(2, null, catalogs).findViewById(ResId.catalogName).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(ResId.rankList);
		// The count includes a header and a footer, so more than 2 means at least one player row
		// has arrived.
		TestSupport.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void aRankingRowShowsItsPlayersPictureFromTheStandIn() throws Exception {
		PullToRefreshListView list = openDevil();
		// Adapter position 2 is the second player, u02, because position 0 is the header.
		View row = list.getAdapter().getView(2, null, list);
		final RoundImageView avatar = (RoundImageView) row.findViewById(ResId.avatar);

		TestSupport.settle(() -> shows(avatar, "u02"));
		assertEquals(1, standIn.server.downloadsOf("u02"));
	}

	@Test
	public void aRequestQueuesAfterTheHeadRequestsSlotWasCancelled() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageConvertEngine engine = ImageConvertEngine.getInstance();
		// the worker waits for work and is told the engine stopped, so the first request stays at
		// the head of the queue
		java.lang.reflect.Field worker = ImageConvertEngine.class.getDeclaredField("worker");
		worker.setAccessible(true);
		Thread thread = (Thread) worker.get(engine);
		// Polls every 5 ms until the worker thread is parked waiting for work, and only then flips
		// the flag.
		while (thread.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
		java.lang.reflect.Field running = ImageConvertEngine.class.getDeclaredField("running");
		running.setAccessible(true);
		running.set(engine, false);
		// With the worker stopped, the request for slot 2 stays at the head. Cancelling it, then
		// queueing and cancelling slot 3, must complete without throwing, which is all this test
		// checks.
		engine.submit(request(context, 2, "u01"));
		engine.cancel(2);
		engine.submit(request(context, 3, "u02"));
		engine.cancel(3);
	}

	/**
	 * Builds a request with every field set, tied to a fresh view whose URL is the id so the
	 * callback can match it.
	 */
	private static LoadRequest request(Context context, int slot, String id) {
		RoundImageView view = new RoundImageView(context);
		view.setImageUrl(id);
		LoadRequest request = new LoadRequest();
		request.requestId = slot;
		request.url = id;
		request.response = new RoundImageCallback(view, slot, id);
		request.status = 40;
		request.errorCode = 40;
		request.retryCount = 1;
		request.data = new byte[] {1};
		return request;
	}

	@Test
	public void aPictureComesFromMemoryThenFromItsFileAndAFailedDownloadKeepsTheDefault() throws Exception {
		Activity activity = TestSupport.openCatalogs();
		String url = LeaderboardStandIn.pictureUrl("u05");
		final RoundImageView first = new RoundImageView(activity);
		first.setImageUrl("u05");
		// Null means the bitmap is not in memory yet, so the load goes on in the background and
		// the callback draws it.
		assertNull(ImageLoader.getInstance().loadImage(2, url, "u05", 1, new RoundImageCallback(first, 2, "u05"), true));
		TestSupport.settle(() -> shows(first, "u05"));

		// The second call, made without a callback, finds the bitmap in memory and returns that
		// same holder.
		BitmapHolder cached = ImageLoader.getInstance().loadImage(2, url, "u05", 1, null, true);
		assertNotNull(cached);
		assertSame(cached, CacheManager.get(1, "u05"));

		// a new memory cache, as after a restart: the picture comes back from its file
		CacheManager.init(activity);
		final RoundImageView second = new RoundImageView(activity);
		second.setImageUrl("u05");
		assertNull(ImageLoader.getInstance().loadImage(2, url, "u05", 1, new RoundImageCallback(second, 2, "u05"), true));
		TestSupport.settle(() -> shows(second, "u05"));
		// There is still one download, so the second view's picture came from the file and not
		// from the server.
		assertEquals(1, standIn.server.downloadsOf("u05"));

		final RoundImageView missing = new RoundImageView(activity);
		missing.setImageUrl("nobody");
		Drawable before = missing.getDrawable();
		ImageLoader.getInstance().loadImage(2, LeaderboardStandIn.pictureUrl("nobody"), "nobody", 1,
				new RoundImageCallback(missing, 2, "nobody"), true);
		// Waits until the server has seen the request for the unknown player. It then pauses 300
		// ms and settles once more, so a failure result has time to reach the view before the
		// check that the view still holds its original drawable.
		TestSupport.settle(() -> standIn.server.requests.stream().anyMatch(r -> r.endsWith("/pictures/nobody.png")));
		Thread.sleep(300);
		TestSupport.settle(() -> true);
		assertSame(before, missing.getDrawable());
	}
}
