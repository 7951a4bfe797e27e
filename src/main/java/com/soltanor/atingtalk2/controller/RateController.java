/*
 * Loads call rates from a string array resource into a Trie keyed by number prefix, then formats
 * the rate found for a dialled number as dollars with three decimals.
 */
package com.soltanor.atingtalk2.controller;

import android.content.Context;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.utils.Trie;

import java.math.BigDecimal;

public class RateController {
	static RateController rateController = new RateController();

	Trie<String> trie = new Trie<String>();

	public void init(Context ctx) {
		try {
			initRate(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initRate(Context ctx) throws Exception {

		String[] _rates = ctx.getResources().getStringArray(R.array.rates);
		for (String s : _rates) {
			// each entry is "prefix:rate"
			int cut = s.indexOf(':');

			// "86:0.0125" gives key "86" and value "0.0125"; an entry without ':' makes
			// subSequence throw, and init's catch leaves the later entries unloaded.
			trie.insert(s.subSequence(0, cut).toString(), s.subSequence(cut + 1, s.length()).toString());
		}
	}

	public static RateController getInstance() {
		return rateController;
	}

	public CharSequence getRateByNumber(String number) {
		String rate = trie.get(number);

		String rate_text = "";

		if (rate != null) {
			// Rounds half-up to three places, so "0.0125" becomes 0.013 and shows as "$0.013";
			// when no rate is found the text is "$0.000".
			BigDecimal decimal = new BigDecimal(rate);
			double d2 = decimal.setScale(3, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			rate_text = String.format("$%.3f", d2);
		} else {
			rate_text = "$0.000";
		}

		return rate_text;
	}
}
