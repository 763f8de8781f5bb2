/*
 * Lets a user pick a photo, crop it square, shrink and straighten it, then upload it as their
 * portrait, or as their background when the global back_f flag is set. Control runs from the
 * buttons to startImagePicker, then through the image selector and the cropper back into
 * onActivityResult. From there it goes through compressImage and the orientation copy into the
 * HttpMultiPartPost background task. A successful response updates the global user, and a local
 * broadcast then triggers set_Photo, which refreshes the image and relabels the buttons. The
 * shared page_f1 flag blocks the picker and any second upload while one is running.
 */
package com.star.teyue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.JImageUtil;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.crop.MyCropImage;
import com.selrivo.http.CustomMultiPartEntity;
import com.selrivo.imageview.round.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.selrivo.util.ChatUtil;

public class uploadPortraitActivity extends MyBaseActivity {

	/**
	 * Built fresh in onActivityResult just before the task starts, because onPreExecute and the
	 * progress callbacks use it without a null check.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Path of the straightened copy that is uploaded and then deleted in onPostExecute.
	 */
	String selImagePath;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final String PORTAIT_TEMP = "promise_portrait_temp.jpg";

	public static final int REQUEST_IMAGE = 2;
	/**
	 * Becomes true after a successful upload and flips both buttons, from cancel/pick to
	 * change/next.
	 */
	boolean selected = false;
	private ArrayList<String> mSelectPath;
	/**
	 * The cropped file returned by the cropper, which compressImage rewrites in place.
	 */
	private File mSrcFile = null;
	/**
	 * The straightened copy, created once (external storage if mounted, else the app files
	 * directory) and reused for later uploads.
	 */
	private File mDestFile = null;
	public HttpClient httpClient;
	
	/**
	 * Kilobytes sent so far, written by the progress listener on the upload thread and read in
	 * onProgressUpdate.
	 */
	int pro_count = 0;
	String photoUrl = "";
	String photoSize = "";

