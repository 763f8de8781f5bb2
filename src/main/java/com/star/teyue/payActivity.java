/*
 * Lets the user pay the fee for another user's appointment, either from their account balance or
 * through Alipay. onCreate reads the fee and the other user from the Intent and asks the server
 * for the balance. The reply reaches handler, which stores the balance and calls setInfo to decide
 * whether the balance covers the fee. Paying by balance calls serverPayCall after a confirm
 * dialog. Paying by Alipay runs the SDK on a worker thread, posts the result to mHandler, and
 * calls serverPayCall on success. A confirmed server payment opens paySuccessActivity, and a
 * PromiseSuccess local broadcast closes this screen.
 */
package com.star.teyue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.imageview.round.RoundedImageView;

import org.selrivo.zhifubao.PayClass;
import org.selrivo.zhifubao.PayResult;

public class payActivity extends MyBaseActivity {

	TextView tvPrice, tvRemainPrice;
	Button btnRemain;

	/**
	 * The fee arrives as a string extra and is parsed with MyUtil for arithmetic and for
	 * two-decimal display.
	 */
	String payVal = "0";
	long userIdx = 0;
	String userName = "";
	String promiseId = "";
	/**
	 * myMoney is the balance from the server, tempMoney is the amount still owed when the balance
	 * falls short, and money_f is true when the balance covers the whole fee.
	 */
	double myMoney = 0;
	double tempMoney;
	boolean money_f = true;
	
	RoundedImageView iv_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("");
		RelativeLayout r_Back = (RelativeLayout) findViewById(R.id.r_Back);
		r_Back.setOnClickListener(this);

		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setVerticalScrollBarEnabled(false);
		
		// This only starts the balance request. Its reply goes through handler to setInfo, which
		// uses btnRemain and tvRemainPrice.
		getMyPrice();
		
		iv_photo = (RoundedImageView) findViewById(R.id.iv_photo);
		iv_photo.setImageResource(R.drawable.icon_logo2);

		btnRemain = (Button) findViewById(R.id.btnRemain);
		Intent it = getIntent();
		payVal = it.getStringExtra("payVal");
		userIdx = it.getLongExtra("userIdx", 0);
		userName = it.getStringExtra("userName");
		promiseId = it.getStringExtra("promiseId");

		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText("TA的赴约价格：" + MyUtil.getStringN(payVal, 2) + "元");

		tvRemainPrice = (TextView) findViewById(R.id.tvRemainPrice);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.teyue.action.PromiseSuccess");
		myReceiver = new MyBroadcastReceiver();
		// The receiver is registered locally so that a PromiseSuccess broadcast finishes this
		// screen, and onDestroy unregisters it.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				myReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		if (myReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					myReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Example: with a balance of 30 and payVal "50", tempMoney is -20. money_f becomes false,
	 * tempMoney is recomputed as 20, the text shows both amounts, and the balance button is
	 * hidden. With a balance of 80, tempMoney is 30, money_f stays true and the button is shown.
	 */
	private void setInfo() {
		tempMoney = myMoney - MyUtil.getDoubleFromString(payVal);
		// A negative balance is treated as a shortfall even when the subtraction alone would not
		// be negative.
		if((myMoney < 0) || (tempMoney < 0)){
			money_f = false;
			tempMoney = MyUtil.getDoubleFromString(payVal) - myMoney;
			tvRemainPrice.setText("您的账号余额为" + MyUtil.getStringN(myMoney, 2) + "元，您还需支付" + MyUtil.getStringN(tempMoney, 2) + "元");
			btnRemain.setVisibility(View.GONE);
		}else{
			money_f = true;
			btnRemain.setVisibility(View.VISIBLE);
			tvRemainPrice.setText("您的账号余额为" + MyUtil.getStringN(myMoney, 2) + "元.");
		}
	}

