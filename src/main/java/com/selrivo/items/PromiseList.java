/*
 * Holds one promise entry together with its maker's display fields. It can be filled from a
 * fastjson JSONObject by setPropertys, from a database Cursor row by setPropWithCursor, or from an
 * Android Parcel through CREATOR. Each numeric field has a typed setter that assigns directly and
 * a String setter that ignores null and otherwise converts through MyUtil; the bulk loaders use
 * the String setters. writeToParcel and createFromParcel share one fixed field order, so edit them
 * together. recycle puts the data fields back to their defaults so an instance can be refilled.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class PromiseList implements Parcelable{
	
	/**
	 * Numeric fields start at 0 and text fields at "". Every String setter skips null and recycle
	 * restores "", so the text getters never return null and writeToParcel never writes a null
	 * string.
	 */
	private int actionID = 0;
	private int baseType = 0;
	private int isRead = 0;
	private int promiseID = 0;
	private int promiseState = 0;
	private int sex = 0;

	private String nickName = "";
	private String photo = "";
	private String actionContent = "";
	
	private double distance = 0;
	private long makeTime = 0;
	private long makerID = 0;
	
    /**
     * Only setPlaying and the Parcel path change this flag; setPropertys, setPropWithCursor and
     * recycle all leave it as it is.
     */
    private boolean playing = false;
	
	public PromiseList(){
		
	}

	public int getactionID () {
	   return this.actionID;
	}
	
	/**
	 * A null argument leaves the current value in place rather than resetting it to 0. Any other
	 * string goes to MyUtil.getIntFromString. Every String-taking numeric setter in this class
	 * follows the same pattern with its matching MyUtil parser.
	 */
	public void setactionID (String actionID) {
	   if(actionID!=null){
		   this.actionID = MyUtil.getIntFromString(actionID);
	   }
    }
	
	public void setactionID (int actionID) {
	   this.actionID =  actionID;
	}
	
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	
	public int getpromiseState () {
	   return this.promiseState;
	}
	
	public void setpromiseState (String promiseState) {
	   if(promiseState!=null){
		   this.promiseState = MyUtil.getIntFromString(promiseState);
	   }
    }
	
	public void setpromiseState (int promiseState) {
	   this.promiseState =  promiseState;
	}
	
	public int getsex () {
	   return this.sex;
	}
	
	public void setsex (String sex) {
	   if(sex!=null){
		   this.sex = MyUtil.getIntFromString(sex);
	   }
    }
	
	public void setsex (int sex) {
	   this.sex =  sex;
	}
	
	public int getpromiseID () {
	   return this.promiseID;
	}
	
	public void setpromiseID (String promiseID) {
	   if(promiseID!=null){
		   this.promiseID = MyUtil.getIntFromString(promiseID);
	   }
    }
	
	public void setpromiseID (int promiseID) {
	   this.promiseID =  promiseID;
	}
	
	public long getmakeTime () {
	   return this.makeTime;
	}
	
	/**
	 * makeTime and makerID are long, so these use MyUtil.getLongFromString instead of the int
	 * parser.
	 */
	public void setmakeTime (String makeTime) {
	   if(makeTime!=null){
		   this.makeTime = MyUtil.getLongFromString(makeTime);
	   }
    }
	
	public void setmakeTime (long makeTime) {
	   this.makeTime =  makeTime;
	}
	
	public long getmakerID () {
	   return this.makerID;
	}
	
	public void setmakerID (String makerID) {
	   if(makerID!=null){
		   this.makerID = MyUtil.getLongFromString(makerID);
	   }
    }
	
	public void setmakerID (long makerID) {
	   this.makerID =  makerID;
	}
	
	public String getactionContent() {
		return actionContent;
	}
	
	public void setactionContent(String actionContent) {
		if(actionContent!=null){
			this.actionContent = actionContent;
		}
	}
	
	public String getnickName() {
		return nickName;
	}
	
	public void setnickName(String nickName) {
		if(nickName!=null){
			this.nickName = nickName;
		}
	}
	
	public String getphoto() {
		return photo;
	}
	
	public void setphoto(String photo) {
		if(photo!=null){
			this.photo = photo;
		}
	}
	
	public int getbaseType () {
	   return this.baseType;
	}
	
	public void setbaseType (String baseType) {
	   if(baseType!=null){
		   this.baseType = MyUtil.getIntFromString(baseType);
	   }
    }
	
	public void setbaseType (int baseType) {
	   this.baseType =  baseType;
	}
	
	public int getisRead () {
	   return this.isRead;
	}
	
	public void setisRead (String isRead) {
	   if(isRead!=null){
		   this.isRead = MyUtil.getIntFromString(isRead);
	   }
    }
	
	public void setisRead (int isRead) {
	   this.isRead =  isRead;
	}
	
	public double getdistance () {
	   return this.distance;
	}
	
	/**
	 * distance is the only double field here and is parsed with MyUtil.getDoubleFromString.
	 */
	public void setdistance (String distance) {
	   if(distance!=null){
		   this.distance = MyUtil.getDoubleFromString(distance);
	   }
    }
	
	public void setdistance (double distance) {
	   this.distance =  distance;
	}
	
    /**
     * Copies twelve keys from obj. Each value passes through MyUtil.getStrWithObj and then the
     * matching String setter, so whenever that yields null the field keeps its previous value. A
     * null obj changes nothing.
     */
    public void setPropertys( JSONObject obj){
    	if(obj!=null){
    		this.setisRead(MyUtil.getStrWithObj(obj.get("isRead")));
    		this.setmakeTime(MyUtil.getStrWithObj(obj.get("makeTime")));
    		this.setpromiseID(MyUtil.getStrWithObj(obj.get("promiseID")));
    		this.setpromiseState(MyUtil.getStrWithObj(obj.get("promiseState")));
    		this.setsex(MyUtil.getStrWithObj(obj.get("sex")));
    		this.setdistance(MyUtil.getStrWithObj(obj.get("distance")));
    		this.setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
    		this.setactionContent(MyUtil.getStrWithObj(obj.get("actionContent")));
    		this.setphoto(MyUtil.getStrWithObj(obj.get("photo")));
    		this.setmakerID(MyUtil.getStrWithObj(obj.get("makerID")));
    		this.setactionID(MyUtil.getStrWithObj(obj.get("actionID")));
    		this.setbaseType(MyUtil.getStrWithObj(obj.get("baseType")));
    	}
    }
	
	/**
	 * Reads ten columns of the row the cursor is currently on, each as a string passed to the
	 * String setters. promiseState and sex are not read, so they keep whatever this object already
	 * held; call recycle first when reusing an instance if earlier values must not leak through.
	 */
	public void setPropWithCursor(Cursor cursor){
		if(cursor!=null){
			this.setactionID(cursor.getString(cursor.getColumnIndex("actionID")));
			this.setisRead(cursor.getString(cursor.getColumnIndex("isRead")));
			this.setmakeTime(cursor.getString(cursor.getColumnIndex("makeTime")));
			this.setpromiseID(cursor.getString(cursor.getColumnIndex("promiseID")));
			this.setdistance(cursor.getString(cursor.getColumnIndex("distance")));
			this.setnickName(cursor.getString(cursor.getColumnIndex("nickName")));
			this.setactionContent(cursor.getString(cursor.getColumnIndex("actionContent")));
			this.setphoto(cursor.getString(cursor.getColumnIndex("photo")));
			this.setbaseType(cursor.getString(cursor.getColumnIndex("baseType")));
			this.setmakerID(cursor.getString(cursor.getColumnIndex("makerID")));
		}
	}
	
	/**
	 * Resets every field except playing to its initial value.
	 */
	public void recycle(){
		isRead =0;
		makeTime = 0;
		promiseID =0;
		promiseState = 0;
		sex = 0;
		distance = 0;
		nickName = "";
		photo = "";
		makerID =0;
		baseType =0;
		actionID =0;
		actionContent = "";
	}

	@Override
	public int describeContents() {
		// 0 because nothing written by writeToParcel is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// This order is the wire format. createFromParcel reads baseType, actionID, isRead,
		// makeTime, makerID, promiseID, promiseState, sex, nickName, actionContent, photo,
		// distance and playing in exactly this sequence. Adding or moving a field means changing
		// both methods.
		dest.writeInt(getbaseType());
		dest.writeInt(getactionID());
		dest.writeInt(getisRead());
		dest.writeLong(getmakeTime());
		dest.writeLong(getmakerID());
		dest.writeInt(getpromiseID());
		dest.writeInt(getpromiseState());
		dest.writeInt(getsex());
		dest.writeString(getnickName());
		dest.writeString(getactionContent());
		dest.writeString(getphoto());
		dest.writeDouble(getdistance());
		// playing is written as a one-element boolean array, which the reader must match in
		// length.
		dest.writeBooleanArray(new boolean[]{playing});
	}
	
