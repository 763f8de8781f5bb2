/*
 * Shows the upload layout, but only runs the picker and the square crop: the next button opens the
 * picker, the other button closes the screen. The cropped file's path is shown in a toast and
 * nothing is uploaded.
 */
package com.star.teyue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.crop.MyCropImage;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class uploadPortraitSuccessActivity extends MyBaseActivity {


	/**
	 * Request codes need only differ within this activity; they route results in onActivityResult.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final String PORTAIT_TEMP = "promise_portrait_temp.jpg";

	public static final int REQUEST_IMAGE = 2;
	private ArrayList<String> mSelectPath;
	private File mDestFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upload_portrait);
		
		((TextView) findViewById(R.id.tvTitle)).setText("T E Y U E");
		((RelativeLayout) findViewById(R.id.r_Back))
				.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAgree:
			break;
		case R.id.btnDisAgree:
			
			break;
		}
	}
	
	public void btnDisAgree_clicked(View view){
		finish();
	}
	/**
	 * Same picker setup as the upload screen, but with no in-progress check.
	 */
	public void btnAgree_clicked(View view){
		int maxNum = 9;
		int selectedMode = MultiImageSelectorActivity.MODE_SINGLE;

		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		boolean showCamera = true;
		intent.putExtra("show_camera",
				showCamera);
		// 最大可选择图片数量
		intent.putExtra("max_select_count",
				maxNum);
		// 选择模式
		intent.putExtra("select_count_mode",
				selectedMode);
		// 默认选择
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list",
					mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}


	/**
	 * Requests a 1:1 crop of srcFile into destFile.
	 */
	private void startCropImage(String srcFile, String destFile) {
		Intent intent = new Intent(this, MyCropImage.class);
		intent.putExtra("image-path", srcFile);
		intent.putExtra("dest-path", destFile);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("originalEnabled", false);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_IMAGE) {
			// 获取选择器返回的数据
			if (resultCode == Activity.RESULT_OK) {
				mSelectPath = data
						.getStringArrayListExtra("select_result");
				// Only the first selected path is cropped, into the shared cache path.
				if (mSelectPath != null && mSelectPath.size() > 0) {
					String filePath = mSelectPath.get(0);
					String destFilePath = MyGlobal.cache_path + PORTAIT_TEMP;
					startCropImage(filePath, destFilePath);
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

			// Checks only that data came back, not the result code, before showing the returned
			// path.
			if (data != null) {
				
				String path = data.getStringExtra("image-path");
				Toast.makeText(mContext, path,Toast.LENGTH_SHORT).show();
			}
				
		}
		
	}


}
