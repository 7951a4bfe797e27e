/*
 * Drives the recharge screen opened from the main menu through Google Play billing by way of
 * IabHelper's test switch. buy taps a product button, answers the purchase screen with RESULT_OK,
 * and waits for the resulting toast. The balance is then checked both on screen and on the app
 * server.
 */
package com.soltanor.atingtalk2.shop;

import static com.soltanor.atingtalk2.testing.AppHost.await;
import static com.soltanor.atingtalk2.testing.AppHost.openFromMenu;
import static com.soltanor.atingtalk2.testing.AppHost.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.google.utils.IabHelper;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.ui.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ShopDialogActivityTest {

	@Rule
	public AppHost host = new AppHost();

	/**
	 * The paid switch is static, so it is turned off after every test to keep tests independent.
	 */
	@After
	public void tearDown() {
		IabHelper.setTestPaid(false);
	}

	/** Taps the product, answers the billing stand-in's purchase screen and returns the toast that follows. */
	private static String buy(Activity shop, String product) throws InterruptedException {
		// Clears earlier toasts so the await below waits for the one this purchase produces.
		ShadowToast.reset();
		ViewGroup buttons = shop.findViewById(R.id.catalogs_groups);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (((TextView) buttons.getChildAt(i)).getText().toString().equals(product)) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Completes the purchase activity the tap started, delivering RESULT_OK to the shop.
		shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// The result is confirmed with the app server over HTTP off the main thread, so the test
		// waits for the toast rather than idling once.
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void productsAreButtonsAndOnlyAPaidPurchaseCreditsTheBalanceOnceAndIsConsumed() throws Exception {
		MainActivity main = AppHost.signIn();
		TextView balance = main.findViewById(R.id.menu_balance);
		Activity shop = openFromMenu(main, R.id.btn_recharge_layout);
		assertTrue(AppHost.screenText(shop).contains("Recharge\n$1\n$5\n$10\nCancel"));

		// While unpaid, the purchase fails and the balance stays at its starting 0.5.
		assertEquals("Payment failed.", buy(shop, "$5"));
		assertEquals(0.5, userInfo().getDouble("balance"), 0);

		IabHelper.setTestPaid(true);
		assertEquals("Payment succeeded.", buy(shop, "$5"));
		assertEquals("$5.500", balance.getText().toString());
		// The balance is 0.5 + 5 = 5.5. The second purchase reaching 10.5 shows the first one was
		// consumed.
		assertEquals(5.5, userInfo().getDouble("balance"), 0);
		// Consumed, so it can be bought again.
		assertEquals("Payment succeeded.", buy(shop, "$5"));
		assertEquals("$10.500", balance.getText().toString());
	}

	@Test
	public void aPaidPurchaseTheServerRefusedIsResentWhenTheShopOpensAgain() throws Exception {
		IabHelper.setTestPaid(true);
		MainActivity main = AppHost.signIn();
		TextView balance = main.findViewById(R.id.menu_balance);
		AtingTalkPrefManager pref = new AtingTalkPrefManager(main);
		String token = pref.getToken();
		Activity shop = openFromMenu(main, R.id.btn_recharge_layout);
		// A token the server does not accept makes it refuse the paid purchase. The purchase stays
		// unconsumed and is sent again once the good token is restored and the shop reopens.
		pref.setToken("wrong");
		assertEquals("Payment failed.", buy(shop, "$1"));
		pref.setToken(token);
		shop.finish();

		openFromMenu(main, R.id.btn_recharge_layout);
		// The balance is 0.5 + 1 = 1.5, reached only by resending the earlier purchase.
		await(() -> balance.getText().toString().equals("$1.500"));
		assertEquals(1.5, userInfo().getDouble("balance"), 0);
	}
}
