/*
 * Parses two payment result strings made of key={value} pairs separated by ';' and checks the
 * extracted status and result, including that empty braces give an empty result.
 */
package org.selrivo.zhifubao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PayResultTest {

	@Test
	public void readsStatusAndResult() {
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("out_trade_no=\"1\"&success=\"true\"", paid.getResult());

		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		assertEquals("", cancelled.getResult());
	}
}
