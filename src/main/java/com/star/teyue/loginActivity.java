/*
 * Runs the login screen. It loads a remembered phone number and password into the fields. On the
 * login button it checks the input, makes sure stored coordinates exist, and posts phone,
 * password, coordinates and push client id to the server. The reply arrives on handler, which
 * clears the busy flag and then either opens MainActivity and stores or clears the remembered
 * credentials, or shows the server message. The location listener writes fixes back to the stored
 * coordinates and looks up the city name once. A local LoginSuccess broadcast finishes this
 * screen.
 */
package com.star.teyue;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;
import com.selrivo.base.UIBaseActivity;
import com.selrivo.controll.HttpParams;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyThread_city;
import com.selrivo.controll.MyUtil;

import java.util.ArrayList;

public class loginActivity extends UIBaseActivity {

	ImageView ivCheck;
	ImageView ivPhoto;
	EditText etUser;
	EditText etPass;
	/**
	 * Remember-credentials switch, toggled by the checkbox. Only a login reply of "1" writes the
	 * field values (or empty strings when off) to "save_account" and "save_password".
	 */
	boolean flag_account = false;
	
	/**
	 * Set by the first back press and reset three seconds later. A second press inside that window
	 * sets logout and finishes.
	 */
	public boolean isFinish = false;
	
	BDLocation locData = null;
	LocationClient mLocClient;
	/**
	 * While false, every location fix overwrites the stored coordinates.
	 */
	boolean haveLocation = false;
	/**
	 * Makes baiduMapInit run at most once for this activity instance, however many login taps find
	 * the coordinates missing.
	 */
	boolean baidu_f = false;
	String location_city = "";
	
    double latitude;
    double longitude;
    
    public MyLocationListenner myListener = new MyLocationListenner();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


    	((TextView)findViewById(R.id.tvForgetPass)).setOnClickListener(this);
    	((TextView)findViewById(R.id.tvSaveAccount)).setOnClickListener(this);
    	((TextView)findViewById(R.id.tvRegister)).setOnClickListener(this);
    	((Button)findViewById(R.id.btnLogin)).setOnClickListener(this);
    	ivCheck = ((ImageView)findViewById(R.id.ivCheck));
    	ivCheck.setOnClickListener(this);
    	ivPhoto = ((ImageView)findViewById(R.id.ivPhoto));
    	
    	etUser = (EditText)findViewById(R.id.etUser);
    	etPass = (EditText)findViewById(R.id.etPass);
    	
