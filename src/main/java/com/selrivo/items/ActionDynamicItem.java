/*
 * Holds one feed entry together with its comment list and its member's six medals. setPropertys
 * parses a fastjson object, reformats the date, and builds an ActionLogItem for each element of
 * logs. writeToParcel and CREATOR move the scalar fields and both medal arrays through a Parcel in
 * one shared order. typeVal is kept as text and converted on each read.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

import java.util.ArrayList;

/**
 * A feed entry built from JSON or a Parcel. The comment list, paths, dayLabel, monthLabel and
 * isUploading are not parceled, so they reset after a round trip.
 */
public class ActionDynamicItem implements Parcelable {
	private String actionIdx = "";
	private String relativeIdx = "";
	private String typeVal = "";
	private String hint = "";
	private String title = "";
	private String content = "";
	private String logDate = "";
	private String imagePath = "";
	private String linkUrl = "";
	private String memberIdx = "";
	private String memberName = "";
	private String logCount = "";
	private String likeCount = "";
	public String refuseCount = "";
	private String isLike = "";
	public String isRefuse = "";
	public String[] paths;
	/**
	 * Six slots, one per medal. setPropertys fills slot i of this array and of medalImgPath from
	 * paired keys, medalYaoqing with imgYaoqing at 0 through medalShouhuan with imgShouhuan at 5,
	 * so the two arrays line up by index.
	 */
	public String[] medalLevel = {"","","","","",""};
	public String[] medalImgPath = {"","","","","",""};
	public String dayLabel = "";
	public String monthLabel = "";
	
	private boolean isUploading = false;
	public boolean isUploading() {
		return isUploading;
	}

