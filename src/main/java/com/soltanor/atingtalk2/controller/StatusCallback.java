/*
 * Callback that receives an outcome: SUCCESS (1), CANCEL (0) or FAILED (-1).
 */
package com.soltanor.atingtalk2.controller;

public interface StatusCallback {
	public static int SUCCESS = 1;
	public static int CANCEL = 0;
	public static int FAILED = -1;

	public void run(int status);
}
