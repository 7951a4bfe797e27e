/*
 * Lets callers run a watcher's init and startWatch together, in that order.
 */
package com.soltanor.atingtalk2.watcher;

import android.content.Context;

public abstract class QuickWatcher implements IWatcher{
	
	
	public void quickStartWatch(Context ctx){
		init(ctx);
		startWatch();
	}
}
