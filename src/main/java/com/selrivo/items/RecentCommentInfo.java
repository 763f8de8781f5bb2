/*
 * Holds one comment record: its text, the author's nick name and photo, its time, an id, a mark
 * and two user ids. setPropertys fills it from a fastjson JSONObject and recycle clears it for
 * reuse. Numeric setters come in pairs: a typed one that assigns directly and a String one that
 * ignores null and otherwise parses through MyUtil.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class RecentCommentInfo {
	
	/**
	 * Text fields start at "" and their setters skip null, so their getters never return null.
	 */
	private String content = "";
	private String nickName = "";
	private String photo = "";
	
	/**
	 * makeTime and userID are long and parsed with getLongFromString. targetUserID is an int
	 * parsed with getIntFromString, so the two user ids do not share a range.
	 */
	private long makeTime = 0; 
	private long userID =0;
	
	private int commentID =0;
	private int mark =0;
	private int targetUserID =0;
	
	public RecentCommentInfo(){
		
	}

	public long getuserID () {
	   return this.userID;
	}
	
	/**
	 * A null argument keeps the current value instead of zeroing it, and the other String setters
	 * here behave the same way.
	 */
	public void setuserID (String userID) {
	   if(userID!=null){
		   this.userID = MyUtil.getLongFromString(userID);
	   }
    }
	
	public void setuserID (long userID) {
	   this.userID =  userID;
	}
	
	public int gettargetUserID () {
	   return this.targetUserID;
	}
	
	public void settargetUserID (String targetUserID) {
	   if(targetUserID!=null){
		   this.targetUserID = MyUtil.getIntFromString(targetUserID);
	   }
    }
	
	public void settargetUserID (int targetUserID) {
	   this.targetUserID =  targetUserID;
	}
	
	public String getnickName() {
		return nickName;
	}
	
	public void setnickName(String nickName) {
		if(nickName!=null){
			this.nickName = nickName;
		}
	}
	
	public String getphoto() {
		return photo;
	}
	
	public void setphoto(String photo) {
		if(photo!=null){
			this.photo = photo;
		}
	}
	
	public String getcontent() {
		return content;
	}
	
	public void setcontent(String content) {
		if(content!=null){
			this.content = content;
		}
	}
	
	public int getcommentID () {
	   return this.commentID;
	}
	
	public void setcommentID (String commentID) {
	   if(commentID!=null){
		   this.commentID = MyUtil.getIntFromString(commentID);
	   }
    }
	
	public void setcommentID (int commentID) {
	   this.commentID =  commentID;
	}
	
	public int getmark () {
	   return this.mark;
	}
	
	public void setmark (String mark) {
	   if(mark!=null){
		   this.mark = MyUtil.getIntFromString(mark);
	   }
    }
	
	public void setmark (int mark) {
	   this.mark =  mark;
	}
	
	public long getmakeTime () {
	   return this.makeTime;
	}
	
	public void setmakeTime (String makeTime) {
	   if(makeTime!=null){
		   this.makeTime = MyUtil.getLongFromString(makeTime);
	   }
    }
	
	public void setmakeTime (long makeTime) {
	   this.makeTime =  makeTime;
	}
	
    /**
     * Reads eight keys. Any value that MyUtil.getStrWithObj turns into null leaves its field
     * unchanged, so call recycle first if earlier values must not survive. A null obj does
     * nothing.
     */
    public void setPropertys( JSONObject obj){
    	if(obj!=null){
    		this.setcontent(MyUtil.getStrWithObj(obj.get("content")));
    		this.setcommentID(MyUtil.getStrWithObj(obj.get("commentID")));
    		this.setmark(MyUtil.getStrWithObj(obj.get("mark")));
    		this.setmakeTime(MyUtil.getStrWithObj(obj.get("makeTime")));
    		this.setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
    		this.setphoto(MyUtil.getStrWithObj(obj.get("photo")));
    		this.setuserID(MyUtil.getStrWithObj(obj.get("userID")));
    		this.settargetUserID(MyUtil.getStrWithObj(obj.get("targetUserID")));
    	}
    }
    
    /**
     * Restores all eight fields to the same defaults as their initialisers.
     */
    public void recycle(){
    	content = "";
    	commentID =0;
    	mark = 0;
    	makeTime =0; 
    	nickName = "";
    	photo = "";
    	userID =0;
    	targetUserID = 0;
    }
}
