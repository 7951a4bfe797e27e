/*
 * Contract for watchers: set up with a context, then start watching.
 */
package com.soltanor.atingtalk2.watcher;

import android.content.Context;

public interface IWatcher {

	void init(Context ctx);
	
	void startWatch();
}
