/*
 * Writes a fixed set of SIP defaults into preferences through SipConfigManager's static setters:
 * the app name as user agent, native call-log integration on, every listed network type allowed in
 * both directions, and the two "anyway" flags off. It then calls initCodecs, which sets codec
 * priorities for both the "nb" and "wb" sets through an AtingTalkPrefManager. Values are written
 * without reading what is already stored, so each apply replaces whatever these keys held.
 */
package com.soltanor.atingtalk2.prefs;

import android.content.Context;

import com.soltanor.atingtalk2.R;
import com.soltanor.csip.api.SipConfigManager;
import com.syrerix.debuglog.DebugLog;

public class SipDefaultConfig {

	/**
	 * The context must resolve R.string.app_name and is passed to every setter call.
	 */
	public static void apply(Context mContext) {
    	DebugLog.i("apply default pref ...");
    	
    	// The user agent comes from a string resource, so it follows the resource picked for the
    	// current configuration.
    	SipConfigManager.setPreferenceStringValue(mContext,"user_agent", mContext.getString(R.string.app_name));
    	
    	
    	SipConfigManager.setPreferenceBooleanValue(mContext,"integrate_with_native_calllogs", true);
    	
    	// Options
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_3g_in", true);
    	// Each network type has an _in and an _out flag; all ten flags are set true.
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_3g_out", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_gprs_in", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_gprs_out", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_edge_in", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_edge_out", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_wifi_in", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_wifi_out", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_other_in", true);
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_other_out", true);
    	
    	
    	// Unlike the per-network flags above, both "anyway" flags are set false.
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_anyway_in", false);
    	
    	SipConfigManager.setPreferenceBooleanValue(mContext,"use_anyway_out", false);
    	

        // codec priorities
        initCodecs(mContext);
        
    }

    /**
     * setCodecPriority is inherited by AtingTalkPrefManager from PreferencesProviderWrapper; it
     * takes a codec key, a set name ("nb" or "wb") and a priority given as a string. Of the 29
     * codecs per set, only G729 (5) and PCMU (1) get nonzero values.
     */
    private static void initCodecs(Context ctx) {
		// A fresh manager is built here only to reach the inherited setCodecPriority.
		AtingTalkPrefManager pref = new AtingTalkPrefManager(ctx);
		// Codec keys follow "name/clock rate/channels", so "PCMU/8000/1" is PCMU at 8000 Hz with
		// one channel.
		pref.setCodecPriority("PCMU/8000/1", "nb", "1");
		pref.setCodecPriority("PCMA/8000/1", "nb", "0");
		pref.setCodecPriority("speex/8000/1", "nb", "0");
		pref.setCodecPriority("speex/16000/1", "nb", "0");
		pref.setCodecPriority("speex/32000/1", "nb", "0");
		pref.setCodecPriority("GSM/8000/1", "nb", "0");
		pref.setCodecPriority("G722/16000/1", "nb", "0");
		// At 5, G729 holds the largest value written to either set.
		pref.setCodecPriority("G729/8000/1", "nb", "5");
		pref.setCodecPriority("iLBC/8000/1", "nb", "0");
		pref.setCodecPriority("SILK/8000/1", "nb", "0");
		pref.setCodecPriority("SILK/12000/1", "nb", "0");
		pref.setCodecPriority("SILK/16000/1", "nb", "0");
		pref.setCodecPriority("SILK/24000/1", "nb", "0");
		pref.setCodecPriority("CODEC2/8000/1", "nb", "0");
		pref.setCodecPriority("G7221/16000/1", "nb", "0");
		pref.setCodecPriority("G7221/32000/1", "nb", "0");
		pref.setCodecPriority("ISAC/16000/1", "nb", "0");
		pref.setCodecPriority("ISAC/32000/1", "nb", "0");
		pref.setCodecPriority("AMR/8000/1", "nb", "0");
		pref.setCodecPriority("AMR-WB/16000/1", "nb", "0");
		pref.setCodecPriority("opus/8000/1", "nb", "0");
		pref.setCodecPriority("opus/16000/1", "nb", "0");
		pref.setCodecPriority("opus/24000/1", "nb", "0");
		pref.setCodecPriority("opus/48000/1", "nb", "0");
		pref.setCodecPriority("G726-16/8000/1", "nb", "0");
		pref.setCodecPriority("G726-24/8000/1", "nb", "0");
		pref.setCodecPriority("G726-32/8000/1", "nb", "0");
		pref.setCodecPriority("G726-40/8000/1", "nb", "0");
		pref.setCodecPriority("mpeg4-generic/48000/1", "nb", "0");

		// The "wb" set repeats the "nb" values codec for codec, so both sets end with the same
		// priorities.
		pref.setCodecPriority("PCMU/8000/1", "wb", "1");
		pref.setCodecPriority("PCMA/8000/1", "wb", "0");
		pref.setCodecPriority("speex/8000/1", "wb", "0");
		pref.setCodecPriority("speex/16000/1", "wb", "0");
		pref.setCodecPriority("speex/32000/1", "wb", "0");
		pref.setCodecPriority("GSM/8000/1", "wb", "0");
		pref.setCodecPriority("G722/16000/1", "wb", "0");
		pref.setCodecPriority("G729/8000/1", "wb", "5");
		pref.setCodecPriority("iLBC/8000/1", "wb", "0");
		pref.setCodecPriority("SILK/8000/1", "wb", "0");
		pref.setCodecPriority("SILK/12000/1", "wb", "0");
		pref.setCodecPriority("SILK/16000/1", "wb", "0");
		pref.setCodecPriority("SILK/24000/1", "wb", "0");
		pref.setCodecPriority("CODEC2/8000/1", "wb", "0");
		pref.setCodecPriority("G7221/16000/1", "wb", "0");
		pref.setCodecPriority("G7221/32000/1", "wb", "0");
		pref.setCodecPriority("ISAC/16000/1", "wb", "0");
		pref.setCodecPriority("ISAC/32000/1", "wb", "0");
		pref.setCodecPriority("AMR/8000/1", "wb", "0");
		pref.setCodecPriority("AMR-WB/16000/1", "wb", "0");
		pref.setCodecPriority("opus/8000/1", "wb", "0");
		pref.setCodecPriority("opus/16000/1", "wb", "0");
		pref.setCodecPriority("opus/24000/1", "wb", "0");
		pref.setCodecPriority("opus/48000/1", "wb", "0");
		pref.setCodecPriority("G726-16/8000/1", "wb", "0");
		pref.setCodecPriority("G726-24/8000/1", "wb", "0");
		pref.setCodecPriority("G726-32/8000/1", "wb", "0");
		pref.setCodecPriority("G726-40/8000/1", "wb", "0");
		pref.setCodecPriority("mpeg4-generic/48000/1", "wb", "0");
    }
    
    enum Profile {UNKOWN, ALWAYS, WIFI, NEVER}
}
