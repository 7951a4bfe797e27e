/*
 * Reads the sign, balance and photo address after the common fields.
 */
package com.soltanor.atingtalk2.webapi.result;

import org.json.JSONException;
import org.json.JSONObject;

/** The `user-info` answer: sign, balance and photo address. */
public class UserInfo extends BaseResult {
	private String sign = "", photoURL = "";
	private double balance;

	@Override
	public void initFromJSONObj(JSONObject json) throws JSONException {
		super.initFromJSONObj(json);
		sign = json.optString("sign");
		// A missing or non-numeric balance reads as 0.
		balance = json.optDouble("balance", 0);
		// The JSON key is "photo"; getPhotoURL returns it.
		photoURL = json.optString("photo");
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public double getBalnace() {
		return balance;
	}

	public String getPhotoURL() {
		return photoURL;
	}
}
