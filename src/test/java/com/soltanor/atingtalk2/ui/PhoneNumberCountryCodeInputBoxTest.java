/*
 * Tests the number box's country label and rate on their own, with no activity. setUp initialises
 * the rate controller and binds the box to plain views, and tearDown unbinds it. shown feeds in a
 * typed number and reads the label and rate; picked types a number, sets a country code, and also
 * reads back the rewritten number.
 */
package com.soltanor.atingtalk2.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltanor.atingtalk2.controller.RateController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberCountryCodeInputBoxTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AtingTalkPrefManager pref = new AtingTalkPrefManager(app);
	private final PhoneNumberCountryCodeInputBox box = new PhoneNumberCountryCodeInputBox();
	private TextView label, rate;
	private EditText number;

	@Before
	public void setUp() {
		// The rate controller is set up before the box is bound.
		RateController.getInstance().init(app);
		label = new TextView(app);
		rate = new TextView(app);
		number = new EditText(app);
		box.bind(app, label, rate, number, new View(app));
	}

	@After
	public void tearDown() {
		box.unbind();
	}

	@Test
	public void showsCountryAndRateForFreeInternationalUnmatchedAndLocalNumbers() {
		pref.setFriendListJSONCache("{\"retCode\":200,\"friendList\":{\"10000002\":{\"phoneNumber\":\"10000002\"}}}");
		assertEquals("FREE $0.000", shown("10000002"));
		// 00 is taken as an international prefix, so 44 gives GB.
		assertEquals("GB $0.050", shown("00447911123456"));
		// No country: the local one. 11 digits lose a leading 0 only under code 86: priced as 108765550123.
		assertEquals("US $0.010", shown("+08765550123"));
		assertEquals("US $0.120", shown("8765550123")); // local: priced as 1876...
		// Changing the saved country and firing the shared observable updates the bound box.
		setLocalCountry("86", "CN");
		// A number is shown first, so emptying the box afterwards has a rate to keep.
		shown("10000002");
		assertEquals("CN $0.000", shown("")); // emptied: the saved country, the rate kept
	}

	@Test
	public void pickedCountryReplacesTheCodeInTheTypedNumber() {
		// The typed code 44 is replaced by 49 and the 00 prefix is kept: 0044791112 becomes
		// 0049791112.
		assertEquals("0049791112 DE $0.020", picked("0044791112", "49"));
		assertEquals("+490876 DE $0.020", picked("+0876", "49")); // no code to replace: put in front
		assertEquals("+442079460001 GB $0.020", picked("02079460001", "44")); // local: trunk 0 dropped
	}

	private String shown(String typed) {
		box.changePhoneNumber(typed);
		return label.getText() + " " + rate.getText();
	}

	private String picked(String typed, String code) {
		number.setText(typed);
		box.setCountryCode(code);
		return number.getText() + " " + label.getText() + " " + rate.getText();
	}

	private void setLocalCountry(String code, String abbr) {
		pref.setCountryCode(code);
		pref.setCountryAbbr(abbr);
		// Saves a local country and then fires the shared observable, which is how the bound box
		// learns of the change in this test.
		CountryCodeUtils.observable.setChanged();
		CountryCodeUtils.observable.notifyObservers();
	}
}
