// Stand-in for the Google Play billing helper's Purchase: its original JSON (orderId, productId, developerPayload) and signature.
package com.soltanor.atingtalk2.google.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson, signature, sku;

	Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		// Only productId is parsed here; the helper's Purchase also reads orderId, token and
		// developerPayload.
		this.sku = new JSONObject(originalJson).getString("productId");
	}

	String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
