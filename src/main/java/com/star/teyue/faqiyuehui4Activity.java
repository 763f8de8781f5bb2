/*
 * Collects a date invitation and posts it to the server. onCreate reads the direction and sex
 * extras, wires nine purpose-type views and sizes the form container. Tapping a type stores its
 * index, 0 to 8, and dims that view. btnFabu_clicked checks the input, sets the shared thread flag
 * and posts the request. The handler clears the flag and the progress dialog when the reply
 * arrives; on a reply of "1" it saves the promise id, broadcasts FabuSuccess, opens radarActivity
 * and finishes.
 */
package com.star.teyue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

public class faqiyuehui4Activity extends MyBaseActivity {

	/**
	 * Direction codes, sent unchanged to the server as baseType; a missing intent extra falls back
	 * to DIRECTION_TO.
	 */
	public static int DIRECTION_TO = 0;
	public static int DIRECTION_FROM = 1;

	/**
	 * Sex codes, sent as receiverSex; a missing extra falls back to SEX_MALE.
	 */
	public static int SEX_MALE = 1;
	public static int SEX_FEMALE = 2;

	int direction;
	int sex;
	/**
	 * Index of the chosen purpose type, 0 to 8; -1 means none has been chosen yet.
	 */
	int purpose_type = -1;
	EditText etRemak;

