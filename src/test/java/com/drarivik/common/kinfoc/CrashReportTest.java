/*
 * Checks crash reporting. An uncaught exception on any thread must reach the stats server as a
 * crash record keyed by CrashSignature, then be passed on to the handler installed before the SDK
 * started. computeSignature must group crashes as the second test lays out.
 */
package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.crash.CrashSignature;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();

	@Test
	public void anUncaughtExceptionIsReportedThenHandedToThePreviousHandler() throws Exception {
		TestSupport.resetSingletons();
		final CompletableFuture<Throwable> previous = new CompletableFuture<Throwable>();
		// Installed before openCatalogs, so the SDK's handler finds it as the previous one and
		// must pass the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.complete(e));
		TestSupport.openCatalogs();

		IllegalStateException crash = new IllegalStateException("level file missing");
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();

		// The same exception instance must arrive within 20 seconds.
		assertSame(crash, previous.get(20, TimeUnit.SECONDS));
		String signature = CrashSignature.computeSignature(crash, crash.getStackTrace());
		// the trace is the crash field's end and the data line's last field: it keeps its last line break
		String lastLine = "\tat " + crash.getStackTrace()[crash.getStackTrace().length - 1] + System.lineSeparator();
		// The packet must name the crash table and carry the signature and the message, and its
		// trace must end with the last frame and line separator, then a newline before public=.
		TestSupport.settle(() -> standIn.server.statsReceived.stream()
				.map(b -> new String(b, StandardCharsets.UTF_8))
				.anyMatch(p -> p.contains("table=mobile_m_ttcrash") && p.contains("get_dump_key=" + signature)
						&& p.contains("level file missing") && p.contains(lastLine + "\npublic=")));
	}

	@Test
	public void messagesKeyTheirTypesAndTheTopFrameKeysTheOthers() {
		StackTraceElement[] here = {new StackTraceElement("Game", "play", "Game.java", 10)};
		StackTraceElement[] there = {new StackTraceElement("Game", "end", "Game.java", 20)};
		String a = CrashSignature.computeSignature(new IllegalStateException("bad state in Board@1a2b3c4d"), here);
		// Messages that differ only after the @ give the same key even with another top frame,
		// while a different message gives another key.
		assertEquals(a, CrashSignature.computeSignature(new IllegalStateException("bad state in Board@99ff00aa"), there));
		assertNotEquals(a, CrashSignature.computeSignature(new IllegalStateException("other state"), here));

		String n = CrashSignature.computeSignature(new NullPointerException("x"), here);
		// For NullPointerException the message is ignored and the top frame decides.
		assertEquals(n, CrashSignature.computeSignature(new NullPointerException("y"), here));
		assertNotEquals(n, CrashSignature.computeSignature(new NullPointerException("x"), there));
		// A plain Exception, and a NullPointerException with no frames, both get an empty
		// signature.
		assertEquals("", CrashSignature.computeSignature(new Exception("plain"), here));
		assertTrue(CrashSignature.computeSignature(new NullPointerException(), new StackTraceElement[0]).isEmpty());
	}
}
