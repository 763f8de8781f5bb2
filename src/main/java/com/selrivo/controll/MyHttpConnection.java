/*
 * Sends the app's requests to its server and turns the replies into shared state plus a Handler
 * message. post() maps a request-type constant to an endpoint under server_url and adds the token.
 * On success it picks one of three parsers by type: one for status-only replies, one that fills
 * single objects, and one that refills a list. The parsers write status, strMsg, the resultN
 * fields, lists and isMore flags into the MyGlobal application object, and gotoHandler then sends
 * type, state and content to the caller's Handler. get() and getWithHeader() pass raw bodies
 * through with one retry, and static helpers name, fetch and save cached images.
 */
package com.selrivo.controll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selrivo.items.ActionDongtaiItem;
import com.selrivo.items.ActionLogItem;
import com.selrivo.items.BankList;
import com.selrivo.items.CreatedPromiseList;
import com.selrivo.items.FriendItem;
import com.selrivo.items.JoinedPromiseList;
import com.selrivo.items.MessageItem;
import com.selrivo.items.PayInfoList;
import com.selrivo.items.PromiseList;
import com.selrivo.items.WaitUserInfoList;
import com.selrivo.items.commentList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;

/**
 * Each instance keeps the type, Handler and params of its latest call in fields that the async
 * callbacks read later, so one instance should carry one outstanding request. mContext and
 * myglobal are static, so every call on any instance overwrites them.
 */
public class MyHttpConnection {

	//版本号
	public static final String version = "1.0.3";//当前版本号
    public static final int versionCode = 4;
    /**
     * Base of every server URL below. It is read from the teyue.server system property once, when
     * the class is initialised, with the built-in address as fallback, so changing the property
     * later does not change the derived constants.
     */
    private static final String host = System.getProperty("teyue.server", "https://www.app-server.example");
    public static final String server_sharepay = host + "/promise/clientAPI/shareGeneral";//服务器地址

	/**
	 * Prefix for every API endpoint, to which getAbsoluteUrl appends the method name. For example,
	 * "getBankList" gives host + "/promise/clientAPI/getBankList".
	 */
	public static final String server_url = host + "/promise/clientAPI/";//服务器地址
	/**
	 * getURLPath appends an image index and ".jpg" to this prefix.
	 */
	public static final String server_img = host + "/promise/";//服务器地址
	public static final String server_update = host + "/promise/";//服务器地址
	public static final String server_sharelogo = host + "/promise/resources/images/logo.png";//服务器地址
	public static final String server_sharelogo1 = "http://203.0.113.10/resources/images/logo1.png";//服务器地址

	/**
	 * Read once at class initialisation, like host, from the teyue.geocoder property.
	 */
	private static final String geocoder_host = System.getProperty("teyue.geocoder", "http://api.map.baidu.com");
	/**
	 * Ends with the location parameter name, so a caller appends the coordinates to finish the
	 * query.
	 */
	public static final String geocoder_url = geocoder_host + "/geocoder?output=json&key=YOUR_BAIDU_MAP_KEY&location=";

	public static final String charge_zhifubao = host + "/promise/payNotice";//付款成功后服务器地址
	public static final String charge_weixin = host + "/promise/weixinPayNotice";//付款成功后服务器地址

    /**
     * Values of the "state" key that gotoHandler puts in the Bundle. 0 means a parser accepted the
     * reply, which may still carry a status other than "1". 1 means the request itself failed. 2
     * means the body was unreadable or the parser rejected it.
     */
    public static final int NET_RESULT_OK = 0;
    public static final int NET_RESULT_ERROR_SERVER = NET_RESULT_OK+1;
    public static final int NET_RESULT_ERROR_CONTENT = NET_RESULT_OK+2;
    
    //LOGIN_TYPE
	public static final int LOGIN_TYPE_NONE = 0;
	public static final int LOGIN_TYPE_NORMAL = 1;
	public static final int LOGIN_TYPE_COMBINE = 2;
	
	//IMAGE_TYPE
	public static final int IMAGE_TYPE_ACTIVITY = 1;
	public static final int IMAGE_TYPE_ADVERT = 2;
	public static final int IMAGE_TYPE_BANNER = 3;
	public static final int IMAGE_TYPE_PORTRAIT = 4;
	public static final int IMAGE_TYPE_PRODUCT = 5;
	
