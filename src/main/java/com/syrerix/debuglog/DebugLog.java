/*
 * Each method checks this module's BuildConfig.DEBUG, then tags the message with the caller's
 * simple class name, taken from a freshly built stack trace.
 */
package com.syrerix.debuglog;

import android.util.Log;

/**
 * Logs through android.util.Log, tagged with the calling class, only while this module is built
 * for debugging.
 */
public class DebugLog {

	public static boolean isDebuggable() {
		return BuildConfig.DEBUG;
	}

	public static void d(String message) {
		if (isDebuggable()) Log.d(callerTag(), message);
	}

	public static void i(String message) {
		if (isDebuggable()) Log.i(callerTag(), message);
	}

	public static void w(String message) {
		if (isDebuggable()) Log.w(callerTag(), message);
	}

	public static void e(String message) {
		if (isDebuggable()) Log.e(callerTag(), message);
	}

	// Index 0 is getStackTrace, 1 this method, 2 the log method, 3 its caller.
	private static String callerTag() {
		// Frame 0 is callerTag and 1 the logging method, so 2 is the class that logged; this holds
		// only while d, i, w and e call callerTag directly.
		String className = new Throwable().getStackTrace()[2].getClassName();
		// "com.x.HomeDialFragment$2" gives "HomeDialFragment$2"; a name with no '.' is kept whole,
		// since lastIndexOf gives -1.
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
