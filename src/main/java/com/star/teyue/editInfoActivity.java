/*
 * Lets the user edit their profile: nickname, sex, age, height, weight, education, native province
 * and city, body measurements, and a grid of up to ten photos. set_detailData copies myglobal.user
 * into the views and the m_ fields. List dialogs and a province/city wheel pair change those
 * fields; the wheels read the local tb_area table through getCityData. btnComplete_clicked
 * validates the fields, then uploads each newly picked local photo one at a time through
 * HttpMultiPartPost, collecting the returned server paths in upFile. sendUserInfo then posts the
 * profile, and the handler copies the saved values back into myglobal.user, broadcasts the change
 * and moves on. The shared flags myglobal.page_f and page_f1 block a second submit and overlapping
 * uploads until a reply or a failure clears them.
 */
package com.star.teyue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import org.selrivo.wheel.widget.OnWheelChangedListener;
import org.selrivo.wheel.widget.OnWheelScrollListener;
import org.selrivo.wheel.widget.WheelView;
import org.selrivo.wheel.widget.adapters.ArrayWheelAdapter;
import org.selrivo.widget.ExpandableHeightGridView;

/**
 * Registers itself as the click listener for most of its views, so onClick below dispatches by
 * view id and, for grid tiles, by tag.
 */
public class editInfoActivity extends MyBaseActivity {

	ImageView ivMale, ivFemale;
	TextView tvAge, tvHeight, tvWeight, tvSchool, tvNative, tvThorax, tvWaist, tvButtocks;
	EditText tvName;
	LinearLayout loSelCity;
	
	/**
	 * Index i holds the label for education code i + 1; both the education dialog and showSubInfo
	 * rely on that offset.
	 */
	final String[] arrayEdu = { "初中", "高中", "大专", "本科", "硕士", "博士" };
	/**
	 * Reused option buffer; showSelectDialog clears and refills it for each dialog type.
	 */
	ArrayList<String> arrValue = new ArrayList<String>();
	/**
	 * Dialog type (1 to 7) of the last choice; setSelectedValue reads it together with
	 * selected_position, the chosen row.
	 */
	int selected_index = 0;
    int colWidth;
    /**
     * Per-row height that updateFileAdp uses for the grid, computed in initView.
     */
    int m_itemWidth = 0;
    int selected_position = 0;
    /**
     * Zero means not set; btnComplete_clicked refuses to submit while age, height, weight,
     * education or sex is still zero, while measurements are sent as 0.
     */
    int m_age = 0;
    int m_height = 0;
    int m_weight = 0;
    int m_edu = 0;
    int m_Thorax = 0;
    int m_Waist = 0;
    int m_Buttocks = 0;
    /**
     * 0 is unset, 1 marks ivMale as checked and 2 marks ivFemale; only 2 allows the measurement
     * dialogs.
     */
    int m_sex = 0;
    /**
     * Kilobytes sent so far, updated by the upload's progress listener.
     */
    int pro_count=0;
	
    /**
     * These hold tb_area areaIdx values, not wheel positions; getIndexOfArray turns them into
     * positions and btnSave turns positions back into ids.
     */
    int IdxSheng = 0;
    int IdxShi = 0;
    WheelView sheng, shi;
    
    /**
     * Parallel arrays: arrSheng[i] is the display name for the id arrIntSheng[i]; getCityData
     * refills them, type 1 for provinces and type 2 for cities.
     */
    int[] arrIntSheng; // 省市编号
    String[] arrSheng;
    int[] arrIntShi; // 省市编号
    String[] arrShi;

    /**
     * True while the province wheel is being dragged, so the city wheel is reloaded once when the
     * scroll ends rather than on every item passed.
     */
    boolean scrollingSheng;
    
    /**
     * image_end turns true once the last local photo has uploaded, which lets onPostExecute call
     * sendUserInfo.
     */
    boolean image_end = false;
    boolean prog_f=true;

    /**
     * Order matters: initView binds the views that set_detailData fills, and set_detailData sets
     * IdxSheng and IdxShi before the wheels are positioned from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);

        initView();
        set_detailData();
        
        // Top-level areas (provinces) are the rows whose parentIdx is 0.
        getCityData(0, 1);
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);
		scrollView.setVerticalScrollBarEnabled(false);
		 
		sheng.setVisibleItems(5);
		
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, arrSheng);
		adapter.setTextSize(18);
		sheng.setViewAdapter(adapter);

		// A stored province id that is not in the table gives -1, so the wheel falls back to
		// position 0, the first province.
		int pos1 = getIndexOfArray(arrIntSheng, IdxSheng);
		if (pos1 < 0 || pos1 >= arrIntSheng.length) {
			pos1 = 0;
		}
		
		if (arrIntSheng.length > 0) {
			sheng.setCurrentItem(pos1);
			// updateWheelShi reloads the city arrays for this province and resets the city wheel
			// to 0, so the saved city has to be looked up afterwards, in the new arrIntShi.
			updateWheelShi(pos1);
			
			int pos2 = getIndexOfArray(arrIntShi, IdxShi);
			if (pos2 < 0 || pos2 >= arrIntShi.length) {
				pos2 = 0;
			}
			
			if (arrIntShi.length > 0) {
				shi.setCurrentItem(pos2);
			}
		}

		// sheng
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// Fires on each item step; while a drag is in progress the city reload waits for
			// onScrollingFinished.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrollingSheng) {
					updateWheelShi(newValue);
				}
			}
		};

    	sheng.addChangingListener(listener);
    	
    	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrollingSheng = true;
			}

			// Reloads the cities once for the province the wheel stopped on.
			public void onScrollingFinished(WheelView wheel) {
				scrollingSheng = false;
				updateWheelShi(sheng.getCurrentItem());

			}
		};
		
		sheng.addScrollingListener(scrollListener);

		gvGrid = (ExpandableHeightGridView) findViewById(R.id.gvGrid);
		gridAdapter = new GridAdapter(this);
		gvGrid.setAdapter(gridAdapter);
		
        // Fills the grid with the photos saved in the profile.
        updateFileAdp();
    }

    ExpandableHeightGridView gvGrid;

    GridAdapter gridAdapter = null;

    /**
     * mSelectPath is created with the field, so at start-up the visible branch runs and appends
     * the saved server paths. Height example: 5 photos plus the add tile make 6 items, ceil(6 / 4)
     * = 2 rows, so height = 2 * m_itemWidth + 10dp + 20dp.
     */
    void updateFileAdp() {
        if (mSelectPath==null) {
            gvGrid.setVisibility(View.GONE);
        } else {
        	gvGrid.setVisibility(View.VISIBLE);
        	splitImagePath();
        	
            if (gridAdapter==null) {
                gridAdapter = new GridAdapter(this);
            }

            gvGrid.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            ViewGroup.LayoutParams params = gvGrid.getLayoutParams();
            int rowCount = (int) Math.ceil((mSelectPath.size() + 1) / 4.0f);
            params.height = m_itemWidth * rowCount + MyUtil.convertDipToPixels(this, 10)*(rowCount - 1) + MyUtil.convertDipToPixels(this, 20);
        }
    }
    
