/*
 * Collects a new password twice and runs one of two server request chains for the phone number and
 * code passed in the launching Intent. Registration posts registerPhone, and a content of "1"
 * leads callLogin to post phoneLogin. A forgotten password posts verifySerial, a status of "1"
 * leads setPwd to post setNewPwd, and success there also ends in callLogin. Every reply reaches
 * the shared handler, and the inherited thread flag is set before each post and cleared when its
 * reply arrives, so only one request runs at a time.
 */
package com.star.teyue;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class setPassActivity extends UIBaseActivity {
	
	/**
	 * Values of the "call_type" extra; only these two start a request in onClick, and any value
	 * other than TYPE_REGISTER gets the forgotten-password title.
	 */
	public static int TYPE_REGISTER = 0;
	public static int TYPE_FORGET_PASS = 1;
	
	EditText etPass,etPass2;
	int call_type;
	/**
	 * The code is sent only with the first request of either chain (registerPhone or
	 * verifySerial); later requests reuse just the phone number.
	 */
	String PhoneNum = "";
	String testNum = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pass);
		
		
		Button btnOK=(Button)findViewById(R.id.btnOK);		
		btnOK.setOnClickListener(this);	
		
		RelativeLayout btnBack=(RelativeLayout)findViewById(R.id.r_Back);		
		btnBack.setOnClickListener(this);	
		
		etPass=(EditText)findViewById(R.id.etPass);
		etPass2=(EditText)findViewById(R.id.etPass2);
		
		// A missing "call_type" extra defaults to registration.
		call_type = getIntent().getIntExtra("call_type", TYPE_REGISTER);
		PhoneNum = getIntent().getStringExtra("PhoneNum");
		testNum = getIntent().getStringExtra("testNum");
		if(call_type == TYPE_REGISTER){
			((TextView)findViewById(R.id.tvTitle)).setText("注册");
		}else{
			((TextView)findViewById(R.id.tvTitle)).setText("忘记密码");
		}
	}
	
	public void onClick (View v) {
		switch (v.getId())
		{
		case R.id.btnOK:
			// Only the first field is tested for emptiness; an empty second field fails the
			// equality check instead, and the trimmed first field is what gets sent as pwd.
			if(StringUtils.isEmpty(etPass.getText().toString().trim())){
				Toast.makeText(mContext,"请输入密码！", Toast.LENGTH_SHORT).show();
		    	return;
			}		
			if(!etPass.getText().toString().trim().equals(etPass2.getText().toString().trim())){
				Toast.makeText(mContext,"输入的密码不一致！", Toast.LENGTH_SHORT).show();
		    	return;
			}
			// Taps are ignored while an earlier request is outstanding.
			if(!this.getThread_flag()){
				this.setThread_flag(true);
				if(call_type == TYPE_REGISTER){
					// When no latitude is stored, both coordinates are saved as "0" before they
					// are read back for the request.
					if(myglobal.readHistory("r_latitude").equals("")){
						myglobal.saveHistory("r_longitude", "0");
						myglobal.saveHistory("r_latitude", "0");
					}
					String cid=myglobal.readHistory("clientId");
					
					// An empty stored client id is replaced with a fixed value.
					if(cid.equals("")){
						cid="999999";
					}
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("latitude", myglobal.readHistory("r_latitude"));
					params.put("longitude", myglobal.readHistory("r_longitude"));
					params.put("clientID", cid);
					params.put("phone", PhoneNum);
					params.put("code", testNum);
					params.put("pwd", etPass.getText().toString().trim());
					params.put("deviceType", "0");
					con.post(mContext,MyHttpConnection.registerPhone, params, handler);
	        	}else if(call_type == TYPE_FORGET_PASS){
	        		MyHttpConnection con = new MyHttpConnection();
	    			RequestParams params = new RequestParams();
	    			params.put("phone", PhoneNum);
	    			params.put("code", testNum);
	    			con.post(mContext,MyHttpConnection.verifySerial, params, handler);
	        	}
			}
			break;
			
		case R.id.r_Back:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Second step of the forgotten-password chain, reached from the handler after verifySerial
	 * succeeds; it sends the phone and trimmed first password without the code.
	 */
	private void setPwd(){
		if(!this.getThread_flag()){
			this.setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("phone", PhoneNum);
			params.put("pwd", etPass.getText().toString().trim());
			
			con.post(mContext,MyHttpConnection.setNewPwd, params, handler);
		}
	}
	
	/**
	 * Handles every reply on the thread that created the activity. The Bundle carries type, state
	 * and content: type picks the branch, and state picks a network error toast, the server text
	 * in myglobal.strMsg, or the success path.
	 */
	public Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			int type=msg.getData().getInt("type");
			int state=msg.getData().getInt("state");//0:正常，1：数据请求异常，2：数据返回异常
			String content=msg.getData().getString("content");
			// Dismisses the dialog shown by callLogin, whichever reply arrives.
			if(prog != null){
				prog.dismiss();
				prog = null;
			}
			switch (type) 
			{   
				// login result
				case MyHttpConnection.phoneLogin:
					if(prog != null){
						prog.dismiss();
					}
					prog = null;
					setThread_flag(false);
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
						Toast.makeText(mContext,"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
						Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_OK){
						// On "1" the phone is saved as the account with an empty stored password,
						// a LoginSuccess local broadcast goes to in-app receivers, MainActivity
						// starts and this screen finishes.
						if(content.equals("1")){
								myglobal.loginType =MyHttpConnection.LOGIN_TYPE_NORMAL;
					   			myglobal.logout=false;
					   			myglobal.saveHistory("save_account",PhoneNum);
					   			myglobal.saveHistory("save_password", "");
					   			if(call_type == TYPE_REGISTER){
					   				Toast.makeText(mContext,"注册成功！", Toast.LENGTH_SHORT).show();
					   			}
					   			Intent theIntent = new Intent("com.star.teyue.action.LoginSuccess");
					   	        LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent); 
					   	        
								Intent it =new Intent(mContext,MainActivity.class);
								startActivity(it);
								finish();
						}else{
							Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
						}
					}
					
					break;
					
				// register result
				case MyHttpConnection.registerPhone:
					if(prog != null){
						prog.dismiss();
					}
					prog = null;
					// The flag must be cleared before callLogin, whose own guard would otherwise
					// skip the login request.
					setThread_flag(false);
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
						Toast.makeText(mContext,"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
						Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_OK){
						if(content.equals("1")){
							callLogin();
						}else{
							Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
						}
					}
					break;			
					
				// verification code check result
				case MyHttpConnection.verifySerial:
					// Cleared before setPwd for the same reason, since setPwd checks the flag too.
					setThread_flag(false);
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
						Toast.makeText(mContext,"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
						Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_OK){
						// These two branches check myglobal.status rather than the message
						// content.
						if(myglobal.status.equals("1")){
							setPwd();
						}else{
							Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
						}
					}
					break;
					
				// set password result
				case MyHttpConnection.setNewPwd:
					setThread_flag(false);
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
						Toast.makeText(mContext,"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
						Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
					}else if(state==MyHttpConnection.NET_RESULT_OK){
						if(myglobal.status.equals("1")){
							callLogin();
						}
						// The server message is shown whether or not the login step was started.
						Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
					}
					break;			
			}
		}
		
	};
	
	/**
	 * Last step of both chains: logs in with the phone and the trimmed password, with the same
	 * coordinate and client id defaults as registration, then shows a cancelable progress dialog.
	 * If the flag is still set, nothing is posted and no dialog appears.
	 */
	private void callLogin(){
		if(myglobal.readHistory("r_latitude").equals("")){
			myglobal.saveHistory("r_longitude", "0");
			myglobal.saveHistory("r_latitude", "0");
		}
		String cid = myglobal.readHistory("clientId");
		if(cid.equals("")){
			cid = "999999";
		}
		if(!this.getThread_flag()){
			this.setThread_flag(true);
			
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("phone", PhoneNum);
			params.put("pwd", etPass.getText().toString().trim());
			params.put("latitude", myglobal.readHistory("r_latitude"));
			params.put("longitude", myglobal.readHistory("r_longitude"));
			params.put("clientID", cid);
			params.put("deviceType", "0");
			con.post(this,MyHttpConnection.phoneLogin, params, handler);
			prog = ProgressDialog.show(this, "", "请稍等!", true);
			prog.setCancelable(true);
		}
		
	}
}
