/*
 * Singleton observable for the user's account info. syncUserInfoFromServer sends a "user-info"
 * request, keeps the parsed result in memory, saves the raw JSON in preferences, and notifies
 * observers with the UserInfo. getUserInfo falls back to the saved JSON when no sync has
 * succeeded. init, or getInstance(ctx), must run before either method, because both use the
 * context and preferences it sets.
 */
package com.soltanor.atingtalk2.controller;

import android.content.Context;

import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.webapi.Request;
import com.soltanor.atingtalk2.webapi.result.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoController extends BaseObservable {
	private static UserInfoController userInfoController = new UserInfoController();
	private Context ctx;
	private AtingTalkPrefManager pref;

	public static UserInfoController getInstance() {
		return userInfoController;
	}

	public static UserInfoController getInstance(Context ctx) {
		userInfoController.init(ctx);
		return userInfoController;
	}

	public void init(Context ctx) {
		this.ctx = ctx;
		pref = new AtingTalkPrefManager(ctx);
	}

	private UserInfo userInfo;

	/**
	 * Before a successful sync this parses the saved JSON into a new object on every call without
	 * keeping it. A parse error still returns that partly filled object, and null is returned when
	 * nothing is saved.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			String juserInfo = pref.getPreferenceStringValue(JSON_USER_INFO);
			if (juserInfo != null) {
				UserInfo _userInfo = new UserInfo();
				try {
					_userInfo.initFromJSONObj(new JSONObject(juserInfo));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return _userInfo;
			}
			return null;
		}
		return userInfo;
	}

	public void syncUserInfoFromServer() {
		Request rq = new Request(ctx, "user-info");
		rq.send(new Request.RequestCallback() {

			@Override
			public void callback(JSONObject json) {
				// A null response is ignored; on a JSONException nothing is kept, saved or
				// notified.
				if (json != null) {
					UserInfo _userInfo = new UserInfo();
					try {
						_userInfo.initFromJSONObj(json);
						userInfo = _userInfo;
						keepToLocal(json.toString());

						setIsInitData(true);
						setFinished(true);
						// Observable sends notifications only after setChanged, so this call must
						// come before notifyObservers.
						setChanged();
						notifyObservers(userInfo);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private static final String JSON_USER_INFO = "json_user_info";

	protected void keepToLocal(String jUserInfo) {
		pref.setPreferenceStringValue(JSON_USER_INFO, jUserInfo);
	}

}
