/*
 * Runs the app's main screen: a drag-open side menu, a map centred on a saved or live position,
 * badge counters, and the version-check, download, logout and account-deletion flows. Server
 * replies come into `handler`, keyed by the "type" request code and the "state" result, and the
 * base class's thread flag lets only one tracked request run at a time. A local broadcast receiver
 * is registered in onCreate and unregistered in onDestroy, and it routes actions to the badge,
 * photo, re-login and preference routines. Every exit path through call_close sets
 * myglobal.logout, and onDestroy checks that flag to tear down global state.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.socialization.Socialization;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.nineoldandroids.view.ViewHelper;
import com.star.teyue.view.DragLayout;
import com.umeng.analytics.MobclickAgent;
import com.selrivo.base.ManageActivity;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements Handler.Callback so that the delayed INIT_SDK message posted through UIHandler in
 * onCreate arrives in handleMessage(Message) below. That path is separate from the `handler`
 * field, which receives server replies.
 */
public class MainActivity extends MyBaseActivity implements Handler.Callback {
	private DragLayout dl;
	private ImageView iv_three;
	/**
	 * Kept in a field so that its own button listeners can cancel it.
	 */
	confirmLogoutDialog confirmDlg;
	MyBroadcastReceiver myReceiver;
	
	/**
	 * The first back press sets this, and a posted runnable clears it after 3000 ms. A second
	 * press inside that window exits.
	 */
	public boolean isFinish = false;
	/**
	 * When true, call_close opens loginActivity before finishing. Only the second choice in
	 * log_outSys sets it.
	 */
	boolean reLogin_f = false;
	boolean first_f = false;
	String userPhoto = "";
	private ImageView iv_photo;
	private static final int INIT_SDK = 1;
	private String testImage;
	private static final String FILE_NAME = "pic_lovely_cats.jpg";
	private String fileName = "";
	
	/**
	 * Per-category badge counts filled by redrawBadge. total_Num is their sum, which the receiver
	 * shows in tvCountTip2.
	 */
	int total_Num = 0;
	int chat_num = 0;
	int friendSpace_num = 0;
	int newPromise_num = 0;
	int selUser_num = 0;
	TextView tvCountTip1;
	TextView tvCountTip2;
	ImageView ivOption3;
	
	//进度提示
	ProgressDialog mProgressDialog;
	
	LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    ImageView  requestLocButton = null;
	boolean isRequest = false;//是否手动触发请求定位
	boolean isFirstLoc = true;//是否首次定位
	
	/**
	 * Read from saved history in setLocationInfo and used both for the initial map centre and for
	 * the marker position.
	 */
	private double start_latitude;
	private double start_longitude;
	
	
	
