/*
 * initFromJSONObj keeps the whole object and reads the common fields; subclasses call it first,
 * then read their own.
 */
package com.soltanor.atingtalk2.webapi.result;

import org.json.JSONException;
import org.json.JSONObject;

/** Every server answer: retCode (200 is ok), msg, and the object itself. */
public class BaseResult {
	private int retCode;
	private String msg;
	private JSONObject json;

	public void initFromJSONObj(JSONObject json) throws JSONException {
		this.json = json;
		// getInt throws when retCode is missing or not a number, so such a reply fails to parse.
		retCode = json.getInt("retCode");
		msg = json.optString("msg");
	}

	public int getRetCode() {
		return retCode;
	}

	public String getMsg() {
		return msg;
	}

	public JSONObject getJson() {
		return json;
	}
}
