// Stand-in for the Google Play billing helper's IabException.
package com.soltanor.atingtalk2.google.utils;

public class IabException extends Exception {

	public IabException(String message) {
		super(message);
	}
}
