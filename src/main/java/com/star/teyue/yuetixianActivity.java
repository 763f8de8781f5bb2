/*
 * Lets the user withdraw their balance to an Alipay account or a bank card stored on
 * myglobal.user. onCreate requests the balance and builds two parallel lists of destination labels
 * and account numbers. The selection dialog shows those lists, and its chosen index is later sent
 * as "kind". Submitting sends the amount and kind while the base class thread flag and a progress
 * dialog mark the request as pending. The handler clears both, stores the refreshed balance, and
 * on a successful withdrawal broadcasts and closes the screen; a "-7" status instead broadcasts
 * Talogin and stops.
 */
package com.star.teyue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import java.util.ArrayList;

/**
 * Withdrawal screen. Request getUserMoney loads the balance and request requestRecharge submits
 * the withdrawal. Both replies come back through handler.
 */
public class yuetixianActivity extends MyBaseActivity {
	TextView tvType,tvAccount,tvRemain;
	EditText etCost;
	/**
	 * arrValue holds labels and arrAccount holds account numbers, filled in step so that index i
	 * in both describes the same destination. The Alipay entry comes first when present, then the
	 * bank card.
	 */
	ArrayList<String> arrValue = new ArrayList<String>();
	ArrayList<String> arrAccount = new ArrayList<String>();
	/**
	 * Index into both lists, sent as "kind". With both accounts set, 0 means Alipay and 1 means
	 * bank card. With only a bank card, 0 means bank card.
	 */
	int selected_position=0;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	  	    setContentView(R.layout.activity_yuetixian);
	  	    TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		    tvTitle.setText("余额提现");
			RelativeLayout viewOption = (RelativeLayout) findViewById(R.id.r_Back);
			viewOption.setOnClickListener(this);
			etCost = (EditText) findViewById(R.id.etCost);
			tvAccount= (TextView) findViewById(R.id.tvAccount);
			tvAccount.setOnClickListener(this);
			tvType= (TextView) findViewById(R.id.tvType);
			tvRemain= (TextView) findViewById(R.id.tvRemain);
			etCost= (EditText) findViewById(R.id.etCost);
			
			((TextView) findViewById(R.id.tvTixianAll)).setOnClickListener(this);
			((LinearLayout)findViewById(R.id.l_sel)).setOnClickListener(this);
			
			// The request is sent before the lists are built; its reply arrives later through
			// handler and fills tvRemain.
			getMyPrice();
			
        	// With Alipay "a" and card "c", tvType shows the Alipay label, tvAccount shows "a",
        	// and both lists end up holding two entries.
        	if(!myglobal.user.getzhifuAccount().equals(""))
        	{
        		tvType.setText("支付宝账号");
        		arrAccount.add(myglobal.user.getzhifuAccount());
        		tvAccount.setText(arrAccount.get(0));
        		arrValue.add("支付宝账号");
        	} else if(!myglobal.user.getbankCardNo().equals(""))
        		tvType.setText("银行卡");
        	// The bank card is appended whatever happened above, so it sits at index 1 after
        	// Alipay or at index 0 alone.
        	if(!myglobal.user.getbankCardNo().equals("")	)
        	{
        		arrAccount.add(myglobal.user.getbankCardNo());
        		arrValue.add("银行卡");
        	}
        	// Without Alipay, the default display falls to the bank card, the only list entry.
        	if(myglobal.user.getzhifuAccount().equals("")	&& arrAccount.size()!=0	)    {    	        	    		 
        	     	tvAccount.setText(arrAccount.get(0));
        	}
        	// With neither an Alipay account nor a bank card number the label reads "未定".
        	if(myglobal.user.getzhifuAccount().equals("")	&& myglobal.user.getbankCardNo().equals("")	)    	        		 
        	     	tvAccount.setText("未定");
			
	    	   	   
	 }
	 private void getMyPrice(){
			MyHttpConnection con = new MyHttpConnection();
			// No parameters are sent; the reply comes back to handler tagged with type
			// getUserMoney.
			con.post(mContext, MyHttpConnection.getUserMoney, null, handler);	
		}
		 @Override
		 public void onClick(View view){
			 	switch(view.getId()){
				case R.id.r_Back:
					finish();
					break;
				case R.id.tvAccount:
				case R.id.l_sel:
					showSelectDialog();
					break;
				case R.id.tvTixianAll:
					// Fills in the full balance, formatted to two decimals.
					etCost.setText(MyUtil.getStringN(myglobal.user.getmoney(),2));
					break;
				default:
					break;
				}	 	
		 }
		 public void btnTixian_clicked(View view) {
				// The text is only checked for being non-empty after trimming; the trimmed amount
				// is then sent as typed.
				if (StringUtils.isEmpty(etCost.getText().toString().trim())) {
					Toast.makeText(mContext, "请填写提现金额！", Toast.LENGTH_SHORT).show();
				} else   if(!getThread_flag() ){
					setThread_flag(true);	
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();				
					// The selected list index is sent as a string, for example "1".
					params.put("kind", 	Integer.toString(selected_position));	
					params.put("price", etCost.getText().toString().trim());
					con.post(mContext, MyHttpConnection.requestRecharge, params, handler);
			 	// The handler dismisses this dialog and sets prog to null when any reply comes in.
			 	prog = ProgressDialog.show(this, "", "请稍等!", true);			  
			 	prog.setCancelable(true);
			}
			}
