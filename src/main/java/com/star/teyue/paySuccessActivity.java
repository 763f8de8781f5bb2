/*
 * Shows a "payment succeeded" screen reached from payActivity after a confirmed payment, offering
 * a way back or a chat with the other user. It keeps the other user's id, name and promise id from
 * its Intent. Every exit goes through finishPromise, which broadcasts PromiseSuccess so that
 * payActivity listeners close too. The chat button fetches unreceived messages, and handler loads
 * them into ChatUtil and opens chattingActivity with isSender "0".
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

import org.selrivo.util.ChatUtil;

public class paySuccessActivity extends MyBaseActivity {

	long userIdx = 0;
	String userName = "";
	String promiseId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("支付成功");
		((RelativeLayout) findViewById(R.id.r_Back)).setVisibility(View.INVISIBLE);
		
		((LinearLayout) findViewById(R.id.llBack)).setOnClickListener(this);

		((LinearLayout) findViewById(R.id.llChat)).setOnClickListener(this);
		
		Intent it = getIntent();
		userIdx = it.getLongExtra("userIdx", 0);
		userName = it.getStringExtra("userName");
		promiseId = it.getStringExtra("promiseId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			finishPromise();
			break;
		case R.id.llChat:
			// The thread flag stops repeated taps from sending duplicate fetches. handler resets
			// it and dismisses the dialog.
			if (!getThread_flag()) {
				setThread_flag(true);

				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("coupleID", String.valueOf(userIdx));

				con.post(mContext, MyHttpConnection.getNoReceivedMsgList, params, handler);

				prog = ProgressDialog.show(mContext, "", "请稍等!", true);
				prog.setCancelable(true);
			}
			break;
		}
	}
	
	/**
	 * The PromiseSuccess broadcast is sent before finishing, so any registered payActivity
	 * receives it and finishes as well.
	 */
	private void finishPromise(){
		Intent theIntent = new Intent("com.star.teyue.action.PromiseSuccess");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(
				theIntent);
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = true;
		
		// The back key's down event is consumed by finishPromise, and other keys fall through to
		// the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			finishPromise();
			f = false;
		} else {
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			int type = b.getInt("type");
			int state = b.getInt("state");
			String content = b.getString("content");

			// For a "-7" status the request type is never examined. Progress and the flag are
			// cleared and Talogin is broadcast.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);

				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						theIntent);

			} else {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}

				switch (type) {
				case MyHttpConnection.getNoReceivedMsgList:
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {

						if (content.equals("1")) {
							ChatUtil.getInstance().addMsgItemList(myglobal.arrayMessage2);
							String selectedMemberIdx = userIdx + "";
							String selectedMemberName = userName;
							Intent it = new Intent(mContext,
									chattingActivity.class);
							it.putExtra("selectedMemberIdx", selectedMemberIdx);
							it.putExtra("selectedMemberName", selectedMemberName);
							it.putExtra("promiseId", promiseId); 
							// isSender is "0" here, and opening the chat also ends the promise
							// flow through finishPromise.
							it.putExtra("isSender", "0"); 
							it.putExtra("isMsg", "0"); 
							
							startActivity(it);
							
							finishPromise();
						} else {
							Toast.makeText(mContext, myglobal.strMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
		}
	};

}
