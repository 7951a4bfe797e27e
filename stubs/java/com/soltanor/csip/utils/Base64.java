// Stands in for the SIP module's Base64 helper (com.soltanor.csip.utils.Base64).
package com.soltanor.csip.utils;

import java.io.IOException;

public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
