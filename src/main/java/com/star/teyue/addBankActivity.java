/*
 * Collects a bank card's number, type, bank and holder name and sends them to the server. onCreate
 * requests the bank list through set_bankName and prefills fields from myglobal.user through
 * set_initData. The getBankList reply fills arrBank from myglobal.arrayBankList. Tapping the type
 * or bank label opens showSelectDialog, whose pick flows through setSelectedValue into
 * showSubInfo. m_bank and m_carType hold 1-based picks, with m_bank 0 meaning none. btnOK_clicked
 * validates them, setBankInfo posts them 0-based, and the updateBankAccount reply copies them onto
 * myglobal.user.
 */
package com.star.teyue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

import java.util.ArrayList;

public class addBankActivity extends MyBaseActivity {

	TextView tvCardType;
	TextView tvBankName;

	EditText etCardNo;
	EditText etUserName;

	/**
	 * Array order fixes the card type code: entry 0 is sent as cardType "0" and entry 1 as "1".
	 */
	final String[] arrayCarType = { "信用卡", "储蓄卡" };
	/**
	 * arrValue holds the rows of whichever dialog was shown last; showSubInfo reads the chosen
	 * bank name back from it.
	 */
	ArrayList<String> arrValue = new ArrayList<String>();
	ArrayList<String> arrBank = new ArrayList<String>();

	/**
	 * selected_index records which dialog produced the last pick (1 bank, 2 card type), and
	 * selected_position records the tapped row.
	 */
	int selected_index = 0;
	int selected_position = 0;

