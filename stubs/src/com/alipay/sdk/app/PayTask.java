/*
 * Stand-in for the Alipay PayTask: billing. pay() answers unpaid (resultStatus 6001, the user
 * cancelled) unless a test has set the next answer with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
	private static String sNextResult;

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer of the next pay() call, used once. */
	public static synchronized void setNextResult(String result) {
		sNextResult = result;
	}

	/**
	 * Returns at once and shows no payment screen, unlike the real call.
	 */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = sNextResult;
			sNextResult = null;
			return result != null ? result : UNPAID;
		}
	}
}
