/*
 * Reduces a crash to a numeric string so that repeats of the same crash give the same value.
 * computeSignature hashes the exception's text for types in the first list, and the top stack
 * frame for types in the second. stripAddresses first removes parts that vary between runs.
 */
package com.veltevia.toptenz.crash;

import java.util.zip.CRC32;

public final class CrashSignature {
	
	private static String stripAddresses(String sIn) {
		String in = sIn;
		// Only the first {...} span is found, but replace removes every copy of that text.
		int p0 = in.indexOf("{");
		int p1 = in.indexOf("}", p0);
		if (p0 != -1 && p1 != -1) {
			int astart = p0;
			int aend = p1 + 1;
			// The closing brace is searched from the opening one, so a "}" before it is skipped;
			// this check only clamps the end.
			if(aend > in.length()) {
				aend = in.length();
			}
			String addr_str = in.substring(astart, aend);
			in = in.replace(addr_str, " -ADDR- ").trim();
		}

		// This takes the @ plus the next eight characters, the width of a hex hash code.
		int p2 = in.indexOf("@");
		if (p2 != -1) {
			int astart2 = p2;
			int aend2 = p2 + 9;
			if(aend2 > in.length()) {
				aend2 = in.length();
			}
			
			String addr_str2 = in.substring(astart2, aend2);
			in = in.replace(addr_str2, " -ADDR- ").trim();
		}

		// Text with a parenthesis is cut at its last colon. Foo.bar(Foo.java:42) becomes
		// Foo.bar(Foo.java, which stays the same when line numbers shift.
		if (in.indexOf("(") != -1) {
			int ptr = in.lastIndexOf(":");
			if (ptr != -1) {
				in = in.substring(0, ptr).trim();
			}
		}
		return in;
	}
	
	public static String computeSignature(Throwable ex, StackTraceElement[] elem) {
		String buggySrc, exType;

		if (ex == null || elem == null)
			return "";

		if (elem.length == 0) {
			return "";
		}
		
		buggySrc = ex.toString();

		String[] ex1 = { "java.lang.RuntimeException", "java.lang.UnsatisfiedLinkError", "java.lang.IllegalArgumentException", 
				"java.lang.AssertionError", "java.lang.SecurityException", "java.lang.UnsupportedOperationException", 
				"android.database.sqlite.SQLiteException", "java.lang.NoClassDefFoundError", 
				"android.content.ActivityNotFoundException", "android.app.RemoteServiceException", 
				"java.lang.IllegalStateException", "java.lang.IncompatibleClassChangeError" , 
				"android.view.WindowManager$BadTokenException", "android.database.CursorWindowAllocationException",
				"android.database.sqlite.SQLiteDiskIOException", "android.database.sqlite.SQLiteDatabaseLockedException", 
				"android.content.res.Resources$NotFoundException", "android.database.sqlite.SQLiteDatabaseCorruptException",
				"android.database.sqlite.SQLiteCantOpenDatabaseException", 
				"android.view.ViewRootImpl$CalledFromWrongThreadException"
				};
		String[] ex2 = { "java.lang.OutOfMemoryError", "java.lang.NullPointerException", "java.lang.IllegalArgumentException", 
			    "java.util.NoSuchElementException", "java.util.ConcurrentModificationException", 
			    "java.lang.IndexOutOfBoundsException", "java.lang.ArrayIndexOutOfBoundsException",
			    "java.util.NoSuchElementException", "java.lang.StackOverflowError", "java.lang.ExceptionInInitializerError", 
			    "android.database.CursorIndexOutOfBoundsException", "java.lang.NoSuchMethodError", 
			    "java.lang.NumberFormatException"
			   };
		
		// Matching is by substring of ex.toString(), and the first list is checked first.
		for (String checkType : ex1) {
			if (buggySrc.indexOf(checkType) != -1) {
				exType = checkType;
				buggySrc = stripAddresses(buggySrc);
				CRC32 cr = new CRC32();
				cr.update(buggySrc.getBytes());
				CRC32 cr1 = new CRC32();
				cr1.update(exType.getBytes());
				// The result sums the CRC32 of the type name and of the stripped text. Each is
				// below 2^32, so the long cannot overflow.
				return Long.toString(cr1.getValue() + cr.getValue());
			}
		}


		for (String checkType : ex2) {
			if (buggySrc.indexOf(checkType) != -1) {
				exType = checkType;
				buggySrc = elem[0].toString();
				buggySrc = stripAddresses(buggySrc);
				
				CRC32 cr = new CRC32();
				cr.update(buggySrc.getBytes());
				CRC32 cr1 = new CRC32();
				cr1.update(exType.getBytes());
				return Long.toString(cr1.getValue() + cr.getValue());
			}
		}
		return "";
	}
}
