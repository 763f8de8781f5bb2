/*
 * Base class for Robolectric tests that drive the app against a local stub server. Before each
 * test, setUpApp clears state that earlier screens leave behind in the sandbox. It also makes
 * every started screen get parcelled extras and grants all permissions the manifest requests.
 * Static helpers act for other users by posting form calls straight to the server, and instance
 * helpers launch the app and move from screen to screen. Moves between screens go through started
 * and next, which run the main looper through waitFor until an activity is started and then build
 * it with Robolectric; each wait fails with an AssertionError after 30 s of real time.
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.base.ManageActivity;
import com.selrivo.base.UIBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the job tests share: the stub server, the host's part (permissions, pictures, pushes), other users
 * working on their own phones (plain HTTP calls to the server), and the app driven from its launcher by
 * the user's hands.
 */
public abstract class AppCase {

	/**
	 * Reassigned in every setUpApp; static so the static helpers that play other phones can reach
	 * it.
	 */
	protected static StubServer server;
	/**
	 * Only ever incremented, so the numbers phone() hands out do not repeat while this class is
	 * loaded.
	 */
	private static int phones = 0;
	/**
	 * The application, cast to the app's own type, set in setUpApp; helpers use it for
	 * preferences, broadcasts and the package name.
	 */
	protected MyGlobal myglobal;

	/** Another user's phone: their token and id on the server. */
	public static class Peer {
		/**
		 * Both filled by peer() from the login reply; the token goes first in every call() made
		 * for this user.
		 */
		public String phone, token;
		public long userID;
	}

