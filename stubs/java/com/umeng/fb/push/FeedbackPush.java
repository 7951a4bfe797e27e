// Stand-in for Umeng feedback's push: no replies are pushed here, so init has nothing to start.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
	private static final FeedbackPush instance = new FeedbackPush();

	public static FeedbackPush getInstance(Context context) {
		return instance;
	}

	public void init(boolean enableNotification) {
	}
}
