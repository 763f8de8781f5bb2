/*
 * Runs one conversation screen with a single contact. It loads stored messages through ChatUtil
 * into a pull-to-refresh list and sends text, image, voice and location messages as multipart
 * uploads. Each outgoing message is first stored locally and shown with an upload flag; an
 * AsyncTask posts it, and chatHandler then either commits the server's msgID and file path or
 * removes the pending row. The base activity's thread flag lets only one send, server call or
 * recording run at a time, and images waiting in arrSelFiles go out one by one as each upload
 * completes. Voice recording is driven by a touch listener and record_handler messages; replies to
 * promise, friend and history requests arrive through handler.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.ChatListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshChatListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.JImageUtil;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.crop.ImageUtil;
import com.selrivo.crop.InternalStorageContentProvider;
import com.selrivo.http.CustomMultiPartEntity;
import com.selrivo.http.CustomMultiPartEntity.ProgressListener;
import com.selrivo.items.ActionItem;
import com.selrivo.items.Bimp;
import com.selrivo.items.MessageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.selrivo.baidumap.LocationOverlayActivity;
import org.selrivo.util.ChatAdapter;
import org.selrivo.util.ChatUtil;
import org.selrivo.util.FileContainer;
import org.selrivo.util.FileSelectorActivity;
import org.selrivo.util.MyPopUpWindow;
import org.selrivo.voice.RecMicToMp3;
import org.selrivo.widget.Chatbar;

/** 聊天界面 */
public class chattingActivity extends MyBaseActivity implements
		OnClickListener {
	/**
	 * lvList is the pull-to-refresh wrapper and actualListView the ListView inside it; pulling
	 * loads an older page of stored messages.
	 */
	PullToRefreshChatListView lvList;
	ListView actualListView;
	Chatbar chatBar;
	MyPopUpWindow myPopUpWindow;

	ChatAdapter adapter = null;
	/**
	 * Kept oldest-first: getData puts older pages in front, and new or incoming messages are
	 * appended. The adapter shares this list, and it is saved to the instance-state bundle.
	 */
	ArrayList<MessageItem> arrayMessage = new ArrayList<MessageItem>();
	MyBroadcastReceiver chatReceiver;

	/**
	 * Sent as coupleID in every request and compared with incoming broadcasts; the value "10000"
	 * turns the screen into a read-only thread.
	 */
	String selectedMemberIdx = "";
	String promiseId = "";
	String selectedMemberName = "";
	/**
	 * onCreate calls equals on isSender and isMsg, so the launching intent must supply both
	 * extras.
	 */
	String isSender = "";
	String isMsg = "";

	private RecMicToMp3 mRecMicToMp3 = null;
	LinearLayout secRecording = null;
	ImageView ivMic;
	ImageView ivAmp;
	ImageView ivCancel;
	TextView tvText;
	/**
	 * Indexed by the amplitude level 0 to 6 from displayRecodingStatus, and record_handler uses
	 * msg.what directly as the index, so the array must keep seven entries.
	 */
	int[] ampResId = { R.drawable.amp1_1, R.drawable.amp2_1,
			R.drawable.amp3_1, R.drawable.amp4_1, R.drawable.amp5_1,
			R.drawable.amp6_1, R.drawable.amp7_1, };
	/**
	 * Recordings are written to MyGlobal.cache_path + VOICEFILE + voice_count + VOICEEXT; with
	 * voice_count 3 the name ends in voice_record3.mp3.
	 */
	String VOICEFILE = "voice_record";
	String VOICEEXT = ".mp3";
	/**
	 * Incremented at each recording start, so every take gets a new file.
	 */
	private int voice_count = 0;
	/**
	 * isOn keeps the START_RECORD polling loop running, bRec decides whether closing sends the
	 * recording, and Rec60 lets the delayed send fire once per recording.
	 */
	private boolean isOn = false;
	private boolean bRec = false;
	private boolean Rec60 = true;
	/**
	 * Millisecond time when recording started; used for the countdown and for the one-second
	 * minimum length.
	 */
	private long startRecTime = 0;

	LinearLayout llNotify;
	TextView tvNotify;

	/**
	 * Amplitude is polled every TIMER_INTERVAL ms; the cancel hint stays up for CLOSE_DELAY ms
	 * before closing.
	 */
	public final long TIMER_INTERVAL = 150;
	public final long CLOSE_DELAY = 1000;
	/**
	 * These codes start at 2000 so they never collide with the amplitude levels 0 to 6, which go
	 * through the same record_handler.
	 */
	public final int START_RECORD = 2000;
	public final int DRAW_AMP = 2001;
	public final int CANCEL_RECORD = 2002;
	public final int CLOSE_RECORD = 2003;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatting_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findViewById(R.id.r_Back).setOnClickListener(this);

		chatBar = (Chatbar) findViewById(R.id.secChatBar);
		chatBar.setOnChatBarSendListener(new OnChattingFuncImpl());
		chatBar.setHint("");
		chatBar.initMyView();
		// Touches on the chat bar's voice button drive the whole recording sequence in
		// voiceTouchLtn.
		chatBar.setOnTouchVoiceBtnLtn(voiceTouchLtn);

		Intent it = getIntent();
		selectedMemberIdx = it.getStringExtra("selectedMemberIdx");
		selectedMemberName = it.getStringExtra("selectedMemberName");
		promiseId = it.getStringExtra("promiseId");
		isSender = it.getStringExtra("isSender");
		isMsg = it.getStringExtra("isMsg");

		((TextView) findViewById(R.id.tvTitle)).setText(selectedMemberName);

		secRecording = (LinearLayout) findViewById(R.id.sec_recording);
		ivMic = (ImageView) findViewById(R.id.ivMic);
		ivAmp = (ImageView) findViewById(R.id.ivAmp);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		tvText = (TextView) findViewById(R.id.tvText);

		llNotify = (LinearLayout) findViewById(R.id.llNotify);
		tvNotify = (TextView) findViewById(R.id.tvNotify);
		// The invite bar with its two buttons is shown only when isMsg is "0".
		if (isMsg.equals("0"))
			llNotify.setVisibility(View.VISIBLE);
		else
			llNotify.setVisibility(View.GONE);
		// isSender "0" marks this user as the inviter; the labels differ, and the same value is
		// sent to the server by both buttons.
		if (isSender.equals("0")) {
			tvNotify.setText("您确定约TA吗?");
			((TextView) findViewById(R.id.btnIgnore)).setText("换一个");
			((TextView) findViewById(R.id.btnView)).setText("就TA了");
		} else {
			tvNotify.setText("您确定赴约吗?");
			((TextView) findViewById(R.id.btnIgnore)).setText("不了");
			((TextView) findViewById(R.id.btnView)).setText("是的");
		}
		if (selectedMemberName.equals(""))
			selectedMemberName = "未定";
		// For this id the input bar and the invite bar are hidden and the option button is never
		// wired up, so the thread can only be read.
		if ("10000".equals(selectedMemberIdx)) {
			selectedMemberName = "特约推送";
			chatBar.setVisibility(View.GONE);
			llNotify.setVisibility(View.GONE);
		} else {
			showRightButton();
		}

		((TextView) findViewById(R.id.btnIgnore))
				.setOnClickListener(new OnClickListener() {
					// The decline button asks for confirmation first; only "yes" posts
					// setPromiseFailState.
					@Override
					public void onClick(View v) {
						String titleStr = "";
						if (isSender.equals("0")) {
							titleStr = "您真的不约TA吗？";
						} else {
							titleStr = "您真的不去赴约了？";
						}
						MyUtil.showQuestionView(mContext, "提示", titleStr, "是",
								"否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Ignored while another request holds the thread flag;
										// handler clears the flag when the reply arrives.
										if (!getThread_flag()) {
											setThread_flag(true);
											MyHttpConnection con = new MyHttpConnection();
											RequestParams params = new RequestParams();
											params.put("promiseID", promiseId);
											params.put("isSender", isSender);
											con.post(mContext, MyHttpConnection.setPromiseFailState,
													params, handler);
											// The progress dialog can be cancelled by the user;
											// handler dismisses it and sets prog to null on any
											// reply.
											prog = ProgressDialog.show(
													mContext, "", "请稍等!",
													true);
											prog.setCancelable(true);
											dialog.cancel();
										}
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
					}
				});
		((TextView) findViewById(R.id.btnView))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The accept button posts agreePromiseState with no confirmation dialog.
						if (!getThread_flag()) {
							setThread_flag(true);
							MyHttpConnection con = new MyHttpConnection();
							RequestParams params = new RequestParams();
							params.put("promiseID", promiseId);
							params.put("isSender", isSender);
							con.post(mContext, MyHttpConnection.agreePromiseState, params, handler);
							prog = ProgressDialog.show(mContext, "", "请稍等!",
									true);
							prog.setCancelable(true);
						}
					}
				});

		lvList = (PullToRefreshChatListView) this.findViewById(R.id.lvList);
		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		adapter = new ChatAdapter(this, arrayMessage,
				new MyOnItemClickListener());
		actualListView.setAdapter(adapter);
		// Touching the list collapses the chat bar's panel; returning false still lets the list
		// scroll.
		actualListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatBar.dropChatView();
				return false;
			}
		});
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				chatBar.dropChatView();
			}
		});
		// A pull loads the next older page with getData(false) and then ends the refresh
		// animation.
		lvList.setOnRefreshListener(new OnRefreshListener<ChatListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ChatListView> refreshView) {
				getData(false);
				ChatUtil.postRefreshComplete(lvList);
			}
		});
		// Prepares mSrcFile and mTempFile before any send, because non-file messages upload
		// mTempFile as their file part.
		createNewSrcFile();

		// 定位
		mLocClient = new LocationClient(this);
		// locData is a shared global; a placeholder is created so later reads never meet null
		// before the first fix.
		if (myglobal.locData == null)
			myglobal.locData = new BDLocation();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 1000 ms, but the listener keeps only the first one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// A fresh start loads the newest page and scrolls down; after recreation the list comes
		// back from the bundle without touching the store.
		if (savedInstanceState == null)
			getData(true);
		else {
			arrayMessage
					.addAll(savedInstanceState.getParcelableArrayList("arrayMessage"));
		}

		// Listens for incoming chat messages and for the end of a gallery selection, both sent
		// through LocalBroadcastManager.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.lianai.chat.NewChatMessage");
		myIntentFilter.addAction("com.star.teyue.action.SetGallery");
		chatReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				chatReceiver, myIntentFilter);

		// If the recording permission check throws, the stack trace is logged and the screen still
		// opens.
		try {
			ChatUtil.verifyRecordAuth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stored path under "chatImgBackg" replaces the list background; setBackground exists
		// only from API 16, so older devices use setBackgroundDrawable.
		if (!myglobal.readHistory("chatImgBackg").equals("")) {
			if (Build.VERSION.SDK_INT < 16)
				lvList.setBackgroundDrawable(new BitmapDrawable(myglobal
						.readHistory("chatImgBackg")));
			else
				lvList.setBackground(new BitmapDrawable(this.getResources(),
						myglobal.readHistory("chatImgBackg")));
		}
	}

	/** 拉取聊天记录数据 */
	private void getData(boolean isFirst) {
		// Only the first load clears the list; later calls put older messages in front of what is
		// shown.
		if (isFirst)
			arrayMessage.clear();
		// lastIdx is the cid of the oldest shown message, or null on the first load, when ChatUtil
		// is asked for the newest page.
		String lastIdx = null;
		if (!isFirst && ChatUtil.isValidArr(arrayMessage))
			lastIdx = arrayMessage.get(0).getCid() + "";

		ArrayList<MessageItem> arrItems = new ArrayList<MessageItem>();
		arrItems.addAll(ChatUtil.getInstance().getMsgItems(
				myglobal.user.getuserID() + "", selectedMemberIdx, lastIdx));

		// Each item goes to the front, so the returned order is reversed: a page [9,8,7] ahead of
		// an existing [10] gives [7,8,9,10].
		for (MessageItem item : arrItems)
			arrayMessage.add(0, item);

		adapter.notifyDataSetChanged();
		// Only the first load jumps to the bottom; a refresh leaves the scroll position alone.
		if (isFirst)
			scrollMyListViewToBottom();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the three-dot option icon and routes taps on its layout to onClick, which opens the
	 * popup menu.
	 */
	private void showRightButton() {
		findViewById(R.id.loOption).setOnClickListener(this);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivOption))
				.setBackgroundResource(getResources().getColor(
						R.color.transparent));
		((ImageView) findViewById(R.id.ivOption))
				.setImageResource(R.drawable.icon_point_three);
	}

	// 百度地图
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean haveLocation = false;

	/**
	 * Stores only the first non-null fix into myglobal.locData and sets haveLocation, which gates
	 * sending a location message.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (!haveLocation) {
				if (myglobal.locData == null)
					myglobal.locData = new BDLocation();
				myglobal.locData.setLatitude(location.getLatitude());
				myglobal.locData.setLongitude(location.getLongitude());
				haveLocation = true;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// The list is cleared only when the activity is really finishing; on recreation it was
		// already saved in onSaveInstanceState.
		if (isFinishing())
			arrayMessage.clear();
		if (adapter != null)
			adapter.doFinish();
		if (chatReceiver != null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					chatReceiver);
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient = null;
		}
		if (chatBar != null)
			chatBar.onDestory();
		super.onDestroy();
	}

	/**
	 * Handles the back button, the option button and the popup menu ids; each menu entry dismisses
	 * the popup before acting.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.loOption:
			if (myPopUpWindow == null)
				myPopUpWindow = new MyPopUpWindow(mContext, 0);
			// The popup drops down below the button, shifted up by 2 dp.
			myPopUpWindow.showAsDropDown(v, 0, MyUtil.convertDipToPixels(
					mContext, 2) * -1, true);
			break;
		case R.id.tvTaPage:
			if (myPopUpWindow != null)
				myPopUpWindow.dismiss();
			gotoTadeIntro();
			break;
		case R.id.tvClear:
			if (myPopUpWindow != null)
				myPopUpWindow.dismiss();
			// Local history is cleared only in handler, after the server answers "1".
			callServer();
			break;
		case R.id.tvReport:
			if (myPopUpWindow != null)
				myPopUpWindow.dismiss();
			Intent it = new Intent(mContext, tousuActivity.class);
			it.putExtra("taIdx", selectedMemberIdx);
			startActivity(it);
			break;
		case R.id.tvSendStop:
			if (myPopUpWindow != null)
				myPopUpWindow.dismiss();
			// Stopping messages posts cancelFriend; on success handler closes this screen.
			MyUtil.showQuestionView(mContext, "提示", "你将不再收到对方的信息。", "确定",
					"取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!getThread_flag()) {
								setThread_flag(true);
								MyHttpConnection con = new MyHttpConnection();
								RequestParams params = new RequestParams();
								params.put("coupleID", selectedMemberIdx);
								con.post(mContext, MyHttpConnection.cancelFriend, params,
										handler);
								prog = ProgressDialog.show(mContext, "",
										"请稍等!", true);
								prog.setCancelable(true);
								dialog.cancel();
							}
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			break;
		case R.id.tvBackg:
			if (myPopUpWindow != null)
				myPopUpWindow.dismiss();
			getBackgroundFromCameraOrAlbum();
			break;
		}
	}

	/** 从相机或者相册的dialog */
	public void getBackgroundFromCameraOrAlbum() {
		// Opens the action sheet with camera (1000) and album (1001); the choice returns under
		// request code 426 and becomes the chat background.
		Intent it = new Intent(this, ActionSheetActivity.class);
		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
		actionList.add(new ActionItem(1000, "拍  照", 0));
		actionList.add(new ActionItem(1001, "选择本地图片", 1));
		it.putParcelableArrayListExtra("actionList", actionList);
		it.putExtra("actionList", actionList);
		startActivityForResult(it, 426);
	}

	/** 清空聊天记录 */
	private void callServer() {
		// No progress dialog is shown; the reply goes to the deleteChattingHistory case of
		// handler.
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("coupleID", selectedMemberIdx);
		con.post(mContext, MyHttpConnection.deleteChattingHistory, params, handler);
	}

	private void scrollMyListViewToBottom() {
		// Posted so the selection runs after the list has laid out the changed data; selecting
		// position getCount() moves to the end.
		actualListView.post(new Runnable() {
			@Override
			public void run() {
				actualListView.setSelection(adapter.getCount());
			}
		});
	}

	public void getPhotoFromCameraOrAlbum() {
		// Same action sheet as for the background plus location (1002); the choice returns under
		// request code 421 and is sent as a message.
		Intent it = new Intent(this, ActionSheetActivity.class);
		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
		actionList.add(new ActionItem(1000, "拍  照", 0));
		actionList.add(new ActionItem(1001, "选择本地图片", 1));
		actionList.add(new ActionItem(1002, "位置", 1));
		it.putParcelableArrayListExtra("actionList", actionList);
		it.putExtra("actionList", actionList);
		startActivityForResult(it, 421);
	}

	public static final String TEMP_PICTURE_FILE_NAME = "chat_pic";
	public static final String TEMP_PICTURE_FILE_EXT = ".jpg";
	public static final String TEMP_VIDEO_THUMB_FILE_EXT = ".jpg";
	/**
	 * mSrcFile receives camera shots, mTempFile is the empty file sent with non-file messages, and
	 * mDestFile is the copy that is sent or used as background.
	 */
	private File mSrcFile = null;
	private File mTempFile = null;
	private File mDestFile = null;

	public void createNewSrcFile() {
		// mSrcFile goes on external storage when it is mounted, otherwise in the app's files
		// directory; it is created only once per instance.
		String state = Environment.getExternalStorageState();
		if (mSrcFile == null) {
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(),
						"gs_temp" + TEMP_PICTURE_FILE_EXT);
			} else {
				mSrcFile = new File(getFilesDir(), "gs_temp"
						+ TEMP_PICTURE_FILE_EXT);
			}
		}
		// mTempFile is deleted and recreated empty once; any exception is swallowed.
		if (mTempFile == null) {
			try {
				mTempFile = new File(MyGlobal.cache_path, "empty_file"
						+ TEMP_VIDEO_THUMB_FILE_EXT);
				if (mTempFile.exists())
					mTempFile.delete();
				mTempFile.createNewFile();
			} catch (Exception e) {
			}
		}
	}

	private void takePicture() {
		// The camera writes to mSrcFile when external storage is mounted, otherwise to the
		// internal content provider's URI; the result arrives as REQUEST_CODE_TAKE_PICTURE.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			createNewSrcFile();

			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			// An ActivityNotFoundException, when no camera app exists, is ignored and nothing
			// happens.
			if (Environment.MEDIA_MOUNTED.equals(state))
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			else
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * These request codes must stay distinct from 83, 421 and 426, which onActivityResult also
	 * dispatches on.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * True when the next photo is sent as a message, false when it becomes the chat background;
	 * set before takePicture and read in sendPicture.
	 */
	boolean chatImg_f = true;

	public void createNewDstFile() {
		// The gallery copy always reuses one fixed file, chat_pic.jpg in the cache directory, and
		// compressImage is run on that path here.
		mDestFile = new File(MyGlobal.cache_path, TEMP_PICTURE_FILE_NAME
				+ TEMP_PICTURE_FILE_EXT);
		compressImage(new File(mDestFile.toString()));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera returns here without changing anything.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// Only the background flow (426) opens the gallery, so the picked image is copied, turned
		// upright using its stored rotation, and saved as the background path; any exception
		// leaves the background unchanged.
		case REQUEST_CODE_GALLERY:
			try {
				createNewDstFile();
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mDestFile);
				ImageUtil.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				int degree = JImageUtil.getBitmapDegree(mDestFile.getPath());
				if (degree != 0) {// 旋转图片
					Bitmap mBitmap = JImageUtil.rotateBitmap(mDestFile
							.getPath());
					ChatUtil.saveBitmap2file(mBitmap,
							mDestFile.getAbsolutePath());
				}

				myglobal.saveHistory("chatImgBackg",
						mDestFile.getAbsolutePath());
				if (Build.VERSION.SDK_INT < 16) {
					lvList.setBackgroundDrawable(new BitmapDrawable(myglobal
							.readHistory("chatImgBackg")));
				} else
					lvList.setBackground(new BitmapDrawable(this
							.getResources(), myglobal
							.readHistory("chatImgBackg")));
			} catch (Exception e) {
			}
			break;
		// sendPicture decides from chatImg_f whether the shot is sent or becomes the background.
		case REQUEST_CODE_TAKE_PICTURE:
			sendPicture();
			break;
		case 421:
			// 1000 takes a photo to send, 1001 opens a multi-select of up to 20 images (result
			// 83), and 1002 sends the current location.
			int selected = data.getIntExtra("selected", 0);
			if (selected == 1000) {// 拍照
				chatImg_f = true;
				takePicture();
			} else if (selected == 1001) {// 选择本地图片
				// Clears the previous selection state so the next result builds its list from
				// scratch.
				myglobal.imageUrls.clear();
				myglobal.saveHistory("pathImag6", "");
				myglobal.param1 = "";
				FileContainer.setMaxSelCount(20);
				Intent it = new Intent(this, FileSelectorActivity.class);
				startActivityForResult(it, 83);
			} else if (selected == 1002) {
				if (!haveLocation) {
					Toast.makeText(mContext, "还没获取位置！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (myglobal.locData != null) {
					String message = myglobal.locData.getLatitude() + ","
							+ myglobal.locData.getLongitude();
					// Location content is "latitude,longitude", which onClickItem splits on the
					// comma to open the map.
					sendChatMessage(4, message, "");
				}
			}
			break;
		case 83:
			// Joins the stored path list, myglobal.param1 and the new selection with commas, saves
			// it and splits it into the arrSelFiles queue. With an empty store and param1 and a
			// selection [a,b], "a,b" is saved, a is sent now and b waits for chatHandler.
			String pathGallery = myglobal.readHistory("pathImag6");
			ArrayList<String> arrPath = new ArrayList<String>();
			arrPath.addAll(data.getStringArrayListExtra("sel_images"));
			if (arrPath.size() == 0)
				break;
			myglobal.imageUrls6.clear();

			if (!myglobal.param1.equals("")) {
				if (pathGallery.equals(""))
					pathGallery = myglobal.param1;
				else
					pathGallery += "," + myglobal.param1;
			}

			for (int i = 0; i < arrPath.size(); i++) {
				if (pathGallery.equals(""))
					pathGallery = arrPath.get(i);
				else
					pathGallery += "," + arrPath.get(i);
			}
			arrPath.clear();
			if (!pathGallery.equals("")) {
				myglobal.saveHistory("pathImag6", pathGallery);
				String[] split = myglobal.readHistory("pathImag6").split(",");
				if (arrSelFiles == null)
					arrSelFiles = new ArrayList<String>();
				arrSelFiles.clear();
				for (int i = 0; i < split.length; i++)
					arrSelFiles.add(split[i]);

				// Only the head is sent here; chatHandler sends each following path when the
				// previous upload finishes.
				if (arrSelFiles.size() > 0) {
					sendChatMessage(2, arrSelFiles.get(0), "1");
					arrSelFiles.remove(0);
				}
				myglobal.param1 = "";
			}
			break;
		// The background action sheet result: 1000 takes a photo with chatImg_f false, 1001 opens
		// the system gallery.
		case 426:
			selected = data.getIntExtra("selected", 0);
			if (selected == 1000) {// 拍照
				chatImg_f = false;
				takePicture();
			} else if (selected == 1001) {// 选择本地图片
				openGallery();
			}
			break;
		}
	}

	/**
	 * Files of 600 KB or less keep quality 100 and are not rewritten; larger files are re-encoded
	 * as JPEG at quality 60*1000/KB, never below 1. So 1200 KB gives 50, 80000 KB gives 0 and then
	 * 1, and any file over 600 KB gets at most 99 (60000/601), so it is always rewritten. Returns
	 * false for null input or any exception.
	 */
	public static boolean compressImage(File imgFile) {
		boolean success = false;
		if (imgFile != null) {
			int size = 60; // 根据文件大小计算压缩质量
			// The length is turned into whole kilobytes by integer division.
			int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
			try {
				Bitmap bitmap = null;
				Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);

				if (600 >= file_size)
					size = 100;
				else
					size = size * 1000 / file_size == 0 ? 1 : size * 1000
							/ file_size;
				if (size < 100) {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(imgFile);
						bitmap.compress(CompressFormat.JPEG, size, out);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// If opening the stream failed, out is still null, so close throws, which
						// is caught and makes the method return false.
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
				}
				success = true;
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	private void sendPicture() {
		try {
			// Each photo gets a time-stamped name, so a pending upload's file is not overwritten
			// by the next shot.
			mDestFile = new File(MyGlobal.cache_path, TEMP_PICTURE_FILE_NAME
					+ System.currentTimeMillis() + TEMP_PICTURE_FILE_EXT);
			int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
			if (degree != 0) {
				// 旋转图片
				Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
				ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());
			} else {
				ChatUtil.copy(mSrcFile.getPath(), mDestFile.getAbsolutePath());
			}
			// The same copied file is either sent as an image (fileType 2) or saved as the chat
			// background.
			if (chatImg_f)
				sendChatMessage(2, mDestFile.getAbsolutePath(), "1");
			else {
				myglobal.saveHistory("chatImgBackg",
						mDestFile.getAbsolutePath());
				if (Build.VERSION.SDK_INT < 16) {
					lvList.setBackgroundDrawable(new BitmapDrawable(myglobal
							.readHistory("chatImgBackg")));
				} else
					lvList.setBackground(new BitmapDrawable(this
							.getResources(), myglobal
							.readHistory("chatImgBackg")));
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Pairs a form field name with its body; items are added to the multipart entity in list
	 * order.
	 */
	class UploadItem {
		String name = "";
		ContentBody contentbody = null;

		public UploadItem(String name, ContentBody contentBody) {
			this.name = name;
			this.contentbody = contentBody;
		}
	}

	/**
	 * Queue of image paths still to send; the head is removed as each one is passed to
	 * sendChatMessage.
	 */
	ArrayList<String> arrSelFiles;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets onCreate restore the visible messages without reloading from the store.
		outState.putParcelableArrayList("arrayMessage", arrayMessage);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*** 发送异步请求 */
	private class HttpMultiPartPost extends AsyncTask<String, Integer, String> {
		/**
		 * Posts the items to server_url + "sendMessage" on a background thread; curIndex is the
		 * local cid of the pending row, handed to chatHandler with the reply.
		 */
		ArrayList<UploadItem> arrItems = null;
		ProgressDialog pd;
		long totalSize;

		final int curIndex;

		public HttpMultiPartPost(ArrayList<UploadItem> items, int index) {
			super();
			this.arrItems = items;
			curIndex = index;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... sUrl) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(MyHttpConnection.server_url + "sendMessage");

			try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new ProgressListener() {
							@Override
							public void transferred(long num) {
								// Upload progress is scaled to 0 to 90, and 100 is published once
								// the response arrives; onProgressUpdate does nothing with it.
								publishProgress((int) ((num / (float) totalSize) * 90));
							}
						});
				// With no items the task returns "" without any network call.
				if (ChatUtil.isValidArr(arrItems)) {
					for (UploadItem item : arrItems)
						multipartContent.addPart(item.name, item.contentbody);
				} else
					return "";
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);

				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
				publishProgress(100);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// Any exception returns null, which chatHandler treats as a failed send.
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String response) {
			// The cid and raw body are passed to chatHandler so the result is handled on the main
			// thread.
			Bundle bundle = new Bundle();
			bundle.putInt("curCid", curIndex);
			bundle.putString("response", response);
			Message msg = new Message();
			msg.setData(bundle);
			chatHandler.sendMessage(msg);
		}
	}

	/** 上传文件回调 */
	Handler chatHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int curCid = msg.getData().getInt("curCid");
			String response = msg.getData().getString("response");
			// The voice flag and the thread flag are cleared on every outcome, which allows the
			// next send.
			myglobal.page_voice = false;
			setThread_flag(false);

			boolean isSuccess = false;
			String originFilePath = "";
			try {
				if (response != null) {
					JSONObject jsonObject = (JSONObject) JSONObject
							.parse(response);
					String filePath = MyUtil.getStrFromObj(jsonObject
							.get("filePath"));
					String msgID = MyUtil.getStrFromObj(jsonObject.get("msgID"));
					String status = MyUtil
							.getStrFromObj(jsonObject.get("status"));
					// Status "1" is success: the stored row gets the server msgID, and for image
					// (2) and voice (3) rows the content becomes the server filePath, with the old
					// local path kept for deletion.
					if ("1".equals(status)) {
						isSuccess = true;
						MessageItem item = ChatUtil.getInstance().getMsgItem(
								curCid + "");
						switch (item.getfileType()) {
						case 1:
							ChatUtil.getInstance().updateMsgItem(curCid + "",
									msgID, null);
							break;
						case 2:
						case 3:
							originFilePath = item.getcontent();
							ChatUtil.getInstance().updateMsgItem(curCid + "",
									msgID, filePath);
							break;
						case 4:
							ChatUtil.getInstance().updateMsgItem(curCid + "",
									msgID, null);
							break;
						}

						// In the shown list every type loses its upload flag, but only image and
						// voice rows also take the new path and msgID.
						for (MessageItem inItem : arrayMessage) {
							if (inItem.getCid() != curCid)
								continue;
							inItem.setBeingUpload(false);
							if (inItem.getfileType() == 2
									|| inItem.getfileType() == 3) {
								inItem.setcontent(filePath);
								inItem.setmsgID(msgID);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				isSuccess = false;
			}

			// On failure the pending row is removed from the store and from the list, so it
			// disappears from the screen.
			if (!isSuccess) {
				MyUtil.showToast("发送失败！", mContext);
				ChatUtil.getInstance().deleteMsgItem(curCid + "");
				if (ChatUtil.isValidArr(arrayMessage)) {
					int index = -1;
					for (int i = 0; i < arrayMessage.size(); i++) {
						if (curCid == arrayMessage.get(i).getCid()) {
							index = i;
							break;
						}
					}
					if (index >= 0)
						arrayMessage.remove(index);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						scrollMyListViewToBottom();
					}
				}
			}

			// The local file is deleted only after a successful image or voice upload.
			if (!originFilePath.equals(""))
				ChatUtil.DeleteFile(originFilePath);

			// The next queued image is sent after every finished upload, whether it succeeded or
			// failed.
			if (ChatUtil.isValidArr(arrSelFiles)) {
				sendChatMessage(2, arrSelFiles.get(0), "1");
				arrSelFiles.remove(0);
			}
		}
	};

	/** 发送聊天信息 */
	private void sendChatMessage(int fileType, String message, String bigo) {
		// If another operation holds the thread flag, the message is dropped without notice.
		if (!getThread_flag()) {
			setThread_flag(true);
			ArrayList<UploadItem> arrItems = new ArrayList<UploadItem>();
			try {
				// The form carries token, coupleID, UTF-8 content, fileType, bigo and a file part;
				// callers pass bigo "1" for images, the length in seconds for voice and ""
				// otherwise.
				arrItems.add(new UploadItem("token", new StringBody(
						myglobal.user.gettoken())));
				arrItems.add(new UploadItem("coupleID", new StringBody(
						selectedMemberIdx)));
				arrItems.add(new UploadItem("content", new StringBody(message,
						Charset.forName("UTF-8"))));
				arrItems.add(new UploadItem("fileType", new StringBody(
						fileType + "")));
				arrItems.add(new UploadItem("bigo", new StringBody(bigo + "")));
				// Images and voice upload the file at the message path; text and location upload
				// the empty mTempFile, so a file part is always present.
				if (fileType == 2
						|| fileType == 3) {
					arrItems.add(new UploadItem("file", new FileBody(new File(
							message))));
				} else
					arrItems.add(new UploadItem("file", new FileBody(mTempFile)));
			} catch (UnsupportedEncodingException e) {
				myglobal.page_voice = false;
				return;
			}
			MessageItem item = new MessageItem();
			item.setmyID(myglobal.user.getuserID() + "");
			item.setcoupleID(selectedMemberIdx);
			item.setBeingUpload(true);
			item.setcontent(fileType == 2 ? "file://"
					+ message : message);
			item.setfileType(fileType);
			item.setbigo(bigo);
			item.setmsgTime(System.currentTimeMillis());
			// addMsgItem returns the new local id as a string; it becomes the row's cid and the
			// task's index, matching the reply to this row.
			String lastIdx = ChatUtil.getInstance().addMsgItem(item);
			item.setCid(MyUtil.getIntFromObj(lastIdx));
			arrayMessage.add(item);
			adapter.notifyDataSetChanged();
			scrollMyListViewToBottom();

			int index = MyUtil.getIntFromObj(lastIdx);
			new HttpMultiPartPost(arrItems, index)
					.execute(new String[] { "" });
		}
	}

	/**
	 * Builds a row from the broadcast extras and appends it only when it belongs to this contact;
	 * other contacts' messages are ignored here.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null
					|| mContext == null)
				return;
			if (intent.getAction().equals("com.star.lianai.chat.NewChatMessage")) {
				String myID = intent.getStringExtra("myID");
				String bigo = intent.getStringExtra("bigo");
				String content = intent.getStringExtra("content");
				String coupleID = intent.getStringExtra("coupleID");
				String fileType = intent.getStringExtra("fileType");
				String msgID = intent.getStringExtra("msgID");
				String msgTime = intent.getStringExtra("msgTime");
				String nickName = intent.getStringExtra("nickName");
				String photo = intent.getStringExtra("photo");

				if (selectedMemberIdx.equals(coupleID)) {
					MessageItem item = new MessageItem();
					item.setmyID(myID);
					item.setbigo(bigo);
					item.setcontent(content);
					item.setcoupleID(coupleID);
					item.setfileType(fileType);
					item.setmsgID(msgID);
					item.setmsgTime(msgTime);
					item.setnickName(nickName);
					item.setphoto(photo);

					if (arrayMessage == null)
						arrayMessage = new ArrayList<MessageItem>();

					arrayMessage.add(item);
					adapter.notifyDataSetChanged();
					scrollMyListViewToBottom();

					// Posts getNoReceivedMsgList for this contact with no handler, so its reply is
					// not processed.
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("coupleID", coupleID);
					con.post(mContext, MyHttpConnection.getNoReceivedMsgList, params, null);
				}
			} else if (intent.getAction().equals("com.star.teyue.action.SetGallery")) {
				// Continues only when Bimp.max is not negative and Bimp.drr holds more than max
				// paths; with max 2 it needs at least 3.
				if (Bimp.max < 0 || (Bimp.drr.size() - 1) < Bimp.max)
					return;
				// Builds the same comma-joined queue as the gallery result, from Bimp.drr, which
				// is emptied afterwards.
				String pathGallery = myglobal.readHistory("pathImag6");
				myglobal.imageUrls6.clear();
				if (!myglobal.param1.equals("")) {
					if (pathGallery.equals(""))
						pathGallery = myglobal.param1;
					else
						pathGallery += "," + myglobal.param1;
				}
				for (int i = 0; i < Bimp.drr.size(); i++) {
					if (pathGallery.equals(""))
						pathGallery = Bimp.drr.get(i);
					else
						pathGallery += "," + Bimp.drr.get(i);
				}
				Bimp.drr.clear();
				if (!pathGallery.equals("")) {
					myglobal.saveHistory("pathImag6", pathGallery);
					String[] split = myglobal.readHistory("pathImag6").split(
							",");
					if (arrSelFiles == null)
						arrSelFiles = new ArrayList<String>();
					arrSelFiles.clear();
					for (int i = 0; i < split.length; i++)
						arrSelFiles.add(split[i]);

					if (arrSelFiles.size() > 0) {
						sendChatMessage(2, arrSelFiles.get(0), "1");
						arrSelFiles.remove(0);
					}
				}
			}
		}
	}

	/**
	 * Chat bar callbacks: text goes out as fileType 1, and the add button opens the 421 action
	 * sheet.
	 */
	private class OnChattingFuncImpl implements Chatbar.OnChattingFuncListener {
		@Override
		public void onTextSendRequest(String content) {
			sendChatMessage(1, content, "");
		}

		@Override
		public void onAddRequest() {
			getPhotoFromCameraOrAlbum();
		}
	}

	/** 适配器点击事件 */
	public class MyOnItemClickListener implements ChatAdapter.OnItemClickListener {
		@Override
		public void onClickLogo(boolean isMy) {
		}

		@Override
		public void onClickItem(int pos) {
			try {
				// Any exception here, such as a bad position or a malformed location, is swallowed
				// and the tap does nothing.
				MessageItem item = arrayMessage.get(pos);
				// For an image, every image row of this conversation is loaded and the tapped one
				// is found by equal content; the viewer opens at that index, or at 0 if none
				// matches.
				if (item.getfileType() == 2) {
					/* 查看图片 */
					String originPath = item.getcontent();
					ArrayList<String> arrName = new ArrayList<String>();
					ArrayList<String> arrImgPaths = new ArrayList<String>();
					ArrayList<MessageItem> arrImgItemList = ChatUtil
							.getInstance().getImagePathList(
									myglobal.user.getuserID() + "",
									selectedMemberIdx);
					int curIndex = 0;
					for (int i = 0; i < arrImgItemList.size(); i++) {
						MessageItem item2 = arrImgItemList.get(i);
						arrImgPaths.add(item2.getcontent());
						if (item2.getcontent().equals(originPath))
							curIndex = i;
					}

					Intent it_intent = new Intent(mContext,
							ImageViewActivity1.class);
					it_intent.putExtra("img_pos", String.valueOf(curIndex));
					it_intent.putExtra("call_type", "0");
					it_intent.putStringArrayListExtra("arrImgName", arrImgPaths);
					startActivity(it_intent);
				} else if (item.getfileType() == 4) {
					String[] splits = item.getcontent().split(",");
					Intent it = new Intent(mContext, LocationOverlayActivity.class);
					it.putExtra("isMy", item.isSendItem());
					it.putExtra("latitude", Double.valueOf(splits[0]));
					it.putExtra("longitude",
							Double.valueOf(splits.length == 2 ? splits[1] : "0"));
					startActivity(it);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 录音按键监听器
	 */
	View.OnTouchListener voiceTouchLtn = new OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press starts recording only when the thread flag is free and no voice operation is
			// active; the first amplitude poll follows after TIMER_INTERVAL.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					if (!getThread_flag()) {
						setThread_flag(true);

						if (!myglobal.page_voice) {
							myglobal.page_voice = true;
							Rec60 = true;
							tvText.setText("手指上滑，取消发送");
							changeVoiceHintState(START_RECORD);

							Message message = Message.obtain();
							message.what = START_RECORD;
							record_handler.sendMessageDelayed(message,
									TIMER_INTERVAL);
						}
					}
				} catch (Exception e) {
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					Message message = Message.obtain();
					// Touch coordinates are relative to the button, so a y below 0 means the
					// finger was lifted above it, which cancels; any other release closes and
					// sends.
					if (event.getY() < 0) {
						message.what = CANCEL_RECORD;
						bRec = false;
					} else {
						message.what = CLOSE_RECORD;
						bRec = true;
					}
					record_handler.sendMessage(message);
				} catch (Exception e) {
				}
			}
			// Returns false so the button's own touch handling still runs.
			return false;
		}
	};

	/**
	 * Runs the recording state machine: codes 0 to 6 draw the level and count down, START_RECORD
	 * polls, CANCEL_RECORD shows the cancel hint and CLOSE_RECORD ends.
	 */
	private Handler record_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// While isOn is true, each poll reads the amplitude (which posts a level message) and
			// schedules itself again every 150 ms.
			case START_RECORD:
				if (isOn) {
					try {
						displayRecodingStatus();

						Message message = Message.obtain();
						message.what = START_RECORD;
						record_handler
								.sendMessageDelayed(message, TIMER_INTERVAL);
					} catch (Exception e) {
					}
				}
				break;
			// The cancel hint stays for 1000 ms before CLOSE_RECORD; bRec was set false on
			// release, so nothing is sent.
			case CANCEL_RECORD:
				try {
					changeVoiceHintState(CANCEL_RECORD);
					Message message = Message.obtain();
					message.what = CLOSE_RECORD;
					record_handler.sendMessageDelayed(message, CLOSE_DELAY);
				} catch (Exception e) {
				}
				break;
			case CLOSE_RECORD:
				try {
					changeVoiceHintState(CLOSE_RECORD);
				} catch (Exception e) {
				}
				break;
			// Each level message also counts down the final seconds: at 55 s the text shows 5, at
			// 60 s it shows 0, and from 61 s a close with bRec true sends the recording.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				try {
					ivAmp.setImageResource(ampResId[msg.what]);

					// Whole seconds by integer division, so 57 900 ms counts as 57 and shows 3.
					long seconds = (System.currentTimeMillis() - startRecTime) / 1000;
					if (seconds >= 55) {
						if (seconds == 55)
							tvText.setText("5秒");
						else if (seconds == 56)
							tvText.setText("4秒");
						else if (seconds == 57)
							tvText.setText("3秒");
						else if (seconds == 58)
							tvText.setText("2秒");
						else if (seconds == 59)
							tvText.setText("1秒");
						else if (seconds == 60)
							tvText.setText("0秒");
						else if (seconds >= 60) {
							Message message = Message.obtain();
							message.what = CLOSE_RECORD;
							bRec = true;
							record_handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	// 显示或关闭tip view
	private void changeVoiceHintState(int what) {
		if (what == START_RECORD) {
			try {
				secRecording.setVisibility(View.VISIBLE);
				ivMic.setVisibility(View.VISIBLE);
				ivAmp.setVisibility(View.VISIBLE);
				ivCancel.setVisibility(View.GONE);
				tvText.setBackgroundResource(0);

				// A new file name for each take.
				voice_count++;
				mRecMicToMp3 = new RecMicToMp3(MyGlobal.cache_path + VOICEFILE
						+ voice_count + VOICEEXT, 8000);
				startRecTime = System.currentTimeMillis();
				// Any recorder error shows a toast and sends CLOSE_RECORD to end the take.
				mRecMicToMp3.setHandle(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case RecMicToMp3.MSG_ERROR_GET_MIN_BUFFERSIZE:
						case RecMicToMp3.MSG_ERROR_CREATE_FILE:
						case RecMicToMp3.MSG_ERROR_REC_START:
						case RecMicToMp3.MSG_ERROR_AUDIO_RECORD:
						case RecMicToMp3.MSG_ERROR_AUDIO_ENCODE:
						case RecMicToMp3.MSG_ERROR_WRITE_FILE:
						case RecMicToMp3.MSG_ERROR_CLOSE_FILE:
							myglobal.page_voice = true;
							Toast.makeText(mContext, "不能录音！", Toast.LENGTH_LONG)
									.show();
							Message message = Message.obtain();
							message.what = CLOSE_RECORD;
							record_handler.sendMessage(message);
							break;
						}

					}
				});
				mRecMicToMp3.start();
				isOn = true;

			} catch (Exception e) {
			}
		} else if (what == CANCEL_RECORD) {
			try {
				isOn = false;
				secRecording.setVisibility(View.VISIBLE);
				ivMic.setVisibility(View.GONE);
				ivAmp.setVisibility(View.GONE);
				ivCancel.setVisibility(View.VISIBLE);
				tvText.setBackgroundResource(R.drawable.rcd_cancel_bg);
				if (mRecMicToMp3 != null && mRecMicToMp3.isRecording())
					mRecMicToMp3.stop();
			} catch (Exception e) {
			}
		} else {
			// Closing hides the overlay, and 100 ms later stops the recorder, releases the thread
			// flag and decides whether to send.
			try {
				isOn = false;
				secRecording.setVisibility(View.GONE);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setThread_flag(false);
						if (mRecMicToMp3 != null && mRecMicToMp3.isRecording())
							mRecMicToMp3.stop();
						if (bRec) {// 发送AUDIO
							final long time = System.currentTimeMillis()
									- startRecTime;
							// Takes under one second are not sent; a VoiceInfo broadcast is sent
							// instead.
							if (time < 1000) {
								MyUtil.showToast("说话时间太短！", mContext);
								Intent theIntent = new Intent(
										"com.star.teyue.action.VoiceInfo");
								LocalBroadcastManager.getInstance(mContext)
										.sendBroadcast(theIntent);
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// Rec60 is reset to true only on the next press, so a
										// second close for the same take, after the automatic
										// close at the limit, sends nothing; the length in whole
										// seconds becomes bigo, e.g. 4300 ms gives "4".
										if (Rec60)
											sendChatMessage(
													3,
													MyGlobal.cache_path
															+ VOICEFILE
															+ voice_count
															+ VOICEEXT, time
															/ 1000 + "");
										Rec60 = false;
									}
								}, 1000);
							}
						} else {
							setThread_flag(false);
							myglobal.page_voice = false;
						}
					}
				}, 100);

			} catch (Exception e) {
			}
		}
	}

	private void displayRecodingStatus() {
		// Maps amplitude to a level using thresholds 150, 1000, 2500, 4000, 6000 and 8000; for
		// example 3000 gives level 3.
		double strength = mRecMicToMp3.getAmplitude();
		int what = DRAW_AMP;
		if (strength < 150)
			what = 0;
		else if (strength < 1000)
			what = 1;
		else if (strength < 2500)
			what = 2;
		else if (strength < 4000)
			what = 3;
		else if (strength < 6000)
			what = 4;
		else if (strength < 8000)
			what = 5;
		else
			what = 6;
		Message message = Message.obtain();
		message.what = what;
		// The level is drawn by record_handler after another TIMER_INTERVAL.
		record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
	}

	/** 跳转到个人说明 */
	private void gotoTadeIntro() {
		// The ids go on myglobal, not in an intent; gotoDetail later starts the detail screen with
		// only call_type.
		myglobal.tempId = promiseId;
		myglobal.userId = selectedMemberIdx;

		// page_f blocks repeat requests until handler clears it on the getOtherUserInfo reply.
		if (!myglobal.page_f) {
			myglobal.page_f = true;
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("otherUserID", selectedMemberIdx);
			con.post(mContext, MyHttpConnection.getOtherUserInfo, params, handler);
			prog = ProgressDialog.show(mContext, "", "请稍等!", true);
			prog.setCancelable(true);
		}
	}

	/** 跳转到对方详情 */
	void gotoDetail() {
		// Started only from handler after getOtherUserInfo answers "1".
		Intent it = new Intent(mContext, friendDetailActivity.class);
		it.putExtra("call_type", friendDetailActivity.TYPE_YINGYUE_LAGE);
		startActivity(it);
	}

	/** handler回调事件 */
	public Handler handler = new Handler() {
		// Reads the request type, network state and result content that the base connection puts
		// into the message's data bundle.
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// Global status "-7" skips all per-request handling: the dialog is closed, the flag
			// released and a Talogin broadcast sent.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						theIntent);
				return;
			}
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			// For each request, content "1" is success; server and content errors show a toast.
			switch (type) {
			case MyHttpConnection.setPromiseFailState:
				setThread_flag(false);
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					Toast.makeText(mContext, myglobal.strMsg,
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_OK) {
					// After a successful decline the inviter stores result1 as the promise id,
					// broadcasts ChatFrom and opens the radar screen; both sides then close this
					// screen.
					if (content.equals("1")) {
						if (isSender.equals("0")) {
							myglobal.saveHistory("promiseID", myglobal.result1);
							Intent theIntent = new Intent("com.star.teyue.action.ChatFrom");
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(theIntent);
							Intent it = new Intent(mContext, radarActivity.class);
							startActivity(it);
						}
						finish();
					} else
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					llNotify.setVisibility(View.GONE);
				}
				break;
			case MyHttpConnection.deleteChattingHistory:
				setThread_flag(false);
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					Toast.makeText(mContext, "不能收取数据。",
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_OK) {
					// The local history is cleared only after the server confirms, and the list
					// empties only if the local clear worked.
					if (content.equals("1")) {
						boolean isSuccess = ChatUtil.getInstance().clearMsgList(
								myglobal.user.getuserID() + "",
								selectedMemberIdx);
						if (isSuccess) {
							MyUtil.showToast("清空记录成功！", mContext);
							arrayMessage.clear();
							adapter.notifyDataSetChanged();
						} else
							MyUtil.showToast("清空记录失败！", mContext);
					}
				}
				break;
			case MyHttpConnection.cancelFriend:
				setThread_flag(false);
				myglobal.page_f = false;
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					Toast.makeText(mContext, myglobal.strMsg,
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_OK) {
					if (content.equals("1"))
						finish();
					else
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
				}
				break;
			case MyHttpConnection.getOtherUserInfo:
				setThread_flag(false);
				myglobal.page_f = false;
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					Toast.makeText(mContext, myglobal.strMsg,
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_OK) {
					if (content.equals("1")) {
						gotoDetail();
					} else
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
				}
				break;
			case MyHttpConnection.agreePromiseState:
				setThread_flag(false);
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
				else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, myglobal.strMsg,
							Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					// On a network-OK reply the invite bar is hidden whether or not the server
					// accepted.
					if (content.equals("1")) {
						adapter.notifyDataSetChanged();
					} else
						Toast.makeText(mContext, myglobal.strMsg,
								Toast.LENGTH_SHORT).show();
					llNotify.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

}
