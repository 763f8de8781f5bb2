/*
 * Calls MyUtil's static helpers directly with fixed inputs; the last two tests also use the
 * application as the Context, watching the re-login broadcast through LocalBroadcastManager and
 * the saved session through MyGlobal.user.
 */
package com.selrivo.controll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyUtilTest {

	@Test
	public void checksPhoneNumbers() {
		assertTrue(MyUtil.isMobile("13800138000"));
		assertTrue(MyUtil.isMobile("19912345678"));
		// Refused for its second digit 2, while 13 and 19 pass; the next two fail on a length of
		// 10 and on a letter.
		assertFalse(MyUtil.isMobile("12800138000"));
		assertFalse(MyUtil.isMobile("1380013800"));
		assertFalse(MyUtil.isMobile("1380013800a"));
		assertFalse(MyUtil.isMobile(""));
	}

	@Test
	public void countsDaysInMonth() {
		// Months are numbered from 1; 1900 is not a leap year because it divides by 100, but 2000
		// is because it divides by 400.
		assertEquals(31, MyUtil.getMaxDayInMonth(2023, 1));
		assertEquals(28, MyUtil.getMaxDayInMonth(2023, 2));
		assertEquals(29, MyUtil.getMaxDayInMonth(2024, 2));
		assertEquals(28, MyUtil.getMaxDayInMonth(1900, 2));
		assertEquals(29, MyUtil.getMaxDayInMonth(2000, 2));
		assertEquals(30, MyUtil.getMaxDayInMonth(2023, 4));
	}

	@Test
	public void formatsNumbers() {
		assertEquals("12.50", MyUtil.getStringN(12.5, 2));
		// In binary, 2.675 is held as slightly less than 2.675, so expecting "2.68" requires
		// rounding half up on the decimal value rather than on the exact double.
		assertEquals("2.68", MyUtil.getStringN(2.675, 2));
		assertEquals("5", MyUtil.getStringN(5, 0));
		assertEquals("3.14", MyUtil.getStringN("3.14159", 2));
		assertEquals("0.00", MyUtil.getStringN("", 2));
		// Fractions are cut off, not rounded: "39.9" gives 39, and text that is not a number gives
		// 0.
		assertEquals(39L, MyUtil.getLongFromString("39.9"));
		assertEquals(0, MyUtil.getIntFromString("abc"));
		assertEquals(7, MyUtil.getIntFromObj(7));
	}

	@Test
	public void formatsDatesForTheFeed() {
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		String today = full.format(new Date(now));
		// Exactly 24 h earlier, which normally falls on the previous calendar day.
		String yesterday = full.format(new Date(now - 24 * 3600 * 1000L));
		String older = full.format(new Date(now - 10 * 24 * 3600 * 1000L));

		assertEquals(today, MyUtil.getDate(now));
		assertTrue(MyUtil.getCustomFormatDate(today).startsWith("今天 "));
		assertTrue(MyUtil.getCustomFormatDate(yesterday).startsWith("昨天 "));
		String md = MyUtil.getCustomFormatDate(older);
		assertEquals(new SimpleDateFormat("MM-dd").format(new Date(now - 10 * 24 * 3600 * 1000L)), md);
		assertEquals(2, md.split("-").length);

		assertEquals("刚刚", MyUtil.getCustomFormatDate2(today));
		assertEquals("5分钟前", MyUtil.getCustomFormatDate2(full.format(new Date(now - 5 * 60 * 1000L - 500))));
		// 43200000 ms is 12 h after the epoch, noon UTC, which is still 1970-01-01 in every time
		// zone from UTC-12 to UTC+11.
		assertEquals("1970-01-01", MyUtil.TimeStampDate("43200000", "yyyy-MM-dd"));
		assertEquals("三", MyUtil.getChinaFromEngNum("03"));
		assertEquals("十", MyUtil.getChinaFromEngNum("10"));
		// Leading zeros are dropped and ten is written as 十 alone, so 12 becomes 十二.
		assertEquals("十二", MyUtil.getChinaFromEngNum("12"));
	}

	@Test
	public void reLoginOnlyOnMinusSeven() {
		Context context = RuntimeEnvironment.getApplication();
		final ArrayList<String> received = new ArrayList<String>();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent.getAction());
			}
		}, new IntentFilter(MyHttpConnection.Talogin));

		assertTrue(MyUtil.processAPIResultCommon(context, "1"));
		// LocalBroadcastManager delivers through the main looper, so the looper is run before the
		// received broadcasts are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.size());

		assertFalse(MyUtil.processAPIResultCommon(context, "-7"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
	}

	@Test
	public void keepsTheSessionAcrossRestarts() {
		Context context = RuntimeEnvironment.getApplication();
		MyGlobal myglobal = (MyGlobal) context;
		myglobal.user.setPropertys(JSON.parseObject("{\"userID\":77,\"token\":\"tk\",\"price\":-1,\"nickName\":\"阿明\"}"));
		MyUtil.saveUserBaseInfo(context);
		// Runs between saving and loading, so the values checked next have to come back through
		// loadUserInfo.
		myglobal.user.recycle();

		MyUtil.loadUserInfo(context);
		assertEquals(77L, myglobal.user.getuserID());
		assertEquals("tk", myglobal.user.gettoken());
		assertEquals(-1.0, myglobal.user.getprice(), 0);
		assertEquals("阿明", myglobal.user.getnickName());

		MyUtil.clearLoginInfo(context);
		myglobal.user.recycle();
		MyUtil.loadUserInfo(context);
		// After clearLoginInfo nothing is restored, and userID is left at 0.
		assertEquals(0L, myglobal.user.getuserID());
	}
}
