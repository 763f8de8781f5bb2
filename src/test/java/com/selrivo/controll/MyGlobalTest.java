/*
 * Reads the area table through the application's dbAdp: top-level rows have parentIdx '0', and a
 * province's cities are the rows whose parentIdx equals its areaIdx.
 */
package com.selrivo.controll;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyGlobalTest {

	@Test
	public void areaTableHoldsProvincesAndTheirCities() {
		MyGlobal myglobal = (MyGlobal) RuntimeEnvironment.getApplication();
		Cursor provinces = myglobal.dbAdp.execQuery("select * from tb_area where parentIdx='0'");
		assertEquals(34, provinces.getCount());
		// Stays 0 when no province has that name; the city query would then return the 34
		// top-level rows again and fail the count of 21.
		int guangdong = 0;
		while (provinces.moveToNext()) {
			if (provinces.getString(provinces.getColumnIndex("areaName")).equals("广东省"))
				guangdong = provinces.getInt(provinces.getColumnIndex("areaIdx"));
		}
		provinces.close();

		Cursor cities = myglobal.dbAdp.execQuery("select * from tb_area where parentIdx='" + guangdong + "'");
		ArrayList<String> names = new ArrayList<String>();
		while (cities.moveToNext())
			names.add(cities.getString(cities.getColumnIndex("areaName")));
		cities.close();
		assertEquals(21, names.size());
		assertTrue(names.contains("广州市"));
		assertTrue(names.contains("深圳市"));
	}
}
