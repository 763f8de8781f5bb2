/*
 * Holds one waiting-list entry: photo, distance, price, a record ID and a joiner ID. It is filled
 * from a fastjson JSONObject through null-ignoring String setters that parse numbers with MyUtil,
 * and it is reset by recycle.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class WaitUserInfoList {

	public long getjoinerID() {
		return joinerID;
	}

	public void setjoinerID(String item) {
		if (item != null)
			joinerID = MyUtil.getLongFromString(item);
	}

	public void setjoinerID(long item) {
		joinerID = item;
	}

	public String getphoto() {
		return photo;
	}

	public void setphoto(String item) {
		if (item != null)
			photo = item;
	}

	public int getrecID() {
		return recID;
	}

	public void setrecID(String item) {
		if (item != null)
			recID = MyUtil.getIntFromString(item);
	}

	public void setrecID(int item) {
		recID = item;
	}

	public double getdistance() {
		return distance;
	}

	/**
	 * distance is parsed with the double helper, the same as price.
	 */
	public void setdistance(String item) {
		if (item != null)
			distance = MyUtil.getDoubleFromString(item);
	}

	public void setdistance(double item) {
		distance = item;
	}

	public double getprice() {
		return price;
	}

	public void setprice(String item) {
		if (item != null)
			price = MyUtil.getDoubleFromString(item);
	}

	public void setprice(double item) {
		price = item;
	}

	private String photo = ""; // 头像
	private double distance = 0; // 距离
	private double price = 0; // 付费者: 主播的价格 ， 小白：剩余钻石
	private int recID = 0; // 待接ID
	private long joinerID = 0; // 用户ID

	/**
	 * Null values leave the matching field untouched, so call recycle before refilling a reused
	 * object. joinerID goes through the long parser and recID through the int parser.
	 */
	public void setPropertys(JSONObject jso) {
		if (jso == null) {
			return;
		}

		setrecID(MyUtil.getStrWithObj(jso.get("recID")));
		setdistance(MyUtil.getStrWithObj(jso.get("distance")));

		setphoto(MyUtil.getStrWithObj(jso.get("photo")));
		setjoinerID(MyUtil.getStrWithObj(jso.get("joinerID")));

		setprice(MyUtil.getStrWithObj(jso.get("price")));
	}

	/**
	 * Restores all five fields to their declared defaults.
	 */
	public void recycle() {
		recID = 0; // 待接ID
		distance = 0; // 距离
		price = 0; // 付费者：主播的价格 ， 小白：剩余钻石
		photo = ""; // 头像
		joinerID = 0; // 用户ID
	}
}
