/*
 * Runs a report screen where the user enters a reason, picks up to four images shown in a grid,
 * and submits. On submit, each selected image is rotated or copied into one temp file, compressed,
 * and uploaded by HttpMultiPartPost. The uploads run strictly one after another, driven from
 * onPostExecute. Each server filePath is appended to upFile, and after the last image sendInfo
 * posts the target id, text and joined paths, with the reply handled by handler. The global flags
 * page_f (a submission is in flight) and page_f1 (one upload is in flight) block re-entry, and
 * every failure path clears them.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;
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

//举报
public class tousuActivity extends MyBaseActivity {

	EditText etContent;
	GridView gvGrid;
	
	
	public HttpClient httpClient;


	ProgressDialog mProgressDialog ;
	
	/**
	 * Read from the "taIdx" intent extra in onCreate and sent as coupleID.
	 */
	String taIdx = "";
	/**
	 * Path of the temp file about to be uploaded; set in sendFileUpload before the task starts and
	 * read by doInBackground.
	 */
	String selImagePath ="";
	/**
	 * Comma-joined server paths gathered by getOneItemFromResult, e.g. "a.jpg" then "a.jpg,b.jpg";
	 * cleared at the start of each submission.
	 */
	String upFile = "";
	
	GridAdapter adapter = null;
    public static final int REQUEST_IMAGE = 2;
	/**
	 * Local paths returned by the picker; the whole list is replaced in onActivityResult, and the
	 * grid shows one cell per path plus an add cell.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	
	
	/**
	 * Index of the image currently uploading; set to 0 on submit and advanced in onPostExecute.
	 */
	int uploadIndex = -1;		// 上传图片序号
	/**
	 * Kilobytes sent so far, updated by the progress listener.
	 */
	int pro_count = 0;
	/**
	 * Becomes true once uploadIndex passes the last image, which lets onPostExecute call sendInfo.
	 */
	boolean image_end = false;
	/**
	 * Controls whether sendFileUpload opens the progress dialog; once false, later uploads do not
	 * open a new one.
	 */
	boolean prog_f = true;
	
	/**
	 * A single temp file reused for every image, so each image overwrites the previous one. It is
	 * created lazily on external storage when mounted, else in the app files dir.
	 */
	private File mDestFile = null;
	private File mSrcFile  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tousu);
		
		TextView tv = (TextView)findViewById(R.id.tvTitle);
		tv.setText("举报");
		
		RelativeLayout r = (RelativeLayout) findViewById(R.id.r_Back);
		r.setOnClickListener(this);
		taIdx = getIntent().getStringExtra("taIdx");
		etContent = (EditText)findViewById(R.id.etContent);
		
		gvGrid = (GridView) findViewById(R.id.gvGrid);
		adapter = new GridAdapter(this);
		gvGrid.setAdapter(adapter);
		// A grid item click reopens the picker, which preselects the current paths.
		gvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				startImagePicker();
			}
		});
		
	}
	/**
	 * Handles the back button and the add cell, whose tag "image" is set in getView; either branch
	 * opens the picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		}
		if(v.getTag()!=null){
			String tag = v.getTag().toString();
			if(tag.startsWith("image")){				
				int pos = MyUtil.getIntFromString(tag.substring(5));
				if(mSelectPath!=null){
					if(mSelectPath.size()==pos){
						startImagePicker();
					}else{
						startImagePicker();
					}					
				}
			}
		}
		
	}
	
	/**
	 * Requires a non-blank reason and at least one image. The page_f check stops a second tap from
	 * starting a parallel submission until a failure or the server reply clears it.
	 */
	public void btnTousu_clicked(View v)
	{
		if(StringUtils.isEmpty(etContent.getText().toString().trim()) ){
			Toast.makeText(mContext, "请输入投诉原因！",Toast.LENGTH_SHORT).show();
			return;
		}
		if(mSelectPath.size()<1)
		{
			Toast.makeText(mContext, "请上传至少一张照片！",Toast.LENGTH_SHORT).show();
			return;			
		}
		
		if(myglobal.page_f != true){
			myglobal.page_f= true;
			if(mSelectPath.size()>0){
				image_end = false;
				// Starting at index 0 with an empty upFile keeps paths from an earlier attempt out
				// of this report. Clearing page_f1 lets sendFileUpload pass its guard.
				uploadIndex = 0;
				upFile = "";
				myglobal.page_f1 = false;
				sendFileUpload(mSelectPath.get(uploadIndex).toString());
			}else{
				sendInfo();
			}
		}
		
	}
	
	//向服务器传送文件
	private void sendFileUpload(String strPath) {
		// 获取文件对象
		if (!myglobal.page_f1) {
			myglobal.page_f1 = true;
			mSrcFile = new File(strPath);
			if(mDestFile==null){
				String sdStatus = Environment.getExternalStorageState();
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
					mDestFile = new File(Environment.getExternalStorageDirectory(),
							"gs_temp.jpg");
				} else {
					mDestFile = new File(this.getFilesDir(), "gs_temp.jpg");
				}
			}
			
			// When the image has a nonzero rotation degree, a rotated bitmap is saved to the temp
			// file; otherwise the file is copied as is. A copy failure resets both flags and
			// abandons the whole submission.
			int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
			if (degree != 0) {
				Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
				ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());
			} else {
				try {
					ChatUtil.copy(mSrcFile.getPath(), mDestFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
					myglobal.page_f1 = false;
					myglobal.page_f = false;
					if (prog != null) {
						prog.dismiss();
						prog = null;
					}
					Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Rewrites the temp file in place at a lower JPEG quality when it exceeds 600 KB.
			compressImage(mDestFile);
			
			if(!mDestFile.getAbsolutePath().equals("")||mDestFile!=null){
				
				selImagePath = mDestFile.getAbsolutePath();		
				// 显示进度界面
				if(prog_f){
				prog_f = false;	
				prog = ProgressDialog.show(this, "", "请稍等!", true);
				}
				// The network call runs off the main thread; its result continues the chain in
				// onPostExecute.
				HttpMultiPartPost mHttpMultiPartPost = new HttpMultiPartPost();
				mHttpMultiPartPost.execute("");
				
			}
		}
		
	}

	/**
	 * Sends one multipart POST to server_url + "uploadFile" with token, kind "2" and the temp file
	 * as a timestamp-named JPEG. It returns the response body, or "0" after an exception.
	 */
	private class HttpMultiPartPost extends
			AsyncTask<String, Integer, String> {
		long totalSize;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(MyHttpConnection.server_url + "uploadFile");

			try {

				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Converts bytes sent to a percentage, e.g. num 51200 of totalSize
								// 102400 gives 50, and pro_count becomes 50 KB.
								publishProgress((int) ((num / (float) totalSize) * 100));
								pro_count = (int) num / 1024;
							}
						});

				
				multipartContent.addPart("token", new StringBody(myglobal.user.gettoken(), Charset.forName("UTF-8")));
				multipartContent.addPart("kind", new StringBody("2", Charset.forName("UTF-8")));
				multipartContent.addPart("file", new FileBody(new File(
								selImagePath), System.currentTimeMillis()
								+ ".jpg", "image/jpeg", "utf-8"));

				// totalSize is set before execute, so the listener divides by the real body length
				// while it is written.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);

				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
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
				return "0";
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
			super.onProgressUpdate(progress);
		}

		/**
		 * getOneItemFromResult returns "1" when the upload succeeded, having appended its path.
		 * Any other value ends the chain, clears page_f, and shows a failure toast when
		 * processAPIResultCommon returns true. With three images, index 0 leads to index 1, then
		 * 2, then 3, which equals the size, so image_end is set and sendInfo runs.
		 */
		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				String fpath = getOneItemFromResult(result);
				// page_f1 must be false before the next sendFileUpload call, or its guard would
				// skip that image.
				myglobal.page_f1 = false;
				if (!fpath.equals("1")) {
					myglobal.page_f = false;
					if (prog != null) {
						prog.dismiss();
						prog = null;
					}
					if (MyUtil.processAPIResultCommon(mContext, fpath))
						Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(image_end == false){
					uploadIndex++;
    				if(mSelectPath.size() > uploadIndex){
    					// 图像继续上传
    					image_end = false;    					
    					sendFileUpload(mSelectPath.get(uploadIndex).toString());
    					return;
    				}
    				// 图像上传完毕
    				image_end = true;
				}
				
				if(image_end){
					sendInfo();
				}
			}
		}
	}
	
	//向服务器传送文件信息
	private void sendInfo(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("coupleID", taIdx);
		params.put("content", etContent.getText().toString());
		params.put("imgPath", upFile);
		con.post(mContext,MyHttpConnection.reportFriend,params,handler);
		return;
	}
	
	/**
	 * Reads type, state and content from the message bundle. When the global status is "-7", it
	 * dismisses the dialog, stops the thread flag and broadcasts the Talogin action locally.
	 */
	public Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak") public void handleMessage(Message msg) {
			// 判断消息是那个 哪里发过来的
			int type = msg.getData().getInt("type");// 类型
			int state = msg.getData().getInt("state");// 状态吗 正确还是错误
			String content = msg.getData().getString("content");// 内容
			
			if (myglobal.status.equals("-7")) {
	            if (prog != null) {
	                prog.dismiss();
	                prog = null;
	            }
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
		        LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);

			} else {
	            if (prog != null) {
	                prog.dismiss();
	                prog = null;
	            }
	            // For the report reply it clears page_f so a new submission is allowed. A content
	            // of "1" finishes the screen, and the server message is still toasted.
	            switch (type) {
				case MyHttpConnection.reportFriend:
					setThread_flag(false);
					myglobal.page_f = false;
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) { // 错误
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) { // 异常
						Toast.makeText(mContext,myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						
						if(content.equals("1")){//提示成功
							finish();
						}
						
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};
	
    /**
     * Returns "-1" after resetting the flags and dialog when the body is not a JSON object. A
     * status of "1" or a missing status counts as success: filePath is appended to upFile and "1"
     * is returned. For example, {"status":"0"} returns "0" and stores "0" as the global status.
     */
    private String getOneItemFromResult(String result) {
        JSONObject jsContentObj;
        String retInfo = "1";
        try {
            jsContentObj = JSON.parseObject(result);
        } catch (Exception e) {
            if (prog != null) {
                prog.dismiss();
                prog = null;
            }
            myglobal.page_f1=false;
            myglobal.page_f=false;
            return "-1";
        }
        if (jsContentObj == null) {
            if (prog != null) {
                prog.dismiss();
                prog = null;
            }
            myglobal.page_f1=false;
            myglobal.page_f=false;
            return "-1";
        } else {
            retInfo = jsContentObj.getString("status");
            if (!(retInfo == null || retInfo.equals("1"))) {
                myglobal.status = jsContentObj.getString("status");
                myglobal.page_f = false;
            } else {
                myglobal.status = jsContentObj.getString("status");
                
    			if (upFile.equals("")) {
					upFile = (String) jsContentObj.get("filePath");
				} else {
					upFile += "," + (String) jsContentObj.get("filePath");
				}
    			
     			retInfo = "1";
            }
        }

        return retInfo;
    }

    /**
     * Opens the picker in multi mode with the camera shown and a limit of 4. The current list is
     * preselected, so the result is the full new selection.
     */
    private void startImagePicker() {
        int maxNum = 4;
        int selectedModel = MultiImageSelectorActivity.MODE_MULTI;
        boolean isShow = true;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", isShow);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", selectedModel);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            //获取选择器返回的数据
            mSelectPath = data.getStringArrayListExtra("select_result");
            if(mSelectPath==null){
                mSelectPath = new ArrayList<String>();
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    void goGallery(int index) {
        ArrayList<String> arrTemp = new ArrayList<String>();
        for (String path:mSelectPath) {
        	if(!path.equals("")){
	            if(path.startsWith("uploads/")){
	            	String px = MyUtil.convertDipToPixels(mContext, 100) + "";
	                if(path.indexOf("://")< 0 ){
	                	path = myglobal.getCropPath(path, String.valueOf(MyGlobal.SCR_WIDTH), String.valueOf(MyGlobal.SCR_HEIGHT));
	                }else{
	                	path = myglobal.getCropPath1(path, String.valueOf(MyGlobal.SCR_WIDTH), String.valueOf(MyGlobal.SCR_HEIGHT));
	                }
	            	
	                arrTemp.add(path);
	            } else {
	            	arrTemp.add("file://"+path);
	            }
        	}
        }
        Intent it = new Intent(this, ImageViewActivity.class);
        it.putExtra("index", index);
        it.putExtra("call_type", ImageViewActivity.IMAGE_Multi);        
        it.putStringArrayListExtra("multiImages", arrTemp);
        startActivityForResult(it, 33);
        arrTemp.clear();
    }
    
    
    private class Holder {
        public ImageView ivPhoto;
        public ImageView ivDelete;
    }

    /**
     * Shows one cell per selected path plus a trailing add cell, hence size + 1.
     */
    public class GridAdapter extends BaseAdapter {

        private Context mContext;

        public GridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mSelectPath.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new Holder();
                convertView = vi.inflate(R.layout.grid_item_image_with_delete, parent, false);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Cell side is the screen width minus five 10dp gaps, divided by 4. For example, a
            // 1080px width with 10dp = 30px gives (1080 - 150) / 4 = 232px.
            int px = (MyGlobal.SCR_WIDTH - (MyUtil.convertDipToPixels(mContext, 10)*5)) / 4;
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(px, px);
            holder.ivPhoto.setLayoutParams(param);
            // The delete icon carries its position as text, which its click listener parses back.
            holder.ivDelete.setTag(position+"");
            // The last position is the add cell, which has no delete icon and uses the activity's
            // onClick through its "image" tag.
            if (position == mSelectPath.size()) {
                holder.ivPhoto.setOnClickListener(tousuActivity.this);
                holder.ivPhoto.setTag("image");
                imageLoader.displayImage("drawable://" + R.drawable.icon_add_photo, holder.ivPhoto, optionsIcon);
                holder.ivDelete.setVisibility(View.INVISIBLE);
            } else {
                holder.ivPhoto.setTag(position+"");
                holder.ivPhoto.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
	                    int pos = MyUtil.getIntFromString(v.getTag().toString());
						goGallery(pos);
					}
                });

                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	                    int pos = MyUtil.getIntFromString(v.getTag().toString());
                        // The bounds check skips the removal if the list has shrunk since this
                        // view was tagged.
                        if(pos<mSelectPath.size()){
                            mSelectPath.remove(pos);
                        }
                        adapter.notifyDataSetChanged();						
					}
					
				});
                String path = mSelectPath.get(position);
                if(!path.startsWith("http")){
                    path = "file://"+path ;
                }
                imageLoader.displayImage(path , holder.ivPhoto, optionsBanner);
            }
            return convertView;
        }
    }
    /**
     * Works in kilobytes: 600 KB or less keeps quality 100 and leaves the file untouched. Larger
     * files get quality 600*100/size, e.g. 1200 KB gives 50 and 2400 KB gives 25; above 60000 KB
     * the result is 0, so quality is set to 1. The method returns false for null input or when
     * reading or decoding fails. It also returns true when decoding yields null.
     */
    public static boolean compressImage(File image) {
        if (image == null) {
            return false;
        }
		try {
			final String imagePath = image.getPath();
	        int default_size;//原始文件大小
	        // 压缩
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap b;
			try {
				default_size = Integer.parseInt(String.valueOf(image.length() / 1024));
				b = BitmapFactory.decodeFile(imagePath,opt);
				FileOutputStream fos = null;
				int jpg_qty;
				if (600 >= default_size) {
					jpg_qty = 100;
				} else {//计算出压缩比
					if (600 * 100 / default_size == 0)
						jpg_qty = 1;
					else
						jpg_qty = 600 * 100 / default_size;
				}
				if(jpg_qty < 100 && b != null){
					try {
						fos = new FileOutputStream(image);
						b.compress(Bitmap.CompressFormat.JPEG, jpg_qty, fos);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							// If opening the stream failed, fos is still null and close throws;
							// that is caught here and the method returns false.
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
				}
			}catch(Exception e){
				return false;
			}
			return true;
		}catch(Exception e){			
		}
		return false;

    }

}
