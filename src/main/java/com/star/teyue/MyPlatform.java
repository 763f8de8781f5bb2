/*
 * A share platform whose name is read from the app_name string resource each time getName is
 * called.
 */
package com.star.teyue;

import android.content.Context;
import cn.sharesdk.framework.CustomPlatform;

/**
 * The app's own share platform, registered with Socialization; it goes by the app's name.
 */
public class MyPlatform extends CustomPlatform {

	public MyPlatform(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return context.getString(R.string.app_name);
	}
}
