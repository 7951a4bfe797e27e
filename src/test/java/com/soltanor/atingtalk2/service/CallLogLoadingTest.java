/*
 * Checks the call-log load that ContactService starts when it is bound. The test writes call rows
 * into the phone's CallLog provider, binds the service, reads both call lists through the binder
 * interface, and compares each row as "number type duration".
 */
package com.soltanor.atingtalk2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** ContactService's call-log load, read through its binder. */
@RunWith(RobolectricTestRunner.class)
public class CallLogLoadingTest {

	@Rule
	public AppHost host = new AppHost();

	@Test
	public void loadsNinetyDaysOfTypesOneToThreeOneRowPerNumberNewestFirst() throws Exception {
		// Dates are offsets from the real clock, so the 90-day cutoff is tested at its edges: 89
		// days is kept and 91 days is dropped.
		long now = System.currentTimeMillis(), day = 86400000L;
		// This formatted number and the row below end up as "01012345678" once spaces and dashes
		// are removed. The two rows merge into one entry that takes the newer row's values (type
		// 2, 30 seconds).
		PhoneProvider.addCall("010-1234 5678", 1, now - 3 * day, 20);
		PhoneProvider.addCall("555", 4, now - 2 * day, 9); // voicemail: not a call
		PhoneProvider.addCall("555", 3, now - 4 * day, 0);
		PhoneProvider.addCall("01012345678", 2, now - day, 30);
		// Type 0 is outside 1 to 3, so this row is skipped even though it is recent.
		PhoneProvider.addCall("777", 0, now - day, 5);
		PhoneProvider.addCall("888", 2, now - 91 * day, 10); // older than 90 days
		// A row with an empty number is dropped and produces no entry.
		PhoneProvider.addCall("", 1, now - day, 5);
		PhoneProvider.addCall("999", 2, now - 89 * day, 10);

		IContactService service = IContactService.Stub.asInterface(
				Robolectric.setupService(ContactService.class).onBind(null));
		// Advances the main looper no time at all, which runs only the work that is already
		// posted.
		AppHost.idle(0);

		assertTrue(service.isCallLogsLoaded());
		// One row per cleaned number, newest first. For "555", the type 4 row is dropped, so the
		// older type 3 row represents it.
		assertEquals("[01012345678 2 30, 555 3 0, 999 2 10]", rows(service.getNoRepeatCallLogBeanList()));
		assertEquals(now - day, (long) service.getNoRepeatCallLogBeanList().get(0).getTimestamp());
		// The per-number list keeps every matching row, newest first. It is keyed by the cleaned
		// number, so the raw formatted form finds nothing.
		assertEquals("[01012345678 2 30, 01012345678 1 20]", rows(service.getCallLogBeanListByNumber("01012345678")));
		assertNull(service.getCallLogBeanListByNumber("010-1234 5678"));
	}

	/**
	 * Turns each call into "number type duration" inside the list's "[a, b]" form.
	 */
	private static String rows(List<CallLogBean> calls) {
		List<String> rows = new ArrayList<String>();
		for (CallLogBean call : calls) {
			rows.add(call.getPhoneNumber() + " " + call.getType() + " " + call.getDuration());
		}
		return rows.toString();
	}
}