/**
 * Required by Parcelable so the platform can rebuild instances written by writeToParcel.
 */
public static final Creator<PromiseList> CREATOR = new Creator<PromiseList>() {

		@Override
		public PromiseList createFromParcel(Parcel source) {
			PromiseList item = new PromiseList();
			// Each int or long read is turned into a string and fed to the String setter. The
			// value therefore passes through MyUtil's parsing instead of direct assignment, while
			// distance uses the double overload directly.
			item.setbaseType(source.readInt()+"");
			item.setactionID(source.readInt()+"");
			item.setisRead(source.readInt()+"");
			item.setmakeTime(source.readLong()+"");
			item.setmakerID(source.readLong()+"");
			item.setpromiseID(source.readInt()+"");
			item.setpromiseState(source.readInt()+"");
			item.setsex(source.readInt()+"");
			// Each string goes through a null-skipping setter, so a null read keeps the ""
			// default.
			item.setnickName(source.readString());
			item.setactionContent(source.readString());
			item.setphoto(source.readString());
			item.setdistance(source.readDouble());
			
			// Parcel.readBooleanArray throws if the stored length differs from this array's
			// length, so this size must stay 1 to match writeToParcel.
			boolean[] bReg = new boolean[1];
			source.readBooleanArray(bReg);
			item.setPlaying(bReg[0]);
			return item;
		}

		@Override
		public PromiseList[] newArray(int size) {
			// Returns an array of nulls of the requested size, as the Parcelable contract expects.
			return new PromiseList[size];
		}
	};
}
