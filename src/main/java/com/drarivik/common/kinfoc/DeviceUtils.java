/*
 * Collects device and app facts for analytics. buildRecord starts from a new KInfocRecord and
 * overwrites a field only when the platform returns a non-empty value, through orDefault.
 * buildRecord and getVersion both read the package through getPackageInfo, which turns any failure
 * into null. Telephony reads catch SecurityException, so a missing permission leaves a field at
 * its default or yields an empty string. getDbTryNo writes to the "Kinfoc" preferences on every
 * call, so each call returns a number one higher than the last.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.veltevia.toptenz.i.RankingStore;

/**
 * Device and app facts for the analytics records. Whatever the device refuses to tell keeps the
 * record's "Unknow" default.
 */
class DeviceUtils {

	/**
	 * Returned as read from secure settings, with no orDefault step, unlike the fields of
	 * buildRecord.
	 */
	static String getUuid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The product id that ViewUtil.init handed to InfocHelper.init, which stored it as the game.
	 */
	static int getPid(Context context) {
		return RankingStore.getInstance(context).getWhichGame();
	}

	/**
	 * The app's versionCode as a plain integer string; "" when the package cannot be read.
	 */
	static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionCode is an int, so a package at versionCode 12 yields "12".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/**
	 * Counts how many times the analytics client has been set up on this device and returns the
	 * new count as text.
	 */
	static byte[] getDbTryNo(Context context) {
		SharedPreferences preference = context.getSharedPreferences("Kinfoc", Context.MODE_PRIVATE);
		// Read, add one, write back: on a fresh install the stored 0 becomes 1, and commit writes
		// synchronously, so the next call reads 1 and returns 2.
		int tryNo = preference.getInt("db_tryno", 0) + 1;
		preference.edit().putInt("db_tryno", tryNo).commit();
		return String.valueOf(tryNo).getBytes();
	}

	/**
	 * The subscriber id; "" when there is none or the permission is refused.
	 */
	static String readImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null service and a null id both end as the empty string.
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	static KInfocRecord buildRecord(Context context) {
		KInfocRecord record = new KInfocRecord();
		record.board = orDefault(Build.BOARD, record.board);
		record.bootLoader = orDefault(Build.BOOTLOADER, record.bootLoader);
		record.brand = orDefault(Build.BRAND, record.brand);
		record.cpuAbi = orDefault(Build.CPU_ABI, record.cpuAbi);
		record.cpuAbi2 = orDefault(Build.CPU_ABI2, record.cpuAbi2);
		record.device = orDefault(Build.DEVICE, record.device);
		record.display = orDefault(Build.DISPLAY, record.display);
		record.fingerprint = orDefault(Build.FINGERPRINT, record.fingerprint);
		record.hardware = orDefault(Build.HARDWARE, record.hardware);
		record.host = orDefault(Build.HOST, record.host);
		record.manufacturer = orDefault(Build.MANUFACTURER, record.manufacturer);
		record.model = orDefault(Build.MODEL, record.model);
		record.product = orDefault(Build.PRODUCT, record.product);
		record.radio = orDefault(Build.getRadioVersion(), record.radio);
		record.tags = orDefault(Build.TAGS, record.tags);
		record.type = orDefault(Build.TYPE, record.type);
		record.user = orDefault(Build.USER, record.user);
		record.codeName = orDefault(Build.VERSION.CODENAME, record.codeName);
		record.incremental = orDefault(Build.VERSION.INCREMENTAL, record.incremental);
		record.release = orDefault(Build.VERSION.RELEASE, record.release);
		record.sdk = orDefault(Build.VERSION.SDK, record.sdk);
		// SDK_INT is a primitive, so it is copied directly with no default check.
		record.sdkInt = Build.VERSION.SDK_INT;

		PackageInfo info = getPackageInfo(context);
		// When the package cannot be read, versionCode and versionName keep the record's defaults.
		if (info != null) {
			record.versionCode = String.valueOf(info.versionCode);
			record.versionName = orDefault(info.versionName, record.versionName);
		}
		ApplicationInfo app = context.getApplicationInfo();
		if (app != null) {
			record.appFlags = String.valueOf(app.flags);
			// Only the FLAG_DEBUGGABLE bit decides this: flags with that bit set give "true", any
			// other flags give "false".
			record.debug = String.valueOf((app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			if (app.metaData != null) {
				record.channel = orDefault(app.metaData.getString("channel"), record.channel);
			}
		}
		// The fields are filled in order, so if getDeviceId throws after getNetworkOperator
		// succeeded, nid keeps its value and only imei stays at its default.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				record.nid = orDefault(tm.getNetworkOperator(), record.nid);
				record.imei = orDefault(tm.getDeviceId(), record.imei);
			}
		} catch (SecurityException e) {
		}
		return record;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Any exception, not only a missing package, makes this return null, and both callers
			// check for that before use.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	private static String orDefault(String value, String defaultValue) {
		// Null and empty are treated alike: orDefault(null, d) returns d, while orDefault("x", d)
		// returns "x".
		return (value == null || value.length() == 0) ? defaultValue : value;
	}
}
