package com.star.teyue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyUtil;

/**
 * Launcher. After a short splash it opens the introduction on the first run (MainActivity sets the
 * "already_start" flag through MyUtil.saveAlreadyStart), otherwise the login screen.
 */
public class splashActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent it;
				if (MyUtil.getBooleanPreferences(mContext, "already_start")) {
					it = new Intent(mContext, loginActivity.class);
				} else {
					it = new Intent(mContext, ruanjianjieshaoActivity.class);
					it.putExtra(ruanjianjieshaoActivity.EXTRA_FIRST_RUN, true);
				}
				startActivity(it);
				finish();
			}
		}, 1500);
	}
}
