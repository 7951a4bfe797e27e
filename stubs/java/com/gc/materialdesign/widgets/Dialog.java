// Stand-in for materialdesign's Dialog (com.gc.materialdesign.widgets): title, message, inner view, cancel and accept buttons.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.materialdesign.R;

public class Dialog extends android.app.Dialog {

	private View.OnClickListener acceptListener;

	public Dialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.title)).setText(title);
		TextView tv = (TextView) findViewById(R.id.message);
		tv.setText(message);
		tv.setVisibility(message == null ? View.GONE : View.VISIBLE);
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// Accepting closes the dialog, then runs the caller's listener.
		findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (acceptListener != null) acceptListener.onClick(v);
			}
		});
	}

	public void setShowCancel(boolean show) {
		findViewById(R.id.button_cancel).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setInnerContentView(View v) {
		FrameLayout container = (FrameLayout) findViewById(R.id.innerContentViewContainer);
		container.removeAllViews();
		container.addView(v);
		container.setVisibility(View.VISIBLE);
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener l) {
		acceptListener = l;
	}
}
