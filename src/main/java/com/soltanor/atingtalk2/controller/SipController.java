/*
 * Singleton that stores one SIP account and places calls through a bound ISipService.
 * initController must run first, because it sets the context, the preference manager and the
 * service connection that every other method uses. setSipAccountInfo replaces all stored accounts
 * with one profile and saves its content URI under PROFILE_KEY; later lookups re-query that URI.
 * startSipService starts and binds the service, and the service field is filled only when the
 * connection callback fires. Until then, call returns false.
 */
package com.soltanor.atingtalk2.controller;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.ui.MainActivity;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;
import com.soltanor.csip.api.ISipService;
import com.soltanor.csip.api.SipProfile;
import com.soltanor.csip.api.SipUri;
import com.soltanor.csip.service.SipService;
import com.syrerix.debuglog.DebugLog;

@SuppressLint("DefaultLocale")
public class SipController {

	/**
	 * Created eagerly, but ctx, pref and connection stay null until initController is called.
	 */
	private static SipController sipController = new SipController();

	public static String PROFILE_KEY = "profile_key";
	private Context ctx = null;

	private AtingTalkPrefManager pref;
	private ISipService service;

	private ServiceConnection connection;

	private SipController() {

	}

	public static SipController getInstance() {
		return sipController;
	}

	public void initController(Context ctx) {
		this.ctx = ctx;
		pref = new AtingTalkPrefManager(ctx);
		// Binding callbacks keep the service field in step with the connection: it is set on
		// connect and reset to null on disconnect.
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder obj) {
				setService(ISipService.Stub.asInterface(obj));
			}

			public void onServiceDisconnected(ComponentName className) {
				setService(null);
			}
		};
	}

	private void connectSipService() {
		Intent intent = new Intent("com.soltanor.csip.service.SipService");
		// Setting the package limits the action intent to a service inside this app.
		intent.setPackage(ctx.getPackageName());
		ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns null when no URI is saved, the query throws, or the cursor is empty; the finally
	 * block closes the cursor on every path, including the early returns.
	 */
	private SipProfile getCurrentSipProfile() {
		String suri = pref.getPreferenceStringValue(PROFILE_KEY, null);
		if (suri == null) {
			return null;
		}
		Uri uri = Uri.parse(suri);
		try {
			Cursor c = ctx.getContentResolver().query(uri, null, null, null,
					null);
			try {
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					return new SipProfile(c);
				}
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A port in hostname is kept only in the registration URI: "host:5060" with user "alice" gives
	 * acc_id "<sip:alice@host>" and reg_uri "sip:host:5060". Transport is matched
	 * case-insensitively: udp is 1, tcp is 2, auto is 3, and anything else is 0.
	 */
	private SipProfile buildBaseAccount(String displayName, String userName,
			String password, String hostname, String transport) {
		SipProfile account = new SipProfile();
		account.display_name = displayName.trim();
		String[] t_split = hostname.split(":");
		account.acc_id = "<sip:" + SipUri.encodeUser(userName.trim()) + "@"
				+ t_split[0].trim() + ">";

		String regUri = "sip:" + hostname;
		account.reg_uri = regUri;
		account.proxies = new String[] { regUri };
		account.realm = "*";
		account.username = userName.trim();
		account.data = password;
		account.scheme = "Digest";
		account.datatype = 0;

		account.reg_timeout = 900;
		account.mwi_enabled = false;

		account.wizard = "atingtalk";

		String t_transport = transport.toLowerCase();
		if (t_transport.equals("udp")) {
			account.transport = 1;
		} else if (t_transport.equals("tcp")) {
			account.transport = 2;
		} else if (t_transport.equals("auto")) {
			account.transport = 3;
		} else {
			account.transport = 0;
		}

		return account;
	}

	/**
	 * The user name also serves as the display name.
	 */
	private SipProfile buildBaseAccount(String userName, String password,
			String hostname, String transport) {
		return buildBaseAccount(userName, userName, password, hostname, transport);
	}

	public void setSipAccountInfo(String username, String password,
			String domainSipServer) {
		// Accounts set this way always use UDP.
		SipProfile sipProfile = buildBaseAccount(username, password,
				domainSipServer, "udp");
		applyAccount(sipProfile);
	}

	private Uri applyAccount(SipProfile account) {
		// Clearing first leaves exactly this one account in the provider, and the saved URI then
		// points at it.
		clearAllSipAccount();
		Uri uri = ctx.getContentResolver().insert(SipProfile.ACCOUNT_URI,
				account.getDbContentValues());
		pref.setPreferenceStringValue(PROFILE_KEY, uri.toString());
		return uri;
	}

	private void clearAllSipAccount() {
		ctx.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);
	}

	public boolean call(String number) {
		// The number is normalised by CountryCodeUtils before dialling, and no call options are
		// passed.
		CountryCodeUtils ccu = new CountryCodeUtils(ctx);
		number = ccu.normalCalloutProcess(number);
		return placeCallWithOption(number, null);
	}

	/**
	 * Returns true only when the service is bound, a stored profile exists, the rewritten callee
	 * is non-empty, the profile id is not negative, and the remote call does not throw.
	 */
	private boolean placeCallWithOption(String callee, Bundle options) {
		boolean isSuccess = false;
		if (getService() == null) {
			DebugLog.e("sip service is null");
		} else {
			Long accountToUse = (long) -1;
			SipProfile acc = getCurrentSipProfile();
			if (acc != null) {
				accountToUse = acc.id;

				DebugLog.d("origin call number : " + callee);
				callee = PhoneNumberUtils.stripSeparators(callee);
				DebugLog.d("after strip separators number : " + callee);
				callee = rewriteNumber(callee);
				DebugLog.d("after rewrite number : " + callee);
				if (!TextUtils.isEmpty(callee)) {
					if (accountToUse >= 0) {
						try {
							getService().makeCallWithOptions(callee,
									accountToUse.intValue(), options);
							isSuccess = true;
						} catch (RemoteException e) {
							DebugLog.e("Service can't be called to make the call");
						}
					} else if (accountToUse != -1) {
						DebugLog.e("Service can't be called to make the call for invalied account");
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * With no stored profile the number comes back unchanged; otherwise the profile formats it
	 * into a readable SIP URI.
	 */
	public String rewriteNumber(String number) {
		SipProfile acc = getCurrentSipProfile();
		if (acc != null) {
			SipUri.ParsedSipContactInfos finalCallee = acc
					.formatCalleeNumber(number);
			number = finalCallee.getReadableSipUri();
		}
		return number;
	}

	private ISipService getService() {
		return service;
	}

	private void setService(ISipService service) {
		this.service = service;
	}

	public void startSipService(Context ctx) {
		// Resets the quit flag, starts the service with MainActivity as its outgoing activity
		// extra, and then binds so getService can become non-null.
		pref.setPreferenceBooleanValue("has_been_quit", false);
		Intent sipService = new Intent(ctx, SipService.class);
		sipService.putExtra("outgoing_activity",
				new ComponentName(ctx, MainActivity.class));
		ctx.startService(sipService);
		connectSipService();
	}
}
