// Stands in for the SIP module's service interface (com.soltanor.csip.api.ISipService); same-process binder only.
package com.soltanor.csip.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface ISipService {

	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	abstract class Stub extends Binder implements ISipService {

		public static ISipService asInterface(IBinder obj) {
			// A binder from another process gives null here, unlike an AIDL stub, which wraps it
			// in a proxy.
			return obj instanceof ISipService ? (ISipService) obj : null;
		}
	}
}
