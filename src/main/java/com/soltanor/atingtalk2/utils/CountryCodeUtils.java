/*
 * Builds three parallel arrays from Countries.ALL, where index i of each describes the same
 * country, and every lookup takes or returns such an index. The device's country is worked out
 * from telephony and locale on every call, while the user's own country is read from and written
 * to the preference manager. Picking a country through SelectCountryActivity can save it and then
 * notify the static observable. Number rewriting is plain string work: "+" or "00" marks an
 * international number, a leading 0 is a trunk prefix, and the cached friend list decides free
 * calls.
 */
package com.soltanor.atingtalk2.utils;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.BaseObserver;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.ui.SelectCountryActivity;
import com.soltanor.atingtalk2.ui.SelectCountryCodeCallback;
import com.soltanor.atingtalk2.webapi.result.FriendResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/**
 * Country calling codes: the country list, the device's and the saved country, and the typed number
 * rewritten for display and dialling. Numbers given to it are never null.
 */
public class CountryCodeUtils {

	/**
	 * Told after the user's own (saved) country changes.
	 */
	public static BaseObservable observable = new BaseObservable();

	/**
	 * Entries such as "China (+86)", sorted by name; countryAbbrs holds their ISO codes in the same
	 * order.
	 */
	public String[] countryCodeList;

	public String[] countryAbbrs;

	/**
	 * Calling codes without "+"; the display entries add the "+" themselves.
	 */
	private String[] countryCodes;

	private Context ctx;

	private AtingTalkPrefManager pref;

	public CountryCodeUtils(Context ctx) {
		this.ctx = ctx;
		pref = new AtingTalkPrefManager(ctx);
		int n = Countries.ALL.length;
		countryCodeList = new String[n];
		countryAbbrs = new String[n];
		countryCodes = new String[n];
		// Each row is read as name, ISO code, calling code: a row "China", "CN", "86" gives the
		// entry "China (+86)", abbr "CN" and code "86".
		for (int i = 0; i < n; i++) {
			countryCodeList[i] = Countries.ALL[i][0] + " (+" + Countries.ALL[i][2] + ")";
			countryAbbrs[i] = Countries.ALL[i][1];
			countryCodes[i] = Countries.ALL[i][2];
		}
	}

	/**
	 * The SIM's country, else the network's, else the locale's, else US; a country missing from the
	 * list counts as none.
	 */
	private int findDeviceIndex() {
		// getSystemService may give null; both telephony values are then null, which
		// findIndexByAbbr answers with -1, leaving the locale.
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String[] abbrs = { tm != null ? tm.getSimCountryIso() : null,
				tm != null ? tm.getNetworkCountryIso() : null, Locale.getDefault().getCountry() };
		for (String abbr : abbrs) {
			// The comparison ignores case, so a lower-case ISO code such as "cn" still matches
			// "CN".
			int index = findIndexByAbbr(abbr);
			if (index != -1) {
				return index;
			}
		}
		return findIndexByAbbr("US");
	}

	/**
	 * Each device getter reruns the whole lookup; nothing is cached.
	 */
	public String getDeviceCountry() {
		return countryCodeList[findDeviceIndex()];
	}

	public String getDeviceCountryCodeAbbr() {
		return countryAbbrs[findDeviceIndex()];
	}

	public String getDeviceCountryCodeValue() {
		return countryCodes[findDeviceIndex()];
	}

	/**
	 * The saved country, written by the picker when setLocal is true; it can differ from the
	 * device's.
	 */
	public String getLocalCountryCodeAbbr() {
		return pref.getCountryAbbr();
	}

	public String getLocalCountryCodeValue() {
		return pref.getCountryCode();
	}

