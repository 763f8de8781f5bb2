/*
 * Full-screen image pager that shows the image names from the launching intent in a
 * ScalableGallery. It keeps a "position / total" title in step with the selection and can save the
 * current image locally. onCreate reads the names, the start position and the adapter mode, and
 * updateBanner builds the adapter and listeners before setSelection moves to the start. The save
 * button downloads the image through the shared ImageLoader and writes it in the load callback.
 * HideThread and handler together hide the top bar after a countdown.
 */
package com.star.teyue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.gallery.ScalableGallery;
import com.selrivo.gallery.ScalableGalleryItemAdapter1;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity1 extends MyBaseActivity implements View.OnClickListener 
{
	public static final int IMAGE_FILE = 0;
	public static final int IMAGE_PORTRAIT = 1;
	public static final int IMAGE_TINGHEKAN = 2;
	public static final int IMAGE_XIAZAI = 3;
	
	Context mContext;
	MyGlobal myglobal;
	int call_type;
	int current; 
	String memberIdx; 
	
	// 1. 图片路径
	String img_path = "";
	ScalableGallery gallery = null;
	HideThread thread = null;
	TextView tvTitle; 
	String memberName = "";
	LinearLayout topLayout;
	ArrayList<String> arrImgName;
	String img_pos = "";
	String call_typeimg = "";
	int Select_Position;
	boolean bFlag = false;
	private ScalableGalleryItemAdapter1 mAdapter;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view1);
		mContext = this;
		myglobal = (MyGlobal) getApplicationContext();
		RelativeLayout btn = (RelativeLayout)findViewById(R.id.btnBack);
		btn.setOnClickListener(this);
		
		findViewById(R.id.btnOption6).setVisibility(View.VISIBLE);
		TextView btnOp =(TextView) findViewById(R.id.btnOption6);
		btnOp.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		topLayout = (LinearLayout)findViewById(R.id.topLayout);
		
		// 2. 取得Intent中的图片位置以及图片名称
		Intent it = getIntent();
		arrImgName = it.getStringArrayListExtra("arrImgName");
		// The "img_pos" and "call_type" extras must both be present, since toString is called on
		// them directly, and img_pos must parse as an int.
		img_pos = it.getStringExtra("img_pos").toString();	
		call_typeimg=it.getStringExtra("call_type").toString();
		
		Select_Position = Integer.parseInt(img_pos);
		if (savedInstanceState != null) {
			// After recreation, a saved STATE_POSITION overrides the intent position, which serves
			// as its default.
			Select_Position = savedInstanceState.getInt(STATE_POSITION, Select_Position);
		}
		
		gallery = (ScalableGallery) findViewById(R.id.gallery);
		
		gallery.parentActivity = this;		
		updateBanner();
		// This runs after updateBanner so that the adapter is already set when the start position
		// is selected.
		gallery.setSelection(Select_Position);
		if(arrImgName.size() == 0)
		{
			tvTitle.setText("0 / 0");
			
		}
		else
		{
			tvTitle.setText(Integer.toString(current+1) + " / " + Integer.toString(arrImgName.size()));
			delayHideControls();
		}
		
		tvTitle.setSelected(true);
	}	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.btnBack:
				finish();
				break;		
			case R.id.btnOption6:		
				saveImg();
				break;
		}
	}

	private void saveImg() {
		// The file is named with the current time in milliseconds, so each save gets its own file
		// under the save path.
		File mDestFile = new File(MyUtil.getSavePath(mContext), "downImg"+System.currentTimeMillis()+".jpg");
		
		// 网络图片
		String url = arrImgName.get(MyGlobal.galleryPosition);
		// The name was picked with the static MyGlobal.galleryPosition, not this activity's
		// position fields, and is prefixed with the server image path to form the full URL.
		url = com.selrivo.controll.MyHttpConnection.server_img + url;

		// The load runs asynchronously; the bitmap is written and the toast shown only in
		// onLoadingComplete, and a failed load says so.
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						MyUtil.saveBitmapToFile(loadedImage, mDestFile.getAbsolutePath());
						Toast.makeText(mContext, "图片已保存到"+mDestFile+"！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			// Request code 426 retries the save once the called activity returns RESULT_OK.
			case 426:
				saveImg();
			}
		}
	}
	private static final String STATE_POSITION = "STATE_POSITION";
	
	private void updateBanner()
	{
		
		// 2. 数据绑定到自定义的Gallery控件当中
		ScalableGalleryItemAdapter1.parentActivity = this;
		// "0" selects the adapter's "image" mode and "1" its "member" mode. For any other value
		// mAdapter is not assigned here.
		if(call_typeimg.equals("0"))
		{
			mAdapter = new ScalableGalleryItemAdapter1(mContext,"image",arrImgName);
		}else if(call_typeimg.equals("1"))
		{
			mAdapter = new ScalableGalleryItemAdapter1(mContext,"member",arrImgName);
		}
		
		
		gallery.setAdapter(mAdapter);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) 
			{
				delayHideControls();
			}
		});
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) 
			{
				// Position is zero-based, so the first image shows as 1 / n.
				tvTitle.setText(Integer.toString(position + 1) + " / " + Integer.toString(arrImgName.size()));
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			delayHideControls();
			break;
		}
		// Returning false leaves the touch unconsumed; only ACTION_UP is acted on.
		return false;
	}
	
	public void delayHideControls()
	{
	}
	
	/**
	 * Counts to 30 in 100 ms sleeps, then posts HIDE_TOPBAR to handler so that topLayout is hidden
	 * on the thread that owns handler. An interrupt ends the wait early, but the message is still
	 * sent.
	 */
	class HideThread extends Thread
	{
		int mCount = 0;
		/**
		 * True only from the start of run until the countdown ends, so it tells whether a
		 * countdown is still pending.
		 */
		boolean bAlive = false;
		@Override
		public void run()
		{
			bAlive = true;
			try 
			{
				// about 3 seconds in 100 ms steps
				while(mCount < 30)
				{
					sleep(100);		
					mCount ++;
				}
			} catch (InterruptedException e) {			
				e.printStackTrace();
			}
			bAlive = false;
			
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", HIDE_TOPBAR);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	public static final int HIDE_TOPBAR = 200;
	public Handler handler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {		
			
			int type = msg.getData().getInt("type");			
			
			if(type == HIDE_TOPBAR)
			{		
				topLayout.setVisibility(View.INVISIBLE);
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);		
		// Refreshes the adapter when a configuration change does not recreate the activity.
		// mAdapter can be null if call_type matched neither mode.
		if (mAdapter != null) { 
			mAdapter.notifyDataSetChanged();
			} 
		}
}