	/**
	 * Reads type, state and content from the message's data bundle rather than from msg.what.
	 * Every reply dismisses the progress dialog before anything else.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings({ "deprecation" })
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			
			// A "-7" status overrides every request type. It clears the thread flag and broadcasts
			// Talogin, which the receiver below turns into the log_outSys dialog.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				
				//重新登录
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			}
			else{
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				
				// Once call_close has set logout, late replies are dropped, so a finishing
				// activity never shows dialogs or finishes twice.
				if (myglobal.logout == false) {
					switch (type) {
					case MyHttpConnection.getNewVersion://版本升级提示
						if (prog != null) {
							prog.dismiss();
							prog = null;
						}

						setThread_flag(false);
						if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {//过程失败
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {//请求失败
						} else if (state == MyHttpConnection.NET_RESULT_OK) {//请求成功
							//比较版本号
							if (content.equals("1")) {
								// An update is offered only when the server's version string
								// differs from the built-in one, and either the server sends no
								// code or its code is larger. Example: server code "12" against
								// versionCode 11 opens the dialog, while "11" shows nothing. A
								// differing version with an empty code also opens it.
								if (myglobal.NewVersion.getversion().equals(MyHttpConnection.version) == false) {
									if (myglobal.NewVersion.getcode().equals("")) {
										vertionUP();
									} else if (MyUtil.getIntFromString(myglobal.NewVersion.getcode()) > MyHttpConnection.versionCode) {
										vertionUP();
									} 
								}
							}
						}
						break;
						
					// On a server error the activity closes without clearing login data. A
					// successful reply with content "1" clears login data through set_user; any
					// other reply shows the server message and closes.
					case MyHttpConnection.userLogout:
						setThread_flag(false);
						reLogin_f = false;
						if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {//过程失败
							call_close();
						} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {//请求失败
							Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
							call_close();
						} else if (state == MyHttpConnection.NET_RESULT_OK) {//请求成功
							dl.close();
							if (content.equals("1")) {
								reLogin_f = false;
								set_user();
							} else {
								Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
								call_close();
							}
						}
						break;
						
					// Saved login data is cleared and the activity closes whatever the reply state
					// is. set_user ends in call_close, which finishes the activity.
					case MyHttpConnection.deleteUser:
						setThread_flag(false);
						reLogin_f = false;
						set_user();
						
						if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {//过程失败
						} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {//请求失败
						} else if (state == MyHttpConnection.NET_RESULT_OK) {//请求成功
							reLogin_f = false;
							set_user();
						}
						break;
					}
				}
		
			}
		}
	};
	
	
	/**
	 * initView must run after setContentView because it looks up views. The drag listener set in
	 * initDragLayout uses iv_three only when the menu is dragged, which is after initView has
	 * assigned it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		myglobal.mainActivity = this;
		
		MyUtil.saveAlreadyStart(this.mContext);
		// Resets the flow marker. The two main buttons set it to "1" or "2" before navigating, and
		// call_close sets it back to "0".
		myglobal.saveHistory("PromiseType", "0");
		myglobal.mainActivity = this;
		
		ManageActivity.addActivity("MainActivity", this);
		
		initDragLayout();
		initView();//初始化页面
		setLocationInfo();//设置定位信息 
		saveMainPreferences();
		
		ShareSDK.initSDK(this);
		ShareSDK.registerService(Socialization.class);
		Socialization service = (Socialization) ShareSDK
				.getService(Socialization.class);
		service.setCustomPlatform(new MyPlatform(this));

		// The delayed INIT_SDK message is handled in handleMessage(Message), which finishes the
		// share setup and builds the cached share image.
		new Thread() {
			public void run() {
				UIHandler.sendEmptyMessageDelayed(INIT_SDK, 100,MainActivity.this);
			};
		}.start();
		
		 // 注册广播信息
        IntentFilter myIntentFilter = new IntentFilter();
        // Each action listed here needs a matching branch in MyBroadcastReceiver; an action
        // without a branch is received and ignored.
        myIntentFilter.addAction("com.star.teyue.action.SET_CLOSE");
        myIntentFilter.addAction("com.star.teyue.action.Talogin");
        myIntentFilter.addAction("com.star.teyue.action.USERPhoto");
        myIntentFilter.addAction("com.star.teyue.action.USERINFO");
        myIntentFilter.addAction("com.star.teyue.action.comment.Total_Red");
        myIntentFilter.addAction("com.star.teyue.action.comment.NewPromise");
        myIntentFilter.addAction("com.star.teyue.action.comment.Not_Red");
        myIntentFilter.addAction("com.star.teyue.action.SEAVUSERINFO");
        myIntentFilter.addAction("com.star.teyue.action.SEAVUSERINFO_MAIN");
        myIntentFilter.addAction("com.star.lianai.chat.RedrawBadge");
        
        // 注册广播信息
        myReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);

        // This local Handler hides the field of the same name. It only delays the version query by
        // 2000 ms, and the reply still goes to the `handler` field.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				call_vertion();//版本号查询
			}
        }, 2000);
        
        MobclickAgent.setDebugMode(true);
	}
	
	/**
	 * 上次用户信息保存
	 */
	private void saveMainPreferences() { 
		MyUtil.saveUserBaseInfo(this);
		MyUtil.loadUserInfo(this);
	}
	