    	LinearLayout llContainer = (LinearLayout)findViewById(R.id.llContainer);
    	int top = MyUtil.getStatusBarHeight(this);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyGlobal.SCR_WIDTH, MyGlobal.SCR_HEIGHT - top);
    	llContainer.setLayoutParams(lp);
    	
    	ScrollView scrollview = (ScrollView)findViewById(R.id.scrollview);
    	scrollview.setVerticalScrollBarEnabled(false);
    	
    	// These are empty after a successful login with remembering off, because the handler then
    	// stores empty strings.
    	etUser.setText(myglobal.readHistory("save_account"));
    	etPass.setText(myglobal.readHistory("save_password"));
    	
		flag_account = MyUtil.getBooleanPreferences(mContext, "save_account");
		changeAccountSwitch();
		
		// Push setup is deferred three seconds. callLogin also calls checkCid when it still finds
		// no client id.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				checkCid();
			}
		}, 3000);
		
	   	IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction("com.star.teyue.action.LoginSuccess");
		myReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);//注册BroadcastReceiver  
    }
	
	/**
	 * Starts the push SDK only when the stored "clientId" is empty.
	 */
	private void checkCid(){
    	String clientid = myglobal.readHistory("clientId");
        if (clientid.equals("")) {
        	PushManager.getInstance().initialize(this.getApplicationContext());
        }
	}
    
    private void changeAccountSwitch(){
    	if(flag_account){
    		ivCheck.setImageResource(R.drawable.login_icon_checked);
    	} else {
    		ivCheck.setImageResource(R.drawable.login_icon_unchecked);
    	}
    }

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.tvForgetPass:
			it = new Intent(mContext, checkPhoneActivity.class);	
			it.putExtra("call_type", checkPhoneActivity.TYPE_FORGET_PASS);
			startActivity(it);
			break;
		case R.id.ivCheck:
		case R.id.tvSaveAccount:
			// Only flips the switch in memory. The preference is written only when login is
			// pressed.
			flag_account = flag_account ? false : true;
			changeAccountSwitch();
			break;
		case R.id.tvRegister:
			it = new Intent(mContext, checkPhoneActivity.class);	
			it.putExtra("call_type", checkPhoneActivity.TYPE_REGISTER);
			startActivity(it);
			break;
		case R.id.btnLogin://登录
			if(StringUtils.isEmpty(etUser.getText().toString().trim())){
				Toast.makeText(mContext, "请填写手机号码！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(StringUtils.isEmpty(etPass.getText().toString().trim())){
				Toast.makeText(mContext, "请填写密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both preference keys receive the same switch value.
			MyUtil.putBooleanPreferences(mContext, "save_account", flag_account);
			MyUtil.putBooleanPreferences(mContext, "save_password", flag_account);
	    	
	        // With no push client id yet, the login is sent 500 ms later. Missing coordinates
	        // default to "0" and no location client is started on this path.
	        if (myglobal.readHistory("clientId").equals("")) {
	        	android.os.Handler handler = new Handler();
	        	Runnable r = new Runnable() {
					@Override
					public void run() {					
						if (myglobal.readHistory("r_latitude").equals("")) {
			            	myglobal.saveHistory("r_longitude", "0");//"0"用这个拼SQL不会错，否则SQL出错
			            	myglobal.saveHistory("r_latitude", "0");
						}
						callLogin();
					}
				};
				handler.postDelayed(r, 500);
	        	return;
	        }
	        
			// A stored latitude of "" or "0.0" counts as no location. With "" both keys become "0"
			// first; with "0.0" the stored values stay. On the first such tap the location client
			// starts and the login is sent at once with the current values, because fixes arrive
			// asynchronously.
			if (myglobal.readHistory("r_latitude").equals("")
					|| myglobal.readHistory("r_latitude").equals("0.0")) {
				if (myglobal.readHistory("r_latitude").equals("")) {
	            	myglobal.saveHistory("r_longitude", "0");//"0"用这个拼SQL不会错，否则SQL出错
	            	myglobal.saveHistory("r_latitude", "0");
				}
				haveLocation = false;
				if (!baidu_f) {
					baiduMapInit();
					baidu_f = true;
					callLogin();
					return;
				}
			} else {
				callLogin();
			}
			break;
		}
	}
	/**
	 * The thread flag blocks duplicate requests. While it is set, calls do nothing; handler clears
	 * it when the phoneLogin reply arrives.
	 */
	private void callLogin(){
		String clientid = myglobal.readHistory("clientId");
		if(!getThread_flag()){
			//还没有推送clientId时用默认值
			if (clientid.equals("")) {
				checkCid();
				// Fallback client id sent when push registration has not stored one yet.
				clientid = "999999";
			}
			setThread_flag(true);
	    	MyHttpConnection con = new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	        params.put("phone", etUser.getText().toString());
	        params.put("pwd", etPass.getText().toString());
	        params.put("latitude", myglobal.readHistory("r_latitude"));
	        params.put("longitude", myglobal.readHistory("r_longitude"));
	        params.put("clientID", clientid);
	        params.put("deviceType", "0");
	        // The result comes back on handler with type, state and content in the message data.
	        con.post(this, MyHttpConnection.phoneLogin, params, handler);
			prog = ProgressDialog.show(this,"","请稍等!", true);
			prog.setCancelable(true);
		}
	}

    /**
     * Handles only phoneLogin results. The dialog and busy flag are reset before any state check,
     * so every outcome allows another attempt.
     */
    public android.os.Handler handler = new android.os.Handler() {
    	public void handleMessage(Message msg) {
    		int type = msg.getData().getInt("type");
    		int state = msg.getData().getInt("state");
    		String content = msg.getData().getString("content");
    		
    		if (type == MyHttpConnection.phoneLogin) {
    			if (prog!=null) {
    				prog.dismiss();
				}
    			prog = null;
        		setThread_flag(false);

				// A server error gets a generic network toast. A content error, and an OK reply
				// whose content is not "1", show myglobal.strMsg instead.
				if(state == MyHttpConnection.NET_RESULT_ERROR_SERVER){
					Toast.makeText(loginActivity.this, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					return;
				} else if(state == MyHttpConnection.NET_RESULT_ERROR_CONTENT){
					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				
    			if (state == MyHttpConnection.NET_RESULT_OK) {
    				// Content "1" means accepted: the login type is set to normal and logout is
    				// cleared before moving on.
    				if (content.equals("1")) {
    					myglobal.loginType = MyHttpConnection.LOGIN_TYPE_NORMAL;
						myglobal.logout = false;
						
			        	//存储账号/密码
						myglobal.saveHistory("save_account", flag_account ? etUser.getText().toString() : "");
						myglobal.saveHistory("save_password", flag_account ? etPass.getText().toString() : "");
						
						Intent it = new Intent(mContext, MainActivity.class);
						startActivity(it);
						// Finishing removes this screen, so going back from MainActivity does not
						// return here.
						finish();
					} else{
						Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
    	}
	};

    /**
     * Receives the city lookup from MyThread_city. Empty content leaves the stored "location_city"
     * unchanged.
     */
    Handler handler_city = new Handler() {
    	public void handleMessage(Message msg) {
    		msg.getData().getInt("type");
    		location_city = msg.getData().getString("content");
    		if(!location_city.equals("")){
    			myglobal.saveHistory("location_city", location_city);
    		}
    	}
    };
    
    MyBroadcastReceiver myReceiver;
    
    @Override
	protected void onDestroy() {
		if (myReceiver!=null) {
		    	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver); // 不需要的时候别忘了取消注册；  
		}
		// Stops the client and detaches the listener so no fixes arrive after the activity is
		// gone.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener); //注销掉监听
			mLocClient = null;
		}
		super.onDestroy();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within three seconds exit. The first only shows a toast and arms
        // isFinish.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
    			if (isFinish) {
    				myglobal.logout = true;
    				finish();
    			} else {
					Toast.makeText(mContext, "再按一次退出特约", Toast.LENGTH_SHORT).show();
					isFinish = true;
					
					Handler handler = new Handler();
					Runnable r = new Runnable() {
						@Override
						public void run() {					
							isFinish = false;
						}
					};
					handler.postDelayed(r, 3000);
				}
                return false;
            }
        }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Requests GPS with bd09ll coordinates and a 600000 ms (ten minute) scan span, so the listener
	 * can be called repeatedly while the activity lives.
	 */
	private void baiduMapInit(){
		mLocClient = new LocationClient(this);
		locData = new BDLocation();
		
		mLocClient.registerLocationListener( myListener );    //注册监听函数
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		
		option.setScanSpan(600000);
		
		mLocClient.setLocOption(option);

		mLocClient.start();
		
	}
	
	/**
	 * 获取当前城市名
	 **/
	private void get_city() {
		// Joins the coordinates as "latitude,longitude"; for example, 39.9 and 116.4 give
		// "39.9,116.4".
		String location_info = latitude + "," + longitude;
		MyThread_city netThread1 = new MyThread_city(mContext, handler_city, (byte) 64);
		ArrayList<HttpParams> params1 = new ArrayList<HttpParams>();
		params1.add(new HttpParams("location", location_info));
		params1.add(new HttpParams("output", "address"));
		params1.add(new HttpParams("key", "YOUR_API_KEY"));
		netThread1.setHttpParam(params1);
		netThread1.setDaemon(true);
		netThread1.setDaemon(true);
		netThread1.start();
	}
	
	/**
	 * Limits the city lookup to the first fix received.
	 */
	boolean bFlag = false;
	/**
	 * 定位监听，保存当前位置，首次定位时获取城市名
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;  

			if (!haveLocation) {
				// Copies the fix into the shared myglobal.locData, then stores it as text via
				// Double.toString; for example, 39.9 is stored as "39.9", which callLogin later
				// sends.
				myglobal.locData.setLatitude(location.getLatitude());
				myglobal.locData.setLongitude(location.getLongitude());
				myglobal.locData.setRadius(location.getRadius());
				myglobal.locData.setDirection(location.getDirection());
				latitude = myglobal.locData.getLatitude();
		        longitude = myglobal.locData.getLongitude();
		        
				myglobal.saveHistory("r_longitude", Double.toString(longitude));
				myglobal.saveHistory("r_latitude", Double.toString(latitude));
		        if (!bFlag) {
			        get_city();
			        bFlag = true;
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}

    /**
     * Lets another screen close this one by locally broadcasting the LoginSuccess action.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent==null) {
				return;
			}
			if (intent!=null) {
				if (intent.getAction()!=null) {
					if (intent.getAction().equals("com.star.teyue.action.LoginSuccess")) {
		        		finish();
					}
				}
			}
		}
    }
}
