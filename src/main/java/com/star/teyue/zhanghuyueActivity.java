/*
 * Shows the user's account balance and opens one of three screens from its buttons. The balance is
 * requested with getUserMoney in onCreate and again whenever a local "Recharge" broadcast arrives.
 * The handler parses myglobal.result1, stores the formatted value on myglobal.user, broadcasts
 * SEAVUSERINFO and shows the value in tvCoin. The receiver is registered in onCreate and
 * unregistered in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

public class zhanghuyueActivity extends MyBaseActivity{	

	/**
	 * Shows the latest balance, formatted by MyUtil.getStringN with 2 and suffixed with "元".
	 */
	TextView tvCoin;
	MyBroadcastReceiver myReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanghaoyue);  
		
		TextView tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText("账号余额");
		RelativeLayout r_Back = (RelativeLayout)this.findViewById(R.id.r_Back);		
        r_Back.setOnClickListener(this);
        LinearLayout ll1 = (LinearLayout)findViewById(R.id.llButton1);
        LinearLayout ll2 = (LinearLayout)findViewById(R.id.llButton2);
        LinearLayout ll3 = (LinearLayout)findViewById(R.id.llButton3);
        
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);        
        
        tvCoin = (TextView)findViewById(R.id.tvCoin);
        getMyPrice();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.star.teyue.action.Recharge");
        myReceiver = new MyBroadcastReceiver();
        // The receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
        // through that manager inside the app. onDestroy removes it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver,  myIntentFilter);

	}

    
	
	@Override
	protected void onDestroy() {
		// Skipped when myReceiver is null, so only a receiver that was actually created is
		// unregistered.
		if (myReceiver !=null)  
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);  


		super.onDestroy();
	}		
		
	private void getMyPrice(){

		MyHttpConnection con = new MyHttpConnection();
		// Request type getUserMoney is sent with no parameters and without setting the thread
		// flag. The handler clears the flag on the reply anyway.
		con.post(mContext,MyHttpConnection.getUserMoney,null,handler);		
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.r_Back:
				finish();
				break;
			case R.id.llButton1:
			{
				Intent it = new Intent(mContext, zhanghaoxiangqingActivity.class);
				startActivity(it);
			}
			break;
			case R.id.llButton2:
			{
				Intent it = new Intent(mContext, chongzhiActivity.class);
				startActivity(it);
			}
			break;

			case R.id.llButton3:
			{
		        // If both zhifuAccount and bankAccountName are empty, paymodeActivity opens first.
		        // If either one is set, yuetixianActivity opens directly.
		        if (myglobal.user.getzhifuAccount().equals("") &&  myglobal.user.getbankAccountName().equals("")){
		        	Intent it = new Intent(mContext,paymodeActivity.class);
		        	startActivity(it);
					
		        } else{
					Intent it = new Intent(mContext, yuetixianActivity.class);
					startActivity(it);
		        }

			}
			break;
		}
	}
	    
	public Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			int state = bundle.getInt("state");
			String content = bundle.getString("content");			
			// The shared status "-7" is checked before the reply type. It releases the flag and
			// dialog, then broadcasts the login action.
			if (myglobal.status.equals("-7")){
				setThread_flag(false);
		        if (prog != null){
		        	prog.dismiss();
		        	prog = null;
		        }
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		        
			} else
			{
		        if (prog != null){
		        	prog.dismiss();
		        	prog = null;
		        }	 
				switch (type) {
	        		case MyHttpConnection.getUserMoney:  
	        		{
	        			// The flag is cleared for every getUserMoney reply, whether it failed or
	        			// succeeded.
	        			setThread_flag(false);
	        			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) { 
	        				Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	        			}
	        			else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) { 
	        				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	        			}
	        			else if (state == MyHttpConnection.NET_RESULT_OK)// 成功		
	        			{
						    if (content.equals("1")){	 
						    	// result1 is parsed to a double and formatted with 2. The same
						    	// string is stored on the user and shown in tvCoin.
						    	double myMoney = MyUtil.getDoubleFromString(myglobal.result1);
						    	myglobal.user.setmoney(MyUtil.getStringN(myMoney,2));
								
								// Sent after setmoney, so any receiver that reads myglobal.user
								// sees the new balance.
								Intent theIntent = new Intent("com.star.teyue.action.SEAVUSERINFO");
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);

								tvCoin.setText(MyUtil.getStringN(myMoney,2) + "元");
		        			}
		        			else
		        			{   
		        				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();					
		        			}            				
		        		}
	        		}
				}    						
			}
		}
	};  	

	
	/**
	 * Fetches the balance again each time a "Recharge" broadcast arrives, so the screen updates
	 * without being reopened.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {  		        
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	// Guards against a null intent or action before comparing the action name.
        	if (intent !=null && intent.getAction() !=null && intent.getAction().equals("com.star.teyue.action.Recharge")){
        		getMyPrice();
        	}
		}  
	}	
}
