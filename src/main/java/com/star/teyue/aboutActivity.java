/*
 * Shows a fixed about screen with a title and a version label, and closes it either through
 * onClick when the back bar r_Back is tapped or through onKeyDown when the hardware back key is
 * pressed.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;

@SuppressLint("HandlerLeak")
public class aboutActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the no-title feature to be requested before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_main);

		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("关于我们");

		TextView t_vertion = (TextView) findViewById(R.id.t_vertion);
		t_vertion.setText("特约 1.0.3");

		init_view();
	}

	private void init_view() {
		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// Only a back key on ACTION_DOWN finishes here and reports the key as unhandled; every
		// other key or action goes to the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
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
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
