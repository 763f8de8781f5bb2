/*
 * Shows the signed-in user's profile from myglobal.user and lets the user replace the portrait
 * photo. onCreate builds the views, fills them, loads the top-level rows of tb_area into the sheng
 * wheel, and wires that wheel so each change reloads the shi wheel with the chosen row's children.
 * Tapping the photo starts a chain through onActivityResult: the image selector, then MyCropImage,
 * then compression, rotation or a copy into a temp file, then HttpMultiPartPost uploads it and
 * getOneItemFromResult stores the returned file name. Local broadcasts close the loop: a
 * successful upload sends USERPhoto, which the receiver registered in onCreate turns into
 * set_Photo, while USERINFO refreshes the detail fields.
 */
package com.star.teyue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import org.selrivo.wheel.widget.OnWheelChangedListener;
import org.selrivo.wheel.widget.OnWheelScrollListener;
import org.selrivo.wheel.widget.WheelView;
import org.selrivo.wheel.widget.adapters.ArrayWheelAdapter;

public class wodeziliaoActivity extends MyBaseActivity {
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy; it receives the USERPhoto
	 * and USERINFO actions.
	 */
	MyBroadcastReceiver myReceiverPhoto;	

	private static final String CHARSET = "UTF-8";
	/**
	 * REQUEST_IMAGE and REQUEST_CODE_CROP_IMAGE are matched in onActivityResult, next to the
	 * literal 66 that the pay-settings screen uses.
	 */
	public static final int REQUEST_IMAGE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * Appended to MyGlobal.cache_path to form the destination path handed to the crop screen.
	 */
	public static final String PORTAIT_TEMP = "promise_portrait_temp.jpg";
	
	/**
	 * Gates every editing handler in onClick; it starts false and btnOK_clicked sets it back to
	 * false.
	 */
	boolean bEdit = false;
	ImageView ivMale;
	ImageView ivFemale;
	LinearLayout loSelCity;
	
	EditText etNickName;
	/**
	 * Parallel arrays that getCityData rebuilds: arrSheng[i] and arrIntSheng[i] hold the areaName
	 * and areaIdx of the same row, and likewise arrShi and arrIntShi.
	 */
	int[] arrIntSheng;
	int[] arrIntShi;
	String[] arrSheng;
	String[] arrShi;
	TextView tvAccount;
	TextView tvPhone;
	TextView tvPrice;
	TextView tvAge;
	TextView tvHeight;
	TextView tvWeight;
	TextView tvEdu;
	TextView tvNative;
	
	TextView tvThorax;
	TextView tvWaist;
	TextView tvButtocks;
	
	/**
	 * The order matters: dialog position p maps to education code p + 1, which matches the codes 1
	 * to 6 that set_detailData prints.
	 */
	final String[] arrayEdu = {"初中", "高中", "大专", "本科", "硕士", "博士"};
	ArrayList<String> arrValue = new ArrayList<String>();
	
	/**
	 * selected_index holds the dialog type (1 to 7) and selected_position the tapped row;
	 * setSelectedValue turns the pair into a value.
	 */
	int selected_index = 0;
	int selected_position = 0;
	
	int m_age = 0;
	int m_height = 0;
	int m_weight = 0;
	int m_edu = 0;
	
	int m_Thorax = 0;
	int m_Waist = 0;
	int m_Buttocks = 0;
	
	int m_sex = 0;
	
	/**
	 * These hold areaIdx values, not wheel positions; 0 means none, and getAreaName returns an
	 * empty name for 0.
	 */
	int IdxSheng = 0;
	int IdxShi = 0;
	WheelView sheng, shi;
	/**
	 * True while the user drags sheng, so the changing listener skips reloading shi on every
	 * intermediate item, and the scroll-finished listener reloads it once.
	 */
	boolean scrollingSheng;
	
	/**
	 * The last selection from the image selector, passed back as default_list on the next call.
	 */
	private ArrayList<String> mSelectPath;
	
    String selImagePath;
    /**
     * mSrcFile is the cropped image, which set_Photo also uses to evict cache entries; mDestFile
     * is created once on the first crop and reused as the upload file.
     */
    private File mSrcFile = null;
    private File mDestFile = null;
    
	public HttpClient httpClient;
	/**
	 * Kilobytes sent so far; the upload thread writes it and onProgressUpdate reads it on the UI
	 * thread.
	 */
	int pro_count = 0;
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because showData and the wheel setup use the view fields it
		// assigns, and getCityData(0, 1) must fill arrSheng before the adapter below is built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodeziliao);
		
		initView();
		showData();
		getCityData(0, 1);
		
		ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
		sv.setVerticalScrollBarEnabled(false);
		
