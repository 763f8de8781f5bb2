/*
 * Holds a user's profile, body measurements, bank and payment details, location, login data and
 * balance in thirty-one private fields. setPropertys fills all of them from a fastjson JSONObject
 * and recycle clears all of them. Each numeric field has a typed setter that assigns without
 * checks and a String setter that ignores null and otherwise parses through MyUtil's int, long or
 * double helper. Text setters store any non-null string, so a field read once keeps its value
 * until it is overwritten or recycled.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

/**
 * No constructor is declared, so instances come from the implicit no-arg constructor with every
 * field at its initialiser value.
 */
public class UserInfo{
	
	/**
	 * All thirteen text fields start at "" and their setters skip null, so every text getter
	 * returns a non-null string.
	 */
	private String background = "";
	private String birthName = "";
	private String zhifuAccount = "";
	private String clientID = "";
	private String bankAccountName = "";
	private String chatBack = "";
	private String nickName = "";
	private String bankCardNo = "";
	private String phone = "";
	private String photo = "";
	private String introImgPath = "";
	private String password = "";
	private String token = "";
	
	/**
	 * latitude and longitude are held as long and parsed with getLongFromString. Any fractional
	 * part in a source string cannot be kept in these fields.
	 */
	private long latitude = 0;
	private long longitude = 0;
	/**
	 * userID is a long, unlike the int ids such as bankID and birthCityID.
	 */
	private long userID = 0;
	
	/**
	 * money and price are the only double fields; their String setters use
	 * MyUtil.getDoubleFromString.
	 */
	private double money = 0;
	private double price = 0;
	/**
	 * These int fields are parsed by MyUtil.getIntFromString when set from a string.
	 */
	private int age = 0;
	private int birthCityID = 0;
	private int birthDoID = 0;
	private int bankCardType = 0;
	private int bustSize = 0;
	private int waistSize = 0;
	private int education = 0;
	private int sacralSize = 0;
	private int height = 0;
	private int userState = 0;
	private int bankID = 0;
	private int weight = 0;
	private int sex = 0;
	
	public long getuserID () {
	   return this.userID;
	}
	
	/**
	 * A null argument keeps the previous userID rather than resetting it to 0. Every other String
	 * setter in this class follows the same rule with its matching parser.
	 */
	public void setuserID (String userID) {
	   if(userID!=null){
		   this.userID = MyUtil.getLongFromString(userID);
	   }
    }
	
	/**
	 * The typed overloads store whatever they are given, negative or zero included, with no range
	 * check.
	 */
	public void setuserID (long userID) {
	   this.userID =  userID;
	}
	
	public int getweight () {
	   return this.weight;
	}
	
	public void setweight (String weight) {
	   if(weight!=null){
		   this.weight = MyUtil.getIntFromString(weight);
	   }
    }
	
	public void setweight (int weight) {
	   this.weight =  weight;
	}
	
	public int getsex () {
	   return this.sex;
	}
	
	public void setsex (String sex) {
	   if(sex!=null){
		   this.sex = MyUtil.getIntFromString(sex);
	   }
    }
	
	public void setsex (int sex) {
	   this.sex =  sex;
	}
	
	public int getbankID () {
	   return this.bankID;
	}
	
	public void setbankID (String bankID) {
	   if(bankID!=null){
		   this.bankID = MyUtil.getIntFromString(bankID);
	   }
    }
	
	public void setbankID (int bankID) {
	   this.bankID =  bankID;
	}
	
	public int getbankCardType () {
	   return this.bankCardType;
	}
	
	public void setbankCardType (String bankCardType) {
	   if(bankCardType!=null){
		   this.bankCardType = MyUtil.getIntFromString(bankCardType);
	   }
    }
	
	public void setbankCardType (int bankCardType) {
	   this.bankCardType =  bankCardType;
	}
	
	public int getuserState () {
	   return this.userState;
	}
	
	public void setuserState (String userState) {
	   if(userState!=null){
		   this.userState = MyUtil.getIntFromString(userState);
	   }
    }
	
	public void setuserState (int userState) {
	   this.userState =  userState;
	}
	
	public int getheight () {
	   return this.height;
	}
	
	public void setheight (String height) {
	   if(height!=null){
		   this.height = MyUtil.getIntFromString(height);
	   }
    }
	
	public void setheight (int height) {
	   this.height =  height;
	}
	
	public int getsacralSize () {
	   return this.sacralSize;
	}
	
	public void setsacralSize (String sacralSize) {
	   if(sacralSize!=null){
		   this.sacralSize = MyUtil.getIntFromString(sacralSize);
	   }
    }
	
	public void setsacralSize (int sacralSize) {
	   this.sacralSize =  sacralSize;
	}
	
	public int geteducation () {
	   return this.education;
	}
	
