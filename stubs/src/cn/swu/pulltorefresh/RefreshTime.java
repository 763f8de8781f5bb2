/* Replacement for the pull-to-refresh swipe list's RefreshTime: keeps the last refresh time in preferences. */
package cn.swu.pulltorefresh;

import android.content.Context;

public class RefreshTime {

	private static final String PREFS = "refresh_time";

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("time", "");
	}

	public static void setRefreshTime(Context context, String time) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("time", time).commit();
	}
}
