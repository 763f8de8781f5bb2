/*
 * Shows a paged list of friends' posts and lets the user like, comment on, delete and open them,
 * and pick images to post or to use as the header background. getData posts a page request through
 * MyHttpConnection, and the reply comes back to `handler`, which copies the page from myglobal
 * into local lists and calls updateAdapter. updateAdapter flattens each post into a top row, zero
 * or more middle image rows and one bottom row, which AdpActionList draws with three layouts.
 * Clicks are routed through onClick by the prefix of each view's tag. One busy flag, set with
 * setThread_flag before a request and cleared in the matching handler case, keeps requests from
 * overlapping. Local broadcasts keep the rows in step with changes made on other screens.
 */
package com.star.teyue.friend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.selrivo.crop.MyCropImage;
import com.selrivo.http.CustomMultiPartEntity;
import com.selrivo.items.ActionDongtaiItem;
import com.selrivo.items.ActionDynamicTempItem;
import com.selrivo.items.ActionLogItem;
import com.selrivo.items.DynamicImageItem2;
import com.selrivo.items.Macro;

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
import org.selrivo.util.SmileUtils;
import org.selrivo.widget.ChatbarB;
import org.selrivo.widget.PullListView;
import org.selrivo.widget.RotateLayout;
import org.selrivo.widget.TransQuestionDialog;

public class DongtaiActivity extends MyBaseActivity implements ChatbarB.OnChatBarListener, View.OnLongClickListener {

	/**
	 * Raw posts of the last page reply, filled in the GetFriendActionList handler case and emptied
	 * again by updateAdapter once they are turned into rows.
	 */
	ArrayList<ActionDongtaiItem> arrActionDongtaiItems = new ArrayList<ActionDongtaiItem>();
	/**
	 * Comments of the last page reply; updateAdapter attaches them to posts by actionIdx and then
	 * clears this list.
	 */
	ArrayList<ActionLogItem> arrActionReviewItems = new ArrayList<ActionLogItem>();
	/**
	 * The flattened rows the list shows. The adapter keeps this same list object, so it is only
	 * ever changed in place, never replaced.
	 */
	ArrayList<ActionDynamicTempItem> arrActionDynamicTempItems = new ArrayList<ActionDynamicTempItem>(); 

	PullListView lvList;
	AdpActionList adpActionList;
	ChatbarB chatBar;
	ImageView ivHeaderLogo, ivHeaderBg;
	/**
	 * Whether the server reported another page. getData clears it, the page reply restores it from
	 * myglobal, and a failed next-page reply sets it back to true; the load-more listener and the
	 * footer of the last bottom row read it.
	 */
	boolean isMore = false;
	String userPhoto = "";

	/**
	 * Thumbnail size in pixels, computed in initMyView and passed as both width and height when
	 * getView builds image URLs.
	 */
	public static int ivItemWidth = 0;

	/**
	 * Position of the bottom row whose like or comment button was tapped last; onSendText,
	 * onSizeChanged and the SetActionPraise and CreateActionReview replies all read it, so it must
	 * still point at the same row when the reply arrives.
	 */
	int funcIndex = 0;
	/**
	 * Zero-based page number: 0 on refresh, incremented for each load-more, and decremented again
	 * when a next-page request fails.
	 */
	int page_no = 0;

	/**
	 * Registered in setBroadcast and unregistered in onDestroy with this same instance.
	 */
	MyBroadcastReceiver mBroadcastReceiver; //广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, so this line has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dongtai_action_list_activity);
		setBroadcast();

		initMyView();
		// Must run after initMyView, because getData uses lvList and the adapter that initMyView
		// creates.
		getData(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same receiver instance that setBroadcast registered, so it stops getting
		// list updates after the activity is gone.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);    

	}

	/**
	 * Registers one receiver for four local actions; MyBroadcastReceiver.onReceive tells them
	 * apart by intent action.
	 */
	private void setBroadcast(){
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mBroadcastReceiver = new MyBroadcastReceiver();
		//设置接收广播的类型
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.star.teyue.action.update.action");
		filter.addAction("com.star.teyue.action.remove.action");
		filter.addAction("com.star.teyue.action.like.action");
		filter.addAction("com.star.teyue.action.comment.action");

		//注册广播
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
	}

