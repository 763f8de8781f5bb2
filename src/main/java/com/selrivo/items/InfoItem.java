/*
 * Carries a user's ID, name, photo, description, distance and time as text, plus newCount, status
 * and sex as ints, in a Parcelable with public fields. It is built either from explicit values or
 * from a parcel.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoItem implements Parcelable {
	public String userIdx;
	public String name;
	public String photo;
	public String desc;
	public String distance;
	public String time;
	public int newCount;
	public int status;
	public int sex;
	
	/**
	 * Reads fields in the same order writeToParcel writes them, so both must change together.
	 * Strings written as null read back as null, because this class applies no defaults.
	 */
	public InfoItem(Parcel source) {
		this.userIdx = source.readString();
		this.name = source.readString();
		this.photo = source.readString();
		this.desc = source.readString();
		this.distance = source.readString();
		this.time = source.readString();
		this.newCount = source.readInt();
		this.status = source.readInt();
		this.sex = source.readInt();
	}

	public InfoItem(String userIdx, String name, String photo, String desc, String distance, String time, int newCount, int status, int sex) {
		this.userIdx = userIdx;
		this.name = name;
		this.photo = photo;
		this.desc = desc;
		this.distance = distance;
		this.time = time;
		this.newCount = newCount;
		this.status = status;
		this.sex = sex;
	}
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userIdx);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(desc);
        dest.writeString(distance);
        dest.writeString(time);
        dest.writeInt(newCount);
        dest.writeInt(status);
        dest.writeInt(sex);
    }

    /**
     * Hands each parcel to the InfoItem(Parcel) constructor. newArray supplies the typed array
     * Android uses for arrays of this class.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public InfoItem createFromParcel(Parcel in) {
            return new InfoItem(in);
        }

        public InfoItem[] newArray(int size) {
            return new InfoItem[size];
        }
    };
}
