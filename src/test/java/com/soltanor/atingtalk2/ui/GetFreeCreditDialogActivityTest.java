/*
 * Walks the free-credit offer from start to finish. The offer is opened from the main menu and
 * starts a Facebook login for a result; a successful login starts a share of the store link, and a
 * successful share credits the account. Both results are fed back through Robolectric's shadow
 * activity, so no real login or share runs. The test then checks the toast, the offer closing, the
 * saved balance, and that a freshly launched main screen hides the offer button.
 */
package com.soltanor.atingtalk2.ui;

import static com.soltanor.atingtalk2.testing.AppHost.openFromMenu;
import static com.soltanor.atingtalk2.testing.AppHost.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.testing.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetFreeCreditDialogActivityTest {

	@Rule
	public AppHost host = new AppHost();

	@Test
	public void aFacebookLoginAndLinkShareEarnTheCreditAndTheMenuHidesTheOffer() throws Exception {
		Activity offer = openFromMenu(AppHost.signIn(), R.id.btn_get_free_credit);
		assertTrue(AppHost.screenText(offer).contains("Get free credit\nShare on Facebook\nCancel"));

		offer.findViewById(R.id.btn_get_free_credit_by_facebook).performClick();
		Intent login = shadowOf(offer).getNextStartedActivityForResult().intent;
		assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
		// The login result has to be delivered first, because the share intent is only read as the
		// next started activity after this.
		shadowOf(offer).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb7"));
		Intent share = shadowOf(offer).getNextStartedActivityForResult().intent;
		assertEquals("https://play.google.com/store/apps/details?id=com.soltanor.atingtalk2",
				String.valueOf(share.getParcelableExtra(ShareDialog.EXTRA_CONTENT_URL)));
		shadowOf(offer).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
		// Lets the work that follows the share result run before the checks below.
		AppHost.idle(300);

		assertEquals("Get free credit: $0.1", ShadowToast.getTextOfLatestToast());
		assertTrue(offer.isFinishing());
		// The balance is a double, so it is compared with a small tolerance.
		assertEquals(0.6, userInfo().getDouble("balance"), 1e-9);
		MainActivity next = AppHost.launch(MainActivity.class, null);
		assertEquals(View.GONE, next.findViewById(R.id.btn_get_free_credit).getVisibility());
	}
}
