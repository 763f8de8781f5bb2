/*
 * A fragment-hosting base that only records the activity itself as mContext once it is created.
 */
package com.selrivo.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MyBaseFragmentActivity extends FragmentActivity {

	public Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
}
