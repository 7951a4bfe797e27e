/*
 * Keeps a country label and a call-rate text in step with a phone-number field. Each time the
 * number is processed, it works out the country: free calls show FREE and a zero rate, numbers
 * with an international prefix are matched by their leading digits, and other numbers use the
 * local country. bind() must run first; it stores the views and registers with the shared country
 * observable. Its update() reloads the local default and recomputes the view. unbind() removes the
 * registration, which the static observable would otherwise keep.
 */
package com.soltanor.atingtalk2.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltanor.atingtalk2.controller.RateController;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;
import com.syrerix.debuglog.DebugLog;

import java.util.Observable;
import java.util.Observer;

public class PhoneNumberCountryCodeInputBox implements Observer {

	private TextView textCountryCode = null;

	private EditText phone_view = null;

	private TextView rate;

	private CountryCodeUtils countryCodeUtils = null;

	private String defaultCountryCodeAbbr;

	private Context ctx;

	public PhoneNumberCountryCodeInputBox() {

	}

	/**
	 * Also sets the initial label and rate from the field's current text.
	 */
	public void bind(Context ctx, TextView textCountryCode, TextView rate,
			EditText phone_view, View countryCodeGroup) {
		CountryCodeUtils.observable.addObserver(this);

		this.textCountryCode = textCountryCode;
		this.phone_view = phone_view;
		this.rate = rate;
		this.ctx = ctx;

		countryCodeUtils = new CountryCodeUtils(ctx);
		defaultCountryCodeAbbr = countryCodeUtils.getLocalCountryCodeAbbr();

		countryCodeGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's result rewrites the number's country code in place, which
				// recomputes label and rate.
				countryCodeUtils.buildSelectCountryCodeUI(
						new SelectCountryCodeCallback() {

							@Override
							public void run(String countryCode,
									String countryCodeAbbr, String countryName) {
								setCountryCode(countryCode);
							}

						}, false);
			}

		});

		updateView();

	}

	private void setDefaultCountryCodeSelection() {
		if (defaultCountryCodeAbbr != null) {
			textCountryCode.setText(defaultCountryCodeAbbr.toUpperCase());
		}
	}

	/**
	 * An empty number only resets the label to the local default; the rate text keeps its last
	 * value.
	 */
	public void changePhoneNumber(String cmd) {

		if (cmd.equals("")) {
			setDefaultCountryCodeSelection();
		} else {

			processChange(cmd);
		}

	}

	/**
	 * The abbreviation stays null only for a prefixed number whose digits match no known country.
	 * That case falls back to the local country and trims a leading trunk digit first. For
	 * example, with local code "86", "01012345678" becomes "1012345678", then "861012345678".
	 */
	private void processChange(String cmd) {
		String countryCodeAbbr = null;

		String fullphone_string = cmd;

		if (!countryCodeUtils.isFreeCall(cmd)) {

			if (countryCodeUtils.hasInternationalPrefix(fullphone_string)) {
				fullphone_string = countryCodeUtils
						.removeInternationalPrefix(fullphone_string);

				int countryCodeIndex = countryCodeUtils
						.findIndexByNumber(fullphone_string);

				if (countryCodeIndex > -1) {
					countryCodeAbbr = countryCodeUtils.countryAbbrs[countryCodeIndex];
				}

			} else {
				countryCodeAbbr = countryCodeUtils.getLocalCountryCodeAbbr()
						.toUpperCase();

				fullphone_string = countryCodeUtils.getLocalCountryCodeValue()
						+ fullphone_string;
			}
		} else {
			countryCodeAbbr = "FREE";
		}

		RateController rateController = RateController.getInstance();

		if (countryCodeAbbr != null) {
			setCountryCodeSelectionByAbbr(countryCodeAbbr);

			if (countryCodeAbbr.equals("FREE")) {
				rate.setText("$0.000");
			} else {
				CharSequence r = rateController
						.getRateByNumber(fullphone_string);

				rate.setText(r);
			}
		} else {
			setDefaultCountryCodeSelection();

			if ("1".equals(countryCodeUtils.getLocalCountryCodeValue())) {
				if (fullphone_string.length() == 11
						&& fullphone_string.startsWith("1")) {
					fullphone_string = fullphone_string.substring(1);
				}

			} else if ("86".equals(countryCodeUtils.getLocalCountryCodeValue())) {
				if (fullphone_string.length() == 11
						&& fullphone_string.startsWith("0")) {
					fullphone_string = fullphone_string.substring(1);
				}
			}

			fullphone_string = countryCodeUtils.getLocalCountryCodeValue()
					+ fullphone_string;

			CharSequence r = rateController.getRateByNumber(fullphone_string);

			rate.setText(r);
		}
	}

	private void setCountryCodeSelectionByAbbr(String countryAbbr) {
		textCountryCode.setText(countryAbbr);
	}

	/**
	 * Replaces the country code inside the typed number, then recomputes label and rate from the
	 * new text.
	 */
	public void setCountryCode(String countryCode) {
		String phone_number = phone_view.getText().toString();

		phone_number = countryCodeUtils.replaceCountryCode(phone_number,
				countryCode);

		phone_view.setText(phone_number);

		processChange(phone_number);
	}

	public void unbind() {
		CountryCodeUtils.observable.deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Picks up a local country changed elsewhere, such as the start dialog.
		defaultCountryCodeAbbr = countryCodeUtils.getLocalCountryCodeAbbr();

		updateView();
	}

	private void updateView() {
		DebugLog.i("update input box view country abbr:" + defaultCountryCodeAbbr);

		processChange(phone_view.getText().toString());
	}
}
