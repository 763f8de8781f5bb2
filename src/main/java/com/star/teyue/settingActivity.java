/*
 * Settings screen that opens sub-screens, clears the image caches and logs the user out. Logout
 * clears login info, stores "0" for the message counters, zeroes the launcher badge, marks the
 * global state as logged out, sends a SET_CLOSE local broadcast to in-app receivers, and finishes.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyUtil;

import java.io.File;

import me.leolin.shortcutbadger.ShortcutBadger;

@SuppressLint("HandlerLeak")
public class settingActivity extends MyBaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_main);
		init_view();
	}
	
	private void init_view(){
		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		
		((TextView)findViewById(R.id.tvTitle)).setText("设置");
		
		RelativeLayout r_out = (RelativeLayout) findViewById(R.id.r_out);
		r_out.setOnClickListener(this);
		
		LinearLayout l_btn = (LinearLayout) findViewById(R.id.l_we);
		l_btn.setOnClickListener(this);
		
		LinearLayout l_btn1 = (LinearLayout) findViewById(R.id.l_clean);
		l_btn1.setOnClickListener(this);
		
		LinearLayout l_btn2 = (LinearLayout) findViewById(R.id.l_tong);
		l_btn2.setOnClickListener(this);
	}

	public void onClick (View v) {
		Intent it;
		switch (v.getId())
		{
		case R.id.r_Back:
			finish();
			break;
			
		case R.id.l_tong:
			it = new Intent(mContext,privateSettingActivity.class);
			startActivity(it);
			break;
			
		case R.id.l_we:
			it = new Intent(mContext,aboutActivity.class);
			startActivity(it);
			break;
			
		case R.id.l_clean:
			// Clears both the memory and disc caches of the inherited imageLoader.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			Toast.makeText(this, "清理缓存成功！", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.r_out:
			set_user();
			break;
			
		default:
			break;
		}
	}
	
    /**
     * Recursively sums file sizes under the given directory, or under the app cache directory from
     * StorageUtils when passed null; a folder holding a 10-byte file and a subfolder with a 5-byte
     * file yields 15. Any exception, including a null result from listFiles on an unreadable path,
     * stops the walk at that level and returns the sum reached so far.
     */
    private long calcCacheCapacity(File cachDir) {
        long size = 0;
        File cacheDir;
		if (cachDir == null) {
			cacheDir = StorageUtils.getCacheDirectory(mContext);
		} else {
			cacheDir = cachDir;
		}
		java.io.File[] fList = cacheDir.listFiles();
		try {
			for (int i = 0; i < fList.length; i++) {
				if (fList[i].isDirectory()) {
					size += calcCacheCapacity(fList[i]);
				} else {
					size += fList[i].length();
				}
			}
		} catch (Exception e) {
		}
		return size;
    }
    
    /**
     * Login data is cleared first, then the four message keys are reset and the badge count set to
     * 0 through ShortcutBadger before closing.
     */
    private void set_user(){
		MyUtil.clearLoginInfo(this);
		myglobal.saveHistory("msgCycle", "0");
		myglobal.saveHistory("msgZan", "0");
		myglobal.saveHistory("msgSuo", "0");
		myglobal.saveHistory("msgSound", "0");
		ShortcutBadger.applyCount(mContext, 0);
		call_close();
    }
    
    /**
     * The logout flag and the "AllClose" marker are stored before the SET_CLOSE broadcast is sent,
     * and the screen finishes after it.
     */
    private void call_close() {
		myglobal.logout = true;
		myglobal.saveHistory("AllClose", "1");
		Intent theIntent = new Intent("com.star.teyue.action.SET_CLOSE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent); 
        finish();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;	
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				finish();
				result = false;
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}
			
		}
		else
		{
			result =super.onKeyDown(keyCode, event);
		}
		return result;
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
