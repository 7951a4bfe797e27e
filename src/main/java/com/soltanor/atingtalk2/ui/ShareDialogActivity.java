/*
 * Presents share options inside a dialog-styled activity: the generic dialog layout is reused with
 * its message and accept button hidden, and share_layout is placed in its inner container. One
 * option opens the bundled QR image in a plain title-less dialog; the other sends the share text
 * through a system send intent. The cancel button closes the activity.
 */
package com.soltanor.atingtalk2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.syrerix.debuglog.DebugLog;

public class ShareDialogActivity extends Activity {
    private View contentLayout = null;

    public static void jumpTo(Context context) {
        Intent intent = new Intent(context, ShareDialogActivity.class);
        context.startActivity(intent);
        // A transition can only be overridden on an Activity; any other context starts the screen
        // with the default animation.
        if(context instanceof Activity) {
            DebugLog.i("change act jump anim");
            ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        // Inflated without a parent, so it takes its layout parameters only when added to the
        // inner container below.
        this.contentLayout = this.getLayoutInflater().inflate(R.layout.share_layout, null);
        findViewById(R.id.message).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title)).setText(R.string.share_app);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialogActivity.this.finish();
            }
        });

        findViewById(R.id.button_accept).setVisibility(View.GONE);
        FrameLayout content = (FrameLayout)findViewById(R.id.innerContentViewContainer);
        content.addView(this.contentLayout);
        content.setVisibility(View.VISIBLE);

        this.contentLayout.findViewById(R.id.share_by_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QR image view is built in code and stretched to fill a new title-less
                // Dialog.
                ImageView imageview = new ImageView(ShareDialogActivity.this);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.qr));
                LinearLayout linearlayout = new LinearLayout(ShareDialogActivity.this);
                ViewGroup.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearlayout.addView(imageview, layoutparams);
                Dialog dialog = new Dialog(ShareDialogActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(linearlayout);
                dialog.show();
            }
        });

        this.contentLayout.findViewById(R.id.share_by_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An implicit ACTION_SEND with plain text type lets the system offer every app
                // that accepts shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_detail));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }
}
