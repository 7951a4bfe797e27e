/*
 * Robolectric tests for how SyncServiceContactsWatcher marks contacts held by ContactService as
 * friends. The first test runs two trial users against the server and checks the contacts tab
 * after the app returns to the front. The second feeds friend lists through the cached JSON
 * preference and calls sync directly. bind connects to ContactService, stores the interface in the
 * service field and returns it. rows renders the contacts tab as names with free and photo marks.
 */
package com.soltanor.atingtalk2.watcher;

import static com.soltanor.atingtalk2.testing.AppHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.service.ContactService;
import com.soltanor.atingtalk2.service.IContactService;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;
import com.soltanor.atingtalk2.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SyncServiceContactsWatcherTest {

	@Rule
	public AppHost host = new AppHost();

	private IContactService service;
	private AtingTalkPrefManager pref;

	@Before
	public void setUp() {
		pref = new AtingTalkPrefManager(AppHost.app());
	}

	@Test
	public void twoTrialUsersWithEachOthersNumbersSeeEachOtherAsFreeFriends() throws Exception {
		// A second trial user is made directly through the server and given a sign and a photo.
		// Its number is then saved as a local contact.
		JSONObject b = post("trial", "TrialForm[country_code]", "86");
		String bNumber = b.getString("username"), bToken = b.getString("token");
		post("update-user-info", "access-token", bToken, "User[sign]", "hello", "User[photo]", "iVBORw0KGgo=");
		PhoneProvider.addContact(1, "Bea", bNumber);
		PhoneProvider.addContact(2, "Carl", "13800000001");
		MainActivity main = AppHost.signIn();
		String aNumber = pref.getUsername();
		// The second user adds the signed-in user as a friend, and the reply shows that user
		// online.
		JSONObject bSees = post("updateFriend", "access-token", bToken, "friend", "{\"" + aNumber + "\":{}}");
		assertEquals(1, bSees.getJSONObject("friendList").getJSONObject(aNumber).getInt("online"));

		new Instrumentation().callActivityOnRestart(main); // back in the app: the contacts go up
		AppHost.idle(300);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		AppHost.idle(300);
		// Only the registered contact is marked free and shows a photo; the other keeps its text
		// avatar.
		assertEquals("Bea free photo|Carl|", rows(main));
		// The bean comes from the bound service and must carry the sign, online state and photo
		// address fetched from the server.
		ContactBean bea = bind().getContactByNumber(bNumber);
		assertEquals("hello", bea.getSign());
		assertTrue(bea.isOnline());
		assertTrue(bea.getPhotoURL().startsWith("http://localhost:8998/photo/" + bNumber));

		// Later returns only fetch the friend list: numbers the server dropped are plain contacts.
		post("updateFriend", "access-token", pref.getToken(), "friend", "{}");
		new Instrumentation().callActivityOnRestart(main);
		AppHost.idle(300);
		// The same bean object is updated in place: it is no longer a friend or online, while the
		// row still shows a photo.
		assertFalse(bea.isFriend());
		assertFalse(bea.isOnline());
		assertEquals("Bea photo|Carl|", rows(main));
	}

	@Test
	public void theCachedListAppliesFirstAndOnlyAnAcceptedListChangesFriends() throws Exception {
		PhoneProvider.addContact(1, "Bea", "13800000001");
		PhoneProvider.addContact(2, "Carl", "138-0000 0002");
		// A username with an expired token makes the server refuse the sync, so only the cached
		// list can apply.
		pref.setUsername("10000099").setToken("expired");
		String cached = friendList("13800000001", 2);
		pref.setFriendListJSONCache(cached);
		bind(); // contacts load; the server refuses the expired token
		// The second contact was stored with separators, yet it is found by plain digits.
		ContactBean bea = service.getContactByNumber("13800000001"), carl = service.getContactByNumber("13800000002");
		assertTrue(bea.isFriend() && bea.isOnline() && !carl.isFriend());
		assertEquals("hi", bea.getSign());
		assertNull(bea.getPhotoURL()); // an empty photo keeps the text avatar
		// The refused request leaves the cached JSON as it was.
		assertEquals(cached, pref.getFriendListJSONCache());

		pref.setFriendListJSONCache("{\"retCode\":500,\"msg\":\"\",\"friendList\":{}}");
		// A cached reply with retCode 500 is not an accepted list, so sync keeps the existing
		// friend flags.
		SyncServiceContactsWatcher.getInstance().sync();
		assertTrue(bea.isFriend());

		pref.setFriendListJSONCache(friendList("13800000002", 0));
		// An accepted list naming only the other number, with online 0, moves the mark: the first
		// contact loses friend and online state, and the second becomes an offline friend.
		SyncServiceContactsWatcher.getInstance().sync();
		assertFalse(bea.isFriend() || bea.isOnline());
		assertTrue(carl.isFriend() && !carl.isOnline());
	}

	/**
	 * This builds a retCode 200 reply with one entry under a fixed key. The number comes from the
	 * phoneNumber field, the sign is always hi, and emotion and photo are empty.
	 */
	private static String friendList(String number, int online) {
		return "{\"retCode\":200,\"msg\":\"ok\",\"friendList\":{\"key\":{\"phoneNumber\":\"" + number
				+ "\",\"online\":" + online + ",\"sign\":\"hi\",\"emotion\":\"\",\"photo\":\"\"}}}";
	}

	private IContactService bind() {
		AppHost.app().bindService(new Intent(AppHost.app(), ContactService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IContactService.Stub.asInterface(binder);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback runs on the main looper, so the idle is needed before service
		// holds the interface. Each call overwrites the field.
		AppHost.idle(100);
		return service;
	}

	/** The contacts tab's visible rows: name, free mark, photo in place of the text avatar. */
	private static String rows(MainActivity main) {
		ViewGroup list = main.findViewById(R.id.pb_listvew);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A visible free mark adds " free", and a hidden text avatar counts as a photo shown.
			rows.append(((TextView) row.findViewById(R.id.contacts_name)).getText())
					.append(row.findViewById(R.id.is_free_cb).getVisibility() == View.VISIBLE ? " free" : "")
					.append(row.findViewById(R.id.contacts_photo_text).getVisibility() == View.VISIBLE ? "" : " photo")
					.append('|');
		}
		return rows.toString();
	}

}
