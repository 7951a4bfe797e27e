/*
 * One Robolectric test launches the profile web page activity with a saved token. It checks the
 * title, the address loaded with the token as a query parameter, and that the back key closes the
 * activity instead of stepping back in the page's history.
 */
package com.soltanor.atingtalk2.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingWebViewActivityTest {

	@Test
	public void thePageOpensTheProfileAddressWithTheTokenAndBackClosesIt() {
		new AtingTalkPrefManager(AppHost.app()).setToken("a1b2c3");
		UserInfoSettingWebViewActivity page = AppHost.launch(UserInfoSettingWebViewActivity.class, null);
		WebView web = page.findViewById(R.id.webView1);

		assertEquals("编辑资料", ((TextView) page.findViewById(R.id.web_title)).getText());
		assertEquals("http://localhost:8998/changeUserInfoUI?access-token=a1b2c3", shadowOf(web).getLastLoadedUrl());
		// Marking the web view as able to go back gives the back key a page to return to, yet the
		// activity must still finish and goBack must never be called.
		shadowOf(web).setCanGoBack(true);
		// Both the down and the up events are sent, as a real key press would send them.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertEquals(0, shadowOf(web).getGoBackInvocations());
	}
}
