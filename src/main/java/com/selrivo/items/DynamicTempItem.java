/*
 * Carries six string identifiers and URLs, a content text, like and refuse counts and two matching
 * flags as a Parcelable. Setters assign values directly with no null checks. writeToParcel writes
 * the fields and CREATOR reads them back in the same order.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicTempItem implements Parcelable{
    /**
     * The String fields start empty, but the setters accept null. Parcel writes and reads null
     * strings, so a null value survives a round trip.
     */
    String imageUrl = "";
    String smallUrl = "";
    String content = "";
    String actionIdx = "";
    String relativeIdx = "";
    String memberIdx = "";

    int likeCount = 0;
    int refuseCount = 0;
    
    boolean isLike = false;
    boolean isRefuse = false;
    
    public DynamicTempItem(){
        
    }

    public String getActionIdx() {
        return actionIdx;
    }

    public void setActionIdx(String actionIdx) {
        this.actionIdx = actionIdx;
    }
    
    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
    
    public int getRefuseCount() {
        return refuseCount;
    }

    public void setRefuseCount(int refuseCount) {
        this.refuseCount = refuseCount;
    }
    
    
    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }
    
    public boolean isRefuse() {
        return isRefuse;
    }

    public void setRefuse(boolean isRefuse) {
        this.isRefuse = isRefuse;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getMemberIdx() {
        return memberIdx;
    }

    public void setMemberIdx(String memberIdx) {
        this.memberIdx = memberIdx;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRelativeIdx() {
        return relativeIdx;
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setRelativeIdx(String relativeIdx) {
        this.relativeIdx = relativeIdx;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionIdx);
        dest.writeString(imageUrl);
        dest.writeString(relativeIdx);
        dest.writeString(content);
        dest.writeString(memberIdx);
        dest.writeString(smallUrl);
        
        dest.writeInt(likeCount);
        dest.writeInt(refuseCount);
        
        // Both flags travel as one two-element boolean array, with isLike first and isRefuse
        // second.
        dest.writeBooleanArray(new boolean[]{isLike, isRefuse});
    }

    public static final Parcelable.Creator<DynamicTempItem> CREATOR
    = new Parcelable.Creator<DynamicTempItem>() {
        // Reads strings, then counts, then flags, in the order writeToParcel writes them. Changing
        // only one side misaligns every later value.
        public DynamicTempItem createFromParcel(Parcel in) {
            
            DynamicTempItem info = new DynamicTempItem();
            
            info.actionIdx = in.readString();
            info.imageUrl = in.readString();
            info.relativeIdx = in.readString();
            info.content = in.readString();
            info.memberIdx = in.readString();
            info.smallUrl = in.readString();
            
            info.likeCount = in.readInt();
            info.refuseCount = in.readInt();
            
            // readBooleanArray fills this array in place and requires its length to equal the
            // written length of 2. On a successful read the initial true values are replaced.
            boolean[] temp = new boolean[]{true, true};
            in.readBooleanArray(temp);
            info.isLike = temp[0];
            info.isRefuse = temp[1];
            
            return info;
        }
        
        public DynamicTempItem[] newArray(int size) {
            return new DynamicTempItem[size];
        }
    };
}
