/*
 * Holds one entry of an application list as a mutable record that can be filled from a fastjson
 * object, a database cursor row or an Android Parcel. Each numeric field has two setters: a String
 * one that skips null and otherwise parses through MyUtil, and a typed one. The JSON and cursor
 * loaders both go through the String setters, so a null value leaves that field as it was. The
 * constructor and recycle set the same defaults (zero numbers, empty strings), so a recycled
 * object reads like a new one. writeToParcel and CREATOR must list the fields in the same order
 * and with the same types.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

//申请List中的申请item
public class JoinedPromiseList implements Parcelable {
    private int baseType;//后台过来的type(跟申请类型一致)
    /**
     * Kept as a long; its String setter parses with MyUtil.getLongFromString, as userID's does.
     */
    private long makeTime;
    private long userID;
    private int promiseID;//邀约ID
    private int promiseState;
    private int sex;
    private String nickName;
    private String photo;
    private double distance;
    private double price;
    private int isMsg;
    private int actionID;//活动ID
    private String actionContent;//文字内容

    public int getactionID() {
        return actionID;
    }

    /**
     * String overload used by both loaders and by CREATOR. A null argument is ignored and the
     * field keeps its value; any other text goes to MyUtil.getIntFromString. Every numeric field
     * in this class follows the same pattern.
     */
    public void setactionID(String actionID) {
        if (actionID != null)
            this.actionID = MyUtil.getIntFromString(actionID);
    }

    public void setactionID(int actionID) {
        this.actionID = actionID;
    }

    public int getisMsg() {
        return isMsg;
    }

    public void setisMsg(String isMsg) {
        if (isMsg != null)
            this.isMsg = MyUtil.getIntFromString(isMsg);
    }

    public void setisMsg(int isMsg) {
        this.isMsg = isMsg;
    }

    public int getpromiseState() {
        return promiseState;
    }

    public void setpromiseState(String promiseState) {
        if (promiseState != null)
            this.promiseState = MyUtil.getIntFromString(promiseState);
    }

    public void setpromiseState(int promiseState) {
        this.promiseState = promiseState;
    }

    public int getsex() {
        return sex;
    }

    public void setsex(String sex) {
        if (sex != null)
            this.sex = MyUtil.getIntFromString(sex);
    }

    public void setsex(int sex) {
        this.sex = sex;
    }

    public int getpromiseID() {
        return promiseID;
    }

    public void setpromiseID(String promiseID) {
        if (promiseID != null)
            this.promiseID = MyUtil.getIntFromString(promiseID);
    }

    public void setpromiseID(int promiseID) {
        this.promiseID = promiseID;
    }

    public long getmakeTime() {
        return makeTime;
    }

    public void setmakeTime(String makeTime) {
        if (makeTime != null)
            this.makeTime = MyUtil.getLongFromString(makeTime);
    }

    public void setmakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public long getuserID() {
        return userID;
    }

    public void setuserID(String userID) {
        if (userID != null)
            this.userID = MyUtil.getLongFromString(userID);
    }

    public void setuserID(long userID) {
        this.userID = userID;
    }

    public String getnickName() {
        return nickName;
    }

    /**
     * The text setters also skip null, so nickName, photo and actionContent keep the constructor's
     * "" until they get a non-null value.
     */
    public void setnickName(String nickName) {
        if (nickName != null)
            this.nickName = nickName;
    }

    public String getphoto() {
        return photo;
    }

    public void setphoto(String photo) {
        if (photo != null)
            this.photo = photo;
    }

    public int getbaseType() {
        return baseType;
    }

    public void setbaseType(String baseType) {
        if (baseType != null)
            this.baseType = MyUtil.getIntFromString(baseType);
    }

    public void setbaseType(int baseType) {
        this.baseType = baseType;
    }

    public double getdistance() {
        return distance;
    }

    public void setdistance(String distance) {
        if (distance != null)
            this.distance = MyUtil.getDoubleFromString(distance);
    }

    public void setdistance(double distance) {
        this.distance = distance;
    }

    public double getprice() {
        return price;
    }

    public void setprice(String price) {
        if (price != null)
            this.price = MyUtil.getDoubleFromString(price);
    }

    public void setprice(double price) {
        this.price = price;
    }

    public String getactionContent() {
        return actionContent;
    }

    public void setactionContent(String actionContent) {
        if (actionContent != null)
            this.actionContent = actionContent;
    }

    /**
     * 通过json对象给自己的属性值
     *
     * @param obj
     */
    public void setPropertys(JSONObject obj) {
        // A null object leaves every field untouched. Each value is fetched by key, passed through
        // MyUtil.getStrWithObj and handed to the String setter; where that yields null, the field
        // keeps its previous value.
        if (obj == null)
            return;

        setmakeTime(MyUtil.getStrWithObj(obj.get("makeTime")));
        setuserID(MyUtil.getStrWithObj(obj.get("userID")));
        setpromiseID(MyUtil.getStrWithObj(obj.get("promiseID")));
        setpromiseState(MyUtil.getStrWithObj(obj.get("promiseState")));
        setsex(MyUtil.getStrWithObj(obj.get("sex")));
        setdistance(MyUtil.getStrWithObj(obj.get("distance")));
        setprice(MyUtil.getStrWithObj(obj.get("price")));
        setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
        setphoto(MyUtil.getStrWithObj(obj.get("photo")));
        setisMsg(MyUtil.getStrWithObj(obj.get("isMsg")));
        setbaseType(MyUtil.getStrWithObj(obj.get("baseType")));
        setactionID(MyUtil.getStrWithObj(obj.get("actionID")));
        setactionContent(MyUtil.getStrWithObj(obj.get("actionContent")));
    }

    /**
     * 通过游标给自己的属性值
     *
     * @param cursor
     */
    public void setPropWithCursor(Cursor cursor) {
        // A null cursor is a no-op. The cursor must already sit on a row. Columns are looked up by
        // name, so their order in the query does not matter, but each name used here must be in
        // the result, because getColumnIndex gives -1 for an absent column.
        if (cursor == null)
            return;

        setactionID(cursor.getString(cursor.getColumnIndex("actionID")));
        setmakeTime(cursor.getString(cursor.getColumnIndex("makeTime")));
        setuserID(cursor.getString(cursor.getColumnIndex("userID")));
        setpromiseID(cursor.getString(cursor.getColumnIndex("promiseID")));
        setdistance(cursor.getString(cursor.getColumnIndex("distance")));
        setprice(cursor.getString(cursor.getColumnIndex("price")));
        setnickName(cursor.getString(cursor.getColumnIndex("nickName")));
        setphoto(cursor.getString(cursor.getColumnIndex("photo")));
        setbaseType(cursor.getString(cursor.getColumnIndex("baseType")));
        setpromiseState(cursor.getString(cursor.getColumnIndex("promiseState")));
        setisMsg(cursor.getString(cursor.getColumnIndex("isMsg")));
        setsex(cursor.getString(cursor.getColumnIndex("sex")));
        setactionContent(cursor.getString(cursor.getColumnIndex("actionContent")));
    }

    /**
     * 回收
     */
    public void recycle() {
        // Restores the constructor's defaults so the object can be reused for another entry;
        // strings go back to "" rather than null.
        makeTime = 0;
        userID = 0;
        promiseID = 0;
        promiseState = 0;
        sex = 0;
        distance = 0;
        price = 0;
        nickName = "";
        photo = "";
        isMsg = 0;
        actionID = 0;
        baseType = 0;
        actionContent = "";
    }

    /**********************************序列化******************************************/
    public JoinedPromiseList() {
        super();

        baseType = 0;
        makeTime = 0;
        userID = 0;
        isMsg = 0;
        promiseID = 0;
        promiseState = 0;
        sex = 0;
        nickName = "";
        photo = "";
        distance = 0;
        price = 0;
        actionID = 0;
        actionContent = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. createFromParcel reads actionID, baseType, makeTime,
        // userID and the rest in exactly this sequence, with matching types. Adding, removing or
        // reordering a field means changing both places together.
        dest.writeInt(actionID);
        dest.writeInt(baseType);
        dest.writeLong(makeTime);
        dest.writeLong(userID);
        dest.writeInt(isMsg);
        dest.writeInt(promiseID);
        dest.writeInt(promiseState);
        dest.writeInt(sex);
        dest.writeString(nickName);
        dest.writeString(photo);
        dest.writeDouble(distance);
        dest.writeDouble(price);
        dest.writeString(actionContent);
    }

    public static final Parcelable.Creator<JoinedPromiseList> CREATOR = new Parcelable.Creator<JoinedPromiseList>() {
        @Override
        public JoinedPromiseList createFromParcel(Parcel in) {
            JoinedPromiseList item = new JoinedPromiseList();
            // Numbers read from the parcel go back through the String setters. For example,
            // readInt returning 12 becomes "12" and is then handed to MyUtil.getIntFromString.
            // distance and price instead use the double overloads directly.
            item.setactionID(in.readInt() + "");
            item.setbaseType(in.readInt() + "");
            item.setmakeTime(in.readLong() + "");
            item.setuserID(in.readLong() + "");
            item.setisMsg(in.readInt() + "");
            item.setpromiseID(in.readInt() + "");
            item.setpromiseState(in.readInt() + "");
            item.setsex(in.readInt() + "");
            // A null string from the parcel leaves the constructor's "" in place, because the text
            // setters skip null.
            item.setnickName(in.readString());
            item.setphoto(in.readString());
            item.setdistance(in.readDouble());
            item.setprice(in.readDouble());
            item.setactionContent(in.readString());
            return item;
        }

        @Override
        public JoinedPromiseList[] newArray(int size) {
            return new JoinedPromiseList[size];
        }
    };
    /*********************************************************************************************/
}
