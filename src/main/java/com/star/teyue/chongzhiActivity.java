/*
 * Recharge screen: the user enters an amount and pays through Alipay or the WeChat button. The
 * Alipay path builds order info with PayClass, using PayClass.SUBJECT1 as the subject and the
 * current user's ID as the body. It runs PayTask.pay on a worker thread and posts the raw result
 * to mHandler as message 1. Only result status "9000" broadcasts com.star.teyue.action.Recharge
 * and closes the screen; "8000" reports the payment as pending and any other status as failed.
 */
package com.star.teyue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ta.utdid2.android.utils.StringUtils;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.imageview.round.RoundedImageView;

import org.selrivo.zhifubao.PayClass;
import org.selrivo.zhifubao.PayResult;

/**
 * <p>Title: 充值界面</p>
 */
public class chongzhiActivity extends MyBaseActivity {
	RoundedImageView iv_photo;
	EditText etCost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		
		((TextView)findViewById(R.id.tvTitle)).setText("充值");
		((RelativeLayout)findViewById(R.id.r_Back)).setOnClickListener(this);
		((ScrollView)findViewById(R.id.scrollview)).setVerticalScrollBarEnabled(false);
		iv_photo = (RoundedImageView)findViewById(R.id.iv_photo);
		iv_photo.setImageResource(R.drawable.icon_logo2);
		etCost = (EditText)findViewById(R.id.etCost);
		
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
	 * Bound from the layout. It requires a non-blank amount and then only closes the screen.
	 */
	public void btnWeixin_clicked(View view){
		//微信充值
		if(StringUtils.isEmpty(etCost.getText().toString().trim())){
			Toast.makeText(mContext, "请填写充值金额！", Toast.LENGTH_SHORT).show();
		}
		else{
			this.finish();
		}
	}
	
	public void btnAlipay_clicked(View view){
		//支付宝充值
		if(StringUtils.isEmpty(etCost.getText().toString().trim())){
			Toast.makeText(mContext, "请填写充值金额！", Toast.LENGTH_SHORT).show();
		}
		else{
			String alipaySubject = PayClass.SUBJECT1;
			// The body carries the current user's ID as a string.
			String alipayBody = String.valueOf(myglobal.user.getuserID());
			showAlipay(alipaySubject, alipayBody, etCost.getText().toString());
		}
	}
	

	public void showAlipay(String subject, String body, String amount) {
		try {
			final String orderInfo = PayClass.getOrderInfo(subject, body,amount);

			// PayTask.pay blocks until the payment finishes, so it runs on its own thread. The
			// result string reaches the UI thread through mHandler with what = 1.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(chongzhiActivity.this);
					String result = alipay.pay(orderInfo);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(mContext, "Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	}
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);

				String orderInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// Only "9000" leads to successPage. With "8000" the screen stays open after the
				// pending toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					successPage();
				} else if (TextUtils.equals(resultStatus, "8000")) {

					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 2: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	private void successPage(){
		// Local broadcast, so only receivers registered with LocalBroadcastManager in this app see
		// it. The screen closes right after sending.
		Intent theIntent = new Intent("com.star.teyue.action.Recharge");//通知充值成功
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		this.finish();
	}
}
