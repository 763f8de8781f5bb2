package org.selrivo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.star.teyue.R;

/**
 * Comment bar of the friends' feed. Shown, it takes the focus and raises the keyboard; hidden, it
 * lowers it. The default type closes after a send or when the keyboard goes down; TYPE_DYNAMIC
 * (the post detail screen) stays.
 */
public class ChatbarB extends LinearLayout implements View.OnClickListener {

	public static final int TYPE_DYNAMIC = 1;

	public interface OnChatBarListener {
		void onSendText(String content);
		void onSizeChanged(boolean changed, int l, int t, int r, int b);
		void onChatBarClose();
		void onChangeChatBarBottom(int type);
	}

	private OnChatBarListener mListener = null;
	private int mType = 0;
	private EditText etInput;
	private boolean mKeyboardShown = false;

	public ChatbarB(Context context) {
		super(context);
		init();
	}

	public ChatbarB(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.chatbarb, this);
		etInput = (EditText) findViewById(R.id.chatbarbInput);
		findViewById(R.id.chatbarbSend).setOnClickListener(this);
		// The keyboard counts as shown while it covers more than a quarter of the window.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindowVisibleDisplayFrame(r);
				int rootHeight = getRootView().getHeight();
				boolean shown = rootHeight - r.bottom > rootHeight / 4;
				if (shown == mKeyboardShown)
					return;
				mKeyboardShown = shown;
				if (mListener != null)
					mListener.onSizeChanged(shown, r.left, r.top, r.right, r.bottom);
				if (!shown && mType != TYPE_DYNAMIC)
					close();
			}
		});
	}

	public void setOnChatBarSendListener(OnChatBarListener listener) {
		mListener = listener;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setHint(String hint) {
		etInput.setHint(hint);
	}

	public void startEdit() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visibility == View.VISIBLE) {
			etInput.requestFocus();
			post(new Runnable() {
				public void run() {
					imm.showSoftInput(etInput, 0);
				}
			});
		} else {
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		}
	}

	private void close() {
		if (getVisibility() != View.VISIBLE)
			return;
		setVisibility(View.GONE);
		if (mListener != null)
			mListener.onChatBarClose();
	}

	@Override
	public void onClick(View v) {
		String content = etInput.getText().toString().trim();
		if (content.length() == 0)
			return;
		if (mListener != null)
			mListener.onSendText(content);
		etInput.setText("");
		if (mType == TYPE_DYNAMIC)
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		else
			close();
	}
}
