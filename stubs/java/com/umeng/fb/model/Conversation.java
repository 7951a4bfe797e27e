// Stand-in for Umeng feedback's Conversation: the user's messages, kept in SharedPreferences under the conversation id.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.FeedbackAgent;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final SharedPreferences prefs;
	private final String id;

	public Conversation(Context context, String id) {
		this.prefs = context.getSharedPreferences(FeedbackAgent.PREFS, Context.MODE_PRIVATE);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	private JSONArray load() {
		try {
			return new JSONArray(prefs.getString("replies_" + id, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public List<String> getReplies() {
		JSONArray a = load();
		List<String> replies = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			replies.add(a.optString(i));
		}
		return replies;
	}

	public void addUserReply(String text) {
		JSONArray a = load();
		a.put(text);
		prefs.edit().putString("replies_" + id, a.toString()).commit();
	}
}