	/**
	 * Runs the same save-then-load steps as saveMainPreferences, but is triggered by the
	 * SEAVUSERINFO broadcast.
	 */
	private void savePreferences() {
		MyUtil.saveUserBaseInfo(this);
		MyUtil.loadUserInfo(this);
	}
	
	/** 
	 * 获取版本号
	 */
	private void call_vertion() {
		// The thread flag allows one tracked request at a time; the handler clears it when the
		// getNewVersion reply arrives.
		if (getThread_flag()) {
		} else {	
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			// The reply arrives in `handler` as the getNewVersion case, which clears the thread
			// flag again.
			con.post(mContext, MyHttpConnection.getNewVersion, null, handler);
		}
	}
	
	/**
	 * 用户头像设置
	 */
	private void set_Photo() {
		// 设置图像
		String size = MyUtil.convertDipToPixels(mContext, 100) + "";
		if (!myglobal.user.getphoto().equals("")) {
			if (myglobal.user.getphoto().indexOf("://")< 0) {
				userPhoto = myglobal.getCropPath(myglobal.user.getphoto(), size, size);
			} else {
				userPhoto = myglobal.getCropPath1(myglobal.user.getphoto(), size, size);
			}
			imageLoader.displayImage(userPhoto, iv_photo, optionsUserPhoto);
		}
		
		TextView t_name = (TextView) findViewById(R.id.t_name);
		if (myglobal.user.getnickName().equals("")) {
			t_name.setText("未定");
		} else {
			t_name.setText(myglobal.user.getnickName());
		}
	}
	
