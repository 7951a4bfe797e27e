// Stand-in for the Google Play in-app billing helper: setup succeeds; a purchase is unpaid unless a test has called setTestPaid(true).
// launchPurchaseFlow starts ACTION_PURCHASE for a result; the host (a test: shadowOf(activity).receiveResult(startedIntent,
// RESULT_OK, null)) answers it and the activity passes it to handleActivityResult. Owned purchases are kept in SharedPreferences.
package com.soltanor.atingtalk2.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	public static final String ACTION_PURCHASE = "com.soltanor.atingtalk2.google.utils.action.PURCHASE";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_PAYLOAD = "developerPayload";
	static final int OK = 0, USER_CANCELED = 1, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private static boolean testPaid = false;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean asyncInProgress;
	private int requestCode;
	private String sku, payload;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	/** Only tests call this; reset it after the test. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	private SharedPreferences owned() {
		return context.getSharedPreferences("iab_owned", Context.MODE_PRIVATE);
	}

	private static String sign(String json) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answered on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		asyncInProgress = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				for (Map.Entry<String, ?> e : owned().getAll().entrySet()) {
					try {
						inventory.addPurchase(new Purchase((String) e.getValue(), sign((String) e.getValue())));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
				asyncInProgress = false;
				listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (asyncInProgress) {
			throw new IllegalStateException("Another billing operation is in progress.");
		}
		asyncInProgress = true;
		this.requestCode = requestCode;
		this.sku = sku;
		this.payload = extraData;
		this.purchaseListener = listener;
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra(EXTRA_SKU, sku);
		intent.putExtra(EXTRA_PAYLOAD, extraData);
		act.startActivityForResult(intent, requestCode);
	}

	/** False when the result is not for the purchase this helper launched. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		asyncInProgress = false;
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(USER_CANCELED, "Purchase canceled."), null);
		} else if (!testPaid) {
			listener.onIabPurchaseFinished(new IabResult(ERROR, "Payment not completed."), null);
		} else if (owned().contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(ITEM_ALREADY_OWNED, "Item already owned."), null);
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("orderId", UUID.randomUUID().toString());
				json.put("productId", sku);
				json.put("developerPayload", payload);
				String original = json.toString();
				owned().edit().putString(sku, original).commit();
				listener.onIabPurchaseFinished(new IabResult(OK, "Success"), new Purchase(original, sign(original)));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(ERROR, e.getMessage()), null);
			}
		}
		return true;
	}

	public void consume(Purchase purchase) throws IabException {
		if (!owned().contains(purchase.getSku())) {
			throw new IabException("Item not owned: " + purchase.getSku());
		}
		owned().edit().remove(purchase.getSku()).commit();
	}

	/** The listener, if any, is answered on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result;
		try {
			consume(purchase);
			result = new IabResult(OK, "Consumed " + purchase.getSku());
		} catch (IabException e) {
			result = new IabResult(ITEM_NOT_OWNED, e.getMessage());
		}
		if (listener != null) {
			final IabResult r = result;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onConsumeFinished(purchase, r);
				}
			});
		}
	}
}
