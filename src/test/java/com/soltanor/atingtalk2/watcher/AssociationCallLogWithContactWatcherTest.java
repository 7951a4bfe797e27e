/*
 * Robolectric tests for AssociationCallLogWithContactWatcher, which links call log entries to
 * contacts. The first test fills PhoneProvider, signs in and reads the call log and contacts tabs
 * row by row. The second sends Global's observer notifications directly to show that links form
 * only once both lists report finished loading. The rows helper turns a list's child views into
 * name, number and an optional recent mark per row.
 */
package com.soltanor.atingtalk2.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.global.Global;
import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;
import com.soltanor.atingtalk2.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssociationCallLogWithContactWatcherTest {

	@Rule
	public AppHost host = new AppHost();

	@Test
	public void callsNameTheirContactAndTheLastCalledOfAContactsNumbersIsMarkedRecent() {
		long now = System.currentTimeMillis();
		PhoneProvider.addContact(7, "Dan", "13800000007");
		PhoneProvider.addContact(7, "Dan", "+86 139 0000 0007");
		PhoneProvider.addContact(8, "Eve", "13800000008");
		// Contact 7 owns two numbers. The newest call goes to its second number written without
		// spaces or country code, and the incoming call to contact 8 is the oldest.
		PhoneProvider.addCall("13900000007", 2, now - 1000, 10);
		PhoneProvider.addCall("13800000007", 2, now - 2000, 10);
		PhoneProvider.addCall("13800000008", 1, now - 3000, 10);
		MainActivity main = AppHost.signIn();
		// Both calls to contact 7 are named after it, including the one to its stored +86 number
		// dialled without the country code.
		assertEquals("Dan 13900000007|Dan 13800000007|",
				rows(main.findViewById(R.id.calllog_list), R.id.name, R.id.number, 0));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// The idle after switching to the contacts tab lets its list build. The +86 number, shown
		// without spaces, carries the recent mark as the most recently called of contact 7's
		// numbers.
		AppHost.idle(300);
		assertEquals("Dan 13800000007|Dan +8613900000007 Recent|Eve 13800000008|", rows(
				main.findViewById(R.id.pb_listvew), R.id.contacts_name, R.id.contacts_number, R.id.mark_contact_recent));
	}

	@Test
	public void linkingWaitsUntilBothListsHaveFinishedLoading() {
		// quickStartWatch runs first so the watcher is listening when the notifications below are
		// sent.
		AssociationCallLogWithContactWatcher.getInstance().quickStartWatch(AppHost.app());
		CallLogBean call = new CallLogBean(1, "13800000007");
		ContactBean dan = new ContactBean(7, "+86 138 0000 0007");
		Global.getInstance().notifyNoRepeatCallLogObservers(new ArrayList<>(Arrays.asList(call)), true, true);
		// The call list comes flagged finished but the contact list does not, so no link may form
		// yet.
		Global.getInstance().notifyContactsObservers(new ArrayList<>(Arrays.asList(dan)), false, true);
		AppHost.idle(100);
		assertNull(call.getAssociatedContact());
		// Once the contact list is flagged finished too, the call links to the bean, matching
		// despite the +86 and the spaces.
		Global.getInstance().notifyContactsObservers(new ArrayList<>(Arrays.asList(dan)), true, true);
		AppHost.idle(100);
		assertSame(dan, call.getAssociatedContact());
	}

	/**
	 * A recentMark of 0 means there is no mark to read. Otherwise a row counts as recent only when
	 * its mark view exists and is visible.
	 */
	private static String rows(ViewGroup list, int name, int number, int recentMark) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View mark = recentMark == 0 ? null : row.findViewById(recentMark);
			rows.append(((TextView) row.findViewById(name)).getText()).append(' ')
					.append(((TextView) row.findViewById(number)).getText())
					.append(mark != null && mark.getVisibility() == View.VISIBLE ? " Recent" : "").append('|');
		}
		return rows.toString();
	}
}
