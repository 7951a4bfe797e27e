/*
 * Subclasses supply only a layout id; everything else comes from SwipeBackFragmentActivity, whose
 * onCreate runs first.
 */
package com.soltanor.atingtalk2.ui;

import android.os.Bundle;

/**
 * Base of the secondary screens: sets the content view from getLayoutId() in onCreate, so
 * subclasses can look up their views right after super.onCreate().
 */
public abstract class SwipeBackActivity extends SwipeBackFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	/**
	 * Called inside onCreate before the subclass's own body continues, so it must not depend on
	 * fields that body sets.
	 */
	protected abstract int getLayoutId();
}
