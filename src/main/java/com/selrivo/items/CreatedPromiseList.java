/*
 * Holds one promise entry together with a user's nickname, photo, sex, distance and price, and
 * passes it between Android components as a Parcelable. There are three ways to fill an instance:
 * setPropertys copies from a fastjson object, setPropWithCursor copies from the current database
 * row, and CREATOR rebuilds it from what writeToParcel wrote. The JSON and cursor paths send every
 * value through the String setters, which parse text with MyUtil and skip null. A field the source
 * does not supply therefore keeps its previous value, and recycle restores the declared defaults.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class CreatedPromiseList implements Parcelable{
	
	private int actionID = 0;
	private int baseType = 0;
	private int isMsg = 0;
	private int promiseID = 0;
	private int promiseState = 0;
	private int sex = 0;
	private String nickName = "";
	private String photo = "";
	private String actionContent = "";

	private double distance = 0;
	private double price = 0;
	private long makeTime = 0;
	private long userID = 0;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: actionID, baseType, makeTime,
	 * userID, isMsg, promiseID, promiseState, sex, nickName, photo, distance, price,
	 * actionContent. Changing one side without the other shifts every later read onto the wrong
	 * value.
	 */
	public static final Creator<CreatedPromiseList> CREATOR = new Creator<CreatedPromiseList>(){

		@Override
		public CreatedPromiseList createFromParcel(Parcel source) {
			CreatedPromiseList item = new CreatedPromiseList();
			
			// Each number is turned into text with "" + and passed to a String setter, which
			// parses it back through MyUtil. For example, readInt() returning 7 becomes "7" before
			// it reaches actionID.
			item.setactionID(""+source.readInt());
			item.setbaseType(""+source.readInt());
			item.setmakeTime(""+source.readLong());
			item.setuserID(""+source.readLong());
			item.setisMsg(""+source.readInt());
			item.setpromiseID(""+source.readInt());
			item.setpromiseState(""+source.readInt());
			item.setsex(""+source.readInt());
			
			item.setnickName(source.readString());
			item.setphoto(source.readString());
			
			// Distance and price go to the double setters directly, so no text conversion happens
			// for them.
			item.setdistance(source.readDouble());
			item.setprice(source.readDouble());
			item.setactionContent(source.readString());
			
			return item;
		}

		@Override
		public CreatedPromiseList[] newArray(int size) {
			
			return new CreatedPromiseList[size];
		}
		
	};

	public CreatedPromiseList(){
		
	}
	
	public int getactionID(){
		return actionID;
	}
	
	public void setactionID(int iID){
		this.actionID = iID;
	}
	
	/**
	 * Null input is ignored and leaves the current value; any other text is converted by
	 * MyUtil.getIntFromString. Every String setter below follows this rule, using the MyUtil
	 * parser that matches the field's type.
	 */
	public void setactionID(String sID){
		if (null != sID) {
			this.actionID = MyUtil.getIntFromString(sID);
		}
	}
	
	public int getisMsg(){
		return isMsg;
	}
	
	public void setisMsg(String sisMsg){
		if (null != sisMsg) {
			this.isMsg = MyUtil.getIntFromString(sisMsg);
		}
	}
	
	public void setisMsg(int iisMsg){
		this.isMsg = iisMsg;
	}
	
	public int getpromiseState(){
		return promiseState;
	}
	
	public void setpromiseState(String sstate){
		if (null != sstate) {
			this.promiseState = MyUtil.getIntFromString(sstate);
		}
	}
	
	public void setpromiseState(int istate){
		this.promiseState = istate;
	}
	
	public int getsex(){
		return sex;
	}
	
	public void setsex(String ssex){
		if (null != ssex) {
			this.sex = MyUtil.getIntFromString(ssex);
		}
	}
	
	public void setsex(int sex){
		this.sex = sex;
	}
	
	public int getpromiseID(){
		return promiseID;
	}
	
	public void setpromiseID(String promiseID){
		if (null != promiseID) {
			this.promiseID = MyUtil.getIntFromString(promiseID);
		}
	}
	
	public void setpromiseID(int promiseID){
		this.promiseID = promiseID;
	}

	public long getmakeTime(){
		return makeTime;
	}
	
	public void setmakeTime(String smakeTime){
		if (null != smakeTime) {
			this.makeTime = MyUtil.getLongFromString(smakeTime);	
		}
	}
	
	public void setmakeTime(long lmakeTime){
		this.makeTime = lmakeTime;
	}
	
	public long getuserID(){
		return userID;
	}
	
	public void setuserID(String suserID){
		if (null != suserID) {
			this.userID = MyUtil.getLongFromString(suserID);
		}
	}
	
	public void setuserID(long luserID){
		this.userID = luserID;
	}
	
	public String getnickName(){
		return nickName;
	}

	/**
	 * Because null is rejected here and in setphoto and setactionContent, these three String
	 * fields never become null. writeToParcel therefore never writes a null string for them.
	 */
	public void setnickName(String  snickName){
		if (null != snickName) {
			this.nickName = snickName;
		}
	}
	
	public String getphoto(){
		return  photo;
	}
	
	public void setphoto(String sphoto){
		if (null != sphoto) {
			this.photo = sphoto;	
		}
	}
	

	
	public int getbaseType(){
		return baseType;
	}
	
	public void setbaseType(String sbaseType){
		if (null != sbaseType) {
			this.baseType = MyUtil.getIntFromString(sbaseType);
		}
	}
	
	public void setbaseType(int baseType){
		this.baseType = baseType;
	}
	
	
	public double getdistance(){
		return distance;
	}
	
	public void setdistance(String sdistance){
		if (null != sdistance) {
			this.distance = MyUtil.getDoubleFromString(sdistance);
		}
	}
	
	public void setdistance(double distance){
		this.distance = distance;
	}
	
	public double getprice(){
		return  price;
	}
	
	public void setprice(String sprice){
		if (null != sprice) {
			this.price = MyUtil.getDoubleFromString(sprice);	
		}
	}
	
	public void setprice(double price){
		this.price = price;
	}
	
	public String getactionContent(){
		return actionContent;
	}
	
	public void setactionContent(String sactionContent){
		if (null != sactionContent) {
			this.actionContent = sactionContent;
		}
	}
	
	/**
	 * Each key is fetched with data.get and turned into text by MyUtil.getStrWithObj before it
	 * reaches the matching String setter. When that text is null, the field keeps its earlier
	 * value, so on a reused instance stale values remain unless recycle() ran first.
	 */
	public void setPropertys(JSONObject data){
		
		if (null!=data) {
			this.setmakeTime(MyUtil.getStrWithObj(data.get("makeTime")));
			this.setuserID(MyUtil.getStrWithObj(data.get("userID")));
			this.setpromiseID(MyUtil.getStrWithObj(data.get("promiseID")));
			this.setpromiseState(MyUtil.getStrWithObj(data.get("promiseState")));
			this.setsex(MyUtil.getStrWithObj(data.get("sex")));
			this.setdistance(MyUtil.getStrWithObj(data.get("distance")));
			this.setprice(MyUtil.getStrWithObj(data.get("price")));
			this.setnickName(MyUtil.getStrWithObj(data.get("nickName")));
			this.setphoto(MyUtil.getStrWithObj(data.get("photo")));
			this.setisMsg(MyUtil.getStrWithObj(data.get("isMsg")));
			this.setbaseType(MyUtil.getStrWithObj(data.get("baseType")));
			this.setactionID(MyUtil.getStrWithObj(data.get("actionID")));
			this.setactionContent(MyUtil.getStrWithObj(data.get("actionContent")));
		}
	}
	
	/**
	 * Reads from whichever row the cursor currently points at, so the caller must move it onto a
	 * row first. Every column is fetched as text and numeric ones are parsed back by MyUtil.
	 * Cursor.getString returns null for a SQL NULL column, and the setter then leaves that field
	 * unchanged.
	 */
	public void setPropWithCursor(Cursor cursor){
		
		if (null !=cursor) {
			this.setactionID(cursor.getString(cursor.getColumnIndex("actionID")));
			this.setmakeTime(cursor.getString(cursor.getColumnIndex("makeTime")));
			this.setuserID(cursor.getString(cursor.getColumnIndex("userID")));
			this.setpromiseID(cursor.getString(cursor.getColumnIndex("promiseID")));
			this.setdistance(cursor.getString(cursor.getColumnIndex("distance")));
			this.setprice(cursor.getString(cursor.getColumnIndex("price")));
			this.setnickName(cursor.getString(cursor.getColumnIndex("nickName")));
			this.setphoto(cursor.getString(cursor.getColumnIndex("photo")));
			this.setbaseType(cursor.getString(cursor.getColumnIndex("baseType")));
			this.setpromiseState(cursor.getString(cursor.getColumnIndex("promiseState")));
			this.setisMsg(cursor.getString(cursor.getColumnIndex("isMsg")));
			this.setsex(cursor.getString(cursor.getColumnIndex("sex")));
			this.setactionContent(cursor.getString(cursor.getColumnIndex("actionContent")));
		}
	}
	
	/**
	 * Sets each field back to the value its declaration gives it, so a recycled instance matches a
	 * fresh new CreatedPromiseList().
	 */
	public void recycle(){
        this.makeTime = 0;
        this.userID = 0;
        this.promiseID = 0;
        this.promiseState = 0;
        this.sex = 0;
        this.distance = 0;
        this.price = 0;
        this.nickName = "";
        this.photo = "";
        this.isMsg = 0;
        this.actionID = 0;
        this.baseType = 0;
        this.actionContent = "";
	}
 
	/**
	 * Returns 0 because no field is a file descriptor or other special object.
	 */
	@Override
	public int describeContents() {
		
		return 0;
	}

	/**
	 * The flag argument is not used. The order of writes here is the contract that CREATOR reads
	 * back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
	
		dest.writeInt(actionID);
		dest.writeInt(baseType);

		dest.writeLong(makeTime);
		dest.writeLong(userID);
		dest.writeInt(isMsg);
		
		dest.writeInt(promiseID);
		dest.writeInt(promiseState);
		dest.writeInt(sex);
		dest.writeString(nickName);
		dest.writeString(photo);
		dest.writeDouble(distance);
		dest.writeDouble(price);

		dest.writeString(actionContent);
	}
}
