/*
 * Inits the RateController singleton with the test application and checks rate lookup: each number
 * takes the rate of its longest matching prefix, printed in dollars to three places, and an
 * unmatched number gives $0.000.
 */
package com.soltanor.atingtalk2.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateControllerTest {

	@Test
	public void ratesComeFromTheLongestPrefixRoundedToThreePlaces() {
		RateController rates = RateController.getInstance();
		rates.init(RuntimeEnvironment.getApplication());

		// Both this number and the next start with "1" yet get different rates, which only a
		// longer prefix can explain.
		assertEquals("$0.120", rates.getRateByNumber("18765550100").toString());
		assertEquals("$0.010", rates.getRateByNumber("12125550199").toString());
		assertEquals("$0.013", rates.getRateByNumber("8613800138000").toString());
		assertEquals("$0.000", rates.getRateByNumber("999").toString());
	}
}
