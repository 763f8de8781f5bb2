/*
 * Shows a yes-or-no prompt. Choosing "need" opens radarActivity and closes this screen, while "not
 * need" and the back area just close it.
 */
package com.star.teyue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;

public class keyifuyueActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyifuyue);

		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("");
		
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.r_Back);
		btnBack.setOnClickListener(this);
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
	
	public void btnNeed_clicked(View view){
		Intent it = new Intent(mContext, radarActivity.class);
		startActivity(it);
		
		// Finishing after starting radarActivity means that pressing back from radar does not
		// return to this prompt.
		finish();
	}
	
	public void btnNotNeed_clicked(View view){
		finish();
	}
	
}
