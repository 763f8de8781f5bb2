/*
 * Feeds fastjson objects to the items' setPropertys, mixing numbers and numeric strings for the
 * same kinds of key, and checks the typed getters; the last test puts an InfoItem into an Intent.
 */
package com.selrivo.items;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ItemParseTest {

	@Test
	public void readsUserKeysAsNumbersOrStrings() {
		UserItem user = new UserItem();
		// userID 123456789012 is larger than the int maximum 2147483647, so it must be kept as a
		// long; background is absent and reads as an empty string.
		user.setPropertys(JSON.parseObject("{\"userID\":123456789012,\"price\":\"-1\",\"money\":12.5,"
				+ "\"latitude\":\"39.9\",\"longitude\":116.4,\"sex\":\"2\",\"age\":25,\"nickName\":\"小红\","
				+ "\"photo\":\"uploads/p.jpg\",\"token\":\"abc\"}"));
		assertEquals(123456789012L, user.getuserID());
		assertEquals(-1.0, user.getprice(), 0);
		assertEquals(12.5, user.getmoney(), 0);
		// Coordinates come back as whole numbers: "39.9" gives 39 and 116.4 gives 116.
		assertEquals(39L, user.getlatitude());
		assertEquals(116L, user.getlongitude());
		assertEquals(2, user.getsex());
		assertEquals(25, user.getage());
		assertEquals("小红", user.getnickName());
		assertEquals("uploads/p.jpg", user.getphoto());
		assertEquals("abc", user.gettoken());
		assertEquals("", user.getbackground());
	}

	@Test
	public void readsPromiseKeysAsNumbersOrStrings() {
		PromiseList item = new PromiseList();
		item.setPropertys(JSON.parseObject("{\"promiseID\":\"7\",\"makeTime\":1462075200000,\"distance\":\"1.5\","
				+ "\"sex\":2,\"actionID\":\"3\",\"baseType\":1,\"makerID\":\"42\",\"nickName\":\"阿强\"}"));
		assertEquals(7, item.getpromiseID());
		assertEquals(1462075200000L, item.getmakeTime());
		assertEquals(1.5, item.getdistance(), 0);
		assertEquals(2, item.getsex());
		assertEquals(3, item.getactionID());
		assertEquals(1, item.getbaseType());
		assertEquals(42L, item.getmakerID());
		assertEquals("阿强", item.getnickName());
	}

	@Test
	public void anInfoItemInAnIntentCarriesNoFileDescriptor() {
		InfoItem item;
		// Builds items until one has an odd hashCode(), then checks that the Intent carrying it
		// reports no file descriptors.
		do {
			item = new InfoItem("7", "小红", "", "", "1.5", "", 0, 0, 2);
		} while (item.hashCode() % 2 == 0);
		assertFalse(new Intent().putExtra("item", item).hasFileDescriptors());
	}
}
