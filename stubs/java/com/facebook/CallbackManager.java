// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the callbacks LoginManager and ShareDialog register.
// Login starts LoginManager.ACTION_LOGIN and share starts ShareDialog.ACTION_SHARE for a result; the host (a test:
// shadowOf(activity).receiveResult(startedIntent, resultCode, data)) answers RESULT_OK with the extra
// LoginManager.EXTRA_USER_ID / ShareDialog.EXTRA_POST_ID (onSuccess; missing id: onError) or RESULT_CANCELED (onCancel).
// The activity passes the result to onActivityResult here.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub is a concrete class, while the Facebook SDK's CallbackManager is an interface whose
 * Factory.create returns the SDK's own implementation.
 */
public class CallbackManager {

	public interface ResultHandler {
		void onResult(int resultCode, Intent data);
	}

	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	public void register(int requestCode, ResultHandler handler) {
		handlers.put(requestCode, handler);
	}

	/** False when the request was not started by a registered login or share. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		if (handler == null) {
			return false;
		}
		handler.onResult(resultCode, data);
		return true;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
