/*
 * Composes a friend-circle post from text and up to nine local images, then publishes it.
 * Thumbnails come from arrPaths through AdpFiles; tapping a cell opens either a multi-image
 * selector or a preview screen, and each result replaces arrPaths. On send, each image is copied
 * into one temp file, rotated if needed, compressed, and uploaded by HttpMultiPartPost. Each
 * onPostExecute appends the returned server path to upFile and starts the next upload, and after
 * the last one sendInfo posts the text with those paths. The global flags myglobal.page_f (whole
 * send) and page_f1 (single upload) block re-entry until a result or an error clears them.
 */
package com.star.teyue.friend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.star.teyue.ImageViewActivity;
import com.star.teyue.R;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.JImageUtil;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.http.CustomMultiPartEntity;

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
import org.selrivo.util.FileContainer;
import org.selrivo.util.MyImageLoader;
import org.selrivo.util.SmileUtils;
import org.selrivo.widget.ChatEditText;

public class SendDynamicActivity extends MyBaseActivity {
	public static final String PORTAIT_TEMP = "promise_portrait_temp.jpg";
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * Request code for the ImageViewActivity preview; its result returns the edited list under
	 * "dynamicImages".
	 */
	private static final int REQUEST_CODE_GALLERY = 0;
	public static final int REQUEST_IMAGE = 2;	
	
	AdpFiles adpFiles;
	EditText etContent;     	
	ChatEditText etTextContent;
	GridView gridFiles;

	/**
	 * Scratch copy of arrPaths handed to the selector as its pre-selection, then refilled from the
	 * selector's result.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	int selectedMode = 0;
	ArrayList<String> arrPaths = new ArrayList<String>();
	/**
	 * Side length in pixels of each square grid cell; it is also the basis of the grid height.
	 */
	int m_itemWidth = 0;
	int selectedCount = 0;
	String dynamicIdx = "0", actionIdx = "0";//动态ID
	String content = "";
	String upFile = "";
	String selImagePath = "";
	/**
	 * Index into arrPaths of the image being uploaded; it is -1 until the first send.
	 */
	int uploadIndex = -1;
	int pro_count = 0;
	/**
	 * image_end marks that every image has been uploaded. prog_f is never set back to true, so the
	 * wait dialog appears only on the first send in this activity.
	 */
	boolean image_end = false, prog_f = true;
	
