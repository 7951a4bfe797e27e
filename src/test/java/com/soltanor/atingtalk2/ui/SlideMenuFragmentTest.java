/*
 * Robolectric tests drive the slide-out menu inside MainActivity: each test signs in, acts on menu
 * views, then compares what the views show and what the server stored for the user. The update
 * check tests raise the version the check reports by setting two system properties, and tearDown
 * clears them after every test. checkUpdate and the two small view readers are shared helpers that
 * click, wait and hand back plain strings for the asserts.
 */
package com.soltanor.atingtalk2.ui;

import static com.soltanor.atingtalk2.testing.AppHost.app;
import static com.soltanor.atingtalk2.testing.AppHost.await;
import static com.soltanor.atingtalk2.testing.AppHost.postAsUser;
import static com.soltanor.atingtalk2.testing.AppHost.userInfo;
import static com.soltanor.atingtalk2.testing.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.testing.AppHost;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SlideMenuFragmentTest {

	@Rule
	public AppHost host = new AppHost();

	/** A 1x1 PNG. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

	/**
	 * Clearing both properties after every test, including one that failed midway, keeps a raised
	 * version from leaking into later tests that expect the no-new-version toast.
	 */
	@After
	public void tearDown() {
		System.clearProperty("appserver.versionCode");
		System.clearProperty("appserver.versionName");
	}

	/** The menu shows the user's name and saved country, and the sign, balance and photo the server keeps. */
	@Test
	public void menuShowsUserInfo() throws Exception {
		// Sign, photo and country are all set before the activity launches, so the first menu it
		// builds can be checked. postAsUser returns the stored user info, whose photo entry is the
		// address invalidated below.
		AppHost.signIn();
		new AtingTalkPrefManager(app()).setCountryAbbr("JP");
		JSONObject info = postAsUser("update-user-info", "User[sign]", "On holiday", "User[photo]", PNG);
		// Picasso's memory cache outlives a test, and another test's user may have had this address.
		Picasso.with(app()).invalidate(info.getString("photo"));
		Activity main = AppHost.launch(MainActivity.class, null);
		assertEquals(new AtingTalkPrefManager(app()).getUsername(), text(main, R.id.user_name));
		assertEquals("On holiday", text(main, R.id.user_sign));
		// The expected text fixes the balance format at three decimal places.
		assertEquals("$0.500", text(main, R.id.menu_balance));
		assertEquals("Japan (+81)", text(main, R.id.menu_cc));
		ImageView photo = main.findViewById(R.id.user_photo);
		// The photo arrives asynchronously through Picasso, so await polls until the shown bitmap
		// is one pixel wide. The assert after it gives the failure if that never happens.
		await(() -> photoWidth(photo) == 1);
		assertEquals(1, photoWidth(photo));
	}

	/** A country picked through the menu is shown and sent to the server. */
	@Test
	public void countryCodeChangeTellsServer() throws Exception {
		Activity main = AppHost.signIn();
		assertEquals("United States (+1)", text(main, R.id.menu_cc));
		main.findViewById(R.id.btn_setting_cc).performClick();
		MainActivityTest.pick((SelectCountryActivity) AppHost.followStarted(), "Japan (+81)");
		// The idle gives the server request and the menu refresh time to finish before both are
		// read.
		idle(300);
		assertEquals("Japan (+81)", text(main, R.id.menu_cc));
		// The server keeps only the calling code digits, without the plus sign or the country
		// name.
		assertEquals("81", userInfo().getString("country_code"));
	}

	/** The check shows progress, then "no new version", the update dialog, or "timeout". */
	@Test
	public void updateCheck() throws Exception {
		Activity main = AppHost.signIn();
		// With no version properties set, the check ends with the no-new-version toast.
		assertEquals(app().getString(R.string.nonewver), checkUpdate(main));
		System.setProperty("appserver.versionCode", "2");
		System.setProperty("appserver.versionName", "2.0");
		// A higher version code gives no toast; instead a dialog naming the new version name
		// appears on screen.
		assertNull(checkUpdate(main));
		assertTrue(AppHost.screenText(main).contains("[dialog]\nNew version 2.0\n"));
		// With the server stopped the check must end in the timeout toast. start sits in finally
		// so a failing assert does not leave the server down for the rest of this test.
		AppHost.stop();
		try {
			assertEquals(app().getString(R.string.update_timeout), checkUpdate(main));
		} finally {
			AppHost.start();
		}

		// An answer that comes after the menu has left its screen shows nothing.
		ShadowToast.reset();
		// The click starts a check and the menu fragment is removed at once. Twenty rounds of 50
		// ms real sleep plus 50 ms of looper time let the late answer arrive and its callback run
		// after the removal.
		main.findViewById(R.id.layout_update).performClick();
		FragmentManager fragments = ((MainActivity) main).getSupportFragmentManager();
		fragments.beginTransaction().remove(fragments.findFragmentById(R.id.menu_frame)).commit();
		// This runs the removal now rather than on a later looper pass, so the fragment is already
		// gone when any answer is handled.
		fragments.executePendingTransactions();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle(50);
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Runs the menu's update check and returns the toast it shows, if any. */
	private static String checkUpdate(Activity main) throws Exception {
		// The reset comes first so a toast from an earlier check cannot be mistaken for this
		// one's; null then means this check showed none.
		ShadowToast.reset();
		main.findViewById(R.id.layout_update).performClick();
		// The progress dialog is captured straight after the click, and the next line requires it
		// to be on screen already.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.screenText(main).contains("[dialog]\n" + app().getString(R.string.checking)));
		// The dialog closing marks the end of the check, whichever way it ended.
		await(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * This casts the current drawable to a bitmap drawable, so it throws if the view holds no
	 * drawable or one of another kind.
	 */
	private static int photoWidth(ImageView photo) {
		return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * The id must belong to a TextView or a subclass, or the cast throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits up to 10 s for an answer from another thread, letting the looper clock run with it. */
}
