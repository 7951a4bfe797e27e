/*
 * Checked exception that postView throws to end a row bind whose view was reused.
 */
package com.soltanor.atingtalk2.ui.adapter;

/**
 * list view 中区分快速滑动的时候，对象已经过期
 *
 */
public class ListItemExpireException extends Exception {

	private static final long serialVersionUID = 1L;

}
