/*
 * Holds one comment: the author and target user IDs, a time, a mark, a nickname, the text, a photo
 * and a commentID. It can be filled from a fastjson JSONObject, from the current row of an Android
 * Cursor, or rebuilt from a Parcel. All three routes feed text into the same null-ignoring String
 * setters, which parse numbers with MyUtil. recycle clears the object for reuse.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

/**
 * 评论列表
 * 
 */
public class commentList implements Parcelable {

	public int getcommentID() {
		return commentID;
	}

	/**
	 * Only an int overload exists. Within this class only setPropWithCursor sets commentID, and
	 * setPropertys reads no commentID key.
	 */
	public void setcommentID(int item) {
		commentID = item;
	}

	public long getuserID() {
		return userID;
	}

	public void setuserID(String item) {
		if (item != null)
			userID = MyUtil.getLongFromString(item);
	}

	public void setuserID(long item) {
		userID = item;
	}

	public long gettargetUserID() {
		return targetUserID;
	}

	public void settargetUserID(String item) {
		if (item != null)
			targetUserID = MyUtil.getLongFromString(item);
	}

	public void settargetUserID(long item) {
		targetUserID = item;
	}

	public long getmakeTime() {
		return makeTime;
	}

	public void setmakeTime(String item) {
		if (item != null)
			makeTime = MyUtil.getLongFromString(item);
	}

	public void setmakeTime(long item) {
		makeTime = item;
	}

	public String getnickName() {
		return nickName;
	}

	public void setnickName(String item) {
		if (item != null)
			nickName = item;
	}

	public String getcontent() {
		return content;
	}

	public void setcontent(String item) {
		if (item != null)
			content = item;
	}

	public String getphoto() {
		return photo;
	}

	public void setphoto(String item) {
		if (item != null)
			photo = item;
	}

	public int getmark() {
		return mark;
	}

	public void setmark(String item) {
		if (item != null)
			mark = MyUtil.getIntFromString(item);
	}

	public void setmark(int item) {
		mark = item;
	}

	private int commentID = 0; // 评论ID
	private int mark = 0; // 评论等级
	private String nickName = ""; // 昵称
	private String photo = ""; // 头像路径
	private String content = ""; // 评论内容
	private long userID = 0; // 评论用户ID
	private long targetUserID = 0; // 目标用户ID(小白，主播ID)
	private long makeTime = 0; // 评论生成时间（时间戳）

	/**
	 * Keys whose values come back null leave their fields unchanged, so call recycle first when
	 * the object held an earlier comment.
	 */
	public void setPropertys(JSONObject jso) {

		if (jso == null) {
			return;
		}
		setuserID(MyUtil.getStrWithObj(jso.get("userID")));
		settargetUserID(MyUtil.getStrWithObj(jso.get("targetUserID")));
		setmakeTime(MyUtil.getStrWithObj(jso.get("makeTime")));

		setnickName(MyUtil.getStrWithObj(jso.get("nickName")));
		setcontent(MyUtil.getStrWithObj(jso.get("content")));
		setphoto(MyUtil.getStrWithObj(jso.get("photo")));

		setmark(MyUtil.getStrWithObj(jso.get("mark")));
	}

	/**
	 * Reads the row the Cursor currently points at, so the caller must move it to a row first;
	 * columns are looked up by name. A SQL NULL comes back from getString as null, and the setter
	 * then keeps the old value. commentID goes through getIntFromObj and the int overload, while
	 * the other numbers go through the String setters.
	 */
	public void setPropWithCursor(Cursor cr) {
		if (cr == null) {
			return;
		}
		setcommentID(MyUtil.getIntFromObj(cr.getString(cr
				.getColumnIndex("commentID"))));

		setuserID(cr.getString(cr.getColumnIndex("userID")));
		settargetUserID(cr.getString(cr.getColumnIndex("targetUserID")));

		setmakeTime(cr.getString(cr.getColumnIndex("makeTime")));
		setnickName(cr.getString(cr.getColumnIndex("nickName")));

		setcontent(cr.getString(cr.getColumnIndex("content")));
		setphoto(cr.getString(cr.getColumnIndex("photo")));

		setmark(cr.getString(cr.getColumnIndex("mark")));
	}

	public void recycle() {
		userID = 0; // 评论用户ID
		targetUserID = 0; // 目标用户ID(小白，主播ID)
		makeTime = 0; // 评论生成时间（时间戳）

		nickName = ""; // 昵称
		content = ""; // 评论内容
		photo = ""; // 头像路径
		commentID = 0; // 评论ID
		mark = 0; // 评论等级
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order is mark, three longs, then three strings. createFromParcel reads them
		// back in exactly this order, so a change here must be mirrored there.
		parcel.writeInt(mark);
		parcel.writeLong(userID);
		parcel.writeLong(targetUserID);
		parcel.writeLong(makeTime);

		parcel.writeString(nickName);
		parcel.writeString(content);
		parcel.writeString(photo);
	}

	public static final Creator<commentList> CREATOR = new Creator<commentList>() {
		public commentList createFromParcel(Parcel in) {
			commentList res = new commentList();
			// Each number read is turned into text with + "" and parsed back by the String setter;
			// for example, readInt giving 4 becomes "4" for setmark. A null from readString is
			// ignored by the setter, leaving "".
			res.setmark(in.readInt() + "");
			res.setuserID(in.readLong() + "");
			res.settargetUserID(in.readLong() + "");
			res.setmakeTime(in.readLong() + "");

			res.setnickName(in.readString());
			res.setcontent(in.readString());
			res.setphoto(in.readString());
			return res;
		}

		public commentList[] newArray(int size) {
			// Returns an array of the given size with every slot null, for Parcel to fill when
			// reading arrays of this type.
			return new commentList[size];
		}
	};
}
