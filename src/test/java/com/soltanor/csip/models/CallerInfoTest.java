/*
 * A Robolectric test for CallerInfo.getCallerInfoFromSipUri. The number in a SIP address is looked
 * up among contacts through the contact service that CallerInfo.init binds. The result holds the
 * contact's name and bean when the number is known and the bare number otherwise, and an empty
 * address gives the shared EMPTY object.
 */
package com.soltanor.csip.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerInfoTest {

	@Rule
	public AppHost host = new AppHost();

	@Test
	public void aSipUriGivesTheContactsNameAndBeanElseTheNumber() {
		PhoneProvider.addContact(1, "张伟", "139-1234 5678");
		CallerInfo.init(AppHost.app()); // the SIP side binds the contact service at its start
		// The idle lets the bind and the contact load finish before any look-up.
		AppHost.idle(100);

		// The quoted display name is ignored; the number matches the contact stored with
		// separators and without a country code.
		CallerInfo known = CallerInfo.getCallerInfoFromSipUri(AppHost.app(), "\"x\" <sip:+8613912345678@sip.example>");
		assertEquals("张伟", known.name);
		assertEquals(1, known.contactBean.getContactId());
		assertEquals("+8613912345678", known.phoneNumber);
		assertTrue(known.contactExists);

		// An unknown number becomes its own display name, with no bean.
		CallerInfo unknown = CallerInfo.getCallerInfoFromSipUri(AppHost.app(), "sip:15000000000@sip.example");
		assertEquals("15000000000", unknown.name);
		assertNull(unknown.contactBean);
		assertFalse(unknown.contactExists);
		assertSame(CallerInfo.EMPTY, CallerInfo.getCallerInfoFromSipUri(AppHost.app(), ""));
	}
}
