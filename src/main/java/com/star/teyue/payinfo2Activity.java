/*
 * Lets the user edit their meeting price and save it to the server. onCreate fills etPrice from
 * myglobal.user and reads call_type from the starting Intent. btnNext_clicked validates the text
 * and calls set_Price, which posts the price under updateUserPrice. The handler receives the
 * result. On success it stores the price in myglobal.user and broadcasts SEAVUSERINFO. Then,
 * depending on call_type, it either opens paymodeActivity or returns RESULT_OK and finishes. A
 * local receiver closes the screen when ZhifuSetSuccess arrives.
 */
package com.star.teyue;

import android.app.Activity;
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
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

public class payinfo2Activity extends MyBaseActivity{

	/**
	 * Read once more inside the handler when the result comes back, so the value stored locally is
	 * the field's text at that moment.
	 */
	EditText etPrice;
	/**
	 * The default only holds until onCreate, which overwrites it with the "call_type" extra of the
	 * starting Intent.
	 */
	String call_type="0";//0:进入收款方式界面，1:返回结果并关闭
	
	MyBroadcastReceiver  myReceiver;
	
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
    		int type = msg.getData().getInt("type");
    		int state = msg.getData().getInt("state");
    		String content = msg.getData().getString("content");

    		// As in the other screens, status "-7" skips the result: the dialog is closed, the
    		// busy flag is cleared and Talogin is broadcast.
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
    			case MyHttpConnection.updateUserPrice:
    				setThread_flag(false);
    				// Unlike payinfo1Activity, errors here only show a toast and keep the screen
    				// open. Because the flag is already cleared, the user can press next again to
    				// retry.
    				if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER) {
    					Toast.makeText(mContext, "网络错误请检查网络设置。", 
							Toast.LENGTH_SHORT).show();
					}
    				else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
    					Toast.makeText(mContext, myglobal.strMsg, 
								Toast.LENGTH_SHORT).show();						
    				}
    				else if(state==MyHttpConnection.NET_RESULT_OK) {
    					// Success requires content "1". The toast of myglobal.strMsg below runs
    					// for every NET_RESULT_OK result, whether or not it succeeded.
    					if(content.equals("1")) {
    						//设置成功保存价格
    						myglobal.user.setprice(MyUtil.getDoubleFromString(etPrice.getText().toString().trim()));
				    		/////////////////////////////////////////////////
					    	//更新用户信息
			        		Intent theIntent= new Intent("com.star.teyue.action.SEAVUSERINFO");
			        		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
						    ///////////////////////////////////////////////////
						    if(call_type.equals("0")) {
						    	//进入下一界面
						    	Intent it=new Intent(mContext, paymodeActivity.class);
						    	// In mode "0" this screen stays under paymodeActivity and is
						    	// closed later by the ZhifuSetSuccess receiver.
						    	startActivity(it);
						    }
						    else {
						    	Intent data = new Intent();
						    	// In mode "1" the caller that started this screen for a result
						    	// gets RESULT_OK with an empty Intent.
						    	payinfo2Activity.this.setResult(Activity.RESULT_OK, data);  						    						    	
						    	finish();
						    }
    					}
					    Toast.makeText(mContext, myglobal.strMsg, 
					    		Toast.LENGTH_SHORT).show();						
    				}
    				break;
    			} 
    		}
        }
    };
    		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payinfo2);
        TextView v = (TextView) findViewById(R.id.tvTitle);  
        v.setText("");
        
        RelativeLayout rTemp = (RelativeLayout) findViewById(R.id.r_Back);
        rTemp.setOnClickListener(this);
        
        etPrice = (EditText) findViewById(R.id.etPrice);
        
        // A stored price of zero or below shows as "0"; a positive price is formatted with
        // MyUtil.getStringN to two places.
        if(myglobal.user.getprice()==0 || myglobal.user.getprice()<0) {
			etPrice.setText("0");
        }
        else
			etPrice.setText(MyUtil.getStringN(myglobal.user.getprice(), 2));
	        
        // Callers in payinfo1Activity pass "0"; "1" relabels the next button as a confirm button
        // and switches the handler to the return-result path.
        call_type=getIntent().getStringExtra("call_type");
        if(call_type.equals("1"))
            ((Button) findViewById(R.id.btnNext)).setText("确 认");
	    //////////////////////////////////////////////////////////////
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
		default:
			break;
		}			
	}
	public void btnNext_clicked(View view) {
		// The trimmed text is checked first, so input made only of spaces gets the prompt and
		// sends no request.
		if(StringUtils.isEmpty(etPrice.getText().toString().trim())) {
			Toast.makeText(mContext, "请填写您的赴约价格！", 
					Toast.LENGTH_SHORT).show();
		}
		else {
			double price=MyUtil.getDoubleFromString(etPrice.getText().toString().trim());
			// Values at or below -1 are rejected. For example, "-1" and "-2" show the prompt,
			// while "0" and "15" go on to set_Price.
			if(price<=-1) {
				Toast.makeText(mContext, "请填写您的赴约价格！", 
						Toast.LENGTH_SHORT).show();
			}
			else {
				//修改赴约价格
				set_Price(price);
			}
		}
	}
	private void set_Price(double val){
		// The busy flag blocks a second post until the handler clears it.
		if(!getThread_flag()) {
			setThread_flag(true);
	    	MyHttpConnection con=new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	// This is sent under request code updateUserPrice, which is the code the handler switches on.
	    	params.put("price", MyUtil.getStringN(val,2));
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
			    // Closing here lets the whole payment flow unwind once the payment method has been
			    // filled in.
			    if(intent.getAction().equals("com.star.teyue.action.ZhifuSetSuccess")) {
			    	//////////////////////////////////////////////////////////////
			    	//接受填写完支付方式界面的广播
			    	payinfo2Activity.this.finish();
			    }
			}
		}
	}	    
}