	//BROADCAST MESSAGES
	public static final String SEAVUSERINFO = "com.star.teyue.action.SEAVUSERINFO";
	public static final String SEAVUSERINFO_MAIN = "com.star.teyue.action.SEAVUSERINFO_MAIN";
	public static final String SET_CLOSE = "com.star.teyue.action.SET_CLOSE";
	public static final String USERINFO = "com.star.teyue.action.USERINFO";
	public static final String VoiceInfo = "com.star.teyue.action.VoiceInfo";
	public static final String USERPhoto = "com.star.teyue.action.USERPhoto";
	public static final String ZhifuSetSuccess = "com.star.teyue.action.ZhifuSetSuccess";
	public static final String PromiseSuccess = "com.star.teyue.action.PromiseSuccess";
    public static final String PingjiaSuccess = "com.star.teyue.action.PingjiaSuccess";
    public static final String ChatFrom = "com.star.teyue.action.ChatFrom";
	public static final String Total_Red = "com.star.teyue.action.comment.Total_Red";
	public static final String Chatting_Red = "com.star.teyue.action.comment.Chatting_Red";
    public static final String Chatting_NoRed = "com.star.teyue.action.comment.Chatting_NoRed";
    public static final String NewPromise = "com.star.teyue.action.comment.NewPromise";
	public static final String SelUser = "com.star.teyue.action.comment.SelUser";
	public static final String Not_Red = "com.star.teyue.action.comment.Not_Red";
	public static final String FriendSpace_Red = "com.star.teyue.action.comment.FriendSpace_Red";
    public static final String FabuSuccess = "com.star.teyue.action.FabuSuccess";
    public static final String SetGallery = "com.star.teyue.action.SetGallery";
    public static final String Recharge = "com.star.teyue.action.Recharge";
    public static final String Talogin = "com.star.teyue.action.Talogin";
    public static final String LoginSuccess = "com.star.teyue.action.LoginSuccess";
    public static final String yuehuixinxiFrag = "com.star.teyue.action.yuehuixinxiFrag";
    public static final String RemoveActionDynamic = "com.star.teyue.action.remove.action";
    public static final String UpdateActionDynamic = "com.star.teyue.action.update.action";
    public static final String UpdateActionLike = "com.star.teyue.action.like.action";
    public static final String UpdateActionComment = "com.star.teyue.action.comment.action";
    public static final String UploadingActionDynamic = "com.star.teyue.action.uploading.action";
    public static final String UploadedActionDynamic = "com.star.teyue.action.uploaded.action";

	
	//REQUEST_TYPE
	public static final int agreePromiseState = 54;
	public static final int deletePromise = 48;
	public static final int getJoinedPromiseList = 47;
	public static final int getCreatedPromiseList = 46;
	public static final int getFriendList = 45;
	public static final int setChatStateInPromise = 44;
	public static final int selAndZhifuToUser = 43;
	public static final int getUserMoney = 42;
	public static final int getOtherUserInfo = 41;
	public static final int restartPromise = 40;
	public static final int stopPromise = 39;
	public  static final int setPromiseJoin = 38;
	public static final int getAroundPromiseList = 37;
	public static final int cancelPromiseByUserID = 36;
	public static final int getSelWaitUserList = 35;
	public static final int submitPromiseInfo = 34;
	public static final int getBankList = 32;
	public static final int setPromiseFailState = 55;
	public static final int reportFriend = 57;
	public static final int deleteUser = 58;
	public static final int cancelFriend = 56;
	public static final int addComment = 50;
	public static final int updateBankAccount = 33;
	public static final int	getCommentList = 51;
	public static final int registerPhone = 24;
	public static final int verifySerial = 25;
	public static final int setNewPwd = 26;
	public static final int updateZhifubaoAccount = 31;
	public static final int updateUserPrice = 30;
	public static final int getPayInfoList = 52;
	public static final int requestRecharge = 53;
	public static final int deleteChattingHistory = 29;
	public static final int getNewVersion = 27;
	public static final int userLogout = 5;
	public  static final int phoneLogin = 1;
	public static final int getNoReceivedMsgList = 14;
	public static final int getLastMessageList = 13;
	public static final int updateUserInfo = 12;
	public  static final int getConfirmCode = 22;
	public static final int confirmZhifu = 49;
	
	/**
	 * Types in the 1000+ range go through the same dispatch as the lower ones; their size has no
	 * effect on the URL.
	 */
	public static final int getMsgFromID = 1000;
	public static final int getPushCountInfo = 1001;
	public static final int GetFriendActionList = 10026;
	public static final int SetActionPraise = 10027;
	public static final int CreateActionReview = 10028;
	public static final int CreateAction = 10029;
	public static final int DelAction = 10030;
	public static final int GetMyActionList = 10031;
	public static final int GetActionReviewList = 10032;

	public static final int PasteRefresh = 1018;

	/**
	 * Directory prefix for cached images. getFilePath concatenates names onto it directly, so it
	 * has to end with a separator. getFilePath calls MyUtil.setCachePath when MyUtil.checkDirExist
	 * reports it missing.
	 */
	public static String file_cache_path = "";
	
	/**
	 * Static, so the last call on any instance decides which Context getFilePath(int, ...) and the
	 * parsers use.
	 */
	static Context mContext = null;
	/**
	 * Per-instance client. The retry paths in get() and getWithHeader() swap in a new one before
	 * retrying.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	static MyGlobal myglobal = null;
	Handler mHandler = null;
	/**
	 * Set by each call and read again in the callbacks and parsers, which choose their branch by
	 * this field rather than by the type argument.
	 */
	int req_type = 0;
	/**
	 * Starts at 0 for each instance and is only ever incremented, so an instance retries at most
	 * once over its life.
	 */
	int retryCount = 0;		//connect retry count.
	public boolean bRefresh = false;
	public String param1 = "";
	public String param2 = "";
	public String param3 = "";
	public int param4 = 0;
	/**
	 * Kept together with mHandler and headers so a retry can repeat the request with the same
	 * arguments.
	 */
	RequestParams mParams = null;
	Header[] headers = null;
	/**
	 * Points back to this instance so the anonymous handlers can make their retry calls.
	 */
	MyHttpConnection mCon = null;

