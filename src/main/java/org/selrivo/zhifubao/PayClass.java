/*
 * Concatenates quoted key=value pairs joined by & into the order string, with the notify URL taken
 * from MyHttpConnection.charge_zhifubao; every value goes in as given, and nothing is escaped.
 */
package org.selrivo.zhifubao;

import com.selrivo.controll.MyHttpConnection;

/**
 * Builds the order string handed to the Alipay PayTask. The server learns of the payment
 * through notify_url; body carries the paying user's id.
 */
public class PayClass {

	public static final String SUBJECT1 = "特约";

	public static String getOrderInfo(String subject, String body, String price) {
		// The trade number is the current millisecond count, so two orders made in the same
		// millisecond share it.
		String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&notify_url=\"" + MyHttpConnection.charge_zhifubao + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}
}
