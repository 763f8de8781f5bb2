/*
 * Shows one member's album of posts as a dated, pull-to-refresh list under a header with their
 * avatar, background and display name. The first page is read from shared fields of myglobal in
 * getData4Intent; later pages come from getData, whose reply goes through handler, which refills
 * arrActionDynamicItems and calls updateAdapter to compute date labels and thumbnail URLs before
 * the adapter redraws. The thread flag from the base class keeps only one request running at a
 * time. Tapping a row opens the image picker, the comment view or the image viewer, depending on
 * the row. Local broadcasts remove posts or update like counts in place.
 */
package com.star.teyue.friend;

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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.teyue.ImageViewActivity;
import com.star.teyue.R;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.ActionDongtaiItem;
import com.selrivo.items.ActionLogItem;
import com.selrivo.items.DynamicTempItem;
import com.selrivo.items.Macro;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.selrivo.util.SmileUtils;
import org.selrivo.widget.TransQuestionDialog;

/**
 * Implements OnLongClickListener because AdpActionList casts its context to both
 * View.OnClickListener and View.OnLongClickListener, so this activity must serve as both.
 */
public class ActionPersonListActivity extends MyBaseActivity implements View.OnLongClickListener {

	ListView actualList;
	/**
	 * actualList is the ListView inside lvList; the header view is added to actualList, while
	 * adapter positions still index arrActionDynamicItems.
	 */
	PullToRefreshListView lvList;	
	View headerView;
	AdpActionList adpActionList;
	
	/**
	 * The adapter holds this same list object, so it is changed in place and then
	 * notifyDataSetChanged is called; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	ArrayList<ActionDongtaiItem> arrActionDynamicItems = new ArrayList<ActionDongtaiItem>();
	/**
	 * Page 0 is the first page; getData increments it for each load-more, and handler steps it
	 * back when a later page fails.
	 */
	int page_no = 0;
	String curSelRelativeIdx;
	int curSelTypeVal;
	/**
	 * True only while the server reports another page; onPullUpToRefresh loads more only when it
	 * is true.
	 */
	boolean isMore = false;
	
	MyBroadcastReceiver mBroadcastReceiver;	
	String memberIdx = "";
	String photo = "";
	String actImg = "";
	String name = "";
	String alias = "";
	/**
	 * Name shown in the title and header: alias if not blank, else name, else memberIdx.
	 */
	String viewName = "";
	/**
	 * Side length in pixels for square thumbnails, set in initMyView and used by updateAdapter
	 * when building image URLs.
	 */
	static int itemIvWidth = 0;

	ImageView ivHeaderLogo;
	ImageView ivHeaderBg;

	int funcIndex = 0;

	/**
	 * Last picker result, passed back as default_list when the picker opens again.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * Set to MULTI when the picker opens; onActivityResult only uses a selection when this is
	 * non-zero.
	 */
	int selectedMode = 0;

	public static final int REQUEST_IMAGE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	static final int REQUEST_CODE_RESEARCH = 21;

	/**
	 * Set in onCreate and cleared in onDestroy only when finishing, so getInstance can return
	 * null.
	 */
	static ActionPersonListActivity mInstance = null;

	public static ActionPersonListActivity getInstance() {
		return mInstance;
	}

	/**
	 * Linear scan that returns the first item whose actionIdx matches, or null for a null id, an
	 * empty list or no match.
	 */
	public ActionDongtaiItem getActionDynamicItemFromActionIdx(String actionIdx){
		if(actionIdx==null||arrActionDynamicItems==null||arrActionDynamicItems.size()==0){
			return null;
		}


		int index = 0;
		boolean isFound = false;
		for(int i=0; i<arrActionDynamicItems.size(); i++){
			if(arrActionDynamicItems.get(i).getActionIdx().equals(actionIdx)){
				index = i;
				isFound = true;
				break;
			}
		}
		if(isFound){
			return arrActionDynamicItems.get(index);
		}

		return null;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws. initMyView runs
        // before getData4Intent because updateAdapter needs adpActionList and actualList to exist.
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.action_person_list_activity);	
        mInstance = this;
        setBroadcast();
        