    /**
     * Sends a POST for the given type and reports the outcome through handler. The fields are set
     * first because the response callbacks and parsers read them when the reply arrives. The token
     * is then added, and the type picks the endpoint. A type with no case leaves full_url empty;
     * on success it falls to the default case in onSuccess, so the Handler gets no message.
     */
    public void post (final Context context, final int type, RequestParams _params, final Handler handler)
    {
		mContext = context;
		req_type = type;
		mHandler = handler;

		RequestParams params;
		// A null argument is replaced so the token can be added. A non-null one is the caller's
		// own object and gets token, and for login deviceID, put into it.
		if(_params==null)
			params = new RequestParams();
		else
			params = _params;

		mParams = params;
		mCon = this;
		// The application object must be a MyGlobal, since every parser writes its results there.
		myglobal = (MyGlobal) mContext.getApplicationContext();

		String full_url = "";
        // The device ID is read on every call but sent only with phoneLogin.
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String deviceId = tm.getDeviceId();
        // Every POST carries the current user's token, including login and registration.
        params.put("token", myglobal.user.gettoken());

        // map the request type to its API endpoint
        switch (type)
		{
            case GetFriendActionList:
                full_url = getAbsoluteUrl(2,"getFriendActionList");
                break;
            case SetActionPraise:
                full_url = getAbsoluteUrl(2,"setActionPraise");
                break;
            case CreateActionReview:
                full_url = getAbsoluteUrl(2,"createActionReview");
                break;
            case CreateAction:
                full_url = getAbsoluteUrl(2,"createAction");
                break;
            case DelAction:
                full_url = getAbsoluteUrl(2,"delAction");
                break;
            case GetMyActionList:
                full_url = getAbsoluteUrl(2,"getMyActionList");
                break;
            case GetActionReviewList:
                full_url = getAbsoluteUrl(2,"getActionReviewList");
                break;
            case phoneLogin:
				full_url = getAbsoluteUrl(0,"phoneLogin");
                params.put("deviceID", deviceId);
                break;
            case userLogout:
                full_url = getAbsoluteUrl(0,"userLogout");
                break;
            case updateUserInfo:
                full_url = getAbsoluteUrl(0,"updateUserInfo");
                break;
            case getLastMessageList:
                full_url = getAbsoluteUrl(0,"getLastMessageList");
                break;
            case getNoReceivedMsgList:
                full_url = getAbsoluteUrl(0,"getNoReceivedMsgList");
                break;
            case getConfirmCode:
                full_url = getAbsoluteUrl(0,"getConfirmCode");
                break;
            case registerPhone:
                full_url = getAbsoluteUrl(0,"registerPhone");
                break;
            case verifySerial:
                full_url = getAbsoluteUrl(0,"verifySerial");
                break;
            case setNewPwd:
                full_url = getAbsoluteUrl(0,"setNewPwd");
                break;
            case getNewVersion:
                full_url = getAbsoluteUrl(0,"getNewVersion");
                break;
            case deleteChattingHistory:
                full_url = getAbsoluteUrl(0,"deleteChattingHistory");
                break;
            case updateUserPrice:
                full_url = getAbsoluteUrl(0,"updateUserPrice");
                break;
            case updateZhifubaoAccount:
                full_url = getAbsoluteUrl(0,"updateZhifubaoAccount");
                break;
            case updateBankAccount:
                full_url = getAbsoluteUrl(0,"updateBankAccount");
                break;
            case submitPromiseInfo:
                full_url = getAbsoluteUrl(0,"submitPromiseInfo");
                break;
            case getBankList:
                full_url = getAbsoluteUrl(0,"getBankList");
                break;
            case getSelWaitUserList:
                full_url = getAbsoluteUrl(0,"getSelWaitUserList");
                break;
            case getAroundPromiseList:
                full_url = getAbsoluteUrl(0,"getAroundPromiseList");
                break;
            case setPromiseJoin:
                full_url = getAbsoluteUrl(0,"setPromiseJoin");
                break;
            case cancelPromiseByUserID:
                full_url = getAbsoluteUrl(0,"cancelPromiseByUserID");
                break;
            case stopPromise:
                full_url = getAbsoluteUrl(0,"stopPromise");
                break;
            case restartPromise:
                full_url = getAbsoluteUrl(0,"restartPromise");
                break;
            case getOtherUserInfo:
                full_url = getAbsoluteUrl(0,"getOtherUserInfo");
                break;
            case getUserMoney:
                full_url = getAbsoluteUrl(0,"getUserMoney");
                break;
            case selAndZhifuToUser:
                full_url = getAbsoluteUrl(0,"selAndZhifuToUser");
                break;
            case setChatStateInPromise:
                full_url = getAbsoluteUrl(0,"setChatStateInPromise");
                break;
            case getFriendList:
                full_url = getAbsoluteUrl(0,"getFriendList");
                break;
            case getCreatedPromiseList:
                full_url = getAbsoluteUrl(0,"getCreatedPromiseList");
                break;
            case getJoinedPromiseList:
                full_url = getAbsoluteUrl(0,"getJoinedPromiseList");
                break;
            case deletePromise:
                full_url = getAbsoluteUrl(0,"deletePromise");
                break;
            case confirmZhifu:
                full_url = getAbsoluteUrl(0,"confirmZhifu");
                break;
            case addComment:
                full_url = getAbsoluteUrl(0,"addComment");
                break;
            case getCommentList:
                full_url = getAbsoluteUrl(0,"getCommentList");
                break;
            case getPayInfoList:
                full_url = getAbsoluteUrl(0,"getPayInfoList");
                break;
            case requestRecharge:
                full_url = getAbsoluteUrl(0,"requestRecharge");
                break;
            case agreePromiseState:
                full_url = getAbsoluteUrl(0,"agreePromiseState");
                break;
            case setPromiseFailState:
                full_url = getAbsoluteUrl(0,"setPromiseFailState");
                break;
            case cancelFriend:
                full_url = getAbsoluteUrl(0,"cancelFriend");
                break;
            case reportFriend:
                full_url = getAbsoluteUrl(0,"reportFriend");
                break;
            case deleteUser:
                full_url = getAbsoluteUrl(0,"deleteUser");
                break;
            case getMsgFromID:
                full_url = getAbsoluteUrl(0,"getMsgFromID");
                break;
            case getPushCountInfo:
                full_url = getAbsoluteUrl(0,"getPushCountInfo");
                break;
        }
        // Set on every call, so it applies to this request and to any later ones on the same
        // client.
        client.setTimeout(25000);
        client.post(full_url, params, new AsyncHttpResponseHandler(){
			// loopj 1.4.4 reaches this handler through a weak reference only; a runnable keeps it until the reply is handled
			@Override
			protected void sendMessage(final Message msg) {
				postRunnable(new Runnable() {
					public void run() {
						handleMessage(msg);
					}
				});
			}

			@Override
			public void onSuccess (String response) {

				// Routes each type to the parser that understands its body:
				// getStructItemFromResult for replies that fill objects or the action lists,
				// getOneItemFromResult for status-only replies with at most one extra value, and
				// getArrayItemFromResult for plain lists. A parser's "-1" becomes
				// NET_RESULT_ERROR_CONTENT with empty content; anything else is passed on with
				// NET_RESULT_OK.
				switch(req_type)
				{
					case phoneLogin:
                    case GetMyActionList:
                        case getPushCountInfo:
                    case GetFriendActionList:
					case getOtherUserInfo:
                    case getNewVersion:
                    case getMsgFromID:
        				case registerPhone:
						{
							// For phoneLogin with status "1", myglobal.user is refilled and "1" is
							// sent. With status "2", only status and strMsg are stored and "2"
							// arrives as OK content, so callers must check the content or
							// myglobal.status.
							String result = getStructItemFromResult (response);
							if(result.equals("-1"))
								gotoHandler(NET_RESULT_ERROR_CONTENT,"");
							else
								gotoHandler(NET_RESULT_OK,result);
						} break;
                    case userLogout:
                    case updateUserInfo:
                    case getConfirmCode:
                    case verifySerial:
                    case setNewPwd:
                    case deleteChattingHistory:
                    case updateUserPrice:
                    case updateZhifubaoAccount:
                    case updateBankAccount:
                    case submitPromiseInfo:
                    case cancelPromiseByUserID:
                    case setPromiseJoin:
                    case stopPromise:
                    case restartPromise:
                    case getUserMoney:
                    case selAndZhifuToUser:
                    case setChatStateInPromise:
                    case deletePromise:
                    case confirmZhifu:
                    case addComment:
                    case requestRecharge:
                    case agreePromiseState:
                    case setPromiseFailState:
                    case cancelFriend:
                    case reportFriend:
                    case deleteUser:
                    case SetActionPraise:
                    case CreateActionReview:
                    case CreateAction:
                    case DelAction:
                        {
                            // For example, getUserMoney with {"status":"1","money":"30"} stores
                            // "30" in myglobal.result1 and sends OK with "1". A status of "0" is
                            // sent as OK with content "0".
                            String result = getOneItemFromResult (response);
                            if(result.equals("-1"))
                                gotoHandler(NET_RESULT_ERROR_CONTENT,"");
                            else
                                gotoHandler(NET_RESULT_OK,result);
                        } break;
                    case getLastMessageList:
					case getNoReceivedMsgList:
					case getSelWaitUserList:
					case getAroundPromiseList:
					case getFriendList:
					case getCreatedPromiseList:
					case getJoinedPromiseList:
					case getCommentList:
					case getPayInfoList:
					case GetActionReviewList:
					case getBankList:
					{
						// Unlike the other two parsers, this one turns a non-1 status into "-1",
						// so these types report a refusal as NET_RESULT_ERROR_CONTENT.
						String result = getArrayItemFromResult (response);
						if(result.equals("-1"))
							gotoHandler(NET_RESULT_ERROR_CONTENT,"");
						else
							gotoHandler(NET_RESULT_OK,result);
					} break;
                    // Types not listed here produce no Handler message when the reply succeeds.
                    default:
                        break;
				}
				super.onSuccess(response);
			}
			
		    @Override
		    public void onFailure(Throwable error) 
		    {	
		        super.onFailure(error);

                // Any failure the client reports ends here, after the base class has handled it,
                // with empty content.
                gotoHandler(NET_RESULT_ERROR_SERVER, "");
			}
		});
    }
    