		sheng.setVisibleItems(5);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, arrSheng);
		adapter.setTextSize(18);
		sheng.setViewAdapter(adapter);

		// Converts the stored areaIdx into a wheel position; -1 (not found) or any out-of-range
		// value falls back to the first row.
		int pos1 = getIndexOfArray(arrIntSheng, IdxSheng);
		if ( pos1 < 0 || pos1 >= arrIntSheng.length)
			pos1 = 0;
		
		// Skips the selection entirely when tb_area has no top-level rows, leaving shi unloaded.
		if (arrIntSheng.length > 0) {
			sheng.setCurrentItem(pos1);
			// updateWheelShi fills arrIntShi, which is why it must run before arrIntShi is
			// searched on the next line.
			updateWheelShi(pos1);
			
			int pos2 = getIndexOfArray(arrIntShi, IdxShi);
			if ( pos2 < 0 || pos2 >= arrIntShi.length)
				pos2 = 0;
			
			if (arrIntShi.length > 0)
				shi.setCurrentItem(pos2);
		}

		// Reloads shi for taps or programmatic changes; drags are left to the scroll-finished
		// listener.
		sheng.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrollingSheng) {
					updateWheelShi(newValue);
				}
			}
		});
		sheng.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrollingSheng = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrollingSheng = false;
				updateWheelShi(sheng.getCurrentItem());
			}
		});
		
		// Both actions arrive through LocalBroadcastManager; USERPhoto is sent by
		// HttpMultiPartPost.onPostExecute after a successful upload.
		IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("com.star.teyue.action.USERPhoto");
	    myIntentFilter.addAction("com.star.teyue.action.USERINFO");
		myReceiverPhoto = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiverPhoto, myIntentFilter);
	}
	
	/**
	 * Does nothing while the user has no photo. Otherwise it evicts the local cropped file's URI
	 * from the image loader's memory and disc caches, so that a new crop at that URI is not served
	 * from the cache, and then loads the server photo at 100 dp square.
	 */
	private void set_Photo() {
		if (!myglobal.user.getphoto().equals("")) {
			if (mSrcFile != null) {
				final String file_url = Uri.fromFile(new File(mSrcFile.getAbsolutePath())).toString();
				MemoryCacheUtil.removeFromCache(file_url, imageLoader.getMemoryCache());
				DiscCacheUtil.removeFromCache(file_url, imageLoader.getDiscCache());
			}
			
			// 100 dp converted to pixels and turned into a string, which is passed as both width
			// and height.
			photoSize = MyUtil.convertDipToPixels(mContext, 100) + "";
			// A stored value without "://" goes through getCropPath, and a full URL goes through
			// getCropPath1.
			if ( myglobal.user.getphoto().indexOf("://") < 0 )
				photoUrl = myglobal.getCropPath(myglobal.user.getphoto(), photoSize, photoSize);
			else
				photoUrl = myglobal.getCropPath1(myglobal.user.getphoto(), photoSize, photoSize);

			imageLoader.displayImage(photoUrl, (RoundedImageView) findViewById(R.id.iv_photo), optionsUserPhoto);
		}
	}
	
	RoundedImageView iv_photo;
	String userPhoto;
	String photoSize = "";
	String photoUrl = "";	
	/**
	 * Makes the activity the click listener for every tappable row, so onClick dispatches by view
	 * id. The nickname field is left disabled, as a read-only display.
	 */
	void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的资料");
		
		RelativeLayout r_Back = (RelativeLayout) findViewById(R.id.r_Back);
		r_Back.setOnClickListener(this);

		iv_photo = (RoundedImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
	
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		
		etNickName = (EditText) findViewById(R.id.etNickName);

		ivFemale = (ImageView) findViewById(R.id.ivFemale);
		ivMale = (ImageView) findViewById(R.id.ivMale);

		tvPrice = (TextView) findViewById(R.id.tvPrice);
		
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvHeight = (TextView) findViewById(R.id.tvHeight);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		tvEdu = (TextView) findViewById(R.id.tvEdu);
		tvNative = (TextView) findViewById(R.id.tvNative);

		tvThorax = (TextView) findViewById(R.id.tvThorax);
		tvWaist = (TextView) findViewById(R.id.tvWaist);
		tvButtocks = (TextView) findViewById(R.id.tvButtocks);
				
		LinearLayout loEdit = (LinearLayout) findViewById(R.id.llEdit);
		loEdit.setOnClickListener(this);
		
		LinearLayout loFemale = (LinearLayout) findViewById(R.id.llFemale);
		loFemale.setOnClickListener(this);
		LinearLayout loMale = (LinearLayout) findViewById(R.id.llMale);
		loMale.setOnClickListener(this);
		
		LinearLayout loAge = (LinearLayout) findViewById(R.id.llAge);
		loAge.setOnClickListener(this);
		LinearLayout loHeight = (LinearLayout) findViewById(R.id.llHeight);
		loHeight.setOnClickListener(this);
		LinearLayout loWeight = (LinearLayout) findViewById(R.id.llWeight);
		loWeight.setOnClickListener(this);
		LinearLayout loEdu = (LinearLayout) findViewById(R.id.llEdu);
		loEdu.setOnClickListener(this);
		
		LinearLayout loNative = (LinearLayout) findViewById(R.id.llNative);
		loNative.setOnClickListener(this);

		LinearLayout loPaySetting = (LinearLayout) findViewById(R.id.llPaySetting);
		loPaySetting.setOnClickListener(this);
		
		LinearLayout loPayAccount = (LinearLayout) findViewById(R.id.llPayAccount);
		loPayAccount.setOnClickListener(this);
		
		RelativeLayout rlButtocks = (RelativeLayout) findViewById(R.id.llButtocks);
		rlButtocks.setOnClickListener(this);
		
		RelativeLayout rlThorax = (RelativeLayout) findViewById(R.id.llThorax);
		rlThorax.setOnClickListener(this);		
		
		RelativeLayout loWaist = (RelativeLayout) findViewById(R.id.llWaist);
		loWaist.setOnClickListener(this);
		
		loSelCity = (LinearLayout) findViewById(R.id.loSelCity);
		sheng = (WheelView) findViewById(R.id.sheng);
		shi = (WheelView) findViewById(R.id.shi);
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		
		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		
		etNickName.setEnabled(false);
	}
	
	void showData(){
    	set_Photo();
    	
		// The account and phone texts both depend on whether the user id renders as an empty
		// string.
		if (String.valueOf(myglobal.user.getuserID()).equals(""))
			tvAccount.setText("");
		else 
			tvAccount.setText(String.valueOf(myglobal.user.getuserID()));

		if (String.valueOf(myglobal.user.getuserID()).equals(""))
			tvPhone.setText("未定");
		else 
			tvPhone.setText(myglobal.user.getphone());
		
		set_detailData();
		set_Price();
	}
	
    /**
     * Copies myglobal.user into the detail views. Sex code 1 clears the three measurement texts,
     * code 2 fills each with a "cm" suffix or leaves it blank when it is 0, and any other code
     * outside 0 to 2 leaves the icons as they were.
     */
    private void set_detailData() {
		if (myglobal.user.getnickName().equals(""))
			etNickName.setText("未定");
		else 
			etNickName.setText(myglobal.user.getnickName());
			
		if ( myglobal.user.getsex() == 0 ) {
			ivMale.setImageResource(R.drawable.icon_sex_check_off1);
			ivFemale.setImageResource(R.drawable.icon_sex_check_off1);
			LinearLayout l_woman = (LinearLayout) findViewById(R.id.l_woman);
			l_woman.setVisibility(View.VISIBLE);			
		}
		else if ( myglobal.user.getsex() == 1 ) {
			ivMale.setImageResource(R.drawable.icon_sex_check_on1);
			ivFemale.setImageResource(R.drawable.icon_sex_check_off1);
			
			LinearLayout l_woman = (LinearLayout) findViewById(R.id.l_woman);
			l_woman.setVisibility(View.VISIBLE);			
			tvThorax.setText("");
			tvWaist.setText("");
			tvButtocks.setText("");
		}
		else if ( myglobal.user.getsex() == 2 ) {
			ivMale.setImageResource(R.drawable.icon_sex_check_off1);
			ivFemale.setImageResource(R.drawable.icon_sex_check_on1);
		
			LinearLayout l_woman = (LinearLayout) findViewById(R.id.l_woman);
			l_woman.setVisibility(View.VISIBLE);			

			if (myglobal.user.getbustSize() == 0)
				tvThorax.setText("");
			else
				tvThorax.setText(String.valueOf(myglobal.user.getbustSize()) + "cm");
			
			if (myglobal.user.getwaistSize() == 0)
				tvWaist.setText("");
			else
				tvWaist.setText(String.valueOf(myglobal.user.getwaistSize()) + "cm");
			
			if (myglobal.user.getsacralSize() == 0)
				tvButtocks.setText("");
			else
				tvButtocks.setText(String.valueOf(myglobal.user.getsacralSize()) + "cm");
		}
		
		// A zero age, height, weight or education shows the 未定 placeholder instead of a number.
		if (myglobal.user.getage() == 0)
			tvAge.setText("未定");
		else
			tvAge.setText(MyUtil.getStringN(myglobal.user.getage(), 0) + "岁");

		if (myglobal.user.getheight() == 0)
			tvHeight.setText("未定");
		else
			tvHeight.setText(MyUtil.getStringN(myglobal.user.getheight(), 0) + "cm");
		if (myglobal.user.getweight() == 0)
			tvWeight.setText("未定");
		else
			tvWeight.setText(MyUtil.getStringN(myglobal.user.getweight(), 0) + "公斤");
		
		// Education codes 1 to 6 follow the same order as arrayEdu; a code above 6 leaves the
		// previous text in place.
		if (myglobal.user.geteducation() == 0)
			tvEdu.setText("未定");
		else if (myglobal.user.geteducation() == 1)
			tvEdu.setText("初中");
		else if (myglobal.user.geteducation() == 2)
			tvEdu.setText("高中");
		else if (myglobal.user.geteducation() == 3)
			tvEdu.setText("大专");
		else if (myglobal.user.geteducation() == 4)
			tvEdu.setText("本科");
		else if (myglobal.user.geteducation() == 5)
			tvEdu.setText("硕士");
		else if (myglobal.user.geteducation() == 6)
			tvEdu.setText("博士");

		if (myglobal.user.getbirthName().equals(""))
			tvNative.setText("未定");
		else
			tvNative.setText(myglobal.user.getbirthName());
	}
    
    /**
     * A negative price blanks the field; zero or more is formatted by MyUtil.getStringN with 2 as
     * its second argument and given a 元 suffix.
     */
    private void set_Price() {
		if ( myglobal.user.getprice() < 0.0)
			tvPrice.setText("");
		else
			tvPrice.setText(MyUtil.getStringN(myglobal.user.getprice(), 2) + "元");
	}
    
	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before onCreate reached the registration.
		if (myReceiverPhoto != null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiverPhoto);
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.btnCancel:
			loSelCity.setVisibility(View.GONE);
			break;
		case R.id.iv_photo:
			startImagePicker();
			break;
		case R.id.btnSave:
	    	// Wheel positions are turned back into areaIdx values through the parallel arrays; an
	    	// out-of-range position becomes 0, which showNative renders as an empty name.
	    	int curSheng = sheng.getCurrentItem();
	    	int curShi = shi.getCurrentItem();

	    	if ( curSheng >= 0 && curSheng < arrIntSheng.length )
	    		IdxSheng = arrIntSheng[curSheng];
	    	else
	    		IdxSheng =0;

	    	if ( curShi >= 0 && curShi < arrIntShi.length )
				IdxShi = arrIntShi[curShi];
			else
				IdxShi = 0;
			
			showNative();
			loSelCity.setVisibility(View.GONE);
			break;
		case R.id.llEdit:
			// The global woder_confirm flag is set before both editInfoActivity and
			// paymodeActivity are opened.
			myglobal.woder_confirm = true;
			
			Intent it = new Intent(mContext, editInfoActivity.class);
			startActivity(it);
			break;
		case R.id.llFemale:
			if (bEdit) {
				// Each sex row sets m_sex and redraws through showSubInfo, which turns the male
				// icon on only for m_sex 1.
				m_sex = 1;
				showSubInfo();
			}
			break;
		case R.id.llMale:
			if (bEdit) {
				m_sex = 0;
				showSubInfo();
			}
			break;
		case R.id.llThorax:
			// The dialog types are: 5, 6 and 7 for the three measurements, 1 for age, 2 for
			// height, 3 for weight and 4 for education.
			if (bEdit)
				showSelectDialog(5);
			break;
		case R.id.llWaist:
			if (bEdit)
				showSelectDialog(6);
			break;
		case R.id.llButtocks:
			if (bEdit)
				showSelectDialog(7);
			break;
		case R.id.llAge:
			if (bEdit)
				showSelectDialog(1);
			break;
		case R.id.llHeight:
			if (bEdit)
				showSelectDialog(2);
			break;
		case R.id.llWeight:
			if (bEdit)
				showSelectDialog(3);
			break;
		case R.id.llEdu:
			if (bEdit)
				showSelectDialog(4);
			break;
		case R.id.llNative:
			if (bEdit)
				loSelCity.setVisibility(View.VISIBLE);
			break;
		case R.id.llPaySetting:
			// Opened for a result with request code 66, so a RESULT_OK return makes
			// onActivityResult refresh the price.
			Intent it2 = new Intent(mContext, payinfo2Activity.class);
			it2.putExtra("call_type", "1");
			startActivityForResult(it2, 66);
			break;
		case R.id.llPayAccount:
			myglobal.woder_confirm = true;
			
			Intent it3 = new Intent(mContext, paymodeActivity.class);
			startActivity(it3);
			break;
		}
	}
	
	/**
	 * Its public signature with a View parameter fits a layout onClick handler; it ends editing
	 * and disables the nickname field again.
	 */
	public void btnOK_clicked(View view) {
		bEdit = false;
		etNickName.setEnabled(false);
	}
	
	/**
	 * Fills arrValue with rows that rise by one from a fixed start, so setSelectedValue can map a
	 * position back by adding that start. For example, row 3 of the age list reads "20岁", and 3 +
	 * 17 gives 20. An unknown type leaves the title empty and reuses whatever arrValue already
	 * holds.
	 */
	void showSelectDialog(final int type) {
		String title = "";
		if (type == 1) {
			title = "年龄";
			arrValue.clear();
			
			for (int i = 17; i <= 80; i++)
				arrValue.add(i + "岁");
		}
		else if (type == 2) {
			title = "身高";
			arrValue.clear();

			for (int i = 140; i <= 210; i++)
				arrValue.add(i + "cm");
		}
		else if (type == 3) {
			title = "体重";
			arrValue.clear();
			
			for (int i = 30; i <= 150; i++)
				arrValue.add(i + "公斤");
		}
		else if (type == 4) {
			title = "学历";
			arrValue.clear();
			
			for ( int i = 0; i < arrayEdu.length; i++ )
				arrValue.add(arrayEdu[i]);
		}
		else if (type == 5) {
			title = "胸围";
			arrValue.clear();
			
			for (int i = 30; i <= 150; i++)
				arrValue.add(i + "cm");
		}
		else if (type == 6) {
			title = "腰围";
			arrValue.clear();
			
			for (int i = 30; i <= 150; i++)
				arrValue.add(i + "cm");
		}
		else if (type == 7) {
			title = "臀围";
			arrValue.clear();
			
			for (int i = 30; i <= 150; i++)
				arrValue.add(i + "cm");
		}
		
		String[] arrayTemp = arrValue.toArray(new String[0]);
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(arrayTemp, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// type is captured as final, so the listener knows which field the tapped
						// row belongs to.
						selected_index = type;
						selected_position = which;
						setSelectedValue();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setThread_flag(false);
					}
				})
				.create();
		alertDialog.show();
	}
	
	/**
	 * The offsets must match the loop starts in showSelectDialog: 17 for age, 140 for height, and
	 * 30 for weight and the measurements. Education adds 1 because its codes start at 1, so row 0
	 * (初中) becomes code 1.
	 */
	void setSelectedValue() {
		if (selected_index == 1)
			m_age = selected_position + 17;
		else if (selected_index == 2)
			m_height = selected_position + 140;
		else if (selected_index == 3)
			m_weight = selected_position + 30;
		else if (selected_index == 4)
			m_edu = selected_position + 1;
		else if (selected_index == 5)
			m_Thorax = selected_position + 30;
		else if (selected_index == 6)
			m_Waist = selected_position + 30;
		else if (selected_index == 7)
			m_Buttocks = selected_position + 30;
		
		showSubInfo();
	}
	
	/**
	 * Only positive values overwrite a view, so fields the user never picked keep the text from
	 * set_detailData. The education bounds check keeps arrayEdu[m_edu - 1] within indexes 0 to 5,
	 * and the measurements are shown as bare numbers.
	 */
	void showSubInfo() {
		if (m_age > 0)
			tvAge.setText(m_age + "岁");

		if (m_height > 0)
			tvHeight.setText(m_height + "cm");
		
		if (m_weight > 0)
			tvWeight.setText(m_weight + "公斤");

		if ( m_edu > 0 && m_edu <= arrayEdu.length )
			tvEdu.setText(arrayEdu[m_edu - 1]);
		
		if (m_Thorax > 0)
			tvThorax.setText(String.valueOf(m_Thorax));
		
		if (m_Waist > 0)
			tvWaist.setText(String.valueOf(m_Waist));
		
		if (m_Buttocks > 0)
			tvButtocks.setText(String.valueOf(m_Buttocks));
		
		if (m_sex == 1) {
			ivMale.setImageResource(R.drawable.icon_sex_check_on1);
			ivFemale.setImageResource(R.drawable.icon_sex_check_off1);
		} else {
			ivMale.setImageResource(R.drawable.icon_sex_check_off1);
			ivFemale.setImageResource(R.drawable.icon_sex_check_on1);
		}
	}

	/**
	 * Loads the tb_area rows whose parentIdx matches. Type 1 rebuilds the sheng arrays and type 2
	 * the shi arrays, each sized from the cursor count so that positions stay aligned. A null
	 * cursor leaves the previous arrays untouched.
	 */
	public void getCityData(int parentIdx, int type) {
		String strSql = "select * from tb_area where parentIdx='" + parentIdx + "'";
		Cursor cursor = myglobal.dbAdp.execQuery(strSql);

		if (cursor != null) {
			int cnt = cursor.getCount();

			if (type == 1) {
				arrSheng = new String[cnt];
				arrIntSheng = new int[cnt];
			} else if (type == 2) {
				arrShi = new String[cnt];
				arrIntShi = new int[cnt];
			}

			int i = 0;
			while (cursor.moveToNext()) {
				// Stops before writing past the arrays that were sized from getCount.
				if (i >= cnt)
					return;

				if (type == 1) {
					arrSheng[i] = cursor.getString(cursor.getColumnIndex("areaName"));
					arrIntSheng[i] = cursor.getInt(cursor.getColumnIndex("areaIdx"));
				} else if (type == 2) {
					arrShi[i] = cursor.getString(cursor.getColumnIndex("areaName"));
					arrIntShi[i] = cursor.getInt(cursor.getColumnIndex("areaIdx"));
				}
				i++;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Linear search that returns the first matching position or -1; for example, {11, 12, 13}
	 * searched for 12 gives 1.
	 */
	private int getIndexOfArray(int[] arrInt, int value) {
		int idx = -1;
		for (int i = 0; i < arrInt.length; i++) {
			if (arrInt[i] == value) {
				idx = i;
				break;
			}
		}
		return idx;
	}
	
	/**
	 * Returns the areaName of the first row with that areaIdx. It returns an empty string without
	 * querying for 0, and also when the cursor is null or has no row.
	 */
	private String getAreaName(int idx) {
		String areaName = "";
		
		if ( idx == 0 )
			areaName = "";
		else {
			String strSql = "select * from tb_area where areaIdx='" + idx + "'";
			Cursor cursor = myglobal.dbAdp.execQuery(strSql);
			if ( cursor == null )
				areaName = "";
			else {
				if (cursor.moveToNext())
					areaName = cursor.getString(cursor.getColumnIndex("areaName"));
				
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return areaName;
	}

	/**
	 * An out-of-range index does nothing, leaving the previous shi list. Otherwise it rebuilds shi
	 * from the children of that sheng row and resets it to the first child.
	 */
	private void updateWheelShi(int index) {
		if ( index >= 0 && index < arrIntSheng.length ) {
			getCityData(arrIntSheng[index], 2);
			
			ArrayWheelAdapter<String> adapter =	new ArrayWheelAdapter<String>(this, arrShi);
			adapter.setTextSize(18);
			shi.setViewAdapter(adapter);
			if (arrShi.length > 0)
				shi.setCurrentItem(0);
		}
	}
	
	private void showNative() {
		// Joins the two names with a space, so when both are 0 the text is a single space.
		tvNative.setText(getAreaName(IdxSheng) + " " + getAreaName(IdxShi));
	}
	
    /**
     * MODE_SINGLE means onActivityResult only uses the first entry of select_result, even though a
     * maximum of 9 is passed.
     */
    private void startImagePicker() {
        int maxNum = 9;
        boolean showCamera = true;
        int selectedMode = MultiImageSelectorActivity.MODE_SINGLE;
        
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode", selectedMode);
        if (mSelectPath != null && mSelectPath.size() > 0)
            intent.putExtra("default_list", mSelectPath);
        
        startActivityForResult(intent, REQUEST_IMAGE);
    }
	
    /**
     * Asks for a 1:1 scaled crop written to destFile; the result comes back under
     * REQUEST_CODE_CROP_IMAGE with the path in the image-path extra.
     */
    private void startCropImage(String srcFile, String destFile) {
        Intent intent = new Intent(this, MyCropImage.class);
        intent.putExtra("image-path", srcFile);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("dest-path", destFile);
        intent.putExtra("originalEnabled", false);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 66 comes from the pay-settings row and only refreshes the price shown.
		if (requestCode == 66) {
			if (resultCode == RESULT_OK)
				set_Price();
		}
		else if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				mSelectPath = data.getStringArrayListExtra("select_result");
				if (mSelectPath != null && mSelectPath.size() > 0) {
					String filePath = mSelectPath.get(0);
					
					// The crop output always goes to the same temp name under the cache path.
					String destFilePath = MyGlobal.cache_path + PORTAIT_TEMP;
					startCropImage(filePath, destFilePath);
				}
			}
		}
		else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("image-path");
				if (path != null) {
			        mSrcFile = new File(path);
			        // compressImage rewrites the cropped file in place when it is larger than 600
			        // KB.
			        compressImage(new File(mSrcFile.toString()));
			        // back_f false makes the upload go to changeUserPhoto, and makes
			        // getOneItemFromResult store the result as the photo rather than the
			        // background.
			        myglobal.back_f = false;

			        // Chosen once: external storage when it is mounted, otherwise the app's files
			        // directory, under the same file name.
			        if (mDestFile == null) {
				        String state = Environment.getExternalStorageState();
				        if (Environment.MEDIA_MOUNTED.equals(state))
				            mDestFile = new File(Environment.getExternalStorageDirectory(), "gs_temp.jpg");
				        else
				            mDestFile = new File(getFilesDir(), "gs_temp.jpg");
			        }
			        
		            // A nonzero rotation degree reported for the source file means the rotated
		            // bitmap is saved; otherwise the file is copied unchanged, and a failed copy
		            // shows a toast and abandons the upload.
		            int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
		            if (degree != 0) {
		            	Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
		            	ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());
		            }
		            else
		                try {
							ChatUtil.copy(mSrcFile.getPath(), mDestFile.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "用户的头像上传失败。", Toast.LENGTH_SHORT).show();
							return;
						}

		            if (!"".equals(mDestFile.getAbsolutePath()) || mDestFile != null) {
		                selImagePath = mDestFile.getAbsolutePath();

		                // page_f1 marks an upload in progress. It is set here and cleared by
		                // onPostExecute, by a failed request in doInBackground and by a failed
		                // parse in getOneItemFromResult; while it is true, a new crop result
		                // starts no upload.
		                if (!myglobal.page_f1) {
				            myglobal.page_f1 = true;
		                    
		    				// The upload needs both a file path and a login token; without them no
		    				// dialog is built and no task is started.
		    				if (!selImagePath.equals("") && !myglobal.user.gettoken().equals("")) {
		        				mProgressDialog = new ProgressDialog(this);
		        				mProgressDialog.setMessage("上传中！");
		        				mProgressDialog.setIndeterminate(false);
		        				mProgressDialog.setCanceledOnTouchOutside(false);
		        				mProgressDialog.setCancelable(false);
		        				// A maximum of 100 matches the percentages that the upload task
		        				// publishes.
		        				mProgressDialog.setMax(100);
		        				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        				
		    			        HttpMultiPartPost mHttpMultiPartPost = new HttpMultiPartPost();
		    			        // The argument is not read; doInBackground picks the URL from
		    			        // back_f.
		    			        mHttpMultiPartPost.execute("");
			        		}
		                }
		            }
				}
			}
			else {
				// A cancelled or failed crop reopens the image selector.
				startImagePicker();
			}
		}
	}
	
	public static boolean compressImage(File imgFile) {
		boolean is_success = false;
		
		if (imgFile == null)
			return is_success;
		
		// The size is in whole kilobytes, because of integer division of the byte length.
		final int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
		try {
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);

		    // Files above 600 KB are re-encoded with a quality that shrinks as the size grows
		    int quality = 0;
		    // A 1200 KB file gives 60000 / 1200 = 50. Files of 600 KB or less keep 100 and are not
		    // rewritten, and files over 60000 KB would give 0, so the quality is raised to 1.
		    if ( file_size <= 600)
		    	quality = 100;
		    else if ( 60000 / file_size == 0)
		    	quality = 1;
		    else
		    	quality = 60000 / file_size;
		    
		    FileOutputStream out = null;
		    // When it runs, the compressed JPEG overwrites the original file. The method returns
		    // false only for a null file, a failing close or an exception that escapes the outer
		    // try.
		    if (quality < 100) {
		    	try {
		    		out = new FileOutputStream(imgFile);
		    		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	} finally {
		    		try {
		    			out.close();
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			return is_success;
		    		}
		    	}
		    }
		    is_success = true;
		}
		catch (Exception e) {
		}
		return is_success;
	}
	
	/**
	 * Uploads selImagePath together with the user's token as a multipart POST. totalSize is set
	 * before the request is executed and is read by the progress callback on the same task.
	 */
	private class HttpMultiPartPost extends AsyncTask<String, Integer, String> {
		long totalSize;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mProgressDialog is built in onActivityResult just before execute, so it must already
            // exist when this runs.
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            httpClient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            
            HttpPost httpPost;
			// back_f selects the endpoint: changeBackground or changeUserPhoto.
			if ( myglobal.back_f )
				httpPost = new HttpPost(com.selrivo.controll.MyHttpConnection.server_url + "changeBackground");
			else
				httpPost = new HttpPost(com.selrivo.controll.MyHttpConnection.server_url + "changeUserPhoto");
            
        	String s;
            try {
                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // This yields a percentage of the full body; for example, 51200 of 204800
                        // bytes gives 25. pro_count keeps the same count in KB for the message.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                        pro_count = (int)num / 1024;
                    }
                });
  
                multipartContent.addPart("token", new StringBody(myglobal.user.gettoken(), Charset.forName(CHARSET)));
                // The file part is named after the current time in milliseconds, with ".jpg"
                // appended.
                if (!selImagePath.equals(""))
                	multipartContent.addPart("file", new FileBody(new File(selImagePath), System.currentTimeMillis() + ".jpg", "image/jpeg", "utf-8"));
    
                // A content length of -1 (unknown) is handled in onProgressUpdate by a shorter
                // message.
                totalSize = multipartContent.getContentLength();                
                httpPost.setEntity(multipartContent);
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                // Fills the bar once the server has answered, whatever the last callback reported.
                publishProgress(100);
                
                s = EntityUtils.toString(response.getEntity());
            } 
            catch (Exception e) {
                e.printStackTrace();
    			myglobal.page_f1 = false;
            	// A failed request returns a non-null placeholder, so onPostExecute still runs its
            	// cleanup.
            	s = "0";
            }
            return s;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // With an unknown total, the message shows the raw progress value with a KB label;
            // otherwise it shows KB sent out of KB total.
            mProgressDialog.setProgress(progress[0]);
            if ( totalSize == -1 )
            	mProgressDialog.setMessage("上传中！(" + progress[0] + "KB)");
            else
            	mProgressDialog.setMessage("上传中！(" + pro_count + "KB/" + Integer.toString((int)(totalSize / 1024)) + "KB)");
        }
        
        @Override
        protected void onPostExecute(String response) {
			// Only a result of "1" from getOneItemFromResult counts as success. Success broadcasts
			// USERPhoto, which the receiver turns into set_Photo. In both cases the uploaded temp
			// file is deleted and page_f1 is cleared.
			mProgressDialog.hide();

            if (response != null) {
            	String ret = getOneItemFromResult(response);            	
        		if (ret.equals("1")) {
                	Toast.makeText(mContext, "用户的头像上传成功！", Toast.LENGTH_SHORT).show();

                	Intent theIntent = new Intent("com.star.teyue.action.USERPhoto");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
        		}
        		else {
        			Toast.makeText(mContext, "用户的头像上传失败。", Toast.LENGTH_SHORT).show();
        		}
            	
        		File f = new File(selImagePath);
        		if(f.exists()) {
				    f.delete();
        		}
        		
    			myglobal.page_f1 = false;
            }
        }
    }
    
    /**
     * Parses the server reply as JSON and returns "1" or "-1". A missing status or status "1"
     * counts as success: status and strMsg are copied to myglobal, the "file" value becomes the
     * background or the photo according to back_f, and SEAVUSERINFO is broadcast. For example,
     * with back_f false, {"status":"1","file":"a.jpg"} sets the photo to a.jpg and returns "1".
     */
    private String getOneItemFromResult(String content) {
    	String result = "-1";

    	Object statusObj = null;
    	JSONObject jsContentObj = null;    	
    	try {
    		jsContentObj = JSON.parseObject(content);
    	} catch (Exception e) {
			myglobal.page_f1 = false;
    		return result;
    	}
		
    	// A null parse result also clears page_f1, just like a parse exception.
    	if ( jsContentObj == null ) {
			myglobal.page_f1 = false;
			return result;
    	}
    	else
    		statusObj = jsContentObj.getString("status");
    	
    	if ( statusObj == null || statusObj.equals("1") ) {
			myglobal.status = jsContentObj.getString("status");
			myglobal.strMsg = (String) jsContentObj.get("strMsg");

			if ( myglobal.back_f )
				myglobal.user.setbackground((String) jsContentObj.get("file"));
			else
				myglobal.user.setphoto((String) jsContentObj.get("file"));
			
			Intent theIntent = new Intent("com.star.teyue.action.SEAVUSERINFO");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			
			result = "1";
    	}
    	else {
			// Any other status still copies status and strMsg to myglobal, but leaves the user
			// untouched and returns "-1".
			myglobal.status = jsContentObj.getString("status");
			myglobal.strMsg = (String) jsContentObj.get("strMsg");
    	}
    	return result;
	}
	
	/**
	 * The two checks are independent, so each known action triggers only its own refresh, and a
	 * null intent or action is ignored.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent != null && intent.getAction() != null ) {
				if ( intent.getAction().equals("com.star.teyue.action.USERPhoto") )
					set_Photo();
				
				if ( intent.getAction().equals("com.star.teyue.action.USERINFO") )
					set_detailData();
			}
		}
	}
}
