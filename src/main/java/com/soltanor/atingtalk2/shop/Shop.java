/*
 * Manages a singleton in-app shop: it fetches the product catalog from the server, sets up Google
 * Play billing, launches purchases and reports each completed purchase to the server before
 * consuming it. init must be called first with the hosting activity. It stores the activity,
 * builds the handler and progress dialog and loads the catalog, then notifies waiting observers
 * and starts billing setup. Setup then queries the inventory and resubmits purchases still owned.
 * buy and submitOrder depend on the billing helper and preferences that init creates.
 */
package com.soltanor.atingtalk2.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.UserInfoController;
import com.soltanor.atingtalk2.google.utils.IabException;
import com.soltanor.atingtalk2.google.utils.IabHelper;
import com.soltanor.atingtalk2.google.utils.IabResult;
import com.soltanor.atingtalk2.google.utils.Inventory;
import com.soltanor.atingtalk2.google.utils.Purchase;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.utils.ICallback;
import com.soltanor.atingtalk2.webapi.Request;
import com.soltanor.atingtalk2.webapi.result.BaseResult;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop {

	private static final String GOOGLE_64_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	/**
	 * Holds observers waiting for the catalog; each is removed after it has been notified.
	 */
	private BaseObservable catalogs_observable = new BaseObservable();
	private Activity act;
	/**
	 * Null until the product-list request succeeds; getProducts uses that to decide whether to
	 * notify now or wait.
	 */
	protected ArrayList<CatalogEntry> catalogs;
	IabHelper mGoogleBillingHelper;
	/* for google play */
	protected boolean supportGoogleBilling;
	private ProgressDialog progressDialog;

	/**
	 * Created eagerly; the private constructor leaves every field unset until init runs.
	 */
	private static Shop shop = new Shop();
	private boolean isDestoryed;
	private AtingTalkPrefManager pref;
	private Handler mHandler;
	protected static final String PRODUCT_DATA = "data";
	protected static final String PRODUCT_SYMBOL = "symbol";
	protected static final String PRODUCT_NAME = "name";
	protected static final String PRODUCT_ID = "id";

	private Shop() {

	}

	/**
	 * With the catalog already loaded the new observer is notified immediately and removed;
	 * otherwise it stays registered until init's callback notifies all observers.
	 */
	public void getProducts(Observer o) {
		this.catalogs_observable.addObserver(o);

		if (this.catalogs != null) {
			this.catalogs_observable.setChanged();
			this.catalogs_observable.notifyObservers(this.catalogs);
			this.catalogs_observable.deleteObserver(o);
		}
	}

	protected void showProgressDialog() {
		// These checks keep the dialog from being shown on an activity that is finishing or
		// destroyed; the cast means init must be given a ShopDialogActivity.
		if (this.act != null && progressDialog != null
				&& !this.act.isFinishing()
				&& !((ShopDialogActivity) this.act)._isDestroyed()
				) {
			
			progressDialog.show();
		} 

	}

	public void init(Activity act) {
		this.act = act;

		pref = new AtingTalkPrefManager(act);
		// Bound to the activity's main looper so results from the background thread in submitOrder
		// are delivered on the UI thread.
		mHandler = new Handler(this.act.getMainLooper());
		progressDialog = new ProgressDialog(this.act);
		progressDialog.setCancelable(false);

		// Billing setup starts only after the catalog arrives, because the inventory listener
		// iterates catalogs; if the request fails the runnable never runs and billing is never
		// initialised.
		this.initProducts(new Runnable() {
			@Override
			public void run() {
				Shop.this.catalogs_observable.setChanged();
				Shop.this.catalogs_observable
						.notifyObservers(Shop.this.catalogs);
				Shop.this.catalogs_observable.deleteObservers();

				try {
					Shop.this.initGooglePay();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Shop.this.act,Shop.this.act.getString(R.string.cant_support_google_pay),Toast.LENGTH_SHORT).show();
					// Any exception from billing setup shows a toast and closes the shop activity.
					Shop.this.act.finish();
				}
			}
		});
	}
	
	/**
	 * Runs a separate billing setup only to test availability; either callback may be null. The
	 * failure callback runs when setup reports failure or when creating or starting the helper
	 * throws.
	 */
	public static void checkSupportGooglePay(final Activity act,final Runnable successCallback, final Runnable failedCallback) {
		try{
			IabHelper _mGoogleBillingHelper = new IabHelper(act, GOOGLE_64_KEY);
			_mGoogleBillingHelper.enableDebugLogging(DebugLog.isDebuggable());
			_mGoogleBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Toast.makeText(act,act.getString(R.string.cant_support_google_play),Toast.LENGTH_SHORT).show();
						if(failedCallback != null){
							failedCallback.run();
						}
					}else{
						if(successCallback != null){
							successCallback.run();
						}
					}	
				}
			});
			
		}catch (Exception e1) {
			Toast.makeText(act,act.getString(R.string.cant_support_google_play),Toast.LENGTH_SHORT).show();
			if(failedCallback != null){
				failedCallback.run();
			}
		}
		
	}
	

	private void initProducts(final Runnable runnable) {
		Request rq = new Request(this.act, "product-list");
		rq.send(new Request.RequestCallback() {
			public void callback(JSONObject json) {
				BaseResult br = new BaseResult();
				try {
					if (json != null) {
						br.initFromJSONObj(json);
						// Only a 200 return code fills the catalog; another code, a null response
						// or malformed JSON leaves catalogs unchanged and skips the runnable.
						if (br.getRetCode() == 200) {
							ArrayList<CatalogEntry> _catalogs = new ArrayList<Shop.CatalogEntry>();
							JSONArray data = br.getJson().getJSONArray(
									PRODUCT_DATA);
							// Each element needs id, symbol and name; one missing field throws
							// JSONException and discards the whole list.
							for (int i = 0; i < data.length(); i++) {
								JSONObject o = data.getJSONObject(i);
								_catalogs.add(new CatalogEntry(o
										.getInt(PRODUCT_ID), o
										.getString(PRODUCT_SYMBOL), o
										.getString(PRODUCT_NAME)));
							}
							// Assigned only after the full list is built, so readers never see a
							// partial catalog.
							Shop.this.catalogs = _catalogs;
							runnable.run();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * google play
	 */
	private void initGooglePay() {
		progressDialog.setMessage("Initialize Billing...");
		this.showProgressDialog();

		mGoogleBillingHelper = new IabHelper(act, GOOGLE_64_KEY);
		mGoogleBillingHelper.enableDebugLogging(DebugLog.isDebuggable());
		mGoogleBillingHelper
				.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						cancelProgressDialog();
						DebugLog.d("Setup Google billing finished.");
						// A failed setup finishes the activity instead of leaving the shop open
						// without billing.
						if (!result.isSuccess()) {
							complain("Problem setting up in-app billing: "
									+ result);
							Toast.makeText(act,act.getString(R.string.cant_support_google_pay),Toast.LENGTH_SHORT).show();
							Shop.this.act.finish();
							return;
						}

						Shop.this.supportGoogleBilling = true;
						if (mGoogleBillingHelper == null)
							return;

						DebugLog.d("Setup Google billing successful");
						DebugLog.d("Setup successful. Querying inventory.");
						progressDialog.setMessage("Querying Inventory...");
						Shop.this.showProgressDialog();
						if (!mGoogleBillingHelper.isAsyncInProgress()) {
							mGoogleBillingHelper
									.queryInventoryAsync(mGoogleGotInventoryListener);
						}
					}
				});
	}

	protected void cancelProgressDialog() {
		if (this.act != null && progressDialog != null
				&& !this.act.isFinishing()
				&& !((ShopDialogActivity)this.act)._isDestroyed()&& progressDialog.isShowing() ) {
			progressDialog.cancel();
		}
	}

	public static Shop getInstance() {
		return Shop.shop;
	}

	public void buy(Activity act, final CatalogEntry o, final ICallback callback) {
		try{
			// Developer payload sent with the purchase; user u1 buying product 7 gives
			// username=u1&product_id=7.
			String devPayload = "username=" + pref.getUsername() + "&product_id=" + o.id;
			
			// If launching throws IllegalStateException it is only logged and the callback is
			// never called.
			mGoogleBillingHelper.launchPurchaseFlow(act, o.symbol, REQUEST_GOOGLE_PAY_CODE,
			new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					DebugLog.d("Purchase finished: " + result + ", purchase: " + purchase);
					if (mGoogleBillingHelper == null) return;
					
					if(result.isFailure()) {
						complain("Error purchasing: " + result);
						
						if (purchase != null) {
							complain("consume error purchasing: " + purchase);
							if (mGoogleBillingHelper.isAsyncInProgress()) {
								mGoogleBillingHelper.consumeAsync(purchase, null);
							}
						}
						
						if (callback != null) {
							callback.run(false, null);
						}
						return;
					} else {
						DebugLog.d("Purchase successful.");
						// A successful purchase is consumed only after the server accepts it in
						// submitOrder.
						submitOrder(purchase, callback);
					}
				}
			}, devPayload);
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}

	/**
	 * for google play
	 * 
	 * @param callback
	 */
	protected void submitOrder(final Purchase purchase,
			final ICallback callback) {
		Request request = new Request(act, "purchase");
		request.set("PurchaseForm[signed_data]", purchase.getOriginalJson());
		request.set("PurchaseForm[sign]", purchase.getSignature());

		request.send(new Request.RequestCallback() {
			@Override
			public void callback(JSONObject json) {
				// A missing response counts as a failed order.
				if (json == null) {
					if (callback != null) {
						callback.run(false, null);
					}
					return;
				}
				BaseResult result = new BaseResult();
				try {
					result.initFromJSONObj(json);
					int retCode = result.getRetCode();
					if (retCode == 200) {

						// Sync and consume run on a new thread, off the main thread; the success
						// callback is posted back through mHandler to the main looper. A consume
						// failure is only logged, and the callback still reports success.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// update the user information from server
								UserInfoController.getInstance()
										.syncUserInfoFromServer();
								try {
									mGoogleBillingHelper.consume(purchase);
								} catch (IabException e) {
									e.printStackTrace();
								}

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (callback != null) {
											callback.run(true, null);
										}
									}
								});

							}
						}).start();

					} else {
						if (callback != null) {
							callback.run(false, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	void complain(String message) {
		DebugLog.e("**** Atingtalk Error: " + message);
		alert("Error: " + message);
	}
	void alert(String message) {
		// Toasts appear only in debuggable builds; otherwise complain just logs.
		if(DebugLog.isDebuggable()){
			Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
			DebugLog.d("Showing alert dialog: " + message);
		}
	}

	private IabHelper.QueryInventoryFinishedListener mGoogleGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			DebugLog.d("Query inventory finished.");
			cancelProgressDialog();
			if (mGoogleBillingHelper == null)
				return;

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			DebugLog.d("Query inventory was successful.");
			// Keyed by product name, so two catalog entries sharing a name keep only the last
			// purchase found.
			Hashtable<String, Purchase> purchases = new Hashtable<String, Purchase>();
			// Do we have the old recharge orders?
			for (CatalogEntry o : catalogs) {
				// A purchase still in inventory was never consumed, since consumption happens only
				// after the server accepts it; each one found is submitted again below.
				Purchase purchase = inventory.getPurchase(o.symbol);
				if (purchase != null) {
					DebugLog.i("ready consume old recharge orders");
					purchases.put(o.name, purchase);
				}
			}

			for (Map.Entry<String, Purchase> o : purchases.entrySet()) {
				final String pname = o.getKey();
				final Purchase purchase = o.getValue();
				DebugLog.i("Consuming old product:" + pname);

				// show progressdialog
				if (act != null && !act.isFinishing()
						&& !((ShopDialogActivity) act)._isDestroyed()) {
					final ProgressDialog pd = new ProgressDialog(act);
					pd.setCancelable(false);
					pd.setMessage("Consuming old product:" + pname);
					pd.show();

					submitOrder(purchase, new ICallback() {
						public void run(boolean success, Object data) {

							if (act != null && pd != null
									&& !act.isFinishing()
									&& !((ShopDialogActivity) act)
											._isDestroyed()&& pd.isShowing() ) {
								
								pd.cancel();
							}

						}
					});
				} else {
					submitOrder(purchase, null);
				}
			}

			DebugLog.d("Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * One product: id is the server's product id put into the purchase payload, symbol is the Play
	 * product id passed to launchPurchaseFlow and looked up in inventory, name is the display
	 * name.
	 */
	public static class CatalogEntry {
		public int id;
		public String symbol, name;

		public CatalogEntry(int id, String symbol, String name) {
			this.id = id;
			this.symbol = symbol;
			this.name = name;
		}
	}

	/**
	 * Request code the purchase flow is started with, identifying its activity result.
	 */
	public static final int REQUEST_GOOGLE_PAY_CODE = 123;

}