    /**
     * Parses a status-only reply. It returns "-1" when the body is not a JSON object, the status
     * string when that is not "1", and "1" on success; in both parsed cases it first copies status
     * and strMsg to myglobal. On success a few types also copy one value into myglobal.result1.
     * result1 is not cleared first, so for other types it keeps whatever an earlier request left
     * there.
     */
    private String getOneItemFromResult(String content)
    {
    	JSONObject jsContentObj = null;
        try 
        {
        	// A null result and a thrown parse error both end as "-1".
        	jsContentObj = JSON.parseObject(content);
        	if(jsContentObj == null)
        		return "-1";
        } 
        catch (Exception e) 
        {
			if(jsContentObj!=null && jsContentObj.get("strMsg").toString()!=null)
				myglobal.strMsg = (String)jsContentObj.get("strMsg");
			return "-1";
        }

		// Status is compared as text, and any value other than "1" is returned as this method's
		// result.
		String ret = jsContentObj.get("status").toString();
		if( ret!=null && !ret.equals("1") )
		{
			myglobal.status = (String)jsContentObj.get("status");
			myglobal.strMsg = (String)jsContentObj.get("strMsg");
		}
		else
		{
			// Only these types carry an extra value, and the key read depends on the type. For
			// example, CreateAction reads "actionIdx" and CreateActionReview reads "arIdx".
			if(req_type==CreateActionReview)
				myglobal.result1 = MyUtil.getStringFromObj(jsContentObj.get("arIdx"));
			else if(req_type==CreateAction)
				myglobal.result1 = MyUtil.getStringFromObj(jsContentObj.get("actionIdx"));
			else if(req_type==submitPromiseInfo)
				myglobal.result1 = MyUtil.getStringFromObj(jsContentObj.get("promiseID"));
			else if(req_type==getUserMoney)
				myglobal.result1 = MyUtil.getStringFromObj(jsContentObj.get("money"));
			else if(req_type==setPromiseFailState)
			{
				try
				{
					// result1 changes only when promiseID is present and not "0". A missing key
					// lands in the catch and leaves result1 as it was.
					String pid = jsContentObj.get("promiseID").toString();
					if(pid!=null && !pid.equals("0"))
						myglobal.result1 = MyUtil.getStringFromObj(jsContentObj.get("promiseID"));
				}
				catch (Exception e)
				{
					// promiseID may be missing from the response
				}
			}

			myglobal.status = (String)jsContentObj.get("status");
			myglobal.strMsg = (String)jsContentObj.get("strMsg");
			ret = "1";
		}
		return ret;
    }
    
