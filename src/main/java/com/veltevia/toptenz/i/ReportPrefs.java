/*
 * Tracks, in the static preferences file "sdkSharedPreference", when a report was last recorded,
 * how many were recorded, and a stored main version. init must run first, because every other
 * method reads the static prefs field and throws NullPointerException while it is null.
 * recordReport stamps the time and bumps the count, and shouldReport resets the count once the
 * calendar day changes.
 */
package com.veltevia.toptenz.i;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

public class ReportPrefs {
	private static SharedPreferences prefs = null;
	
	public static void init(Context context) {
		prefs = context.getSharedPreferences("sdkSharedPreference", Context.MODE_PRIVATE);
	}
	
	public static void recordReport() {
		putLong("ac_report_time", System.currentTimeMillis());
		long count = getLong("ac_report_count");
		count++;
		putLong("ac_report_count", count);
	}
	
	public static void setMainVersion(long i) {
		putLong("mainversion", i);
	}
	
	/**
	 * Missing keys read as 0, so a fresh install has time 0, count 0 and version 0.
	 */
	public static long getLong(String str) {
		return prefs.getLong(str, 0);
	}
	
	public static void putLong(String key, long l) {
		prefs.edit().putLong(key, l).commit();
	}
	
	public static boolean shouldReport() {
		long reportTime = getLong("ac_report_time"); //最后极活时间
		long currentTime = System.currentTimeMillis();
		
		Calendar now = Calendar.getInstance(Locale.CHINESE);
		now.setTimeInMillis(currentTime);
		Calendar last = Calendar.getInstance(Locale.CHINESE);
		last.setTimeInMillis(reportTime);
		boolean need_report = false;
		if (now.get(Calendar.DATE) == last.get(Calendar.DATE) && now.get(Calendar.MONTH) == last.get(Calendar.MONTH)
				&& now.get(Calendar.YEAR) == last.get(Calendar.YEAR))
		{ //今天
			//距上次上报不足 2 小时返回 true；否则当天已上报 2 次及以上时返回 true
			if (Math.abs(currentTime - reportTime) < 2 * 60 * 60 * 1000)
			{
				need_report = true;
			} else {
				long count = getLong("ac_report_count");
				if (count >= 2)
				{
					need_report = true;
				}
			}
		} else { //不是今天
			// Example: the last report was at 23:00 yesterday and it is now 00:30. The dates
			// differ, so the count resets and false is returned even though under two hours have
			// passed.
			putLong("ac_report_count", 0);
		}
		
		return need_report;
	}
	
	public static boolean isMainVersionChanged(long templ) {
		long mainversion = getLong("mainversion");
		return mainversion != templ;
	}
}
