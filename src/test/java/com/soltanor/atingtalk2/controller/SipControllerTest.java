/*
 * Sets two SIP accounts in turn on the singleton and reads the stored accounts back through
 * SipProfile.ACCOUNT_URI, so only the second may remain. The stored profile shows how the username
 * and server were turned into the account id and registrar URI. The test then checks how
 * rewriteNumber adds the account's domain.
 */
package com.soltanor.atingtalk2.controller;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.soltanor.csip.api.SipProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipControllerTest {

	@Test
	public void theSipAccountReplacesAnyEarlierOneAndRewritesNumbersToItsDomain() {
		SipController sip = SipController.getInstance();
		sip.initController(RuntimeEnvironment.getApplication());
		sip.setSipAccountInfo("old", "secret", "old.example");
		// The username has spaces and the server a port; the asserts show the spaces trimmed and
		// the port kept only in the registrar URI.
		sip.setSipAccountInfo(" 10000001 ", "secret", "sip.example:5060");

		Cursor accounts = RuntimeEnvironment.getApplication().getContentResolver()
				.query(SipProfile.ACCOUNT_URI, null, null, null, null);
		assertEquals(1, accounts.getCount());
		accounts.moveToFirst();
		SipProfile account = new SipProfile(accounts);
		assertEquals("<sip:10000001@sip.example>", account.acc_id);
		assertEquals("sip:sip.example:5060", account.reg_uri);
		assertEquals(1, account.transport);

		// A bare number gets the account's domain, while one already holding '@' keeps its own
		// domain and only gains the sip: scheme.
		assertEquals("sip:8613800138000@sip.example", sip.rewriteNumber("8613800138000"));
		assertEquals("sip:alice@other.example", sip.rewriteNumber("alice@other.example"));
	}
}
