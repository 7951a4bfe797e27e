// Stands in for the SIP module's account record (com.soltanor.csip.api.SipProfile), stored by db.AccountsProvider.
package com.soltanor.csip.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.soltanor.csip.db.AccountsProvider;

public class SipProfile {

	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AccountsProvider.AUTHORITY + "/accounts");

	public long id = -1;
	public String display_name;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int reg_timeout;
	public boolean mwi_enabled;
	public String wizard;
	public int transport;

	public SipProfile() {
	}

	public SipProfile(Cursor c) {
		id = c.getLong(c.getColumnIndexOrThrow("_id"));
		display_name = c.getString(c.getColumnIndexOrThrow("display_name"));
		acc_id = c.getString(c.getColumnIndexOrThrow("acc_id"));
		reg_uri = c.getString(c.getColumnIndexOrThrow("reg_uri"));
		String p = c.getString(c.getColumnIndexOrThrow("proxies"));
		proxies = TextUtils.isEmpty(p) ? null : p.split("\\|");
		realm = c.getString(c.getColumnIndexOrThrow("realm"));
		username = c.getString(c.getColumnIndexOrThrow("username"));
		data = c.getString(c.getColumnIndexOrThrow("data"));
		scheme = c.getString(c.getColumnIndexOrThrow("scheme"));
		datatype = c.getInt(c.getColumnIndexOrThrow("datatype"));
		reg_timeout = c.getInt(c.getColumnIndexOrThrow("reg_timeout"));
		mwi_enabled = c.getInt(c.getColumnIndexOrThrow("mwi_enabled")) != 0;
		wizard = c.getString(c.getColumnIndexOrThrow("wizard"));
		transport = c.getInt(c.getColumnIndexOrThrow("transport"));
	}

	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		if (id >= 0) {
			cv.put("_id", id);
		}
		cv.put("display_name", display_name);
		cv.put("acc_id", acc_id);
		cv.put("reg_uri", reg_uri);
		cv.put("proxies", proxies == null ? null : TextUtils.join("|", proxies));
		cv.put("realm", realm);
		cv.put("username", username);
		cv.put("data", data);
		cv.put("scheme", scheme);
		cv.put("datatype", datatype);
		cv.put("reg_timeout", reg_timeout);
		cv.put("mwi_enabled", mwi_enabled ? 1 : 0);
		cv.put("wizard", wizard);
		cv.put("transport", transport);
		return cv;
	}

	/**
	 * A number with no '@' gets this account's domain (from acc_id), e.g. "123" -> sip:123@host.
	 */
	public SipUri.ParsedSipContactInfos formatCalleeNumber(String number) {
		SipUri.ParsedSipContactInfos callee = SipUri.parseSipContact(number);
		if (TextUtils.isEmpty(callee.domain)) {
			callee.domain = SipUri.parseSipContact(acc_id).domain;
		}
		return callee;
	}
}