	/**
	 * mDestFile is chosen once and overwritten for every image. This works because the next copy
	 * only starts from onPostExecute, after the previous post has finished.
	 */
	private File mDestFile = null, mSrcFile = null;
	/**
	 * Sent as permissionType; nothing shown here changes it from 1.
	 */
	private int selRenPos = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_dynamic_activity);
		getData4Intent();
		initMyView();
	}
	
	void getData4Intent(){
		Intent it = getIntent();
		// Pre-selected images handed in by the caller become the starting grid content.
		if(it.getStringArrayListExtra("dynamicImages") != null)
			arrPaths.addAll(it.getStringArrayListExtra("dynamicImages"));
		selectedCount =  getIntent().getIntExtra("selectedCount", 0);
	}
	
	void initMyView(){
		etContent = (EditText) findViewById(R.id.etContent);
		etTextContent = (ChatEditText) findViewById(R.id.etTextContent);
        etTextContent.setHandler(handler);
		((TextView) findViewById(R.id.tvTitle)).setText("");
		findViewById(R.id.secImage).setVisibility(View.VISIBLE);
		findViewById(R.id.secText).setVisibility(View.GONE);
		etContent.requestFocus();
		findViewById(R.id.ivReturn).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView) findViewById(R.id.btnOption)).setText("发送");
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btnOption)).setOnClickListener(this);
		((TextView) findViewById(R.id.btnOption)).setTextColor(Color.WHITE);
		// Four cells share the screen width minus 80 dp; e.g. with a 1080 px screen and 80 dp
		// giving 240 px, each cell is (1080 - 240) / 4 = 210 px.
		m_itemWidth = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(SendDynamicActivity.this, 80)) / 4;
		gridFiles = (GridView) findViewById(R.id.gridFiles);
		updateFileAdp();
	}
	
	void sendDynamic(){	
		content = etContent.getText().toString().trim();
		// A post needs either non-blank text or at least one image; text made only of spaces
		// counts as empty.
		if (content.trim().equals("") && arrPaths.size() == 0) {
			Toast.makeText(SendDynamicActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// page_f stays true from here until the handler, or an upload or parse failure, clears it,
		// so repeated taps on send are ignored.
		if(myglobal.page_f)
			return;

		myglobal.page_f = true;
		if (arrPaths.size() > 0) {
			image_end = false;
			uploadIndex = 0;
			upFile = "";
			// Cleared so that the guard in sendFileUpload lets the first image through.
			myglobal.page_f1= false;
			sendFileUpload(arrPaths.get(uploadIndex));
		} else
			sendInfo();		
	}
	
	/* 动态发送图片（相册选择动态中添加照片以)(1-1.上传照片)*/
	private void sendFileUpload(String strPath) {
		// Refuses to start a second upload while one is in flight.
		if (myglobal.page_f1)
			return;
		myglobal.page_f1 = true;
		mSrcFile = new File(strPath);
	    // Prefers external storage when it is mounted and otherwise uses the app's private files
	    // directory; the choice is made once per activity.
	    if(mDestFile == null){
	    	String state = Environment.getExternalStorageState();
			if ( Environment.MEDIA_MOUNTED.equals(state) ) {
			    mDestFile =  new File(Environment.getExternalStorageDirectory(), "gs_temp.jpg");
			}else{
			    mDestFile =  new File(getFilesDir(), "gs_temp.jpg");
			}
	    }    
			
		// Images with an orientation tag are rotated into the temp file; others are copied byte
		// for byte. A failed copy is only logged, and the upload still proceeds.
		int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
		
		if(degree != 0){
			Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
			ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());
		}else{
			try {
				ChatUtil.copy(mSrcFile.getPath(), mDestFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the copy is recompressed when it is over 600 KB; the picked file stays as it is.
		compressImage(mDestFile); // 压缩图片
		
		if (mDestFile.getAbsolutePath().equals("") && mDestFile == null)
			return;
		selImagePath = mDestFile.getAbsolutePath();
		// Only the first send shows the dialog; the handler and the failure paths dismiss it and
		// set prog to null.
		if (prog_f) {
			prog_f = false;
			prog = ProgressDialog.show(SendDynamicActivity.this, "", "请稍等!", true);
		}

		HttpMultiPartPost post =new HttpMultiPartPost();
		post.execute("");

	}
	
	private class HttpMultiPartPost extends AsyncTask<String, Integer, String> {
		/**
		 * Filled in just before the request runs, so the progress callback divides by the full
		 * body length.
		 */
		long totalSize;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(
					MyHttpConnection.server_url + "uploadFile");
			
			try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						      new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long progress) {
								// Percent of bytes written, e.g. 51200 of 204800 bytes gives 25.
								// pro_count keeps the same amount in KB, here 50.
								publishProgress((int) ((progress / (float) totalSize) * 100));
								pro_count = ((int) progress) / 1024;
							}
						});

				multipartContent.addPart("token",
						new StringBody(myglobal.user.gettoken(), Charset.forName("UTF-8")));
				multipartContent.addPart("kind", new StringBody("3",Charset.forName("UTF-8")));
				multipartContent.addPart("file",
						new FileBody(new File(selImagePath), System.currentTimeMillis()+".jpg", "image/jpeg", "utf-8"));
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				publishProgress(100);
				return EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
				myglobal.page_f1 = false;
				myglobal.page_f = false;
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
			}
			return "0";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String response) {
			if (null != response) {
				// Parsing the reply appends the returned file path to upFile on success. The
				// result is not checked afterwards, so a failed image is skipped and the chain
				// goes on.
				String result = getOneItemFromResult(response);
				myglobal.page_f1 = false;
				if (result.equals("1")) {
				} else {
				}
				// Advances to the next image, or ends the chain. With three images, uploadIndex
				// goes 0, 1, 2, then 3; 3 is not below the size 3, so image_end is set and
				// sendInfo runs with upFile like "a,b,c".
				if (!image_end) {
					uploadIndex++;
					if (arrPaths.size() > uploadIndex) {
						image_end = false;
						sendFileUpload(arrPaths.get(uploadIndex));
						return;
					}
					image_end = true;
				}
				if (image_end) {
					sendInfo(); //1-2. 上传信息
				}
			}
		}
	}
	private void sendInfo(){
		// Reads the text again, this time without trimming, so leading and trailing spaces are
		// posted.
		content=etContent.getText().toString();
		MyHttpConnection con=new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
		params.put("tokenId", myglobal.user.gettoken());
		params.put("content", content);
		// Comma-joined server paths from the uploads, or empty for a text-only post.
		params.put("images", upFile);
		params.put("permissionType", String.valueOf(selRenPos));
		// The reply reaches handler with type CreateAction, which clears page_f and closes the
		// screen on success.
		con.post(this, MyHttpConnection.CreateAction, params, handler);
	}
	
	void goGallery(int index){
		ArrayList<String> arrTemp = new ArrayList<String>();
		// Empty entries are skipped, so the preview index can shift if arrPaths ever holds an
		// empty path.
		for (String path : arrPaths) {
			if(!path.equals(""))
				arrTemp.add("file://" + path);				
		}
		// 跳转查看大图，上面部分
		Intent it = new Intent(this, ImageViewActivity.class);
		it.putExtra("index", index);
		it.putExtra("call_type", ImageViewActivity.IMAGE_FILE_PREVIEW_DYNAMIC);
		it.putStringArrayListExtra("dynamicImages",arrTemp);
		startActivityForResult(it, REQUEST_CODE_GALLERY);
		arrTemp.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyUtil.hideKeyboard(mContext, etContent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the global selected-image count that updateFileAdp set.
		FileContainer.m_cSelImages = 0;
		
		if (arrPaths != null)
			arrPaths.clear();
		if (mSelectPath != null)
			mSelectPath.clear();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOption:
			sendDynamic();
			break;
		case R.id.btnBack:
			finish();
			break;
		}
			
		// Grid thumbnails carry the tag "image" plus their position and route their clicks here.
		if(v.getTag() != null){
			String tag = v.getTag().toString();
			if(tag.startsWith("image")){
				// Strips the five-character "image" prefix, e.g. "image3" gives 3.
				int pos = MyUtil.getIntFromString(tag.substring(5));
				if(arrPaths != null){
					// Position equal to the list size is the trailing add cell, e.g. three images
					// and "image3", so it opens the selector; any other position opens the preview
					// at that index.
					if(arrPaths.size() == pos)					
						openfileSelector();						
					else
						goGallery(pos);
				}
			}
		}
	}
	
	private void openfileSelector() {
		int maxNum = 9;
		this.selectedMode = MultiImageSelectorActivity.MODE_MULTI;
		boolean showCamera = true; 
		Intent intent = new Intent(SendDynamicActivity.this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", showCamera);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", maxNum);
		// 选择模式
		intent.putExtra("select_count_mode",
				this.selectedMode);
		// 默认选择
		mSelectPath.clear();
		mSelectPath.addAll(arrPaths);
		// The selector starts with the current images already ticked, and its result replaces the
		// whole list.
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_CODE_GALLERY){
				arrPaths.clear();
				// The preview screen returns the full list after any edits, and it replaces
				// arrPaths outright.
				arrPaths.addAll(data.getStringArrayListExtra("dynamicImages"));
				updateFileAdp();
			}
			if (requestCode == REQUEST_IMAGE
					&& resultCode == RESULT_OK) {
				mSelectPath.clear();
				mSelectPath.addAll(data.getStringArrayListExtra("select_result"));
				// An empty selection leaves the current images in place. It also requires
				// selectedMode to be non-zero, which openfileSelector sets.
				if (mSelectPath != null && mSelectPath.size() > 0
						&& selectedMode != 0) {
						arrPaths.clear();
						arrPaths.addAll(mSelectPath);
						updateFileAdp();
				}
			}	
			if (requestCode == REQUEST_CODE_CROP_IMAGE) {

		        String path = data.getStringExtra("image-path");
		Toast.makeText(mContext, path, Toast.LENGTH_SHORT).show();				
			}			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

		
		void updateFileAdp(){
			// The grid is made visible, the adapter is created once and reused, and the height is
			// resized to fit the rows.
			if(arrPaths == null)
				gridFiles.setVisibility(View.GONE);
			else{
				gridFiles.setVisibility(View.VISIBLE);
				// Publishes the current image count through a shared static, which onDestroy
				// resets to 0.
				FileContainer.m_cSelImages = arrPaths.size();
				if(adpFiles == null)
					adpFiles = new AdpFiles();

				gridFiles.setAdapter(adpFiles);
				adpFiles.notifyDataSetChanged();	
				
				android.view.ViewGroup.LayoutParams params = gridFiles.getLayoutParams();				
				// One extra cell for the add button, four per row: 3 images give ceil(4/4) = 1
				// row, 4 give ceil(5/4) = 2, and 9 give 3. The height is then rows of cells, 10 dp
				// between rows and 20 dp padding.
				int  rowCount = (int) Math.ceil((arrPaths.size() + 1) / 4.f);
				params.height = m_itemWidth * rowCount +
						MyUtil.convertDipToPixels(SendDynamicActivity.this, 10) * (rowCount - 1) +
						MyUtil.convertDipToPixels(SendDynamicActivity.this, 20);
			}
		}
		
	private class AdpFiles extends BaseAdapter {
		
		private LayoutInflater mInflater;

		public AdpFiles() {
			mInflater = (LayoutInflater) SendDynamicActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// At nine images the add cell disappears, matching the selector's maximum of nine;
			// below that, one trailing add cell is shown.
			return arrPaths.size() == 9	 ? arrPaths.size() : arrPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;				
				if (view == null) {
					view = mInflater.inflate(R.layout.list_item_1, null);
					view.setLayoutParams(new AbsListView.LayoutParams(m_itemWidth, m_itemWidth));

					holder = new ViewHolder();
					holder.ivMain = (ImageView) view.findViewById(R.id.ivMain);
					holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
					view.setTag(holder);

				} else {
					holder = (ViewHolder) view.getTag();
				}

				
				// Stores the position as a string so the shared delete listener knows which entry
				// to remove.
				holder.ivDelete.setTag(position + "");

				// The cell after the last image shows the add icon and has no delete button.
				if (position == arrPaths.size()) {
					holder.ivMain.setImageResource(R.drawable.selector_menu_add);
					holder.ivDelete.setVisibility(View.GONE);
				} else {
					holder.ivDelete.setVisibility(View.VISIBLE);
					holder.ivDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The bounds check ignores a stale tag. Only the adapter is refreshed,
							// so the grid height and FileContainer.m_cSelImages keep the values
							// from the last updateFileAdp.
							int pos = MyUtil.getIntFromString((String) v.getTag());
							if (pos < arrPaths.size())
								arrPaths.remove(pos);
							adpFiles.notifyDataSetChanged();
						}
					});

					String path = arrPaths.get(position);
					// Thumbnails load from the local file at half the cell size, with a
					// placeholder while loading and on error.
					MyImageLoader.loadImage(SendDynamicActivity.this, holder.ivMain, "file://" + path,
							R.drawable.default_noimage,
							R.drawable.default_noimage, true, m_itemWidth / 2,
							m_itemWidth / 2);
				}

			// Both image cells and the add cell route their clicks to the activity's onClick.
			holder.ivMain.setTag("image" + position);
			holder.ivMain.setOnClickListener(SendDynamicActivity.this);	
			return view;
		}
		
		class ViewHolder {
			ImageView ivMain;
			ImageView ivDelete;
		}
	}
	
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message carries its request type, a network state and the server content in its
			// data bundle.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// If the context is already gone, the screen closes without handling the result.
			if (mContext == null) {
				setThread_flag(false);
				finish();
				return;
			}
			// A status of "-7" from the last reply broadcasts the re-login action and stops here,
			// before any per-type handling.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				return;
			}
			// Any reply ends the wait dialog that the upload chain opened.
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			switch (type) {
			case MyHttpConnection.CreateAction:// 发布动态-发送好友圈
				MyUtil.disProgDlg();
				if (mContext != null) {
					setThread_flag(false);
					// Clearing page_f lets the user send again after an error.
					myglobal.page_f = false;
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext,R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext,myglobal.strMsg, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// A content of "1" means the post was created. The feed is told to refresh
						// by broadcast, and the screen closes 100 ms later, which leaves time for
						// the toast below to be queued first.
						if (content.equals("1")) {
							actionIdx = myglobal.result1;							
							myglobal.result1 = "";
							LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
							Intent intent = new Intent("com.star.teyue.action.update.action");
							localBroadcastManager.sendBroadcast(intent);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 100);
						}
						Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case MyHttpConnection.PasteRefresh:
                if(mContext != null)
                {
                    // Re-renders the pasted text with smiley spans and puts the cursor back where
                    // it was; any failure to restore the cursor is ignored.
                    String sourceText = etTextContent.getText().toString();
                    int pos = etTextContent.getSelectionStart();
                    if (sourceText.length() > 0) {
                        etTextContent.setText(
                                SmileUtils.getSmiledText(mContext, sourceText, etTextContent.getTextSize()),
                                TextView.BufferType.SPANNABLE);
                        try
                        {
                            etTextContent.setSelection(pos);
                        }catch (Exception e){

                        }
                    }
                }
				break;
			}
		}
	};
	
	  private String getOneItemFromResult(String content) {
		  JSONObject jsContentObj = null;
		  try
		  {
			  // A reply that fails to parse, or parses to null, ends the whole send: the dialog
			  // closes, both flags clear, and "-1" is returned.
			  jsContentObj = JSON.parseObject(content);
		  }catch (Exception e){
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				myglobal.page_f1 = false;
				myglobal.page_f = false;
				
				return "-1";
		  }
		  if(jsContentObj == null){
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				myglobal.page_f1 = false;
				myglobal.page_f = false;
				return "-1";
		  }
		  
		  // The status is read before any type check. On "1", the file path is appended to upFile
		  // with a comma, so the order of upFile follows the upload order.
		  String status = jsContentObj.get("status").toString();
		  if (status != null && status.equals("1")) {
			  myglobal.status = (String) jsContentObj.get("status");
			  if(upFile.equals(""))
				  upFile =  (String) jsContentObj.get("filePath");
			  else
				  upFile = upFile + "," + (String) jsContentObj.get("filePath");
			  status = "1";
		   }
		   else{
			   // A non-"1" status clears page_f but not page_f1; onPostExecute clears page_f1
			   // itself.
			   myglobal.status = (String) jsContentObj.get("status");
				myglobal.page_f = false;
			  
		   }
		  
		  return status;
	  }

	  /** Recompresses the image file in place as JPEG when it is larger than 600 KB. **/
	  public static boolean compressImage(File imgFile)  {
	    boolean isOk = false;
	    if (null == imgFile)
		  return isOk; 
	    // Size in whole KB, rounded down, e.g. a 1,500,000-byte file gives 1464.
	    int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
	    try
	    {
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    // The full image is decoded at ARGB_8888 before the size check, even when it will not
		    // be rewritten.
		    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
		    // An image the decoder cannot read is left as it is, not truncated.
		    if (null == bitmap)
			  return isOk;
		    int quality = 100;
		    
		    // Quality scales down in proportion to size: 1200 KB gives 600*100/1200 = 50, and 3000
		    // KB gives 20. Files over 60000 KB would divide to 0 and are held at 1; files of 600
		    // KB or less keep 100 and are not rewritten.
		    if(600 >= file_size)
		      quality = 100;
		    else if(600 * 100 / file_size == 0)
		      quality = 1;
		    else
		      quality = 600 * 100 / file_size;
		    
		    if (quality < 100)
		    {
		      FileOutputStream out = null;
	    	  try
	    	  {
	    	    // Opening the stream truncates the original file, which is then overwritten in
	    	    // place with the recompressed JPEG.
	    	    out = new FileOutputStream(imgFile);
	    	    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
	    	  }
	    	  catch (Exception e)
	    	  {
	    	    e.printStackTrace();
	    	  }finally
	    	  {
	    	    try
	    	    {
	    	      out.close();
	    	    }
	    	    catch (Exception e)
	    	    {
	    	      e.printStackTrace();
	    	      return isOk;
	    	    }
	    	  }
		    }
		    // Reached both when the file was rewritten and when no rewrite was needed; only a
		    // failed close or decode returns false.
		    isOk = true;
	    }catch (Exception e){
	    	
	    }
	    return isOk;
	  }
		/**
		 * A new DefaultHttpClient is assigned here by each upload task.
		 */
		public HttpClient httpClient;
}
