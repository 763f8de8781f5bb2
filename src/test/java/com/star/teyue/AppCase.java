package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrivo.base.ManageActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the job tests share: the stub server, the host's part (permissions), other users working on
 * their own phones (plain HTTP calls to the server), and the app driven from its launcher.
 */
public abstract class AppCase {

	protected static StubServer server;
	private static int phones = 0;
	protected MyGlobal myglobal;

	/** Another user's phone: their token and id on the server. */
	public static class Peer {
		public String phone, token;
		public long userID;
	}

	@Before
	public void setUpApp() throws Exception {
		// screens of earlier tests stay alive in the sandbox: forget their receivers and registry
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		ManageActivity.addActiviy("MainActivity", null);
		// as Android does, a started screen gets its own (parcelled) copy of the extras: callers clear
		// their lists right after startActivity
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel p = Parcel.obtain();
				intent.writeToParcel(p, 0);
				p.setDataPosition(0);
				intent.replaceExtras(Intent.CREATOR.createFromParcel(p));
				p.recycle();
				return null;
			}
		});
		server = StubServer.shared();
		myglobal = (MyGlobal) RuntimeEnvironment.getApplication();
		shadowOf(myglobal).grantPermissions(myglobal.getPackageManager()
				.getPackageInfo(myglobal.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** A phone number no test has used yet. */
	protected static synchronized String phone() {
		return String.format("139%08d", ++phones);
	}

	/** Calls the server the way another phone's app does; returns its reply. */
	protected static JSONObject call(String token, String name, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder("token=" + URLEncoder.encode(token, "UTF-8"));
		for (int i = 0; i < keyValues.length; i += 2)
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(server.base() + "/promise/clientAPI/" + name).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = con.getInputStream();
		JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return reply;
	}

	/** A user registered and logged in on another phone at lat,lng. */
	protected static Peer peer(double lat, double lng) throws Exception {
		Peer p = new Peer();
		p.phone = phone();
		register(p.phone, "123456", lat, lng);
		JSONObject login = call("", "phoneLogin", "phone", p.phone, "pwd", "123456", "latitude", "" + lat, "longitude", "" + lng,
				"clientID", "999999", "deviceType", "0", "deviceID", "peer");
		assertEquals("1", login.getString("status"));
		p.token = login.getString("token");
		p.userID = login.getLongValue("userID");
		return p;
	}

	/** Registers phone with pwd through the server's calls, as the register screens do. */
	protected static void register(String phone, String pwd, double lat, double lng) throws Exception {
		call("", "getConfirmCode", "phone", phone);
		JSONObject reply = call("", "registerPhone", "phone", phone, "code", server.code(phone), "pwd", pwd,
				"latitude", "" + lat, "longitude", "" + lng, "clientID", "999999", "deviceType", "0");
		assertEquals("1", reply.getString("status"));
	}

	/** Gives a peer what the app's gates ask before a date: a photo, a nickname, a sex and a price. */
	protected static void complete(Peer p, String nickName, int sex, String price) throws Exception {
		call(p.token, "updateUserInfo", "nickName", nickName, "sex", "" + sex, "age", "25", "height", "170", "weight", "60",
				"education", "4", "birthDoID", "44", "birthCityID", "4401", "birthName", "广东省-广州市",
				"bustSize", "0", "waistSize", "0", "sacralSize", "0", "introImgPath", "");
		server.users.get(p.userID).photo = "uploads/photo/" + p.userID + ".jpg";
		call(p.token, "updateUserPrice", "price", price);
	}

	/** The launcher, as Android starts it, up to the screen it hands on to (login after the first run). */
	protected Activity launch() throws Exception {
		Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(myglobal, splashActivity.class);
		return next(Robolectric.buildActivity(splashActivity.class, it).setup().get());
	}

	/** The app from its launcher to the home screen, logged in as a registered user. */
	protected MainActivity login(String phone, String pwd) throws Exception {
		MyUtil.putBooleanPreferences(myglobal, "already_start", true);
		loginActivity login = (loginActivity) launch();
		((EditText) login.findViewById(R.id.etUser)).setText(phone);
		((EditText) login.findViewById(R.id.etPass)).setText(pwd);
		login.findViewById(R.id.btnLogin).performClick();
		return next(login, MainActivity.class);
	}

	/** Runs the main looper, its clock a little ahead of real time, while the server answers, until done holds (at most 30 s). */
	protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("gave up waiting: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** The screen that from starts next, created the way Android creates it. */
	protected static Activity next(final Activity from) throws Exception {
		final Intent[] it = new Intent[1];
		waitFor(from.getClass().getSimpleName() + " to start a screen", new Callable<Boolean>() {
			public Boolean call() {
				return (it[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		assertNotNull(it[0].getComponent());
		return Robolectric.buildActivity(Class.forName(it[0].getComponent().getClassName()).asSubclass(Activity.class), it[0])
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
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}
}