	/**
	 * Runs before every test of a subclass: the resets must come before the test's first screen
	 * registers receivers or the registry.
	 */
	@Before
	public void setUpApp() throws Exception {
		// screens of earlier tests stay alive in the sandbox: forget their receivers and registry
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		// mInstance is a private static field, so reflection must open it; setting it to null
		// makes the next getInstance build a manager with no receivers left from earlier tests.
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// Puts null under the key "MainActivity" in ManageActivity's registry, so a home screen
		// from an earlier test is no longer held there.
		ManageActivity.addActivity("MainActivity", null);
		// as Android does, a started screen gets its own (parcelled) copy of the extras: callers clear
		// their lists right after startActivity
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				// The intent is written into a parcel and read back, and its extras are replaced
				// by the copy's, so lists the caller clears after startActivity stay whole in the
				// new screen.
				Parcel p = Parcel.obtain();
				intent.writeToParcel(p, 0);
				// Writing leaves the parcel's position at its end; without rewinding to 0,
				// createFromParcel would read past the written data.
				p.setDataPosition(0);
				intent.replaceExtras(Intent.CREATOR.createFromParcel(p));
				// Returns the parcel to its pool; the copied intent no longer depends on it.
				p.recycle();
				// A null result means the monitor does not intercept, so the start goes on as
				// normal with the copied extras.
				return null;
			}
		});
		// StubServer.shared returns the one server for the whole run, so users and dates made by
		// earlier tests are still on it.
		server = StubServer.shared();
		myglobal = (MyGlobal) RuntimeEnvironment.getApplication();
		// Every permission the manifest asks for is granted, so runtime permission checks never
		// stop a screen.
		shadowOf(myglobal).grantPermissions(myglobal.getPackageManager()
				.getPackageInfo(myglobal.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/**
	 * Image loads still running would post to the main looper after this test ends, and lay out its
	 * screens during the next test's start: they are stopped, and what they posted meanwhile is run.
	 */
	@After
	public void stopImageLoads() throws Exception {
		// Loader threads can still post after stop(), so three rounds of a 20 ms real sleep and an
		// idle let those posts arrive and run now, not during the next test.
		ImageLoader.getInstance().stop();
		for (int i = 0; i < 3; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** A phone number no test has used yet. */
	protected static synchronized String phone() {
		// "139" plus the counter padded to eight digits: the first call gives 13900000001.
		// synchronized because ++ on a static is not atomic across threads.
		return String.format("139%08d", ++phones);
	}

	/** Calls the server the way another phone's app does; returns its reply. */
	protected static JSONObject call(String token, String name, String... keyValues) throws Exception {
		// The token always comes first, even as "" for calls made before login (register, login).
		StringBuilder body = new StringBuilder("token=" + URLEncoder.encode(token, "UTF-8"));
		// keyValues holds pairs, the key at an even index and its value at the next one; an odd
		// count throws ArrayIndexOutOfBoundsException. Only values are URL-encoded, so keys must
		// be plain.
		for (int i = 0; i < keyValues.length; i += 2)
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		// Every client call goes to the same path prefix with the call name last, e.g.
		// ".../promise/clientAPI/phoneLogin".
		HttpURLConnection con = (HttpURLConnection) new URL(server.base() + "/promise/clientAPI/" + name).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws IOException here when the status is 400 or above, so a failing
		// call ends the test instead of returning a reply.
		InputStream in = con.getInputStream();
		// The whole body must be one JSON object; callers read "status" and other fields from it.
		JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return reply;
	}

	/** A user registered and logged in on another phone at lat,lng. */
	protected static Peer peer(double lat, double lng) throws Exception {
		Peer p = new Peer();
		p.phone = phone();
		// Every peer has the password 123456, which the login below repeats.
		register(p.phone, "123456", lat, lng);
		JSONObject login = call("", "phoneLogin", "phone", p.phone, "pwd", "123456", "latitude", "" + lat, "longitude", "" + lng,
				"clientID", "999999", "deviceType", "0", "deviceID", "peer");
		// Status "1" marks success in the server's replies; any other value stops the helper here.
		assertEquals("1", login.getString("status"));
		p.token = login.getString("token");
		p.userID = login.getLongValue("userID");
		return p;
	}

	/** Registers phone with pwd through the server's calls, as the register screens do. */
	protected static void register(String phone, String pwd, double lat, double lng) throws Exception {
		// This must come first: the server makes the confirmation code here, and
		// server.code(phone) on the next line reads it directly instead of from an SMS.
		call("", "getConfirmCode", "phone", phone);
		JSONObject reply = call("", "registerPhone", "phone", phone, "code", server.code(phone), "pwd", pwd,
				"latitude", "" + lat, "longitude", "" + lng, "clientID", "999999", "deviceType", "0");
		// Registration must succeed; a phone that is already taken would fail this assert, which
		// phone() avoids.
		assertEquals("1", reply.getString("status"));
	}

	/** A user registered on the server with pwd, the app started before (no introduction); returns the phone. */
	protected String registered(String pwd) throws Exception {
		String phone = phone();
		// Always registers at the same fixed coordinates (23.13, 113.26).
		register(phone, pwd, 23.13, 113.26);
		// Marks the app as started before, so the launcher skips the introduction and goes to
		// login.
		MyUtil.putBooleanPreferences(myglobal, "already_start", true);
		return phone;
	}

	/** Gives a peer what the app's gates ask before a date: a photo, a nickname, a sex and a price; returns p. */
	protected static Peer complete(Peer p, String nickName, int sex, String price) throws Exception {
		// All other profile fields get fixed values; the birth place here is what a profile screen
		// later shows, e.g. "广东省-广州市".
		call(p.token, "updateUserInfo", "nickName", nickName, "sex", "" + sex, "age", "25", "height", "170", "weight", "60",
				"education", "4", "birthDoID", "44", "birthCityID", "4401", "birthName", "广东省-广州市",
				"bustSize", "0", "waistSize", "0", "sacralSize", "0", "introImgPath", "");
		// The photo path is set on the server's own user record instead of being uploaded;
		// server.users must hold p.userID, which peer() ensures.
		server.users.get(p.userID).photo = "uploads/photo/" + p.userID + ".jpg";
		call(p.token, "updateUserPrice", "price", price);
		return p;
	}

	/** Alipay's notice to the server that userID paid amount in (body = the payer's id). */
	protected static void payNotice(long userID, String amount) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(server.base() + "/promise/payNotice").openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		// Form body without a Content-Type header; "body" carries the payer's userID, so the
		// server credits that user with total_fee.
		out.write(("body=" + userID + "&total_fee=" + amount + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
		out.close();
		InputStream in = con.getInputStream();
		// The server answers the notice with the plain word "success", not JSON.
		assertEquals("success", new String(in.readAllBytes(), "UTF-8"));
		in.close();
	}

	/** mk's date for men (请TA来我这里, 看电影) with remark; returns its id. */
	protected static int promise(Peer mk, String remark) throws Exception {
		// The codes 1/1/1 choose the kind named in this method's comment; the reply's promiseID is
		// the new date's id.
		return call(mk.token, "submitPromiseInfo", "baseType", "1", "receiverSex", "1", "actionID", "1", "actionContent", remark)
				.getIntValue("promiseID");
	}

	/** The server's promise id, or null. */
	protected static StubServer.Promise promiseOf(int id) {
		// A linear scan that returns the first promise with the id.
		for (StubServer.Promise q : server.promises)
			if (q.promiseID == id)
				return q;
		return null;
	}

	/** maker's date that joiners joined, maker having chosen the first and paid from the balance (state 2); returns its id. */
	protected static int match(Peer maker, Peer... joiners) throws Exception {
		// The date gets the fixed remark "见面聊".
		int id = promise(maker, "见面聊");
		// Every joiner joins before the maker chooses; with no joiners, joiners[0] below throws
		// ArrayIndexOutOfBoundsException.
		for (Peer j : joiners)
			call(j.token, "setPromiseJoin", "promiseID", "" + id);
		// The maker must have enough balance for this to return "1", e.g. after payNotice, or a
		// price of "0" set by complete.
		assertEquals("1", call(maker.token, "selAndZhifuToUser", "promiseID", "" + id, "receiverID", "" + joiners[0].userID)
				.getString("status"));
		return id;
	}

	/** The push service hands the app a notice of type about userID (msgID: the chat message's), as its receiver gets it. */
	protected void push(int type, long userID, long msgID) {
		// The broadcast is limited to the app's own package and carries action 10001, the form in
		// which the app's receiver gets a payload.
		Intent it = new Intent("com.igexin.sdk.action.teyue").setPackage(myglobal.getPackageName()).putExtra("action", 10001);
		// For push(1, 42, 0) the payload is {"type":1,"userID":42,"talkID":0,"msgID":0}; talkID is
		// always 0.
		it.putExtra("payload", ("{\"type\":" + type + ",\"userID\":" + userID + ",\"talkID\":0,\"msgID\":" + msgID + "}").getBytes());
		myglobal.sendBroadcast(it);
	}

	/** 64x48 JPEG bytes, as a camera or an upload gives them. */
	protected static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank black 64x48 image encoded as JPEG, small enough for any upload.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** A picture in the phone's Pictures folder, where the pickers find it. */
	protected static File jpeg(String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The Pictures folder may not exist yet in a fresh sandbox; an existing file with the same
		// name is overwritten below.
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(jpeg());
		out.close();
		return f;
	}

	/** A camera photo over 600 KB in the Pictures folder, stored 1200 x 900 with EXIF asking for a quarter turn. */
	protected static File cameraPhoto(String name) throws Exception {
		BufferedImage img = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
		// Seed 1 gives the same noise on every run; random pixels hardly compress, which keeps the
		// JPEG above 600 KB.
		Random r = new Random(1);
		for (int y = 0; y < 900; y++)
			for (int x = 0; x < 1200; x++)
				img.setRGB(x, y, r.nextInt());
		// Creates the folder and file first; the next line then overwrites the file with the large
		// image.
		File f = jpeg(name);
		ImageIO.write(img, "jpg", f);
		ExifInterface exif = new ExifInterface(f.getPath());
		// ORIENTATION_ROTATE_90 is stored as a decimal string; saveAttributes rewrites the file
		// with it.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// Checks the size the photo is meant to have; a smaller file would not exercise the code
		// that handles large photos.
		assertTrue(f.length() > 600 * 1024);
		return f;
	}

	/** The launcher, as Android starts it, up to the screen it hands on to (login after the first run). */
	protected Activity launch() throws Exception {
		// An explicit class together with MAIN/LAUNCHER gives the same intent a launcher tap
		// gives.
		Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(myglobal, splashActivity.class);
		// setup() runs create, start and resume; next waits until the splash screen starts its
		// follow-up.
		return next(Robolectric.buildActivity(splashActivity.class, it).setup().get());
	}

	/** The app from its launcher to the home screen, logged in as a registered user. */
	protected MainActivity login(String phone, String pwd) throws Exception {
		// Without this flag the splash would open the introduction and the cast below would throw
		// ClassCastException.
		MyUtil.putBooleanPreferences(myglobal, "already_start", true);
		loginActivity login = (loginActivity) launch();
		type(login, R.id.etUser, phone);
		type(login, R.id.etPass, pwd);
		login.findViewById(R.id.btnLogin).performClick();
		// Waits for the login reply; a failed login never starts MainActivity, so the wait gives
		// up after 30 s.
		return next(login, MainActivity.class);
	}

	/** Runs the main looper, its clock a little ahead of real time, while the server answers, until done holds (at most 30 s). */
	protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// The deadline is in real time, because the server answers on its own threads, not on the
		// looper's clock.
		long end = System.currentTimeMillis() + 30000;
		// done is checked before the first round, so a condition that already holds returns
		// without running the looper at all.
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("gave up waiting: " + what);
			// Each round moves the looper's clock 20 ms forward but sleeps only 10 ms of real
			// time, so timers posted by the app fire sooner than on a phone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper's due work. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen's request is answered. */
	protected static void answered(final UIBaseActivity screen) throws Exception {
		waitFor(screen.getClass().getSimpleName() + "'s reply", new Callable<Boolean>() {
			public Boolean call() {
				// getThread_flag stays true while the screen waits for a reply; the wait ends once
				// it reads false.
				return !screen.getThread_flag();
			}
		});
	}

	/** Waits until a closes. */
	protected static void waitFinishing(final Activity a) throws Exception {
		waitFor(a.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The intent from starts next (a screen of the app or one outside it). */
	protected static Intent started(final Activity from) throws Exception {
		// A one-element array carries the found intent out of the anonymous Callable.
		final Intent[] it = new Intent[1];
		waitFor(from.getClass().getSimpleName() + " to start a screen", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the shadow's queue, so a second call
				// returns the start after it, not the same one.
				return (it[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return it[0];
	}

	/** The screen that from starts next, created the way Android creates it. */
	protected static Activity next(Activity from) throws Exception {
		Intent it = started(from);
		// Only explicit intents have a component; for an intent aimed outside the app, use started
		// instead.
		assertNotNull(it.getComponent());
		// The class is loaded by name and built with the very intent it was started with, so it
		// sees the same (parcelled) extras.
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
				.setup().get();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Activity a = next(from);
		assertEquals(expected, a.getClass());
		return (T) a;
	}

	/** Waits for a toast and returns the latest one's text. */
	protected static String toast() throws Exception {
		waitFor("a toast", new Callable<Boolean>() {
			public Boolean call() {
				// Any toast already shown, even one from earlier in the test, ends this wait at
				// once, so callers reset ShadowToast first when it matters.
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast reads text. */
	protected static void toastIs(final String text) throws Exception {
		waitFor("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exact equality with the latest toast; earlier toasts with the same
				// text are no longer latest once another has shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for a shown alert dialog and returns it. */
	protected static AlertDialog dialog() throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				// A dialog shown earlier and then dismissed does not count; only a dialog that is
				// still showing ends the wait.
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the shown dialog, which must ask message. */
	protected static void answer(String message, int button) throws Exception {
		AlertDialog d = dialog();
		// The message must match exactly before the button is pressed; button is a DialogInterface
		// button constant such as BUTTON_POSITIVE.
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
	}

	/** Opens the list dialog of field and taps its item at. */
	protected static void choose(Activity a, int field, int at) {
		// Cleared first so the latest dialog is the one this click opens; there is no wait, so the
		// dialog must appear during the click itself.
		ShadowAlertDialog.reset();
		a.findViewById(field).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at);
	}

	/** Types text into the field id of a. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the TextView id under root. */
	protected static String text(View root, int id) {
		// Fails with ClassCastException if id is not a TextView, or NullPointerException if root
		// has no such view.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The first shown TextView under v that reads text, or null. */
	protected static TextView find(View v, String text) {
		// A depth-first, pre-order search that matches the whole text exactly; hidden views are
		// skipped, though their children are still searched.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first view of type under v (v included), or null. */
	protected static <T extends View> T find(View v, Class<T> type) {
		// Unlike the text search, this one ignores visibility.
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the shown text under root, as a finger would: the first clickable view under it gets the click. */
	protected static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shown reads " + text, v);
		// Walks up from the text until it reaches a clickable ancestor; if none is clickable, the
		// loop stops at the root view and clicks that.
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	protected static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Home's button (发起 or 赴约), then 同意 on the terms; returns the terms screen, which starts what follows. */
	protected static protocolActivity agree(MainActivity main, String button) throws Exception {
		// The returned terms screen is the one whose next start the caller waits for.
		click(main, button);
		protocolActivity protocol = next(main, protocolActivity.class);
		click(protocol, "同意");
		return protocol;
	}

	/** Hands the result callee finished with back to caller, as Android does. */
	protected static void back(Activity caller, Activity callee) {
		// The callee must already have finished; its original intent, result code and data are
		// handed to caller's onActivityResult.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** In the picker caller opens: taps the pictures at the given places (then 完成 when several may be ticked) and hands the choice back. */
	protected static Activity pick(Activity caller, int... at) throws Exception {
		Activity picker = next(caller, MultiImageSelectorActivity.class);
		// Relies on the picker's layout: the content's first child holds a bar at index 0 (its
		// child 1 is the done button) and the grid at index 1.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		AdapterView<?> grid = (AdapterView<?>) root.getChildAt(1);
		for (int i : at)
			grid.performItemClick(null, i + 1, i + 1);
		// A picker that allows one choice closes on the tap itself; only when it is still open is
		// 完成 pressed.
		if (!picker.isFinishing())
			((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
		back(caller, picker);
		return caller;
	}

	/** The page at position of a FragmentActivity's ViewPager. */
	protected static View page(FragmentActivity a, int position) {
		// Finds the fragment by the tag a FragmentPagerAdapter gives its pages,
		// "android:switcher:<pager id>:<position>"; a page not yet created gives null and throws
		// NullPointerException here.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** The list of a pull-to-refresh page once it shows at least n rows (the header row not counted). */
	protected static ListView rows(View page, final int n) throws Exception {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter counts the header as
		// one extra row.
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.lvList)).getRefreshableView();
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// For n = 10 this waits until the adapter's count is at least 11.
				return list.getAdapter().getCount() - 1 >= n;
			}
		});
		return list;
	}

	/** Row i as the list shows it (scrolled into view). */
	protected static View row(ListView list, int i) {
		// Position i + 1 skips the header; 100 ms on the looper lets the list lay out the row
		// before it is read.
		list.setSelection(i + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are indexed from the first visible position: for i = 11 with position 8 first
		// visible, this is child 4.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** A finger pulling the list under page down at its top (reload) or up at its bottom (next page). */
	protected static void pull(View page, boolean down) {
		View ptr = page.findViewById(R.id.lvList);
		ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
		// The pull only counts at an edge, so the list is first scrolled to its top (down) or
		// bottom (up).
		while (list.canScrollList(down ? -1 : 1))
			list.scrollListBy(down ? -100 : 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the centre and travels 400 px: down moves y by +100, +200, +300
		// and +400.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = down ? 400 : -400;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four MOVE events 10 ms apart, then UP at 50 ms, form a slow drag rather than a fling.
		for (int i = 1; i <= 4; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Pulls up at the bottom of page while the server errs (500) on call, until the app says so. */
	protected static void pullUpWhileTheServerErrs(View page, String call) throws Exception {
		// Calls whose names are in server.failing get a 500 from the server; the finally block
		// empties the whole list, not just this entry.
		server.failing.add(call);
		try {
			// Cleared so toastIs waits for the error toast from this pull, not one from before.
			ShadowToast.reset();
			pull(page, false);
			toastIs("网络错误请检查网络设置。");
		} finally {
			server.failing.clear();
		}
	}

	/** How many of the stars rating1..5 under root are lit. */
	protected static int stars(View root) {
		int n = 0;
		// A star counts as lit only when its drawable was made from rating_star_sel; any other
		// drawable counts as unlit.
		for (int id : new int[] { R.id.rating1, R.id.rating2, R.id.rating3, R.id.rating4, R.id.rating5 })
			if (shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.rating_star_sel)
				n++;
		return n;
	}
}
