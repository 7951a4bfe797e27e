// Stand-in for Umeng analytics' AnalyticsConfig: no analytics are sent here, so there is nothing to encrypt.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
