/*
 * Callback receiving a chosen country's code, abbreviation and name.
 */
package com.soltanor.atingtalk2.ui;

public interface SelectCountryCodeCallback {
    public void run(String code, String abbr, String country);
}
