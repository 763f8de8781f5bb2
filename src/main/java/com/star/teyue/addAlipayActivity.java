/*
 * Lets the user enter or edit an Alipay account and sends it to the server. onCreate prefills the
 * field from myglobal.user. btnOK_clicked rejects blank input and calls set_Alipay, which posts
 * through MyHttpConnection with handler as the callback. The handler dismisses any progress
 * dialog. On success it stores the account on myglobal.user, broadcasts ZhifuSetSuccess, may open
 * addSuccessActivity, and finishes. The base class's busy flag, set in set_Alipay and cleared in
 * the handler, keeps at most one request in flight.
 */
package com.star.teyue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

public class addAlipayActivity extends MyBaseActivity {

	EditText etAccount;

	/**
	 * Created with no looper argument in a field initializer, so replies are handled on the thread
	 * that builds the activity, where touching views and toasts is allowed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			// The global status is checked before the reply type. For "-7" the handler clears the
			// busy flag, broadcasts Talogin and returns, so no toast or success handling runs.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				return;
			} else {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
			}

			switch (type) {
			case MyHttpConnection.updateZhifubaoAccount: // Set Alipay
				setThread_flag(false);
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					// Only a content of "1" counts as saved. Any other content on an OK state just
					// shows the server message.
					if (content.equals("1")) {
						// The field is read again at reply time rather than reusing the posted
						// value, so the stored account is whatever the field holds when the reply
						// arrives.
						myglobal.user.setzhifuAccount(etAccount.getText().toString().trim());
						Intent theIntent = new Intent("com.star.teyue.action.ZhifuSetSuccess");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);

						// woder_confirm is a one-shot switch: when set it is cleared and the
						// success screen is skipped, and the activity still finishes.
						if (myglobal.woder_confirm) {
							myglobal.woder_confirm = false;
						} else {
							Intent it = new Intent(mContext, addSuccessActivity.class);
							startActivity(it);
						}

						finish();
					}
					// The server message is toasted on every OK reply, including right after
					// finish on success.
					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addalipay);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("添加支付宝");
		((RelativeLayout) findViewById(R.id.r_Back)).setOnClickListener(this);

		etAccount = (EditText) findViewById(R.id.etAccount);
		if (myglobal.user.getzhifuAccount().equals(""))
			etAccount.setText("");
		else
			etAccount.setText(myglobal.user.getzhifuAccount());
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

	public void btnOK_clicked(View view) {
		// Trimming first means an entry of only spaces is rejected like an empty one.
		if (StringUtils.isEmpty(etAccount.getText().toString().trim())) {
			Toast.makeText(mContext, "请填写支付宝账号！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			set_Alipay();
		}
	}

	private void set_Alipay() {
		// The busy flag blocks a second post while one is pending. The updateZhifubaoAccount reply or a "-7"
		// status clears it.
		if (!getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();

			RequestParams params = new RequestParams();
			params.put("accountName", etAccount.getText().toString().trim());
			con.post(mContext, MyHttpConnection.updateZhifubaoAccount, params, handler);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the switch here keeps a woder_confirm set for this screen from affecting a
		// later one.
		myglobal.woder_confirm = false;
		super.onDestroy();
	}
}
