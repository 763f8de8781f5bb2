/*
 * Shows another user's profile, read from the shared myglobal state, and lets the current user act
 * on an appointment with them. onCreate binds the views and labels the action buttons from the
 * "call_type" extra. It then fills the views from myglobal.userInfo, countInfo and
 * recentCommentInfo, and turns the comma-separated intro image paths into the thumbnail strip.
 * Replies to the profile reload and to the join request both come back through handler, which
 * redraws the views or closes the screen. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, closes the screen on a promise success and reloads the profile on a
 * comment success.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.imageview.round.RoundedImageView;

import java.util.ArrayList;

import org.selrivo.listview.HorizontalListView;

public class friendDetailActivity extends MyBaseActivity {
	
	/**
	 * Intro image paths in display order. The thumbnail adapter and openGallery both read this
	 * list, and splitImagePath rebuilds it.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	
	RoundedImageView iv_photo;
	ImageView ivSex, rating1, rating2, rating3, rating4, rating5;
	TextView tvName, tvToCount, tvFromCount, tvSex, tvNickName, tvThree, tvAge, tvHeight, tvWeight, tvEdu, tvNative, tvPrice, tvItemName, tvItemDesc;
	RoundedImageView ivItemIcon;
	
	HorizontalListView lvImage;
	HorizListAdapter horizAdapter;
	
	String userIdx = "";
	String promiseId ="";
	
	Button btnDisAgree;
	/**
	 * Set in initView from the launching intent. btnAgree_clicked branches on it, so it must be
	 * set before any button click is handled.
	 */
	int call_type = TYPE_YINGYUE;
	
	
	
	/**
	 * Values for the "call_type" extra. Each one picks the button labels in initView and the
	 * action in btnAgree_clicked.
	 */
	public static int TYPE_YINGYUE = 0, TYPE_YUETA = 1, TYPE_YINGYUE_LAGE = 2, TYPE_COMMENT = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.r_Back);
		btnBack.setOnClickListener(this);
		
		// Both ids are copied once here. Later requests use these copies even if myglobal changes
		// while the screen is open.
		userIdx = myglobal.userId;
		promiseId = myglobal.tempId;
		
		// initView has to run before showUserInfo, which writes into the views that initView looks
		// up.
		initView();
		
		showUserInfo();
		
		// The list is filled before the adapter is attached, so the first getCount already sees
		// every path.
		splitImagePath();
		
		lvImage = (HorizontalListView)findViewById(R.id.lvImage);
		horizAdapter = new HorizListAdapter(mContext);
		lvImage.setAdapter(horizAdapter);
		lvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				openGallery(position);
			}
		});
		
		// Only these two actions reach myReceiver. Because it goes through LocalBroadcastManager,
		// only senders in this app's process can deliver to it.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.teyue.action.PromiseSuccess");
		myIntentFilter.addAction("com.star.teyue.action.PingjiaSuccess");//评论
		
		myReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
		
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			// myglobal.status is checked before the request type, so any reply arriving with "-7"
			// ends here. The dialog is closed and the busy flag cleared so later requests can go
			// out, and a Talogin broadcast is sent in place of handling the result.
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
			
			// The dialog is dismissed and set to null for every reply, so a second reply finds
			// nothing to dismiss.
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			
			switch (type) {
			
			case MyHttpConnection.getOtherUserInfo:
				// Clearing the busy flag first lets getUserInfo and the join request run again,
				// whatever the outcome was.
				setThread_flag(false);
				myglobal.page_f = false;
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext,
							"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, myglobal.strMsg,
							Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					// Only content "1" triggers a redraw. It fills the views, then rebuilds the
					// path list, then calls notifyDataSetChanged so the strip shows the new
					// mSelectPath.
					if (content.equals("1")) {
						showUserInfo();
						splitImagePath();	
						horizAdapter.notifyDataSetChanged();
					} else
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
				}
				break;
				
			case MyHttpConnection.setPromiseJoin:
            	setThread_flag(false);
				// For the join request every outcome closes the screen. The server error shows a
				// fixed message, and the other two outcomes show myglobal.strMsg.
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext,
							"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					finish();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, myglobal.strMsg,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					// On content "1" the yuehuixinxiFrag broadcast goes out before the toast and
					// finish.
					if(content.equals("1")){
						Intent theIntent = new Intent("com.star.teyue.action.yuehuixinxiFrag");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
					} 
					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
	};
	
	MyBroadcastReceiver myReceiver;
	/**
	 * Closes the screen on PromiseSuccess and reloads the profile through getUserInfo on
	 * PingjiaSuccess. An intent without an action is ignored.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
            } else if (intent.getAction().equals("com.star.teyue.action.PromiseSuccess")) {
            	finish();
            } else if (intent.getAction().equals("com.star.teyue.action.PingjiaSuccess")) {
            	getUserInfo();
            }
        }
	}
    @Override
    protected void onDestroy() {
    	// Pairs with the registration in onCreate so that no broadcast reaches this activity after
    	// it is destroyed.
    	if(myReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
        }
    	super.onDestroy();
    }
	
	
	
	
	
	private void splitImagePath(){
		// rebuilt from scratch so a reload does not append the same images again
		mSelectPath.clear();
		// Example: "a.jpg,b.jpg" gives two entries, and an empty string gives none. String.split
		// drops trailing empty pieces, so "a.jpg," gives one entry, while ",a.jpg" keeps an empty
		// first entry.
		if(!myglobal.userInfo.getintroImgPath().equals("")){
			String[] split = myglobal.userInfo.getintroImgPath().split(",");
			if(split != null){
				for(int i = 0; i < split.length; i ++){
					mSelectPath.add(split[i]);
				}
			}
		}
	}
	
	
	
	void initView(){
		ScrollView scrollview = (ScrollView)findViewById(R.id.scrollview);
		scrollview.setVerticalScrollBarEnabled(false);
		
		iv_photo = (RoundedImageView) findViewById(R.id.iv_photo);
		ivItemIcon = (RoundedImageView) findViewById(R.id.ivItemIcon);
		ivSex = (ImageView) findViewById(R.id.ivSex); 
		
		rating1 = (ImageView) findViewById(R.id.rating1); 
		rating2 = (ImageView) findViewById(R.id.rating2); 
		rating3 = (ImageView) findViewById(R.id.rating3); 
		rating4 = (ImageView) findViewById(R.id.rating4); 
		rating5 = (ImageView) findViewById(R.id.rating5); 
		
		tvName = (TextView) findViewById(R.id.tvName); 
		tvToCount = (TextView) findViewById(R.id.tvToCount); 
		tvFromCount = (TextView) findViewById(R.id.tvFromCount); 
		tvNickName = (TextView) findViewById(R.id.tvNickName); 
		tvSex = (TextView) findViewById(R.id.tvSex); 
		tvThree = (TextView) findViewById(R.id.tvThree); 
		tvAge = (TextView) findViewById(R.id.tvAge); 
		tvHeight = (TextView) findViewById(R.id.tvHeight); 
		tvWeight = (TextView) findViewById(R.id.tvWeight); 
		tvEdu = (TextView) findViewById(R.id.tvEdu); 
		tvNative = (TextView) findViewById(R.id.tvNative); 
		tvPrice = (TextView) findViewById(R.id.tvPrice); 
		tvItemName = (TextView) findViewById(R.id.tvItemName); 
		tvItemDesc = (TextView) findViewById(R.id.tvItemDesc); 

		btnDisAgree = (Button) findViewById(R.id.btnDisAgree);
		
		TextView tvMore = (TextView) findViewById(R.id.tvMore); 
		tvMore.setOnClickListener(this);
		
		
		// Falls back to TYPE_YINGYUE when the extra is missing. A value outside the four constants
		// leaves both buttons as the layout defines them.
		call_type = getIntent().getIntExtra("call_type", TYPE_YINGYUE);
		if(call_type == TYPE_YINGYUE){
			btnDisAgree.setVisibility(View.VISIBLE);
			Button btnAgree = (Button) findViewById(R.id.btnAgree);
			btnAgree.setText("应约");
		} else if(call_type == TYPE_YUETA){
			btnDisAgree.setVisibility(View.VISIBLE);
			Button btnAgree = (Button) findViewById(R.id.btnAgree);
			btnAgree.setText("约TA");
		} else if(call_type == TYPE_YINGYUE_LAGE){
			btnDisAgree.setVisibility(View.GONE);
			Button btnAgree = (Button) findViewById(R.id.btnAgree);
			btnAgree.setText("确认");
		} else if(call_type == TYPE_COMMENT){
			btnDisAgree.setVisibility(View.VISIBLE);
			Button btnDisAgree = (Button) findViewById(R.id.btnDisAgree);
			btnDisAgree.setText("返回");
			Button btnAgree = (Button) findViewById(R.id.btnAgree);
			btnAgree.setText("评价");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetches only when no profile is cached in myglobal. A cached profile is shown as it is.
		if(myglobal.userInfo == null){
			getUserInfo();
		}
	}

	private void getUserInfo() {
		// The shared busy flag allows one request at a time. A call made while a request runs is
		// dropped. The handler clears the flag when the getOtherUserInfo response arrives.
		if (!getThread_flag()) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
			
			RequestParams params = new RequestParams();
			params.put("otherUserID", userIdx);

			con.post(mContext, MyHttpConnection.getOtherUserInfo, params, handler);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back area and tvMore are both wired with setOnClickListener(this), so their clicks
		// arrive here.
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
			
		case R.id.tvMore:{
			// Opens the comment list for the shown user, with the profile id passed as "taIdx".
			Intent it = new Intent(mContext, pingjialiebiaoActivity.class);
			it.putExtra("taIdx", userIdx);
			startActivity(it);
		}
			break;
			
		default:
			break;
		}
	}
	
	private void set_Photo() {
		// The image is requested at 100dp converted to pixels on both sides. With no photo, the
		// icon_logo2 drawable is shown.
		if (!myglobal.userInfo.getphoto().equals("")) {
			String size = String.valueOf(MyUtil.convertDipToPixels(
					mContext, 100));
			String url = "";
			// A path without "://" goes through getCropPath, and one that already has a scheme
			// goes through getCropPath1.
			if (myglobal.userInfo.getphoto().indexOf("://") < 0)
				url = myglobal.getCropPath(myglobal.userInfo.getphoto(), size, size);
			else
				url = myglobal.getCropPath1(myglobal.userInfo.getphoto(), size, size);
			
			imageLoader.displayImage(url, iv_photo, optionsUserPhoto);
		} else
			iv_photo.setImageResource(R.drawable.icon_logo2);
	}

	void showUserInfo(){
        // Reads only myglobal, so userInfo, countInfo and recentCommentInfo must be filled first.
        // Unset fields show the 未定 placeholder: an empty name or birthplace, an age, height or
        // weight of 0, or an education code outside 1 to 6.
        set_Photo();
        
		//sex
		if(myglobal.userInfo.getsex() == 0)			//no choice
			ivSex.setVisibility(View.GONE);
		else if(myglobal.userInfo.getsex() == 1){
			ivSex.setImageResource(R.drawable.icon_man);
			tvSex.setText("男");
			tvThree.setText("");
		} else if(myglobal.userInfo.getsex() == 2){
			ivSex.setImageResource(R.drawable.icon_woman);
			tvSex.setText("女");
			// For sex 2 the three measurements are joined, so 86, 60 and 88 give "86CM60CM88CM".
			// Sex 1 clears this field. Sex 0 hides the icon, and any other value leaves the sex
			// views unchanged.
			tvThree.setText(String.valueOf(myglobal.userInfo.getbustSize()) + "CM" + String.valueOf(myglobal.userInfo.getwaistSize()) + "CM" + String.valueOf(myglobal.userInfo.getsacralSize()) + "CM");
		}

		//Name
		if(myglobal.userInfo.getnickName().equals(""))
			tvName.setText("未定");
		else
			tvName.setText(myglobal.userInfo.getnickName());
		
		// nick Name
		if(myglobal.userInfo.getnickName().equals(""))
			tvNickName.setText("未定");
		else
			tvNickName.setText(myglobal.userInfo.getnickName());
		
		// Count
		tvToCount.setText(MyUtil.getStringN(myglobal.countInfo.getsendCount(), 0));
		// Counts pass 0 as getStringN's second argument, while the price below passes 2.
		tvFromCount.setText(MyUtil.getStringN(myglobal.countInfo.getreceiveCount(), 0));
		
		//age
		if(myglobal.userInfo.getage() == 0)
			tvAge.setText("未定");
		else
			tvAge.setText(MyUtil.getStringN(myglobal.userInfo.getage(), 0) + "岁");
		
		//height
		if(myglobal.userInfo.getheight() == 0)
			tvHeight.setText("未定");
		else
			tvHeight.setText(MyUtil.getStringN(myglobal.userInfo.getheight(), 0) + "CM");
		
		//weight
		if(myglobal.userInfo.getweight() == 0)
			tvWeight.setText("未定");
		else
			tvWeight.setText(MyUtil.getStringN(myglobal.userInfo.getweight(), 0) + "公斤");
		
		//education
		if(myglobal.userInfo.geteducation() == 1)
			tvEdu.setText("初中");
		else if(myglobal.userInfo.geteducation() == 2)
			tvEdu.setText("高中");
		else if(myglobal.userInfo.geteducation() == 3)
			tvEdu.setText("大专");
		else if(myglobal.userInfo.geteducation() == 4)
			tvEdu.setText("本科");
		else if(myglobal.userInfo.geteducation() == 5)
			tvEdu.setText("硕士");
		else if(myglobal.userInfo.geteducation() == 6)
			tvEdu.setText("博士");
		else 
			tvEdu.setText("未定");
		
		//Native
		if(myglobal.userInfo.getbirthName().equals(""))
			tvNative.setText("未定");
		else
			tvNative.setText(myglobal.userInfo.getbirthName());
		
		// Price
		tvPrice.setText(MyUtil.getStringN(myglobal.userInfo.getprice(), 2) + "元");
		
		// comment
		if(myglobal.recentCommentInfo.getcommentID() == 0 && myglobal.recentCommentInfo.getuserID() == 0){	//no comment
			// A comment whose comment id and user id are both 0 counts as none. INVISIBLE hides
			// the block but keeps its space in the layout.
			LinearLayout l_comment = (LinearLayout) findViewById(R.id.l_comment); 
			l_comment.setVisibility(View.INVISIBLE);
		} else {
			LinearLayout l_comment = (LinearLayout) findViewById(R.id.l_comment); 
			l_comment.setVisibility(View.VISIBLE);
			
			//image
			if (!myglobal.recentCommentInfo.getphoto().equals("")) {
				String size = String.valueOf(MyUtil.convertDipToPixels(
						mContext, 100));
				String url = "";
				if (myglobal.recentCommentInfo.getphoto().indexOf("://") < 0)
					url = myglobal.getCropPath(myglobal.recentCommentInfo.getphoto(), size, size);
				else
					url = myglobal.getCropPath1(myglobal.recentCommentInfo.getphoto(), size, size);
				
				// The commenter's photo uses the same 100dp size and the same choice of crop call
				// as set_Photo.
				imageLoader.displayImage(url, ivItemIcon, optionsUserPhoto);
			} else
				ivItemIcon.setImageResource(R.drawable.icon_logo2);
			
			if(myglobal.recentCommentInfo.getnickName().equals(""))
				tvItemName.setText("未定");
			else
				tvItemName.setText(myglobal.recentCommentInfo.getnickName());
			
			tvItemDesc.setText(myglobal.recentCommentInfo.getcontent());
			
			// The comment's mark drives the five star images.
			setRating(myglobal.recentCommentInfo.getmark());
			
		}
	}
	
	/**
	 * Stars light up cumulatively. A value of 3 lights rating1 to rating3 and leaves rating4 and
	 * rating5 plain, 0 or less lights none, and 5 or more lights all five.
	 */
	void setRating(int star){
		if(star >= 1)
			rating1.setImageResource(R.drawable.rating_star_sel);
		else
			rating1.setImageResource(R.drawable.rating_star);
		
		if(star >= 2)
			rating2.setImageResource(R.drawable.rating_star_sel);
		else
			rating2.setImageResource(R.drawable.rating_star);
		
		if(star >= 3)
			rating3.setImageResource(R.drawable.rating_star_sel);
		else
			rating3.setImageResource(R.drawable.rating_star);
		
		if(star >= 4)
			rating4.setImageResource(R.drawable.rating_star_sel);
		else
			rating4.setImageResource(R.drawable.rating_star);
		
		if(star >= 5)
			rating5.setImageResource(R.drawable.rating_star_sel);
		else
			rating5.setImageResource(R.drawable.rating_star);
	}
	
	
	/**
	 * Builds full-screen URLs for the non-empty paths and opens ImageViewActivity, with the tapped
	 * position as its start index.
	 */
	void openGallery(int position) {

		ArrayList<String> arrTemp = new ArrayList<String>();
		
		String path = "";
		for(String path1: mSelectPath){
			path = path1;
			
			if (!path.equals("")) {
				if (!path.startsWith("/")) {
	
					String url = "";
					if (path.indexOf("://") < 0)
						url = myglobal.getCropPath(path, String
								.valueOf(MyGlobal.SCR_WIDTH),
								String.valueOf(MyGlobal.SCR_HEIGHT));
					else
						url = myglobal.getCropPath1(path, String
								.valueOf(MyGlobal.SCR_WIDTH),
								String.valueOf(MyGlobal.SCR_HEIGHT));
					
					arrTemp.add(url);
				} else
					arrTemp.add("file://" + path);
			}
		}
		
		Intent it = new Intent(this, ImageViewActivity.class);
		it.putExtra("index", position);
		it.putExtra("call_type", ImageViewActivity.IMAGE_Multi);
		it.putStringArrayListExtra("multiImages", arrTemp);
		startActivity(it);
		arrTemp.clear();
	}
	
	/**
	 * Thumbnail adapter over mSelectPath. getItem and getItemId both return the position itself,
	 * not the path.
	 */
	public class HorizListAdapter extends BaseAdapter {
		private Context mContext;

		public HorizListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mSelectPath.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			// A view is inflated only when none is passed in. Reused views bring their Holder back
			// through the tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				holder = new Holder();
				convertView = vi.inflate(R.layout.list_item_horizontal_image,
						parent, false);

				holder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.ivPhoto);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.ivPhoto.setTag(String.valueOf(position));

			String path = mSelectPath.get(position);
			String url = "";

			String size = String.valueOf(MyUtil.convertDipToPixels(mContext,
					100));

			// For an empty path no URL is built, and url stays as initialised when displayImage is
			// called.
			if (!path.equals("")) {

				if (path.indexOf("://") < 0)
					url = myglobal.getCropPath(path, size, size);
				else
					url = myglobal.getCropPath1(path, size, size);

			}

			imageLoader.displayImage(url, holder.ivPhoto, optionsBanner);

			return convertView;
		}

	}

	private class Holder {
		public ImageView ivPhoto;
	}
	
	
	
	
	
	
	/**
	 * Closes the screen without sending any request.
	 */
	public void btnDisAgree_clicked(View view) {
		finish();
	}
	
	public void btnAgree_clicked(View view){
		//yingyueAgree
		if(call_type == TYPE_YINGYUE){
			// The accept request goes out as setPromiseJoin with the promise id. It is ignored while
			// another request is running.
			if (!getThread_flag()) {
				// The flag is set before posting, and handler clears it when the setPromiseJoin
				// reply arrives.
				setThread_flag(true);

				MyHttpConnection con = new MyHttpConnection();
				
				RequestParams params = new RequestParams();
				params.put("promiseID", promiseId);

				con.post(mContext, MyHttpConnection.setPromiseJoin, params, handler);
			}	
		} else if(call_type == TYPE_YINGYUE_LAGE){
			// For TYPE_YINGYUE_LAGE, confirming only closes the screen.
			finish();
		} else if(call_type == TYPE_YUETA){
			// The pay screen gets the price formatted as in showUserInfo, the profile's own user
			// id rather than userIdx, the nickname and the promise id.
			Intent it = new Intent(mContext, payActivity.class);
			it.putExtra("payVal", MyUtil.getStringN(myglobal.userInfo.getprice(), 2));
			it.putExtra("userIdx", myglobal.userInfo.getuserID());
			it.putExtra("userName", myglobal.userInfo.getnickName());
			it.putExtra("promiseId", promiseId);
			startActivity(it);
		} else if(call_type == TYPE_COMMENT){
			// The comment screen gets userIdx as "taIdx".
			Intent it = new Intent(mContext, pingjiaActivity.class);
			it.putExtra("taIdx", userIdx);
			startActivity(it);
		}
	}
	
}
