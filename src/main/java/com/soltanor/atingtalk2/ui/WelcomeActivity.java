/*
 * Shows the welcome layout and waits for its single button.
 */
package com.soltanor.atingtalk2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soltanor.atingtalk2.R;

/**
 * The first-launch welcome. Its button opens the main screen and closes this one.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				// finish() takes the welcome screen off the back stack, so Back from the main
				// screen does not return here.
				finish();
			}

		});
	}
}
