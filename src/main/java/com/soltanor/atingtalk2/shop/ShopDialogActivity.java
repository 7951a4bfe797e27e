/*
 * Shows the shop as a recharge dialog. onCreate reuses a generic dialog layout, places the shop
 * content in its inner container, and asks the Shop singleton for products through an Observer.
 * When the catalog list arrives, each entry is bound to the button at the same position in the
 * catalog group. A click starts a purchase whose callback shows a success or failure toast, and
 * billing results come back through onActivityResult under request code 123.
 */
package com.soltanor.atingtalk2.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.utils.ICallback;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import mehdi.sakout.fancybuttons.FancyButton;

public class ShopDialogActivity extends Activity {

    /**
     * Holds the prebuilt catalog buttons from shop_layout; entry i of the product list is drawn
     * into child i.
     */
    private ViewGroup catalogsGroup;
    private View contentLayout;
    private boolean isDestoryed = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   DebugLog.i("on activity result");
		   // Only request code 123 goes to the billing helper, and a false return from it is just
		   // logged; any other code falls through to the default handling.
		   if (requestCode == 123) {
			  // 充值界面完毕后回调该activity
			   DebugLog.i("payment ui finish");
			   if(!Shop.getInstance().mGoogleBillingHelper.handleActivityResult(requestCode, resultCode, data)){
				   DebugLog.e("purchase failed");
			   }
			   
		   } else {
			   super.onActivityResult(requestCode, resultCode, data);
		   }
	}

    public static void jumpTo(Context context) {
        Intent intent = new Intent(context, ShopDialogActivity.class);
        context.startActivity(intent);
        // overridePendingTransition has to follow startActivity on the calling activity to replace
        // the default animation with a fade; other contexts keep the default.
        if(context instanceof Activity){
        	DebugLog.i("change act jump anim");
            ((Activity)context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shop singleton is initialised with this activity before products are requested
        // below.
        Shop.getInstance().init(this);
        setContentView(R.layout.dialog);
        // Inflated without a parent so it can be added to the dialog's inner container afterwards.
        contentLayout = getLayoutInflater().inflate(R.layout.shop_layout, null);

        findViewById(R.id.message).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title)).setText(R.string.recharge);

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_accept).setVisibility(View.GONE);

        FrameLayout content = (FrameLayout) findViewById(R.id.innerContentViewContainer);
        content.addView(contentLayout);
        content.setVisibility(View.VISIBLE);
        catalogsGroup = (ViewGroup) contentLayout.findViewById(R.id.catalogs_groups);

        // The Observer receives the catalog list as its data argument, and the loading view is
        // hidden before the buttons are filled.
        Shop.getInstance().getProducts(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                contentLayout.findViewById(R.id.shop_loading).setVisibility(View.GONE);
                // Unchecked cast: the data passed to update must be an ArrayList of CatalogEntry.
                ArrayList<Shop.CatalogEntry> catalogs = (ArrayList<Shop.CatalogEntry>)data;
                showProductCatalogs(catalogs);
            }
        });

    }

    protected void showProductCatalogs(ArrayList<Shop.CatalogEntry> data) {
        int i = 0;
        // Position in the list decides which button is used, so catalogsGroup needs at least as
        // many children as there are entries, and each of them must be a FancyButton.
        for(Shop.CatalogEntry o : data){
            setShopItem(i, o);
            i++;
        }
    }

    private void setShopItem(int i, final Shop.CatalogEntry o) {
        FancyButton fb = (FancyButton) catalogsGroup.getChildAt(i);
        fb.setText(o.name);
        fb.setVisibility(View.VISIBLE);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase's result data is ignored; only the success flag chooses which toast
                // appears.
                Shop.getInstance().buy(ShopDialogActivity.this, o, new ICallback() {
                    @Override
                    public void run(boolean success, Object data) {
                        if(success){
                            Toast.makeText(ShopDialogActivity.this, ShopDialogActivity.this.getString(R.string.pay_succ), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ShopDialogActivity.this, ShopDialogActivity.this.getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;
	}

	/**
	 * Lets code holding this activity check whether onDestroy has already run.
	 */
	public boolean _isDestroyed(){
		return isDestoryed;
	}
	

}
