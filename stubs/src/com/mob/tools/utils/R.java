/* Stand-in for the Mob tools resource helper R: only getCachePath, a writable cache folder ending in a separator. */
package com.mob.tools.utils;

import java.io.File;

import android.content.Context;

public class R {

	public static String getCachePath(Context context, String category) {
		File dir = category == null ? context.getCacheDir() : new File(context.getCacheDir(), category);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
