/*
 * Holds one conversation row of the home message list and loads it from a fastjson object, a
 * database cursor or a Parcel. Each numeric field has a String setter that skips null and parses
 * through MyUtil, and a typed setter; the JSON and cursor loaders use the String ones. Besides the
 * stored message data, it carries list state: the SQLite row index cid and the playing and
 * beingUpload flags. isSendItem decides who sent the message from the photo field alone.
 * writeToParcel and CREATOR share one field order.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

/**
 * 首页消息中的对话列表项
 */

public class MessageItem implements Parcelable {
    /**
     * Set only by setPropWithCursor and setCid; it is neither read from JSON nor written to the
     * parcel.
     */
    private int cid; //sqlite数据库行索引
    private String content;//内容
    private int msgID;//消息的ID
    private long coupleID;//和自己聊天的另一个人ID(无论自己发的还是对方发过来的msg，coupleID都是另一个人的ID)
    private int fileType;//消息类型（1文本，2图片）
    private int noReadCount;//未读数
    private long msgTime;//消息时间
    private String nickName;//跟自己聊天的另一个人昵称
    private String photo;//跟自己聊天的另一个人的头像
    private int isVIP;//跟自己聊天的另一个人是否是VIP
    private String bigo;//备注
    private String voicePlay;//播放语音用的句柄
    private long myID;//自己的id
    private boolean playing;//语音正在播放标志
    private boolean beingUpload;//正在上传标志

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public boolean isBeingUpload() {
        return beingUpload;
    }

    public void setBeingUpload(boolean beingUpload) {
        this.beingUpload = beingUpload;
    }

