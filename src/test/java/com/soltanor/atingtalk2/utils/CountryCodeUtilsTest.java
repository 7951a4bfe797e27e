/*
 * Robolectric tests for CountryCodeUtils over its countryCodeList strings. They cover lookup by
 * abbreviation, matching a number to a calling code, swapping a number's code, and turning typed
 * numbers into dialled ones. Saved preferences steer which country wins a shared code, which
 * default code is used, and which numbers count as friends.
 */
package com.soltanor.atingtalk2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeUtilsTest {

	private final CountryCodeUtils ccu = new CountryCodeUtils(RuntimeEnvironment.getApplication());
	private final AtingTalkPrefManager pref = new AtingTalkPrefManager(RuntimeEnvironment.getApplication());

	/**
	 * This maps the -1 not-found index to null, so a failed lookup reads as null in the assert
	 * message rather than throwing on the array.
	 */
	private String country(int index) {
		return index == -1 ? null : ccu.countryCodeList[index];
	}

	@Test
	public void abbreviationsMatchInAnyCaseAndUnknownOnesMatchNothing() {
		assertEquals("China (+86)", country(ccu.findIndexByAbbr("cn")));
		assertEquals(-1, ccu.findIndexByAbbr("XX"));
		assertEquals(-1, ccu.findIndexByAbbr(null));
	}

	@Test
	public void aNumberTakesTheLongestCallingCodeAndASharedOneTheSavedCountryElseTheFirst() {
		// 1 (Canada, before it) and 1809 (Dominican Republic, before United States) both match.
		assertEquals("Dominican Republic (+1809)", country(ccu.findIndexByNumber("18095551234")));
		assertEquals("United States (+1)", country(ccu.findIndexByNumber("12125551234")));
		pref.setCountryAbbr("CN");
		// With CN saved, no +1 entry matches the saved country, so the first +1 country in list
		// order wins.
		assertEquals("Canada (+1)", country(ccu.findIndexByNumber("12125551234")));
		assertEquals(-1, ccu.findIndexByNumber("999123"));
	}

	@Test
	public void aNewCodeReplacesTheMatchedOneOrPrefixesAnUnknownOneOrFollowsPlusForALocalNumber() {
		// Here the leading 00 is kept and the matched 86 becomes 44. +999 matches no code, so 44
		// is put right after the plus. A leading 0 marks a local number, whose 0 gives way to +44.
		assertEquals("00447911123456", ccu.replaceCountryCode("00867911123456", "44"));
		assertEquals("+44999123", ccu.replaceCountryCode("+999123", "44"));
		assertEquals("+447911123456", ccu.replaceCountryCode("07911123456", "44"));
	}

	@Test
	public void theDialledNumberIsAFriendsAsTypedAnInternationalOnesDigitsOrTheSavedCodeAndLocalDigits() {
		// Spaces are dropped and the leading 0 is replaced by the saved code, 1 before any is
		// saved. After 44 is saved, the same input gives 447911123456.
		assertEquals("17911123456", ccu.normalCalloutProcess("07911 123456"));
		pref.setCountryCode("44");
		assertEquals("447911123456", ccu.normalCalloutProcess("07911 123456"));
		// International input loses its plus and separators and keeps its own code.
		assertEquals("8613800138000", ccu.normalCalloutProcess("+86 138-0013-8000"));

		// A number in the cached friend list matches ignoring separators, and is dialled as typed
		// minus spaces, with no code added.
		pref.setFriendListJSONCache("{\"retCode\":200,\"friendList\":{\"010000002\":{\"phoneNumber\":\"0-1000-0002\"}}}");
		assertTrue(ccu.isFreeCall("010 000 002"));
		assertFalse(ccu.isFreeCall("010000003"));
		assertEquals("010000002", ccu.normalCalloutProcess("010 000 002"));
	}
}