	public void seteducation (String education) {
	   if(education!=null){
		   this.education = MyUtil.getIntFromString(education);
	   }
    }
	
	public void seteducation (int education) {
	   this.education =  education;
	}
	
	public int getwaistSize () {
	   return this.waistSize;
	}
	
	public void setwaistSize (String waistSize) {
	   if(waistSize!=null){
		   this.waistSize = MyUtil.getIntFromString(waistSize);
	   }
    }
	
	public void setwaistSize (int waistSize) {
	   this.waistSize =  waistSize;
	}
	
	public int getbustSize () {
	   return this.bustSize;
	}
	
	public void setbustSize (String bustSize) {
	   if(bustSize!=null){
		   this.bustSize = MyUtil.getIntFromString(bustSize);
	   }
    }
	
	public void setbustSize (int bustSize) {
	   this.bustSize =  bustSize;
	}
	
	public String getchatBack() {
		return chatBack;
	}
	
	public void setchatBack(String chatBack) {
		if(chatBack!=null){
			this.chatBack = chatBack;
		}
	}
	
	public String getnickName() {
		return nickName;
	}
	
	/**
	 * Only null is ignored. Any other string, an empty one included, replaces the stored value, so
	 * clearing a text field needs an explicit "" or recycle.
	 */
	public void setnickName(String nickName) {
		if(nickName!=null){
			this.nickName = nickName;
		}
	}
	
	public String gettoken() {
		return token;
	}
	
	public void settoken(String token) {
		if(token!=null){
			this.token = token;
		}
	}
	
	public String getpassword() {
		return password;
	}
	
	public void setpassword(String password) {
		if(password!=null){
			this.password = password;
		}
	}
	
	public String getintroImgPath() {
		return introImgPath;
	}
	
	public void setintroImgPath(String introImgPath) {
		if(introImgPath!=null){
			this.introImgPath = introImgPath;
		}
	}
	
	public String getbankCardNo() {
		return bankCardNo;
	}
	
	public void setbankCardNo(String bankCardNo) {
		if(bankCardNo!=null){
			this.bankCardNo = bankCardNo;
		}
	}
	
	public String getclientID() {
		return clientID;
	}
	
	public void setclientID(String clientID) {
		if(clientID!=null){
			this.clientID = clientID;
		}
	}
	
	public String getbankAccountName() {
		return bankAccountName;
	}
	
