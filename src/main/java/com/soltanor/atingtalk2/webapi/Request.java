/*
 * Fields are collected in insertion order through chained set calls. send adds the stored token
 * and hands off to sendWithoutAuth. sendWithoutAuth encodes the body on the calling thread, runs
 * the POST on AsyncTask's thread pool, and parses the whole reply as one JSON object. Failures are
 * logged through DebugLog with the action name.
 */
package com.soltanor.atingtalk2.webapi;

import android.content.Context;
import android.os.AsyncTask;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.syrerix.debuglog.DebugLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the app server: form fields POSTed to api_base_url + action off the main thread,
 * the JSON answer (or null on any failure) handed to the callback on the main thread.
 */
public class Request {

	public interface RequestCallback {
		void callback(JSONObject json);
	}

	private static final String ACCESS_TOKEN = "access-token";

	private Context ctx;
	private String action;
	/**
	 * Keeps the order in which fields were set; setting a key again replaces its value in place.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public Request(Context ctx, String action) {
		this.ctx = ctx;
		this.action = action;
	}

	public Request set(String key, String value) {
		params.put(key, value);
		return this;
	}

	public void send(RequestCallback callback) {
		set(ACCESS_TOKEN, new AtingTalkPrefManager(ctx).getToken());
		sendWithoutAuth(callback);
	}

	public void sendWithoutAuth(final RequestCallback callback) {
		final String url = getUrl();
		final StringBuilder body = new StringBuilder();
		// Fields a="x y" and b=null become "a=x+y&b=".
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		// The thread pool lets requests overlap instead of queueing on AsyncTask's serial
		// executor.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... v) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(20000);
					c.setDoOutput(true);
					c.setRequestMethod("POST");
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = c.getOutputStream();
					os.write(body.toString().getBytes("UTF-8"));
					os.close();
					InputStream in = c.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						bos.write(buf, 0, n);
					}
					in.close();
					c.disconnect();
					// A reply that is not a JSON object throws here and takes the same null path
					// as a network error.
					return new JSONObject(bos.toString("UTF-8"));
				} catch (Exception e) {
					DebugLog.e("request " + action + " failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// Runs on the main thread; a null callback drops the result.
				if (callback != null) {
					callback.callback(json);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public String getUrlWithAuth() {
		// Puts the token in the query string for uses that need a plain URL; a null token becomes
		// an empty value.
		return getUrl() + "?" + ACCESS_TOKEN + "=" + encode(new AtingTalkPrefManager(ctx).getToken());
	}

	private String getUrl() {
		return ctx.getString(R.string.api_base_url) + action;
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
