// Stands in for the SIP module's SIP URI helper (com.soltanor.csip.api.SipUri).
package com.soltanor.csip.api;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUri {

	// ["Name"] [<] [scheme:] user [@domain] [;params] [>]
	private static final Pattern CONTACT = Pattern.compile(
			"^(?:\"?([^\"<]*?)\"?\\s*<)?\\s*(?:(sips?|tel):)?([^@;>]*)(?:@([^;>]*))?[^>]*>?\\s*$");

	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String userName = "";
		public String domain = "";
		public String scheme = "sip";

		public String getReadableSipUri() {
			String uri = scheme + ":";
			if (TextUtils.isEmpty(userName)) {
				return uri + domain;
			}
			return TextUtils.isEmpty(domain) ? uri + userName : uri + userName + "@" + domain;
		}
	}

	public static String encodeUser(String user) {
		return Uri.encode(user, "&=+$,;?/");
	}

	public static ParsedSipContactInfos parseSipContact(String sipUri) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (sipUri == null) {
			return infos;
		}
		Matcher m = CONTACT.matcher(sipUri.trim());
		if (m.matches()) {
			if (m.group(1) != null) {
				infos.displayName = m.group(1).trim();
			}
			if (m.group(2) != null) {
				infos.scheme = m.group(2);
			}
			infos.userName = Uri.decode(m.group(3).trim());
			if (m.group(4) != null) {
				infos.domain = m.group(4).trim();
			}
		}
		return infos;
	}

	/**
	 * The user part when it is a phone number (digits, an optional leading '+', '.' and '-'), else null.
	 */
	public static String getPhoneNumber(ParsedSipContactInfos infos) {
		if (infos == null || !PhoneNumberUtils.isGlobalPhoneNumber(infos.userName)) {
			return null;
		}
		return infos.userName;
	}
}
