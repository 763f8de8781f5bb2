/* Stand-in for ShareSDK's entry class: a social-share service; keeps the registered services. */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class ShareSDK {

	private static final HashMap<Class<?>, Object> sServices = new HashMap<Class<?>, Object>();

	/**
	 * Empty here; ShareSDK sets itself up for the app in this call.
	 */
	public static void initSDK(Context context) {
	}

	public static void registerService(Class<?> service) {
		try {
			sServices.put(service, service.newInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object getService(Class<?> service) {
		return sServices.get(service);
	}
}
