/*
 * Holds one bank's number and name, filled from a fastjson object, with recycle returning both to
 * their defaults.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class BankList {
	//银行信息
	//银行编号
	private int bankID  =  0;
	//银行名称
	private String bankName  =  "";
	

	public int getbankID() {
		return bankID;
	}
	/**
	 * A null string leaves the current number; otherwise MyUtil.getIntFromString converts it.
	 */
	public void setbankID(String bankID) {
		if(bankID != null) {
			this.bankID = MyUtil.getIntFromString(bankID);
		}
	}
	public void setbankID(int bankID) {
		this.bankID = bankID;
	}
	public String getbankName() {
		return bankName;
	}
	public void setbankName(String bankName) {
		if(bankName != null) {
			this.bankName = bankName;
		}
	}
	/**
	 * A null obj is ignored. Values pass through MyUtil.getStrWithObj into the String setters.
	 */
	public void setPropertys(JSONObject obj) {
		if(obj != null) {
			setbankName(MyUtil.getStrWithObj(obj.get("bankName")));
			setbankID(MyUtil.getStrWithObj(obj.get("bankID")));
			
		}
	}
	public void recycle() {
		this.bankName  =  "";
		this.bankID  =  0;

	}
}