	private void getMyPrice() {
		// If a request is already in flight, the call is dropped rather than queued. handler
		// clears the flag when the reply arrives.
		if (!getThread_flag()) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();

			con.post(mContext, MyHttpConnection.getUserMoney, null, handler);
		}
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

	/**
	 * Asks the server to pay the other user. receiverID is userIdx, and promiseID is read from
	 * myglobal.readHistory, not from the promiseId extra.
	 */
	private void serverPayCall() {
		if (!getThread_flag()) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();

			RequestParams params = new RequestParams();
			params.put("promiseID", myglobal.readHistory("promiseID"));
			params.put("receiverID", String.valueOf(userIdx));

			con.post(mContext, MyHttpConnection.selAndZhifuToUser, params, handler);
		}
	}

	public void btnRemain_clicked(View view) {
		// A confirm dialog guards balance payment. Only the confirm button calls serverPayCall,
		// and both buttons close the dialog.
		MyUtil.showQuestionView(mContext, "提示", "您将使用账号余额支付对方费用。", "确认",
				"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						serverPayCall();
						dialog.cancel();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	public void btnAlipay_clicked(View view) {
		String subject = PayClass.SUBJECT1;
		// The order body is the logged-in user's id. The amount is the full fee when the balance
		// covers it, otherwise only the shortfall computed in setInfo.
		String body = String.valueOf(myglobal.user.getuserID());
		
		if (money_f) {
			showAlipay(subject, body, MyUtil.getStringN(payVal, 2));
		} else {
			showAlipay(subject, body, MyUtil.getStringN(tempMoney, 2));
		}
	}

	public void showAlipay(String subject, String body, String price) {
		try {
			// build the order info.
			String orderInfo = PayClass.getOrderInfo(subject, body, price);

			// start the pay.
			final String orderInfo2 = orderInfo;
			// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its
			// result string returns as a what=1 message, so the Toasts and serverPayCall run on
			// mHandler's thread.
			new Thread() {
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(payActivity.this);
					// 调用支付接口
					String result = alipay.pay(orderInfo2);

					// 1: pay result
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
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
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					// Only after Alipay reports success is the server told to pay the other user.
					serverPayCall();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

					}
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

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			int type = b.getInt("type");
			int state = b.getInt("state");
			String content = b.getString("content");

			// A "-7" status is checked before the request type. It dismisses progress, clears the
			// flag and broadcasts Talogin, and the reply content is ignored.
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
				case MyHttpConnection.getUserMoney:
					// The flag is cleared before the state checks, so every outcome allows a new
					// request.
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// content "1" means success. The balance is saved to myMoney and,
						// formatted, to myglobal.user, and SEAVUSERINFO is broadcast before
						// setInfo updates this screen.
						if (content.equals("1")) {
							myMoney = MyUtil
									.getDoubleFromString(myglobal.result1);
							myglobal.user.setmoney(MyUtil.getStringN(myMoney,2));
							
							Intent theIntent = new Intent("com.star.teyue.action.SEAVUSERINFO");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(
									theIntent);
							
							setInfo();
						} else {
							Toast.makeText(mContext, myglobal.strMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case MyHttpConnection.selAndZhifuToUser:
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// On success this opens paySuccessActivity with the other user's data and
						// closes this screen. The server message is toasted whether or not content
						// is "1".
						if (content.equals("1")) {

							Intent it = new Intent(mContext,paySuccessActivity.class);
							it.putExtra("userIdx", userIdx);
							it.putExtra("userName", userName);
							it.putExtra("promiseId", promiseId); 
							startActivity(it);
							finish();
						}
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};

	MyBroadcastReceiver myReceiver;

	/**
	 * Finishes this screen on PromiseSuccess, which paySuccessActivity sends from finishPromise.
	 * All other actions are ignored.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		public MyBroadcastReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction() != null) {
					if (intent.getAction().equals(
							"com.star.teyue.action.PromiseSuccess")) {
						finish();
					}
				}
			}
		}
	}

}
