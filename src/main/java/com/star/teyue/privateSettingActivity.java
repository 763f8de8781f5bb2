/*
 * Shows four notification switches, whose on or off state is kept in stored history under
 * msgCycle, msgZan, msgSuo and msgSound, where "1" means on. A tap flips one flag. Its change
 * method then redraws the switch, saves the value and sends the stored value through
 * ChatUtil.updatePrivate for the current user id. onCreate runs all four change methods once, so
 * every stored value is saved again and sent even when nothing is tapped.
 */
package com.star.teyue;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;

import org.selrivo.util.ChatUtil;

public class privateSettingActivity extends MyBaseActivity implements View.OnClickListener {
	ImageView iv_sound, iv_cycle, iv_zan, iv_suo;
	/**
	 * Each flag mirrors its stored history value while the screen is open.
	 */
	boolean flag_sound=false,flag_cycle=false,flag_zan=false,flag_suo=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_setting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		RelativeLayout r_btn=(RelativeLayout)findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("通知设置");
		iv_cycle=(ImageView)findViewById(R.id.iv_cycle);
		iv_cycle.setOnClickListener(this);
		iv_zan=(ImageView)findViewById(R.id.iv_zan);
		iv_zan.setOnClickListener(this);
		iv_suo=(ImageView)findViewById(R.id.iv_suo);
		iv_suo.setOnClickListener(this);
		iv_sound=(ImageView)findViewById(R.id.iv_sound);
		iv_sound.setOnClickListener(this);
		
		// Any stored value other than "1", including one never saved, counts as off.
		if(myglobal.readHistory("msgCycle").equals("1")){
			flag_cycle=true;
		}
		else{
			flag_cycle=false;
		}
		if(myglobal.readHistory("msgZan").equals("1")){
			flag_zan=true;
		}
		else{
			flag_zan=false;
		}
		if(myglobal.readHistory("msgSuo").equals("1")){
			flag_suo=true;
		}
		else{
			flag_suo=false;
		}
		if(myglobal.readHistory("msgSound").equals("1")){
			flag_sound=true;
		}
		else{
			flag_sound=false;
		}
		changecycle();
		changezan();
		changesuo();
		changesound();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.r_Back:
			this.finish();
			break;
		// Each tap is saved and sent at once, so leaving the screen needs no extra save step.
		case R.id.iv_sound:
			flag_sound=!flag_sound;
			changesound();
			break;
		case R.id.iv_cycle:
			flag_cycle=!flag_cycle;
			changecycle();
			break;
		case R.id.iv_zan:
			flag_zan=!flag_zan;
			changezan();
			break;
		case R.id.iv_suo:
			flag_suo=!flag_suo;
			changesuo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves "1" or "0", then reads the key back. The value sent to ChatUtil is whatever
	 * readHistory returns after that save.
	 */
	private void changecycle(){
		if(flag_cycle){
			iv_cycle.setImageResource(R.drawable.switch_on);
			myglobal.saveHistory("msgCycle","1");
		}
		else{
			iv_cycle.setImageResource(R.drawable.switch_off);
			myglobal.saveHistory("msgCycle","0");
		}
		// The user id comes from myglobal.user and is sent as a decimal string.
		ChatUtil.getInstance().updatePrivate(String.valueOf(myglobal.user.getuserID()), "msgCycle", myglobal.readHistory("msgCycle"));
	}
	
	private void changezan(){
		if(flag_zan){
			iv_zan.setImageResource(R.drawable.switch_on);
			myglobal.saveHistory("msgZan","1");
		}
		else{
			iv_zan.setImageResource(R.drawable.switch_off);
			myglobal.saveHistory("msgZan","0");
		}
		ChatUtil.getInstance().updatePrivate(String.valueOf(myglobal.user.getuserID()), "msgZan", myglobal.readHistory("msgZan"));
	}
	
	private void changesuo(){
		if(flag_suo){
			iv_suo.setImageResource(R.drawable.switch_on);
			myglobal.saveHistory("msgSuo","1");
		}
		else{
			iv_suo.setImageResource(R.drawable.switch_off);
			myglobal.saveHistory("msgSuo","0");
		}
		ChatUtil.getInstance().updatePrivate(String.valueOf(myglobal.user.getuserID()), "msgSuo", myglobal.readHistory("msgSuo"));
	}
	
	private void changesound(){
		if(flag_sound){
			iv_sound.setImageResource(R.drawable.switch_on);
			myglobal.saveHistory("msgSound","1");
		}
		else{
			iv_sound.setImageResource(R.drawable.switch_off);
			myglobal.saveHistory("msgSound","0");
		}
		ChatUtil.getInstance().updatePrivate(String.valueOf(myglobal.user.getuserID()), "msgSound", myglobal.readHistory("msgSound"));
	}
}
