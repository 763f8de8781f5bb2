/*
 * Confirms that a payout account was saved. The title bar's back button is hidden, so the only
 * exits are llBack, which just closes the screen, and llView, which opens yuehuixinxiActivity.
 */
package com.star.teyue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;

public class addSuccessActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addsuccess);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("添加成功");
		((RelativeLayout) findViewById(R.id.r_Back)).setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.llBack)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.llView)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;

		case R.id.llView:
			Intent it = new Intent(mContext, yuehuixinxiActivity.class);
			startActivity(it);

			// Finishing after starting the next screen removes this confirmation from the back
			// stack, so back does not return to it.
			finish();
			break;

		default:
			break;
		}
	}
}