	/*
	 * 初始化界面
	 */
	private void initMyView() {
		// Computed once per creation; being static, the value is shared by every instance of this
		// activity.
		ivItemWidth = MyUtil.getDynamicIvWidth(mContext);

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		((TextView) findViewById(R.id.tvTitle)).setText("朋友圈");
		findViewById(R.id.tvTitle).setOnClickListener(this);
		findViewById(R.id.ivRightOption1).setVisibility(View.VISIBLE);
		findViewById(R.id.ivRightOption1).setOnClickListener(this);

		// Returning false leaves the long press unconsumed, so the view's other handling still
		// runs.
		findViewById(R.id.ivRightOption1).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		// The header holds the user's photo, name and background and is handed to PullListView as
		// its pull header.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.lyt_action_header, null);
		ivHeaderLogo = (ImageView) headerView.findViewById(R.id.ivHeaderLogo);
		ivHeaderLogo.setOnClickListener(this);
		ivHeaderBg = (ImageView) headerView.findViewById(R.id.ivHeaderBg);
		// Height keeps the banner's aspect ratio at full screen width, multiplying before dividing
		// in integer math; for example a 1080 px screen with a 750 by 400 banner gives 1080 * 400
		// / 750 = 576 px.
		ivHeaderBg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyGlobal.SCR_WIDTH * myglobal.bannerHeight / myglobal.bannerWidth));
		TextView tvName = (TextView) headerView.findViewById(R.id.tvName);
		// 100 dp converted to pixels and turned into a string, used as both the crop width and
		// height.
		String photoSize = "" + MyUtil.convertDipToPixels(mContext, 100);
		if (!myglobal.user.getphoto().equals("")) {
			// Photo values without "://" go through getCropPath and full URLs through
			// getCropPath1; an empty photo leaves the header logo as it is.
			if(myglobal.user.getphoto().indexOf("://") < 0) {
				userPhoto = myglobal.getCropPath(myglobal.user.getphoto(), photoSize, photoSize);
			} else {
				userPhoto = myglobal.getCropPath1(myglobal.user.getphoto(), photoSize, photoSize);
			}
			imageLoader.displayImage(userPhoto, ivHeaderLogo, optionsUserPhoto);
		}

		// Background is requested at screen width by three quarters of it, e.g. 1080 by 810.
		String url = MyUtil.getOSSImgUrl(myglobal.user.getbackground(), MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH* 3 / 4);
		imageLoader.displayImage(url, ivHeaderBg, optionsBanner);

		// Falls back to the numeric user ID when the nickname is empty.
		tvName.setText(myglobal.user.getnickName().equals("") ? String.valueOf(myglobal.user.getuserID()) : myglobal.user.getnickName());

		// The adapter gets a reference to the shared row list, not a copy of it.
		adpActionList = new AdpActionList(this, arrActionDynamicTempItems);

		rotateLayout = (RotateLayout) findViewById(R.id.rotateLayout);
		lvList = (PullListView) findViewById(R.id.lvList);
		lvList.setPullHeaderView(headerView);
		lvList.setRotateLayout(rotateLayout);
		lvList.setAdapter(adpActionList);
		// Any touch that starts on the list hides the chat bar. Returning false lets the list
		// still scroll and deliver clicks.
		lvList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (chatBar.isShown()) {
						chatBar.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
		// 加载更多
		lvList.setOnLoadMoreListener(new PullListView.OnLoadMoreListener() {
			public void onLoadMore(PullListView refreshView) {

				// Loads the next page only when no request is pending and the server said more
				// exist; otherwise the loading indicator is simply stopped after one second.
				if (!getThread_flag() && isMore) {
					getData(false);
				} else { // 延迟1000毫秒后结束刷新状态
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lvList.onCompleteRefresh();
						}
					}, 1000);
				}
			}
		});

		lvList.setOnRefreshListener(new PullListView.OnRefreshListener() {

			public void onRefresh(PullListView refreshView) {
				// A pull-to-refresh during a pending request is not queued; its indicator is
				// stopped after one second.
				if (getThread_flag()) {
					// 延迟1000毫秒后结束刷新状态
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lvList.onCompleteRefresh();
						}
					}, 1000);
				} else {
					getData(true);
				}
			}
		});

		chatBar = (ChatbarB) findViewById(R.id.secChatBar);
		chatBar.setOnChatBarSendListener(this);

	}

	//用于选取背景图片
	public void bg_clicked(View view) {
		// Single-selection mode, so the chosen image goes through cropping and then the background
		// upload in onActivityResult.
		openfileSelector(0);
	}

	/**
	 * 获取数据
	 * @param isRefresh  true--刷新   false -- 加载更多
	 */
	private void getData(boolean isRefresh) {
		this.isMore = false;
		setThread_flag(true);

		if (isRefresh) {
			// Page 0 tells updateAdapter to clear the old rows before adding the reply's rows.
			page_no = 0;
			lvList.OnRefreshing();
			this.lvList.setSelectionFromTop(0, 0);
		} else {
			page_no++;
		}

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
		params.put("tokenId", myglobal.user.gettoken());
		params.put("pageNum", String.valueOf(page_no));

		// The reply reaches `handler` with type GetFriendActionList.
		con.post(mContext, MyHttpConnection.GetFriendActionList, params, handler);
	}
	//点赞或取消赞
	private void setLike(boolean isLike, String actionIdx) {
		if (!this.getThread_flag()) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
			params.put("tokenId", myglobal.user.gettoken());
			params.put("actionIdx", actionIdx);
			params.put("type", String.valueOf(isLike ? 1 : 0));
			con.post(mContext, MyHttpConnection.SetActionPraise, params, handler);
			MyUtil.showProgDlg(mContext);// 连接开始，显示进度条
		}
	}
	//发送评论
	private void setComment(String content, String actionIdx) {
		if (!this.getThread_flag()) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
			params.put("tokenId", myglobal.user.gettoken());
			params.put("actionIdx", actionIdx);
			params.put("content", content);
			con.post(mContext, MyHttpConnection.CreateActionReview, params, handler);
			MyUtil.showProgDlg(mContext);// 连接开始，显示进度条
		}
	}
	//删除动态
	private void removeDynamic(String relativeIdx) {
		if (!this.getThread_flag()) {
			setThread_flag(true);
			// Kept until the reply, because the DelAction handler removes the rows by this value.
			this.curSelRelativeIdx = relativeIdx;

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
			params.put("tokenId", myglobal.user.gettoken());
			params.put("actionIdx", relativeIdx);
			// The reply is handled in the DelAction case.
			con.post(mContext, MyHttpConnection.DelAction, params, handler);
			MyUtil.showProgDlg(mContext);// 连接开始，显示进度条
		}
	}

	/**
	 * Removes every row of one post. Top, middle and bottom rows all carry the post's actionIdx
	 * and actionType, so all of them match. Matches are collected first and removed afterwards,
	 * because removing while iterating an ArrayList throws ConcurrentModificationException.
	 */
	private void removeDynamicItem(String actionIdx) {
		if (actionIdx == null) return;
		if(arrActionDynamicTempItems == null) return;

		ArrayList<ActionDynamicTempItem> arrTemp = new ArrayList<ActionDynamicTempItem>();
		for (ActionDynamicTempItem item : arrActionDynamicTempItems) {
			if (item.actionType == Macro.TYPE_ACTION_DYNAMIC && item.actionIdx.equals(actionIdx)) {
				arrTemp.add(item);
			}
		}

		if (arrTemp.size() == 0) return;
		arrActionDynamicTempItems.removeAll(arrTemp);

		// Recreates and attaches the adapter if none exists yet, so notifyDataSetChanged below has
		// something to refresh.
		if (adpActionList == null) {
			adpActionList = new AdpActionList(this, arrActionDynamicTempItems);
			lvList.setAdapter(adpActionList);
		}
		adpActionList.notifyDataSetChanged();
	}

	/**
	 * Called from getView the first time a row marked new is drawn.
	 */
	private void removeRecvAction(String actionIdx) {
		MyUtil.removeRecvAction(mContext,  actionIdx);
	}

	/**
	 * 把获取的数据更新到数组，并且刷新适配器
	 */
	private void updateAdapter() {
		if(arrActionDongtaiItems == null) return;

		// Page 0 starts a fresh list; any later page is appended after the rows already shown.
		if (this.page_no == 0) {
			arrActionDynamicTempItems.clear();
		}

		int index = 0;
		for (ActionDongtaiItem item : arrActionDongtaiItems) {
			// 每条动态分成N行，每行最多三张图片，
			// 外加一行评论和赞的信息栏，因此arrayList里面分N个index
			String[] splitImg = item.getImages().split(",");
			//arrayList里面分N个index
			int imageCount = splitImg.length;
			// Integer ceiling of count / 3. An empty images string still splits into one element,
			// so a post without images gets a top row and a bottom row.
			imageCount = (imageCount + 2) / 3;		

			ActionDynamicTempItem tempItem;
			for (int j = 0; j < imageCount; j++) {
				if (j == 0) {
					tempItem = new ActionDynamicTempItem();
					tempItem.itemType = Macro.TYPE_ITEM_TOP;	//表示首行
					tempItem.actionType = item.getType();
					tempItem.actionIdx = item.getActionIdx();//动作索引
					tempItem.memberIdx = item.getUserIdx();//用户索引
					tempItem.memberName = item.getAlias();//　用户名字
					tempItem.title = item.getTitle();//对话标题
					tempItem.content = item.getContent();//对话内容
					tempItem.allImage = item.getImages();//所有加载的图像
					tempItem.relativeIdx = item.getRelativeIdx();//关联索引
					tempItem.linkUrl = item.getLinkUrl();//链接地址
					// Stores the negation of what MyUtil.isNewRecvAction returns; getView shows
					// the new marker for rows where this is true.
					tempItem.isNew = !MyUtil.isNewRecvAction(mContext, tempItem.actionIdx);//是不是新的，设置标记
					tempItem.photo = item.getPhoto(); // 用户头像
					// Only dynamic and meeting posts get images in the top row; for other types
					// image1 stays unset, which getView treats as no image.
					if (item.getType() == Macro.TYPE_ACTION_DYNAMIC || item.getType() == Macro.TYPE_ACTION_MEETING) {
						tempItem.imgIndex = 0;
						// A blank first entry becomes null, which hides the image strip in
						// getView. Only this first entry is trimmed.
						tempItem.image1 = (splitImg[0].trim().equals("")) ? null : splitImg[0].trim();
						tempItem.image2 = splitImg.length > 1 ? splitImg[1] : null;
						tempItem.image3 = splitImg.length > 2 ? splitImg[2] : null;
					}

					arrActionDynamicTempItems.add(tempItem);
				} else {
					tempItem = new ActionDynamicTempItem();
					tempItem.itemType = Macro.TYPE_ITEM_MIDDLE;	//表示接下来的行
					tempItem.actionIdx = item.getActionIdx();//动作索引
					tempItem.actionType = item.getType();
					// Index of this row's first image within the whole post, carried into the
					// image tags so a tap opens the viewer at that image; getView adds 1 and 2 for
					// the second and third.
					tempItem.imgIndex = j * 3;
					tempItem.image1 = splitImg[j * 3];
					tempItem.image2 = splitImg.length > j * 3 + 1 ? splitImg[j * 3 + 1] : null; 
					tempItem.image3 = splitImg.length > j * 3 + 2 ? splitImg[j * 3 + 2] : null; 
					tempItem.allImage = item.getImages();//所有加载的图像
					tempItem.relativeIdx = item.getRelativeIdx();//关联索引
					arrActionDynamicTempItems.add(tempItem);
				}

				// The bottom row is added right after the post's last image row, so each post with
				// at least one row ends in exactly one bottom row.
				if (j == imageCount - 1) {
					//最后一行放评论
					tempItem = new ActionDynamicTempItem();
					tempItem.itemType = Macro.TYPE_ITEM_BOTTOM;//最后一行放评论
					tempItem.actionType = item.getType();
					tempItem.actionIdx = item.getActionIdx();//动作索引
					tempItem.memberIdx = item.getUserIdx();//用户索引
					tempItem.memberName = item.getAlias();//　用户名字
					tempItem.likeCount = item.getPraiseCount();//喜欢的个数
					tempItem.isLike = item.getIsPraise();//是不是喜欢
					// logDate must be a numeric string; anything else makes Long.parseLong throw
					// NumberFormatException.
					tempItem.logDate = MyUtil.getDate(Long.parseLong(item.getLogDate()));//时间格式标准化
					tempItem.relativeIdx = item.getRelativeIdx();//关联索引
					tempItem.arrActionLogItems = new ArrayList<ActionLogItem>();
					// 找到相应的评论内容
					for (int i=0; i<arrActionReviewItems.size(); i++) {
						if (arrActionReviewItems.get(i).getActionIdx().equals(item.getActionIdx())) {
							tempItem.arrActionLogItems.add(arrActionReviewItems.get(i));
						}
					}

					arrActionDynamicTempItems.add(tempItem);
				}
			}
			index++;
		}
		// Emptied here so that the next reply starts from empty lists.
		arrActionDongtaiItems.clear();
		arrActionReviewItems.clear();

		adpActionList.notifyDataSetChanged();
	}

	//重写onResume
	protected void onResume() {
		// Repeats the header image loading from initMyView, so the current photo and background
		// are shown again each time the activity comes back to the foreground.
		String photoSize = "" + MyUtil.convertDipToPixels(mContext, 100);
		if (!myglobal.user.getphoto().equals("")) {
			if(myglobal.user.getphoto().indexOf("://") < 0) {
				userPhoto = myglobal.getCropPath(myglobal.user.getphoto(), photoSize, photoSize);
			} else {
				userPhoto = myglobal.getCropPath1(myglobal.user.getphoto(), photoSize, photoSize);
			}
			imageLoader.displayImage(userPhoto, ivHeaderLogo, optionsUserPhoto);	
		}
		//　添加背景
		String url = MyUtil.getOSSImgUrl(myglobal.user.getbackground(), MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH* 3 / 4);
		imageLoader.displayImage(url, ivHeaderBg, optionsBanner);	

		super.onResume();
	}

	//重写onBackPressed()
	//当用户按下手机的返回键的时候，要实现的功能代码
	public void onBackPressed() {
		// The first back press only closes an open chat bar; the next one finishes the activity.
		if (chatBar.isShown()) {
			chatBar.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	//重写onclick
	public void onClick(final View v) {

		// Views are handled first by ID and then, separately, by tag prefix; a view can go through
		// both steps, and the tags that tvTitle uses ("0" and "1") match no prefix below.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.tvTitle: {
			// Double tap: the first tap sets the tag to "1" and a posted task sets it back to "0"
			// after 200 ms; a second tap inside that window refreshes the list.
			if (v.getTag() != null && v.getTag().toString().equals("1")) {
				getData(true);
			} else {
				// 加tag的目的为达到双击的效果
				v.setTag("1");
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setTag("0");
					}
				}, 200);
			}
		}
		break;
		case R.id.ivHeaderLogo:	//查看个人动态
			Intent it = new Intent(mContext, ActionPersonListActivity.class);
			it.putExtra("userIdx", String.valueOf(myglobal.user.getuserID()));
			startActivity(it);
			break;

		case R.id.ivRightOption1:	//选择图片发布动态
			openfileSelector(1);
			break;
		}
		// Tag prefixes come from getView: "logo", "memberName", "dynamic", "meeting", "fenxiang"
		// and "delete".
		if (v.getTag() != null) {
			String tag = v.getTag().toString().trim();
			if (tag.startsWith("logo")) {	//　如果是用户的头像logo
				if (!this.getThread_flag()) {
					setThread_flag(true);
					// "logo" is four characters, so this is the member ID. It stays in
					// myglobal.param1 until the GetMyActionList reply opens that user's list with
					// it.
					myglobal.param1 = tag.substring(4);	//此处存放了用户的ID
					
					//获取目标用户信息
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
					params.put("tokenId", myglobal.user.gettoken());
					params.put("targetIdx", myglobal.param1);
					params.put("pageNum", "0");

					con.post(mContext, MyHttpConnection.GetMyActionList, params, handler);
					MyUtil.showProgDlg(mContext);// 连接开始，显示进度条
				}
			} else if (tag.startsWith("memberName")) {	//　如果是用户的名字
				//这里是用户的ID
				String notice = tag.substring(10).trim();
			} else if (tag.startsWith("dynamic")) {	//点击图片进入浏览
				// Tag format is "dynamic;<row position>;<image index>"; substring(8) skips the
				// eight-character "dynamic;" prefix. For example "dynamic;12;4" gives row 12 and
				// image 4.
				int index = MyUtil.getIntFromString(tag.substring(8, tag.lastIndexOf(";")));	//第8个字符开始被截取
				int curIndex = MyUtil.getIntFromString(tag.substring(tag.lastIndexOf(";") + 1));

				// Every image row of a post carries the whole allImage string, so a tap on a
				// middle row also opens the full image set.
				ActionDynamicTempItem item = arrActionDynamicTempItems.get(index);

				Intent it = new Intent(this, ImageViewActivity.class);
				it.putExtra("call_type", ImageViewActivity.IMAGE_FILE_REVIEW_HUIZHANGQUAN);

				ArrayList<DynamicImageItem2> arrTemp = new ArrayList<DynamicImageItem2>();
				if (item.actionType == Macro.TYPE_ACTION_DYNAMIC) {
					String[] split = arrActionDynamicTempItems.get(index).allImage.split(",");
					for (int i=0; i<split.length; i++) {
						if (item.isUploading) {
							DynamicImageItem2 item2 = new DynamicImageItem2();
							item2.setOrgUrl("file://" + split[i]);
							item2.setSmallUrl("file://" + split[i]);
							arrTemp.add(item2);
						} else {
							DynamicImageItem2 item2 = new DynamicImageItem2();
							item2.setOrgUrl(MyUtil.getOSSImgUrl(split[i], MyGlobal.SCR_WIDTH, MyGlobal.SCR_HEIGHT));
							item2.setSmallUrl(MyUtil.getOSSImgUrl(split[i], MyGlobal.SCR_WIDTH, MyGlobal.SCR_HEIGHT));
							arrTemp.add(item2);
						}
					}
				} else {
					// Types other than dynamic open only the row's first image.
					DynamicImageItem2 item2 = new DynamicImageItem2();
					item2.setOrgUrl(MyUtil.getOSSImgUrl(item.image1, MyGlobal.SCR_WIDTH, MyGlobal.SCR_HEIGHT));
					item2.setSmallUrl(MyUtil.getOSSImgUrl(item.image1, MyGlobal.SCR_WIDTH, MyGlobal.SCR_HEIGHT));
					arrTemp.add(item2);
				}
				it.putParcelableArrayListExtra("dynamicImages", arrTemp);
				it.putExtra("index", curIndex);
				startActivity(it);
				overridePendingTransition(R.anim.pop_in, 0);

				arrTemp.clear();
			} else if (tag.startsWith("meeting")) {	//会话内容
				if (!this.getThread_flag()) {
					setThread_flag(true);

					final String[] split = tag.split(";");
					// nothing is sent for a date entry, so no reply will clear the flag
					setThread_flag(false);
				}
			} else if (tag.startsWith("fenxiang")) {	//分享内容
				String content = tag.split(";")[1];
			} else if (tag.startsWith("delete")) { //删掉朋友圈的内容
				// "_dy" anywhere in the tag selects a dynamic post; any other delete tag is
				// treated as "fx", for which the confirm action does nothing.
				final String actionType = (tag.indexOf("_dy", 0) != -1) ? "dy" : "fx";
				// The tag is "delete_dy" plus the post's actionIdx, and substring(9) drops that
				// nine-character prefix, so the value is the actionIdx.
				final String relativeIdx = tag.substring(9);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
				alertDialogBuilder.setMessage("\n 确定删除吗？ \n");
				alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (actionType.equals("dy")) {
							removeDynamic(relativeIdx);
						} else if (actionType.equals("fx")) {
							
						}
					}
				}).create().show();
			}
		}
	}

	public void goActionDetailActivity(String relativeIdx, int actionType) {
	}

	@Override
	// 	发送评论
	public void onSendText(String content) {
		// setComment drops the comment while another request is pending: then nothing is shown as posted
		if (this.getThread_flag()) return;

		// funcIndex is the bottom row chosen with the comment button. The comment is sent first
		// and then shown at once; the CreateActionReview reply removes it again if the request did
		// not go through.
		setComment(content, arrActionDynamicTempItems.get(funcIndex).actionIdx);

		ActionLogItem logItem = new ActionLogItem();
		logItem.setActionIdx(arrActionDynamicTempItems.get(funcIndex).actionIdx);
		logItem.setMemberIdx(String.valueOf(myglobal.user.getuserID()));
		logItem.setMemberName(myglobal.user.getnickName());
		logItem.setToMemberIdx("");
		logItem.setToMemberName("");
		logItem.setContent(content);
		logItem.setType("2");
		logItem.setLogDate(MyUtil.getCurFormattedDate("yyyy-MM-dd HH:mm:ss"));

		if (arrActionDynamicTempItems.get(funcIndex).arrActionLogItems == null) {
			arrActionDynamicTempItems.get(funcIndex).arrActionLogItems = new ArrayList<ActionLogItem>();
		}
		// Inserted at index 0 because the failure path in the handler removes index 0.
		arrActionDynamicTempItems.get(funcIndex).arrActionLogItems.add(0, logItem);

		adpActionList.notifyDataSetChanged();

	}

	@Override
	public void onSizeChanged(boolean changed,int left, int top, int right, int bottom) {
		if (!changed) {
			MyUtil.scrollListViewTo(lvList, funcIndex);
		}
	}

	@Override
	public void onChatBarClose() { }

	@Override
	public void onChangeChatBarBottom(int type) { }

	/**
	 * Draws three row layouts without declaring view types to the list, so getView checks each
	 * recycled view's root ID and inflates a new view when it belongs to another row type.
	 */
	public class AdpActionList extends BaseAdapter {

		Context mContext;
		private ArrayList<ActionDynamicTempItem> items;

		public AdpActionList(Context context, ArrayList<ActionDynamicTempItem> objects) {
			mContext = context;
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ActionDynamicTempItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PersonViewHolder viewHolder = null;
			View v = convertView;
			ActionDynamicTempItem item = items.get(position);
			LayoutInflater vi = LayoutInflater.from(mContext);
			// No view to reuse, so the layout for this row's type is inflated.
			if (v == null) {
				if (item.itemType == Macro.TYPE_ITEM_TOP) {
					v = vi.inflate(R.layout.list_item_action_1, null);
				} else if (item.itemType == Macro.TYPE_ITEM_MIDDLE) {
					v = vi.inflate(R.layout.list_item_action_2, null);
				} else if (item.itemType == Macro.TYPE_ITEM_BOTTOM) {
					v = vi.inflate(R.layout.list_item_action_3, null);
				}
			} else {
				if (item.itemType == Macro.TYPE_ITEM_TOP) {
					// A recycled view of another layout is replaced, and viewHolder stays null so
					// a new holder is built below.
					if (v.getId() != R.id.secActionTop) {
						v = vi.inflate(R.layout.list_item_action_1, null);
					} else {

						viewHolder = (PersonViewHolder) v.getTag();
					}
				} else if (item.itemType == Macro.TYPE_ITEM_MIDDLE) {
					if (v.getId() != R.id.secActionMiddle) {
						v = vi.inflate(R.layout.list_item_action_2, null);
					} else {
						viewHolder = (PersonViewHolder) v.getTag();
					}
				} else if (item.itemType == Macro.TYPE_ITEM_BOTTOM) {
					if (v.getId() != R.id.secActionBottom) {
						v = vi.inflate(R.layout.list_item_action_3, null);
					} else {
						viewHolder = (PersonViewHolder) v.getTag();
					}
				}
			}

			// Only the views of this row type are looked up; the holder's other fields stay null,
			// so a holder is only valid for the layout it was made for.
			if (viewHolder == null) {
				viewHolder = new PersonViewHolder();
				if (item.itemType == Macro.TYPE_ITEM_TOP) {
					viewHolder.secShare = (LinearLayout) v.findViewById(R.id.secShare);
					viewHolder.secSingle = (LinearLayout) v.findViewById(R.id.secSingle);
					viewHolder.secMulti = (LinearLayout)	v.findViewById(R.id.secMulti);
					viewHolder.ivShareLogo = (ImageView) v.findViewById(R.id.ivShareLogo);
					viewHolder.ivUserLogo = (ImageView) v.findViewById(R.id.ivUserLogo);
					viewHolder.ivActionSingle = (ImageView) v.findViewById(R.id.ivActionSingle);
					viewHolder.ivAction1 = (ImageView) v.findViewById(R.id.ivAction1);
					viewHolder.ivAction2 = (ImageView) v.findViewById(R.id.ivAction2);
					viewHolder.ivAction3 = (ImageView) v.findViewById(R.id.ivAction3);
					viewHolder.tvUserName = (TextView) v.findViewById(R.id.tvUserName);
					viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);
					viewHolder.tvShareContent = (TextView) v.findViewById(R.id.tvShareContent);
					viewHolder.tvNew = (TextView) v.findViewById(R.id.tvNew);
					viewHolder.tvDelete = (TextView) v.findViewById(R.id.tvDelete);
				} else if (item.itemType == Macro.TYPE_ITEM_MIDDLE) {
					viewHolder.secMulti = (LinearLayout)	v.findViewById(R.id.secMulti);
					viewHolder.ivAction1 = (ImageView) v.findViewById(R.id.ivAction1);
					viewHolder.ivAction2 = (ImageView) v.findViewById(R.id.ivAction2);
					viewHolder.ivAction3 = (ImageView) v.findViewById(R.id.ivAction3);
				} else if (item.itemType == Macro.TYPE_ITEM_BOTTOM) {
					viewHolder.secBottomLoading = (LinearLayout) v.findViewById(R.id.secBottomLoading);
					viewHolder.secComments = (LinearLayout) v.findViewById(R.id.secComments);
					viewHolder.secCollapse = (LinearLayout) v.findViewById(R.id.secCollapse);
					viewHolder.ivLike = (ImageView) v.findViewById(R.id.ivLike);
					viewHolder.ivComment = (ImageView) v.findViewById(R.id.ivComment);
					viewHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
					viewHolder.tvLikeCount = (TextView) v.findViewById(R.id.tvLikeCount);
				}
				// The holder is stored on the root view. Click handling reads the tags of the
				// child views, not this one.
				v.setTag(viewHolder);

			}

			String url;
			if (item.itemType == Macro.TYPE_ITEM_TOP) {
				// 头像
				url = MyUtil.getOSSImgUrl(item.photo, 100, 100);
				imageLoader.displayImage(url, viewHolder.ivUserLogo, optionsPortrait);
				// These tags are parsed back in onClick: "logo" opens that member's list, and
				// "memberName" is read but starts no action.
				viewHolder.ivUserLogo.setTag("logo" + item.memberIdx);
				viewHolder.tvUserName.setTag("memberName" + item.memberIdx);
				viewHolder.ivUserLogo.setOnClickListener(DongtaiActivity.this);
				viewHolder.tvUserName.setOnClickListener(DongtaiActivity.this);
				if (item.memberName.trim().equals("")) {
					viewHolder.tvUserName.setText(item.memberIdx);
				} else {
					viewHolder.tvUserName.setText(SmileUtils.getSmiledText(mContext, item.memberName , viewHolder.tvUserName.getTextSize()), TextView.BufferType.SPANNABLE);
				}

				// The marker shows only the first time this row object is drawn: isNew is cleared
				// and removeRecvAction is called once.
				if (item.isNew) {
					viewHolder.tvNew.setVisibility(View.VISIBLE);
					item.isNew = false;
					//	 记录最新的消息，
					removeRecvAction(item.actionIdx);
				} else {
					viewHolder.tvNew.setVisibility(View.INVISIBLE);
				}

				// A delete button appears only on dynamic posts written by the current user.
				if (item.actionType == Macro.TYPE_ACTION_DYNAMIC && item.memberIdx.equals(String.valueOf(myglobal.user.getuserID()))) {
					viewHolder.tvDelete.setVisibility(View.VISIBLE);
					viewHolder.tvDelete.setTag("delete_dy" + item.actionIdx);
					viewHolder.tvDelete.setOnClickListener(DongtaiActivity.this);
				} else {
					viewHolder.tvDelete.setVisibility(View.GONE);
				}

				viewHolder.secShare.setVisibility(View.GONE);

				// A blank text hides the content view.
				if (item.content.trim().equals("")) {
					viewHolder.tvContent.setVisibility(View.GONE);
				} else {
					viewHolder.tvContent.setVisibility(View.VISIBLE);
					// 根据类型设置内容
					if (item.actionType == Macro.TYPE_ACTION_MEETING) {
						// Meeting tags have three parts, "meeting;relativeIdx;content", and
						// onLongClick copies the third part; fenxiang tags have two parts.
						viewHolder.tvContent.setTag("meeting;" + item.relativeIdx + ";" + item.content);
						viewHolder.tvContent.setOnClickListener(DongtaiActivity.this);
						viewHolder.tvContent.setText(SmileUtils.getSmiledText(mContext, item.content, viewHolder.tvContent.getTextSize()), TextView.BufferType.SPANNABLE);
					} else if (item.actionType == Macro.TYPE_ACTION_FENXIANG) {
						// 分享内容
						viewHolder.tvContent.setTag("fenxiang;" + item.content);
						viewHolder.tvContent.setOnClickListener(DongtaiActivity.this);
						viewHolder.tvContent.setText(SmileUtils.getSmiledText(mContext, item.title + "\n" + item.content, viewHolder.tvContent.getTextSize()), TextView.BufferType.SPANNABLE);
					} else {
						viewHolder.tvContent.setTag(item.content);	//动态内容
						viewHolder.tvContent.setText(SmileUtils.getSmiledText(mContext, item.content, viewHolder.tvContent.getTextSize()), TextView.BufferType.SPANNABLE);
					}
					viewHolder.tvContent.setOnLongClickListener(DongtaiActivity.this);	//长按复制内容
				}


				// 图片
				if (item.image1 == null) {
					viewHolder.secMulti.setVisibility(View.GONE);
				} else {
					viewHolder.secMulti.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams params = viewHolder.secMulti.getLayoutParams();

					// Strip height is a third of (screen width minus 79 dp) plus 2 dp; for a 1080
					// px screen at density 3 that is (1080 - 237) / 3 + 6 = 287 px.
					int imgHeight = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 79)) / 3 + MyUtil.convertDipToPixels(mContext, 2);

					params.height = imgHeight;
					viewHolder.secMulti.setLayoutParams(params); 

					// Rows still uploading show the local file instead of a server URL.
					if (!item.isUploading) {
						url = MyUtil.getOSSImgUrl(item.image1, ivItemWidth, ivItemWidth);
					} else {
						url = "file://" + item.image1;
					}
					imageLoader.displayImage(url, viewHolder.ivAction1, optionsPortrait);
					if (item.actionType == Macro.TYPE_ACTION_DYNAMIC) {
						// Encodes the row position and the image index within the post, read back
						// in onClick; the second and third images add 1 and 2.
						viewHolder.ivAction1.setTag("dynamic;" + position + ";" + item.imgIndex);
					} else if (item.actionType == Macro.TYPE_ACTION_MEETING) {
						viewHolder.ivAction1.setTag("meeting;" + item.relativeIdx);
					}

					viewHolder.ivAction1.setOnClickListener(DongtaiActivity.this);

					//第二张照片，如果没有就不显示
					if (item.image2 == null) {
						// INVISIBLE, unlike GONE, keeps the slot's space, so the remaining images
						// stay in their columns.
						viewHolder.ivAction2.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.ivAction2.setVisibility(View.VISIBLE);
						if (!item.isUploading) {
							url = MyUtil.getOSSImgUrl(item.image2, ivItemWidth, ivItemWidth);
						} else {
							url = "file://" + item.image2;
						}
						imageLoader.displayImage(url, viewHolder.ivAction2, optionsPortrait);
						if (item.actionType == Macro.TYPE_ACTION_DYNAMIC) {
							viewHolder.ivAction2.setTag("dynamic;" + position + ";" + (item.imgIndex + 1));
						} else if (item.actionType == Macro.TYPE_ACTION_MEETING) {
							viewHolder.ivAction2.setTag("meeting;" + item.relativeIdx);
						}
						viewHolder.ivAction2.setOnClickListener(DongtaiActivity.this);
					}

					//第三张照片，依然如果没有就不显示
					if (item.image3 == null) {
						viewHolder.ivAction3.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.ivAction3.setVisibility(View.VISIBLE);
						if (!item.isUploading) {
							url = MyUtil.getOSSImgUrl(item.image3, ivItemWidth, ivItemWidth);
						} else {
							url = "file://" + item.image3;
						}
						imageLoader.displayImage(url, viewHolder.ivAction3, optionsPortrait);
						if (item.actionType == Macro.TYPE_ACTION_DYNAMIC) {
							viewHolder.ivAction3.setTag("dynamic;" + position + ";" + (item.imgIndex + 2));
						} else if (item.actionType == Macro.TYPE_ACTION_MEETING) {
							viewHolder.ivAction3.setTag("meeting;" + item.relativeIdx);
						}
						viewHolder.ivAction3.setOnClickListener(DongtaiActivity.this);
					}
				}
			} else if (item.itemType == Macro.TYPE_ITEM_MIDDLE) {

				// Middle rows use the same strip height as the top row.
				ViewGroup.LayoutParams params = viewHolder.secMulti.getLayoutParams();

				int imgHeight = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 79)) / 3 + MyUtil.convertDipToPixels(mContext, 2);

				params.height = imgHeight;
				viewHolder.secMulti.setLayoutParams(params); 

				if (!item.isUploading) {
					url = MyUtil.getOSSImgUrl(item.image1, ivItemWidth, ivItemWidth);
				} else {
					url = "file://" + item.image1;
				}
				imageLoader.displayImage(url, viewHolder.ivAction1, optionsPortrait);
				if (item.actionType == Macro.TYPE_ACTION_DYNAMIC) {
					viewHolder.ivAction1.setTag("dynamic;" + position + ";" + item.imgIndex);
				} else if (item.actionType == Macro.TYPE_ACTION_MEETING) {
					viewHolder.ivAction1.setTag("meeting;" + item.relativeIdx);
				}

				viewHolder.ivAction1.setOnClickListener(DongtaiActivity.this);

				//第二张照片，如果没有的话就不显示
				if (item.image2 == null) {
					viewHolder.ivAction2.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.ivAction2.setVisibility(View.VISIBLE);
					if (!item.isUploading) {
						url = MyUtil.getOSSImgUrl(item.image2, ivItemWidth, ivItemWidth);
					} else {
						url = "file://" + item.image2;
					}
					imageLoader.displayImage(url, viewHolder.ivAction2, optionsPortrait);
					if (item.actionType == Macro.TYPE_ACTION_DYNAMIC) {
						viewHolder.ivAction2.setTag("dynamic;" + position + ";" + (item.imgIndex + 1));
					} else if (item.actionType == Macro.TYPE_ACTION_MEETING) {
						viewHolder.ivAction2.setTag("meeting;" + item.relativeIdx);
					}
					viewHolder.ivAction2.setOnClickListener(DongtaiActivity.this);
				}

				//第三张照片，如果为空则不显示
				if (item.image3 == null) {
					viewHolder.ivAction3.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.ivAction3.setVisibility(View.VISIBLE);
					if (!item.isUploading) {
						url = MyUtil.getOSSImgUrl(item.image3, ivItemWidth, ivItemWidth);
					} else {
						url = "file://" + item.image3;
					}
					imageLoader.displayImage(url, viewHolder.ivAction3, optionsPortrait);
					if (item.actionType == Macro.TYPE_ACTION_DYNAMIC) {
						viewHolder.ivAction3.setTag("dynamic;" + position + ";" + (item.imgIndex + 2));
					} else if (item.actionType == Macro.TYPE_ACTION_MEETING) {
						viewHolder.ivAction3.setTag("meeting;" + item.relativeIdx);
					}
					viewHolder.ivAction3.setOnClickListener(DongtaiActivity.this);
				}

			} else if (item.itemType == Macro.TYPE_ITEM_BOTTOM) {
				viewHolder.tvTime.setText(MyUtil.getCustomFormatDate2(item.logDate));	//设置时间信息
				// "1" means the current user has liked the post.
				viewHolder.ivLike.setSelected(item.isLike.equals("1"));
				// The collapse toggle is hidden by default and shown only when there are more than
				// ten comments.
				viewHolder.secCollapse.setVisibility(View.GONE);

				if (item.arrActionLogItems == null || item.arrActionLogItems.size() == 0) {
					viewHolder.secComments.setVisibility(View.GONE);
				} else {
					viewHolder.secComments.setVisibility(View.VISIBLE);
					// Recycled views still hold the previous row's comment views, so they are
					// removed before new ones are added.
					viewHolder.secComments.removeAllViews();

					int commentCnt = 0;
					for (ActionLogItem logItem:item.arrActionLogItems) {
						// Runs once ten comments are drawn and more remain. Collapsed, it stops
						// here so only the first ten show; expanded, it keeps going and shows all
						// of them. For example, 14 comments show 10 with a label giving 14, or all
						// 14 when expanded.
						if (commentCnt >= 10) {
							viewHolder.secCollapse.setVisibility(View.VISIBLE);
							viewHolder.secCollapse.findViewById(R.id.tvCommentCollapse).setTag("collapse" + position);

							viewHolder.secCollapse.findViewById(R.id.tvCommentCollapse).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (v.getTag() != null) {
										String tag = v.getTag().toString().trim();
										if (tag.startsWith("collapse")) {

											// "collapse" is eight characters; the number after it
											// is the row position whose isAllCommentShow is
											// flipped before the list is redrawn.
											int pos = MyUtil.getIntFromString(tag.substring(8));
											if (arrActionDynamicTempItems != null && arrActionDynamicTempItems.size() > pos) {
												arrActionDynamicTempItems.get(pos).isAllCommentShow = !arrActionDynamicTempItems.get(pos).isAllCommentShow;
												adpActionList.notifyDataSetChanged();
											}
										}
									}
								}
							});

							if (!item.isAllCommentShow) {
								((TextView)viewHolder.secCollapse.findViewById(R.id.tvCommentCollapse)).setText("查看全部" + item.arrActionLogItems.size() + "条评论");
								break;
							} else {
								((TextView)viewHolder.secCollapse.findViewById(R.id.tvCommentCollapse)).setText("收起");
							}
						}
						View logView = LayoutInflater.from(mContext).inflate(R.layout.lyt_action_comment, null);
						((TextView)logView.findViewById(R.id.tvUserName)).setText(myglobal.GetSendText(mContext, logItem.getMemberName()));
						viewHolder.secComments.addView(logView);

						float textSize = ((TextView)logView.findViewById(R.id.tvComment)).getTextSize();
						// The commenter's name plus ": " is colored over its full length and
						// inserted before the comment text.
						String prefixName = SmileUtils.getSmiledText(mContext, logItem.getMemberName(), textSize) + ": ";
						SpannableStringBuilder userName = new SpannableStringBuilder(prefixName);
						userName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_blue_1)), 0, prefixName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView)logView.findViewById(R.id.tvComment)).setText(myglobal.GetSendText(mContext, logItem.getContent()).insert(0, userName));
						((TextView)logView.findViewById(R.id.tvComment)).setTag(logItem.getContent());
						((TextView)logView.findViewById(R.id.tvComment)).setOnLongClickListener(DongtaiActivity.this);

						commentCnt++;
					}
				}

				// "like" is four characters; onClick reads the position back with substring(4).
				viewHolder.ivLike.setTag("like" + position);
				viewHolder.ivLike.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							if (!getThread_flag()) {
								int pos = MyUtil.getIntFromString(v.getTag().toString().substring(4));

								funcIndex = pos;
								// Sends the opposite of the current selected state. Only posts by
								// other users are flipped locally at once; the SetActionPraise
								// reply flips them back if the request fails. setLike checks the
								// busy flag again before sending.
								setLike(!v.isSelected(), items.get(pos).actionIdx);		//点赞

								//更新点赞的信息到本地
								if (!items.get(pos).memberIdx.equals(String.valueOf(myglobal.user.getuserID()))) {
									items.get(pos).isLike = (v.isSelected() ? "0" : "1");
									v.setSelected(!v.isSelected());
								}
							}
						}
					}
				});

				// "comment" is seven characters; the tap records the row in funcIndex and opens
				// the chat bar, whose send goes through onSendText.
				viewHolder.ivComment.setTag("comment" + position);
				viewHolder.ivComment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							if (!getThread_flag()) {
								int pos = MyUtil.getIntFromString(v.getTag().toString().substring(7));

								funcIndex = pos;
								chatBar.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				// Only the last row shows the footer: a loading indicator while more pages exist,
				// otherwise the end marker.
				if (position == items.size() - 1) {
					viewHolder.secBottomLoading.setVisibility(View.VISIBLE);

					if (isMore) {
						viewHolder.secBottomLoading.findViewById(R.id.secLoading).setVisibility(View.VISIBLE);
						viewHolder.secBottomLoading.findViewById(R.id.secEnd).setVisibility(View.GONE);
					} else {
						viewHolder.secBottomLoading.findViewById(R.id.secLoading).setVisibility(View.GONE);
						viewHolder.secBottomLoading.findViewById(R.id.secEnd).setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.secBottomLoading.setVisibility(View.GONE);
				}
			}
			return v;
		}

		/**
		 * One holder class serves all three layouts; each row type fills only its own fields.
		 */
		public class PersonViewHolder {
			LinearLayout secShare;
			LinearLayout secBottomLoading, secSingle, secMulti, secComments, secCollapse;
			ImageView ivUserLogo, ivActionSingle, ivAction1, ivAction2, ivAction3, ivLike, ivComment, ivShareLogo;
			TextView tvUserName, tvContent, tvNew, tvLikeCount, tvTime, tvShareContent, tvDelete;
		}	
	}


	/**
	 * Remembers whether the selector was opened in single or multi mode, for onActivityResult.
	 */
	int selectedMode = 0;
	/**
	 * Kilobytes sent so far, written by the upload progress listener on the background thread and
	 * shown in onProgressUpdate.
	 */
	int pro_count = 0;
	/**
	 * File name of the crop result under MyGlobal.cache_path.
	 */
	public static final String PORTAIT_TEMP = "promise_portrait_temp.jpg";
	/** 请求识别码-预览 */
	static final int REQUEST_CODE_RESEARCH = 21;
	/** 请求识别码 */
	public static final int REQUEST_IMAGE = 2;
	/** 请求识别码 */
	public static final int REQUEST_CODE_CROP_IMAGE = 3;   
	/**
	 * A new client is created for each upload in doInBackground.
	 */
	public HttpClient httpClient;
	/**
	 * Last selection, passed back to the selector as pre-selected images; the multi-select branch
	 * clears it through arrPath, which is this same list.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * The cropped image file, compressed in place before it is copied.
	 */
	private File mSrcFile = null;
	/**
	 * Chosen once, on external storage when it is mounted and in internal files otherwise, then
	 * reused by later uploads.
	 */
	private File mDestFile = null;
	ProgressDialog mProgressDialog;
	/**
	 * Path that is uploaded; the file is deleted once a response comes back.
	 */
	String selImagePath;
	/**
	 * Set by removeDynamic and read when the DelAction reply arrives; also matched against
	 * relativeIdx for REQUEST_CODE_RESEARCH results.
	 */
	String curSelRelativeIdx;
	int curSelTypeVal;
	private RotateLayout rotateLayout;

	private void openfileSelector(int seltype) {
		// Up to nine images, with the camera offered; seltype 1 means multi-select, and any other
		// value means single select.
		int maxNum = 9;
		if (seltype == 1) {
			selectedMode = MultiImageSelectorActivity.MODE_MULTI;
		} else {
			selectedMode = MultiImageSelectorActivity.MODE_SINGLE;
		}
		boolean showCamera = true;

		// 直接调用MultiImageSelectorActvity
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		// 最大可选择图片数量
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
		// 选择模式
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
		// 默认选择
		if(mSelectPath != null && mSelectPath.size()>0){
			intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	//重写onActivityResult
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; cancelled pickers and crops fall through without
		// action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE:
				//拾取图片
				if(resultCode == RESULT_OK){
					//获取选择器返回的数据
					mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

					if (mSelectPath != null  && mSelectPath.size() > 0) {
						//默认获取第一张选中的图片路径
						if (selectedMode == MultiImageSelectorActivity.MODE_SINGLE) {//单选模式
							String filePath = mSelectPath.get(0);
							String destFilePath = MyGlobal.cache_path + PORTAIT_TEMP;
							startCropImage(filePath, destFilePath);
						} else {
							ArrayList<String> arrPath = mSelectPath;
							Intent it = new Intent(this, SendDynamicActivity.class);
							it.putStringArrayListExtra("dynamicImages", arrPath);
							it.putExtra("selectedCount", mSelectPath.size());
							startActivity(it);

							// arrPath is mSelectPath itself, so this also empties the remembered
							// selection.
							arrPath.clear();
						}
					}
				}
				break;

			case REQUEST_CODE_CROP_IMAGE:
				//裁剪照片
				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra("image-path");
					if (path != null) {
						// back_f true sends the upload to the background endpoint and stores the
						// returned file as the background.
						myglobal.back_f = true;
						mSrcFile = new File(path);
						// Rewrites the cropped file with lower quality when it is over 600 KB.
						compressImage(new File(mSrcFile.toString()));
						if (mDestFile == null) {
							String state = Environment.getExternalStorageState();
							if (Environment.MEDIA_MOUNTED.equals(state)) {
								mDestFile = new File(Environment.getExternalStorageDirectory(), "gs_temp.jpg");
							} else {
								mDestFile = new File(getFilesDir(), "gs_temp.jpg");
							}
						}

						// 检查照片的方向
						int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
						if (degree != 0) {
							Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
							ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());
						} else {
							try {
								ChatUtil.copy(mSrcFile.getPath(), mDestFile.getAbsolutePath());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (mDestFile.getAbsolutePath().equals("") && mDestFile == null) {

						} else {
							selImagePath = mDestFile.getAbsolutePath();
							// myglobal.page_f1 marks an upload in progress. It is cleared in
							// onPostExecute, when doInBackground fails, and when the reply cannot
							// be parsed; no upload starts without a path and a token.
							if (!myglobal.page_f1) {
								myglobal.page_f1 = true;
								if (!selImagePath.equals("") && !myglobal.user.gettoken().equals("")) {
									// The dialog must exist before execute, because onPreExecute
									// shows it.
									mProgressDialog = new ProgressDialog(this);
									mProgressDialog.setMessage("上传中！");
									mProgressDialog.setIndeterminate(false);
									mProgressDialog.setCanceledOnTouchOutside(false);
									mProgressDialog.setCancelable(false);
									mProgressDialog.setMax(100);
									mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

									HttpMultiPartPost post = new HttpMultiPartPost();
									post.execute("");
								}
							}
						}
					}
				} else {
					openfileSelector(0);
				}

				break;

			case REQUEST_CODE_RESEARCH:
				// Removes only the first row whose relativeIdx and type match, because the loop
				// breaks at the first hit.
				boolean isDel = false;
				ArrayList<ActionDynamicTempItem> arrTemp =  new ArrayList<ActionDynamicTempItem>();
				for(ActionDynamicTempItem item : arrActionDynamicTempItems) {
					if (item.relativeIdx.equals(curSelRelativeIdx) && item.actionType == this.curSelTypeVal) {
						arrTemp.add(item);
						isDel = true;
						break;
					}
				}

				if (isDel) {
					arrActionDynamicTempItems.removeAll(arrTemp);
					arrTemp.clear();

					adpActionList.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
		}
	}
	//裁剪照片的函数
	private void startCropImage(String srcFile, String destFile) {
		// Crop uses a 320:288 aspect with scaling; the result comes back under
		// REQUEST_CODE_CROP_IMAGE with the path in "image-path".
		Intent intent = new Intent(this, MyCropImage.class);
		intent.putExtra("image-path", srcFile);
		intent.putExtra("dest-path", destFile);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 320);
		intent.putExtra("aspectY", 288);
		intent.putExtra("originalEnabled", false);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	/**
	 * 压缩图片大小
	 * @param imgFile 图片文件
	 * @return 是否成功
	 */
	public static boolean compressImage(File imgFile)
	{
		// Rewrites the file as JPEG with quality 60000 / sizeKB when it is over 600 KB. For
		// example 1500 KB gives 40, and anything over 60000 KB gives 0, which is raised to 1;
		// files of 600 KB or less are left untouched. Exceptions from decoding are swallowed and
		// return false, and so does a failure to close the stream.
		boolean boFlg = false;
		Bitmap bitmap = null;
		if (imgFile == null) return false;
		// Size in whole kilobytes by integer division, e.g. 1,536,000 bytes gives 1500.
		int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opt);

			//不超过600KB时不压缩，否则按文件大小计算压缩质量
			int ratio;
			if (file_size <= 600) {
				ratio = 100;
			} else if ((60000 / file_size) == 0) {
				ratio = 1;
			} else {
				ratio = 60000 / file_size;
			}

			if(ratio < 100)
			{
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(imgFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, ratio, output);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						output.close();
					} catch (Exception e2) {
						e2.printStackTrace();
						return false;
					}
				}
			}
			boFlg = true;
		} catch (Exception e) {
		}

		return boFlg;
	}

	/**
	 * Parses the upload reply with fastjson and returns "1" on status "1", otherwise "-1". An
	 * unparsable or null reply also clears page_f1.
	 */
	private String getOneItemFromResult(String content) {
		JSONObject jsContentObj = null;
		try {
			jsContentObj = JSON.parseObject(content);
		}catch (Exception e) {
			myglobal.page_f1 = false;
			return "-1";
		}

		if (jsContentObj == null) {
			// 错误信息内容
			myglobal.page_f1 = false;
			return "-1";
		}

		String ret = jsContentObj.get("status").toString();

		if (ret == null || ret.equals("1")) {
			// 服务器成功调用的情况
			myglobal.status = (String) jsContentObj.get("status");
			myglobal.strMsg = (String) jsContentObj.get("strMsg");

			// 保存返回的文件地址
			if(myglobal.back_f) {
				myglobal.user.setbackground((String) jsContentObj.get("file"));
			} else {
				myglobal.user.setphoto((String) jsContentObj.get("file"));
			}

			Intent theIntent = new Intent("com.star.teyue.action.SEAVUSERINFO");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);

			return "1";
		} else {
			// 服务器调用失败的情况
			myglobal.status = (String) jsContentObj.get("status");
			myglobal.strMsg = (String) jsContentObj.get("strMsg");

			return "-1";
		}
	};

	/**
	 * Sends the token and the chosen image as a multipart POST on a background thread, with a
	 * horizontal progress dialog; back_f picks the background or the photo endpoint.
	 */
	private class HttpMultiPartPost extends AsyncTask<String, Integer, String> {

		/**
		 * Set from the entity length before sending; the progress listener divides by it.
		 */
		long totalSize;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			String responseString = null;
			String serverurl = "";
			httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			if(myglobal.back_f) {
				serverurl = MyHttpConnection.server_url + "changeFriendSpaceImg";
			} else {
				serverurl = MyHttpConnection.server_url + "changeUserPhoto";
			}
			HttpPost httpPost = new HttpPost(serverurl);

			try {
				// 上传个人图片或者背景
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(	new CustomMultiPartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						// Percentage sent, e.g. 250 KB of 1000 KB gives 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
						pro_count = (int) num / 1024;
					}
				});

				//添加参数了

				multipartContent.addPart("token", new StringBody(myglobal.user.gettoken(), Charset.forName("UTF-8")));
				// The file part is named with the current time in milliseconds plus ".jpg".
				if (!selImagePath.equals("")) {
					multipartContent.addPart("file", new FileBody(new 
							File(selImagePath),String.valueOf(System.currentTimeMillis())+".jpg" , "image/jpeg", "utf-8"));
				}


				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);

				HttpResponse response = httpClient.execute(httpPost, httpContext);
				// Reports 100 once the server has answered.
				this.publishProgress(100);
				responseString = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
				myglobal.page_f1 = false;
				// On any failure the task returns "0" and clears page_f1.
				responseString = "0";
			}

			return responseString;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
			// A length of -1 means the entity length is unknown, so only the percentage is shown.
			if (totalSize == -1) {
				mProgressDialog.setMessage("上传中！(" + progress[0] + "KB)");
			} else {
				mProgressDialog.setMessage("上传中！(" + pro_count + "KB/" + Integer.toString((int) (totalSize / 1024)) +"KB)");
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// The dialog is hidden, the uploaded temp file deleted and page_f1 cleared, all only
			// when a response string exists; a success also reloads the header background.
			mProgressDialog.hide();
			if (response != null) {
				String message = getOneItemFromResult(response);
				if(!message.equals("1")) {
					Toast.makeText(mContext, "上传失败。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
					//ivHeaderBg
					String url = MyUtil.getOSSImgUrl(myglobal.user.getbackground(), MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH* 3 / 4);
					imageLoader.displayImage(url, ivHeaderBg, optionsBanner);	
				}
				File f = new File(selImagePath);
				if (f.exists()) {
					f.delete();
				}
				myglobal.page_f1 = false;
			}
		}
	}

	/**
	 * Receives every MyHttpConnection reply as a Bundle holding type, state and content. Each case
	 * clears the busy flag and the progress dialog before looking at the result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state"); // 提取处理结果状态（连接、获取数据、更新数据）

			//处理连接API后返回的结果（通过状态判断）
			String content = msg.getData().getString("content");
			// Without a context the activity only clears the busy flag and finishes.
			if (mContext == null) {
				setThread_flag(false);
				finish();
			} else {
				switch (type) {
				// 处理获取动态列表返回的结果
				case MyHttpConnection.GetFriendActionList:
					setThread_flag(false);
					lvList.onCompleteRefresh();
					MyUtil.disProgDlg();
					// a next page that did not come may be asked for again
					if (state != 0 && page_no > 0) { page_no--; isMore = true; }
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						// 网络错误信息
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						// 数据库访问错误等错误信息
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// 数据返回正常，处理从服务器的返回值
						if (MyUtil.processAPIResultCommon(mContext, content)) {
							// 获得好友动态的数据
							isMore = myglobal.isMore;
							// Once MyUtil.processAPIResultCommon accepts the content, the page's
							// posts and comments are taken from myglobal, which is emptied so that
							// later replies do not mix with them.
							arrActionDongtaiItems.clear();
							arrActionDongtaiItems.addAll(myglobal.arrayActionDongtai);
							myglobal.arrayActionDongtai.clear();

							arrActionReviewItems.clear();
							arrActionReviewItems.addAll(myglobal.arrayActionReview);
							myglobal.arrayActionReview.clear();

							updateAdapter();
						}
					}
					break;
					// 处理删除动态数据返回的结果
				case MyHttpConnection.DelAction:
					setThread_flag(false);
					MyUtil.disProgDlg();
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						// 网络错误信息
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						// 服务器返回的错误信息
						Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// 数据返回正常，处理从服务器的返回值
						if (MyUtil.processAPIResultCommon(mContext, content)) {

							// "0" and "-3" are error codes for this request; any other content
							// removes the post's rows, using the actionIdx kept in
							// curSelRelativeIdx.
							if (content.equals("0")) {
								showToast("参数错误！");
							} else if (content.equals("-3")) {
								showToast("这个话题不是你发布的，不能删除！");
							} else {
								showToast("删除成功！");

								// 刷新列表
								removeDynamicItem(curSelRelativeIdx);
							}
						}
					}
					break;
					//处理点赞数据返回的值
				case MyHttpConnection.SetActionPraise:
					setThread_flag(false);
					MyUtil.disProgDlg();
					// a like the server did not take is flipped back, as it was flipped when tapped (own posts are not)
					ActionDynamicTempItem liked = arrActionDynamicTempItems.get(funcIndex);
					if ((state != 0 || content.equals("0")) && !liked.memberIdx.equals(String.valueOf(myglobal.user.getuserID()))) {
						liked.isLike = liked.isLike.equals("1") ? "0" : "1";
						adpActionList.notifyDataSetChanged();
					}
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						if (MyUtil.processAPIResultCommon(mContext, content)) {
							if (content.equals("0")) {
								showToast("参数错误！");
							} else if (content.equals("-3")) {
								showToast("这个话题是你发布的，不能自己赞！");
							} else {
								// Chosen from the row's isLike, which the tap had already flipped,
								// so it matches the request that was sent.
								if (arrActionDynamicTempItems.get(funcIndex).isLike.equals("1")) {
									showToast("赞成功！");
								} else {
									showToast("赞取消成功！");
								}
							}
						}
					}
					break;
					// 处理评论数据返回的值
				case MyHttpConnection.CreateActionReview:
					setThread_flag(false);
					MyUtil.disProgDlg();
					// the comment shown when it was sent is taken out again when it did not go through
					if (state != 0 || content.equals("0") || content.equals("-3")) {
						// Index 0 is the comment onSendText inserted at the front before sending.
						arrActionDynamicTempItems.get(funcIndex).arrActionLogItems.remove(0);
						adpActionList.notifyDataSetChanged();
					}
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						// 网络错误信息
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						// 数据库访问错误等错误信息
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						if (MyUtil.processAPIResultCommon(mContext, content)) {
							if (content.equals("0")) {
								showToast("参数错误！");
							} else if (content.equals("-3")) {
								showToast("你不能评论这个话题！");
							} else {
								showToast("评论成功！");
								// The result is read and myglobal.result1 reset to empty after
								// each successful comment.
								String result1 = myglobal.result1;
								myglobal.result1 = "";
							}

						}
					}
					break;
					// 获取目标用户信息
				case MyHttpConnection.GetMyActionList:
					// Opens the member's list with the ID kept in myglobal.param1, unless the
					// server answers "-3".
					MyUtil.disProgDlg();
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						// 网络错误信息
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						// 数据库访问错误等错误信息
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// 数据返回正常，处理从服务器的返回值
						if (MyUtil.processAPIResultCommon(mContext, content)) {

							if (content.equals("-3")) {
								showToast("你不能看他的空间！");
							} else {
								Intent it = new Intent(mContext, ActionPersonListActivity.class);
								it.putExtra("userIdx", myglobal.param1);
								startActivity(it);
							}
						}
					}
					break;
				}
			}
		};
	};

	@Override
	public boolean onLongClick(final View v) {
		if (v.getTag() != null) {
			String tag = v.getTag().toString().trim();

			// A three-part tag (meeting) copies only its third part, and a two-part tag joins both
			// parts with a newline, e.g. "fenxiang;hi" gives "fenxiang" and "hi" on two lines; any
			// other tag is copied whole.
			String[] tmp = tag.split(";");
			if (tmp.length == 3) {
				tag = tmp[2].trim();
			} else if (tmp.length == 2) {
				tag = tmp[0].trim() + "\n" + tmp[1].trim();
			}
			TransQuestionDialog saveDialog = new TransQuestionDialog(mContext, "content_copy", tag, null);
			saveDialog.show();
		}
		// The long press is consumed, so letting go does not also click the row.
		return true;
	}

	// 接收动态相关的广播
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null || intent.getAction() == null || mContext == null) {
				return;
			}

			if (intent.getAction().equals("com.star.teyue.action.update.action")) {	//　刷新列表
				getData(true);

			} else if (intent.getAction().equals("com.star.teyue.action.remove.action")) {	//　删除动态
				String actionIdx = intent.getStringExtra("actionIdx");
				// Only dynamic posts are removed here; other types are ignored.
				int actionType = intent.getIntExtra("actionType", 0);
				if (actionType == Macro.TYPE_ACTION_DYNAMIC) {
					removeDynamicItem(actionIdx);
				}
			} else if (intent.getAction().equals("com.star.teyue.action.like.action")) {
				String actionIdx = intent.getStringExtra("actionIdx");
				boolean isLike = intent.getBooleanExtra("isLike", true);

				for (ActionDynamicTempItem item : arrActionDynamicTempItems) {
					// Only the post's bottom row holds like data, so the first matching bottom row
					// is updated and the loop ends.
					if (item.actionIdx.equals(actionIdx) && item.itemType == Macro.TYPE_ITEM_BOTTOM) {
						item.isLike = isLike ? "1" : "0";
						// Count moves by one, e.g. "5" with isLike true gives "6", and false gives
						// "4".
						item.likeCount = "" + ((isLike ? 1 : -1) + MyUtil.getIntFromString(item.likeCount));
						break;
					}
				}
				adpActionList.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.star.teyue.action.comment.action")) {
				ActionLogItem logItem = intent.getParcelableExtra("logItem");
				for (ActionDynamicTempItem item : arrActionDynamicTempItems) {
					// Rows of other posts and non-bottom rows are skipped.
					if (!logItem.getActionIdx().equals(item.actionIdx) || item.itemType != Macro.TYPE_ITEM_BOTTOM) continue;

					if (item.arrActionLogItems == null) {
						item.arrActionLogItems = new ArrayList<ActionLogItem>();
					}
					// Appended at the end, unlike onSendText, which puts its own comment first.
					item.arrActionLogItems.add(logItem);
					break;
				}
				adpActionList.notifyDataSetChanged();
			} 
		}
	}
}
