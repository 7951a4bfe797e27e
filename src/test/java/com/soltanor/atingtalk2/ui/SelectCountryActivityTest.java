/*
 * Tests the country picker as the app opens it. A plain activity asks CountryCodeUtils to build
 * the picker with a callback, and the intent this starts is then used to build the real
 * SelectCountryActivity. Each pick reaches the callback and is recorded in picks as "name: code
 * abbr country". Pickers are cleared from a shared observable before every test. Rows are read by
 * building each adapter view, which works whether or not the row is on screen.
 */
package com.soltanor.atingtalk2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

	private final AtingTalkPrefManager pref = new AtingTalkPrefManager(AppHost.app());
	/**
	 * Picks from every picker opened in a test, in the order they arrive.
	 */
	private final List<String> picks = new ArrayList<String>();

	@Before
	public void forgetPickersOfEarlierTests() {
		// Without this, a picker from an earlier test could still receive a pick and add to picks.
		SelectCountryActivity.observable.deleteObservers();
	}

	/** Opens the picker the way the app does, from a screen, recording each pick as "code abbr name". */
	private ActivityController<SelectCountryActivity> open(final String name, boolean setLocal, boolean canBack) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new CountryCodeUtils(screen).buildSelectCountryCodeUI(new SelectCountryCodeCallback() {
			@Override
			public void run(String code, String abbr, String country) {
				picks.add(name + ": " + code + " " + abbr + " " + country);
			}
		}, setLocal, canBack, canBack ? null : "Start");
		// The application's next started activity is the intent that buildSelectCountryCodeUI
		// started just above.
		ActivityController<SelectCountryActivity> picker = Robolectric.buildActivity(SelectCountryActivity.class,
				shadowOf(AppHost.app()).getNextStartedActivity()).setup();
		AppHost.idle(300);
		return picker;
	}

	private static String row(ListView list, int i) {
		// Builds the row view fresh from the adapter, so off-screen rows can be read too; each row
		// must be a TextView.
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	private static int pick(ListView list, String country) {
		for (int i = 0; i < list.getCount(); i++) {
			if (row(list, i).equals(country)) {
				// Clicks the first row whose text equals the country and returns its position;
				// both position and id are i.
				list.performItemClick(null, i, i);
				return i;
			}
		}
		throw new AssertionError(country + " not listed");
	}

	@Test
	public void recentCountriesComeFirstNewestFirstAndAPickIsSavedAndReturned() {
		// China is added, then Japan; the list shows Japan first, newest first.
		pref.addRecentCountries("China (+86)");
		pref.addRecentCountries("Japan (+81)");
		SelectCountryActivity picker = open("menu", true, true).get();
		ListView list = picker.findViewById(R.id.listView);

		assertEquals("Select the country to dial", ((TextView) picker.findViewById(R.id.nav_title)).getText());
		String[] top = { "Recent countries", "Japan (+81)", "China (+86)", "All countries", "A", "Afghanistan (+93)" };
		for (int i = 0; i < top.length; i++) {
			assertEquals(top[i], row(list, i));
		}
		// Picking the header row records no pick; only Germany's pick reaches the callback.
		pick(list, "Recent countries");
		pick(list, "Germany (+49)");
		assertEquals("[menu: 49 DE Germany (+49)]", picks.toString());
		assertTrue(picker.isFinishing());
		assertEquals("49 DE", pref.getCountryCode() + " " + pref.getCountryAbbr());
		// The new pick goes to the end of the stored recents, which keep the order they were added
		// in while the screen shows them reversed.
		assertEquals("[China (+86), Japan (+81), Germany (+49)]", pref.getRecentCountries().toString());
	}

	@Test
	public void withoutRecentsTheDeviceCountryLeadsAndEveryCountrySitsUnderItsLetterWhichTheBarJumpsTo() {
		// With no recents, the SIM country Germany takes row 1, just under the first header.
		shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		SelectCountryActivity picker = open("dial", false, true).get();
		ListView list = picker.findViewById(R.id.listView);

		assertEquals("Germany (+49)", row(list, 1));
		assertEquals("All countries", row(list, 2));
		int g = -1;
		String letter = null;
		// From row 3 on, single-letter rows are headers in rising order, and every country starts
		// with the last header's letter; g keeps the position of the G header.
		for (int i = 3; i < list.getCount(); i++) {
			String text = row(list, i);
			if (text.length() == 1) {
				assertTrue(letter + " before " + text, letter == null || letter.compareTo(text) < 0);
				letter = text;
				g = text.equals("G") ? i : g;
			} else {
				assertTrue(text, text.startsWith(letter));
			}
		}
		View bar = picker.findViewById(R.id.country_alphabetscrollbar);
		// A touch on G scrolls to its header; X has no header, so the list stays where it is; #
		// returns to the top.
		touch(bar, "G");
		assertEquals(g, list.getFirstVisiblePosition());
		touch(bar, "X");
		assertEquals(g, list.getFirstVisiblePosition());
		touch(bar, "#");
		assertEquals(0, list.getFirstVisiblePosition());
	}

	private static void touch(View bar, String letter) {
		// The bar is split into 27 equal bands, # and then A to Z, and the touch lands in the
		// middle of the letter's band: G is index 7, so y is 7.5/27 of the height.
		float y = bar.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		AppHost.idle(100);
	}

	@Test
	public void aLockedPickerIgnoresBackAndAPickerLeftUnpickedNeverAnswersALaterPick() {
		// This picker is left with back and destroyed without a pick.
		ActivityController<SelectCountryActivity> left = open("left", false, true);
		left.get().onBackPressed();
		assertTrue(left.get().isFinishing());
		// After destruction the left picker must not answer, so the later pick is recorded only
		// for the start picker.
		left.pause().stop().destroy();

		SelectCountryActivity locked = open("start", false, false).get();
		assertEquals("Start", ((TextView) locked.findViewById(R.id.nav_title)).getText());
		// The back arrow is hidden but still takes up its space.
		assertEquals(View.INVISIBLE, locked.findViewById(R.id.nav_back).getVisibility());
		locked.onBackPressed();
		assertFalse(locked.isFinishing());
		pick((ListView) locked.findViewById(R.id.listView), "Japan (+81)");
		assertEquals("[start: 81 JP Japan (+81)]", picks.toString());
		// A picker opened with setLocal false leaves the saved country as it was, 1 US.
		assertEquals("1 US", pref.getCountryCode() + " " + pref.getCountryAbbr());
	}
}
