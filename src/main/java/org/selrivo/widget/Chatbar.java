package org.selrivo.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.star.teyue.R;

import org.selrivo.util.SmileUtils;

/**
 * Input bar of the chat screen: a text box with send, an add button, and a hold-to-talk button
 * that the toggle swaps in for the text box. The owner handles the voice button's touches.
 */
public class Chatbar extends LinearLayout implements View.OnClickListener {

	public interface OnChattingFuncListener {
		void onTextSendRequest(String content);
		void onAddRequest();
	}

	private OnChattingFuncListener mListener = null;
	private ChatEditText etInput;
	private Button btnToggle, btnVoice, btnAdd, btnSend;
	private BroadcastReceiver mVoiceReceiver = null;

	public Chatbar(Context context) {
		super(context);
		init();
	}

	public Chatbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.chatbar, this);
		etInput = (ChatEditText) findViewById(R.id.chatbarInput);
		btnToggle = (Button) findViewById(R.id.chatbarToggle);
		btnVoice = (Button) findViewById(R.id.chatbarVoice);
		btnAdd = (Button) findViewById(R.id.chatbarAdd);
		btnSend = (Button) findViewById(R.id.chatbarSend);
	}

	public void setOnChatBarSendListener(OnChattingFuncListener listener) {
		mListener = listener;
	}

	public void setHint(String hint) {
		etInput.setHint(hint);
	}

	public void setOnTouchVoiceBtnLtn(View.OnTouchListener listener) {
		btnVoice.setOnTouchListener(listener);
	}

	public void initMyView() {
		btnToggle.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		etInput.setHandler(pasteHandler);
		etInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showSendOrAdd();
			}
		});
		// A recording too short to send leaves page_voice set; clearing it lets the next one start.
		mVoiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				((MyGlobal) context.getApplicationContext()).page_voice = false;
			}
		};
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mVoiceReceiver,
				new IntentFilter(MyHttpConnection.VoiceInfo));
	}

	public void dropChatView() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		etInput.clearFocus();
	}

	public void onDestory() {
		if (mVoiceReceiver != null)
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mVoiceReceiver);
		mVoiceReceiver = null;
	}

	private void showSendOrAdd() {
		boolean hasText = etInput.getVisibility() == View.VISIBLE
				&& etInput.getText().toString().trim().length() > 0;
		btnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
		btnAdd.setVisibility(hasText ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatbarToggle:
			if (btnVoice.getVisibility() == View.VISIBLE) {
				btnVoice.setVisibility(View.GONE);
				etInput.setVisibility(View.VISIBLE);
				btnToggle.setText("语音");
			} else {
				dropChatView();
				etInput.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
				btnToggle.setText("键盘");
			}
			showSendOrAdd();
			break;
		case R.id.chatbarAdd:
			dropChatView();
			if (mListener != null)
				mListener.onAddRequest();
			break;
		case R.id.chatbarSend:
			String content = etInput.getText().toString().trim();
			if (content.length() > 0 && mListener != null) {
				mListener.onTextSendRequest(content);
				etInput.setText("");
			}
			break;
		}
	}

	/** Redraws pasted emoji codes as images, keeping the cursor where it was. */
	private Handler pasteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos = etInput.getSelectionStart();
			etInput.setText(SmileUtils.getSmiledText(getContext(), etInput.getText().toString(), etInput.getTextSize()),
					TextView.BufferType.SPANNABLE);
			etInput.setSelection(Math.min(pos, etInput.length()));
		}
	};
}
