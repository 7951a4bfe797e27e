// Stand-in for the Facebook SDK entry point: nothing to initialise; the signature is the app's signing certificate hash.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}

	/** Base64 of the SHA-1 of the first signing certificate, or null when the app has none. */
	public static String getApplicationSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
			return Base64.encodeToString(sha1, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
