// Stand-in for the Google Play billing helper's IabResult: a response code (0 ok) and a message.
package com.soltanor.atingtalk2.google.utils;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// The message is kept as given; the billing helper's IabResult fills an empty message from
		// the response code.
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
