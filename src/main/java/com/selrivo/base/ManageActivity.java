/*
 * A process-wide static map from a caller-chosen name to an activity. Entries stay until they are
 * replaced or removed.
 */
package com.selrivo.base;

import android.app.Activity;

import java.util.HashMap;

/**
 * Live activities by name. Adding null under a name removes it.
 */
public class ManageActivity {

	private static HashMap<String, Activity> activities = new HashMap<String, Activity>();

	public static void addActivity(String key, Activity activity) {
		if (activity == null)
			activities.remove(key);
		else
			activities.put(key, activity);
	}

	/**
	 * Returns null for a name never added or since removed.
	 */
	public static Activity getActivity(String key) {
		return activities.get(key);
	}
}