//支付类型选择对话框
		void showSelectDialog(){

		String title="支付方式";
		// Rebuilt from arrValue on each call. With no stored accounts the list is empty and the
		// dialog shows no items.
		String[] arrayTemp = arrValue.toArray(new String[0]);

		Dialog alertDialog = new AlertDialog.Builder(this).
		        setTitle(title).
		        setItems(arrayTemp, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                		// which indexes arrValue, and therefore also arrAccount, since the
		                		// lists are filled in step.
		                		selected_position=which;
		                		setSelectedValue();
		                }
		        }).
		        setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                		setThread_flag(false);
		                }
		        }).
		create();
			alertDialog.show();
		}
	//更新相关内容
		void setSelectedValue(){
			// Expects selected_position to be a valid index in both lists, as set by the dialog.
			tvAccount.setText(arrAccount.get(selected_position));
       		tvType.setText(arrValue.get(selected_position));
			
		}
		/**
		 * Created with the default constructor during activity construction, so it binds to the
		 * main looper and handleMessage runs on the UI thread.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
	       		// Each reply carries its request type, a network state and a content code, where
	       		// "1" means success.
	       		int type = msg.getData().getInt("type");
	       		int state = msg.getData().getInt("state");
	       		String content = msg.getData().getString("content");	  
	       		// This status is checked before the request type, so any reply carrying it only
	       		// broadcasts Talogin and returns.
	       		if(myglobal.status.equals("-7"))
	    		{
	    	    	if (prog != null) {
	    	    		prog.dismiss();
	    	    		prog=null;
	    	    	}
	    	    	setThread_flag(false);
	    			Intent theIntent = new Intent("com.star.teyue.action.Talogin");
	    			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
	    			return;
	    		}
	    	    	// Every other reply dismisses the progress dialog before handling its type.
	    	    	if (prog != null) {
	    	    		prog.dismiss();
	    	    		prog=null;
	    	    	}
	       		switch (type){
	       		
	    		case MyHttpConnection.getUserMoney:
	    			setThread_flag(false);
	    			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
	    				Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	    				return;
	    			} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
	    				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    			}
	    			else if (state == MyHttpConnection.NET_RESULT_OK) {
	    				if (content.equals("1")) {
	    				
	    					// The new balance is read from myglobal.result1 and stored on the user
	    					// as a two-decimal string. The SEAVUSERINFO broadcast is sent only
	    					// after that update.
	    					double myMoney=MyUtil.getDoubleFromString(myglobal.result1);
	    					
	    					myglobal.user.setmoney(MyUtil.getStringN(myMoney, 2));
	    		    		
	    		    		 Intent theIntent = new Intent("com.star.teyue.action.SEAVUSERINFO"); 	 
	  	    			     LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent); 	    		
	  	    			     tvRemain.setText("当前余额"+MyUtil.getStringN(myMoney, 2)+"元");  		
	    		    		
	    				}
	    				else{
	    					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    				}
	    			} 
	    			 break;
	    				
	    			case MyHttpConnection.requestRecharge:
	    				setThread_flag(false);
	    				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
	    					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	    					return;
	    				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
	    					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    				}
	    				else if (state == MyHttpConnection.NET_RESULT_OK) {
	    					
	    					// On success the Recharge broadcast goes out and the screen closes.
	    					// The toast below still shows myglobal.strMsg in either case.
	    					if (content.equals("1")) {
		    					Intent theIntent = new Intent("com.star.teyue.action.Recharge"); 	 
	    	    			     LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent); 	    						
	    						finish();
	    					}
	    					
	    					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    				}
	    				 break;
					
	       			}
	       		}	   		
		};
		 private String getEncryptEmail(String email){
		         if (email != null) {
		             int pos1 = email.lastIndexOf(".");
		             int pos2 = email.lastIndexOf("@");
		             if (pos1 >= 0 && pos2 >= 0) {

		                 String nameMask = "*****";
		                 String domainMask = "***";

		                 email = email.substring(0, 1)+ nameMask + "@"+domainMask+ email.substring(pos1);
		             }
		         }
		         return email;
		     }
		 /**
		  * Lengths 1 to 3 keep the first character plus four stars, so "123" gives "1****". Longer
		  * values keep the first two characters, eight stars and the last character, so "12345678"
		  * gives "12********8". Null or empty input is returned unchanged.
		  */
		 private String getEncryptString(String number){
		         if (number != null && number.length() >= 1) {
		             if (number.length() < 4) {
		                 number =  number.substring(0,1) +"****" ;
		             }else {
		                
		                 String mask = "********";
		                
		                 number = number.substring(0,2)+ mask+ number.substring(number.length() -1);
		             }
		         }
		         return number;
		     }
		
}
