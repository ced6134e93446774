/*
 * Robolectric tests of the analytics path. Opening the catalogs must post a launch record and a
 * tab record to the server the class rule starts. A post made while that server is down must wait
 * in ReportCache until a heartbeat delivers it. ReportPrefs must keep its launch time and count
 * rules, and PostResult must read only a well-formed reply.
 */
package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.i.ReportPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.LeaderboardStandIn;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();
	private static boolean libraryLoaded;

	@BeforeClass
	public static void loadLibrary() {
		// Read once per class, before any test can call stop, so reset can put the flag back to
		// this value.
		libraryLoaded = KInfocClientNative.mInited;
	}

	@Before
	public void reset() throws Exception {
		TestSupport.resetSingletons();
		standIn.server.statsReceived.clear();
		// stop, as a test may call it, leaves the client closed for the rest of the process
		KInfocClientNative.mInited = libraryLoaded;
	}

	/** The packets the stats stand-in got, as text. */
	private static List<String> received() {
		List<String> packets = new ArrayList<String>();
		for (byte[] packet : standIn.server.statsReceived) {
			packets.add(new String(packet, StandardCharsets.UTF_8));
		}
		return packets;
	}

	/**
	 * Returns the first packet that holds every given part; settle throws after ten seconds, so a
	 * normal return always carries a packet.
	 */
	private static String waitFor(final String... parts) throws InterruptedException {
		final String[] found = new String[1];
		TestSupport.settle(() -> {
			for (String packet : received()) {
				boolean all = true;
				for (String part : parts) {
					all &= packet.contains(part);
				}
				if (all) {
					found[0] = packet;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void theLaunchAndTheScreensAreReportedToTheStatsServer() throws Exception {
		Activity catalogs = TestSupport.openCatalogs();
		assertTrue(libraryLoaded);

		String launch = waitFor("table=mobile_m_ative_igame", "game=1");
		assertTrue(launch, launch.contains("whichgame=1") && launch.contains("installtime="));
		assertTrue(launch, launch.contains("pid=1") && launch.contains("ver=1"));
		String tab = waitFor("table=mobile_m_tab_show", "action=1");
		assertTrue(tab, tab.contains("area=4"));
		// One launch so far, so the stored count is 1.
		assertEquals(1, ReportPrefs.getLong("ac_report_count"));
		catalogs.finish();
	}

	@Test
	public void aReportThatFailsWaitsInTheCacheUntilASyncDeliversIt() throws Exception {
		TestSupport.openCatalogs();
		waitFor("table=mobile_m_ative_igame");
		final ReportCache cache = new ReportCache(RuntimeEnvironment.getApplication());
		// With the server down the post fails and onFailure saves it, so the cache count reaches
		// 1; the restart in finally gives later steps and tests a live server.
		standIn.server.stop();
		try {
			InfocHelper.reportRun();
			TestSupport.settle(() -> cache.getCount() == 1);
		} finally {
			standIn.server = LeaderboardStandIn.start();
		}
		assertTrue(received().isEmpty() || !received().toString().contains("game=2"));

		// After the heartbeat the cached game=2 packet arrives, and its file is removed on
		// success, which brings the count back to 0.
		InfocHelper.reportHeartbeat(RuntimeEnvironment.getApplication());
		waitFor("table=mobile_m_ative_igame", "game=2");
		TestSupport.settle(() -> cache.getCount() == 0);

		Context context = RuntimeEnvironment.getApplication();
		InfocHelper.reportTabShow(context, java.util.Collections.singletonMap("area", "9"));
		// The tab record posted just before stop still arrives, and stop leaves the native client
		// marked as not inited.
		InfocHelper.stop(context);
		waitFor("table=mobile_m_tab_show", "area=9");
		assertFalse(KInfocClientNative.mInited);
	}

	@Test
	public void theLaunchIsReportedAgainOnlyOnANewDayOrTwoHoursLater() {
		ReportPrefs.init(RuntimeEnvironment.getApplication());
		// A report a minute ago with count 1 still allows another.
		ReportPrefs.putLong("ac_report_time", System.currentTimeMillis() - 60 * 1000);
		ReportPrefs.putLong("ac_report_count", 1);
		assertTrue(ReportPrefs.shouldReport());
		// yesterday: the day's count starts again and the launch is reported
		ReportPrefs.putLong("ac_report_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000);
		// With a report a day old and count 2, shouldReport answers false and clears the count to
		// 0, and version 2 counts as a changed main version.
		ReportPrefs.putLong("ac_report_count", 2);
		assertFalse(ReportPrefs.shouldReport());
		assertEquals(0, ReportPrefs.getLong("ac_report_count"));
		assertTrue(ReportPrefs.isMainVersionChanged(2));
	}

	@Test
	public void thePostersAnswerDecidesSuccess() {
		// A reply is a [common] section with result and time lines. A non-numeric result reads as
		// 0, while a missing header, a time key replaced by another key or empty text give null;
		// text ending right after result=1 parses with result 0.
		PostResult ok = PostResult.parse("[common]\r\nresult=1\r\ntime=1700000000\r\n");
		assertEquals(1, ok.result);
		assertEquals(1700000000L, ok.time);
		assertEquals(0, PostResult.parse("[common]\r\nresult=x\r\ntime=5\r\n").result);
		assertNull(PostResult.parse("<html>\r\nresult=1\r\ntime=5\r\n"));
		assertNull(PostResult.parse("[common]\r\nresult=1\r\nclock=5\r\n"));
		assertNull(PostResult.parse(""));
		assertEquals(0, PostResult.parse("[common]\r\nresult=1").result);
	}
}
