/*
 * Abstract Android Service subclass that adds only a package-name constant for its subclasses.
 */
package com.soltanor.atingtalk2.service;

import android.app.Service;

/**
 * Base of the app's services. SELF_PACKAGE is the app's own package, the only caller a service's
 * binder accepts.
 */
public abstract class BaseService extends Service {

	public static final String SELF_PACKAGE = "com.soltanor.atingtalk2";
}
