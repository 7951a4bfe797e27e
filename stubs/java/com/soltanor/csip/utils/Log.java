// Stands in for the SIP module's logger (com.soltanor.csip.utils.Log).
package com.soltanor.csip.utils;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
