/*
 * Static helpers shared by the screens. They cover the default preference store (agreement flag,
 * saved user, seen feed actions), lenient number parsing, date text, dialogs, image URLs and file
 * paths. progDlg is the one piece of state, shared by every screen so that at most one progress
 * dialog is open at a time.
 */
package com.selrivo.controll;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.items.Macro;
import com.selrivo.items.UserItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyUtil {

	/**
	 * Replaced by every showProgDlg and cleared by disProgDlg, so one dialog is tracked at a time.
	 */
	private static ProgressDialog progDlg = null;

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Gives "" for a missing key, and getBooleanPreferences gives false.
	 */
	public static String getStringPreferences(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putStringPreferences(Context context, String key, String value) {
		// commit writes to disk before returning.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanPreferences(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putBooleanPreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/** Whether the user has accepted the usage agreement. */
	public static boolean isAlreadyProtocal(Context context) {
		return getBooleanPreferences(context, "already_protocal");
	}

	public static void saveAlreadyProtocal(Context context) {
		putBooleanPreferences(context, "already_protocal", true);
	}

	public static void saveAlreadyStart(Context context) {
		putBooleanPreferences(context, "already_start", true);
	}

	/** Stores myglobal.user under the keys UserItem.setPropertys reads. */
	public static void saveUserBaseInfo(Context context) {
		UserItem user = ((MyGlobal) context.getApplicationContext()).user;
		JSONObject jso = new JSONObject();
		jso.put("background", user.getbackground());
		jso.put("birthName", user.getbirthName());
		jso.put("zhifuAccount", user.getzhifuAccount());
		jso.put("age", user.getage());
		jso.put("birthCityID", user.getbirthCityID());
		jso.put("birthDoID", user.getbirthDoID());
		jso.put("clientID", user.getclientID());
		jso.put("bustSize", user.getbustSize());
		jso.put("waistSize", user.getwaistSize());
		jso.put("education", user.geteducation());
		jso.put("sacralSize", user.getsacralSize());
		jso.put("bankAccountName", user.getbankAccountName());
		jso.put("height", user.getheight());
		jso.put("latitude", user.getlatitude());
		jso.put("longitude", user.getlongitude());
		jso.put("chatBack", user.getchatBack());
		jso.put("nickName", user.getnickName());
		jso.put("bankCardNo", user.getbankCardNo());
		jso.put("userState", user.getuserState());
		jso.put("money", user.getmoney());
		jso.put("phone", user.getphone());
		jso.put("photo", user.getphoto());
		jso.put("introImgPath", user.getintroImgPath());
		jso.put("password", user.getpassword());
		jso.put("bankID", user.getbankID());
		jso.put("weight", user.getweight());
		jso.put("token", user.gettoken());
		jso.put("userID", user.getuserID());
		jso.put("bankCardType", user.getbankCardType());
		jso.put("price", user.getprice());
		jso.put("sex", user.getsex());
		// The whole user is kept as one JSON string under "user_info", the key clearLoginInfo
		// removes.
		putStringPreferences(context, "user_info", jso.toJSONString());
	}

	/** Restores myglobal.user from what saveUserBaseInfo stored. */
	public static void loadUserInfo(Context context) {
		String info = getStringPreferences(context, "user_info");
		// An empty value means nothing was saved or it was cleared. The user object is then left
		// unchanged.
		if (!info.equals(""))
			((MyGlobal) context.getApplicationContext()).user.setPropertys(JSON.parseObject(info));
	}

	public static void clearLoginInfo(Context context) {
		getPreferences(context).edit().remove("user_info").commit();
	}

	/**
	 * The feed actions whose "new" mark has been shown are kept as a comma list; true means
	 * actionIdx is among them.
	 */
	public static boolean isNewRecvAction(Context context, String actionIdx) {
		// Wrapping both sides in commas stops partial matches. With "12,345" stored, id "34" is
		// checked against ",12,345," for ",34,", which is not there.
		return ("," + getStringPreferences(context, Macro.KEY_NEW_ACTION) + ",").contains("," + actionIdx + ",");
	}

	public static void removeRecvAction(Context context, String actionIdx) {
		// An id already in the list is not appended again, so the list holds no duplicates.
		if (isNewRecvAction(context, actionIdx))
			return;
		String seen = getStringPreferences(context, Macro.KEY_NEW_ACTION);
		// The first id is stored alone and later ones after a comma: "" becomes "12", then
		// "12,345".
		putStringPreferences(context, Macro.KEY_NEW_ACTION, seen.equals("") ? actionIdx : seen + "," + actionIdx);
	}

	public static int getIntFromString(String str) {
		// The cast keeps the low 32 bits, so "4294967297" gives 1.
		return (int) getLongFromString(str);
	}

	public static int getIntFromObj(Object obj) {
		return getIntFromString(getStringFromObj(obj));
	}

	/** Whole number of the text; a fraction is dropped, and anything unreadable gives 0. */
	public static long getLongFromString(String str) {
		try {
			// Text that is not a whole number falls back to the double parse and is cast,
			// truncating toward zero: "12.7" gives 12 and "-3.9" gives -3. For null, trim throws
			// in both parsers and the result is 0.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return (long) getDoubleFromString(str);
		}
	}

	public static double getDoubleFromString(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The value as text, "" for null. */
	public static String getStringFromObj(Object obj) {
		if (obj == null)
			return "";
		return obj.toString();
	}

	/**
	 * Same as getStringFromObj.
	 */
	public static String getStrFromObj(Object obj) {
		return getStringFromObj(obj);
	}

	/** The value as text, null for null. */
	public static String getStrWithObj(Object obj) {
		if (obj == null)
			return null;
		return obj.toString();
	}

	/**
	 * Only null and "" fail. A blank " " counts as valid.
	 */
	public static boolean isValid(String str) {
		return str != null && !str.equals("");
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobile(String str) {
		// The whole string must match, so a leading "+86" or spaces fail. A null argument throws.
		return str.matches("1[3-9]\\d{9}");
	}

	public static String getDate(long time) {
		// A new formatter on every call, in the device's time zone, since SimpleDateFormat cannot
		// be shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static String getDateDay(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** Formats a time given as milliseconds in text. */
	public static String TimeStampDate(String timeStamp, String format) {
		// A stamp that does not parse becomes 0 and formats as the epoch.
		return new SimpleDateFormat(format).format(new Date(getLongFromString(timeStamp)));
	}

	public static String getCurFormattedDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" as "今天 HH:mm", "昨天 HH:mm" or "MM-dd". Text that doesn't parse comes
	 * back as it is.
	 */
	public static String getCustomFormatDate(String date) {
		Date d;
		try {
			d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			return date;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		String time = new SimpleDateFormat("HH:mm").format(d);
		// Days are compared as formatted "yyyy-MM-dd" text, so "today" means the same local
		// calendar day, not the last 24 hours.
		if (day.format(d).equals(day.format(new Date(now))))
			return "今天 " + time;
		// Yesterday is whatever day it was 24 hours ago. At 00:30 that is the previous day, so any
		// time on that day matches.
		if (day.format(d).equals(day.format(new Date(now - 24 * 3600 * 1000L))))
			return "昨天 " + time;
		// Older dates drop the year, so a date a year back shows only "MM-dd".
		return new SimpleDateFormat("MM-dd").format(d);
	}

	/** Like getCustomFormatDate, but "刚刚" within a minute and "N分钟前" within an hour. */
	public static String getCustomFormatDate2(String date) {
		Date d;
		try {
			d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			return date;
		}
		// Integer division floors positive differences. 59 s gives 0 and "刚刚", 125 s gives 2 and
		// "2分钟前". A future time gives a negative count and so also "刚刚".
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		return getCustomFormatDate(date);
	}

	/** A number from 0 to 99 in Chinese numerals, e.g. "03" gives "三", "12" gives "十二". */
	public static String getChinaFromEngNum(String num) {
		String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
		int n = getIntFromString(num);
		// 0 to 9 map directly. For 10 to 19 the tens digit is left out ("十二"), and a zero in the
		// units is left off ("三十" for 30). Outside 0 to 99 an index falls out of the array and it
		// throws.
		if (n < 10)
			return digits[n];
		return (n < 20 ? "" : digits[n / 10]) + "十" + (n % 10 == 0 ? "" : digits[n % 10]);
	}

	/** Days in the month; month runs from 1 to 12. */
	public static int getMaxDayInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear resets the time and other fields so they cannot shift the result. Calendar months
		// start at 0, hence month - 1. A leap-year February gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The value rounded half up to the given number of decimals. */
	public static String getStringN(double value, int decimals) {
		// valueOf goes through the double's shortest decimal text, so 2.675 with 2 decimals gives
		// "2.68". toPlainString keeps exponent notation out of the result.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static String getStringN(String value, int decimals) {
		return getStringN(getDoubleFromString(value), decimals);
	}

	public static int convertDipToPixels(Context context, float dip) {
		// Adding 0.5 rounds positive values to the nearest pixel. 79 dp at density 1.5 gives 118.5
		// + 0.5, which is 119.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Gives 0 when the system has no such dimension.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Width of one of the three thumbnails in a feed row. */
	public static int getDynamicIvWidth(Context context) {
		// Relies on SCR_WIDTH, which MyGlobal.onCreate sets. With a width of 1080 at density 3:
		// (1080 - 237) / 3 = 281.
		return (MyGlobal.SCR_WIDTH - convertDipToPixels(context, 79)) / 3;
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgDlg(Context context) {
		// Any earlier dialog is closed first. The new one can be dismissed with the back key,
		// which leaves progDlg set until disProgDlg runs.
		disProgDlg();
		progDlg = ProgressDialog.show(context, "", "请稍等!", true);
		progDlg.setCancelable(true);
	}

	public static void disProgDlg() {
		if (progDlg != null) {
			progDlg.dismiss();
			progDlg = null;
		}
	}

	public static void showQuestionView(Context context, String title, String msg, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}

	/** Ends the list's refresh animation 500 ms later. */
	public static void postRefreshComplete(final PullToRefreshBase<?> refreshView) {
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.onRefreshComplete();
			}
		}, 500);
	}

	public static void scrollListViewTo(ListView listView, int position) {
		// Header rows come before the data rows. With one header, position 0 selects row 1.
		listView.setSelection(position + listView.getHeaderViewsCount());
	}

	/**
	 * Handles the replies every screen treats alike. "-7" (signed in elsewhere) sends the re-login
	 * broadcast and gives false; anything else gives true, so the caller goes on.
	 */
	public static boolean processAPIResultCommon(Context context, String content) {
		// Only the exact text "-7" matches. A null content throws.
		if (content.equals("-7")) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MyHttpConnection.Talogin));
			return false;
		}
		return true;
	}

	/** URL of a server image, resized to width x height unless both are 0; "" stays "". */
	public static String getOSSImgUrl(String path, int width, int height) {
		if (path.equals(""))
			return "";
		// A path holding "://" is taken as a full URL. Anything else is put after server_img.
		String url = path.indexOf("://") < 0 ? MyHttpConnection.server_img + path : path;
		// Only both sizes at 0 skip resizing. "a.jpg" with 200 and 0 gives server_img +
		// "a.jpg?w=200&h=0".
		if (width == 0 && height == 0)
			return url;
		return url + "?w=" + width + "&h=" + height;
	}

	/** Folder for pictures the user saves, with a trailing "/". */
	public static String getSavePath(Context context) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/teyue/image/";
		// The result of mkdirs is not checked, so the path is returned even if the folder could
		// not be made.
		new File(path).mkdirs();
		return path;
	}

	/** Points MyHttpConnection's file cache at the app's cache folder, as MyGlobal.cache_path. */
	public static void setCachePath(Context context) {
		// Changes static state in MyHttpConnection, so it must run before that cache is used.
		MyHttpConnection.file_cache_path = context.getExternalCacheDir().getAbsolutePath() + "/";
	}

	public static boolean checkDirExist(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * An existing dst file is overwritten.
	 */
	public static void copy(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		out.close();
		in.close();
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		return MyHttpConnection.saveBitmapToFile(bitmap, path);
	}
}
