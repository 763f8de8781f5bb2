/*
 * Dims the screen behind it by half and shows OK and Cancel buttons from dlg_confirm_logout in a
 * translucent, title-less dialog. A listener passed to the constructor replaces the default
 * handler for its button. Without one, the button just dismisses the dialog. Listeners are wired
 * in onCreate, so they must be given at construction.
 */
package com.star.teyue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class confirmLogoutDialog extends Dialog implements View.OnClickListener {
	Context mContext = null;
	Button btnOk = null;
	Button btnCancel = null;

	private View.OnClickListener mOkListener = null;
	private View.OnClickListener mCancelListener = null;

	/**
	 * Leaves both listeners null, so both buttons only dismiss.
	 */
	public confirmLogoutDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public confirmLogoutDialog(Context context, View.OnClickListener okListner) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mOkListener = okListner;
	}

	/**
	 * A supplied listener fully replaces the default for its button. That listener must dismiss
	 * the dialog itself if it should close.
	 */
	public confirmLogoutDialog(Context context, View.OnClickListener okListner, View.OnClickListener cancelListner) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mOkListener = okListner;
		mCancelListener = cancelListner;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() throws WindowManager.BadTokenException {
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window attributes, setting FLAG_DIM_BEHIND with a 0.5
		// dim amount.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dlg_confirm_logout);

		btnCancel = (Button) findViewById(R.id.btn_cancel_alert);
		if (mCancelListener != null)
			btnCancel.setOnClickListener(mCancelListener);
		else
			btnCancel.setOnClickListener(this);

		btnOk = (Button) findViewById(R.id.btn_ok_alert);
		if (mOkListener != null)
			btnOk.setOnClickListener(mOkListener);
		else
			btnOk.setOnClickListener(this);
	}

	/**
	 * Places the window at the given gravity, full width and content height, and lets a touch
	 * outside cancel it.
	 */
	private void setDlgCanceledOut(int gravity) {
		getWindow().setGravity(gravity);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		// click bg to dismiss
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * Same layout as setDlgCanceledOut, but enables cancelling with the back key instead.
	 */
	private void setDlgCancelable(int gravity) {

		getWindow().setGravity(gravity);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		// back key to dismiss
		this.setCancelable(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reached only when OK has no custom listener. Without a break, it falls through to the
		// cancel case; either way the dialog ends dismissed.
		case R.id.btn_ok_alert:
			this.dismiss();
		case R.id.btn_cancel_alert:
			this.dismiss();
			break;
		}
	}
}
