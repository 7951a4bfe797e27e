/*
 * Takes the friendList object from an answer once the common fields are read.
 */
package com.soltanor.atingtalk2.webapi.result;

import org.json.JSONException;
import org.json.JSONObject;

/** The `updateFriend` / `friendList` answer: number -> {phoneNumber, online, sign, emotion, photo}. */
public class FriendResult extends BaseResult {
	/**
	 * Starts empty, so getFriendList never returns null; when friendList is absent or is not an
	 * object, it stays empty.
	 */
	private JSONObject friendList = new JSONObject();

	@Override
	public void initFromJSONObj(JSONObject json) throws JSONException {
		super.initFromJSONObj(json);
		JSONObject fl = json.optJSONObject("friendList");
		if (fl != null) {
			friendList = fl;
		}
	}

	public JSONObject getFriendList() {
		return friendList;
	}
}