	/**
	 * 显示异地登陆
	 */
	private void log_outSys() {
		// The first listener clears login data and closes. The second sets reLogin_f, so
		// call_close opens the login screen before finishing.
		MyUtil.showQuestionView(mContext, "提示", "您的当前账号在其他设备登录，如非本人登录，"
				+ "请重新登录后立即修改密码。", "退出", "登录", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reLogin_f = false;
						set_user();
						dialog.cancel();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reLogin_f = true;
						call_close();
						dialog.cancel();
					}
				});
	}
	
	/**
	 * 版本升级设置
	 */
	private void vertionUP() {
		String str = "最新版本：" + myglobal.NewVersion.getversion() + "\n" + myglobal.NewVersion.getcontent();;
		
		// Only the first button has a listener, and it starts the download. The second button
		// passes null.
		MyUtil.showQuestionView(mContext, "发现新版本", str, "立即更新", "以后再说", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						upgradeNewVersion();
					}
				}, null);
	}

	
	/**
	 * 设置红点
	 */
	private void redrawBadge() {
		// Each count is parsed from a string preference. Every nonzero count is stored and
		// announced by its own broadcast; zero resets the stored count.
		int newPromise = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext, "newPromise"));
		int selUser = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext, "selUser"));
		int friendSpace = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext, "friendSpace"));
		int chatting = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext, "chatting"));
		
		if (chatting != 0) {
			chat_num = chatting;
			Intent theIntent = new Intent("com.star.teyue.action.comment.Chatting_Red");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		} else {
			chat_num = 0;
			Intent theIntent = new Intent("com.star.teyue.action.comment.Chatting_NoRed");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		}
		
		if (friendSpace != 0) {
			friendSpace_num = friendSpace;
			Intent theIntent = new Intent("com.star.teyue.action.comment.FriendSpace_Red");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		} else{
			friendSpace_num = 0;
		}
		
		if (newPromise != 0) {
			newPromise_num = newPromise;
			Intent theIntent = new Intent("com.star.teyue.action.comment.NewPromise");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		} else{
			newPromise_num = 0;
		}
		
		if (selUser != 0) {
			selUser_num = selUser;
			Intent theIntent = new Intent("com.star.teyue.action.comment.SelUser");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		} else{
			selUser_num = 0;
		}
		
		// Local broadcasts are delivered later on the main thread, so total_Num is already final
		// when Total_Red reaches the receiver. Example: chatting 2, newPromise 3, others 0 gives a
		// total of 5. tvCountTip1 then shows 3, tvCountTip2 shows 5, and the launcher badge is 5.
		total_Num = chat_num + friendSpace_num + newPromise_num + selUser_num;
		
		if (total_Num == 0) {
			Intent theIntent = new Intent("com.star.teyue.action.comment.Not_Red");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		} else {
			Intent theIntent = new Intent("com.star.teyue.action.comment.Total_Red");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		}
		
		//添加桌面提示
		ShortcutBadger.applyCount(mContext, total_Num);
	}
	
	// 升级新版本
	void upgradeNewVersion() {
		// The file name is everything after the last '/'. Example: a path ending "/apk/app.apk"
		// gives "app.apk", written under MyGlobal.cache_path.
		String path = MyHttpConnection.server_update + myglobal.NewVersion.getpath();
		fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
		
		// The dialog is created here but shown in onPreExecute. Because it is not cancelable, the
		// user waits until onPostExecute hides it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("下载中！");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		//设置最大值
		mProgressDialog.setMax(100);
		//设置进度条样式
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		DownloadFile downloadFile = new DownloadFile();
		downloadFile.execute(path);	
	}
	
	/**
	 * g_total and g_length are written on the background thread and read in onProgressUpdate to
	 * build the KB text.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		long g_total = 0;
		int g_length = 0;
		@Override
		protected String doInBackground(String... sUrl) {
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				int fileLength = connection.getContentLength();
				// 长度未知时按5MB计算进度
				g_length = fileLength;
				// g_length keeps the real value, so -1 still selects the size-less message. Only
				// the percentage uses the 5 MB denominator. Example: 2.5 MB downloaded of an
				// unknown size shows 50.
				if (fileLength == -1) {
					fileLength = 1024 * 1024 * 5;
				}
				
				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(MyGlobal.cache_path
						+ fileName);
				
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					g_total = total;
					// 主动调用onProgressUpdate更新UI
					publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
				
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
			// With an unknown length only the downloaded KB are shown. Otherwise the text shows
			// downloaded KB over total KB, both using integer division by 1024.
			if (g_length == -1) {
				mProgressDialog.setMessage("下载中！("+Integer.toString((int)(g_total/1024))+"KB)");
			} else {
				mProgressDialog.setMessage("下载中！("+Integer.toString((int)(g_total/1024))+"KB/"
						                   +Integer.toString(g_length/1024)+"KB)");
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The download result string is not used. The install decision rests only on checking
			// the file that is on disk.
			if (mProgressDialog != null) {
				mProgressDialog.hide();
			}
			// 安装下载的APK
			File apkFile = new File(MyGlobal.cache_path, fileName);
			if (isSignedAsThisApp(apkFile)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
					Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
				// Required because the intent is started from a callback; the installer opens in
				// its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainActivity.this.startActivity(intent);
			} else {
				// A file that fails the check is removed so a later download starts clean.
				apkFile.delete();
				Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
			}
			
			setThread_flag(false);
		}
	}
	
	/**
	 * 检查APK的包名和签名是否与本应用一致
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 退出程序
	 */
	private void call_close() {
		myglobal.saveHistory("PromiseType", "0");
		
		if (reLogin_f) {
			reLogin_f = false;
			Intent it = new Intent(mContext, loginActivity.class);
			startActivity(it);
		}
		
		myglobal.logout = true;
		finish();
	}
	
	/**
	 * 清除用户登陆信息
	 */
	private void set_user() {
		MyUtil.clearLoginInfo(this);
		
		myglobal.saveHistory("save_password", "");
		myglobal.saveHistory("msgCycle", "1");
		myglobal.saveHistory("msgSound", "1");
		ShortcutBadger.applyCount(mContext, 0);
		
		call_close();
	}
	
	/**
	 * 菜单初始化
	 * 
	 */
	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
			}

			@Override
			public void onDrag(float percent) {
				// Fades the menu icon as the drawer opens. Example: percent 0.25 gives alpha 0.75,
				// and fully open gives 0.
				ViewHelper.setAlpha(iv_three, 1 - percent);
			}

			@Override
			public void onClose() {
				shake();
			}
		});
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		TextView t_name = (TextView) findViewById(R.id.t_name);
		if (myglobal.user.getnickName().equals("")) {
			t_name.setText("未定");
		} else {
			t_name.setText(myglobal.user.getnickName());
		}
		
		//设置用户ID
		TextView t_id = (TextView) findViewById(R.id.t_id);
		if (String.valueOf(myglobal.user.getuserID()).equals("")) {
			t_id.setText("");
		} else {
			t_id.setText(String.valueOf(myglobal.user.getuserID()));
		}
		
		// 设置图像
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		String size = MyUtil.convertDipToPixels(mContext, 100) + "";
		if (!myglobal.user.getphoto().equals("")) {
			if (myglobal.user.getphoto().indexOf("://")< 0) {
				userPhoto = myglobal.getCropPath(myglobal.user.getphoto(), size, size);
			} else {
				userPhoto = myglobal.getCropPath1(myglobal.user.getphoto(), size, size);
			}
			imageLoader.displayImage(userPhoto, iv_photo, optionsUserPhoto);
		}
		
		//修改用户信息
		((LinearLayout) findViewById(R.id.ll1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dl.close();
				// Starts the profile screen 200 ms after asking the drawer to close, the same
				// delay the menu rows in onClick use.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent it = new Intent(mContext, wodeziliaoActivity.class);
						startActivity(it);
					}
				}, 200);
			}
		});

		//菜单切换
		iv_three = (ImageView) findViewById(R.id.iv_three);
		iv_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dl.open();
			}
		});
		
		//我的约会
		((LinearLayout) findViewById(R.id.l_wodeyuehui)).setOnClickListener(this);

		//约会信息
		((LinearLayout) findViewById(R.id.l_yuehuixinxi)).setOnClickListener(this);

		//账号约
		((LinearLayout) findViewById(R.id.l_zhanghaoyue)).setOnClickListener(this);

		// 分享APP
		((LinearLayout) findViewById(R.id.l_fenxiangapp)).setOnClickListener(this);
		
		//设置
		((LinearLayout) findViewById(R.id.l_shezhi)).setOnClickListener(this);

		//软件介绍
		((LinearLayout) findViewById(R.id.l_ruanjianjieshao)).setOnClickListener(this);
		
		//注销特约
		((LinearLayout) findViewById(R.id.l_zhuxiaoteyue)).setOnClickListener(this);

		//退出
		((LinearLayout) findViewById(R.id.l_tuichu)).setOnClickListener(this);
		
		//聊天消息
		tvCountTip1 = (TextView) findViewById(R.id.tvCountTip1);
		tvCountTip2 = (TextView) findViewById(R.id.tvCountTip2);
		ivOption3 = (ImageView) findViewById(R.id.ivOption6);
		
		//设置聊天条数
		tvCountTip1.setVisibility(View.GONE);
		tvCountTip2.setVisibility(View.GONE);
		ivOption3.setVisibility(View.GONE);
	}
	
	/**
	 * 设置定位信息
	 */
	private void setLocationInfo() {
		start_latitude = MyUtil.getDoubleFromString(myglobal.readHistory("r_latitude"));
		start_longitude = MyUtil.getDoubleFromString(myglobal.readHistory("r_longitude"));
		
		//地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
     
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        
        if ((myglobal.readHistory("r_latitude").equals("") == true) ||
                (myglobal.readHistory("r_latitude").equals("0.0") == true)){
			// 定位初始化
	        mLocClient = new LocationClient(this);
	        
	        // MyLocationListenner writes into myglobal.locData, so it must exist before the
	        // listener is registered.
	        if (myglobal.locData == null) {
	        	myglobal.locData = new BDLocation();	
	        }
	        
	        mLocClient.registerLocationListener(myListener);
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true);// 打开gps
	        option.setCoorType("bd09ll"); // 设置坐标类型
	        option.setScanSpan(1000);
	        mLocClient.setLocOption(option);
	        mLocClient.start();
        } else {
		  Handler handler =  new Handler();
		  handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					LatLng latLon = new LatLng(start_latitude, start_longitude);					
					MyLocationData myLocationData = new MyLocationData.Builder()
					.direction(100)
					.latitude(start_latitude)
					.longitude(start_longitude).build();
					mBaiduMap.setMyLocationData(myLocationData);

					MapStatusUpdate uZoom = MapStatusUpdateFactory.newLatLngZoom(latLon, 19);
					mBaiduMap.animateMapStatus(uZoom);

				}
			}, 500);
	
		  // Marks the first fix as done so that a live fix does not count as the first one.
		  // onResume still sets isRequest, which re-centres on the next fix.
		  isFirstLoc = false;
      } 
        
        
        mBaiduMap.clear();
        
        // add marker overlay
        LatLng p = new LatLng(start_latitude, start_longitude);
        OverlayOptions ooA = new MarkerOptions().position(p).title("位置")
    			.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
    			.zIndex(5)
    			.draggable(false);
        mBaiduMap.addOverlay(ooA);
	}

	@Override
	protected void onPause() {
		// The map view must receive the activity's pause and resume calls, as onResume and
		// onDestroy also forward them.
		MobclickAgent.onPause(this);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		
		getBadgeCountList();
		mMapView.onResume();	
		isRequest = true;
		
		if (mLocClient == null) {
	        // 定位初始化
	        mLocClient = new LocationClient(this);
	        
	        if (myglobal.locData == null) {
	        	myglobal.locData = new BDLocation();	
	        }
	        
	        mLocClient.registerLocationListener(myListener);
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true);// 打开gps
	        option.setCoorType("bd09ll"); // 设置坐标类型
	        option.setScanSpan(1000);
	        mLocClient.setLocOption(option);
	        mLocClient.start();
		}
		
		mLocClient.requestLocation();
			
		//恢复正常状态如果clientid为空则从新查寻
		if (myglobal.readHistory("clientId").equals(""))
			PushManager.getInstance().initialize(this.getApplicationContext());
		
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 获取角标数量
	 */
	private void getBadgeCountList() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		
		params.put("token", myglobal.user.gettoken());
		con.post(mContext, MyHttpConnection.getPushCountInfo, params, null);
	}
	
	/**
	 * 点击事件
	 * @param view
	 */
	public void btnFaqi_clicked(View view) {
		myglobal.saveHistory("PromiseType", "1");
		
		if (MyUtil.isAlreadyProtocal(this.mContext)) {
			if (myglobal.user.getphoto().equals("")) {
				Intent it = new Intent(mContext, uploadPortraitActivity.class);
				startActivity(it);
			} else if (myglobal.user.getnickName().equals("")) {
				Intent it = new Intent(mContext, editInfoActivity.class);
				startActivity(it);
			} else {
				Intent it = new Intent(mContext, faqiyuehui2Activity.class);
				startActivity(it);
			}
		} else {
			Intent it = new Intent(mContext, protocolActivity.class);
			startActivity(it);
		}
	}
	
	/**
	 * 赴约点击事件
	 * @param view
	 */
	public void btnFuyue_clicked(View view) {
		myglobal.saveHistory("PromiseType", "2");
		
		tvCountTip1.setVisibility(View.GONE);
		if (MyUtil.isAlreadyProtocal(mContext)) {
			if (myglobal.user.getphoto().equals("")) {
				Intent it = new Intent(mContext,uploadPortraitActivity.class);
				startActivity(it);
			} else if (myglobal.user.getnickName().equals("")) {
				Intent it = new Intent(mContext,editInfoActivity.class);
				startActivity(it);
			} else if (myglobal.user.getprice() < 0) {
				Intent it = new Intent(mContext,payinfo1Activity.class);
				startActivity(it);
			} else if (myglobal.user.getzhifuAccount().equals("") && myglobal.user.getbankAccountName().equals("")) {
				Intent it = new Intent(mContext, paymodeActivity.class);
				startActivity(it);
			} else {
				Intent it = new Intent(mContext, yuehuixinxiActivity.class);
				startActivity(it);
			}
		} else {
			Intent it = new Intent(mContext,protocolActivity.class);
			startActivity(it);
		}

	}
	
	private void shake() {
		Animation anim = AnimationUtils
				.loadAnimation(this, R.anim.shake);
		iv_three.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.l_wodeyuehui://我的约会
			dl.close();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(mContext,wodeyuehuiActivity.class);
					startActivity(it);
				}
			}, 200);
			break;
			
		case R.id.l_yuehuixinxi://约会信息
			dl.close();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(mContext,yuehuixinxiActivity.class);
					startActivity(it);
				}
			}, 200);
			break;
			
		case R.id.l_zhanghaoyue://账户约
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(mContext,zhanghuyueActivity.class);
					startActivity(it);
				}
			}, 200);
			dl.close();
			break;
			
		case R.id.l_fenxiangapp://分享APP
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(mContext,fenxiangActivity.class);
					startActivity(it);
				}
			}, 200);
			dl.close();
			break;
			
		case R.id.l_shezhi: //设置
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(mContext,settingActivity.class);
					startActivity(it);
				}
			}, 200);
			dl.close();
			break;
			
		case R.id.l_ruanjianjieshao: //软件介绍
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(mContext,ruanjianjieshaoActivity.class);
					startActivity(it);
				}
			}, 200);
			dl.close();
			break;
			

		case R.id.l_zhuxiaoteyue://注销特约
			// The confirm button sends deleteUser only when no other request holds the thread
			// flag; the dialog cannot be dismissed by back or touch.
			confirmDlg = new confirmLogoutDialog(mContext, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is cancelled and reLogin_f is cleared before the request is sent.
					// The deleteUser reply then clears login data in `handler`.
					confirmDlg.cancel();
					reLogin_f = false;

					if (getThread_flag()) {
					} else {
						setThread_flag(true);
						MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams();

						con.post(mContext, MyHttpConnection.deleteUser, params, handler);
					}
				}
			},new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDlg.cancel();
					dl.close();
				}
			});
			// Back presses and outside touches cannot dismiss it, so one of the two buttons must
			// be chosen.
			confirmDlg.setCancelable(false);
			confirmDlg.show();
			break;

		case R.id.l_tuichu://退出
			MyUtil.showQuestionView(mContext, "提示", "离开了？", "是", "不是", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends userLogout without a reply handler and then clears login data
							// and closes at once, without waiting for the server.
							MyHttpConnection con = new MyHttpConnection();
							RequestParams params = new RequestParams();

							con.post(mContext, MyHttpConnection.userLogout, params, null);
							reLogin_f = false;
							set_user();
							dialog.cancel();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (myReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);			
		}
		  
		if (mLocClient != null) {
			mLocClient.stop();
		}
		
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
		}   
		
		if (myglobal.logout == true) {
			myglobal.onTerminate();
			ManageActivity.addActivity("MainActivity", null);
			MyUtil.putBooleanPreferences(mContext, "MainActivity", false);
		}
		
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (isFinish) {
				myglobal.logout = true;
				finish();
			} else {
				Toast.makeText(mContext, "再按一次退出特约", Toast.LENGTH_SHORT).show();
				isFinish = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isFinish = false;
					}
				}, 3000);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * 初始化一键分享
	 */
	private void initOnekeyShare() {
		String linkUrl = MyHttpConnection.server_sharepay;
		String logoUrl=MyHttpConnection.server_sharelogo;

		OnekeyShare oks = new OnekeyShare();
		
		//指定分享一个电话号码
		oks.setAddress ("12345678901");

		//title标题
		oks.setTitle(getString(R.string.ssdk_oks_share));

		//titleUrl 是标题的网络链接
		oks.setTitleUrl(linkUrl);

		//text是分享文本
		oks.setText("约会4.0!全新一代约会神器,100%的成功率,不服来战!");

		//imagePath是本地的图片路径
		oks.setImagePath(testImage);
		
		//imageUrl是图片的网络路径
		oks.setImageUrl(logoUrl);		
		
		// 分享链接
		oks.setUrl(linkUrl);
		
		//filePath是本地文件路径
		oks.setFilePath(testImage);
		
		//comment是我对这条分享的评论
		oks.setComment(getString(R.string.ssdk_oks_share));
		
		//site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		
		//siteUrl是分享此内容的网站地址
		oks.setSiteUrl(linkUrl);

		oks.setVenueName("特约");
		oks.setVenueDescription("特约");
		
		// 授权时不使用SSO
		oks.disableSSOWhenAuthorize(); 
		
		// 按平台自定义分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					@Override
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
						if ("Twitter".equals(platform.getName())) {
							paramsToShare.setText("约会4.0!全新一代约会神器,100%的成功率,不服来战!");
						}
					}
				});
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case INIT_SDK:
			{
				Socialization service = (Socialization) ShareSDK
						.getService(Socialization.class);
				service.setCustomPlatform(new MyPlatform(this));
				initImagePath();
				initOnekeyShare();
			} break;
		}
		return false;
	}
	
	/**
	 * 初始化缓存路径
	 */
	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			testImage = cachePath + FILE_NAME;
			File file = new File(testImage);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			testImage = null;
		}
	}
	
	/**
	 * Dispatches on the exact action string, and a null intent or null action is ignored.
	 * Total_Red and NewPromise only read counts that redrawBadge has already stored. Chatting and
	 * friend-space broadcasts are not handled here.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || (intent.getAction() == null)) {
			} else if (intent.getAction().equals("com.star.teyue.action.SET_CLOSE")) {
				finish();
			} else if (intent.getAction().equals("com.star.teyue.action.Talogin")) {
				log_outSys();
			} else if (intent.getAction().equals("com.star.teyue.action.USERPhoto")) {
				set_Photo();
			} else if (intent.getAction().equals("com.star.teyue.action.comment.Total_Red")) {
				ivOption3.setVisibility(View.VISIBLE);
				tvCountTip2.setVisibility(View.VISIBLE);
				tvCountTip2.setText(String.valueOf(total_Num));
			} else if (intent.getAction().equals("com.star.teyue.action.comment.NewPromise")) {
				ivOption3.setVisibility(View.VISIBLE);
				tvCountTip1.setVisibility(View.VISIBLE);
				tvCountTip1.setText(String.valueOf(newPromise_num));
			} else if (intent.getAction().equals("com.star.teyue.action.comment.Not_Red")) {
				// Not_Red hides all three badge views at once, including the new-promise label.
				ivOption3.setVisibility(View.GONE);
				tvCountTip1.setVisibility(View.GONE);
				tvCountTip2.setVisibility(View.GONE);
			} else if (intent.getAction().equals("com.star.lianai.chat.RedrawBadge")) {
				redrawBadge();
			} else if (intent.getAction().equals("com.star.teyue.action.USERINFO")) {
				set_Photo();
			} else if (intent.getAction().equals("com.star.teyue.action.SEAVUSERINFO")) {
				savePreferences();
			} else if (intent.getAction().equals("com.star.teyue.action.SEAVUSERINFO_MAIN")) {
				saveMainPreferences();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	* 定位SDK监听函数
	*/
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			
			myglobal.locData.setLatitude(location.getLatitude());
			myglobal.locData.setLongitude(location.getLongitude());
			
			MyLocationData myLocationData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			.direction(100).latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(myLocationData);
			if (isRequest || isFirstLoc) {
				MapStatusUpdate uZoom = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 17);
				mBaiduMap.animateMapStatus(uZoom);
				isRequest = false;
			}
			isFirstLoc = false;
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
