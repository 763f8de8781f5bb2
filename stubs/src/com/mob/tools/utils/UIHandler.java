/* Stand-in for the Mob tools UIHandler: delivers a message to the given callback on the main thread after the delay. */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

	public static boolean sendEmptyMessageDelayed(int what, long delayMillis, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessageDelayed(what, delayMillis);
	}
}
