package org.selrivo.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selrivo.controll.MyHttpConnection;

/**
 * Text box that tells its handler after a paste (type PasteRefresh), so the owner can redraw the
 * emoji codes of the pasted text as images.
 */
public class ChatEditText extends EditText {

	private Handler mHandler = null;

	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean result = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste && mHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", MyHttpConnection.PasteRefresh);
			Message msg = mHandler.obtainMessage();
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		return result;
	}
}
