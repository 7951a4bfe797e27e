/*
 * Declares nothing of its own, behaving exactly like FragmentActivity.
 */
package com.soltanor.atingtalk2.ui;

import android.support.v4.app.FragmentActivity;

public class SwipeBackFragmentActivity extends FragmentActivity {
}
