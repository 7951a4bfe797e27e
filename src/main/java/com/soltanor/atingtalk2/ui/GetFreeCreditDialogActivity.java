/*
 * A dialog-styled activity that grants credit for sharing the app on Facebook. Tapping the
 * Facebook button shows a progress dialog while Shop.checkSupportGooglePay runs and then starts a
 * Facebook login. A successful login stores the user id and opens the share dialog, and a
 * successful share sends the user id and post id to the server. Both callbacks are registered on
 * callbackManager, which only sees results because onActivityResult forwards them. A server reply
 * with a credit field shows a toast and sets a preference flag; then user info is resynced and the
 * activity closes.
 */
package com.soltanor.atingtalk2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.UserInfoController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.shop.Shop;
import com.soltanor.atingtalk2.webapi.Request;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.syrerix.debuglog.DebugLog;

import java.util.Arrays;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFreeCreditDialogActivity extends Activity {
    private View contentLayout;


    /**
     * Starts this activity from any context. The fade transition is applied only when the context
     * is an Activity, since overridePendingTransition belongs to Activity.
     */
    public static void jumpTo(Context context){
        Intent intent = new Intent(context,GetFreeCreditDialogActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity){
            DebugLog.i("change act jump anim");
            ((Activity)context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }

    }

    // Facebook
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        // Inflated without a parent and added below into the dialog's inner container, which turns
        // the generic dialog layout into the free-credit form.
        contentLayout = getLayoutInflater().inflate(R.layout.get_free_credit, null);
        // The generic dialog's message and accept button are hidden, leaving the title, the cancel
        // button and the inserted form.
        findViewById(R.id.message).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.get_free_credit);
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

        FancyButton btnGetFreeByfacebook = (FancyButton) findViewById(R.id.btn_get_free_credit_by_facebook);
        // Initialised here, before any other Facebook call in this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        DebugLog.i("facebook key:"+FacebookSdk.getApplicationSignature(this.getApplicationContext()));
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Kept in a field because the share callback fires later and sends this id
                        // along with the post id.
                        user_id = loginResult.getAccessToken().getUserId();
                        if (user_id != null){
                            share();
                        }

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        shareDialog = new ShareDialog(this);
        // Registered on the same callbackManager as login, so one onActivityResult forward serves
        // both flows.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The post id is passed to the server as it comes from the share result.
                String postId = result.getPostId();
                sendToServer(user_id,postId);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
    });
        btnGetFreeByfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog pd = new ProgressDialog(GetFreeCreditDialogActivity.this);
                pd.setMessage(GetFreeCreditDialogActivity.this.getString(R.string.loading));
                pd.show();
                // The first runnable always closes the progress dialog and goes on to login. The
                // second closes it and goes on only in debuggable builds; otherwise nothing more
                // happens.
                Shop.checkSupportGooglePay(GetFreeCreditDialogActivity.this,new Runnable() {
                    @Override
                    public void run() {
                        pd.cancel();
                        login();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        pd.cancel();
                        if (DebugLog.isDebuggable()) {
                            login();
                        }
                    }
                });

            }
        });
}

    void login(){
        LoginManager.getInstance().logInWithReadPermissions(GetFreeCreditDialogActivity.this,
                Arrays.asList("public_profile"));
    }
    protected String user_id = null;
    void share(){
        // When the dialog cannot show link content, nothing appears and no credit request is ever
        // sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Free International Calls - ATalk")
                    .setContentDescription(
                            "I'm using ATalk app for international calls from home and abroad . Freely 、 Fast 、Lowest Rates. Start using it for free.")
                    .setImageUrl(Uri.parse("http://media.example/feature.png"))
                    .setContentUrl(
                            Uri.parse("https://play.google.com/store/apps/details?id=com.soltanor.atingtalk2"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    void sendToServer(String fb_user_id,String post_id){

        // The three FreeCredit fields set below are what this request sends.
        Request rq = new Request(GetFreeCreditDialogActivity.this,"get-free-credit");
        if ( DebugLog.isDebuggable()){
            // Only in debuggable builds are the raw ids shown in a toast.
            Toast.makeText(getApplicationContext(),"post_id:"+post_id+",fb_user_id:"+fb_user_id,Toast.LENGTH_LONG).show();
        }
        rq.set("FreeCredit[method]","facebook");
        rq.set("FreeCredit[fb_post_id]",post_id);
        rq.set("FreeCredit[fb_id]",fb_user_id);
        rq.send(new Request.RequestCallback() {
            @Override
            public void callback(JSONObject json) {
                // A null reply leaves the activity open with no message. Any non-null reply
                // resyncs user info and closes, even without a credit field or when parsing fails.
                if (json != null){
                    try {
                        if (json.has("credit")){
                            String credit = json.getString("credit");
                            Toast.makeText(getApplicationContext(),"Get free credit: $"+credit,Toast.LENGTH_LONG).show();
                            // The flag records only that Facebook credit was received, not the
                            // amount.
                            new AtingTalkPrefManager(getApplicationContext()).setPreferenceBooleanValue(AtingTalkPrefManager.HAS_FB_CREDIT, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserInfoController.getInstance().syncUserInfoFromServer();
                    finish();
                }


            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login and share activity results to the Facebook callbacks registered in
        // onCreate; without this forward neither onSuccess would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
