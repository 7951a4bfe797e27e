/*
 * Drives the dial tab of a signed-in main screen through its dial pad, then reads what the screen
 * shows and which SIP calls it places. Keys are pressed one at a time with idle time between them.
 * Calls are read back from SipService's call list, which setUp empties. Contacts and call log rows
 * are put in place through PhoneProvider before signing in, so the screen loads them when it
 * starts. Search rows fill in from worker threads, so their highlights are polled rather than read
 * once.
 */
package com.soltanor.atingtalk2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.SipController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;
import com.soltanor.csip.service.SipService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The dial tab: number box, calls, T9 search and call log, as a signed-in user sees them. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialFragmentTest {

	@Rule
	public AppHost host = new AppHost();

	private MainActivity main;

	@Before
	public void setUp() {
		// The call list is reached through a static method and keeps its entries between tests;
		// without clearing it, the callee lists asserted below would include calls from earlier
		// tests.
		SipService.getCalls().clear();
	}

	@Test
	public void typedNumberShowsCountryAndRateAndLabelPicksAnotherCountry() throws Exception {
		main = AppHost.signIn();
		type("8765550123");
		assertEquals("US", text(R.id.text_country_code));
		assertEquals("$0.120", text(R.id.text_rate)); // priced as 1876...

		main.findViewById(R.id.country_code_group).performClick();
		SelectCountryActivity picker = (SelectCountryActivity) AppHost.followStarted();
		ListView countries = (ListView) picker.findViewById(R.id.listView);
		// The loop has no bound and stops only at the matching row, so the country must be listed.
		for (int i = 0;; i++) {
			if ("Germany (+49)".equals(((SelectCountryActivity.Data) countries.getItemAtPosition(i)).data)) {
				countries.performItemClick(null, i, 0);
				break;
			}
		}
		AppHost.idle(300);
		// Picking Germany puts +49 in front of the ten typed digits, and the label and rate follow
		// the new country.
		assertEquals("+498765550123", text(R.id.phone_number));
		assertEquals("DE", text(R.id.text_country_code));
		assertEquals("$0.020", text(R.id.text_rate));
	}

	@Test
	public void callButtonCallsTypedNumberWithSavedAccount() {
		main = AppHost.signIn();
		type("8765550123");
		main.findViewById(R.id.btn_call).performClick();
		// Cancel empties the number box before call is pressed the second time.
		main.findViewById(R.id.btn_cancel).performClick();
		main.findViewById(R.id.btn_call).performClick(); // nothing typed: no call
		// One call only: the ten typed digits were prefixed with 1 and sent as a SIP URI.
		assertEquals("[sip:18765550123@localhost]", callees());
		// The saved profile is a content URI, and its trailing id must be the account the call
		// went out on.
		String profile = new AtingTalkPrefManager(AppHost.app()).getPreferenceStringValue(SipController.PROFILE_KEY, null);
		assertEquals(ContentUris.parseId(Uri.parse(profile)), SipService.getCalls().get(0).accountId);
	}

	@Test
	public void callLogContactAndSearchRowsCallTheirNumbersRewritten() throws Exception {
		// The cached friend list marks this one number as a friend, which changes how that number
		// is rewritten for a call.
		new AtingTalkPrefManager(AppHost.app()).setFriendListJSONCache(
				"{\"retCode\":200,\"msg\":\"\",\"friendList\":{\"10000002\":{\"phoneNumber\":\"10000002\"}}}");
		PhoneProvider.addContact(1, "Amy Friend", "10000002");
		PhoneProvider.addContact(2, "Bob", "020 7946-0001");
		// The call log entry is in international form with spaces and a dash, so the rewrite must
		// strip both.
		PhoneProvider.addCall("+44 20-7946 0000", 2, System.currentTimeMillis() - 60000, 30);
		main = AppHost.signIn();
		// Idles so the call log and contacts load; the single call log row is then tapped, which
		// places the first call.
		AppHost.idle(300);
		((ListView) main.findViewById(R.id.calllog_list)).performItemClick(null, 0, 0);
		ListView contacts = (ListView) main.findViewById(R.id.pb_listvew);
		// Every contact row is tapped in order, placing the second and third calls of the expected
		// list.
		for (int i = 0; i < contacts.getCount(); i++) {
			contacts.performItemClick(null, i, 0);
		}
		ListView t9 = (ListView) main.findViewById(R.id.t9_list);
		type("269"); // "Amy": a contact found by name
		assertEquals(1, t9.getCount());
		t9.performItemClick(null, 0, 0);
		// Cancel empties the box, so the next search starts from no digits.
		main.findViewById(R.id.btn_cancel).performClick();
		type("79460000"); // a call log found by number
		assertEquals(1, t9.getCount());
		t9.performItemClick(null, 0, 0);
		// International: the digits after the prefix; local: own code, no trunk 0; a friend's: as typed.
		assertEquals("[sip:442079460000@localhost, sip:10000002@localhost, sip:12079460001@localhost,"
				+ " sip:10000002@localhost, sip:442079460000@localhost]", callees());
	}

	@Test
	public void t9SearchFindsContactsByNameAndNumberAndOffersActionsForNone() throws Exception {
		PhoneProvider.addContact(1, "张三", "138-0013 8000");
		PhoneProvider.addContact(2, "John Smith", "2025550123");
		main = AppHost.signIn();
		AppHost.idle(300);
		type("97"); // Z(hang) S(an)
		// The name shows in Latin letters, and the two highlight spans, 0 to 1 and 5 to 6, cover
		// the initials that keys 9 and 7 matched.
		await("ZhangSan [0, 1, 5, 6]", () -> marks(row(0, R.id.t9_matchAlhpa)));

		main.findViewById(R.id.btn_cancel).performClick();
		// 0013 occurs inside the contact's number once its dashes and spaces are removed.
		type("0013");
		assertEquals(1, ((ListView) main.findViewById(R.id.t9_list)).getCount());
		// The number shows without separators, and the span from 3 to 7 covers the typed 0013 in
		// 13800138000.
		await("13800138000 [3, 7]", () -> marks(row(0, R.id.t9_number)));
		assertEquals(View.GONE, main.findViewById(R.id.no_result_group).getVisibility());

		main.findViewById(R.id.btn_cancel).performClick();
		// No contact or call matches 99, so the list is empty and the no-result actions appear.
		type("99");
		assertEquals(0, ((ListView) main.findViewById(R.id.t9_list)).getCount());
		assertTrue(main.findViewById(R.id.no_result_group).isShown());
		// Each action button is checked by the intent it starts, and each intent carries the typed
		// digits.
		Intent add = started(R.id.btn_add_contact);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("99", add.getStringExtra("phone"));
		assertEquals("smsto:99", started(R.id.btn_send_sms).getDataString());
		assertEquals("http://bing.com/search?q=99", started(R.id.btn_search_web).getDataString());
	}

	@Test
	public void callLogShowsOneRowPerNumberNewestFirstWithContactTypeTimeAndDuration() throws Exception {
		// Midnight today and noon yesterday are built from the current date, so the expected time
		// labels hold whatever day the test runs.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		long midnight = day.getTimeInMillis();
		day.add(Calendar.DATE, -1);
		day.set(Calendar.HOUR_OF_DAY, 12);
		long yesterdayNoon = day.getTimeInMillis();
		PhoneProvider.addContact(1, "张三", "138-0013 8000");
		// The two calls to the contact's number are written differently and must still merge into
		// one row; the unknown number gets its own row.
		PhoneProvider.addCall("4155550000", 3, yesterdayNoon, 0);
		PhoneProvider.addCall("13800138000", 1, yesterdayNoon - 60000, 10);
		PhoneProvider.addCall("138-0013 8000", 2, midnight, 75);
		main = AppHost.signIn();
		AppHost.idle(300);
		ListView log = (ListView) main.findViewById(R.id.calllog_list);
		// Three calls give two rows, because the contact's two calls collapse into one.
		assertEquals(2, log.getCount());
		String[] rows = new String[2];
		for (int i = 0; i < 2; i++) {
			// Each row is flattened to name, number, time, info, name visibility and type icon
			// resource, joined by bars.
			View row = log.getChildAt(i);
			rows[i] = String.join("|", text(row, R.id.name), text(row, R.id.number), text(row, R.id.call_time),
					text(row, R.id.call_info), "" + row.findViewById(R.id.name).getVisibility(),
					"" + shadowOf(row.findViewById(R.id.call_type).getBackground()).getCreatedFromResId());
		}
		// The newer call of the pair leads: 75 seconds show as 1m15s and its time as 00:00.
		assertEquals("张三|13800138000|00:00 |Outgoing 1m15s|" + View.VISIBLE + "|" + R.drawable.ic_calllog_outgoing_nomal,
				rows[0]);
		// The number with no contact has its name hidden, and yesterday's call shows the day word
		// with its time moved into the info text.
		assertEquals("|4155550000|Yesterday |12:00 Rang 0 s|" + View.GONE + "|" + R.drawable.ic_calllog_missed_normal,
				rows[1]);
	}

	/**
	 * Each key is found on the dial pad by a tag equal to its character, and a short idle after
	 * each press lets the screen react before the next key.
	 */
	private void type(String keys) {
		for (char key : keys.toCharArray()) {
			main.findViewById(R.id.dial_pad).findViewWithTag(String.valueOf(key)).performClick();
			AppHost.idle(100);
		}
	}

	/**
	 * Clearing first makes the returned intent the one this click started, not an earlier one.
	 */
	private Intent started(int button) {
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private String text(int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * While the list has no child at that position yet, this throws NullPointerException, which
	 * await treats as not shown yet.
	 */
	private TextView row(int position, int id) {
		return (TextView) ((ListView) main.findViewById(R.id.t9_list)).getChildAt(position).findViewById(id);
	}

	/**
	 * Lists the callee of each recorded call in the order placed, so one string comparison checks
	 * both the numbers and their order.
	 */
	private static String callees() {
		List<String> callees = new ArrayList<String>();
		for (SipService.Call call : SipService.getCalls()) {
			callees.add(call.callee);
		}
		return callees.toString();
	}

	/** Search rows are filled from worker threads: waits until one shows what is expected. */
	private static void await(String expected, Callable<String> shown) throws Exception {
		String now = null;
		// Polls up to 200 times, each round a 20 ms sleep plus an idle, and stops early once the
		// text matches; the final assert reports the last text seen.
		for (int i = 0; i < 200 && !expected.equals(now); i++) {
			Thread.sleep(20);
			AppHost.idle(50);
			try {
				now = shown.call();
			} catch (NullPointerException notYet) {
			}
		}
		assertEquals(expected, now);
	}

	/** The text, then the start and end of each span coloured as a match. */
	private static String marks(TextView view) {
		List<Integer> marks = new ArrayList<Integer>();
		// Text without spans gives an empty list, so a row not yet highlighted reads as its text
		// followed by [].
		if (view.getText() instanceof Spanned) {
			Spanned s = (Spanned) view.getText();
			for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
				marks.add(s.getSpanStart(span));
				marks.add(s.getSpanEnd(span));
			}
		}
		return view.getText() + " " + marks;
	}
}
