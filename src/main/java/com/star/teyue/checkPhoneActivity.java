/*
 * Collects a phone number and a verification code, for registration or for a password reset
 * depending on call_type, and passes both to setPassActivity. btnGet checks the number and posts
 * it to the server. It also starts a 90-second countdown on the button, which runs as a chain of
 * messages on timer_handler, one per second, controlled by isOn and isRefresh. The server reply
 * arrives on handler, which clears the thread flag and toasts myglobal.strMsg. A local
 * LoginSuccess broadcast closes the screen.
 */
package com.star.teyue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;
import com.selrivo.base.UIBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

/**
 * <p>Title: 输入手机信息界面</p>
 */
public class checkPhoneActivity extends UIBaseActivity {
	EditText etPhone;
	EditText etCode;
	Button t_testcount;
	/**
	 * Countdown value shown on btnGet. showRemainTime displays it and then decrements it, so the
	 * label runs 90秒, 89秒 … 1秒. The next tick turns isOn off, and the tick after that restores the
	 * label.
	 */
	int remainSeconds = 90;
	public static final long TIMER_INTERVAL = 1000;
	/**
	 * Used only as the Message.what code for countdown ticks. The tick period is TIMER_INTERVAL.
	 */
	private static final int REFRESH_TIME = 1000 ;
	private boolean isOn = false;
	
	/**
	 * Set when a code request starts, and cleared when the countdown resets or the input is
	 * invalid. While it is true, further btnGet clicks do nothing.
	 */
	boolean test_f = false;
	/**
	 * When false, a running tick re-posts without changing the label. btnNext clears it together
	 * with isOn, so the next tick only resets.
	 */
	boolean isRefresh = false;
	int call_type;
	public static int TYPE_REGISTER = 0, TYPE_FORGET_PASS = 1;
	MyBroadcastReceiver myReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone);
		
		t_testcount = (Button)findViewById(R.id.btnGet);
		t_testcount.setOnClickListener(this);
		
		((Button)findViewById(R.id.btnNext)).setOnClickListener(this);
		
		((RelativeLayout)findViewById(R.id.r_Back)).setOnClickListener(this);
		
		etPhone = (EditText)findViewById(R.id.etPhone);
		etCode = (EditText)findViewById(R.id.etCode);
		
		// A missing extra is treated as registration.
		call_type = getIntent().getIntExtra("call_type", this.TYPE_REGISTER);
		if(call_type==this.TYPE_REGISTER)
			((TextView)findViewById(R.id.tvTitle)).setText("注册");
		else
			((TextView)findViewById(R.id.tvTitle)).setText("忘记密码");
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.teyue.action.LoginSuccess");		
		myReceiver = new MyBroadcastReceiver();
		// Registered against mContext here and unregistered in onDestroy, so the receiver lives
		// exactly as long as the activity.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}
	
	private void showRemainTime() {
		if (remainSeconds == 0) {
			isOn = false;
		} else {
			t_testcount.setText(remainSeconds-- + "秒");
		}
	}
	/**
	 * Each tick schedules the next one a second later while isOn holds. The chain ends only when a
	 * tick finds isOn false, and that tick restores the button.
	 */
	private Handler timer_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TIME:
				if (isOn) {
					if(isRefresh)
						showRemainTime();
					Message message = Message.obtain();
					message.what = REFRESH_TIME;
					timer_handler.sendMessageDelayed(message, TIMER_INTERVAL);
				} else {
					t_testcount.setText("获取验证码");
					// Resetting remainSeconds and test_f here is what lets btnGet start a new
					// request.
					remainSeconds = 90;
					test_f = false;
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.r_Back:
			this.finish();
			break;
		case R.id.btnGet:
			//获取验证码
			if(StringUtils.isEmpty(etPhone.getText().toString().trim())){
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				test_f = false;
			}
			else if(!MyUtil.isMobile(etPhone.getText().toString().trim())){
				Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				test_f = false;
			}
			else if(!test_f){
				test_f = true;
				// Guards against a second request while one is in flight. handler clears the flag
				// when the getConfirmCode reply arrives.
				if(!getThread_flag()){
					setThread_flag(true);
					// Called before the first tick so the button shows 90秒 at once. remainSeconds
					// is then 89 when the first tick fires a second later.
					showRemainTime();
					isOn = true;
					isRefresh = true;
					Message message = Message.obtain();
					message.what = REFRESH_TIME;
					timer_handler.sendMessageDelayed(message, TIMER_INTERVAL);
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("phone", etPhone.getText().toString().trim());
					// The reply comes back on handler with type getConfirmCode.
					con.post(mContext, MyHttpConnection.getConfirmCode, params, handler);
				}
			}
			break;
		case R.id.btnNext:
			//下一步
			if(StringUtils.isEmpty(etPhone.getText().toString().trim())){
				Toast.makeText(mContext, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			}
			else if(!MyUtil.isMobile(etPhone.getText().toString().trim())){
				Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
			else if(StringUtils.isEmpty(etCode.getText().toString().trim())){
				Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_SHORT).show();
			}
			else{
				// Stops the countdown. The message posted below finds isOn false and restores the
				// label, remainSeconds and test_f before setPassActivity opens. The code itself is
				// not checked here; it is passed on as testNum.
				isOn = false;
				isRefresh = false;
				Message message = Message.obtain();
				message.what = REFRESH_TIME;
				timer_handler.sendMessageDelayed(message, TIMER_INTERVAL);
				Intent it = new Intent(mContext, setPassActivity.class);
				it.putExtra("call_type", call_type);
				it.putExtra("PhoneNum", etPhone.getText().toString().trim());
				it.putExtra("testNum", etCode.getText().toString().trim());
				startActivity(it);
			}
			break;
		}
	}
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Reads the request type, result state and content from the message's data bundle.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			switch (type) {
			case MyHttpConnection.getConfirmCode:
				//获取验证码
				setThread_flag(false);
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {//访问失败
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				}
				else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					// Both the content-error and OK states show whatever message myglobal.strMsg
					// holds.
					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
				}
				else if (state == MyHttpConnection.NET_RESULT_OK) {
					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		if(myReceiver!=null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		// Any tick still pending then ends the chain instead of re-posting.
		isOn = false;
		super.onDestroy();
	}
	public class MyBroadcastReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				if(intent.getAction()!=null){
					if(intent.getAction().equals("com.star.teyue.action.LoginSuccess")){
						//退出
						checkPhoneActivity.this.finish();
					}
				}
			}
		}
	}
}
