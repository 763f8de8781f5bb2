/*
 * Holds a friend's ID, nickname and photo with a last content text, its time, an unread count and
 * message fields, and passes them between Android components as a Parcelable. setPropertys fills
 * an instance from a fastjson object and setPropWithCursor from the current database row. Both go
 * through String setters that parse with MyUtil and ignore null. CREATOR rebuilds the object from
 * what writeToParcel wrote. The playing flag is set only by setPlaying and the parcel, and recycle
 * leaves it untouched.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class FriendItem implements Parcelable{
	private long friendID = 0;
	private long isSender = 0;
	private int msgType = 0;
	private int noReadCount = 0;
	private int isMsg = 0;
	private int promiseID = 0;
	private String nickName = "";
	private String photo = "";
	private String lastContent = "";
	private long msgTime = 0;
	private boolean playing = false;


	public FriendItem(){
		
	}
	

	public long getfriendID(){
		return friendID;
	}
	
	/**
	 * Null is ignored; other text is converted by MyUtil.getLongFromString. The other String
	 * setters follow this pattern with the MyUtil parser that matches their field type.
	 */
	public void setfriendID(String  friendID){
		if (null != friendID) {
			this.friendID = MyUtil.getLongFromString(friendID);
		}
	}
	
	public void setfriendID(long friendID){
		this.friendID = friendID;
	}
	
	
	public long getisSender(){
		return isSender;
	}
	
	public void setisSender(String  isSender){
		if (null != isSender) {
			this.isSender = MyUtil.getLongFromString(isSender);
		}
	}
	
	public void setisSender(long isSender){
		this.isSender = isSender;
	}
	
	
	/**
	 * For photo "ab" the length test alone gives true. For a four-character photo that
	 * MyUtil.isValid accepts, the result is false.
	 */
	public boolean isSendItem(){
		// an item counts as sent when it has no photo or only a short placeholder
		return !MyUtil.isValid(photo) || photo.length() <= 3;
	}
	
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	
	
	public int getnoReadCount(){
		return noReadCount;
	}
	
	public void setnoReadCount(String  lnoReadCount){
		if (null != lnoReadCount) {
			this.noReadCount = MyUtil.getIntFromString(lnoReadCount);
		}
	}
	
	public void setnoReadCount(int noReadCount){
		this.noReadCount = noReadCount;
	}
	
	public int getisMsg(){
		return isMsg;
	}
	
	public void setisMsg(String lIsMsg){
		if (null != lIsMsg) {
			this.isMsg = MyUtil.getIntFromString(lIsMsg);
		}
	}
	
	public void setisMsg(int isMsg){
		this.isMsg = isMsg;
	}
	
	public int getpromiseID(){
		return promiseID;
	}
	
	public void setpromiseID(String sID){
		if (null != sID) {
			this.promiseID = MyUtil.getIntFromString(sID);
		}
	}
	
	public void setpromiseID(int promiseID){
		this.promiseID = promiseID;
	}
	
	public int getmsgType(){
		return msgType;
	}
	
	public void setmsgType(String lmsgType){
		if (null != lmsgType) {
			this.msgType = MyUtil.getIntFromString(lmsgType);
		}
	}
	
	public void setmsgType(int msgType){
		this.msgType = msgType;
	}

	public String getnickName(){
		return nickName;
	}
	
	/**
	 * Since null is rejected here and in setphoto and setlastContent, these strings stay non-null
	 * from their "" defaults.
	 */
	public void setnickName(String  nickName){
		if (null != nickName) {
			this.nickName = nickName;
		}
	}
	
	public String getphoto(){
		return  photo;
	}
	
	public void setphoto(String photo){
		if (null != photo) {
			this.photo = photo;	
		}
	}
	
	
	public String getlastContent(){
		return lastContent;
	}
	
	public void setlastContent(String lastContent){
		if (null != lastContent) {
			this.lastContent = lastContent;
		}
	}
	
	
	public long getmsgTime(){
		return msgTime;
	}
	
	public void setmsgTime(String msgTime){
		if (null != msgTime) {
			this.msgTime = MyUtil.getLongFromString(msgTime);	
		}
	}
	
	public void setmsgTime(long msgTime){
		this.msgTime = msgTime;
	}
	
    /**
     * Copies ten keys, each through MyUtil.getStrWithObj and the matching String setter; playing
     * is not among them. When a converted value is null, that field keeps whatever it held before.
     */
    public void setPropertys(JSONObject data){
		
		if (null!=data) {
			this.setmsgType(MyUtil.getStrWithObj(data.get("msgType")));
			this.setnoReadCount(MyUtil.getStrWithObj(data.get("noReadCount")));
			this.setisMsg(MyUtil.getStrWithObj(data.get("isMsg")));
			this.setpromiseID(MyUtil.getStrWithObj(data.get("promiseID")));
			this.setmsgTime(MyUtil.getStrWithObj(data.get("msgTime")));
			this.setnickName(MyUtil.getStrWithObj(data.get("nickName")));
			this.setphoto(MyUtil.getStrWithObj(data.get("photo")));
			this.setlastContent(MyUtil.getStrWithObj(data.get("lastContent")));
			this.setfriendID(MyUtil.getStrWithObj(data.get("friendID")));
			this.setisSender(MyUtil.getStrWithObj(data.get("isSender")));
		}
	}
    
    /**
     * Uses the row the cursor is currently on, so it must be positioned first. It reads the same
     * ten fields as the JSON path. A SQL NULL column makes getString return null, and that field
     * is then left as it was.
     */
    public void setPropWithCursor(Cursor cursor){
		
		if (null !=cursor) {
			this.setfriendID(cursor.getString(cursor.getColumnIndex("friendID")));
			this.setisSender(cursor.getString(cursor.getColumnIndex("isSender")));
			
			this.setmsgType(cursor.getString(cursor.getColumnIndex("msgType")));
			this.setmsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
			this.setnickName(cursor.getString(cursor.getColumnIndex("nickName")));
			this.setphoto(cursor.getString(cursor.getColumnIndex("photo")));
			this.setlastContent(cursor.getString(cursor.getColumnIndex("lastContent")));
			this.setnoReadCount(cursor.getString(cursor.getColumnIndex("noReadCount")));
			this.setisMsg(cursor.getString(cursor.getColumnIndex("isMsg")));
			this.setpromiseID(cursor.getString(cursor.getColumnIndex("promiseID")));
		}
	}
    
	/**
	 * Resets the ten data fields to their declared defaults. playing is not reset, so a reused
	 * item can still report itself as playing.
	 */
	public void recycle(){
        this.msgType = 0;
        this.noReadCount = 0;
        this.isMsg = 0;
        this.msgTime = 0;
        this.nickName = "";
        this.photo = "";
        this.lastContent = "";
        this.friendID = 0;
        this.isSender = 0;
        this.promiseID = 0;
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	
	/**
	 * Writes msgType, friendID, isSender, noReadCount, isMsg, promiseID, nickName, photo,
	 * lastContent and msgTime, then playing as a one-element boolean array. CREATOR must read them
	 * in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(msgType);
		dest.writeLong(friendID);
		dest.writeLong(isSender);
		dest.writeInt(noReadCount);
		dest.writeInt(isMsg);
		dest.writeInt(promiseID);
		
		dest.writeString(nickName);
		dest.writeString(photo);
		dest.writeString(lastContent);
		dest.writeLong(msgTime);
		
		dest.writeBooleanArray(new boolean[]{playing});
	}
	public static final Creator<FriendItem> CREATOR = new Creator<FriendItem>(){

		@Override
		public FriendItem createFromParcel(Parcel source) {
			FriendItem item = new FriendItem();
			
			// Numbers are turned into text and parsed back through the String setters. For
			// example, readLong() returning 42 becomes "42" for setfriendID. msgTime instead uses
			// the long setter directly.
			item.setmsgType(""+source.readInt());
			item.setfriendID(""+source.readLong());
			item.setisSender(""+source.readLong());
			item.setnoReadCount(""+source.readInt());
			item.setisMsg(""+source.readInt());
			item.setpromiseID(""+source.readInt());
			
			item.setnickName(source.readString());
			item.setphoto(source.readString());
			item.setlastContent(source.readString());
			item.setmsgTime(source.readLong());
			
			// The array length must be 1 to match the one-element array writeToParcel wrote, or
			// readBooleanArray rejects it.
			boolean[] bReg = new boolean[1];
			source.readBooleanArray(bReg);
			item.setPlaying(bReg[0]);
			return item;
		}

		@Override
		public FriendItem[] newArray(int size) {
			
			return new FriendItem[size];
		}
		
	};
}
