/*
 * Exercises the main screen's start-up and navigation: the first-launch welcome, the trial sign-up
 * dialog and its country choice, the retry when the server does not answer, tab fragments after
 * recreation, and the one-time help showcases. Tests share the preference manager made in setUp
 * and read back what the app saved, such as country, user names, token and SIP password, along
 * with the SIP account row in the content provider. setUp also empties SipService's call list, so
 * the accountId checks see only this test's call.
 */
package com.soltanor.atingtalk2.ui;

import static com.soltanor.atingtalk2.testing.AppHost.app;
import static com.soltanor.atingtalk2.testing.AppHost.idle;
import static com.soltanor.atingtalk2.testing.AppHost.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.SipController;
import com.soltanor.atingtalk2.controller.UserInfoController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.csip.api.SipProfile;
import com.soltanor.csip.service.SipService;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public AppHost host = new AppHost();

	private AtingTalkPrefManager pref;

	@Before
	public void setUp() {
		SipService.getCalls().clear();
		pref = new AtingTalkPrefManager(app());
	}

	@Test
	public void afterARecreationTheTabsAreTheFragmentsOnScreen() throws Exception {
		AppHost.signIn();
		// A second MainActivity is built after signing in so that recreation can be driven through
		// its controller.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// After recreation the pager's adapter must return the fragment restored on screen;
		// isAdded is false for one that is not attached.
		controller.recreate();
		ViewPager pager = controller.get().getViewPager();
		pager.setCurrentItem(1);
		idle(300);
		assertTrue(((MainActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(1).isAdded());
	}

	/** The first launch shows the welcome screen, whose button leads on to the main screen. */
	@Test
	public void firstLaunchShowsWelcomeThenMain() throws Exception {
		// With no earlier launch, MainActivity finishes at once and starts the welcome screen.
		assertTrue(AppHost.launch(MainActivity.class, null).isFinishing());
		Activity welcome = AppHost.followStarted();
		assertTrue(screenText(welcome).contains("Start"));
		welcome.findViewById(R.id.btn_start).performClick();
		assertTrue(welcome.isFinishing());
		String main = screenText(AppHost.followStarted());
		// The message argument prints the whole screen text when the check fails.
		assertTrue(main, main.contains("DIAL\nCONTACTS\n") && main.contains("Select your country"));
	}

	/** The device country is offered and accepted; the trial account is saved and set up. */
	@Test
	public void trialStartWithDeviceCountry() throws Exception {
		// The SIM country decides which country the dialog offers.
		shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso("de");
		// Marking the app as entered before skips the welcome screen, so the trial dialog shows on
		// the main screen itself.
		pref.setNotFirstEnter();
		MainActivity main = AppHost.launch(MainActivity.class, null);
		assertTrue(screenText(main).contains("[dialog]\nSelect your country\nGermany (+49)\n"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
		idle(300);
		assertEquals("DE", pref.getCountryAbbr());
		String user = pref.getUsername();
		assertEquals(user, pref.getSipUsername());
		// The feedback agent's contact carries the same user ID as the trial user.
		assertEquals(user, new FeedbackAgent(app()).getUserInfo().getContact().get("User ID"));
		// The server's own user info, fetched with the saved token, shows the trial's country.
		assertEquals("49", UserInfoController.getInstance().getUserInfo().getJson().getString("country_code"));
		Cursor account = app().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
		assertTrue(account.moveToFirst());
		assertEquals(user, account.getString(account.getColumnIndex("username")));
		assertNotNull(pref.getSipPassword());
		// The account row stores the SIP password in its data column.
		assertEquals(pref.getSipPassword(), account.getString(account.getColumnIndex("data")));
		// A local number dialled through the controller must go out on the saved account, whose id
		// is the row's first column.
		assertTrue(SipController.getInstance().call("030 1234"));
		assertEquals(account.getInt(0), SipService.getCalls().get(0).accountId);
	}

	/** A touch on the dialog's country opens the country list, which can't be left without a pick. */
	@Test
	public void trialStartFromCountryList() throws Exception {
		pref.setNotFirstEnter();
		MainActivity main = AppHost.launch(MainActivity.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A touch on the country shown, through the dialog's window, reaches the row.
		ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.innerContentViewContainer)).getChildAt(0);
		View country = row.getChildAt(0);
		int[] at = new int[2];
		country.getLocationInWindow(at);
		// The centre of the country view in window coordinates; for example, a view at 10,20 sized
		// 100 by 40 gives 60,40.
		float x = at[0] + country.getWidth() / 2f, y = at[1] + country.getHeight() / 2f;
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
		// The tap closes the dialog and opens the country list in its place.
		assertFalse(dialog.isShowing());
		SelectCountryActivity list = (SelectCountryActivity) AppHost.followStarted();
		assertTrue(screenText(list).startsWith("Select your country\n"));
		// Back is ignored, and the list keeps running until a country is picked.
		list.onBackPressed();
		assertFalse(list.isFinishing());
		pick(list, "Japan (+81)");
		idle(300);
		assertEquals("JP", pref.getCountryAbbr());
		assertEquals("81", UserInfoController.getInstance().getUserInfo().getJson().getString("country_code"));
		// The main screen now shows the picked country under its country code label.
		assertTrue(screenText(main).contains("Country code\nJapan (+81)\n"));
	}

	/** With no answer the wait dialog stays, a toast says so, and the request is repeated. */
	@Test
	public void trialRetriesUntilTheServerAnswers() {
		pref.setNotFirstEnter();
		AppHost.launch(MainActivity.class, null);
		// Stopped before the accept click, so the first trial request gets no answer.
		AppHost.stop();
		// Async tasks run inline on the calling thread, so the failed request and its toast are
		// finished by the time the idle ends.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
		idle(300);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals(app().getString(R.string.connection_not_valid), ShadowToast.getTextOfLatestToast());
		assertNull(pref.getToken());
		// Starting again lets a repeated request succeed; the 3000 ms idle gives the retry time to
		// run, after which the wait dialog closes and a token is saved.
		AppHost.start();
		idle(3000);
		assertFalse(wait.isShowing());
		assertNotNull(pref.getToken());
	}

	/** Each showcase shows once; help clears them and shows the T9 one once the menu has closed. */
	@Test
	public void helpReplaysShowcases() throws Exception {
		MainActivity main = AppHost.signIn();
		// shown counts how many times a showcase title appears on screen.
		assertEquals(1, shown(main, "Dial and search"));
		ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
		// A touch on the decor view's topmost child dismisses the showcase, and the count drops to
		// 0.
		decor.getChildAt(decor.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 0, 0, 0));
		assertEquals(0, shown(main, "Dial and search"));
		main.findViewById(R.id.btn_menu).performClick();
		idle(300);
		// Opening and then closing the sliding menu brings up the next showcase once.
		main.getSlidingMenu().toggle();
		idle(300);
		main.getSlidingMenu().toggle();
		idle(300);
		assertEquals(1, shown(main, "Free calls"));
		// Moving to the contacts tab twice shows its showcase only once.
		main.getViewPager().setCurrentItem(1);
		main.getViewPager().setCurrentItem(0);
		main.getViewPager().setCurrentItem(1);
		assertEquals(1, shown(main, "Find a contact"));
		// The country picker is opened twice, and its showcase shows only the first time: the
		// counts are 1 and then 0.
		for (int i = 1; i >= 0; i--) {
			SelectCountryActivity.jump(main, null);
			assertEquals(i, shown(AppHost.followStarted(), "Find a country"));
		}
		// Right after help nothing shows; the dial showcase appears only after the idle.
		main.findViewById(R.id.layout_help).performClick();
		assertEquals(0, shown(main, "Dial and search"));
		idle(300);
		assertEquals(1, shown(main, "Dial and search"));
	}

	/** Taps a country's row in the picker. */
	static void pick(SelectCountryActivity list, String country) {
		ListView rows = list.findViewById(R.id.listView);
		int i = 0;
		// Scans rows from the top until the text matches exactly; there is no end check, so the
		// country must be listed.
		while (!country.equals(((SelectCountryActivity.Data) rows.getItemAtPosition(i)).data)) {
			i++;
		}
		rows.performItemClick(null, i, i);
	}

	private static int shown(Activity activity, String title) {
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of times the title appears followed by a newline, even at the very end.
		return screenText(activity).split(title + "\n", -1).length - 1;
	}
}
