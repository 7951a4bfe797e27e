// Stands in for the SIP module's settings access (com.soltanor.csip.api.SipConfigManager).
package com.soltanor.csip.api;

import android.content.Context;

import com.soltanor.csip.utils.PreferencesProviderWrapper;

public class SipConfigManager {

	public static void setPreferenceStringValue(Context ctx, String key, String value) {
		new PreferencesProviderWrapper(ctx).setPreferenceStringValue(key, value);
	}

	public static void setPreferenceBooleanValue(Context ctx, String key, boolean value) {
		new PreferencesProviderWrapper(ctx).setPreferenceBooleanValue(key, value);
	}
}
