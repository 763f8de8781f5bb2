/*
 * Stand-in for the Getui push SDK's PushManager: a push service. initialize() hands the app's
 * receiver its client id the way the service does, as a broadcast with action 10002; the id is
 * made once per install and kept in this stand-in's own preferences.
 */
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

	private static PushManager sInstance;

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push_client", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent("com.igexin.sdk.action.teyue");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		// Sends nothing. It only reports whether both ids were given.
		return taskid != null && messageid != null;
	}
}