        initMyView();
        getData4Intent();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregisters the receiver that setBroadcast registered, so broadcasts stop reaching a
    	// destroyed activity.
    	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    	if (isFinishing()) {
    		mInstance = null;
    	}
    }

	public void bg_clicked(View v){
	}

	/**
	 * Registers for the two actions that MyBroadcastReceiver.onReceive tells apart.
	 */
	private void setBroadcast() {

		LocalBroadcastManager mLocalBroadcastManager =
		LocalBroadcastManager.getInstance(mContext);
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.star.teyue.action.remove.action");
		filter.addAction("com.star.teyue.action.like.action");
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Matches are gathered first and removed afterwards with removeAll, because removing items
	 * during the for-each would throw ConcurrentModificationException. Only items of type
	 * TYPE_ACTION_DYNAMIC are removed.
	 */
	private void removeDynamicItem(String actionIdx){

		if(actionIdx==null || arrActionDynamicItems==null){
			return;
		}

		ArrayList<ActionDongtaiItem> arrTemp = new ArrayList<ActionDongtaiItem>();
		for(ActionDongtaiItem item : arrActionDynamicItems) {
			if (item.getType() == Macro.TYPE_ACTION_DYNAMIC) {

				if (item.getActionIdx().equals(actionIdx)) {
					arrTemp.add(item);
				}
			}
		}

		if(arrTemp.size()!=0){

			arrActionDynamicItems.removeAll(arrTemp);
			arrTemp.clear();

			if(adpActionList==null){
				adpActionList = new AdpActionList(ActionPersonListActivity.this, arrActionDynamicItems);
				actualList.setAdapter(adpActionList);
			}
			adpActionList.notifyDataSetChanged();
		}
	}

	/**
	 * Takes the first page that was already loaded into myglobal, using the same steps as the
	 * success branch of handler. It clears the global list so a later read cannot add the same
	 * items twice. Example: alias "  " and name "" give name = memberIdx and viewName = memberIdx.
	 */
	private void getData4Intent(){
		memberIdx = getIntent().getStringExtra("userIdx");

		isMore = myglobal.isMore;
		if (page_no == 0) {
			arrActionDynamicItems.clear();
			actImg = myglobal.result1;
			photo = myglobal.result2;
			name = myglobal.result3;
			alias = myglobal.result4;

			if (alias.trim().equals("")) {
				name = name.trim().equals("") ? memberIdx : name;
				viewName = name;
			} else {
				viewName = alias;
			}
		}
		arrActionDynamicItems.addAll(myglobal.arrayActionDongtai);
		myglobal.arrayActionDongtai.clear();
    	updateAdapter();
	}

    /**
     * Creates the list and its adapter once over the shared list. Mode BOTH turns on both
     * pull-down refresh and pull-up load-more.
     */
    private void initMyView() {
		itemIvWidth = MyUtil.getDynamicIvWidth(mContext);

		this.findViewById(R.id.ivRightOption1).setVisibility(View.INVISIBLE);
		
    	if(memberIdx.equals(String.valueOf(myglobal.user.getuserID()))){			
			((TextView)findViewById(R.id.tvTitle)).setText("我的相册");
    	}else{
    		((TextView)findViewById(R.id.tvTitle)).setText("");
    	}

    	findViewById(R.id.ivReturn).setVisibility(View.VISIBLE);
    	findViewById(R.id.btnBack).setOnClickListener(this);
    	
    	lvList = (PullToRefreshListView)findViewById(R.id.lvList);
    	lvList.setMode(PullToRefreshBase.Mode.BOTH);
    	actualList = lvList.getRefreshableView();

    	adpActionList = new AdpActionList(ActionPersonListActivity.this, arrActionDynamicItems);
    	actualList.setAdapter(adpActionList);
    	
    	lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a request is in flight, the pull only ends the refresh animation and no
				// second request starts.
				if(getThread_flag()){
					MyUtil.postRefreshComplete(lvList);
				}else{
					getData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!getThread_flag()&& isMore){
					getData(false);
				}else{
					MyUtil.postRefreshComplete(lvList);
				}
			}
		});
    }

    /**
     * Clears isMore so that pull-ups stay blocked until the reply restores it. Example: page_no 2
     * and a pull-up sends pageNum 3; if that fails, handler sets page_no back to 2 and isMore to
     * true.
     */
    private void getData(boolean isRefresh){
    	isMore = false;
    	setThread_flag(true);
    	if(isRefresh){
    		page_no = 0;
    	}else{
    		page_no++;
    	}

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
		params.put("tokenId", myglobal.user.gettoken());
		params.put("targetIdx", memberIdx);
		params.put("pageNum", String.valueOf(page_no));
		con.post(mContext, MyHttpConnection.GetMyActionList, params, handler);
    }
    
	/**
	 * On page 0 it rebuilds the header and, on the user's own album, puts a blank item dated now
	 * at index 0. Rows whose actionIdx is empty are drawn and handled as the add-photo entry. It
	 * then relabels every item, not only the new page.
	 */
	private void updateAdapter(){
		if(page_no==0){

			if(memberIdx.equals(String.valueOf(myglobal.user.getuserID()))){
				((TextView)findViewById(R.id.tvTitle)).setText("我的相册");
				ActionDongtaiItem item = new ActionDongtaiItem();
				item.setLogDate(String.valueOf(System.currentTimeMillis()));
				arrActionDynamicItems.add(0, item);
			}else{
				((TextView)findViewById(R.id.tvTitle)).setText(viewName);
			}

			// The old header is removed before a new one is added, so repeated refreshes do not
			// stack headers.
			if (headerView != null) {
				actualList.removeHeaderView(headerView);
			}

			headerView = LayoutInflater.from(mContext).inflate(R.layout.lyt_action_header, null);
			ivHeaderLogo = (ImageView) headerView.findViewById(R.id.ivHeaderLogo);
			ivHeaderLogo.setOnClickListener(this);

			ivHeaderBg = (ImageView) headerView.findViewById(R.id.ivHeaderBg);
			// Keeps the banner's aspect ratio. Multiplying before dividing keeps integer
			// precision: width 1080, banner 750×500 gives 1080 * 500 / 750 = 720.
			ivHeaderBg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyGlobal.SCR_WIDTH * myglobal.bannerHeight / myglobal.bannerWidth));

			TextView tvName = (TextView) headerView.findViewById(R.id.tvName);

			String url = MyUtil.getOSSImgUrl(photo, 100, 100);
			imageLoader.displayImage(url, ivHeaderLogo, optionsPortrait);

			// The background is requested at screen width with a 4:3 height, the same as in
			// onResume.
			String bgUrl = MyUtil.getOSSImgUrl(myglobal.user.getbackground(), MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH * 3 / 4);
			imageLoader.displayImage(bgUrl, ivHeaderBg, optionsBanner);

			tvName.setText(viewName);

			actualList.addHeaderView(headerView);
		}	

		// Only an item whose date key differs from the previous item's key gets a label; the rest
		// get empty labels. The key is "今天" or "昨天" when getCustomFormatDate says so, otherwise
		// the full "yyyy-MM-dd HH:mm:ss" string.
		String prevDate = "";
		for(ActionDongtaiItem item : arrActionDynamicItems) {

			String dateFormat = MyUtil.TimeStampDate(item.getLogDate(), "yyyy-MM-dd HH:mm:ss");
			String customDataFormat = MyUtil.getCustomFormatDate(dateFormat);
			String tempDate = dateFormat;
			if (customDataFormat.contains("今天")) {
				tempDate = "今天";
			} else if (customDataFormat.contains("昨天")) {
				tempDate = "昨天";
			}

			if(prevDate.equals(tempDate)){
				item.dayLabel = "";
				item.monthLabel = "";
			}else{

				if(tempDate.equals("今天") || tempDate.equals("昨天")){
					item.dayLabel = tempDate;
					item.monthLabel = "";
				}else{
					// Reads the month from before the first "-" of the custom format and the day
					// from after it. The day is padded to two digits ("5" becomes "05") and the
					// month is passed through getChinaFromEngNum with "月" added.
					String month = customDataFormat.split("-")[0];
					String day = customDataFormat.split("-")[1];
					item.dayLabel = String.format("%02d",  MyUtil.getIntFromString(day));
					item.monthLabel = String.format("%s月",  MyUtil.getChinaFromEngNum(month));
				}
				prevDate = tempDate;
			}

			if(item.getType()== Macro.TYPE_ACTION_DYNAMIC
					||item.getType()== Macro.TYPE_ACTION_MEETING    ){

				// paths is rebuilt from the raw comma-separated image list on each call, so
				// thumbnail URLs are never wrapped twice. An item with no images gets null, which
				// the adapter draws as a text-only row.
				if (!item.getImages().trim().equals("")) {
					item.paths = item.getImages().split(",");
					for(int i=0; i<item.paths.length; i++){
						item.paths[i] = MyUtil.getOSSImgUrl(item.paths[i], itemIvWidth, itemIvWidth);
					}
				}else{
					item.paths = null;
				}
			}
		}
		adpActionList.notifyDataSetChanged();
	}
    
    @Override
	protected void onResume() {
    	// On the user's own album, the background and avatar are loaded again so that changes made
    	// on other screens show up on return.
    	if(memberIdx.equals(String.valueOf(myglobal.user.getuserID()))){
    		String url = MyUtil.getOSSImgUrl(myglobal.user.getbackground(), MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH * 3 / 4);
    		imageLoader.displayImage(url, ivHeaderBg, optionsBanner);

    		// Avatar size is 100dp converted to pixels and passed as a string to the crop helpers.
    		String photoSize = MyUtil.convertDipToPixels(mContext, 100.0F) + "";
    		if(!myglobal.user.getphoto().equals("")){
				String userPhoto = "";
				// Paths without "://" go through getCropPath, and full URLs go through
				// getCropPath1.
				if(myglobal.user.getphoto().indexOf("://")<0){

					userPhoto = myglobal.getCropPath(myglobal.user.getphoto(), photoSize, photoSize);
				}else{
					userPhoto = myglobal.getCropPath1(myglobal.user.getphoto(), photoSize, photoSize);
				}
				imageLoader.displayImage(userPhoto, ivHeaderLogo, optionsUserPhoto);
    		}
    		
    	}
		super.onResume();
		// Reloads page 0 on every resume, including the first one right after onCreate has shown
		// the preloaded data.
		getData(true);
	}

	/**
	 * Opens the multi-image picker with the camera on and at most 9 images, starting from the
	 * previous selection if there is one.
	 */
	private void openfileSelector(){
		selectedMode = MultiImageSelectorActivity.MODE_MULTI;
		boolean showCamera = true;
		int maxNum = 9;
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode", selectedMode);
		if(mSelectPath != null && mSelectPath.size()>0){
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:			
			finish();
			break;
		default:
			break;
		}

		if(v.getTag()!=null && v.getTag() instanceof TagInfo) {

			TagInfo tag = (TagInfo) v.getTag();
			int pos = tag.pos;
			// tag.pos is the adapter position, which indexes arrActionDynamicItems directly.
			ActionDongtaiItem item = arrActionDynamicItems.get(pos);

			if(item.getActionIdx().equals("")){
				openfileSelector();
			}else {

				if (item.getType() == Macro.TYPE_ACTION_DYNAMIC) {

					// A text-only post first loads its comments. The row index is saved in
					// myglobal.param4 so that handler can find the item when the reply comes back.
					if(item.getImages().trim().equals("")) {
						if (getThread_flag()) {
							return;
						}
						setThread_flag(true);

						myglobal.param4 = pos;
						MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams();
						params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
						params.put("tokenId", myglobal.user.gettoken());
						params.put("actionIdx", item.getActionIdx());

						con.post(mContext, MyHttpConnection.GetActionReviewList, params, handler);
						MyUtil.showProgDlg(mContext);
					}else{

						// For a post with images, one DynamicTempItem is built per image for the
						// viewer. Each entry is compared with the first entry of the same split,
						// so isFound becomes true at i = 0 and curIndex stays 0.
						ArrayList<DynamicTempItem> arrTemp = new ArrayList<DynamicTempItem>();
						int curIndex = 0;

						boolean isFound = false;
						if (item.getType() == Macro.TYPE_ACTION_DYNAMIC) {
							if(!item.getImages().trim().equals("")){
								String[]split = item.getImages().split(",");
								for(int i=0; i<split.length; i++) {

									if(split[i].equals(item.getImages().split(",")[0])){
										isFound = true;
									}
									if(!isFound){
										curIndex ++;
									}

									DynamicTempItem info = new DynamicTempItem();
									info.setActionIdx(item.getActionIdx());
									// The full and small URLs are both requested at screen size.
									info.setImageUrl(MyUtil.getOSSImgUrl(split[i], MyGlobal.SCR_WIDTH, MyGlobal.SCR_HEIGHT));
									info.setSmallUrl(MyUtil.getOSSImgUrl(split[i], MyGlobal.SCR_WIDTH, MyGlobal.SCR_HEIGHT));
									info.setRelativeIdx(item.getRelativeIdx());
									info.setContent(item.getContent());
									info.setMemberIdx(item.getUserIdx());
									info.setLikeCount(MyUtil.getIntFromString(item.getPraiseCount()));
									// isPraise "1" means the post is already liked.
									info.setLike("1".equals(item.getIsPraise()));

									arrTemp.add(info);
								}
							}
						}

						Intent it = new Intent(this, ImageViewActivity.class);
						it.putExtra("call_type", ImageViewActivity.IMAGE_FILE_REVIEW_DYNAMIC);
						it.putParcelableArrayListExtra("dynamicImages", arrTemp);
						it.putExtra("index", curIndex);
						it.putExtra("photo", photo);
						it.putExtra("viewName", viewName);
						startActivity(it);
						arrTemp.clear();
					}
				}
			}
		}
	}

	/**
	 * Reads the request type, result state and body from the message's data bundle. When mContext
	 * is null it closes the dialog, clears the busy flag and finishes without handling the reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			if(mContext==null){
				MyUtil.disProgDlg();
				setThread_flag(false);
				finish();
				return ;
			}
			
			// When the shared status is "-7", the reply is not handled; a Talogin broadcast is
			// sent instead.
			if(myglobal.status.equals("-7")){
				if(prog != null){
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);					
				return;
			}else{
				if(prog != null){
					prog.dismiss();
					prog = null;
				}	
			}
			
			ArrayList<ActionLogItem> arrayActionLog = null;
			Intent it = null;
			switch(type){

			// Every outcome clears the busy flag and ends the refresh animation, so the list can
			// be pulled again.
			case MyHttpConnection.GetMyActionList:
				setThread_flag(false);
				MyUtil.postRefreshComplete(lvList);
				MyUtil.disProgDlg();
				// a next page that did not come may be asked for again
				if(state!=0 && page_no>0){ page_no--; isMore = true; }
				if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
					Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
				}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
					Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
				}else if(state==MyHttpConnection.NET_RESULT_OK){
					// processAPIResultCommon returning false stops handling here. A body of "-3"
					// shows a no-access toast and leaves the list as it was.
					if (!MyUtil.processAPIResultCommon(mContext, content)) {
						return;
					}
					if(content.equals("-3")){
						showToast("你不能看他的相册！");
						return;
					}
					isMore = myglobal.isMore;

					// Page 0 replaces the list and the profile fields, and later pages are
					// appended. The global list is cleared after copying, as in getData4Intent.
					if (page_no == 0) {
						arrActionDynamicItems.clear();
						actImg = myglobal.result1;
						photo = myglobal.result2;
						name = myglobal.result3;
						alias = myglobal.result4;

						if (alias.trim().equals("")) {
							name = name.trim().equals("") ? memberIdx : name;
							viewName = name;
						} else {
							viewName = alias;
						}
					}
					arrActionDynamicItems.addAll(myglobal.arrayActionDongtai);
					myglobal.arrayActionDongtai.clear();
					updateAdapter();
				}
				break;
			// The comments are copied out of the shared global list before it is cleared. The post
			// is found by the position saved in myglobal.param4 and is given the current photo and
			// viewName before DynamicTextActivity opens.
			case MyHttpConnection.GetActionReviewList:	
				setThread_flag(false);
				MyUtil.postRefreshComplete(lvList);
				MyUtil.disProgDlg();
				if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){						
					Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
				}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){						
					Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
				}else if(state==MyHttpConnection.NET_RESULT_OK){
					if (!MyUtil.processAPIResultCommon(mContext, content)) {
						return;
					}
					if(content.equals("-3")){
						showToast("你不能看他的评论！");
						return;
					}
					arrayActionLog = new ArrayList<ActionLogItem>();
					arrayActionLog.addAll(myglobal.arrayActionReview);
					myglobal.arrayActionReview.clear();

					it = new Intent(mContext, DynamicTextActivity.class);
					ActionDongtaiItem item = arrActionDynamicItems.get(myglobal.param4);
					item.setPhoto(photo);
					item.setAlias(viewName);
					it.putExtra("dynamicItem", item);
					it.putExtra("logItems", arrayActionLog);
					startActivity(it);
				}
				break;
			default:
				break;
			}
		}		
	};

	/**
	 * Wraps the activity's list without copying it, and uses positions as item ids.
	 */
	public class AdpActionList extends BaseAdapter {

		Context mContext;
		private ArrayList<ActionDongtaiItem> items;

		public AdpActionList(Context context, ArrayList<ActionDongtaiItem> objects) {
			super();
			mContext = context;
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ActionDongtaiItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds one row's views so they are looked up only once per inflated row.
		 */
		public class ViewHolder {
			View secContentBody;
			View secSpace;
			TextView tvDay;
			TextView tvMonth;
			TextView tvContent;
			TextView tvCount;

			View secImgContainer;
			View secPhoto;
			View secNormal;
			View secShare;
			ImageView ivShareLogo;
			TextView tvShareContent;

			View sec1; // 一张图
			View sec2;
			View sec3;
			View sec4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep the visibility and text from their last item, so every section is
			// reset below before this row is drawn.
			View v = convertView;
			ViewHolder viewHolder = null;
			LayoutInflater vi = LayoutInflater.from(mContext);

			if (v == null) {
				v = vi.inflate(R.layout.list_item_action_person, null);

				viewHolder = new ViewHolder();
				viewHolder.secContentBody = v.findViewById(R.id.secContentBody);

				viewHolder.secSpace = v.findViewById(R.id.secSpace);
				viewHolder.tvDay = (TextView) v.findViewById(R.id.tvDay);
				viewHolder.tvMonth = (TextView) v.findViewById(R.id.tvMonth);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);
				viewHolder.tvCount = (TextView) v.findViewById(R.id.tvCount);

				viewHolder.secImgContainer = v.findViewById(R.id.secImgContainer);
				viewHolder.secPhoto = v.findViewById(R.id.secPhoto);
				viewHolder.secNormal = v.findViewById(R.id.secNormal);

				viewHolder.secShare = v.findViewById(R.id.secShare);
				viewHolder.ivShareLogo = (ImageView) v.findViewById(R.id.ivShareLogo);
				viewHolder.tvShareContent = (TextView) v.findViewById(R.id.tvShareContent);

				viewHolder.sec1 = v.findViewById(R.id.sec1); // 一张图
				viewHolder.sec2 = v.findViewById(R.id.sec2);
				viewHolder.sec3 = v.findViewById(R.id.sec3);
				viewHolder.sec4 = v.findViewById(R.id.sec4);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			ActionDongtaiItem item = items.get(position);

			viewHolder.secImgContainer.setVisibility(View.VISIBLE);
			viewHolder.secPhoto.setVisibility(View.GONE);
			viewHolder.sec1.setVisibility(View.GONE);
			viewHolder.sec2.setVisibility(View.GONE);
			viewHolder.sec3.setVisibility(View.GONE);
			viewHolder.sec4.setVisibility(View.GONE);

			viewHolder.tvCount.setVisibility(View.VISIBLE); // 第一次设置
			viewHolder.tvContent.setMaxLines(3);
			viewHolder.tvContent.setBackgroundColor(getResources().getColor(R.color.transparent));

			viewHolder.secShare.setVisibility(View.GONE);
			viewHolder.secNormal.setVisibility(View.VISIBLE);

			if(item.getActionIdx().equals("")){ // 添加
				viewHolder.secPhoto.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setText("");
				viewHolder.tvCount.setText("");
			}else{
				if (item.paths!=null && item.paths.length != 0) {

					// Layouts exist for 1, 2, 3 and 4 or more images. For 7 images, sec4 shows the
					// first four thumbnails and the count reads "共7张".
					if (item.paths.length == 1) {
						viewHolder.tvCount.setText("共" + item.paths.length + "张");
						viewHolder.sec1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item.paths[0], ((ImageView) viewHolder.sec1.findViewById(R.id.iv1)), optionsIcon);
					} else if (item.paths.length == 2) {
						viewHolder.tvCount.setText("共" + item.paths.length + "张");
						viewHolder.sec2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item.paths[0], ((ImageView) viewHolder.sec2.findViewById(R.id.iv1)), optionsIcon);
						imageLoader.displayImage(item.paths[1], ((ImageView) viewHolder.sec2.findViewById(R.id.iv2)), optionsIcon);
					} else if (item.paths.length == 3) {
						viewHolder.tvCount.setText("共" + item.paths.length + "张");
						viewHolder.sec3.setVisibility(View.VISIBLE);

						imageLoader.displayImage(item.paths[0], ((ImageView) viewHolder.sec3.findViewById(R.id.iv1)), optionsIcon);
						imageLoader.displayImage(item.paths[1], ((ImageView) viewHolder.sec3.findViewById(R.id.iv2)), optionsIcon);
						imageLoader.displayImage(item.paths[2], ((ImageView) viewHolder.sec3.findViewById(R.id.iv3)), optionsIcon);
					} else if (item.paths.length >= 4) {
						viewHolder.tvCount.setText("共" + item.paths.length + "张");
						viewHolder.sec4.setVisibility(View.VISIBLE);

						imageLoader.displayImage(item.paths[0], ((ImageView) viewHolder.sec4.findViewById(R.id.iv1)), optionsIcon);
						imageLoader.displayImage(item.paths[1], ((ImageView) viewHolder.sec4.findViewById(R.id.iv2)), optionsIcon);
						imageLoader.displayImage(item.paths[2], ((ImageView) viewHolder.sec4.findViewById(R.id.iv3)), optionsIcon);
						imageLoader.displayImage(item.paths[3], ((ImageView) viewHolder.sec4.findViewById(R.id.iv4)), optionsIcon);
					}
				}else{
					// A post without images hides the image area and the count, allows four lines
					// of text and gives the text a background.
					viewHolder.tvCount.setVisibility(View.GONE);
					viewHolder.secImgContainer.setVisibility(View.GONE);

					viewHolder.tvContent.setMaxLines(4);
					viewHolder.tvContent.setBackgroundResource(R.drawable.dongtai_selector_text_bg_2);
				}

				// Share posts show "title\ncontent" when the title is not blank, otherwise only
				// the content. Other types turn emoticon codes into spans.
				if(item.getType()== Macro.TYPE_ACTION_FENXIANG){

					viewHolder.tvContent.setText(item.getTitle().trim().equals("") ? item.getContent() : (item.getTitle() + "\n" + item.getContent()));
				}else{

					viewHolder.tvContent.setText(SmileUtils.getSmiledText(mContext, item.getContent(), viewHolder.tvContent.getTextSize()), TextView.BufferType.SPANNABLE);
				}
			}

			viewHolder.secSpace.setVisibility(View.GONE);
			// Date labels, and the space above them, appear only on the first row of each date
			// group marked in updateAdapter.
			if(item.dayLabel.equals("")){

				viewHolder.tvDay.setText("");
				viewHolder.tvMonth.setText("");
			}else {
				viewHolder.secSpace.setVisibility(View.VISIBLE);
				viewHolder.tvDay.setText(item.dayLabel);
				viewHolder.tvMonth.setText(item.monthLabel);
			}

			// The tag carries the position and the trimmed content for onClick and onLongClick.
			// The casts require the adapter's context to be this activity.
			viewHolder.secContentBody.setTag(new TagInfo(position, item.getContent().trim()));
			viewHolder.secContentBody.setOnClickListener((View.OnClickListener)mContext);
			viewHolder.secContentBody.setOnLongClickListener((View.OnLongClickListener) mContext);

			return v;
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removal applies only to TYPE_ACTION_DYNAMIC. A like changes only the first item with
			// a matching actionIdx: liking a post with count "5" sets "6" and isPraise "1", and
			// unliking sets "4" and "0". isLike defaults to true when the extra is missing.
			if(intent == null||intent.getAction()==null||mContext==null)
				return;
			if(intent.getAction().equals("com.star.teyue.action.remove.action")) {

				String actionIdx = intent.getStringExtra("actionIdx");
				int actionType =intent.getIntExtra("actionType",0);
				if (actionType== Macro.TYPE_ACTION_DYNAMIC) {
					removeDynamicItem(actionIdx);
				}

			}else if(intent.getAction().equals("com.star.teyue.action.like.action")) {

				String actionIdx = intent.getStringExtra("actionIdx");
				boolean isLike = intent.getBooleanExtra("isLike", true);
				for(ActionDongtaiItem item : arrActionDynamicItems) {
					if (item.getActionIdx().equals(actionIdx)) {

						item.setIsPraise(isLike ? "1" : "0");
						item.setPraiseCount((isLike ? 1 : -1) + MyUtil.getIntFromString(item.getPraiseCount()) + "");
						break;
					}
				}
			}
		}
	}

	/**
	 * Row tag giving the adapter position and the post text to click handlers.
	 */
	class TagInfo {

		int pos = 0;
		String tag = "";
		public TagInfo(int pos, String tag ){

			this.pos = pos;
			this.tag = tag;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than OK, such as a cancelled picker, is ignored.
		if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}

		switch (requestCode) {

			case REQUEST_IMAGE: // 选择图片
				if(resultCode==RESULT_OK){
					// 获取返回的图片列表
					mSelectPath = data.getStringArrayListExtra("select_result");
					if (mSelectPath != null && mSelectPath.size() > 0
							&& selectedMode != 0) {

						// arrPath is the same list object as mSelectPath, so clearing it also
						// empties mSelectPath, and the next picker opens with no default
						// selection.
						ArrayList<String> arrPath = mSelectPath;
						Intent it = new Intent(this, SendDynamicActivity.class);
						it.putStringArrayListExtra("dynamicImages", arrPath);
						it.putExtra("selectedCount", mSelectPath.size());
						startActivity(it);
						arrPath.clear();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {

		// Opens the copy dialog only for rows whose text is not blank.
		if(v.getTag()!=null && v.getTag() instanceof TagInfo){

			TagInfo tag = (TagInfo) v.getTag();
			String tagStr = tag.tag;
			if(tagStr!=null && !tagStr.trim().equals("")){

				new TransQuestionDialog(this, "content_copy", tagStr, null).show();
			}
		}
		// The long press is consumed, so releasing the touch does not also deliver onClick.
		return true;
	}
}