    /**
     * introImgPath is the comma-joined list that sendUserInfo saves; each entry is appended
     * without clearing, so a caller reloading the list clears mSelectPath first, as the handler
     * does.
     */
    private void splitImagePath() {
    	if(!myglobal.user.getintroImgPath().equals(""))
    	{
			String[] split = myglobal.user.getintroImgPath().split(",");
	    	if(split!=null)
	    	{
		    	for (int i = 0; i < split.length; i++) {
		    		mSelectPath.add(split[i]);
				}
	    	}
    	}
    }

    /**
     * Shows one tile per path in mSelectPath followed by an add tile; the add tile disappears at
     * ten photos.
     */
    public class GridAdapter extends BaseAdapter {
        private Context mContext;
        public GridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Example: 3 paths give 4 tiles, the last being the add tile; with 10 paths there are
            // 10 tiles, matching maxNum in startImagePicker.
            return mSelectPath.size() == 10 ? mSelectPath.size() : mSelectPath.size() + 1;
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
            
            // Four columns with five 10dp gaps; at 1080px wide and 10dp = 30px, each tile is (1080
            // - 150) / 4 = 232px square.
            int width = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 10) * 5) / 4;
            holder.ivPhoto.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
            // The position is kept as a string tag so the delete listener reads the tile's current
            // position when clicked, not the one at creation.
            holder.ivDelete.setTag(position + "");

            // The add tile sends its click to the activity's onClick, where the "image" tag opens
            // the picker.
            if (position == mSelectPath.size()) {
            	holder.ivPhoto.setOnClickListener(editInfoActivity.this);
            	holder.ivPhoto.setTag("image");
            	imageLoader.displayImage("drawable://" + R.drawable.icon_add_photo, holder.ivPhoto, optionsPortrait);
                holder.ivDelete.setVisibility(View.INVISIBLE);
            } else {
            	holder.ivPhoto.setTag(position+"");
            	holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	int pos = MyUtil.getIntFromString((String)v.getTag());
						goGallery(pos);
                    }
                });
                
            	holder.ivDelete.setVisibility(View.VISIBLE);
            	holder.ivDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	int pos = MyUtil.getIntFromString((String)v.getTag());
                    	// Guards against a tag left over from a recycled view pointing past the
                    	// end of the list.
                    	if (pos < mSelectPath.size()) {
                            mSelectPath.remove(pos);
                            // Rebuilds the server and local subsets from what remains, so a
                            // deleted photo is neither uploaded nor saved in introImgPath.
                            oldPath.clear();
                            recentSelectPath.clear();
                            recentSelImg();
                        }
                        
                        gridAdapter.notifyDataSetChanged();
                    }
                });
            	
            	String path = mSelectPath.get(position);
            	// Paths starting with "uploads/" are server paths, shown through a 100dp crop URL
            	// (getCropPath1 when the path already carries a scheme); any other path is a local
            	// file from the picker.
            	if(path.startsWith("uploads/"))
            	{
            		String size = MyUtil.convertDipToPixels(mContext, 100)+"";
            	    if(path.indexOf("://")<0) path = myglobal.getCropPath(path, size, size);
            	    else path = myglobal.getCropPath1(path, size, size);
            	}
            	else path = "file://"+path;
            	
            	imageLoader.displayImage(path, holder.ivPhoto, optionsBanner);
            }
            return convertView;
        }
    }

    private class Holder {
        public ImageView ivDelete;
        public ImageView ivPhoto;
    }

    /**
     * The sex choices are wired only while the stored sex is 0, so once a sex has been saved it
     * can no longer be changed here.
     */
    void initView() {
    	TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("T E Y U E");
    	((RelativeLayout)findViewById(R.id.r_Back)).setOnClickListener(this);
    	((ImageView)findViewById(R.id.ivAge)).setOnClickListener(this);
    	((ImageView)findViewById(R.id.ivHeight)).setOnClickListener(this);
    	((ImageView)findViewById(R.id.ivWeight)).setOnClickListener(this);
    	((ImageView)findViewById(R.id.ivSchool)).setOnClickListener(this);
    	((ImageView)findViewById(R.id.ivNative)).setOnClickListener(this);
    	if(myglobal.user.getsex()==0)
    	{
	    	((ImageView)findViewById(R.id.ivMale)).setOnClickListener(this);
	    	((TextView)findViewById(R.id.tvMale)).setOnClickListener(this);
	    	((ImageView)findViewById(R.id.ivFemale)).setOnClickListener(this);
	    	((TextView)findViewById(R.id.tvFemale)).setOnClickListener(this);
    	}
    	((ImageView)findViewById(R.id.ivThorax)).setOnClickListener(this);
    	((ImageView)findViewById(R.id.ivWaist)).setOnClickListener(this);
    	((ImageView)findViewById(R.id.ivButtocks)).setOnClickListener(this);
    	

		tvName = (EditText) findViewById(R.id.tvName);
		ivMale = (ImageView) findViewById(R.id.ivMale);
		ivFemale = (ImageView) findViewById(R.id.ivFemale);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvHeight = (TextView) findViewById(R.id.tvHeight);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		tvSchool = (TextView) findViewById(R.id.tvSchool);
		tvNative = (TextView) findViewById(R.id.tvNative);
		tvThorax = (TextView) findViewById(R.id.tvThorax);
		tvWaist = (TextView) findViewById(R.id.tvWaist);
		tvButtocks = (TextView) findViewById(R.id.tvButtocks);
		
		loSelCity = (LinearLayout) findViewById(R.id.loSelCity);
		
		sheng = (WheelView) findViewById(R.id.sheng);
		shi = (WheelView) findViewById(R.id.shi);
		
    	((Button)findViewById(R.id.btnCancel)).setOnClickListener(this);
    	((Button)findViewById(R.id.btnSave)).setOnClickListener(this);
    	
    	// Screen width minus 80dp, split across four columns, serves as the per-row height in
    	// updateFileAdp.
    	m_itemWidth = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(this, 80)) / 4;
    }
    
    /**
     * A zero in the stored profile leaves the view blank and the m_ field at 0, so validation will
     * ask for it again. Measurements are loaded only for sex 2 and blanked for sex 1.
     */
    private void set_detailData() {
		
		/*-------- 昵称 --------*/
		if(myglobal.user.getnickName().equals("")) tvName.setText("");
		else tvName.setText(myglobal.user.getnickName());
		

		/*-------- 性别 --------*/
		if(myglobal.user.getsex()==0){
			// These are the drawables ending in 1; showSubInfo switches to the versions without
			// the suffix once a field is chosen.
			ivMale.setImageResource(R.drawable.icon_sex_check_off1);
	        ivFemale.setImageResource(R.drawable.icon_sex_check_off1);
	        m_sex = 0;
       	}else if(myglobal.user.getsex()==1) {
       		ivMale.setImageResource(R.drawable.icon_sex_check_on1);
        	ivFemale.setImageResource(R.drawable.icon_sex_check_off1);
        	tvThorax.setText("");
        	tvWaist.setText("");
			tvButtocks.setText("");
			m_sex = 1;
        }else if(myglobal.user.getsex()==2) {
        	m_sex = 2;
        	ivMale.setImageResource(R.drawable.icon_sex_check_off1);
        	ivFemale.setImageResource(R.drawable.icon_sex_check_on1);
			if(myglobal.user.getbustSize()==0) tvThorax.setText("");
			else{
				tvThorax.setText(myglobal.user.getbustSize()+"");
				m_Thorax = myglobal.user.getbustSize();
			}
			if(myglobal.user.getwaistSize()==0) tvWaist.setText("");	
			else{
				tvWaist.setText(myglobal.user.getwaistSize()+"");
				m_Waist = myglobal.user.getwaistSize();
			}
			if(myglobal.user.getsacralSize()==0) tvButtocks.setText("");
			else{
				tvButtocks.setText(myglobal.user.getsacralSize()+"");
				m_Buttocks = myglobal.user.getsacralSize();
			}
		}
		/*-------- 年龄 --------*/
		if(myglobal.user.getage()==0) tvAge.setText("");
		else{
			tvAge.setText(MyUtil.getStringN(myglobal.user.getage(),0) + "岁");
			m_age = myglobal.user.getage();
		}
		/*-------- 身高 --------*/
		if(myglobal.user.getheight()==0) tvHeight.setText("");
		else{
			tvHeight.setText(MyUtil.getStringN(myglobal.user.getheight(),0) + "cm");
			m_height = myglobal.user.getheight();
		}
		/*-------- 体重 --------*/
		if(myglobal.user.getweight()==0) tvWeight.setText("");
		else{
			tvWeight.setText(MyUtil.getStringN(myglobal.user.getweight(),0) + "公斤");
			m_weight = myglobal.user.getweight();
		}
		/*-------- 学历 --------*/
		if(myglobal.user.geteducation()==1){
			m_edu = 1;
			tvSchool.setText("初中");
		}else if(myglobal.user.geteducation()==2){
			m_edu = 2;
			tvSchool.setText("高中");
		}else if(myglobal.user.geteducation()==3){
			m_edu = 3;
			tvSchool.setText("大专");
		}else if(myglobal.user.geteducation()==4){
			m_edu = 4;
			tvSchool.setText("本科");
		}else if(myglobal.user.geteducation()==5){
			m_edu = 5;
			tvSchool.setText("硕士");
		}else if(myglobal.user.geteducation()==6){
			m_edu = 6;
			tvSchool.setText("博士");
		}else{
			tvSchool.setText("");
		}
		/*-------- 籍贯 --------*/
		if(myglobal.user.getbirthName().equals("")) tvNative.setText("");
		else tvNative.setText(myglobal.user.getbirthName());
		IdxSheng = myglobal.user.getbirthDoID();
		IdxShi = myglobal.user.getbirthCityID();
	
    }
    
    
    
    
    /**
     * Back is intercepted so woder_confirm is cleared before finishing, the same as the r_Back
     * button.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			myglobal.woder_confirm = false;
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.r_Back: {
			myglobal.woder_confirm = false;
			finish();
		}break;
		case R.id.ivAge: {
			showSelectDialog(1);
		}break;
		case R.id.ivHeight: {
			showSelectDialog(2);
		}break;
		case R.id.ivWeight: {
			showSelectDialog(3);
		}break;
		case R.id.ivSchool: {
			showSelectDialog(4);
		}break;
		// Shows the province/city picker; btnCancel hides it without change and btnSave applies
		// the wheel positions.
		case R.id.ivNative: {
			loSelCity.setVisibility(View.VISIBLE);
			
		}break;
		case R.id.ivMale: case R.id.tvMale:
		{
			// Only a profile with no saved sex can choose one here; otherwise the click is
			// ignored.
			if(myglobal.user.getsex()==0){
				m_sex = 1;
				 showSubInfo();	
			} else return;
		}break;
		case R.id.ivFemale: case R.id.tvFemale:
		{
			if(myglobal.user.getsex()==0){
				m_sex = 2;
				showSubInfo();
			} else return;
		}break;
		case R.id.ivThorax:
		{
			// Measurement dialogs stay closed until a sex is picked, and are always closed for a
			// profile saved with sex 1.
			if (m_sex==0 || myglobal.user.getsex()==1) return;
			else {
				showSelectDialog(5);
			}
		}break;
		case R.id.ivWaist:
		{
			if (m_sex==0 || myglobal.user.getsex()==1) return;
			else {
				showSelectDialog(6);
			}
		}break;
		case R.id.ivButtocks:
		{
			if (m_sex==0 || myglobal.user.getsex()==1) return;
			else {
				showSelectDialog(7);
			}
		}break;
		case R.id.btnCancel:
		{
			loSelCity.setVisibility(View.GONE);
		}break;
		case R.id.btnSave:
		{
			// Wheel positions become area ids; an empty list or a bad position gives id 0, which
			// getAreaName shows as an empty name.
			int curSheng = sheng.getCurrentItem();
			int curShi = shi.getCurrentItem();
			
			if (curSheng >= 0 && curSheng < arrIntSheng.length) {
				IdxSheng = arrIntSheng[curSheng];
			} else {
				IdxSheng = 0;
			}
			
			if (curShi >= 0 && curShi < arrIntShi.length) {
				IdxShi = arrIntShi[curShi];
	        } else {
	        	IdxShi = 0;
	        }
			showNative();
			loSelCity.setVisibility(View.GONE);
		}break;
		}
		// Runs after the switch for any clicked view with a tag; the grid's add tile carries
		// "image", and both branches of the size test open the picker.
		if(v.getTag()!=null)
		{
			String tag = v.getTag().toString();
			if(tag.startsWith("image"))
			{
				int pos = MyUtil.getIntFromString(tag.substring(5));
				if(mSelectPath!=null)
				{
					if(mSelectPath.size()==pos)
					{
						startImagePicker();
					}else startImagePicker();
				}
			}
		}
	}
	
	void goGallery(int index) {
		ArrayList<String> arrTemp = new ArrayList<String>();
        for(String path : mSelectPath)
        {
        	if(!path.equals(""))
        	{
        		if(path.startsWith("uploads/"))
        		{
            		if(path.indexOf("://")<0) path = myglobal.getCropPath(path, MyGlobal.SCR_WIDTH+"", MyGlobal.SCR_HEIGHT+"");
            		else path = myglobal.getCropPath1(path, MyGlobal.SCR_WIDTH+"", MyGlobal.SCR_HEIGHT+"");
            		arrTemp.add(path);
            	}
    			else arrTemp.add("file://"+path);
        	}
        }

        Intent it = new Intent(this, ImageViewActivity.class);
        it.putExtra("index", index);
		it.putExtra("call_type", ImageViewActivity.IMAGE_Multi);
        it.putStringArrayListExtra("multiImages", arrTemp);
		// onActivityResult acts only on REQUEST_IMAGE, so nothing is read back from request 33.
		startActivityForResult(it, 33);
		
		arrTemp.clear();
	}
	
	/**
	 * Each option row's index is an offset from the start of its range: type 1 is age 17–80, 2
	 * height 140–210, 3 weight 30–150, 4 education, and 5–7 the measurements 30–150.
	 * setSelectedValue adds the same offsets back.
	 */
	void showSelectDialog(final int type) {
		String title = "";

		if (type == 1) {
			title = "年龄";
			arrValue.clear();
			for (int i = 17; i <= 80; i++) {
				arrValue.add(i + "岁");
			}

		} else if (type == 2) {
			title = "身高";
			arrValue.clear();
			for (int i = 140; i <= 210; i++) {
				arrValue.add(i + "cm");
			}
		} else if (type == 3) {
			title = "体重";
			arrValue.clear();
			for (int i = 30; i <= 150; i++) {
				arrValue.add(i + "公斤");
			}
		} else if (type == 4) {
			title = "学历";
			arrValue.clear();
			for (int i = 0; i < arrayEdu.length; i++) {
				arrValue.add(arrayEdu[i]);
			}
		}
		else if (type == 5) {
			title = "胸围";
			arrValue.clear();
			for (int i = 30; i <= 150; i++) {
				arrValue.add(i + "cm");
			}
		}
		else if (type == 6) {
			title = "腰围";
			arrValue.clear();
			for (int i = 30; i <= 150; i++) {
				arrValue.add(i + "cm");
			}
		}
		else if (type == 7) {
			title = "臀围";
			arrValue.clear();
			for (int i = 30; i <= 150; i++) {
				arrValue.add(i + "cm");
			}
		}
		
		// Copies the list into an array at the moment the dialog is built, since setItems takes an
		// array.
		final String[] arrayTemp = arrValue.toArray(new String[0]);
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setItems(arrayTemp, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stores the type and row before applying them, because setSelectedValue
						// reads both fields rather than parameters.
						selected_index = type;
						selected_position = which;
						setSelectedValue();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setThread_flag(false);
					}
				}).create();

		alertDialog.show();
	}

	/**
	 * Example: row 3 in the age dialog gives 17 + 3 = 20; row 0 in the education dialog gives code
	 * 1, shown as arrayEdu[0].
	 */
	void setSelectedValue() {
		if (selected_index == 1) {
            m_age = selected_position + 17;
		} else if (selected_index == 2) {
			  m_height = selected_position + 140;
		} else if (selected_index == 3) {
			 m_weight =  selected_position + 30;
		} else if (selected_index == 4) {
            m_edu = selected_position + 1;
		} else if (selected_index == 5) {
            m_Thorax = selected_position + 30;
		} else if (selected_index == 6) {
            m_Waist = selected_position + 30;
		} else if (selected_index == 7) {
            m_Buttocks = selected_position + 30;
		}
		showSubInfo();			
	}

	/**
	 * Writes only the fields above zero, so unset fields keep their text. Sex 1 greys the
	 * measurement fields and sex 2 turns them white; sex 0 leaves the icons and colours as they
	 * are.
	 */
	void showSubInfo() {
		if (m_age > 0) {
			tvAge.setText(m_age + "岁");
        }
		if (m_height > 0) {
			tvHeight.setText(m_height + "cm");
        }
		if (m_weight > 0) {
			tvWeight.setText(m_weight + "公斤");
        }
		if (m_edu > 0 && m_edu <= arrayEdu.length) {
			tvSchool.setText(arrayEdu[m_edu - 1]);
        }
		if (m_Thorax > 0) {
			tvThorax.setText(m_Thorax + "");
        }
		if (m_Waist > 0) {
			tvWaist.setText(m_Waist + "");
        }
		if (m_Buttocks > 0) {
			tvButtocks.setText(m_Buttocks + "");
        }
		if (m_sex == 1) {
			ivMale.setImageResource(R.drawable.icon_sex_check_on);
			ivFemale.setImageResource(R.drawable.icon_sex_check_off);
			tvThorax.setBackgroundColor(0xff98999b);
			tvWaist.setBackgroundColor(0xff98999b);
			tvButtocks.setBackgroundColor(0xff98999b);
		} else if (m_sex == 2) {
			ivMale.setImageResource(R.drawable.icon_sex_check_off);
			ivFemale.setImageResource(R.drawable.icon_sex_check_on);
			tvThorax.setBackgroundColor(0xffffffff);
			tvWaist.setBackgroundColor(0xffffffff);
			tvButtocks.setBackgroundColor(0xffffffff);
		}
	}
	
	/**
	 * Loads the children of parentIdx from tb_area. Type 1 reallocates the province arrays and
	 * type 2 the city arrays, each sized to the row count; if the query returns null, the arrays
	 * keep their previous contents.
	 */
	public void getCityData(int parentIdx, int type) {
		Cursor cursor = null;
		String strSql = "select * from tb_area where parentIdx='" + parentIdx + "'";
		
		if ((cursor = myglobal.dbAdp.execQuery(strSql)) != null) {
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
				if (i >= cnt) {
					return;
				}
				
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
	 * Linear search over the ids; returns -1 when the value is absent.
	 */
	private int getIndexOfArray(int[] arrInt, int value) {
		for (int i = 0; i < arrInt.length; i++) {
			if (arrInt[i] == value) {
				return i;
			}
		}
		
		return -1;
	}
	
	// 更新市
	private void updateWheelShi(int index) {
		// An index outside the province list leaves the city wheel unchanged.
		if (index >= 0 && index < arrIntSheng.length)
		{
			getCityData(arrIntSheng[index], 2);

			ArrayWheelAdapter<String> modAdapter = new ArrayWheelAdapter<String>(this, arrShi);
			modAdapter.setTextSize(18);
			shi.setViewAdapter(modAdapter);
		
			if (arrShi.length > 0) {
				// A new province always starts at its first city; onCreate overrides this
				// afterwards with the saved city.
				shi.setCurrentItem(0);
			}
		}
	}
	
	/**
	 * Looks up one name by areaIdx; id 0, a null cursor or no matching row all give an empty name.
	 */
	private String getAreaName(int idx) {
		String areaName = "";
		
		if (idx == 0) {
			areaName = "";
		} else {
			Cursor cursor = myglobal.dbAdp.execQuery("select * from tb_area where areaIdx='" + idx + "'");
			
			if (cursor == null) {
				areaName = "";
			} else {
				if (cursor.moveToNext()) {
					areaName = cursor.getString(cursor.getColumnIndex("areaName"));
				}
				
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return areaName;
	}

	/**
	 * Example: a province id with no name and a valid city give " " followed by the city name,
	 * which still passes the non-empty check after trim.
	 */
	private void showNative() {
		tvNative.setText(getAreaName(IdxSheng) + " " + getAreaName(IdxShi));
	}

    /**
     * Allows up to ten images with the camera offered, and passes the current list as default_list
     * so the picker returns the full new selection, which replaces mSelectPath.
     */
    private void startImagePicker() {
        int maxNum = 10;
        int selectedMode = 1;
        boolean showCamera = true;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode", selectedMode);

        /* Optional: Select default images list*/
        if(mSelectPath!=null && mSelectPath.size()>0)
        {
        	intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * mSelectPath holds every photo shown, both server paths (prefix "uploads/") and local files.
     * oldPath and recentSelectPath are its server and local subsets, rebuilt by recentSelImg.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();
	private ArrayList<String> oldPath = new ArrayList<String>();
    private ArrayList<String> recentSelectPath = new ArrayList<String>();
    public static final int REQUEST_IMAGE = 2;
    
    /**
     * The picker result replaces the whole list, so both subsets are cleared and split again
     * before the grid refreshes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                oldPath.clear();
                recentSelectPath.clear();
                recentSelImg();
                
                gridAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Partitions mSelectPath by the "uploads/" prefix, keeping order, and appends without
     * clearing. Example: ["uploads/a.jpg", "/sdcard/b.jpg"] adds uploads/a.jpg to oldPath and
     * /sdcard/b.jpg to recentSelectPath.
     */
    private void recentSelImg() {
    	if(mSelectPath.size()>0)
    	{
			for (int i = 0; i < mSelectPath.size(); i++) {
				if(mSelectPath.get(i).startsWith("uploads/")) oldPath.add(mSelectPath.get(i));
				else
				{
					recentSelectPath.add(mSelectPath.get(i));
				}
            }
    	}
		
		if(mSelectPath==null) mSelectPath = new ArrayList<String>();
	}
    
    /**
     * Index into recentSelectPath of the upload in flight; -1 until the first submit.
     */
    int uploadIndex = -1;

	/**
	 * Checks the fields in a fixed order and shows a message for the first one missing; at least
	 * four photos are needed. page_f stays true until a reply or failure clears it, so repeated
	 * taps are ignored meanwhile.
	 */
	public void btnComplete_clicked(View view) {
		if (StringUtils.isEmpty(tvName.getText().toString().trim())) {
			Toast.makeText(mContext, "请输入昵称！", Toast.LENGTH_SHORT).show();
		} else if (m_age == 0) {
			Toast.makeText(mContext, "请选择年龄！", Toast.LENGTH_SHORT).show();
		} else if (m_height == 0) {
			Toast.makeText(mContext, "请选择身高！", Toast.LENGTH_SHORT).show();
		} else if (m_weight == 0) {
			Toast.makeText(mContext, "请选择体重！", Toast.LENGTH_SHORT).show();
		} else if (m_edu == 0) {
			Toast.makeText(mContext, "请选择学历！", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(tvNative.getText().toString().trim())) {
			Toast.makeText(mContext, "请选择籍贯！", Toast.LENGTH_SHORT).show();
		} else if (m_sex == 0) {
			Toast.makeText(mContext, "请选择性别！", Toast.LENGTH_SHORT).show();
		} else if (mSelectPath.size()<4) {
			Toast.makeText(mContext, "请上传至少四张照片！", Toast.LENGTH_SHORT).show();
		} else if (!myglobal.page_f) {
			myglobal.page_f = true;
			if(recentSelectPath.size()>0)
			{
				// Resets the chain: upFile will collect the server path of each upload, and
				// page_f1 is cleared so sendFileUpload is allowed to start.
				image_end = false;
				uploadIndex = 0;
				upFile = "";
				myglobal.page_f1 = false;
				sendFileUpload(recentSelectPath.get(uploadIndex));	
			}else sendUserInfo();
		}
	}
    
    /**
     * page_f1 allows one upload at a time. The source is rotated or copied into one temp file
     * (gs_temp.jpg on external storage when mounted, otherwise the app files directory), which
     * every upload reuses. The chain therefore starts the next upload only after the previous
     * reply.
     */
    private void sendFileUpload(String strPath) {
		if (!myglobal.page_f1) {
			myglobal.page_f1 = true;

			mSrcFile = new File(strPath);

			if (mDestFile == null) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					mDestFile = new File(
							Environment.getExternalStorageDirectory(),
							"gs_temp.jpg");
				} else {
					mDestFile = new File(getFilesDir(), "gs_temp.jpg");
				}
			}

			// A photo with a rotation tag is decoded, rotated and saved; any other photo is copied
			// byte for byte.
			int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());

			if (degree != 0) {
				Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
				ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());
			} else {
				try {
					ChatUtil.copy(mSrcFile.getPath(),
							mDestFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 压缩图片: compressImage re-encodes the temp copy in place when it is larger than
			// 600KB; the picked file stays as it is.
			compressImage(mDestFile);

			if (!mDestFile.getAbsolutePath().equals("")
					|| mDestFile != null) {
				selImagePath = mDestFile.getAbsolutePath();
				if (prog_f) {
					prog_f = false;
					// prog_f makes sure only one progress dialog is shown across a chain of
					// uploads. The handler sets it back to true once the profile request returns,
					// and a failed upload does too.
					prog = ProgressDialog.show(this, "", "请稍等!", true);
				}
				 
				HttpMultiPartPost post = new HttpMultiPartPost();
				post.execute("");
			}
		}
	}
    
    /**
     * Size is in whole kilobytes. Up to 600KB nothing is rewritten; above that, quality = 60000 /
     * size, so 1500KB gives 40 and anything over 60000KB gives 0, raised to 1. Returns false for a
     * null file, a failing close or an exception reaching the outer catch; otherwise true, even
     * when no rewrite was needed.
     */
    public static boolean compressImage(File imgFile) {  
        boolean compress = false;  
        if(null == imgFile) {
            return compress;  
        }  
          
        int file_size = Integer.parseInt(String.valueOf(imgFile.length()/1024));  
      
        try { 
              BitmapFactory.Options options = new BitmapFactory.Options();
              options.inPreferredConfig = Bitmap.Config.ARGB_8888;              
              Bitmap bitmap =BitmapFactory.decodeFile(imgFile.getPath(),options);  
              // 文件大于600KB时降低图片质量重新压缩
                int quality = 100;
                if(600>=file_size)
                {
                	quality = 100;
                }else
                {
            		if(60000/file_size==0) quality = 1;
            		else quality = 60000/file_size;
                }
                // A file that cannot be decoded gives a null bitmap and is left untouched.
                if(quality<100 && bitmap != null)
                {
	                FileOutputStream fos =null;  
	                try {  
	                    // Opening the stream truncates the file, which is then overwritten with
	                    // the re-encoded JPEG.
	                    fos = new FileOutputStream(imgFile);  
	                } catch (Exception e) {  
	                    e.printStackTrace();  
	                }  
	                try {
	                	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
	                } catch (Exception e) {  
	                    e.printStackTrace();  
	                } finally {  
	                	try{ fos.close(); } catch(Exception e){ e.printStackTrace(); return compress; }
	                }  
                }
            compress = true;  
        } catch (Exception e) {  
        }  
          
        return compress;  
    }
    
    /**
     * mDestFile is created once and kept for every later upload; selImagePath is the path the
     * background task actually sends.
     */
    private File mDestFile = null;
	private File mSrcFile = null;
	String selImagePath = "";
	String img_file = "";
	/**
	 * Comma-joined server paths returned by this chain's uploads, built up in
	 * getOneItemFromResult.
	 */
	String upFile = "";
    
	ProgressDialog mProgressDialog;
	/**
	 * A new client is created for each upload inside doInBackground.
	 */
	public HttpClient httpClient;

	/**
	 * Posts one multipart request to server_url + "uploadFile" with token, kind "1" and the temp
	 * file under a timestamp name. The reply text is returned; on an exception the flags and
	 * dialog are cleared and "0" is returned.
	 */
	private class HttpMultiPartPost extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			{
				String response = "";
				try {
					HttpPost httpPost = null;
					
					httpClient = new DefaultHttpClient();
					HttpContext httpContext = new BasicHttpContext();
					
					httpPost = new HttpPost(
							MyHttpConnection.server_url + "uploadFile");

					CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
							new CustomMultiPartEntity.ProgressListener() {

								@Override
								public void transferred(long num) {
									// Percent of the body written so far: 300KB of a 1200KB body
									// gives 25.
									publishProgress((int) ((num / (float) totalSize) * 100));
									pro_count = (int) num/1024;
								}
							});

					// We use FileBody to transfer an image
					multipartContent.addPart("token", new StringBody(myglobal.user.gettoken(),
							Charset.forName("UTF-8")));
					multipartContent.addPart("kind", new StringBody("1",
							Charset.forName("UTF-8")));
					multipartContent
							.addPart("file",new FileBody(new File(selImagePath), System.currentTimeMillis()
									+ ".jpg", "image/jpeg", "utf-8"));
					// Set before execute so the progress listener has a total to divide by.
					totalSize = multipartContent.getContentLength();

					httpPost.setEntity(multipartContent);
					HttpResponse hResponse;
					 hResponse = httpClient.execute(httpPost, httpContext);
					 publishProgress(100);
					 response = EntityUtils.toString(hResponse.getEntity());
				} catch (Exception ex) {
					ex.printStackTrace();
					myglobal.page_f1 = false;
					myglobal.page_f = false;
					if (prog != null) {
						prog.dismiss();
						prog = null;
					}

					// onPostExecute hands this value to getOneItemFromResult like any other reply.
					response = "0";
				}
				return response;
			}
		}

		long totalSize;

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		/**
		 * Runs on the UI thread. getOneItemFromResult also records the returned file path, so it
		 * must run once per reply. Any result other than "1" ends the chain and shows a failure
		 * message when processAPIResultCommon allows it.
		 */
		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				String result = getOneItemFromResult(response);
				myglobal.page_f1 = false;
				if (!result.equals("1")) {
					myglobal.page_f = false;
					prog_f = true;
					if (prog != null) {
						prog.dismiss();
						prog = null;
					}
					if (MyUtil.processAPIResultCommon(mContext, result))
						Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Uploads are chained: each uploaded file starts the next local one, and a failed
				// one ends the chain. After the last one, the profile is sent.
				if(!image_end){
					// Example with three local photos: index 0 starts from btnComplete_clicked,
					// successes move to 1 and then 2, and after the third reply index 3 is not
					// below 3, so image_end is set and the profile is sent.
					uploadIndex++;
					if(recentSelectPath.size()>uploadIndex){
						image_end = false;
						sendFileUpload(recentSelectPath.get(uploadIndex));
						return;
					}else{
						image_end = true;
					}
				}
				if(image_end)sendUserInfo();
				
			}
		}
	}
	
	/**
	 * introImgPath is built as the kept server paths, followed by the newly uploaded paths, joined
	 * by commas. If both are empty, the raw selection is used. img_file is built anew on each call.
	 */
	private void sendUserInfo(){
		img_file = "";
		if (oldPath.size() > 0) {
			for (int i = 0; i < oldPath.size(); i++) {
				if (img_file.equals("")) {
					img_file = oldPath.get(i);
				} else
					img_file += ("," + oldPath.get(i));
			}
		}
		if(!upFile.equals("")){
			if (img_file.equals("")) {
				img_file = upFile;
			} else
				img_file += ("," + upFile);
		}
		
		if (img_file.equals("")) {
			for (int i = 0; i < mSelectPath.size(); i++) {
				if (img_file.equals("")) {
					img_file = mSelectPath.get(i);
				} else
					img_file += ("," + mSelectPath.get(i));
			}
		}
		
		// Sex and measurements are sent even when 0; birthName joins the two area names with "-",
		// so an unset city gives the province name followed by "-".
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("nickName", tvName.getText().toString().trim());
		params.put("age", String.valueOf(m_age));
		params.put("height", String.valueOf(m_height));
		params.put("weight", String.valueOf(m_weight));
		params.put("education", String.valueOf(m_edu));
		params.put("birthDoID", String.valueOf(IdxSheng));
		params.put("birthCityID", String.valueOf(IdxShi));
		params.put("birthName", getAreaName(IdxSheng)+"-"+getAreaName(IdxShi));
		params.put("sex", String.valueOf(m_sex));
		params.put("bustSize", String.valueOf(m_Thorax));
		params.put("waistSize", String.valueOf(m_Waist));
		params.put("sacralSize", String.valueOf(m_Buttocks));
		params.put("introImgPath", img_file);
		// The updateUserInfo reply is handled by its case in the handler.
		con.post(mContext, MyHttpConnection.updateUserInfo, params, handler);
	}

	@Override
	protected void onDestroy() {
		// Only defers to the base class; an upload or request still in flight is not cancelled
		// here.
		super.onDestroy();
	}

	/**
	 * Returns "-1" when the reply is not a JSON object, after clearing the dialog and both flags.
	 * Otherwise it returns the "status" value, and on "1" appends "filePath" to upFile: "" becomes
	 * "uploads/x.jpg", and the next success makes it "uploads/x.jpg,uploads/y.jpg".
	 */
	private String getOneItemFromResult(String content) {
		JSONObject jsContentObj = null;
		String ret = "0";
		try {
			jsContentObj = JSON.parseObject(content);
		} catch (Exception e) {
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			myglobal.page_f1 = false;
			myglobal.page_f = false;
			return "-1";
		}
		if (jsContentObj == null) {
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			myglobal.page_f1 = false;
			myglobal.page_f = false;
			return "-1";
		}

		// A status other than "1" is stored globally and frees the submit flag. onPostExecute then
		// ends the upload chain and treats "-7" as a login requirement.
		ret = jsContentObj.getString("status");
		if (ret != null && !ret.equals("1")) {
			myglobal.status = jsContentObj.getString("status");
			myglobal.page_f = false;
			return ret;
		}
		myglobal.status = jsContentObj.getString("status");
		if(upFile.equals("")){
			upFile = (String) jsContentObj.get("filePath");
		}else
			upFile += ("," + (String) jsContentObj.get("filePath"));
		ret = "1";
		return ret;
	}

	/**
	 * Reads type, state and content from the message bundle. It checks myglobal.status first,
	 * which upload replies set; "-7" clears the dialog and broadcasts the login action instead of
	 * handling the reply. Otherwise prog_f is reset so a later submit can show the dialog again.
	 */
	public Handler handler = new Handler() {// 在主线程运行， 处理各种utils中的线程调用结果。
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type"); // 接收消息 相当于取得参数
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);

				Intent theIntent = new Intent(
						"com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						theIntent);
			} else {
				prog_f = true;
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				switch (type) {
				case MyHttpConnection.updateUserInfo: {
					String str = "";
					setThread_flag(false);
					myglobal.page_f1 = false;
					myglobal.page_f = false;
					// Every updateUserInfo reply frees page_f and page_f1, so the user can submit
					// again whatever the outcome.
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) { // 网络错误
						str = "网络错误请检查网络设置。";
						Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) { // 正常状态

						// Content "1" means the server saved the profile; only then are the local
						// copy, the broadcasts and the navigation updated. The server message
						// toast is shown in either case.
						if (content.equals("1")) {
							myglobal.user.setnickName(tvName.getText()
									.toString().trim());
							myglobal.user.setage(m_age);
							myglobal.user.setheight(m_height);
							myglobal.user.setweight(m_weight);
							myglobal.user.seteducation(m_edu);
							myglobal.user.setbirthDoID(IdxSheng);
							myglobal.user.setbirthCityID(IdxShi);
							myglobal.user.setbirthName(getAreaName(IdxSheng)+"-"+getAreaName(IdxShi));
							myglobal.user.setsex(m_sex);
							myglobal.user.setbustSize(m_Thorax);
							myglobal.user.setwaistSize(m_Waist);
							myglobal.user.setsacralSize(m_Buttocks);
							myglobal.user.setintroImgPath(img_file);
							
							Intent theIntent = new Intent(
									"com.star.teyue.action.SEAVUSERINFO_MAIN");
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(theIntent);

							Intent itB = new Intent(
									"com.star.teyue.action.USERINFO");
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(itB);
							
							// When woder_confirm is set (opened from 我的资料), no next step
							// follows: the grid is rebuilt from the introImgPath just saved, the
							// path accumulators are reset, and the screen closes back to 我的资料.
							if (myglobal.woder_confirm) {
								myglobal.woder_confirm = false;
								
								mSelectPath.clear();
								splitImagePath();

								img_file = "";
								upFile = "";
							} else {
								// The saved PromiseType picks the next screen. "1" opens
								// faqiyuehuiActivity. "2" opens payinfo1Activity for a negative
								// price, paymodeActivity when no payment account is set, and
								// yuehuixinxiActivity otherwise. Any other value opens nothing.
								if (myglobal.readHistory("PromiseType")
										.equals("1")) {
									Intent it = new Intent(mContext,
											faqiyuehuiActivity.class);
									startActivity(it);
								} else if(myglobal.readHistory("PromiseType").equals("2")) {
									if (myglobal.user.getprice() < 0) {
										Intent it = new Intent(mContext,
												payinfo1Activity.class);
										startActivity(it);
									} else if (myglobal.user.getzhifuAccount()
											.equals("")
											&& myglobal.user
													.getbankAccountName()
													.equals("")) {
										Intent it = new Intent(mContext,
												paymodeActivity.class);
										startActivity(it);
									} else {
										Intent it = new Intent(mContext,
												yuehuixinxiActivity.class);
										startActivity(it);
									}
								}

							}
							// Runs after either branch, so a successful save always closes this
							// screen.
							finish();
						}
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				}
			}
		};
	};

}
