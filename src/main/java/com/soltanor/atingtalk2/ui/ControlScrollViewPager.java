/*
 * A ViewPager whose swiping can be switched off. onInterceptTouchEvent hands touches to the normal
 * paging logic only while scrollable is true and lock is false; otherwise it never intercepts, and
 * child views keep the touches.
 */
package com.soltanor.atingtalk2.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syrerix.debuglog.DebugLog;

/**控制viewpager左右滚动*/
public class ControlScrollViewPager extends ViewPager {
	private boolean scrollable = true;
	/**
	 * A second, independent switch; either flag on its own blocks the intercept.
	 */
	private boolean lock = false;
	public ControlScrollViewPager(Context context) {
		super(context);
	}

	public ControlScrollViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**设置是否可滚动*/
	public void setScrollable(boolean b) {
		DebugLog.i(" set view pager scrollable : "+b);
		this.scrollable = b;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(this.scrollable && !lock){
			return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}
}
