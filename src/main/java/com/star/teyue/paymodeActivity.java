/*
 * Lets the user pick how they receive payment, either Alipay or bank. Each choice keeps the
 * paymode field and two check icons in step. btnNext_clicked opens addAlipayActivity or
 * addBankActivity according to paymode. When the ZhifuSetSuccess action arrives on the local
 * broadcast manager, the receiver broadcasts SEAVUSERINFO through savePreferences and closes the
 * screen. onDestroy unregisters the receiver and clears myglobal.woder_confirm.
 */
package com.star.teyue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;

public class paymodeActivity extends MyBaseActivity  {

	/**
	 * paymode is compared against these two values; btnNext_clicked treats anything that is not
	 * PAYMODE_ALIPAY as the bank choice.
	 */
	public static int PAYMODE_ALIPAY = 1;
	public static int PAYMODE_BANK = 2;
	
	//支付方式
	int paymode = PAYMODE_ALIPAY;
	/**
	 * Exactly one of the two check icons is visible, and it is the one that matches paymode.
	 */
	ImageView ivAlipayCheck;
	ImageView ivBankCheck;
	
	MyBroadcastReceiver  myReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymode);
        TextView v = (TextView) findViewById(R.id.tvTitle);  
        v.setText("请选择收款方式");
        
        RelativeLayout rTemp = (RelativeLayout) findViewById(R.id.r_Back);
        rTemp.setOnClickListener(this);
        rTemp = (RelativeLayout) findViewById(R.id.llAlipay);
        rTemp.setOnClickListener(this);
        rTemp = (RelativeLayout) findViewById(R.id.llBank);
        rTemp.setOnClickListener(this);
        
        ivAlipayCheck = (ImageView) findViewById(R.id.ivAlipayCheck);
        ivBankCheck = (ImageView) findViewById(R.id.ivBankCheck);
        // Hiding the bank check here matches the default paymode of PAYMODE_ALIPAY.
        ivBankCheck.setVisibility(View.GONE);
        
        /////////////////////////////////////////////////
        //广播监听===》
        IntentFilter  myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.star.teyue.action.ZhifuSetSuccess");
        //注册广播
        myReceiver = new MyBroadcastReceiver ();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.llAlipay:
			// The field and both icons are set together, so the screen always shows the mode that
			// btnNext_clicked will use.
			paymode = PAYMODE_ALIPAY;
	        ivAlipayCheck.setVisibility(View.VISIBLE);
	        ivBankCheck.setVisibility(View.GONE);
			break;
		case R.id.llBank:
			paymode = PAYMODE_BANK;
	        ivAlipayCheck.setVisibility(View.GONE);
	        ivBankCheck.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}			
	}
	
	public void btnNext_clicked(View view) {
		// For example, after tapping llBank, paymode is 2 and the next button opens
		// addBankActivity.
		if(paymode==PAYMODE_ALIPAY) {
			//进入下一界面
	    	Intent it=new Intent(mContext, addAlipayActivity.class);
	    	startActivity(it);
		}
		else {
			//进入下一界面
	    	Intent it=new Intent(mContext, addBankActivity.class);
	    	startActivity(it);
		}
	}
    @Override
	protected void onDestroy() {
		if(myReceiver!=null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
	    // Reset on every destroy, whether the screen was left by back or by the success broadcast.
	    myglobal.woder_confirm=false;  
		super.onDestroy();
	}	
    
	private void savePreferences() {
    	// It does no saving of its own; it only sends the SEAVUSERINFO action on the local
    	// broadcast manager.
    	Intent  theIntent= new Intent("com.star.teyue.action.SEAVUSERINFO");
    	LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
	}	
    
	public class MyBroadcastReceiver extends BroadcastReceiver {
		
		//当接收广播时，系统会调用该方法，具体参考Android API 
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null && intent.getAction()!=null) {
			    if(intent.getAction().equals("com.star.teyue.action.ZhifuSetSuccess")) {
			    	//////////////////////////////////////////////////////////////
			    	//完成填写支付方式
    		        savePreferences();
			    	///////////////////////////////////////////////////////////////
			    	paymodeActivity.this.finish();
			    }
			}
		}
	}	
}