	public void setbankAccountName(String bankAccountName) {
		if(bankAccountName!=null){
			this.bankAccountName = bankAccountName;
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
	
	public String getphone() {
		return phone;
	}
	
	public void setphone(String phone) {
		if(phone!=null){
			this.phone = phone;
		}
	}
	
	public String getbackground() {
		return background;
	}
	
	public void setbackground(String background) {
		if(background!=null){
			this.background = background;
		}
	}
	
	public String getbirthName() {
		return birthName;
	}
	
	public void setbirthName(String birthName) {
		if(birthName!=null){
			this.birthName = birthName;
		}
	}
	
	public String getzhifuAccount() {
		return zhifuAccount;
	}
	
	public void setzhifuAccount(String zhifuAccount) {
		if(zhifuAccount!=null){
			this.zhifuAccount = zhifuAccount;
		}
	}
	
	public int getage () {
	   return this.age;
	}
	
	public void setage (String age) {
	   if(age!=null){
		   this.age = MyUtil.getIntFromString(age);
	   }
    }
	
	public void setage (int age) {
	   this.age =  age;
	}
	
	public int getbirthCityID () {
	   return this.birthCityID;
	}
	
	public void setbirthCityID (String birthCityID) {
	   if(birthCityID!=null){
		   this.birthCityID = MyUtil.getIntFromString(birthCityID);
	   }
    }
	
	public void setbirthCityID (int birthCityID) {
	   this.birthCityID =  birthCityID;
	}
	
	public int getbirthDoID () {
	   return this.birthDoID;
	}
	
	public void setbirthDoID (String birthDoID) {
	   if(birthDoID!=null){
		   this.birthDoID = MyUtil.getIntFromString(birthDoID);
	   }
    }
	
	public void setbirthDoID (int birthDoID) {
	   this.birthDoID =  birthDoID;
	}
	
	public long getlongitude () {
	   return this.longitude;
	}
	
	/**
	 * Parsed as long, the same way as latitude, so both coordinates share one representation.
	 */
	public void setlongitude (String longitude) {
	   if(longitude!=null){
		   this.longitude = MyUtil.getLongFromString(longitude);
	   }
    }
	
	public void setlongitude (long longitude) {
	   this.longitude =  longitude;
	}
	
	public long getlatitude () {
	   return this.latitude;
	}
	
	public void setlatitude (String latitude) {
	   if(latitude!=null){
		   this.latitude = MyUtil.getLongFromString(latitude);
	   }
    }
	
	public void setlatitude (long latitude) {
	   this.latitude =  latitude;
	}
	
	public double getmoney () {
	   return this.money;
	}
	
	/**
	 * Parsed with getDoubleFromString, so money keeps fractional amounts that the int and long
	 * fields could not.
	 */
	public void setmoney (String money) {
	   if(money!=null){
		   this.money = MyUtil.getDoubleFromString(money);
	   }
    }
	
	public void setmoney (double money) {
	   this.money =  money;
	}
	
	public double getprice () {
	   return this.price;
	}
	
	public void setprice (String price) {
	   if(price!=null){
		   this.price = MyUtil.getDoubleFromString(price);
	   }
    }
	
	public void setprice (double price) {
	   this.price =  price;
	}
	
    /**
     * Reads thirty-one keys, one for each field. Each value passes through MyUtil.getStrWithObj
     * and then the matching String setter, so whenever that yields null the field keeps its
     * previous value. Each setter touches only its own field, so the order of these calls has no
     * effect on the result. A null obj changes nothing.
     */
    public void setPropertys( JSONObject obj){
    	if(obj!=null){
    		this.setbackground(MyUtil.getStrWithObj(obj.get("background")));
    		this.setbirthName(MyUtil.getStrWithObj(obj.get("birthName")));
    		this.setzhifuAccount(MyUtil.getStrWithObj(obj.get("zhifuAccount")));
    		this.setage(MyUtil.getStrWithObj(obj.get("age")));
    		this.setbirthCityID(MyUtil.getStrWithObj(obj.get("birthCityID")));
    		this.setbirthDoID(MyUtil.getStrWithObj(obj.get("birthDoID")));
    		this.setclientID(MyUtil.getStrWithObj(obj.get("clientID")));
    		this.setbustSize(MyUtil.getStrWithObj(obj.get("bustSize")));
    		this.setwaistSize(MyUtil.getStrWithObj(obj.get("waistSize")));
    		this.seteducation(MyUtil.getStrWithObj(obj.get("education")));
    		this.setsacralSize(MyUtil.getStrWithObj(obj.get("sacralSize")));
    		this.setbankAccountName(MyUtil.getStrWithObj(obj.get("bankAccountName")));
    		this.setheight(MyUtil.getStrWithObj(obj.get("height")));
    		this.setlatitude(MyUtil.getStrWithObj(obj.get("latitude")));
    		this.setlongitude(MyUtil.getStrWithObj(obj.get("longitude")));
    		this.setchatBack(MyUtil.getStrWithObj(obj.get("chatBack")));
    		this.setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
    		this.setbankCardNo(MyUtil.getStrWithObj(obj.get("bankCardNo")));
    		this.setuserState(MyUtil.getStrWithObj(obj.get("userState")));
    		this.setmoney(MyUtil.getStrWithObj(obj.get("money")));
    		this.setphone(MyUtil.getStrWithObj(obj.get("phone")));
    		this.setphoto(MyUtil.getStrWithObj(obj.get("photo")));
    		this.setintroImgPath(MyUtil.getStrWithObj(obj.get("introImgPath")));
    		this.setpassword(MyUtil.getStrWithObj(obj.get("password")));
    		this.setbankID(MyUtil.getStrWithObj(obj.get("bankID")));
    		this.setweight(MyUtil.getStrWithObj(obj.get("weight")));
    		this.settoken(MyUtil.getStrWithObj(obj.get("token")));
    		this.setuserID(MyUtil.getStrWithObj(obj.get("userID")));
    		this.setbankCardType(MyUtil.getStrWithObj(obj.get("bankCardType")));
    		this.setprice(MyUtil.getStrWithObj(obj.get("price")));
    		this.setsex(MyUtil.getStrWithObj(obj.get("sex")));
    	}
    }
    
    /**
     * Resets all thirty-one fields to the values their initialisers give. When a field is added,
     * it must be added here and in setPropertys, or it will survive reuse or never be loaded.
     */
    public void recycle(){
    	zhifuAccount = "";
    	background = "";
    	birthName = "";
    	age =0;
    	birthCityID =0;
    	birthDoID =0;
    	clientID = "";
    	bustSize =0;
    	waistSize =0;
    	education =0;
    	sacralSize =0;
    	bankAccountName = "";
    	height =0;
    	latitude =0;
    	longitude =0;
    	chatBack = "";
    	nickName = "";
    	bankCardNo = "";
    	userState =0;
    	money =0;
    	price =0;
    	phone = "";
    	photo = "";
    	introImgPath = "";
    	password = "";
    	bankID =0;
    	weight =0;
    	token = "";
    	userID =0;
    	bankCardType =0;
    	sex =0;
    }
}
