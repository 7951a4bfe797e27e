// Stands in for the SIP module's service (com.soltanor.csip.service.SipService); no SIP stack, it keeps the calls asked for.
package com.soltanor.csip.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.soltanor.csip.api.ISipService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SipService extends Service {

	public static class SameThreadException extends Exception {
	}

	public static class Call {
		public final String callee;
		public final int accountId;

		Call(String callee, int accountId) {
			this.callee = callee;
			this.accountId = accountId;
		}
	}

	private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	public static List<Call> getCalls() {
		return calls;
	}

	private final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) {
			android.util.Log.i("SipService", "call " + callee + " with account " + accountId);
			// The options bundle is ignored here and no call is placed.
			calls.add(new Call(callee, accountId));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
