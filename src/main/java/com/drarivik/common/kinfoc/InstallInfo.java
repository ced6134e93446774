package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per game, when it first ran on this device (seconds since the epoch).
 */
class InstallInfo {
	private static SharedPreferences prefs = null;

	/**
	 * The preferences are shared with DeviceUtils' "Kinfoc" file; keys are per game, for example
	 * "installtime_3".
	 */
	static void init(Context context) {
		prefs = context.getSharedPreferences("Kinfoc", Context.MODE_PRIVATE);
	}

	/**
	 * The first call for a game stores the current time; later calls return that stored time.
	 */
	static long getInstallTime(Context context, int gameId) {
		if (prefs == null) {
			init(context);
		}
		String key = "installtime_" + gameId;
		long time = prefs.getLong(key, 0);
		// 0 means nothing is stored yet. Times are in seconds, so 1700000000123 ms is stored as
		// 1700000000.
		if (time == 0) {
			time = System.currentTimeMillis() / 1000;
			prefs.edit().putLong(key, time).commit();
		}
		return time;
	}
}
