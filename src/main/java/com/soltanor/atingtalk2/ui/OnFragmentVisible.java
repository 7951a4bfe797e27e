package com.soltanor.atingtalk2.ui;

/**
 * For Fragment that implement this interface, will get onVisible event while user visit it.  
 *
 */
public interface OnFragmentVisible {

	/**
	 * Called from MainActivity.onPageSelected() each time this fragment's page becomes the
	 * selected tab.
	 */
	void onVisible();
	
}
