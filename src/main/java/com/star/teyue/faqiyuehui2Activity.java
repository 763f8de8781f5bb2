/*
 * First screen of starting a date, where the user picks a direction. Each button opens
 * faqiyuehui3Activity with the "direction" extra set to DIRECTION_TO or DIRECTION_FROM. A local
 * FabuSuccess broadcast finishes this screen, so it closes along with the rest of the chain once
 * publishing succeeds. The receiver is registered in onCreate and unregistered in onDestroy.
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

/**
 * <p>Title: 发起约会，选择方向界面</p>
 */
public class faqiyuehui2Activity extends MyBaseActivity {
	MyBroadcastReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqiyuehui2);
		((TextView)findViewById(R.id.tvTitle)).setText("");
		((RelativeLayout)findViewById(R.id.r_Back)).setOnClickListener(this);
		
		IntentFilter myIntentFilter = new IntentFilter();
		// Listens only for the publish-success action.
		myIntentFilter.addAction("com.star.teyue.action.FabuSuccess");	
		myReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.r_Back:
			this.finish();
			break;
		}
	}
	
	/**
	 * Bound from the layout. Nothing is finished here, so back returns to this screen.
	 */
	public void btnTo_clicked(View view){
		Intent it = new Intent(mContext, faqiyuehui3Activity.class);
		it.putExtra("direction", faqiyuehui4Activity.DIRECTION_TO);
		startActivity(it);
	}
	
	public void btnFrom_clicked(View view){
		Intent it = new Intent(mContext, faqiyuehui3Activity.class);
		it.putExtra("direction", faqiyuehui4Activity.DIRECTION_FROM);
		startActivity(it);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops a finished screen from receiving later
		// broadcasts.
		if(myReceiver!=null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	public class MyBroadcastReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				if(intent.getAction()!=null){
					if(intent.getAction().equals("com.star.teyue.action.FabuSuccess")){
						//发布成功，关闭
						faqiyuehui2Activity.this.finish();
					}
				}
			}
		}
	}
}
