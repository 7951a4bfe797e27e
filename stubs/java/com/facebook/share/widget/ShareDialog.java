// Stand-in for the Facebook SDK's ShareDialog: show starts ACTION_SHARE (the link in extras) for a result (see CallbackManager for how it is answered).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public static final String ACTION_SHARE = "com.facebook.stub.action.SHARE";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_IMAGE_URL = "image_url";
	public static final String EXTRA_CONTENT_URL = "content_url";
	public static final String EXTRA_POST_ID = "post_id";
	public static final int REQUEST_CODE = 4017;
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** Link content can always be shared here. */
	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (resultCode == Activity.RESULT_OK && postId != null) {
					callback.onSuccess(new Sharer.Result(postId));
				} else {
					callback.onError(new FacebookException("Share failed"));
				}
			}
		});
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra(EXTRA_TITLE, content.getContentTitle());
		intent.putExtra(EXTRA_DESCRIPTION, content.getContentDescription());
		intent.putExtra(EXTRA_IMAGE_URL, content.getImageUrl());
		intent.putExtra(EXTRA_CONTENT_URL, content.getContentUrl());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
