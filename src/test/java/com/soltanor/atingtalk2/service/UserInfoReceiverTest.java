/*
 * Checks that UserInfoReceiver's two broadcasts make the signed-in main screen fetch user info
 * again. The user's data is changed directly on the app server, the broadcast is sent, and the
 * menu views are read after idling the main looper.
 */
package com.soltanor.atingtalk2.service;

import static com.soltanor.atingtalk2.testing.AppHost.app;
import static com.soltanor.atingtalk2.testing.AppHost.idle;
import static com.soltanor.atingtalk2.testing.AppHost.postAsUser;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoReceiverTest {

	@Rule
	public AppHost host = new AppHost();

	/** A query broadcast refreshes the menu's user info at once, a delayed one a second later. */
	@Test
	public void broadcastsQueryUserInfo() throws Exception {
		MainActivity main = AppHost.signIn();
		TextView balance = main.findViewById(R.id.menu_balance), sign = main.findViewById(R.id.user_sign);
		// Changes the balance only on the server, so the screen can show it only through a fresh
		// query.
		postAsUser("get-free-credit", "FreeCredit[method]", "facebook");
		app().sendBroadcast(new Intent(UserInfoReceiver.ACTION_QUERY_SERVER));
		idle(0);
		assertEquals("$0.600", balance.getText().toString());
		postAsUser("update-user-info", "User[sign]", "Later");
		app().sendBroadcast(new Intent(UserInfoReceiver.ACTION_DELAY_QUERY_SERVER));
		// After 900 ms the delayed query has not run, and by 1100 ms it has. The delay therefore
		// lies between those two points.
		idle(900);
		assertEquals("", sign.getText().toString());
		idle(200);
		assertEquals("Later", sign.getText().toString());
	}
}
