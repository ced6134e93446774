package com.veltevia.toptenz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.LeaderboardStandIn;

/**
 * The README's start command: Robolectric plays the device and stubs/ the servers. It brings up
 * the leaderboard stand-in, launches MainActivity as the launcher does and writes
 * target/start/main.png, presses the Facebook button and writes the screen that opens to
 * target/start/catalogs.png, then chooses DEVIL and writes its ranking to target/start/devil.png.
 * It is no test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		LeaderboardStandIn standIn = LeaderboardStandIn.start();
		// Robolectric reports no free space until told otherwise, so this has to come before the
		// launch.
		TestSupport.freeStorage();
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
			snapshot(main, "main.png");

			main.findViewById(ResId.facebookButton).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			// Robolectric only records the started intent, so the activity is built here from it.
			Activity opened = Robolectric.buildActivity(activityClass(next), next).setup().get();
			// Lets callbacks posted to the main looper run before the picture is taken.
			shadowOf(Looper.getMainLooper()).idle();
			snapshot(opened, "catalogs.png");

			ListView catalogs = (ListView) opened.findViewById(ResId.catalogList);
			// Row 2 is built afresh and its name is clicked; the class comment says that row is
			// DEVIL.
			catalogs.getAdapter().getView(2, null, catalogs).findViewById(ResId.catalogName).performClick();
			snapshot(opened, "devil.png");
			System.out.println("pictures the stand-in served: " + standIn.pictureDownloads);
			for (byte[] packet : standIn.statsReceived) {
				// Only the first line of each packet is printed.
				System.out.println("stats report: " + new String(packet, "UTF-8").split("\n")[0]);
			}
		} finally {
			standIn.stop();
		}
	}

	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** Lays the screen out at 480 by 800, lets what it loads arrive for three seconds, draws it. */
	static void snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = 480;
		int height = 800;
		// 60 rounds of 50 ms make three seconds. Layout runs again each round because loaded
		// content can change sizes.
		for (int i = 0; i < 60; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// ARGB_8888 at 480 by 800 takes 480 × 800 × 4 = 1,536,000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getPath());
	}
}
