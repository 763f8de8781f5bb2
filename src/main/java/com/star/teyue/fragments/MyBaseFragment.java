/*
 * A base for fragments that need the activity context and the application object cast to MyGlobal.
 * It also holds a flag that subclasses use to allow one request at a time.
 */
package com.star.teyue.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.selrivo.controll.MyGlobal;

public class MyBaseFragment extends Fragment {

	public Context mContext = null;
	public MyGlobal myglobal = null;
	private boolean thread_flag = false;

	public void recoverVariables() {
		// Must run after the fragment is attached, because getActivity is null before that.
		mContext = getActivity();
		myglobal = (MyGlobal) getActivity().getApplicationContext();
	}

	public boolean getThread_flag() {
		return thread_flag;
	}

	public void setThread_flag(boolean flag) {
		thread_flag = flag;
	}
}