    /**
     * 是否自己发的消息
     *
     * @return
     */
    public boolean isSendItem() {
        // True when MyUtil.isValid rejects photo or when photo has at most three characters; for
        // example, a photo of "abc" counts as sent by self. The || short-circuits, so
        // photo.length() runs only when isValid accepted the value.
        return (!MyUtil.isValid(photo) || photo.length() <= 3);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getisVIP() {
        return isVIP;
    }

    public void setisVIP(String isVIP) {
        if (isVIP != null)
            this.isVIP = MyUtil.getIntFromString(isVIP);
    }

    public void setisVIP(int isVIP) {
        this.isVIP = isVIP;
    }

    public int getnoReadCount() {
        return noReadCount;
    }

    public void setnoReadCount(String noReadCount) {
        if (noReadCount != null)
            this.noReadCount = MyUtil.getIntFromString(noReadCount);
    }

    public void setnoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getfileType() {
        return fileType;
    }

    public void setfileType(String fileType) {
        if (fileType != null)
            this.fileType = MyUtil.getIntFromString(fileType);
    }

    public void setfileType(int fileType) {
        this.fileType = fileType;
    }

    public long getcoupleID() {
        return coupleID;
    }

    public void setcoupleID(String coupleID) {
        if (coupleID != null)
            this.coupleID = MyUtil.getLongFromString(coupleID);
    }

    public void setcoupleID(long coupleID) {
        this.coupleID = coupleID;
    }

    public long getmyID() {
        return myID;
    }

    public void setmyID(String myID) {
        if (myID != null)
            this.myID = MyUtil.getLongFromString(myID);
    }

    public void setmyID(long myID) {
        this.myID = myID;
    }

    public String getnickName() {
        return nickName;
    }

    /**
     * Like every text setter here, a null name is ignored and the previous value stays, so these
     * fields keep the constructor's "" until given text.
     */
    public void setnickName(String name) {
        if (name != null)
            this.nickName = name;
    }

    public String getphoto() {
        return photo;
    }

    public void setphoto(String photo) {
        if (photo != null)
            this.photo = photo;
    }

    public String getcontent() {
        return content;
    }

    public void setcontent(String content) {
        if (content != null)
            this.content = content;
    }

    public String getbigo() {
        return bigo;
    }

    public void setbigo(String bigo) {
        if (bigo != null)
            this.bigo = bigo;
    }

    public String getvoicePlay() {
        return voicePlay;
    }

    public void setvoicePlay(String voicePlay) {
        if (voicePlay != null)
            this.voicePlay = voicePlay;
    }

    public int getmsgID() {
        return msgID;
    }

    public void setmsgID(String msgID) {
        if (msgID != null)
            this.msgID = MyUtil.getIntFromString(msgID);
    }

    public void setmsgID(int msgID) {
        this.msgID = msgID;
    }

    public long getmsgTime() {
        return msgTime;
    }

    public void setmsgTime(String msgTime) {
        if (msgTime != null)
            this.msgTime = MyUtil.getLongFromString(msgTime);
    }

    public void setmsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * 通过json对象给自己的属性值
     *
     * @param obj
     */
    public void setPropertys(JSONObject obj) {
        // A null object is a no-op. Each key is fetched, passed through MyUtil.getStrWithObj and
        // handed to the String setter; where that yields null, the field is left as it was. cid,
        // playing and beingUpload are not taken from JSON.
        if (obj == null)
            return;

        setcontent(MyUtil.getStrWithObj(obj.get("content")));
        setmsgID(MyUtil.getStrWithObj(obj.get("msgID")));
        setcoupleID(MyUtil.getStrWithObj(obj.get("coupleID")));
        setfileType(MyUtil.getStrWithObj(obj.get("fileType")));
        setnoReadCount(MyUtil.getStrWithObj(obj.get("noReadCount")));
        setmsgTime(MyUtil.getStrWithObj(obj.get("msgTime")));
        setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
        setphoto(MyUtil.getStrWithObj(obj.get("photo")));
        setisVIP(MyUtil.getStrWithObj(obj.get("isVIP")));
        setbigo(MyUtil.getStrWithObj(obj.get("bigo")));
        setvoicePlay(MyUtil.getStrWithObj(obj.get("voicePlay")));
        setmyID(MyUtil.getStrWithObj(obj.get("myID")));
    }

    /**
     * 通过游标给自己的属性值
     *
     * @param cursor
     */
    public void setPropWithCursor(Cursor cursor) {
        if (cursor == null)
            return;

        // cid is read as text and converted with MyUtil.getIntFromObj, whereas the other numbers
        // here go through their String setters. The cursor must be on a row whose result contains
        // each named column.
        setCid(MyUtil.getIntFromObj(cursor.getString(cursor.getColumnIndex("cid"))));
        setcontent(cursor.getString(cursor.getColumnIndex("content")));
        setmsgID(cursor.getString(cursor.getColumnIndex("msgID")));
        setcoupleID(cursor.getString(cursor.getColumnIndex("coupleID")));
        setmyID(cursor.getString(cursor.getColumnIndex("myID")));
        setfileType(cursor.getString(cursor.getColumnIndex("fileType")));
        setmsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
        setnickName(cursor.getString(cursor.getColumnIndex("nickName")));
        setphoto(cursor.getString(cursor.getColumnIndex("photo")));
        setbigo(cursor.getString(cursor.getColumnIndex("bigo")));
        setvoicePlay(cursor.getString(cursor.getColumnIndex("voicePlay")));
        // beingUpload becomes true only when the column text is exactly "1". "0", any other text
        // or a null value gives false, since "1".equals(null) is false.
        setBeingUpload("1".equals(cursor.getString(cursor.getColumnIndex("beingUpload"))));
    }

    /**
     * 回收
     */
    public void recycle() {
        // Puts the message content and the other person's data back to the constructor's empty
        // values so the item can be reused.
        content = "";
        msgID = 0;
        coupleID = 0;
        fileType = 0;
        noReadCount = 0;
        msgTime = 0;
        nickName = "";
        photo = "";
        isVIP = 0;
        bigo = "";
        voicePlay = "";
        myID = 0;
    }

    /**********************************序列化******************************************/
    public MessageItem() {
        super();

        cid = 0;
        content = "";
        msgID = 0;
        coupleID = 0;
        fileType = 0;
        noReadCount = 0;
        msgTime = 0;
        nickName = "";
        photo = "";
        isVIP = 0;
        bigo = "";
        voicePlay = "";
        myID = 0;
        playing = false;
        beingUpload = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format and must match createFromParcel read for read. msgTime
        // comes after the five strings, and the two flags go last as one boolean array.
        dest.writeInt(msgID);
        dest.writeLong(coupleID);
        dest.writeLong(myID);
        dest.writeInt(isVIP);
        dest.writeInt(fileType);
        dest.writeInt(noReadCount);
        dest.writeString(nickName);
        dest.writeString(photo);
        dest.writeString(content);
        dest.writeString(bigo);
        dest.writeString(voicePlay);
        dest.writeLong(msgTime);
        // writeBooleanArray stores the array length with the values; the reader must supply an
        // array of the same length, 2, and take playing first, then beingUpload.
        dest.writeBooleanArray(new boolean[]{playing, beingUpload});
    }

    public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel in) {
            MessageItem item = new MessageItem();
            // Numbers are turned into text and back through the String setters; for example,
            // readLong returning 42 becomes "42" and is then passed to MyUtil.getLongFromString.
            // msgTime alone uses the long overload directly.
            item.setmsgID(in.readInt() + "");
            item.setcoupleID(in.readLong() + "");
            item.setmyID(in.readLong() + "");
            item.setisVIP(in.readInt() + "");
            item.setfileType(in.readInt() + "");
            item.setnoReadCount(in.readInt() + "");
            item.setnickName(in.readString());
            item.setphoto(in.readString());
            item.setcontent(in.readString());
            item.setbigo(in.readString());
            item.setvoicePlay(in.readString());
            item.setmsgTime(in.readLong());
            // readBooleanArray fills this caller-supplied array and expects the length that was
            // written, so this size must stay equal to the array built in writeToParcel.
            boolean[] bReg = new boolean[2];
            in.readBooleanArray(bReg);
            item.setPlaying(bReg[0]);//是否正在播放
            item.setBeingUpload(bReg[1]);//是否正在上传
            return item;
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };
    /*********************************************************************************************/
}
