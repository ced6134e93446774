/*
 * Drives ConnectionChangedReceiver through Robolectric's connectivity shadow. Each step installs
 * an active NetworkInfo, broadcasts CONNECTIVITY_ACTION and settles. It then checks the static
 * network type and buffer size the receiver derived, and the codes delivered to an added listener.
 */
package com.veltevia.toptenz.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.veltevia.toptenz.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

	/**
	 * The active network is set before the broadcast so the receiver sees the new one.
	 */
	private static void connect(NetworkInfo info) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.settle(() -> true);
	}

	/**
	 * Both the detailed state and the plain state follow connected, and the network is always
	 * marked available.
	 */
	private static NetworkInfo network(int type, int subtype, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void theReceiverThatInitRegistersFollowsTheNetworkAndTellsListenersOfEachChangeOnce() throws Exception {
		TestSupport.resetSingletons();
		// Catalogs are opened before the listener is added.
		TestSupport.openCatalogs();
		final List<Integer> heard = new ArrayList<Integer>();
		ConnectionChangedReceiver.addListener(heard::add);

		// EDGE maps to type 1 with a 5120-byte buffer, LTE to type 2 with 30720, and Wi-Fi to type
		// 3 with 102400.
		connect(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
		assertEquals(1, ConnectionChangedReceiver.networkType);
		assertEquals(5120, ConnectionChangedReceiver.bufferSize);

		connect(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
		assertEquals(2, ConnectionChangedReceiver.networkType);
		assertEquals(30720, ConnectionChangedReceiver.bufferSize);

		connect(network(ConnectivityManager.TYPE_WIFI, 0, true));
		// The same Wi-Fi state is broadcast twice; the listener list below shows it was reported
		// only once.
		connect(network(ConnectivityManager.TYPE_WIFI, 0, true));
		assertEquals(3, ConnectionChangedReceiver.networkType);
		assertEquals(102400, ConnectionChangedReceiver.bufferSize);

		// Losing the connection gives type 4 but leaves the last buffer size, 102400, in place.
		connect(network(ConnectivityManager.TYPE_WIFI, 0, false));
		assertEquals(4, ConnectionChangedReceiver.networkType);
		assertEquals(102400, ConnectionChangedReceiver.bufferSize);
		assertEquals(List.of(1, 2, 3, 4), heard);
	}
}