	/**
	 * m_bank stays 0 until a bank is known, which blocks submission. m_carType starts at 1, so the
	 * first card type is sent unless another is picked.
	 */
	int m_bank = 0;
	int m_carType = 1;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			// A "-7" status is handled before the reply type: the busy flag is cleared, Talogin is
			// broadcast and nothing else runs.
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
			case MyHttpConnection.getBankList: // Load Bank
				setThread_flag(false);
				// Server and content errors show nothing for the list load; the busy flag is still
				// cleared so a submit can go through.
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					if (content.equals("1")) {
						// Clearing before refilling keeps a repeated load from duplicating bank
						// names.
						arrBank.clear();
						if (myglobal.arrayBankList.size() > 0) {
							for (int i = 0; i < myglobal.arrayBankList.size(); i++) {
								arrBank.add(myglobal.arrayBankList.get(i).getbankName());
							}

							// A stored bankID of -1 leaves the bank unselected. Otherwise
							// bankID 3 shows arrBank entry 3 and sets m_bank to 4, which is sent
							// back as "3".
							if (myglobal.user.getbankID() != -1) {
								tvBankName.setText(arrBank.get(myglobal.user.getbankID()));
								m_bank = myglobal.user.getbankID() + 1;
							}
						}
					}
				}
				break;

			case MyHttpConnection.updateBankAccount: // Set bank card
				setThread_flag(false);
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					if (content.equals("1")) {
						myglobal.user.setbankAccountName(etUserName.getText().toString().trim());
						myglobal.user.setbankCardNo(etCardNo.getText().toString().trim());
						// Picks are stored back 0-based, matching what was posted: m_carType 2 is
						// stored as "1".
						myglobal.user.setbankCardType(String.valueOf(m_carType - 1));
						myglobal.user.setbankID(String.valueOf(m_bank - 1));
						Intent theIntent = new Intent("com.star.teyue.action.ZhifuSetSuccess");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);

						// woder_confirm is one-shot: when set it is cleared and the success screen
						// is skipped, and the activity still finishes.
						if (myglobal.woder_confirm) {
							myglobal.woder_confirm = false;
						} else {
							Intent it = new Intent(mContext, addSuccessActivity.class);
							startActivity(it);
						}

						finish();
					}
					// The server message is toasted on every OK reply, whether or not content was
					// "1".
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

		setContentView(R.layout.activity_addbank);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("添加银行卡");
		((RelativeLayout) findViewById(R.id.r_Back)).setOnClickListener(this);

		tvCardType = (TextView) findViewById(R.id.tvCardType);
		tvBankName = (TextView) findViewById(R.id.tvBankName);

		tvCardType.setOnClickListener(this);
		tvBankName.setOnClickListener(this);

		etCardNo = (EditText) findViewById(R.id.etCardNo);
		etUserName = (EditText) findViewById(R.id.etUserName);

		// The bank list request sets the busy flag, so setBankInfo sends nothing until that reply
		// clears it. The bank label is only filled once the list arrives.
		set_bankName();
		set_initData();
	}

	private void set_bankName() {
		if (!getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			con.post(mContext, MyHttpConnection.getBankList, null, handler);
		}
	}

	private void set_initData() {
		if (myglobal.user.getbankCardNo().equals(""))
			etCardNo.setText("");
		else
			etCardNo.setText(myglobal.user.getbankCardNo());

		// A stored type of 0 keeps the default m_carType 1. A type of 1 moves it to 2. Any other
		// value leaves the label untouched and m_carType at 1.
		if (myglobal.user.getbankCardType() == 0)
			tvCardType.setText("信用卡");
		else if (myglobal.user.getbankCardType() == 1) {
			tvCardType.setText("储蓄卡");
			m_carType = 2;
		}

		if (myglobal.user.getbankAccountName().equals(""))
			etUserName.setText("");
		else
			etUserName.setText(myglobal.user.getbankAccountName());
	}

	@Override
	protected void onDestroy() {
		myglobal.woder_confirm = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Both exits, this key path and the r_Back tap, empty the shared bank list before
				// finishing.
				myglobal.arrayBankList.clear();
				finish();
				ret = false;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCardType:
			showSelectDialog(2);
			break;
		case R.id.tvBankName:
			showSelectDialog(1);
			break;
		case R.id.r_Back:
			myglobal.arrayBankList.clear();
			finish();
			break;
		default:
			break;
		}
	}

	public void btnOK_clicked(View view) {
		if (StringUtils.isEmpty(etCardNo.getText().toString().trim())) {
			Toast.makeText(mContext, "请填写银行卡号！", Toast.LENGTH_SHORT).show();
			return;
		} else if (etCardNo.getText().toString().trim().length() < 15 || etCardNo.getText().toString().trim().length() > 20) {
			Toast.makeText(mContext, "请填写正确的银行卡号！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (m_bank == 0) {
				Toast.makeText(mContext, "请选择银行！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (StringUtils.isEmpty(etUserName.getText().toString().trim())) {
					Toast.makeText(mContext, "请填写姓名！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					setBankInfo();
				}
			}
		}
	}

	private void setBankInfo() {
		if (!getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();

			RequestParams params = new RequestParams();
			params.put("cardNo", etCardNo.getText().toString().trim());
			// Converts the 1-based picks to 0-based codes, for example m_carType 2 is sent as "1"
			// and m_bank 4 as "3".
			params.put("cardType", String.valueOf(m_carType - 1));
			params.put("bankID", String.valueOf(m_bank - 1));
			params.put("accountName", etUserName.getText().toString().trim());
			con.post(mContext, MyHttpConnection.updateBankAccount, params, handler);
		}
	}

	void showSelectDialog(int type) {
		String title = "";
		if (type == 1) {
			title = "银行名称";
			// The bank dialog shows whatever arrBank holds, which is empty until the list reply
			// has arrived.
			arrValue.clear();
			arrValue.addAll(arrBank);
		} else if (type == 2) {
			title = "卡类型";
			arrValue.clear();
			for (int i = 0; i < arrayCarType.length; i++)
				arrValue.add(arrayCarType[i]);
		}

		String[] arrayTemp = arrValue.toArray(new String[0]);
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setItems(arrayTemp, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog's type is captured so the row click knows whether it picked a bank or
				// a card type.
				selected_index = type;
				selected_position = which;
				setSelectedValue();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the list; a pending request keeps the busy flag.
			}
		}).create();
		alertDialog.show();
	}

	void setSelectedValue() {
		if (selected_index == 1) {
			// Row 0 becomes m_bank 1, so a picked bank is never confused with the unselected value
			// 0.
			m_bank = selected_position + 1;
		} else if (selected_index == 2) {
			m_carType = selected_position + 1;
		}
		showSubInfo();
	}

	void showSubInfo() {
		if (selected_index == 1) {
			// After the bank dialog arrValue holds the bank names, so m_bank - 1 is the tapped
			// row. The range check skips an index outside the list.
			if (m_bank > 0 && m_bank <= arrValue.size()) {
				tvBankName.setText(arrValue.get(m_bank - 1));
			}
		} else {
			// This branch also runs when selected_index is 2, and it redraws the card type from
			// arrayCarType rather than from arrValue.
			if (m_carType > 0 && m_carType <= arrayCarType.length) {
				tvCardType.setText(arrayCarType[m_carType - 1]);
			}
		}
	}
}
