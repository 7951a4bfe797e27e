/*
 * Runs ContactService end to end against the in-memory phone providers and the local app server.
 * Most tests bind through the app as a client would, with bind() idling the main looper until the
 * connection hands back the binder. The tests cover the loaded contact and call lists, their
 * cross-process form, how names and numbers are normalised, the delayed reload after provider
 * changes, missing providers, and the partial lists that observers on Global receive during a
 * load. The string helpers at the end flatten beans so a whole list can be compared in one
 * assertion.
 */
package com.soltanor.atingtalk2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.soltanor.atingtalk2.global.Global;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.ContactListObservers;
import com.soltanor.atingtalk2.observers.NoRepeatCallLogListObservers;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {

	@Rule
	public AppHost host = new AppHost();

	/**
	 * Set by the ServiceConnection in bind(). It stays null if the service never connects within
	 * the idled time.
	 */
	private IBinder binder;
	/**
	 * JUnit makes a new instance for each test, so every test gets its own reference time.
	 */
	private final long now = System.currentTimeMillis();

	@Test
	public void aBoundClientGetsContactsAndCallLogsOnceLoaded() throws Exception {
		PhoneProvider.addContact(1, "张伟", "139-1234 5678");
		// "139-1234 5678" and "13912345678" clean to the same number and merge. The newer row
		// (type 2, 95 seconds, at now - 100000) comes first, and "+44 20 7946 0958" keeps its plus
		// and follows as "+442079460958".
		PhoneProvider.addCall("139-1234 5678", 1, now - 300000, 30);
		PhoneProvider.addCall("+44 20 7946 0958", 3, now - 200000, 0);
		PhoneProvider.addCall("13912345678", 2, now - 100000, 95);
		IContactService service = IContactService.Stub.asInterface(bind());

		assertTrue(service.isContactsLoaded() && service.isCallLogsLoaded());
		assertEquals("[张伟]", names(service.getContactList()));
		// A cleaned number finds the contact even though the provider stores it with dashes and
		// spaces.
		assertEquals("张伟", service.getContactByNumber("13912345678").getDisplayName());
		List<CallLogBean> calls = service.getNoRepeatCallLogBeanList();
		assertEquals("13912345678 2 95,+442079460958 3 0,", calls(calls));
		assertEquals("张伟", calls.get(0).getAssociatedContact().getDisplayName());
		assertEquals("13912345678 2 95,13912345678 1 30,", calls(service.getCallLogBeanListByNumber("13912345678")));
		assertNull(service.getCallLogBeanListByNumber("139-1234 5678"));
	}

	@Test
	public void aClientInAnotherProcessGetsTheSameThroughParcels() throws Exception {
		PhoneProvider.addContact(1, "张伟", "13912345678");
		PhoneProvider.addCall("13912345678", 2, now - 100000, 95);
		final IBinder local = bind();
		// A Binder with no attached interface makes asInterface build a proxy. Every call is then
		// written into a Parcel and forwarded to the real binder, so contacts and calls must
		// survive a Parcel round trip, including a call's associated contact.
		IContactService remote = IContactService.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		});
		assertTrue(remote.isContactsLoaded() && remote.isCallLogsLoaded());
		ContactBean contact = remote.getContactByNumber("13912345678");
		assertEquals("张伟 ZhangWei ZW 1", contact.getDisplayName() + " " + contact.getPinyin() + " "
				+ contact.getFisrtSpell() + " " + contact.getContactId());
		assertEquals("[张伟]", names(remote.getContactList()));
		CallLogBean call = remote.getNoRepeatCallLogBeanList().get(0);
		assertEquals("13912345678 2 95,", calls(remote.getCallLogBeanListByNumber("13912345678")));
		assertEquals("13912345678 张伟", call.getAssociatedContact().getPhoneNumber() + " "
				+ call.getAssociatedContact().getDisplayName());
	}

	@Test
	public void contactRowsGetPinyinInitialsCleanNumbersAndPhotoAddresses() throws Exception {
		// The name is trimmed and the number is stripped to "+8613912345678". Contact 4 has an
		// empty number and is left out, which is why three contacts remain.
		PhoneProvider.addContact(1, " 张伟 ", "+86 139-1234 5678");
		PhoneProvider.addContact(2, "john smith", "13800000002");
		PhoneProvider.addContact(3, "Mary-Ann Lee - Work", "13800000003");
		PhoneProvider.addContact(4, "No Number", "");
		// Only contact 2 has a photo, so only it gets a content URI as its photo address. The
		// others report null.
		PhoneProvider.setPhoto(2, new byte[] { 1 });
		List<ContactBean> contacts = IContactService.Stub.asInterface(bind()).getContactList();
		assertEquals(3, contacts.size());
		// Latin names get capitalised words as pinyin ("john smith" becomes "JohnSmith", initials
		// "JS"). Hyphens and spaces are dropped, so "Mary-Ann Lee - Work" becomes
		// "MaryAnnLeeWork", initials "MALW".
		assertEquals("张伟 ZhangWei ZW +8613912345678 null|john smith JohnSmith JS 13800000002 "
				+ "content://com.android.contacts/contacts/2|Mary-Ann Lee - Work MaryAnnLeeWork MALW 13800000003 null|",
				describe(contacts));
	}

	@Test
	public void providerChangesReloadFiveSecondsAfterTheLastChange() throws Exception {
		// Binds before any rows exist, so the first load finishes empty and only notifyChange can
		// bring the new rows in.
		IContactService service = IContactService.Stub.asInterface(bind());
		PhoneProvider.addContact(1, "Ann", "13800000001");
		notifyChange(ContactsContract.Contacts.CONTENT_URI);
		AppHost.idle(3000);
		PhoneProvider.addContact(2, "Ben", "13800000002");
		// The second change comes 3000 ms after the first and restarts the wait. After a further
		// 4900 ms nothing has reloaded yet. At 5000 ms after the last change, both contacts appear
		// together.
		notifyChange(ContactsContract.Contacts.CONTENT_URI);
		AppHost.idle(4900);
		assertEquals("[]", names(service.getContactList()));
		AppHost.idle(100);
		assertEquals("[Ann, Ben]", names(service.getContactList()));

		PhoneProvider.addCall("13800000001", 2, now, 60);
		// Call-log changes follow the same five-second wait on their own URI.
		notifyChange(CallLog.Calls.CONTENT_URI);
		AppHost.idle(4900);
		assertEquals(0, service.getNoRepeatCallLogBeanList().size());
		AppHost.idle(100);
		assertEquals("13800000001 2 60,", calls(service.getNoRepeatCallLogBeanList()));
	}

	@Test
	public void withoutThePhonesProvidersBothLoadsFinishEmpty() throws Exception {
		// Removes the providers that AppHost registered. The loads must still mark themselves
		// finished, with empty lists rather than an error.
		ShadowContentResolver.reset(); // no Contacts or CallLog provider: their queries give null
		IContactService service = IContactService.Stub.asInterface(bind());
		assertTrue(service.isContactsLoaded() && service.isCallLogsLoaded());
		assertEquals("[]", names(service.getContactList()));
		assertEquals(0, service.getNoRepeatCallLogBeanList().size());
	}

	@Test
	public void thePartialListsSentEarlyKeepTheirRowsAfterTheLoadsEnd() throws Exception {
		// The offset now - i gives each call a distinct date, and the numbers differ, so none
		// merge. Both loads produce 101 rows.
		for (int i = 0; i < 101; i++) {
			PhoneProvider.addContact(i, "Ann" + i, "1380000" + (1000 + i));
			PhoneProvider.addCall("1390000" + (1000 + i), 2, now - i, 60);
		}
		final List<List<?>> partial = new ArrayList<List<?>>();
		Global.getInstance().addContactsObserver(new ContactListObservers() {
			public void update(BaseObservable observable, ArrayList<ContactBean> data) {
				// Keeps only the updates sent before the load reports itself finished.
				if (!observable.isFinished()) {
					partial.add(data);
				}
			}
		});
		Global.getInstance().addNoRepeatCallLogObserver(new NoRepeatCallLogListObservers() {
			public void update(BaseObservable observable, ArrayList<CallLogBean> data) {
				if (!observable.isFinished()) {
					partial.add(data);
				}
			}
		});
		bind();
		// Exactly one unfinished update is sent per list. Each list still holds all 101 rows when
		// read after the loads end, so the load must not empty or refill the list objects it has
		// already sent.
		assertEquals(2, partial.size());
		assertEquals(101, partial.get(0).size());
		assertEquals(101, partial.get(1).size());
	}

	private IBinder bind() {
		// BIND_AUTO_CREATE creates the service if needed. Robolectric delivers onServiceConnected
		// on the main looper, so the idle below also runs the connection and the loads it starts.
		AppHost.app().bindService(new Intent(AppHost.app(), ContactService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder = service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		AppHost.idle(100);
		return binder;
	}

	private static void notifyChange(android.net.Uri uri) {
		AppHost.app().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * The builder already holds "[", so a length over 1 means a name has been written and the next
	 * one needs a separator.
	 */
	private static String names(List<ContactBean> contacts) {
		StringBuilder s = new StringBuilder("[");
		for (ContactBean c : contacts) {
			s.append(s.length() > 1 ? ", " : "").append(c.getDisplayName());
		}
		return s.append(']').toString();
	}

	private static String describe(List<ContactBean> contacts) {
		StringBuilder s = new StringBuilder();
		for (ContactBean c : contacts) {
			s.append(c.getDisplayName()).append(' ').append(c.getPinyin()).append(' ').append(c.getFisrtSpell())
					.append(' ').append(c.getPhoneNumber()).append(' ').append(c.getPhotoURL()).append('|');
		}
		return s.toString();
	}

	private static String calls(List<CallLogBean> calls) {
		StringBuilder s = new StringBuilder();
		for (CallLogBean c : calls) {
			s.append(c.getPhoneNumber()).append(' ').append(c.getType()).append(' ').append(c.getDuration()).append(',');
		}
		return s.toString();
	}
}
