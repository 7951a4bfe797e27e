// Stands in for the SIP module's preferences wrapper (com.soltanor.csip.utils.PreferencesProviderWrapper).
package com.soltanor.csip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesProviderWrapper {

	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPreferenceStringValue(String key) {
		return getPreferenceStringValue(key, null);
	}

	public String getPreferenceStringValue(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public Float getPreferenceFloatValue(String key, float defaultValue) {
		return prefs.getFloat(key, defaultValue);
	}

	public void setPreferenceFloatValue(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	/**
	 * Kept under "codec_<band>_<codec>", e.g. "codec_nb_PCMU/8000/1".
	 */
	public void setCodecPriority(String codec, String band, String value) {
		setPreferenceStringValue("codec_" + band + "_" + codec, value);
	}
}
