/*
 * Maps each method to an android.util.Log priority and sends all of them through write: log, debug
 * and logDebug use DEBUG, trace uses VERBOSE, info uses INFO, warn uses WARN, and error, logError
 * and logException use ERROR.
 */
package com.veltevia.toptenz.i;

import android.util.Log;

/**
 * The SDK's logging front: every level writes through android.util.Log under the given tag. A
 * throwable is logged with its stack trace; a null message is written as "null".
 */
public class LogUtil {

	private static void write(int priority, String tag, String msg, Throwable tr) {
		String text = String.valueOf(msg);
		if (tr != null) {
			// Log.println takes no throwable, so the trace is folded into the text after a line
			// break; the throwable-only overloads pass an empty message, so their text starts with
			// that break.
			text = text + '\n' + Log.getStackTraceString(tr);
		}
		// Tag and priority pass straight through, and nothing here filters by level, so VERBOSE
		// text is handed on like any other.
		Log.println(priority, tag, text);
	}

	public static void log(String tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void log(String tag, Throwable tr) {
		write(Log.DEBUG, tag, "", tr);
	}

	public static void debug(String tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		write(Log.DEBUG, tag, msg, tr);
	}

	public static void logDebug(String tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void trace(String tag, String msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void info(String tag, String msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void info(String tag, Throwable tr) {
		write(Log.INFO, tag, "", tr);
	}

	public static void warn(String tag, String msg) {
		write(Log.WARN, tag, msg, null);
	}

	public static void error(String tag, String msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void error(String tag, Throwable tr) {
		write(Log.ERROR, tag, "", tr);
	}

	public static void error(String tag, String msg, Throwable tr) {
		write(Log.ERROR, tag, msg, tr);
	}

	public static void logError(String tag, String msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void logError(String tag, Throwable tr) {
		write(Log.ERROR, tag, "", tr);
	}

	public static void logException(String tag, Throwable tr) {
		write(Log.ERROR, tag, "", tr);
	}
}
