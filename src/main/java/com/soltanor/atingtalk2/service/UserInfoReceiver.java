/*
 * Receives broadcasts asking for a user-info sync with the server, running the sync at once for
 * one action or about a second later for the other.
 */
package com.soltanor.atingtalk2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.soltanor.atingtalk2.controller.UserInfoController;
import com.syrerix.debuglog.DebugLog;

public class UserInfoReceiver extends BroadcastReceiver{
	private final static long DELAY_QUERY_TIME = 1000;
	public static final String ACTION_QUERY_SERVER = "com.soltanor.atingtalk2.service.UserInfoReceiver.queryServer";
	public static final String ACTION_DELAY_QUERY_SERVER = "com.soltanor.atingtalk2.service.UserInfoReceiver.delayQueryServer";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.i("receive query userinfo from server broadcast");
		
		String action = intent.getAction();
		if(action.equals(ACTION_QUERY_SERVER)){
			UserInfoController.getInstance().syncUserInfoFromServer();
		}else if(action.equals(ACTION_DELAY_QUERY_SERVER)){
			// A no-argument Handler binds to the looper of the thread running onReceive, normally
			// the main thread, so the delayed sync runs there after DELAY_QUERY_TIME milliseconds,
			// 1000 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					UserInfoController.getInstance().syncUserInfoFromServer();
				}
			}, DELAY_QUERY_TIME);
			
		}
	}

}
