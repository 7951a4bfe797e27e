/*
 * Reads the five credential strings after the common fields.
 */
package com.soltanor.atingtalk2.webapi.result;

import org.json.JSONException;
import org.json.JSONObject;

/** The `trial` answer: the new account's credentials. */
public class TrialResult extends BaseResult {
	private String username, sipUsername, sipPassword, sipserver, token;

	@Override
	public void initFromJSONObj(JSONObject json) throws JSONException {
		super.initFromJSONObj(json);
		// The null fallback makes each missing key read as null, so callers must check every value
		// before using it.
		username = json.optString("username", null);
		sipUsername = json.optString("sipUsername", null);
		sipPassword = json.optString("sipPassword", null);
		sipserver = json.optString("sipserver", null);
		token = json.optString("token", null);
	}

	public String getUsername() {
		return username;
	}

	public String getSipUsername() {
		return sipUsername;
	}

	public String getSipPassword() {
		return sipPassword;
	}

	public String getSipserver() {
		return sipserver;
	}

	public String getToken() {
		return token;
	}
}
