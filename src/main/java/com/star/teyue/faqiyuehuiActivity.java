/*
 * Shows the first screen of the invitation flow, with the back button hidden: agreeing opens
 * faqiyuehui2Activity and disagreeing closes this screen. A local receiver is registered in
 * onCreate and removed in onDestroy; it finishes this screen once faqiyuehui4Activity broadcasts
 * FabuSuccess after a successful post.
 */
package com.star.teyue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;

public class faqiyuehuiActivity extends MyBaseActivity {
	MyBroadcastReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqiyuehui);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("");
		
		RelativeLayout r_Back=(RelativeLayout) findViewById(R.id.r_Back);
		r_Back.setVisibility(View.INVISIBLE);

		IntentFilter myIntentFilter = new IntentFilter();	
		myIntentFilter.addAction("com.star.teyue.action.FabuSuccess");		
		// The receiver goes through the local broadcast manager, so it only gets broadcasts sent
		// through that same manager.
		myReceiver = new MyBroadcastReceiver();
		// 注册 
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver,myIntentFilter);
	}
	
	 @Override
	public void  onClick(View view) {
		 view.getId();
	 }
	 
	 public void btnDisAgree_clicked(View view) {
		 this.finish();
	 }
	 
	 public void btnAgree_clicked(View view) {
		 Intent it = new Intent(mContext, faqiyuehui2Activity.class);
		 // This screen stays open underneath, and the FabuSuccess broadcast closes it once the
		 // flow succeeds.
		 startActivity(it);
	 }
	 
	 @Override
	 protected void onDestroy() {
	 //注销广播接收器
	 if(myReceiver!=null)
	 {
	 LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
	 }

	 super.onDestroy();
	 }
	 
	 //监听广播消息
	 public class MyBroadcastReceiver extends BroadcastReceiver {
	 @Override
	 public void onReceive(Context context, Intent intent) {			
		 // Null intents and null actions are ignored before the action is compared.
		 if (intent != null) {
			 if (intent.getAction()!=null) {
				 if (intent.getAction().equals("com.star.teyue.action.FabuSuccess")){
					 finish();
				 }
			 }
		 }

	 }

	 }
}