	TextView tvType1;
	TextView tvType2;
	TextView tvType3;
	TextView tvType4;
	TextView tvType5;
	TextView tvType6;
	TextView tvType7;
	TextView tvType8;
	TextView tvType9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqiyuehui4);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("");

		RelativeLayout r_Back = (RelativeLayout) findViewById(R.id.r_Back);
		r_Back.setOnClickListener(this);

		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setVerticalScrollBarEnabled(false);

		direction = getIntent().getIntExtra("direction", DIRECTION_TO);
		sex = getIntent().getIntExtra("sex", SEX_MALE);

		// 根据性别要求，设置
		if (sex == SEX_MALE) {
			TextView tvHint1 = (TextView) findViewById(R.id.tvHint1);
			tvHint1.setText("您想约TA");
		} else {
			TextView tvHint1 = (TextView) findViewById(R.id.tvHint1);
			tvHint1.setText("您想约TA");
		}

		// 类别选择
		tvType1 = (TextView) findViewById(R.id.tvType1);
		// Each of the nine type views sends its clicks to onClick, which maps tvType1 to tvType9
		// onto indices 0 to 8.
		tvType1.setOnClickListener(this);
		tvType2 = (TextView) findViewById(R.id.tvType2);
		tvType2.setOnClickListener(this);
		tvType3 = (TextView) findViewById(R.id.tvType3);
		tvType3.setOnClickListener(this);
		tvType4 = (TextView) findViewById(R.id.tvType4);
		tvType4.setOnClickListener(this);
		tvType5 = (TextView) findViewById(R.id.tvType5);
		tvType5.setOnClickListener(this);
		tvType6 = (TextView) findViewById(R.id.tvType6);
		tvType6.setOnClickListener(this);
		tvType7 = (TextView) findViewById(R.id.tvType7);
		tvType7.setOnClickListener(this);
		tvType8 = (TextView) findViewById(R.id.tvType8);
		tvType8.setOnClickListener(this);
		tvType9 = (TextView) findViewById(R.id.tvType9);
		tvType9.setOnClickListener(this);

		// 备注
		etRemak = (EditText) findViewById(R.id.etRemak);

		// 指定容器高度
		LinearLayout llContainer = (LinearLayout) findViewById(R.id.llContainer);
		// The container fills the screen below the status bar and header; for example, a 1920
		// pixel screen with a 60 pixel status bar and a 120 pixel header gives 1740.
		int status_height = MyUtil.getStatusBarHeight(this);
		int hdr_height = (int) this.getResources().getDimension(
				R.dimen.header_height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyGlobal.SCR_WIDTH,
				MyGlobal.SCR_HEIGHT - status_height - hdr_height);
		llContainer.setLayoutParams(lp);

		ScrollView scrollview1 = (ScrollView) findViewById(R.id.scrollview);
		scrollview1.setVerticalScrollBarEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			this.finish();
			break;

		case R.id.tvType1:
			selectPurposeType(0);
			break;

		case R.id.tvType2:
			selectPurposeType(1);
			break;

		case R.id.tvType3:
			selectPurposeType(2);
			break;

		case R.id.tvType4:
			selectPurposeType(3);
			break;

		case R.id.tvType5:
			selectPurposeType(4);
			break;

		case R.id.tvType6:
			selectPurposeType(5);
			break;

		case R.id.tvType7:
			selectPurposeType(6);
			break;

		case R.id.tvType8:
			selectPurposeType(7);
			break;

		case R.id.tvType9:
			selectPurposeType(8);
			break;

		default:
			break;

		}

	}

	public void btnFabu_clicked(View view) {
		// Submission is refused only when no type is picked and the remark is empty, so a remark
		// alone is enough.
		if ((purpose_type < 0) && (etRemak.getText().toString().equals(""))) {
			Toast.makeText(mContext, "请选择约会目的！", Toast.LENGTH_SHORT).show();
		} else {
			// With a remark but no type, the request goes out with index 8, the same as choosing
			// tvType9.
			if (purpose_type < 0) {
				purpose_type = 8;
			}

			// While a post is in flight the thread flag is set, and further taps are ignored
			// without feedback.
			if (!getThread_flag()) {
				setThread_flag(true);

				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();

				params.put("baseType", String.valueOf(direction));
				params.put("receiverSex", String.valueOf(sex));
				params.put("actionID", String.valueOf(purpose_type));
				params.put("actionContent", etRemak.getText().toString());

				// The task id must match the case in the handler, which is where the thread flag is
				// reset.
				con.post(mContext, MyHttpConnection.submitPromiseInfo, params, handler);
				// The dialog can be cancelled, but that only hides it; the thread flag stays set
				// until the handler runs.
				prog = ProgressDialog.show(this, "", "请稍等!", true);
				prog.setCancelable(true);
			}
		}
	}

	/**
	 * Stores the index, resets every type view to white, then gives the chosen one 0x50ffffff,
	 * which is white at alpha 0x50 out of 0xff, so it looks dimmed. An index outside 0 to 8 is
	 * still stored but leaves every view white.
	 */
	void selectPurposeType(int index) {
		purpose_type = index;

		tvType1.setTextColor(Color.WHITE);
		tvType2.setTextColor(Color.WHITE);
		tvType3.setTextColor(Color.WHITE);
		tvType4.setTextColor(Color.WHITE);
		tvType5.setTextColor(Color.WHITE);
		tvType6.setTextColor(Color.WHITE);
		tvType7.setTextColor(Color.WHITE);
		tvType8.setTextColor(Color.WHITE);
		tvType9.setTextColor(Color.WHITE);

		if (index == 0) {
			tvType1.setTextColor(0x50ffffff);
		} else if (index == 1) {
			tvType2.setTextColor(0x50ffffff);
		} else if (index == 2) {
			tvType3.setTextColor(0x50ffffff);
		} else if (index == 3) {
			tvType4.setTextColor(0x50ffffff);
		} else if (index == 4) {
			tvType5.setTextColor(0x50ffffff);
		} else if (index == 5) {
			tvType6.setTextColor(0x50ffffff);
		} else if (index == 6) {
			tvType7.setTextColor(0x50ffffff);
		} else if (index == 7) {
			tvType8.setTextColor(0x50ffffff);
		} else if (index == 8) {
			tvType9.setTextColor(0x50ffffff);
		}

	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int TaskID = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String result = msg.getData().getString("content");

			// A status of "-7" in the shared global is checked before the task id, so it overrides
			// any reply: the dialog and flag are cleared and the Talogin local broadcast is sent.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}

				setThread_flag(false);

				// 转到登录界面
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						theIntent);
			} else {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}

				switch (TaskID) {

				case MyHttpConnection.submitPromiseInfo: // 发布约会
					setThread_flag(false);
					// A server error gives a fixed network message, a content error shows the
					// server's strMsg, and any other state shows nothing.
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// Only a content of "1" counts as success; the id saved under promiseID is
						// read from myglobal.result1.
						if (result.equals("1")) {
							myglobal.saveHistory("promiseID", myglobal.result1);

							// 给自己发个广播消息
							Intent theIntent = new Intent(
									"com.star.teyue.action.FabuSuccess");
							// faqiyuehuiActivity's receiver picks up this broadcast and finishes
							// that screen too.
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(theIntent);

							// 去雷达页面
							Intent it = new Intent(mContext,
									radarActivity.class);
							startActivity(it);

							finish();
						}

						// The server's strMsg is shown after both success and failure replies.
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}

			}

		}
	};

}
