/*
 * A Parcelable holder, so buttons can be passed between components in an Intent or Bundle.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

/** One button of ActionSheetActivity: the Id it returns, its text and its colour (0/1 gray). */
public class ActionItem implements Parcelable {

	public int Id;
	public String title;
	public int color;

	public ActionItem(int Id, String title, int color) {
		this.Id = Id;
		this.title = title;
		this.color = color;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the constructor arguments read in createFromParcel: Id, then
		// title, then color.
		dest.writeInt(Id);
		dest.writeString(title);
		dest.writeInt(color);
	}

	public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {

		@Override
		public ActionItem createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these reads follow the write order.
			return new ActionItem(source.readInt(), source.readString(), source.readInt());
		}

		@Override
		public ActionItem[] newArray(int size) {
			return new ActionItem[size];
		}
	};
}
