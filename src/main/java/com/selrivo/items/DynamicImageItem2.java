/*
 * A Parcelable pair of URL strings that can travel between screens. Both URLs start as empty
 * strings.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

/** One picture of a feed post for the viewer: full-size and small URL. */
public class DynamicImageItem2 implements Parcelable {

	private String orgUrl = "";
	private String smallUrl = "";

	public String getOrgUrl() {
		return orgUrl;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// orgUrl is written first, then smallUrl. createFromParcel reads them in the same order.
		dest.writeString(orgUrl);
		dest.writeString(smallUrl);
	}

	public static final Creator<DynamicImageItem2> CREATOR = new Creator<DynamicImageItem2>() {

		@Override
		public DynamicImageItem2 createFromParcel(Parcel source) {
			// Builds the object with the default constructor, then fills it through the setters.
			DynamicImageItem2 item = new DynamicImageItem2();
			// A string written as null is read back as null and replaces the empty default.
			item.setOrgUrl(source.readString());
			item.setSmallUrl(source.readString());
			return item;
		}

		@Override
		public DynamicImageItem2[] newArray(int size) {
			return new DynamicImageItem2[size];
		}
	};
}