    /**
     * Parses replies that fill single objects or the action lists. clearStruct runs before
     * parsing, so even a failed or rejected reply leaves the target object or lists emptied.
     * Returns "-1" for an unparsable body or a missing action list, the status when it is not "1",
     * and "1" otherwise.
     */
    private String getStructItemFromResult(String content)
    {
    	clearStruct();
    	JSONObject jsContentObj = null;
        try 
        {
        	jsContentObj = JSON.parseObject(content);
        	if(jsContentObj == null)
        		return "-1";
        } 
        catch (Exception e) 
        {
			if(jsContentObj!=null && jsContentObj.get("strMsg").toString()!=null)
				myglobal.strMsg = (String)jsContentObj.get("strMsg");
			return "-1";
        }

		String ret = jsContentObj.get("status").toString();
		if( ret!=null && !ret.equals("1") )
		{
			myglobal.status = (String)jsContentObj.get("status");
			myglobal.strMsg = (String)jsContentObj.get("strMsg");
		}
		else
		{
			// Login and registration copy the whole reply object into myglobal.user.
			if(req_type==phoneLogin || req_type==registerPhone )
				myglobal.user.setPropertys (jsContentObj);
			else if(req_type==getNewVersion)
				myglobal.NewVersion.setPropertys( jsContentObj );
			else if(req_type==getMsgFromID)
				myglobal.result7 = content;
			else if(req_type==getOtherUserInfo)
			{
				// Each nested object is passed to setPropertys as it is, so a missing key passes
				// null.
				JSONObject userInfo = (JSONObject)jsContentObj.get("userInfo");
				myglobal.userInfo.setPropertys(userInfo);
				JSONObject countInfo = (JSONObject)jsContentObj.get("countInfo");
				myglobal.countInfo.setPropertys(countInfo);
				JSONObject recentCommentInfo = (JSONObject)jsContentObj.get("recentCommentInfo");
				myglobal.recentCommentInfo.setPropertys(recentCommentInfo);
			}

			else if(req_type==getPushCountInfo)
			{
				try {
					// The body is parsed again here. Any error is swallowed, so a bad counter
					// block does not turn the reply into an error result.
					JSONObject jsonObject = (JSONObject) JSONObject.parse(content);


					String newPromise = MyUtil.getStrFromObj(jsonObject.get("newPromise"));
					String selUser = MyUtil.getStrFromObj(jsonObject.get("selUser"));
					String friendSpace = MyUtil.getStrFromObj(jsonObject.get("friendSpace"));
					String chatting = MyUtil.getStrFromObj(jsonObject.get("chatting"));

					// The four counts are stored in preferences before the broadcast goes out.
					MyUtil.putStringPreferences(mContext, "newPromise", newPromise);
					MyUtil.putStringPreferences(mContext, "selUser", selUser);
					MyUtil.putStringPreferences(mContext, "friendSpace", friendSpace);
					MyUtil.putStringPreferences(mContext, "chatting", chatting);

					// ask the UI to redraw the unread badges
					Intent it = new Intent();
					it.setAction("com.star.lianai.chat.RedrawBadge");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);

				}
				catch (Exception e)
				{
					// push counters are optional
				}

			}
			else if( req_type==GetMyActionList )
			{
				// A reply without actionList is rejected, and the list stays empty because
				// clearStruct already cleared it.
				JSONArray actionList = (JSONArray)jsContentObj.get("actionList");

				if( actionList==null )
					return "-1";

				for( int i=0; i<actionList.size(); i++ )
				{
					JSONObject jsMyItemObj = (JSONObject)actionList.get(i);
					ActionDongtaiItem item = new ActionDongtaiItem();
					item.setPropertys(jsMyItemObj);

					myglobal.arrayActionDongtai.add(item);
				}

				String isMore = MyUtil.getStringFromObj(jsContentObj.get("isMore"));
				// More pages are assumed only when the server says so and this page had items.
				// isMore "1" with 0 items still sets false.
				if( isMore.equals("1") && actionList.size() != 0 )
					myglobal.isMore = true;
				else
					myglobal.isMore = false;

				// Profile fields of the list owner go to result1 through result4, in the order
				// actImg, photo, name, alias.
				myglobal.result1 = MyUtil.getStringFromObj(jsContentObj.get("actImg"));
				myglobal.result2 = MyUtil.getStringFromObj(jsContentObj.get("photo"));
				myglobal.result3 = MyUtil.getStringFromObj(jsContentObj.get("name"));
				myglobal.result4 = MyUtil.getStringFromObj(jsContentObj.get("alias"));
			}
			else if( req_type==GetFriendActionList )
			{
				JSONArray actionList = (JSONArray)jsContentObj.get("actionList");
				JSONArray actionReviewList = (JSONArray)jsContentObj.get("actionReviewList");

				// Either list may be missing; the reply is rejected only when both are missing.
				if( actionList==null && actionReviewList==null )
					return "-1";
				for( int i=0; actionList!=null && i<actionList.size(); i++ )
				{
					JSONObject jsMyItemObj = (JSONObject)actionList.get(i);
					ActionDongtaiItem item = new ActionDongtaiItem();
					item.setPropertys(jsMyItemObj);

					myglobal.arrayActionDongtai.add(item);
				}
				for( int i=0; actionReviewList!=null && i<actionReviewList.size(); i++ )
				{
					JSONObject jsMyItemObj = (JSONObject)actionReviewList.get(i);
					ActionLogItem item = new ActionLogItem();
					item.setPropertys(jsMyItemObj);

					myglobal.arrayActionReview.add(item);
				}

				String isMore = MyUtil.getStringFromObj(jsContentObj.get("isMore"));
				// Only actionList decides paging here, so review items alone never set isMore.
				if( isMore.equals("1") && actionList!=null && actionList.size() !=0 )
					myglobal.isMore = true;
				else
					myglobal.isMore = false;
			}

			// Both success branches store status and strMsg last and return "1".
			myglobal.status = (String)jsContentObj.get("status");
			myglobal.strMsg = (String)jsContentObj.get("strMsg");
			ret = "1";
		}
		return ret;
    }
    
    /**
     * Empties only the targets of the current req_type, so data fetched by other types survives;
     * types not listed here are left alone.
     */
    public void clearStruct()
    {
		if(req_type == phoneLogin || req_type==registerPhone)
		{
			myglobal.user.recycle();
		}
        else if(req_type == getNewVersion)
        {
            myglobal.NewVersion.recycle();
        }
		else if(req_type==GetMyActionList)
		{
			myglobal.arrayActionDongtai.clear();
		}
		else if(req_type==GetFriendActionList)
		{
			// arrayActionDongtai is shared with GetMyActionList, so either request replaces the
			// other's items.
			myglobal.arrayActionDongtai.clear();
			myglobal.arrayActionReview.clear();
		}
		else if(req_type==getOtherUserInfo)
		{
			myglobal.userInfo.recycle();
			myglobal.countInfo.recycle();
			myglobal.recentCommentInfo.recycle();
		}
    }
    
    /**
     * Parses list replies into the typed list for req_type. The target list is cleared right after
     * parsing and before the status check, so a rejected reply leaves it empty. Returns "1" on
     * success and "-1" for a non-1 status, a missing array or a parse error. The exception is a
     * parse error after a non-1 status was read, which returns that status.
     */
    public String getArrayItemFromResult(String content)
    {
    	String ret = "-1";
    	JSONArray jsMyItemArray = null;
    	JSONObject jsContentObj = null;
    	int i = 0;
    	try 
        {
        	jsContentObj = JSON.parseObject(content);
        	clearAry();

        	if( req_type!=phoneLogin )
			{
				String ret_data = jsContentObj.get("status").toString();
				if (ret_data != null && !ret_data.equals("1"))
				{
					myglobal.status = (String) jsContentObj.get("status");
					myglobal.strMsg = (String) jsContentObj.get("strMsg");
					return "-1";
				}
			}

        	// Each type reads its array under its own key, and the three promise list types all
        	// read "promiseList".
        	if(req_type==getLastMessageList)
        		jsMyItemArray = (JSONArray)jsContentObj.get("msgList");
            else if(req_type==getNoReceivedMsgList)
            	jsMyItemArray = (JSONArray)jsContentObj.get("msgList");
            else if(req_type==getBankList)
            	jsMyItemArray = (JSONArray)jsContentObj.get("bankList");
            else if(req_type==getSelWaitUserList)
            	jsMyItemArray = (JSONArray)jsContentObj.get("userInfoList");
            else if(req_type==getAroundPromiseList)
            	jsMyItemArray = (JSONArray)jsContentObj.get("promiseList");
			else if(req_type==getFriendList)
				jsMyItemArray = (JSONArray)jsContentObj.get("friendList");
			else if(req_type==getCreatedPromiseList)
				jsMyItemArray = (JSONArray)jsContentObj.get("promiseList");
			else if(req_type==getJoinedPromiseList)
				jsMyItemArray = (JSONArray)jsContentObj.get("promiseList");
			else if(req_type==getCommentList)
				jsMyItemArray = (JSONArray)jsContentObj.get("commentList");
			else if(req_type==getPayInfoList)
				jsMyItemArray = (JSONArray)jsContentObj.get("payInfoList");
            else if(req_type==GetActionReviewList)
                jsMyItemArray = (JSONArray)jsContentObj.get("actionReviewList");

            // A missing array key also covers types that have no branch above.
            if(jsMyItemArray == null)
        	{
				myglobal.status = (String)jsContentObj.get("status");
				myglobal.strMsg = (String)jsContentObj.get("strMsg");
        		return ret;
        	}

            // Items are appended in server order to the list that clearAry just emptied.
            for(i=0;i<jsMyItemArray.size();i++)
            {
            	JSONObject jsMyItemObj = (JSONObject)jsMyItemArray.get(i);
		            if(req_type==getLastMessageList)
		            {
		            	MessageItem item = new MessageItem();
		            	item.setPropertys(jsMyItemObj);
		            	myglobal.arrayMessage1.add(item);
		            }
					else if(req_type==getFriendList)
					{
						FriendItem item = new FriendItem();
						item.setPropertys(jsMyItemObj);
						myglobal.arrayFriendItem.add(item);
					}
					else if(req_type==getCreatedPromiseList)
					{
						CreatedPromiseList item = new CreatedPromiseList();
						item.setPropertys(jsMyItemObj);
						myglobal.arrayCPromiseList.add(item);
					}
					else if(req_type==getJoinedPromiseList)
					{
						JoinedPromiseList item = new JoinedPromiseList();
						item.setPropertys(jsMyItemObj);
						myglobal.arrayJPromiseList.add(item);
					}
		            else if(req_type==getCommentList)
		            {
                        commentList item = new commentList();
		            	item.setPropertys(jsMyItemObj);
		            	myglobal.arrayCommentList.add(item);
		            }
		            else if(req_type==getPayInfoList)
		            {
		            	PayInfoList item = new PayInfoList();
		            	item.setPropertys(jsMyItemObj);
		            	myglobal.arrayPayInfoList.add(item);
		            }
		            else if(req_type==getNoReceivedMsgList)
		            {
		            	MessageItem item = new MessageItem();
		            	item.setPropertys(jsMyItemObj);
		            	myglobal.arrayMessage2.add(item);
		            }
                    else if(req_type==GetActionReviewList)
                    {
                        ActionLogItem item = new ActionLogItem();
                        item.setPropertys(jsMyItemObj);

                        myglobal.arrayActionReview.add(item);
                    }
		            else if(req_type==getBankList)
		            {
		            	BankList item = new BankList();
		            	item.setPropertys(jsMyItemObj);
		            	myglobal.arrayBankList.add(item);
		            }
		            else if(req_type==getSelWaitUserList)
		            {
		            	WaitUserInfoList item = new WaitUserInfoList();
		            	item.setPropertys(jsMyItemObj);
		            	myglobal.arrayUserInfoList1.add(item);
		            }
		            else if(req_type==getAroundPromiseList)
		            {
		            	PromiseList item = new PromiseList();
		            	item.setPropertys(jsMyItemObj);
		            	myglobal.arrayPromiseList.add(item);
		            }
            }
            // The flags depend only on whether this page had any item. With 0 items,
            // getCommentList and getPayInfoList set isMore false, getNoReceivedMsgList sets
            // isMore1, getJoinedPromiseList sets isMore2, and four other types set isMore3. With 1
            // or more items, all four flags become true whatever the type.
            if(jsMyItemArray.size()<1)
            {
            	if(req_type==getCommentList || req_type==getPayInfoList)
            	{
            		if(jsMyItemArray.size()==0)
            			myglobal.isMore = false;
            		else
            			myglobal.isMore = true;
            	}

            	// getPayInfoList passes this test too but matches none of the flags below, so only
            	// its isMore changes.
            	if(req_type!=getCommentList)
            	{
					boolean bMore;
            		if(jsMyItemArray.size()==0)
						bMore = false;
					else
						bMore = true;
            		if(req_type==getNoReceivedMsgList)
            			myglobal.isMore1 = bMore;
                    else if(req_type==getJoinedPromiseList)
                        myglobal.isMore2 = bMore;
					else if(req_type==getLastMessageList || req_type==getAroundPromiseList || req_type==getFriendList || req_type==getCreatedPromiseList)
						myglobal.isMore3 = bMore;
            	}
            }
            else
            {
            	// A non-empty page of any type also sets the other types' flags to true.
            	myglobal.isMore = true;
            	myglobal.isMore1 = true;
                myglobal.isMore2 = true;
				myglobal.isMore3 = true;
            }

            myglobal.strMsg = (String)jsContentObj.get("strMsg");
            myglobal.status = (String)jsContentObj.get("status");
			return "1";
        } 
        catch (Exception e)
        {
        	// After an exception, the status is returned only when the body parsed and the status
        	// is not "1"; otherwise the result is "-1".
        	e.printStackTrace();
        	if(jsContentObj!=null)
        	{
        		String s = jsContentObj.get("status").toString();
        		if(s!=null && !s.equals("1"))
        		{
					myglobal.status = (String)jsContentObj.get("status");
					myglobal.strMsg = (String)jsContentObj.get("strMsg");
					return s;
				}
        	}
			return ret;
        }
    }
    
    /**
     * Clears the list that getArrayItemFromResult is about to refill for req_type. The flags
     * isMore to isMore3 keep their values until the page is parsed.
     */
    public void clearAry()
    {
		if( req_type==getLastMessageList )
		{
			myglobal.arrayMessage1.clear();
		}
		else if( req_type==getNoReceivedMsgList )
		{
			myglobal.arrayMessage2.clear();
		}
        else if( req_type==GetActionReviewList)
        {
            // arrayActionReview is shared with GetFriendActionList, so either request replaces the
            // other's review items.
            myglobal.arrayActionReview.clear();
        }
		else if( req_type==getBankList )
		{
			myglobal.arrayBankList.clear();
		}
		else if( req_type==getSelWaitUserList )
		{
			myglobal.arrayUserInfoList1.clear();
		}
		else if( req_type==getAroundPromiseList )
		{
			myglobal.arrayPromiseList.clear();
		}
		else if( req_type==getFriendList )
		{
			myglobal.arrayFriendItem.clear();
		}
		else if( req_type==getCreatedPromiseList )
		{
			myglobal.arrayCPromiseList.clear();
		}
		else if( req_type==getJoinedPromiseList )
		{
			myglobal.arrayJPromiseList.clear();
		}
		else if( req_type==getCommentList )
		{
			myglobal.arrayCommentList.clear();
		}
		else if( req_type==getPayInfoList )
		{
			myglobal.arrayPayInfoList.clear();
		}
    }
	    
    /**
     * Sends a GET with extra headers and passes the raw body to the Handler, with no parsing and
     * no token. An empty body or a failure swaps in a fresh client and repeats the call once
     * through mCon with the stored arguments; a second failure reports NET_RESULT_ERROR_SERVER.
     */
    @SuppressWarnings("deprecation")
	public void getWithHeader (final Context context, final int type, RequestParams params, final Handler handler, Header[] headers) {
    	mContext = context;
		req_type = type;
		mHandler = handler;
		mParams = params;
		mCon = this;
		// Stored so the retry can send the same headers.
		this.headers = headers;
		myglobal = (MyGlobal) mContext.getApplicationContext();

		String full_url = "";
            client.get(mContext,full_url,headers, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess (String response) {

					// A body of at least one character counts as success; null or "" takes the
					// retry path.
					if(response!=null && response.length()>=1)
						gotoHandler(NET_RESULT_OK,response);
					else
					{
						// empty response: retry once with a fresh client
						client = new AsyncHttpClient();
						if(retryCount<1)
							{
								retryCount++;
								// The retry reuses this instance, so it re-sets the same fields
								// and registers a new handler on the new client.
								mCon.getWithHeader(mContext, req_type, mParams, mHandler, headers);
							}
						else
							gotoHandler(NET_RESULT_ERROR_SERVER,"");
					}
			}
			
		    @Override
		    public void onFailure(Throwable error) 
		    {	
		        super.onFailure(error);
		    	client = new AsyncHttpClient();
		    	if(retryCount<1)
		    	{
		    		retryCount++;
		    		mCon.getWithHeader(mContext, req_type, mParams, mHandler, headers);
		    	}
		    	else
		    		gotoHandler(NET_RESULT_ERROR_SERVER,"");
			}
		});
    }
    
    /**
     * Same flow as getWithHeader but without headers: the raw body goes to the Handler on success,
     * an empty body or failure gets one retry, and then NET_RESULT_ERROR_SERVER is sent.
     */
    public void get (final Context context, final int type, RequestParams params, final Handler handler) {
		mContext = context;
		req_type = type;
		mHandler = handler;
		mParams = params;
		mCon = this;
		myglobal = (MyGlobal) mContext.getApplicationContext();

		String full_url = "";
        client.get(full_url, params, new AsyncHttpResponseHandler()
	       {	
			@Override
			public void onSuccess (String response) {

					if(response!=null && response.length()>=1)
						gotoHandler(NET_RESULT_OK,response);
					else
					{
						// empty response: retry once with a fresh client
						client = new AsyncHttpClient();
						if(retryCount<1)
							{
								retryCount++;
								mCon.get(mContext, req_type, mParams, mHandler);
							}
						else
							gotoHandler(NET_RESULT_ERROR_SERVER,"");
					}
			}
			
		    @Override
		    public void onFailure(Throwable error) 
		    {	
		        super.onFailure(error);
		    	client = new AsyncHttpClient();
		    	if(retryCount<1)
		    	{
		    		retryCount++;
		    		mCon.get(mContext, req_type, mParams, mHandler);
		    	}
		    	else
		    		gotoHandler(NET_RESULT_ERROR_SERVER,"");
			}
		});
    }
    
    /**
     * Writes photo as a JPEG at quality 70 to path and returns true once the stream is flushed and
     * closed. A missing directory or write error returns false.
     */
    public static boolean saveBitmapToFile(Bitmap photo, String path)
	{
		File file = new File(path);
		// Because the old file is deleted first, a failed write leaves no image at path.
		if(file.exists()) {				// make sure the path does not contain the file
			file.delete();
		}
		try {
			OutputStream fOut = new FileOutputStream(path);
			photo.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
    
    /**
     * Builds the cache path for an image from its type, index, size and call_type. It uses the
     * static mContext to create a missing cache directory, so a request must have run first. For
     * example, portrait "12" at 80x80 gives "img_member_12_80_80.png", activity "7" at 0x0 gives
     * "img_activity_7.png", and any other type at 0x0 with call_type 2 gives "img7_2.png".
     */
    @SuppressLint("DefaultLocale")
    public static String getFilePath(int image_type, String index, int width, int height, int call_type)
    {
    	if(!MyUtil.checkDirExist(file_cache_path))
			MyUtil.setCachePath(mContext);

		String name;
		// Width and height must both be 0 to select the unsized names; a single 0 dimension does
		// not.
		if(width==0 && height==0)
		{
			if(image_type==IMAGE_TYPE_ACTIVITY)
				name =	"img_activity_" + index + ".png";
			else
				name = "img" + index + "_" + Integer.toString(call_type) + ".png";
		}
		else if(image_type==IMAGE_TYPE_PORTRAIT)
		{
			name = "img_member_" + index + "_" + Integer.toString(width) + "_" +Integer.toString(height) + ".png";
		}
		else if(image_type==IMAGE_TYPE_BANNER)
		{
			// Banner names ignore index and size, so banners with the same call_type share one
			// file.
			name = "img_banner_" + Integer.toString(call_type) + ".png";
		}
		else
		{
			// For example, type 5 with index "3" at 100x50 gives "img_5_3_100_50.png". The
			// overload taking a Context names the same image "img_product_3.png", so the two
			// overloads produce different names for product and advert images.
			name = "img_" + Integer.toString(image_type) + "_" + index + "_" + Integer.toString(width) + "_" + Integer.toString(height) + ".png";
		}
		return file_cache_path + name;
    }
    
    /**
     * Same naming as the overload above, but it takes the Context used for the cache directory and
     * adds two cases: advert at 0x0, and product at any size.
     */
    @SuppressLint("DefaultLocale")
    public static String getFilePath(Context context, int image_type, String index, int width, int height, int call_type)
    {
    	if(!MyUtil.checkDirExist(file_cache_path))
    		MyUtil.setCachePath(context);

		String name;
		if(width==0 && height==0)
		{
			if(image_type == IMAGE_TYPE_ACTIVITY)
				name =	"img_activity_" + index + ".png";
			else if(image_type == IMAGE_TYPE_ADVERT)
				name =	"img_video_" + index;
			else
				name = "img" + index + "_" + Integer.toString(call_type) + ".png";
		}
		else if(image_type==IMAGE_TYPE_PORTRAIT)
		{
			name = "img_member_" + index + "_" + Integer.toString(width) + "_" +Integer.toString(height) + ".png";
		}
		else if(image_type==IMAGE_TYPE_BANNER)
		{
			name = "img_banner_" + Integer.toString(call_type) + ".png";
		}
		else if(image_type==IMAGE_TYPE_PRODUCT)
		{
			name = "img_product_" + index + ".png";
		}
		else
		{
			name = "img_" + Integer.toString(image_type) + "_" + index + "_" + Integer.toString(width) + "_" + Integer.toString(height) + ".png";
		}
		return file_cache_path + name;
    }
    
    @SuppressLint("DefaultLocale")
    public static String getURLPath(int image_type, String index, int width, int height, int call_type)
    {
    	// Only advert and activity images at 0x0 get a URL, built as server_img + index + ".jpg";
    	// every other combination returns "". For example, activity "abc" gives host +
    	// "/promise/abc.jpg".
    	String str = "";
    	if(width==0 && height==0)
    	{
    		if(image_type == IMAGE_TYPE_ADVERT)
				str =	server_img + index + ".jpg";
    		else if(image_type == IMAGE_TYPE_ACTIVITY)
				str =	server_img + index + ".jpg";
    	}
		return str;
    }
    
    /**
     * Copies the body at url_path into fileName through a 5 KB buffer. It returns true only after
     * the whole stream has been written, flushed and closed. Any error returns false and can leave
     * a partial file behind. It blocks on the network, so it must run off the Android main thread.
     */
    public static boolean downloadFile(String url_path,String fileName)
	{
		boolean success = false;
		int byteread = 0;
		byte[] buffer=new byte[1024*5];
		
	    File file = new File(fileName);
	    try
	    {
	        URL url = new URL(url_path);
	        URLConnection conn = url.openConnection();
	        // An unreachable host fails here and the method returns false.
	        conn.connect();
	        conn.getContentLength();
	        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(),1024*5);
	        FileOutputStream fileOutput = new FileOutputStream(file);
	        try
	        {
		        // read returns -1 at the end of the stream, which ends the loop.
		        for (;(byteread=bis.read(buffer))>0;)
		        {
		            fileOutput.write(buffer,0,byteread);
		        }
		        fileOutput.flush();
		        fileOutput.close();
		        success = true;
	        }
	        catch (IOException e) {
				e.printStackTrace();
			}// end of try
	    } // end of try
	    catch (Exception e) {
			e.printStackTrace();
		}// end of catch
		return success;
	}
	
	/**
	 * Every branch yields server_url + relativeUrl, so type does not change the URL. For example,
	 * (2,"createAction") and (0,"createAction") both give host +
	 * "/promise/clientAPI/createAction".
	 */
	private String getAbsoluteUrl(int type, String relativeUrl) 
	{
        String full_url;
		if(type == 0)
			full_url = server_url + relativeUrl;
        else if(type == 1)
            full_url = server_url + relativeUrl;
		else if(type == 2)
			full_url = server_url + relativeUrl;
        else if(type == 3)
            full_url = server_url + relativeUrl;
		else if(type == 4)
			full_url = server_url + relativeUrl;
		else if(type == 5)
			full_url = server_url + relativeUrl;
		else
		    full_url = server_url + relativeUrl;
		return full_url;
    }
	
	/**
	 * Packs req_type under "type", the NET_RESULT_ value under "state" and the body or parser
	 * result under "content" into one Message. With a null Handler the result is dropped, though
	 * the parsed data remains in myglobal.
	 */
	private void gotoHandler(int state, String content)
	{
		if(mHandler!=null)
		{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", req_type);
			b.putInt("state", state);
			b.putString("content", content);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
