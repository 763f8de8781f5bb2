/*
 * Holds one feed post fetched from the server and carries it between Android components.
 * setPropertys copies each field out of a fastjson object through MyUtil converters. writeToParcel
 * and CREATOR.createFromParcel then move the same fields through a Parcel, so the two must write
 * and read in one shared order. The uploading flag and the public paths and label fields are left
 * to callers.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

/**
 * A post in the feed, built from JSON or rebuilt from a Parcel. Only the thirteen server fields
 * are parceled; paths, dayLabel, monthLabel and uploading come back at their defaults after a round
 * trip.
 */
public class ActionDongtaiItem implements Parcelable {
	//动态信息
	//动态索引
	private String actionIdx = "";
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	//中转索引
	private String relativeIdx = "";
	private int type = 0;
	private String userIdx = "";
	private String title = "";
	private String content = "";
	//图片地址
	private String images = "";
	//链接
	private String linkUrl = "";
	//时间
	private String logDate = "";
	//赞的数量
	private String praiseCount = "";
	
	private String alias = "";
	private String isPraise = "";
	//logo
	private String photo = "";
	public String[] paths;
	public String dayLabel = "";
	public String monthLabel = "";
	/**
	 * Boxed Boolean: setUploading(null) is accepted, and getUploading then returns null, so
	 * unboxing that result in a condition would throw NullPointerException.
	 */
	private Boolean uploading = false;
	public Boolean getUploading() {
		return uploading;
	}

	public void setUploading(Boolean uploading) {
		this.uploading = uploading;
	}

public String getIsPraise() {
	return isPraise;
}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public int getType() {
		return type;
	}

	//动态类型
	public void setType(int type) {
		this.type = type;
	}

	public String getActionIdx() {
		return actionIdx;
	}

	public void setActionIdx(String actionIdx) {
		this.actionIdx = actionIdx;
	}

	public String getRelativeIdx() {
		return relativeIdx;
	}

	public void setRelativeIdx(String relativeIdx) {
		this.relativeIdx = relativeIdx;
	}

	public String getUserIdx() {
		return userIdx;
	}

	public void setUserIdx(String userIdx) {
		this.userIdx = userIdx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	/**
	 * Fills every server field from obj. obj must not be null, since obj.get is called with no
	 * check. Each value goes through MyUtil.getStringFromObj except type, which goes through
	 * MyUtil.getIntFromObj. Whatever those helpers return for a missing key becomes the field
	 * value and replaces the empty-string default.
	 */
	public void setPropertys(JSONObject obj) {
		
		
		setActionIdx(MyUtil.getStringFromObj(obj.get("actionIdx")));
		setRelativeIdx(MyUtil.getStringFromObj(obj.get("relativeIdx")));
		setType(MyUtil.getIntFromObj(obj.get("type")));
		setUserIdx(MyUtil.getStringFromObj(obj.get("userIdx")));
		setPraiseCount(MyUtil.getStringFromObj(obj.get("praiseCount")));
		setTitle(MyUtil.getStringFromObj(obj.get("title")));
		setContent(MyUtil.getStringFromObj(obj.get("content")));
		setImages(MyUtil.getStringFromObj(obj.get("images")));
		setLinkUrl(MyUtil.getStringFromObj(obj.get("linkUrl")));
		setLogDate(MyUtil.getStringFromObj(obj.get("logDate")));
		setAlias(MyUtil.getStringFromObj(obj.get("alias")));
		setIsPraise(MyUtil.getStringFromObj(obj.get("isPraise")));
		setPhoto(MyUtil.getStringFromObj(obj.get("photo")));
		    
		
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is fixed and must match createFromParcel read for read. type goes as an int
		// in third place, and praiseCount is written before title rather than in field declaration
		// order. Moving or adding a field here without the same change there shifts every later
		// value.
		dest.writeString(actionIdx);
		dest.writeString(relativeIdx);
		dest.writeInt(type);
		dest.writeString(userIdx);
		dest.writeString(praiseCount);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(images);
		dest.writeString(linkUrl);
		dest.writeString(logDate);
		dest.writeString(alias);
		dest.writeString(isPraise);
		dest.writeString(photo);

	}
	
	 /**
	  * Required by Parcelable: Android looks up this static field by name to rebuild items from a
	  * Parcel.
	  */
	 public static final Parcelable.Creator<ActionDongtaiItem> CREATOR = new Parcelable.Creator<ActionDongtaiItem>() {

			@Override
			public ActionDongtaiItem[] newArray(int size) {
				return new ActionDongtaiItem[size];
			}

			@Override
			public ActionDongtaiItem createFromParcel(Parcel in) {
				
				// Starts from the field defaults, then reads back in the exact order writeToParcel
				// used. Anything not written keeps its default.
				ActionDongtaiItem info = new ActionDongtaiItem();
				info.setActionIdx(in.readString());
				info.setRelativeIdx(in.readString());
				info.setType(in.readInt());
				info.setUserIdx(in.readString());
				info.setPraiseCount(in.readString());
				info.setTitle(in.readString());
				info.setContent(in.readString());
				info.setImages(in.readString());
				info.setLinkUrl(in.readString());
				info.setLogDate(in.readString());
				info.setAlias(in.readString());
				info.setIsPraise(in.readString());
				info.setPhoto(in.readString());
				return info;
			}
		};

}