	public void setUploading(boolean isUploading) {
		this.isUploading = isUploading;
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

	/**
	 * Converts the stored text through MyUtil.getIntFromString on every call, so the result
	 * depends on how that helper treats empty or non-numeric text, such as the initial empty
	 * string.
	 */
	public int getTypeVal() {
		return MyUtil.getIntFromString(typeVal);
	}

	public void setTypeVal(String typeVal) {
		this.typeVal = typeVal;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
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

	public String getLogDate() {
		return logDate;
	}

	/**
	 * Stores the value after MyUtil.getCustomFormatDate, not as given. createFromParcel assigns
	 * the field directly instead, so a value that was already formatted is not run through the
	 * formatter again.
	 */
	public void setLogDate(String logDate) {
		this.logDate = MyUtil.getCustomFormatDate(logDate);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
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

	public String getLogCount() {
		return logCount;
	}

	public void setLogCount(String logCount) {
		this.logCount = logCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public ArrayList<ActionLogItem> getArrActionLogItems() {
		return arrActionLogItems;
	}

	/**
	 * Copies the elements into a new list, so later changes to the caller's list do not reach this
	 * item. A null argument is ignored and keeps whatever list was held before.
	 */
	public void setArrActionLogItems(ArrayList<ActionLogItem> arrActionLogItems) {
		if(arrActionLogItems != null) {
			this.arrActionLogItems = new ArrayList<ActionLogItem>();
			this.arrActionLogItems.addAll(arrActionLogItems);	
		}
		
	}

	/**
	 * No initializer, so getArrActionLogItems returns null until a non-null list has been set.
	 */
	private ArrayList<ActionLogItem> arrActionLogItems;
	
	/**
	 * A null obj leaves every field unchanged. The first fourteen values are cast straight to
	 * String, so a JSON number or other non-string under those keys throws ClassCastException.
	 * refuseCount, isRefuse and the medal keys go through MyUtil.getStringFromObj instead. The
	 * logs key must hold a JSONArray of JSONObjects: if it is absent, jsonArray is null and size()
	 * throws.
	 */
	public void setPropertys(JSONObject obj) {
		if(obj != null) {
			setActionIdx((String)obj.get("actionIdx"));
			setRelativeIdx((String)obj.get("relativeIdx"));
			setTypeVal((String)obj.get("typeVal"));
			setHint((String)obj.get("hint"));
			setTitle((String)obj.get("title"));
			setContent((String)obj.get("content"));
			setLogDate((String)obj.get("logDate"));
			setImagePath((String)obj.get("imagePath"));
			setLinkUrl((String)obj.get("linkUrl"));
			setMemberIdx((String)obj.get("memberIdx"));
			setMemberName((String)obj.get("memberName"));
			setLogCount((String)obj.get("logCount"));
			setLikeCount((String)obj.get("likeCount"));
			setIsLike((String)obj.get("isLike"));
			refuseCount = MyUtil.getStringFromObj(obj.get("refuseCount"));
			isRefuse = MyUtil.getStringFromObj(obj.get("isRefuse"));
			// Fresh arrays replace the defaults on each call, keeping the length at six that
			// createFromParcel expects.
			medalLevel = new String[6];
			medalLevel[0]= MyUtil.getStringFromObj(obj.get("medalYaoqing"));
			medalLevel[1]= MyUtil.getStringFromObj(obj.get("medalNengliang"));
			medalLevel[2]= MyUtil.getStringFromObj(obj.get("medalFund"));
			medalLevel[3]= MyUtil.getStringFromObj(obj.get("medalYinlian"));
			medalLevel[4]= MyUtil.getStringFromObj(obj.get("medalYunkuangji"));
			medalLevel[5]= MyUtil.getStringFromObj(obj.get("medalShouhuan"));
			medalImgPath = new String[6];
			medalImgPath[0]= MyUtil.getStringFromObj(obj.get("imgYaoqing"));
			medalImgPath[1]= MyUtil.getStringFromObj(obj.get("imgNengliang"));
			medalImgPath[2]= MyUtil.getStringFromObj(obj.get("imgFund"));
			medalImgPath[3]= MyUtil.getStringFromObj(obj.get("imgYinlian"));
			medalImgPath[4]= MyUtil.getStringFromObj(obj.get("imgYunkuangji"));
			medalImgPath[5]= MyUtil.getStringFromObj(obj.get("imgShouhuan"));
			JSONArray jsonArray = (JSONArray)obj.get("logs");
			ArrayList<ActionLogItem> temp = new ArrayList<ActionLogItem>();
			for(int i=0; i<jsonArray.size(); i++) {
				JSONObject jsonObject = (JSONObject)jsonArray.get(i);
				ActionLogItem item = new ActionLogItem();
				item.setPropertys(jsonObject);
				temp.add(item);
			}
			// the setter copies the list, so the temporary one can be cleared
			setArrActionLogItems(temp);
			temp.clear();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match createFromParcel exactly. The medal arrays are written last, each as
		// its length followed by its elements.
		dest.writeString(actionIdx);
		dest.writeString(relativeIdx);
		dest.writeString(typeVal);
		dest.writeString(hint);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(logDate);
		dest.writeString(imagePath);
		dest.writeString(linkUrl);
		dest.writeString(memberIdx);
		dest.writeString(memberName);
		dest.writeString(logCount);
		dest.writeString(likeCount);
		dest.writeString(isLike);
		dest.writeString(refuseCount);
		dest.writeString(isRefuse);
		dest.writeStringArray(medalLevel);
		dest.writeStringArray(medalImgPath);
	}

	public static final Creator<ActionDynamicItem> CREATOR = new Creator<ActionDynamicItem>(){
		@Override
		public ActionDynamicItem createFromParcel(Parcel in) {
			ActionDynamicItem info = new ActionDynamicItem();
			info.setActionIdx(in.readString());
			info.setRelativeIdx(in.readString());
			info.setTypeVal(in.readString());
			info.setHint(in.readString());
			info.setTitle(in.readString());
			info.setContent(in.readString());
			info.logDate = in.readString();
			info.setImagePath(in.readString());
			info.setLinkUrl(in.readString());
			info.setMemberIdx(in.readString());
			info.setMemberName(in.readString());
			info.setLogCount(in.readString());
			info.setLikeCount(in.readString());
			info.setIsLike(in.readString());
			info.refuseCount = in.readString();
			info.isRefuse = in.readString();
			// Parcel.readStringArray into an existing array requires the written length to equal
			// this length of six, or it throws. The public medal arrays must therefore keep six
			// entries before an item is parceled.
			info.medalLevel = new String[6];
			in.readStringArray(info.medalLevel);
			info.medalImgPath = new String[6];
			in.readStringArray(info.medalImgPath);
			return info;
		}

		@Override
		public ActionDynamicItem[] newArray(int size) {
			return new ActionDynamicItem[size];
		}
	};
}
