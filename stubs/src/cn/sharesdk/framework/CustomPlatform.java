/* Stand-in for ShareSDK's CustomPlatform: the supertype of an app's own platform. */
package cn.sharesdk.framework;

import android.content.Context;

public abstract class CustomPlatform extends Platform {

	protected final Context context;

	public CustomPlatform(Context context) {
		this.context = context;
	}
}
