/* Stand-in for the Baidu map SDK initialiser: the stand-in map needs no setup. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
