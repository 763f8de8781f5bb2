/*
 * Holds a sent and a received count, filled from a fastjson object as text and converted to int,
 * with recycle zeroing both.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class CountInfo {

	private int sendCount  =  0;
	private int receiveCount  =  0;

	public int getsendCount() {
		return sendCount;
	}
	/**
	 * A null string keeps the current count; otherwise MyUtil.getIntFromString converts it.
	 */
	public void setsendCount(String sendCount) {
		if(sendCount != null) {
			this.sendCount = MyUtil.getIntFromString(sendCount);
		}
	}
	public void setsendCount(int sendCount) {
		this.sendCount = sendCount;
	}
	
	public int getreceiveCount() {
		return receiveCount;
	}
	public void setreceiveCount(String receiveCount) {
		if(receiveCount != null) {
			this.receiveCount = MyUtil.getIntFromString(receiveCount);
		}
	}
	public void setreceiveCount(int receiveCount) {
		this.receiveCount = receiveCount;
	}
	/**
	 * Routes both values through MyUtil.getStrWithObj and the String overloads, which skip null. A
	 * null obj changes nothing.
	 */
	public void setPropertys(JSONObject obj) {
		if(obj != null) {
			setsendCount(MyUtil.getStrWithObj(obj.get("sendCount")));
			setreceiveCount(MyUtil.getStrWithObj(obj.get("receiveCount")));
			
		}
	}
	public void recycle() {
		this.sendCount			=	0;
		this.receiveCount		=	0;
	}
}
