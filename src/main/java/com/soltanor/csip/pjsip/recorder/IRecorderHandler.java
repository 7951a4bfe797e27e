/*
 * Contract for a recorder that starts, stops and adds its own details to a broadcast Intent.
 */
package com.soltanor.csip.pjsip.recorder;

import android.content.Intent;

public interface IRecorderHandler {
	public final static int INVALID_RECORDER = -1;

	public void startRecording();

	public void stopRecording();

	public void fillBroadcastWithInfo(Intent broadCast);
}
