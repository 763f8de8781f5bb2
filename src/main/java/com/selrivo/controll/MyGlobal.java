/*
 * The application object, created once per process before any screen. Its onCreate sets up the
 * image loader, chat, the map SDK and the area database helper, and records the screen size and
 * the cache folder. The public model objects, lists, flags and strings are state that screens fill
 * and read directly through the cast in UIBaseActivity. It also keeps a separate "history"
 * preference file and builds sized image URLs.
 */
package com.selrivo.controll;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrivo.items.ActionDongtaiItem;
import com.selrivo.items.ActionLogItem;
import com.selrivo.items.BankList;
import com.selrivo.items.CountInfo;
import com.selrivo.items.CreatedPromiseList;
import com.selrivo.items.FriendItem;
import com.selrivo.items.JoinedPromiseList;
import com.selrivo.items.MessageItem;
import com.selrivo.items.NVersion;
import com.selrivo.items.PayInfoList;
import com.selrivo.items.PromiseList;
import com.selrivo.items.RecentCommentInfo;
import com.selrivo.items.UserInfo;
import com.selrivo.items.UserItem;
import com.selrivo.items.WaitUserInfoList;
import com.selrivo.items.commentList;

import org.selrivo.util.ChatUtil;
import org.selrivo.util.SmileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The application: state shared by every screen, the stored history and the area database.
 */
public class MyGlobal extends Application {

	/**
	 * Filled once in onCreate from the display metrics, and 0 before that. They are static so
	 * helpers such as MyUtil.getDynamicIvWidth can read them without a context.
	 */
	public static int SCR_WIDTH = 0;
	public static int SCR_HEIGHT = 0;
	/**
	 * Ends with "/" so callers append a file name directly.
	 */
	public static String cache_path = "";
	public static int galleryPosition = 0;

	public UserItem user = new UserItem();
	public UserInfo userInfo = new UserInfo();
	public NVersion NewVersion = new NVersion();
	public CountInfo countInfo = new CountInfo();
	public RecentCommentInfo recentCommentInfo = new RecentCommentInfo();

	public ArrayList<ActionDongtaiItem> arrayActionDongtai = new ArrayList<ActionDongtaiItem>();
	public ArrayList<ActionLogItem> arrayActionReview = new ArrayList<ActionLogItem>();
	public ArrayList<BankList> arrayBankList = new ArrayList<BankList>();
	public ArrayList<CreatedPromiseList> arrayCPromiseList = new ArrayList<CreatedPromiseList>();
	public ArrayList<JoinedPromiseList> arrayJPromiseList = new ArrayList<JoinedPromiseList>();
	public ArrayList<commentList> arrayCommentList = new ArrayList<commentList>();
	public ArrayList<FriendItem> arrayFriendItem = new ArrayList<FriendItem>();
	public ArrayList<FriendItem> arrayFriendList = new ArrayList<FriendItem>();
	public ArrayList<MessageItem> arrayMessage = new ArrayList<MessageItem>();
	public ArrayList<MessageItem> arrayMessage1 = new ArrayList<MessageItem>();
	public ArrayList<MessageItem> arrayMessage2 = new ArrayList<MessageItem>();
	public ArrayList<PayInfoList> arrayPayInfoList = new ArrayList<PayInfoList>();
	public ArrayList<PromiseList> arrayPromiseList = new ArrayList<PromiseList>();
	public ArrayList<WaitUserInfoList> arrayUserInfoList = new ArrayList<WaitUserInfoList>();
	public ArrayList<WaitUserInfoList> arrayUserInfoList1 = new ArrayList<WaitUserInfoList>();
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public ArrayList<String> imageUrls6 = new ArrayList<String>();

	public boolean isMore = false, isMore1 = false, isMore2 = false, isMore3 = false;
	public boolean logout = false;
	public boolean page_f = false, page_f1 = false, page_voice = false;
	public boolean panel_f = false, back_f = false, woder_confirm = false;

	public int bannerWidth = 750;
	public int bannerHeight = 400;
	public int loginType = 0;
	public int param4 = 0;

	public String param1 = "", param6 = "";
	public String result1 = "", result2 = "", result3 = "", result4 = "", result7 = "";
	public String status = "", strMsg = "";
	public String tempId = "", userId = "";

	public Activity mainActivity = null;
	public BDLocation locData = new BDLocation();
	public AddressComponent m_addressComponent = new AddressComponent();
	/**
	 * Set in onCreate and null before it. Building the helper does not open the database.
	 */
	public DBAdapter dbAdp = null;