	public int findIndexByAbbr(String abbr) {
		// A null abbr skips the loop and gives -1.
		for (int i = 0; abbr != null && i < countryAbbrs.length; i++) {
			if (countryAbbrs[i].equalsIgnoreCase(abbr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * number holds the digits after the international prefix. The longest matching calling code
	 * wins; among countries sharing it, the saved country if it is one, else the first.
	 */
	public int findIndexByNumber(String number) {
		// With codes "1" and "12" both matching "12345", "12" wins by length; if two countries
		// share "1", the first in the list wins unless the other is the saved one.
		String localAbbr = getLocalCountryCodeAbbr();
		int found = -1;
		for (int i = 0; i < countryCodes.length; i++) {
			if (!number.startsWith(countryCodes[i])) {
				continue;
			}
			// The third test lets a later entry with an equal code take over only when it is the
			// saved country.
			if (found == -1 || countryCodes[i].length() > countryCodes[found].length()
					|| (countryCodes[i].equals(countryCodes[found]) && countryAbbrs[i].equalsIgnoreCase(localAbbr))) {
				found = i;
			}
		}
		return found;
	}

	/**
	 * Only the start is checked: "0044..." counts as international, "044..." does not.
	 */
	public boolean hasInternationalPrefix(String number) {
		return number.startsWith("+") || number.startsWith("00");
	}

	public String removeInternationalPrefix(String number) {
		if (number.startsWith("+")) {
			return number.substring(1);
		}
		// "+86..." loses one character and "0086..." two; a number with neither comes back
		// unchanged.
		return number.startsWith("00") ? number.substring(2) : number;
	}

	/**
	 * Drops a single leading 0: "0123" becomes "123".
	 */
	private String removeTrunkPrefix(String number) {
		return number.startsWith("0") ? number.substring(1) : number;
	}

	/**
	 * True when the number, separators aside, is a friend's in the cached friend list: calls
	 * between the app's users are free.
	 */
	public boolean isFreeCall(String number) {
		// Separators are stripped on both sides, so "138-0013-8000" and "138 0013 8000" compare
		// equal.
		number = PhoneNumberUtils.stripSeparators(number);
		String cache = pref.getFriendListJSONCache();
		// Without a cached friend list no call is free.
		if (TextUtils.isEmpty(number) || cache == null) {
			return false;
		}
		try {
			FriendResult fr = new FriendResult();
			// A cache lacking retCode throws JSONException in BaseResult, caught below, so the
			// call counts as not free.
			fr.initFromJSONObj(new JSONObject(cache));
			JSONObject friendList = fr.getFriendList();
			Iterator<String> itr = friendList.keys();
			while (itr.hasNext()) {
				// getJSONObject throws if an entry is not an object, which ends the scan as not
				// free.
				String phoneNumber = friendList.getJSONObject(itr.next()).optString("phoneNumber");
				if (number.equals(PhoneNumberUtils.stripSeparators(phoneNumber))) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An international number gets code in place of its matched calling code (or in front of its
	 * digits when none matches); a local one becomes "+", code and the number without trunk 0.
	 */
	public String replaceCountryCode(String number, String code) {
		if (hasInternationalPrefix(number)) {
			String digits = removeInternationalPrefix(number);
			// The prefix is whatever removeInternationalPrefix took off, "+" or "00", and it is
			// kept as typed.
			String prefix = number.substring(0, number.length() - digits.length());
			int index = findIndexByNumber(digits);
			if (index != -1) {
				// If "86" is the longest code matching "+8613800138000", code "44" gives prefix
				// "+", digits "13800138000" and result "+4413800138000"; a local "0123" with "44"
				// gives "+44123".
				digits = digits.substring(countryCodes[index].length());
			}
			return prefix + code + digits;
		}
		return "+" + code + removeTrunkPrefix(number);
	}

	/**
	 * The number to dial: a free call as typed, an international number as its digits after the
	 * prefix, a local number behind the saved calling code without its trunk 0.
	 */
	public String normalCalloutProcess(String number) {
		// "+86 138..." is stripped to "+86138..." and, if not free, becomes "86138..."; a local
		// "0123" with saved code "44" becomes "44123".
		number = PhoneNumberUtils.stripSeparators(number);
		if (isFreeCall(number)) {
			return number;
		}
		if (hasInternationalPrefix(number)) {
			return removeInternationalPrefix(number);
		}
		return getLocalCountryCodeValue() + removeTrunkPrefix(number);
	}

	/**
	 * Saves the pick as the user's country, allows going back and shows no title.
	 */
	public void buildSelectCountryCodeUI(SelectCountryCodeCallback cb) {
		buildSelectCountryCodeUI(cb, true, true, null);
	}

	public void buildSelectCountryCodeUI(SelectCountryCodeCallback cb, boolean setLocal) {
		buildSelectCountryCodeUI(cb, setLocal, true, null);
	}

	/**
	 * Opens the country picker and waits for its pick. With setLocal the picked country is saved
	 * and observable told before cb runs.
	 */
	public void buildSelectCountryCodeUI(final SelectCountryCodeCallback cb, final boolean setLocal,
			boolean canBack, String title) {
		SelectCountryActivity.observable.addObserver(new BaseObserver() {

			@Override
			public void update(BaseObservable o, Object data) {
				// The pick arrives as the chosen entry's display text, so it is matched back to an
				// index by text.
				String country = (String) data;
				int index = Arrays.asList(countryCodeList).indexOf(country);
				// Text that is not one of the entries is ignored: nothing is saved and cb does not
				// run.
				if (index == -1) {
					return;
				}
				String code = countryCodes[index];
				String abbr = countryAbbrs[index];
				if (setLocal) {
					pref.setCountryCode(code);
					pref.setCountryAbbr(abbr);
					// setChanged must come first, because notifyObservers delivers only when the
					// observable is marked changed; observers receive no data argument.
					CountryCodeUtils.observable.setChanged();
					CountryCodeUtils.observable.notifyObservers();
				}
				if (cb != null) {
					cb.run(code, abbr, country);
				}
			}
		});

		Bundle data = new Bundle();
		// The title, which may be null, and the back permission travel to the picker in this
		// bundle.
		data.putString(SelectCountryActivity.TITLE, title);
		data.putBoolean(SelectCountryActivity.CAN_BACK, canBack);
		SelectCountryActivity.jump(ctx, data);
	}
}
