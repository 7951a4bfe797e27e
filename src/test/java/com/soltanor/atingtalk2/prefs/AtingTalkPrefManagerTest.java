/*
 * Drives the preference manager through the app run by the AppHost rule. It covers the token
 * store, the recent-countries queue and the one-time SIP defaults. The reads and writes use raw
 * keys such as "token", "new_token" and the codec keys, so the stored layout is checked as well as
 * the getters.
 */
package com.soltanor.atingtalk2.prefs;

import static com.soltanor.atingtalk2.testing.AppHost.app;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtingTalkPrefManagerTest {

	@Rule
	public AppHost host = new AppHost();

	private AtingTalkPrefManager pref;

	@Before
	public void setUp() {
		pref = new AtingTalkPrefManager(app());
	}

	/** The token is stored encrypted and read back; an old plain one is moved at launch. */
	@Test
	public void tokenKeptEncrypted() {
		MainActivity main = AppHost.signIn();
		// The balance comes from a user-info request made with the token read back.
		assertEquals("$0.500", ((TextView) main.findViewById(R.id.menu_balance)).getText().toString());
		String token = pref.getToken();
		// The text stored under "new_token" must not contain the plain token.
		assertFalse(pref.getPreferenceStringValue("new_token").contains(token));
		pref.setToken(null);
		// Clearing the token and writing it under the plain "token" key imitates an older install;
		// the next launch must move it, emptying "token" while the getter returns the same value.
		pref.setPreferenceStringValue("token", token);
		AppHost.launch(MainActivity.class, null);
		assertNull(pref.getPreferenceStringValue("token"));
		assertEquals(token, pref.getToken());
		assertFalse(pref.getPreferenceStringValue("new_token").contains(token));
	}

	/** At most five recent countries, oldest first; a repeated one moves to the end. */
	@Test
	public void recentCountriesQueue() {
		// A fresh store has no list at all, not an empty one.
		assertNull(pref.getRecentCountries());
		for (String country : "A,B,C,D,E,C".split(",")) {
			pref.addRecentCountries(country);
		}
		// C, added again, moves from third place to last, leaving A B D E C.
		assertEquals(asList("A", "B", "D", "E", "C"), pref.getRecentCountries());
		pref.addRecentCountries("F");
		// A sixth distinct country drops the oldest, A.
		assertEquals(asList("B", "D", "E", "C", "F"), pref.getRecentCountries());
	}

	/** The SIP defaults and codec priorities are written at the first start only. */
	@Test
	public void sipDefaultsAppliedOnce() {
		AppHost.signIn();
		assertEquals("AtingTalk", pref.getPreferenceStringValue("user_agent"));
		// Each default passed is the opposite of the expected value, so an unset key would fail
		// the check.
		assertTrue(pref.getPreferenceBooleanValue("use_3g_out", false));
		assertFalse(pref.getPreferenceBooleanValue("use_anyway_in", true));
		for (String band : new String[] { "nb", "wb" }) {
			assertEquals("5", pref.getPreferenceStringValue("codec_" + band + "_G729/8000/1"));
			assertEquals("1", pref.getPreferenceStringValue("codec_" + band + "_PCMU/8000/1"));
			assertEquals("0", pref.getPreferenceStringValue("codec_" + band + "_opus/48000/1"));
		}
		// A change made after the first start must survive the next launch, showing the defaults
		// are not written again.
		pref.setCodecPriority("G729/8000/1", "nb", "0");
		AppHost.launch(MainActivity.class, null);
		assertEquals("0", pref.getPreferenceStringValue("codec_nb_G729/8000/1"));
	}
}