	MyBroadcastReceiver myReceiverPhoto ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upload_portrait);
		
		((TextView) findViewById(R.id.tvTitle)).setText("T E Y U E");
		((RelativeLayout) findViewById(R.id.r_Back))
				.setVisibility(View.INVISIBLE);
		
		// Holds 100dp converted to pixels, as a string, used as both width and height of the
		// crop URL, here and in set_Photo after an upload.
		photoSize = String.valueOf(MyUtil.convertDipToPixels(mContext, 100.0F));
		// A stored photo without "://" goes through getCropPath and a full URL through
		// getCropPath1, both asking for a photoSize-by-photoSize crop.
		if(!myglobal.user.getphoto().equals("")){
			if(myglobal.user.getphoto().indexOf("://")<0){
				photoUrl = myglobal.getCropPath(myglobal.user.getphoto(), photoSize, photoSize);
			}
			else
			{
				photoUrl = myglobal.getCropPath1(myglobal.user.getphoto(), photoSize, photoSize);
			}
			imageLoader.displayImage(photoUrl,
					(RoundedImageView) findViewById(R.id.iv_photo),
					optionsUserPhoto);
			
		}
		
		// The upload task broadcasts this action on success; the receiver is removed in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.teyue.action.USERPhoto");

		// 注册广播
		myReceiverPhoto = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiverPhoto ,
				myIntentFilter);

	}

	private void set_Photo() {
		if(!myglobal.user.getphoto().equals("")){
			selected= true;
			   if(mSrcFile!=null){
			        String file_url=Uri.fromFile(new File(mSrcFile.getAbsolutePath())).toString(); 
			        MemoryCacheUtil.removeFromCache(file_url, imageLoader.getMemoryCache());
			        DiscCacheUtil.removeFromCache(file_url, imageLoader.getDiscCache());
			   }
				if(myglobal.user.getphoto().indexOf("://")<0){
					photoUrl = myglobal.getCropPath(myglobal.user.getphoto(), photoSize, photoSize);
				}
				else
				{
					photoUrl = myglobal.getCropPath1(myglobal.user.getphoto(), photoSize, photoSize);
				}
				imageLoader.displayImage(photoUrl,
						(RoundedImageView) findViewById(R.id.iv_photo),
						optionsUserPhoto);
			((TextView) findViewById(R.id.textview1)).setText("上传成功！");
			((TextView) findViewById(R.id.textview2)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.textview3)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btnDisAgree)).setText("更换");
			((Button) findViewById(R.id.btnAgree)).setText("下一步");
		}
		
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && (intent.getAction() != null)) {
				if (intent.getAction().equals("com.star.teyue.action.USERPhoto")) {
					set_Photo();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(myReceiverPhoto != null)
			LocalBroadcastManager.getInstance(mContext)
					.unregisterReceiver(myReceiverPhoto);
		super.onDestroy();
	}
	
	/**
	 * Both cases do nothing; button work happens in the two *_clicked methods.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAgree:
			break;
		case R.id.btnDisAgree:
			
			break;
		}
	}
	
	/**
	 * Before any upload this leaves the screen; after one it picks a replacement photo.
	 */
	public void btnDisAgree_clicked(View view){
		if (selected) {

			startImagePicker();
		} else {
			finish();
		}
	}
	/**
	 * After an upload the next screen is chosen in this order: editInfoActivity if there is no
	 * nickname; else faqiyuehui2Activity for stored PromiseType "1". For "2" it is
	 * payinfo1Activity when price is negative, paymodeActivity when both account names are empty,
	 * and yuehuixinxiActivity otherwise. Any other PromiseType opens nothing, but the screen still
	 * finishes.
	 */
	public void btnAgree_clicked(View view){
		if (selected) {
			if (myglobal.user.getnickName().equals("")) {
				Intent it = new Intent(mContext, editInfoActivity.class);
				startActivity(it);
			} else {
				if (myglobal.readHistory("PromiseType").equals("1")) {
					Intent it = new Intent(mContext, faqiyuehui2Activity.class);
					startActivity(it);
				} else if ((myglobal.readHistory("PromiseType").equals("2"))) {
					if (myglobal.user.getprice() < 0) {
						Intent it = new Intent(mContext, payinfo1Activity.class);
						startActivity(it);
					} else {
						if (myglobal.user.getzhifuAccount().equals("")
								&& myglobal.user.getbankAccountName().equals("")) {
							Intent it = new Intent(mContext, paymodeActivity.class);
							startActivity(it);
						} else {
							Intent it = new Intent(mContext, yuehuixinxiActivity.class);
							startActivity(it);
						}
					}
				}
			}
			finish();
		} else {
			startImagePicker();
		}
	}
	private void startImagePicker() {
		// No picker while an upload holds page_f1.
		if (!myglobal.page_f1) {
			// Single mode means only one path comes back, whatever the count.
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
	}

	/**
	 * Asks for a 1:1 crop written to destFile; the result returns under REQUEST_CODE_CROP_IMAGE.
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
				// Only the first selected path is cropped.
				if (mSelectPath != null && mSelectPath.size() > 0) {
					String filePath = mSelectPath.get(0);
					String destFilePath = MyGlobal.cache_path + PORTAIT_TEMP;
					startCropImage(filePath, destFilePath);
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("image-path");
				if (path!=null)
				{
					mSrcFile =new File(path);
					// Shrinks the cropped file before it is copied, so the upload sends the
					// smaller version.
					compressImage(new File(mSrcFile.toString()));
					// Clearing back_f sends the upload to changeUserPhoto and stores the returned
					// file as the photo, not the background.
					myglobal.back_f = false;
					if(mDestFile == null){
					// 判断是否安装了SD卡
					String sdState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdState)) {
						File sDir = Environment.getExternalStorageDirectory();
						mDestFile = new File(sDir, "gs_temp.jpg");
					} else {
						File cDir = getFilesDir();
						mDestFile = new File(cDir, "gs_temp.jpg");
						}
					}
					
					// A nonzero rotation from the helper saves a rotated bitmap into mDestFile;
					// otherwise the bytes are copied unchanged.
					if(JImageUtil.getBitmapDegree(mSrcFile.getPath())!=0){
						
						Bitmap mBitmap=JImageUtil.rotateBitmap(mSrcFile.getPath());
					     ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());
				          
					}else{
						try {
							ChatUtil.copy(mSrcFile.getPath(), mDestFile.getAbsolutePath());
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
						
					if(!mDestFile.getAbsolutePath().equals("")||mDestFile!=null){
						
						selImagePath= mDestFile.getAbsolutePath();
						// Guards against a second concurrent upload. It is cleared when no upload
						// starts, in the task's failure path and in onPostExecute.
						if (!myglobal.page_f1) {
					        myglobal.page_f1 = true;
							// Uploads only with a path and a login token; otherwise the flag is
							// released at once.
							if (!selImagePath.equals("")&&!myglobal.user.gettoken().equals("")) {
								
				                mProgressDialog = new ProgressDialog(uploadPortraitActivity.this);
								mProgressDialog.setMessage("上传中！");
								mProgressDialog.setIndeterminate(false);
								mProgressDialog.setCanceledOnTouchOutside(false);
								mProgressDialog.setCancelable(false);
								mProgressDialog.setMax(100);
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

								HttpMultiPartPost mHttpMultiPartPost= new HttpMultiPartPost();
								// The argument is ignored; doInBackground picks the URL from
								// back_f.
								mHttpMultiPartPost.execute("");
							
							} else
								myglobal.page_f1 = false;
				      }
					}	
					
				}
			}else{
				// A cancelled crop reopens the picker.
				startImagePicker();
			}
		}
		
	}
	
	/**
	 * Posts the token and the image as multipart form data, reports percent progress and returns
	 * the response body, or "0" if anything throws.
	 */
	private class HttpMultiPartPost extends AsyncTask<String,Integer,String> {

		/**
		 * Set from the entity before sending; onProgressUpdate treats -1 as an unknown length.
		 */
		long totalSize;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();//进入的时候显示一个进度条
		}

		@Override
		protected String doInBackground(String... sUrl) {

			String responseString = "";
			httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			
			HttpPost httpPost;
			if(myglobal.back_f)//后台
			{
			  httpPost = new HttpPost(com.selrivo.controll.MyHttpConnection.server_url + "changeBackground");
			}
			else//头像
			{
			 httpPost = new HttpPost(com.selrivo.controll.MyHttpConnection.server_url + "changeUserPhoto");				
			}
				
			try {

				
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// For example, 51200 of 204800 bytes gives 0.25 * 100 = 25
								// percent, and pro_count becomes 50.
								publishProgress((int) ((num / (float) totalSize) * 100));
								pro_count = (int) num/1024;
							}
						});
				
				// We use FileBody to transfer an image
				multipartContent.addPart("token",
						new StringBody(myglobal.user.gettoken(),Charset.forName("UTF-8")));
				if (!selImagePath.equals("")){
					multipartContent.addPart("file", new FileBody(new File(selImagePath),System.currentTimeMillis() + ".jpg", "image/jpeg", "utf-8"));
				}

				totalSize = multipartContent.getContentLength();
			//	多媒体请求类，表示支持多媒体信息的HTTP请求。当前主要用于设置服务器请求的响应实体。
				httpPost.setEntity(multipartContent);
				// Blocks this background thread until the server answers.
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				publishProgress(100);
				responseString = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				myglobal.page_f1 = false;
				// "0" is not "1", so onPostExecute reports failure.
				responseString="0";
			}
			return responseString;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			//更新进度
			mProgressDialog.setProgress(progress[0]);
			if(totalSize == -1){
				mProgressDialog.setMessage("上传中！" + "(" + pro_count + "KB)");
			}else{
				// With totalSize 204800 the label reads "(50KB/200KB)" at the midpoint.
				mProgressDialog.setMessage("上传中！"+ "(" + pro_count + "KB/"+ Integer.toString((int)(totalSize/1024)) + "KB)");
			}
		}

		@Override
		protected void onPostExecute(String response) {
			mProgressDialog.hide();
			//判断时候上传成功
			if(null != response){
				String ret = getOneItemFromResult(response);
				
				// Any result other than "1", including "-1" for unparsable JSON, counts as failure
				// and leaves selected false.
				if (!ret.equals("1")) {
					Toast.makeText(mContext, "用户的头像上传失败。",
							Toast.LENGTH_SHORT).show();
					selected = false;
				} else {
					Toast.makeText(mContext, "用户的头像上传成功！",
							Toast.LENGTH_SHORT).show();
					selected = true;
					    // This activity's own receiver picks this up and calls set_Photo.
					    Intent theIntent = new Intent(
							"com.star.teyue.action.USERPhoto");
				        LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			    	}
			    
			        // The temporary upload copy is deleted whether or not the upload succeeded.
			        File f=new File(selImagePath);
					if(f.exists())
					{
						f.delete(); 
					}
					myglobal.page_f1 = false;
			}
		}
	}
		
	/**
	 * Chooses a JPEG quality from the file size in KB and rewrites the file only when that quality
	 * is below 100.
	 */
	public static boolean compressImage(File imgFile) {

		if (imgFile != null) {

			int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));// 图片大小
			try {
				BitmapFactory.Options options = null;// (里面的参数可以自己调整)图片解析的类
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;// 调整精度
				Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(),
						options);// BitmapFactory的一个最实用的功能就是将图片解析成Bitmap对象
				// 压缩图片
				int srcOpt = file_size;// 指定源图片大小
				int desOpt = 600;// 指定目标图片大小为
				// Files of 600 KB or less keep quality 100 and are left untouched.
				if (desOpt >= srcOpt) {// 如果源不大于目标，就不调整
					srcOpt = 100;
				} else {
					// Integer division: 1500 KB gives 600 * 100 / 1500 = 40. Above 60000 KB the
					// result is 0, which is raised to quality 1.
					if ((desOpt * 100) / srcOpt == 0) {
						srcOpt = 1;
					} else {
						srcOpt = (desOpt * 100) / srcOpt;
					}
				}

				if (srcOpt < 100) {
					FileOutputStream fos1 = null;
					try {
						// Overwrites the same file it decoded; the decoded bitmap is already in
						// memory.
						fos1 = new FileOutputStream(imgFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, srcOpt,
								fos1);// 把压缩后的数据写回原文件
					} catch (Exception e1) {
						e1.printStackTrace();
					}finally{
						try{
							fos1.close();
					 } catch (Exception e1) {
						e1.printStackTrace();
						return false;
					 }
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Turns a JSON reply into "1", "-1" or the server status. Unparsable or null JSON releases
	 * page_f1 and gives "-1". Otherwise status and strMsg are copied to the globals. On "1" it
	 * also stores "file" as the background or photo according to back_f and broadcasts
	 * SEAVUSERINFO.
	 */
	private String getOneItemFromResult(String string_result) {
		JSONObject jsContentObj=null;
		try{
		   jsContentObj = JSON.parseObject(string_result);
		}catch(Exception e){
			myglobal.page_f1 = false;
			return "-1";
		}
		if (jsContentObj == null){
			myglobal.page_f1 = false;
			return "-1";
		}

		String status = jsContentObj.get("status").toString();

		if (status != null && status.equals("1") == false) {
			myglobal.status = (String) jsContentObj.get("status");
			myglobal.strMsg = (String) jsContentObj.get("strMsg");
		} else {
			myglobal.status = (String) jsContentObj.get("status");
			myglobal.strMsg = (String) jsContentObj.get("strMsg");
			if (myglobal.back_f) {
				myglobal.user.setbackground((String) jsContentObj
						.get("file"));
			} else {
				myglobal.user.setphoto((String) jsContentObj
						.get("file"));
			}
			
			Intent theIntent = new Intent(
					"com.star.teyue.action.SEAVUSERINFO");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			return "1";

		}
		
		return status;
	}


}
