// Stand-in for Umeng's UmengUpdateAgent: asks the app server stand-in's `update` action (string umeng_update_url) for the newest version.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static final int TIMEOUT = 10000;
	private static UmengUpdateListener listener;

	/** Any network will do here. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** The launch check: shows the update dialog when a newer version is published. */
	public static void update(Context context) {
		// The listener is never told here, but in Umeng a listener set by setUpdateListener also
		// hears the result of update.
		check(context, false);
	}

	/** Nothing is downloaded in the background here. */
	public static void silentUpdate(Context context) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/** Answers the listener set at answer time; without one, acts as update. */
	public static void forceUpdate(Context context) {
		check(context, true);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		// This dialog has only an OK button, which just closes it; Umeng's dialog offers to
		// download the new version.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.umeng_update_title, response.version))
				.setMessage(response.updateLog)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private static void check(final Context context, final boolean answerListener) {
		final Context app = context.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 3;
				UpdateResponse response = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.umeng_update_url)).openConnection();
					c.setConnectTimeout(TIMEOUT);
					c.setReadTimeout(TIMEOUT);
					StringBuilder body = new StringBuilder();
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
					for (String line; (line = in.readLine()) != null; ) {
						body.append(line);
					}
					in.close();
					JSONObject json = new JSONObject(body.toString());
					if (json.getInt("retCode") == 200) {
						int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
						response = new UpdateResponse(json.getInt("versionCode"), json.optString("versionName"), json.optString("updateLog"));
						status = response.versionCode > current ? 0 : 1;
					}
				} catch (Exception e) {
					Log.w("UmengUpdateAgent", "no update answer: " + e);
				}
				final int s = status;
				final UpdateResponse r = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						UmengUpdateListener l = listener;
						if (answerListener && l != null) {
							l.onUpdateReturned(s, r);
						} else if (s == 0 && !(context instanceof Activity && ((Activity) context).isFinishing())) {
							showUpdateDialog(context, r);
						}
					}
				});
			}
		}).start();
	}
}
