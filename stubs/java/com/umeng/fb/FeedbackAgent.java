// Stand-in for Umeng's FeedbackAgent: user info and the default conversation are kept in SharedPreferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class FeedbackAgent {
	public static final String PREFS = "umeng_fb";
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_CONVERSATION = "default_conversation";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** No developer replies exist here to fetch. */
	public void sync() {
	}

	/** Null until setUserInfo has been called. */
	public UserInfo getUserInfo() {
		String s = prefs().getString(KEY_USER_INFO, null);
		if (s == null) {
			return null;
		}
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(s);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				contact.put(k, json.getString(k));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		JSONObject json = contact == null ? new JSONObject() : new JSONObject(contact);
		prefs().edit().putString(KEY_USER_INFO, json.toString()).commit();
	}

	/** No feedback server exists here; setUserInfo already keeps the info. */
	public void updateUserInfo() {
	}

	/** Its id is made on first use and kept, so it is the same on every launch. */
	public Conversation getDefaultConversation() {
		String id = prefs().getString(KEY_CONVERSATION, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs().edit().putString(KEY_CONVERSATION, id).commit();
		}
		return new Conversation(context, id);
	}
}
