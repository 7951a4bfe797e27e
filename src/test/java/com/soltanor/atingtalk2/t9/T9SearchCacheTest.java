/*
 * Exercises T9SearchCache. A cache is built from contacts and call logs, a digit string is
 * searched, and each T9Item is recorded as its number plus either the matched digits or the
 * matched syllables. AsyncTasks run inline, and answers come through the main looper, so search()
 * idles it before the results are read. Later requests replace earlier unanswered ones, and only
 * the last callback is answered.
 */
package com.soltanor.atingtalk2.t9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class T9SearchCacheTest {

	private final List<String> found = new ArrayList<String>();

	@Before
	public void setUp() {
		// AsyncTask background work runs at once on the calling thread instead of a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void matchesAtSyllableStartsInCacheOrderKeepingCallLogOrder() {
		ContactBean maLiSan = contact(1, "MaLiSan", "6001"), zhangSan = contact(2, "ZhangSan", "13800138000");
		T9SearchCache.getInstance().build(
				Arrays.asList(zhangSan, contact(3, "SanMao", "31"), contact(4, "LiNa", "5550726"), maLiSan),
				Arrays.asList(call(maLiSan, "6001"), call(zhangSan, "13800138000"), call(null, "7260000")));
		// Call logs by name (newest first, though Zhang's key "9726" is shorter than Ma's "65726"),
		// contacts by name, contacts by number, call logs by number; each contact once.
		search("726");
		// "San" keys to 7-2-6, so each name with a San syllable matches. The array shows null for
		// syllables that did not match, so "MaLiSan" gives three entries. "5550726" and "7260000"
		// match by digits instead.
		assertEquals("[6001 [null, null, San], 13800138000 [null, San], 31 [San], 5550726 number 726,"
				+ " 7260000 number 726]", found.toString());
		search("42"); // "ha" inside "Zhang": no syllable starts there
		assertEquals("[]", found.toString());
	}

	@Test
	public void searchAskedWhileBuildingIsAnsweredOnceBuiltLatestOnly() {
		T9SearchCache.getInstance().build(Arrays.asList(contact(1, "ZhangSan", "13800138000")),
				new ArrayList<CallLogBean>());
		// This callback is never answered: the next request replaces it before the looper runs.
		T9SearchCache.getInstance().t9Search("9", result -> found.add("first"));
		search("97");
		// "97" matches the initials of "Zhang" (9) and "San" (7).
		assertEquals("[13800138000 [Z, S]]", found.toString());
	}

	@Test
	public void aSearchAskedBeforeTheLastOneAnsweredStillFindsEveryMatch() {
		T9SearchCache.getInstance().build(Arrays.asList(contact(1, "ZhangSan", "13800138000")),
				new ArrayList<CallLogBean>());
		search("9");
		T9SearchCache.getInstance().t9Search("9", result -> found.add("replaced"));
		// The pending "9" request is dropped. The "97" answer must still hold the full match and
		// not be limited by an unanswered search.
		search("97"); // asked before the search for "9" has answered
		assertEquals("[13800138000 [Z, S]]", found.toString());
	}

	@Test
	public void keysOfOneLengthCompareOppositeWaysRoundAndEqualOnlyToThemselves() {
		LString a = new LString("26"), b = new LString("73");
		assertTrue(a.compareTo(b) < 0 && b.compareTo(a) > 0);
		// An equal key of the same length compares as 0, and different keys compare in opposite
		// directions.
		assertEquals(0, a.compareTo(new LString("26")));
	}

	private void search(String digits) {
		found.clear();
		T9SearchCache.getInstance().t9Search(digits, result -> {
			for (T9Item item : result) {
				// Each item appears as its number plus either "number" and the matched digits or
				// the per-syllable match array.
				found.add(item.getCcb().getPhoneNumber() + " " + (item.isSearchedByNumberIndex()
						? "number " + item.getMatchNumber() : Arrays.toString(item.getMatchAlphas())));
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ContactBean contact(int id, String pinyin, String number) {
		// Display name and pinyin are set to the same string. The capitals mark where each
		// syllable starts, as the expected matches show.
		ContactBean contact = new ContactBean(id, number);
		contact.setDisplayName(pinyin);
		contact.setPinyin(pinyin);
		return contact;
	}

	private static CallLogBean call(ContactBean contact, String number) {
		// The contact may be null, as for a call from a number that no contact has.
		CallLogBean call = new CallLogBean(0, number);
		call.setAssociatedContact(contact);
		return call;
	}
}