	/** The part of a reverse-geocoded address the app keeps. */
	public static class AddressComponent {
		public String city = "";
	}

	/**
	 * The area database: tb_area(areaIdx, parentIdx, areaName), provinces under parentIdx 0 and
	 * their cities under the province's areaIdx, loaded from assets/tb_area.csv on first use.
	 */
	public static class DBAdapter extends SQLiteOpenHelper {

		private Context context;

		public DBAdapter(Context context) {
			// The database file is "area.db" at version 1. onCreate runs only when the file does
			// not exist yet, and the empty onUpgrade means raising the version would leave the
			// table as it is.
			super(context, "area.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table tb_area(areaIdx integer primary key, parentIdx integer, areaName text)");
			// Compiled once and rebound for every row, so each row needs no new SQL parse.
			SQLiteStatement insert = db.compileStatement("insert into tb_area(areaIdx, parentIdx, areaName) values(?, ?, ?)");
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("tb_area.csv"), "UTF-8"));
				// The first line is read and dropped as the CSV header.
				String line = in.readLine();	// header
				while ((line = in.readLine()) != null) {
					// A plain split with no quote handling. The row "1,0,X" gives areaIdx 1,
					// parentIdx 0 and name "X", so a name that holds a comma is cut at it.
					String[] fields = line.split(",");
					insert.bindLong(1, Long.parseLong(fields[0]));
					insert.bindLong(2, Long.parseLong(fields[1]));
					insert.bindString(3, fields[2]);
					insert.executeInsert();
				}
				in.close();
			} catch (IOException e) {
				// Rethrowing aborts the open. SQLiteOpenHelper runs onCreate inside a transaction,
				// so nothing is kept and the next open tries the load again. A bad number throws
				// NumberFormatException, which passes through in the same way.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/** Runs a query on the area table; null when it fails. */
		public Cursor execQuery(String sql) {
			try {
				return getReadableDatabase().rawQuery(sql, null);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any screen displays an image, which Application.onCreate ensures by
		// running first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ChatUtil.init(this);
		SDKInitializer.initialize(this);
		dbAdp = new DBAdapter(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCR_WIDTH = dm.widthPixels;
		SCR_HEIGHT = dm.heightPixels;

		// Matches the folder MyUtil.setCachePath gives MyHttpConnection.
		cache_path = getExternalCacheDir().getAbsolutePath() + "/";
	}

	/** Forgets the signed-in user and everything loaded for them. */
	@Override
	public void onTerminate() {
		// Resets the user objects, the lists, status and strMsg. imageUrls, imageUrls6, the flags
		// and the param and result strings keep their values.
		user.recycle();
		userInfo.recycle();
		countInfo.recycle();
		recentCommentInfo.recycle();
		arrayActionDongtai.clear();
		arrayActionReview.clear();
		arrayBankList.clear();
		arrayCPromiseList.clear();
		arrayJPromiseList.clear();
		arrayCommentList.clear();
		arrayFriendItem.clear();
		arrayFriendList.clear();
		arrayMessage.clear();
		arrayMessage1.clear();
		arrayMessage2.clear();
		arrayPayInfoList.clear();
		arrayPromiseList.clear();
		arrayUserInfoList.clear();
		arrayUserInfoList1.clear();
		status = "";
		strMsg = "";
		super.onTerminate();
	}

	public String readHistory(String key) {
		// Reads from the "history" file, not the default preferences MyUtil uses. Gives "" for a
		// key never saved.
		return getSharedPreferences("history", MODE_PRIVATE).getString(key, "");
	}

	public void saveHistory(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences("history", MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before returning.
		editor.commit();
	}

	/** Sized image URL for a path relative to the server's image root. */
	public String getCropPath(String path, String width, String height) {
		// Unlike MyUtil.getOSSImgUrl, there is no check for an empty path or a full URL. "a.jpg"
		// with "100" and "80" gives server_img + "a.jpg?w=100&h=80".
		return getCropPath1(MyHttpConnection.server_img + path, width, height);
	}

	/** Sized image URL for a full URL. */
	public String getCropPath1(String url, String width, String height) {
		return url + "?w=" + width + "&h=" + height;
	}

	/** The text with its emoji codes drawn as images at a 16dp text size. */
	public SpannableStringBuilder GetSendText(Context context, String text) {
		// The 16 dp size is turned into pixels for this device. At density 2 the emoji are drawn
		// at 32 px.
		return new SpannableStringBuilder(SmileUtils.getSmiledText(context, text, MyUtil.convertDipToPixels(context, 16)));
	}
}
