/*
 * Finishes straight away for a "goto_love" data URI, missing extras, or a myID that is not the
 * logged-in user. Otherwise, for type "3" it first broadcasts a chat-click event. In every
 * accepted case it opens splashActivity when no MainActivity is registered, then finishes.
 */
package com.star.teyue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.selrivo.base.ManageActivity;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyUtil;

public class notifyActionActivity1 extends MyBaseActivity {

	String myID;
	String coupleID;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Any exception while reading the URI is swallowed, so the extras checks still run.
        try {
	    	Intent it = getIntent();
			Uri uri = it.getData();
			if (uri!=null) {
				String host = uri.getHost();
				if (host != null && host.equals("goto_love")) {
					finish();
					return;
				}
			}
        } catch (Exception e) {
        }
    	Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}

		myID = extras.getString("myID");
		coupleID = extras.getString("coupleID");
		type = extras.getString("type");
		
		// myID is converted with MyUtil.getLongFromString before being compared with the current
		// user id.
		if (MyUtil.getLongFromString(myID)!=myglobal.user.getuserID()) {
			finish();
		} else if ("3".equals(type)) {
			// 发起聊天广播
		   	Intent intent = new Intent("com.star.lianai.chat.ClickedMsgNoti");
		   	LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
			if (ManageActivity.getActivity("MainActivity")==null) {
				Intent it = new Intent(mContext, splashActivity.class);
				startActivity(it);
			}
			finish();
		} else {
			if (ManageActivity.getActivity("MainActivity")==null) {
				Intent it = new Intent(mContext, splashActivity.class);
				startActivity(it);
			}
			finish();
		}
	}
	

	@Override
	public void onClick(View v) {
	}
	
}
