/*
 * Holds one comment on a feed entry, including whom it replies to. ActionDynamicItem.setPropertys
 * builds one for each element of a post's logs array through setPropertys here. writeToParcel with
 * CREATOR carries all ten fields through a Parcel.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class ActionLogItem implements Parcelable {
	//评论信息
	//日志索引
	private String logIdx  =  "";
	//动态索引
	private String actionIdx  =  "";
	//评论者索引
	private String memberIdx  =  "";
	//评论者名称
	private String memberName  =  "";
	//被回复人索引
	private String toMemberIdx = "";
	/**
	 * Display name of the member replied to. It is read from the toMemberName key, while the
	 * commenting member's name comes from alias.
	 */
	private String toMemberName  =  "";
	/**
	 * Kept as text, as read through MyUtil.getStringFromObj, unlike the int type of
	 * ActionDongtaiItem.
	 */
	private String type = "";
	//评论添加时间
	private String logDate = "";
	//评论label
	private String content  =  "";
	//logo
	private String photo = "";
	
	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLogIdx() {
		return logIdx;
	}

	public void setLogIdx(String logIdx) {
		this.logIdx = logIdx;
	}

	public String getActionIdx() {
		return actionIdx;
	}

	public void setActionIdx(String actionIdx) {
		this.actionIdx = actionIdx;
	}

	public String getMemberIdx() {
		return memberIdx;
	}

	public void setMemberIdx(String memberIdx) {
		this.memberIdx = memberIdx;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getToMemberIdx() {
		return toMemberIdx;
	}

	public void setToMemberIdx(String toMemberIdx) {
		this.toMemberIdx = toMemberIdx;
	}

	public String getToMemberName() {
		return toMemberName;
	}

	public void setToMemberName(String toMemberName) {
		this.toMemberName = toMemberName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * A null obj leaves the defaults. Server keys do not all match field names: memberIdx comes
	 * from userIdx and memberName from alias, so a renamed field here must keep its key. Every
	 * value passes through MyUtil.getStringFromObj.
	 */
	public void setPropertys(JSONObject obj) {
		if(obj != null) {
			setActionIdx(MyUtil.getStringFromObj(obj.get("actionIdx")));
			setMemberIdx(MyUtil.getStringFromObj(obj.get("userIdx")));
			setLogDate(MyUtil.getStringFromObj(obj.get("logDate")));
			setContent(MyUtil.getStringFromObj(obj.get("content")));
			setMemberName(MyUtil.getStringFromObj(obj.get("alias")));
			setPhoto(MyUtil.getStringFromObj(obj.get("photo")));
			setLogIdx(MyUtil.getStringFromObj(obj.get("logIdx")));
			setToMemberIdx(MyUtil.getStringFromObj(obj.get("toMemberIdx")));
			setType(MyUtil.getStringFromObj(obj.get("type")));
			setToMemberName(MyUtil.getStringFromObj(obj.get("toMemberName")));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in declaration order, and createFromParcel reads them back in that same
		// order. Changing one side alone shifts every later value into the wrong field.
		dest.writeString(logIdx);
		dest.writeString(actionIdx);
		dest.writeString(memberIdx);
		dest.writeString(memberName);
		dest.writeString(toMemberIdx);
		dest.writeString(toMemberName);
		dest.writeString(type);
		dest.writeString(logDate);
		dest.writeString(content);
		dest.writeString(photo);
	}

	public static final Creator<ActionLogItem> CREATOR = new Creator<ActionLogItem>(){
		@Override
		public ActionLogItem createFromParcel(Parcel in) {
			// Starts from defaults and reads back in writeToParcel's order, one readString per
			// field.
			ActionLogItem info = new ActionLogItem();
			info.setLogIdx(in.readString());
			info.setActionIdx(in.readString());
			info.setMemberIdx(in.readString());
			info.setMemberName(in.readString());
			info.setToMemberIdx(in.readString());
			info.setToMemberName(in.readString());
			info.setType(in.readString());
			info.setLogDate(in.readString());
			info.setContent(in.readString());
			info.setPhoto(in.readString());
			return info;
		}

		@Override
		public ActionLogItem[] newArray(int size) {
			return new ActionLogItem[size];
		}
	};
}
