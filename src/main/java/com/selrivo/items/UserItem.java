/*
 * Holds one user's profile, bank, location and session fields, each with a getter and setters. The
 * object can be filled from a fastjson JSONObject or cleared for reuse. setPropertys reads every
 * key as text through MyUtil.getStrWithObj and hands it to the String setter of the same field,
 * which converts numbers with the MyUtil parsers. Every setter that takes a String ignores null.
 * Every String field starts as "" and recycle puts "" back, so no String field can become null
 * through this class.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class UserItem {

	public long getuserID() {
		return userID;
	}

	/**
	 * Text form of the ID. A null argument leaves userID unchanged; any other text is handed to
	 * MyUtil.getLongFromString and whatever it returns is stored, including for text that is not a
	 * number.
	 */
	public void setuserID(String item) {
		if (item != null)
			userID = MyUtil.getLongFromString(item);
	}

	/**
	 * The numeric overload assigns the value as given with no check, so 0 or a negative value is
	 * stored unchanged.
	 */
	public void setuserID(long item) {
		userID = item;
	}

	public int getweight() {
		return weight;
	}

	/**
	 * The int fields all follow this pattern: null is ignored, and any other text, such as "65",
	 * goes to MyUtil.getIntFromString, whose result replaces the field.
	 */
	public void setweight(String item) {
		if (item != null)
			weight = MyUtil.getIntFromString(item);
	}

	public void setweight(int item) {
		weight = item;
	}

	public int getsex() {
		return sex;
	}

	/**
	 * setPropertys uses this String overload, so a JSON number such as 1 reaches it as text and is
	 * parsed back to an int here.
	 */
	public void setsex(String item) {
		if (item != null)
			sex = MyUtil.getIntFromString(item);
	}

	public void setsex(int item) {
		sex = item;
	}

	public int getbankID() {
		return bankID;
	}

	public void setbankID(String item) {
		if (item != null)
			bankID = MyUtil.getIntFromString(item);
	}

	public void setbankID(int item) {
		bankID = item;
	}

	public int getbankCardType() {
		return bankCardType;
	}

	public void setbankCardType(String item) {
		if (item != null)
			bankCardType = MyUtil.getIntFromString(item);
	}

	public void setbankCardType(int item) {
		bankCardType = item;
	}

	public int getuserState() {
		return userState;
	}

	/**
	 * The code does not limit the parsed result to the states listed on the field, so any int the
	 * helper returns is stored.
	 */
	public void setuserState(String item) {
		if (item != null)
			userState = MyUtil.getIntFromString(item);
	}

	public void setuserState(int item) {
		userState = item;
	}

	public int getheight() {
		return height;
	}

	public void setheight(String item) {
		if (item != null)
			height = MyUtil.getIntFromString(item);
	}

	public void setheight(int item) {
		height = item;
	}

	public int getsacralSize() {
		return sacralSize;
	}

	public void setsacralSize(String item) {
		if (item != null)
			sacralSize = MyUtil.getIntFromString(item);
	}

	public void setsacralSize(int item) {
		sacralSize = item;
	}

	public int geteducation() {
		return education;
	}

	public void seteducation(String item) {
		if (item != null)
			education = MyUtil.getIntFromString(item);
	}

	public void seteducation(int item) {
		education = item;
	}

	public int getwaistSize() {
		return waistSize;
	}

	public void setwaistSize(String item) {
		if (item != null)
			waistSize = MyUtil.getIntFromString(item);
	}

	public void setwaistSize(int item) {
		waistSize = item;
	}

	public int getbustSize() {
		return bustSize;
	}

	public void setbustSize(String item) {
		if (item != null)
			bustSize = MyUtil.getIntFromString(item);
	}

	public void setbustSize(int item) {
		bustSize = item;
	}

	public String getchatBack() {
		return chatBack;
	}

	/**
	 * The String setters keep the old value on null instead of clearing it, so a caller cannot
	 * blank a field by passing null and must pass "" instead.
	 */
	public void setchatBack(String item) {
		if (item != null)
			chatBack = item;
	}

	public String getnickName() {
		return nickName;
	}

	public void setnickName(String item) {
		if (item != null)
			nickName = item;
	}

	public String gettoken() {
		return token;
	}

	public void settoken(String item) {
		if (item != null)
			token = item;
	}

	public String getpassword() {
		return password;
	}

	public void setpassword(String item) {
		if (item != null)
			password = item;
	}

	public String getintroImgPath() {
		return introImgPath;
	}

	public void setintroImgPath(String item) {
		if (item != null)
			introImgPath = item;
	}

	public String getbankCardNo() {
		return bankCardNo;
	}

	public void setbankCardNo(String item) {
		if (item != null)
			bankCardNo = item;
	}

	public String getclientID() {
		return clientID;
	}

	public void setclientID(String item) {
		if (item != null)
			clientID = item;
	}

	public String getbankAccountName() {
		return bankAccountName;
	}

	public void setbankAccountName(String item) {
		if (item != null)
			bankAccountName = item;
	}

	public String getphoto() {
		return photo;
	}

	public void setphoto(String item) {
		if (item != null)
			photo = item;
	}

	public String getphone() {
		return phone;
	}

	public void setphone(String item) {
		if (item != null)
			phone = item;
	}

	public String getbackground() {
		return background;
	}

	public void setbackground(String item) {
		if (item != null)
			background = item;
	}

	public String getbirthName() {
		return birthName;
	}

	public void setbirthName(String item) {
		if (item != null)
			birthName = item;
	}

	public String getzhifuAccount() {
		return zhifuAccount;
	}

	public void setzhifuAccount(String item) {
		if (item != null)
			zhifuAccount = item;
	}

	public int getage() {
		return age;
	}

	public void setage(String item) {
		if (item != null)
			age = MyUtil.getIntFromString(item);
	}

	public void setage(int item) {
		age = item;
	}

	public int getbirthCityID() {
		return birthCityID;
	}

	public void setbirthCityID(String item) {
		if (item != null)
			birthCityID = MyUtil.getIntFromString(item);
	}

	public void setbirthCityID(int item) {
		birthCityID = item;
	}

	public int getbirthDoID() {
		return birthDoID;
	}

	public void setbirthDoID(String item) {
		if (item != null)
			birthDoID = MyUtil.getIntFromString(item);
	}

	public void setbirthDoID(int item) {
		birthDoID = item;
	}

	/**
	 * Coordinates are held as long, not double, so their String setters parse with
	 * getLongFromString and the long overloads accept whole numbers only.
	 */
	public long getlongitude() {
		return longitude;
	}

	public void setlongitude(String item) {
		if (item != null)
			longitude = MyUtil.getLongFromString(item);
	}

	public void setlongitude(long item) {
		longitude = item;
	}

	public long getlatitude() {
		return latitude;
	}

	public void setlatitude(String item) {
		if (item != null)
			latitude = MyUtil.getLongFromString(item);
	}

	public void setlatitude(long item) {
		latitude = item;
	}

	/**
	 * money and price are the only fields in this class that are double and parsed with
	 * MyUtil.getDoubleFromString.
	 */
	public double getmoney() {
		return money;
	}

	public void setmoney(String item) {
		if (item != null)
			money = MyUtil.getDoubleFromString(item);
	}

	public void setmoney(double item) {
		money = item;
	}

	public double getprice() {
		return price;
	}

	public void setprice(String item) {
		if (item != null)
			price = MyUtil.getDoubleFromString(item);
	}

	public void setprice(double item) {
		price = item;
	}

	/**
	 * Defaults are "" for text and 0 for numbers. recycle writes these same values back, so a
	 * recycled instance matches a freshly built one.
	 */
	private String background = ""; // 背景音乐
	private String birthName = ""; // 出生地：
	private String zhifuAccount = ""; // 支付宝帐号
	private String clientID = ""; // 个推ID

	private String bankAccountName = "";
	private String chatBack = ""; // 服务器返回的更新语句

	private String nickName = ""; // 昵称
	private String bankCardNo = ""; // 银行卡号

	private String phone = ""; // 手机号码
	private String photo = ""; // 头像
	private String introImgPath = ""; // 聊天时的图片路径
	private String password = ""; // 密码

	private String token = ""; // 唯一错误消息码

	private long latitude = 0; // 纬度
	private long longitude = 0; // 经度
	private long userID = 0; // 用户ID

	private double money = 0; // 钱
	private double price = 0; // 付费者: 主播的价格 ， 小白：剩余钻石

	private int age = 0; // 年龄：
	private int birthCityID = 0; // 出生地：城市
	private int birthDoID = 0; // 出生地：街道
	private int bankCardType = 0; // 银行卡类型 ： 0: 医保卡 1：信用卡 2：储蓄卡

	private int bustSize = 0; // 胸围
	private int waistSize = 0; // 腰围
	private int education = 0; // 学历

	private int sacralSize = 0; // 臀围
	private int height = 0; // 身高

	private int userState = 0; // 0:登录成功，1:未登录，2:暂停接客
	private int bankID = 0; // 银行ID
	private int weight = 0; // 体重

	private int sex = 0; // 界面显示 0:先生，1：女士

	/**
	 * Copies the JSON values for all 31 fields out of the given object, each through getStrWithObj
	 * and then the String setter. Where that route yields null, the field keeps its previous value
	 * rather than returning to its default, so call recycle first when reusing an instance for
	 * another record. The order of the calls has no effect, since each key sets only its own
	 * field.
	 */
	public void setPropertys(JSONObject jso) {
		// A null object leaves every field as it was.
		if (jso == null) {
			return;
		}
		setbackground(MyUtil.getStrWithObj(jso.get("background")));
		setbirthName(MyUtil.getStrWithObj(jso.get("birthName")));
		setzhifuAccount(MyUtil.getStrWithObj(jso.get("zhifuAccount")));
		setage(MyUtil.getStrWithObj(jso.get("age")));
		setbirthCityID(MyUtil.getStrWithObj(jso.get("birthCityID")));
		setbirthDoID(MyUtil.getStrWithObj(jso.get("birthDoID")));

		setclientID(MyUtil.getStrWithObj(jso.get("clientID")));

		setbustSize(MyUtil.getStrWithObj(jso.get("bustSize")));
		setwaistSize(MyUtil.getStrWithObj(jso.get("waistSize")));
		seteducation(MyUtil.getStrWithObj(jso.get("education")));
		setsacralSize(MyUtil.getStrWithObj(jso.get("sacralSize")));

		setbankAccountName(MyUtil.getStrWithObj(jso.get("bankAccountName")));
		setheight(MyUtil.getStrWithObj(jso.get("height")));
		// Coordinate text is parsed by the long setters, so it gets the same handling as the other
		// long fields.
		setlatitude(MyUtil.getStrWithObj(jso.get("latitude")));
		setlongitude(MyUtil.getStrWithObj(jso.get("longitude")));

		setchatBack(MyUtil.getStrWithObj(jso.get("chatBack")));
		setnickName(MyUtil.getStrWithObj(jso.get("nickName")));
		setbankCardNo(MyUtil.getStrWithObj(jso.get("bankCardNo")));
		setuserState(MyUtil.getStrWithObj(jso.get("userState")));
		setmoney(MyUtil.getStrWithObj(jso.get("money")));

		setphone(MyUtil.getStrWithObj(jso.get("phone")));
		setphoto(MyUtil.getStrWithObj(jso.get("photo")));
		setintroImgPath(MyUtil.getStrWithObj(jso.get("introImgPath")));
		setpassword(MyUtil.getStrWithObj(jso.get("password")));

		setbankID(MyUtil.getStrWithObj(jso.get("bankID")));
		setweight(MyUtil.getStrWithObj(jso.get("weight")));
		settoken(MyUtil.getStrWithObj(jso.get("token")));
		// userID uses the long parser, unlike the int fields around it, so the full long range is
		// available for IDs.
		setuserID(MyUtil.getStrWithObj(jso.get("userID")));

		setbankCardType(MyUtil.getStrWithObj(jso.get("bankCardType")));
		setprice(MyUtil.getStrWithObj(jso.get("price")));

		setsex(MyUtil.getStrWithObj(jso.get("sex")));
	}

	/**
	 * Puts all 31 fields back to the defaults they are declared with, so one object can be
	 * refilled for another user. This matters because setPropertys does not overwrite fields whose
	 * values come back null.
	 */
	public void recycle() {
		zhifuAccount = ""; // 支付宝帐号
		background = ""; // 背景音乐
		birthName = ""; // 出生地：
		age = 0; // 年龄：

		birthCityID = 0; // 出生地：城市
		birthDoID = 0; // 出生地：街道
		clientID = ""; // 个推ID

		bustSize = 0; // 胸围
		waistSize = 0; // 腰围
		education = 0; // 学历
		sacralSize = 0; // 臀围

		bankAccountName = "";
		height = 0; // 身高
		latitude = 0; // 纬度
		longitude = 0; // 经度
		chatBack = ""; // 服务器返回的更新语句
		nickName = ""; // 昵称
		bankCardNo = ""; // 银行卡号
		userState = 0; // 0:登录成功，1:未登录，2:暂停接客
		money = 0; // 钱
		price = 0; // 付费者．主播的价格 ， 小白：剩余钻石
		phone = ""; // 手机号码
		photo = ""; // 头像
		introImgPath = ""; // 聊天时的图片路径
		password = ""; // 密码
		bankID = 0; // 银行ID
		weight = 0; // 体重
		token = ""; // 唯一错误消息码
		userID = 0; // 用户ID
		bankCardType = 0; // 银行卡类型 ： 0: 医保卡 1：信用卡 2：储蓄卡
		sex = 0; // 界面显示 0:先生，1：女士
	}
}
