/*
 * Holds one payment record: a description, a request time and an amount. It can be filled from a
 * fastjson object, a cursor row or a Parcel. Only payAmount is numeric; its String setter skips
 * null and otherwise parses with MyUtil.getDoubleFromString. The constructor and recycle set the
 * same defaults: empty strings and a zero amount.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

//支付记录List中的item
public class PayInfoList implements Parcelable {
    private String kindStr;//金额描述（例如：充值）
    /**
     * Stored as text rather than a number, so whatever format the source supplies is kept
     * unparsed.
     */
    private String makeTime;//请求时间
    private double payAmount;//金额数

    public String getkindStr() {
        return kindStr;
    }

    public void setkindStr(String kindStr) {
        if (kindStr != null)
            this.kindStr = kindStr;
    }

    public String getmakeTime() {
        return makeTime;
    }

    public void setmakeTime(String makeTime) {
        if (makeTime != null)
            this.makeTime = makeTime;
    }

    public double getpayAmount() {
        return payAmount;
    }

    public void setpayAmount(String payAmount) {
        if (payAmount != null)
            this.payAmount = MyUtil.getDoubleFromString(payAmount);
    }

    public void setpayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * 通过json对象给自己的属性值
     *
     * @param obj
     */
    public void setPropertys(JSONObject obj) {
        // A null object is a no-op; a key whose text comes back null leaves its field unchanged.
        if (obj == null)
            return;

        setpayAmount(MyUtil.getStrWithObj(obj.get("payAmount")));
        setkindStr(MyUtil.getStrWithObj(obj.get("kindStr")));
        setmakeTime(MyUtil.getStrWithObj(obj.get("makeTime")));
    }

    /**
     * 通过游标给自己的属性值
     *
     * @param cursor
     */
    public void setPropWithCursor(Cursor cursor) {
        // A null cursor is a no-op. Otherwise the cursor must be on a row whose result has
        // payAmount, kindStr and makeTime columns, since getColumnIndex gives -1 for an absent
        // name.
        if (cursor == null)
            return;

        setpayAmount(cursor.getString(cursor.getColumnIndex("payAmount")));
        setkindStr(cursor.getString(cursor.getColumnIndex("kindStr")));
        setmakeTime(cursor.getString(cursor.getColumnIndex("makeTime")));
    }

    /**
     * 回收
     */
    public void recycle() {
        payAmount = 0;
        kindStr = "";
        makeTime = "";
    }

    /**********************************序列化******************************************/
    public PayInfoList() {
        super();

        kindStr = "";
        makeTime = "";
        payAmount = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order string, string, double must match the reads in createFromParcel exactly.
        dest.writeString(kindStr);
        dest.writeString(makeTime);
        dest.writeDouble(payAmount);
    }

    public static final Parcelable.Creator<PayInfoList> CREATOR = new Parcelable.Creator<PayInfoList>() {
        @Override
        public PayInfoList createFromParcel(Parcel in) {
            PayInfoList item = new PayInfoList();

            item.setkindStr(in.readString());
            item.setmakeTime(in.readString());
            // The amount goes straight to the double overload, with no round trip through text.
            item.setpayAmount(in.readDouble());
            return item;
        }

        @Override
        public PayInfoList[] newArray(int size) {
            return new PayInfoList[size];
        }
    };
    /*********************************************************************************************/
}
