/*
 * Lets the user choose whether a meeting deposit is required before going on to the payment setup
 * screens. Tapping "need" opens payinfo2Activity with call_type "0". Tapping "not need" shows the
 * llConfirm panel. On that panel, btnNo hides it and opens the same price screen, while btnYes
 * posts a price of "0" under updateUserPrice. The handler receives that result. On success it
 * zeroes the local price, broadcasts SEAVUSERINFO and moves on to yuehuixinxiActivity. A local
 * receiver, registered in onCreate and removed in onDestroy, closes the screen when the
 * ZhifuSetSuccess action arrives.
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

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

public class payinfo1Activity extends MyBaseActivity  {

	/**
	 * The visibility of this panel acts as a mode: while it is visible, the back button and
	 * btnNeed are ignored and btnNotNeed does nothing, so only btnNo or btnYes can move on.
	 */
	LinearLayout llConfirm;
	
	/**
	 * Created and registered in onCreate; onDestroy unregisters it only when it is non-null.
	 */
	MyBroadcastReceiver  myReceiver;
	
    /**
     * Runs on the main thread with the result of con.post, which it reads from the message Bundle
     * as type, state and content.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
    		int type = msg.getData().getInt("type");
    		int state = msg.getData().getInt("state");
    		String content = msg.getData().getString("content");

    		// When the shared status is "-7", the result is not examined at all: the dialog is
    		// closed, the busy flag is cleared and the Talogin action is broadcast, and this
    		// screen stays open.
    		if(myglobal.status.equals("-7")) {
    			if(prog != null){
    				prog.dismiss();
    				prog=null;
    			}
    			setThread_flag(false);
        		Intent theIntent= new Intent("com.star.teyue.action.Talogin");
        		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);    				
    		}
    		else {
    			// 关闭进度条
    			if(prog != null){
    				prog.dismiss();
    				prog=null;
    			}
    			// 处理网络返回的结果
    			switch(type) {
    			// updateUserPrice is the request code passed to con.post in btnYes_clicked. Every branch clears
    			// the busy flag so a new request can be sent.
    			case MyHttpConnection.updateUserPrice:
    				setThread_flag(false);
    				// Both error states show a toast and then finish the screen, so the user goes
    				// back to the previous screen instead of retrying here.
    				if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER) {
    					Toast.makeText(mContext, "网络错误请检查网络设置。", 
							Toast.LENGTH_SHORT).show();
    					finish();
					}
    				else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
    					Toast.makeText(mContext, myglobal.strMsg, 
								Toast.LENGTH_SHORT).show();						
    					finish();
    				}
    				else if(state==MyHttpConnection.NET_RESULT_OK) {
    					// Only content "1" counts as success; any other content under
    					// NET_RESULT_OK is handled like a content error, with a toast of
    					// myglobal.strMsg and finish.
    					if(content.equals("1")) {
    						//设置成功抛弃价格
    						myglobal.user.setprice(0);
				    		/////////////////////////////////////////////////
					    	//更新用户信息
			        		Intent theIntent= new Intent("com.star.teyue.action.SEAVUSERINFO");
			        		// Sent after setprice(0) so that listeners reading myglobal.user see
			        		// the zero price.
			        		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
						    ///////////////////////////////////////////////////
					    	Intent it=new Intent(mContext, yuehuixinxiActivity.class);
					    	startActivity(it);
						    // Finishing after startActivity removes this screen from the back
						    // stack, so leaving yuehuixinxiActivity does not return here.
						    finish();
    					}
    					else {
    						Toast.makeText(mContext, myglobal.strMsg, 
    								Toast.LENGTH_SHORT).show();
    						finish();
    					}
    				}
    				break;
    			} 
    		}
        }
    };
    		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payinfo1);
        TextView v = (TextView) findViewById(R.id.tvTitle);  
        v.setText("");
        
        RelativeLayout rTemp = (RelativeLayout) findViewById(R.id.r_Back);
        rTemp.setOnClickListener(this);
        
        llConfirm = (LinearLayout) findViewById(R.id.llConfirm);
        
	    //////////////////////////////////////////////////////////////
	    //广播监听===》
	    IntentFilter  myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("com.star.teyue.action.ZhifuSetSuccess");
	    //注册广播
	    myReceiver = new MyBroadcastReceiver ();
	    // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
	    // reach it.
	    LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			if(llConfirm.getVisibility()!=View.VISIBLE) {
				finish();
			}
			break;
		default:
			break;
		}			
	}
	
	//需要赴约金
	public void btnNeed_clicked(View view) {
		if(llConfirm.getVisibility()!=View.VISIBLE) {
			//进入下一界面
			Intent it=new Intent(mContext, payinfo2Activity.class);
			// call_type "0" makes payinfo2Activity open the payment mode screen after saving,
			// instead of returning a result.
			it.putExtra("call_type", "0");
			startActivity(it);
		}
	}
	//不需要赴约金
	public void btnNotNeed_clicked(View view) {
		if(llConfirm.getVisibility()!=View.VISIBLE) {
			llConfirm.setVisibility(View.VISIBLE);
		}
	}
	//不需要赴约金，取消
	public void btnNo_clicked(View view) {
		// Cancelling the "not needed" choice hides the panel and then leads to the same price
		// screen as btnNeed.
		llConfirm.setVisibility(View.GONE);
		//进入下一界面
		Intent it=new Intent(mContext, payinfo2Activity.class);
		it.putExtra("call_type", "0");
		startActivity(it);
	}
	//确认不需要赴约金
	public void btnYes_clicked(View view) {
		// The busy flag ignores repeated taps while a request is pending; the handler clears it
		// when the result arrives.
		if(!getThread_flag()) {
			setThread_flag(true);
	    	MyHttpConnection con=new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	params.put("price", "0");
	    	con.post(mContext, MyHttpConnection.updateUserPrice, params, handler);
		}
	}
	
    @Override
	protected void onDestroy() {
		if(myReceiver!=null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}	
    
	public class MyBroadcastReceiver extends BroadcastReceiver {
		
		//当接收广播时，系统会调用该方法，具体参考Android API 
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null && intent.getAction()!=null) {
			    // payinfo2Activity and paymodeActivity listen for the same action, so one
			    // broadcast closes every open screen of this flow at once.
			    if(intent.getAction().equals("com.star.teyue.action.ZhifuSetSuccess")) {
			    	//////////////////////////////////////////////////////////////
			    	//接受填写完支付方式界面的广播
			    	payinfo1Activity.this.finish();
			    }
			}
		}
	}
}
