/*
 * Each test sends real requests through MyHttpConnection.post to the shared stub server and checks
 * three things: the Bundle handed to the handler, the fields the client wrote into MyGlobal, and
 * the server's own records. call turns the asynchronous post into a blocking call, and login
 * chains the code, register and login requests. Nothing here resets the server between tests, so
 * each test uses its own phone numbers.
 */
package com.selrivo.controll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.selrivo.items.PromiseList;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's client against the stub server: its three parsers through real calls, and the statuses
 * the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHttpConnectionTest {

	/**
	 * Set once for the class and shared by every test; users, promises and messages made by one
	 * test are still there for the next.
	 */
	static StubServer server;
	MyGlobal myglobal;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.shared();
	}

	@Before
	public void setUp() {
		myglobal = (MyGlobal) RuntimeEnvironment.getApplication();
		// Robolectric starts with permissions denied, so each test grants these two on the
		// application before sending any request.
		shadowOf(myglobal).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
	}

	@Test
	public void structParserFillsTheUserOnRegisterAndLogin() throws Exception {
		// The issued code is read back from the server rather than from the reply, and is then
		// used for registering.
		assertEquals("1", call(MyHttpConnection.getConfirmCode, params("phone", "13700000001")).getString("content"));
		String code = server.code("13700000001");
		assertNotNull(code);

		Bundle b = call(MyHttpConnection.registerPhone, params("phone", "13700000001", "code", code, "pwd", "secret", "latitude", "39.9",
				"longitude", "116.4", "clientID", "999999", "deviceType", "0"));
		assertEquals(0, b.getInt("state"));
		assertEquals("1", b.getString("content"));
		assertEquals(server.user("13700000001").userID, myglobal.user.getuserID());
		// A new registration leaves price at -1 and nickName and photo empty; these are the values
		// the struct parser stores for a user who has set nothing yet.
		assertEquals(-1.0, myglobal.user.getprice(), 0);
		assertEquals("", myglobal.user.getnickName());
		assertEquals("", myglobal.user.getphoto());

		b = call(MyHttpConnection.phoneLogin, params("phone", "13700000001", "pwd", "secret", "latitude", "39.9", "longitude", "116.4",
				"clientID", "999999", "deviceType", "0"));
		assertEquals("1", b.getString("content"));
		assertFalse(myglobal.user.gettoken().equals(""));
		assertEquals(server.user("13700000001").token, myglobal.user.gettoken());
	}

	@Test
	public void oneItemParserKeepsThePromiseID() throws Exception {
		login("13700000002", 39.9, 116.4);
		Bundle b = call(MyHttpConnection.submitPromiseInfo, params("baseType", "0", "receiverSex", "2", "actionID", "1", "actionContent", "看电影"));
		assertEquals(0, b.getInt("state"));
		assertEquals("1", b.getString("content"));
		StubServer.Promise made = server.promises.get(server.promises.size() - 1);
		// result1 holds the new promiseID as a string, and the newest entry in server.promises is
		// the promise just made.
		assertEquals(String.valueOf(made.promiseID), myglobal.result1);
		assertEquals(myglobal.user.getuserID(), made.makerID);
		assertEquals(0, made.state);
	}

	@Test
	public void arrayParserListsNearbyPromisesAndAnEmptyPageEndsPaging() throws Exception {
		login("13700000003", 39.90, 116.40);
		call(MyHttpConnection.submitPromiseInfo, params("baseType", "1", "receiverSex", "2", "actionID", "0", "actionContent", "吃饭"));
		int promiseID = Integer.parseInt(myglobal.result1);
		long makerID = myglobal.user.getuserID();

		// The viewer is 0.05° north and east of the maker. That is about 5.6 km of latitude and
		// 4.3 km of longitude at 39.9°, so roughly 7 km in all, which the 5..10 bound on distance
		// below expects.
		login("13700000004", 39.95, 116.45);
		// Gives the viewer sex 2, the same value the promise was sent with as receiverSex.
		call(MyHttpConnection.updateUserInfo, params("nickName", "小美", "sex", "2", "age", "22"));

		Bundle b = call(MyHttpConnection.getAroundPromiseList, params("page", "0"));
		assertEquals(0, b.getInt("state"));
		assertEquals("1", b.getString("content"));
		PromiseList found = null;
		for (PromiseList item : myglobal.arrayPromiseList)
			if (item.getpromiseID() == promiseID)
				found = item;
		assertNotNull(found);
		assertEquals(makerID, found.getmakerID());
		assertEquals(0, found.getpromiseState());
		assertEquals(0, found.getisRead());
		assertTrue(found.getdistance() > 5 && found.getdistance() < 10);
		// A full first page sets isMore3; the empty second page below clears it and empties
		// arrayPromiseList.
		assertTrue(myglobal.isMore3);

		b = call(MyHttpConnection.getAroundPromiseList, params("page", "1"));
		assertEquals(0, b.getInt("state"));
		assertEquals(0, myglobal.arrayPromiseList.size());
		assertFalse(myglobal.isMore3);
	}

	@Test
	public void aRefreshedFriendListListsEachFriendOnce() throws Exception {
		login("13700002201", 0, 0);
		StubServer.Message hello = new StubServer.Message();
		hello.fromID = myglobal.user.getuserID();
		hello.content = "你好";
		hello.fileType = 1;
		login("13700002202", 0, 0);
		hello.toID = myglobal.user.getuserID();
		// The message goes straight into the server's list, under the server's monitor as files
		// does below, so the friend list gets one sender without a send request.
		synchronized (server) {
			server.messages.add(hello);
		}
		// Asking for page 0 twice checks that a refresh replaces the list rather than adding the
		// same friend again.
		call(MyHttpConnection.getFriendList, params("page", "0"));
		Bundle b = call(MyHttpConnection.getFriendList, params("page", "0"));
		assertEquals("1", b.getString("content"));
		assertEquals(1, myglobal.arrayFriendItem.size());
		assertEquals(hello.fromID, myglobal.arrayFriendItem.get(0).getfriendID());
	}

	@Test
	public void advertAndActivityImagesAreFetchedFromTheServedFiles() throws Exception {
		synchronized (server) {
			server.files.put("uploads/advert/2201.jpg", new byte[] { 1, 2, 3 });
		}
		File f = new File(myglobal.getCacheDir(), "advert.jpg");
		// The stored file name has .jpg while getURLPath gets the path without it; both the advert
		// and the activity image types are expected to reach that 3-byte file.
		assertTrue(MyHttpConnection.downloadFile(MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_ADVERT, "uploads/advert/2201", 0, 0, 0),
				f.getPath()));
		assertEquals(3, f.length());
		assertTrue(MyHttpConnection.downloadFile(MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_ACTIVITY, "uploads/advert/2201", 0, 0, 0),
				f.getPath()));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		login("13700000005", 0, 0);
		Bundle b = call(MyHttpConnection.phoneLogin, params("phone", "13700000005", "pwd", "wrong", "latitude", "0", "longitude", "0",
				"clientID", "999999", "deviceType", "0"));
		assertEquals(MyHttpConnection.NET_RESULT_ERROR_CONTENT, b.getInt("state"));
		assertEquals("密码错误", myglobal.strMsg);
		// The token is empty after the refused login, even though login() had stored one just
		// before.
		assertEquals("", myglobal.user.gettoken());
	}

	@Test
	public void registerWithAWrongCodeIsRefused() throws Exception {
		call(MyHttpConnection.getConfirmCode, params("phone", "13700000006"));
		// Picks whichever of two codes differs from the one issued, so the wrong code can never
		// match by chance.
		String wrong = server.code("13700000006").equals("000000") ? "000001" : "000000";
		Bundle b = call(MyHttpConnection.registerPhone, params("phone", "13700000006", "code", wrong, "pwd", "secret", "latitude", "0",
				"longitude", "0", "clientID", "999999", "deviceType", "0"));
		assertEquals(MyHttpConnection.NET_RESULT_ERROR_CONTENT, b.getInt("state"));
		assertEquals("验证码错误", myglobal.strMsg);
		assertNull(server.user("13700000006"));
	}

	@Test
	public void aSecondLoginMakesTheOldTokenAnswerMinus7() throws Exception {
		login("13700000007", 0, 0);
		String first = myglobal.user.gettoken();
		call(MyHttpConnection.phoneLogin, params("phone", "13700000007", "pwd", "secret", "latitude", "0", "longitude", "0", "clientID",
				"999999", "deviceType", "0"));
		assertFalse(first.equals(myglobal.user.gettoken()));

		// Puts back the token that the second login replaced, so the next requests carry a token
		// the server no longer accepts.
		myglobal.user.settoken(first);
		Bundle b = call(MyHttpConnection.getUserMoney, null);
		// For getUserMoney the -7 comes as ordinary content with state 0, while for
		// getAroundPromiseList below it comes as an error state; both record it in
		// myglobal.status.
		assertEquals(0, b.getInt("state"));
		assertEquals("-7", b.getString("content"));
		assertEquals("-7", myglobal.status);

		// Cleared first, so the check below proves that the second request set it again.
		myglobal.status = "";
		b = call(MyHttpConnection.getAroundPromiseList, params("page", "0"));
		assertEquals(MyHttpConnection.NET_RESULT_ERROR_CONTENT, b.getInt("state"));
		assertEquals("-7", myglobal.status);
	}

	/** Registers the phone with password "secret" at lat,lng and logs in, all through the client. */
	private void login(String phone, double lat, double lng) throws Exception {
		call(MyHttpConnection.getConfirmCode, params("phone", phone));
		call(MyHttpConnection.registerPhone, params("phone", phone, "code", server.code(phone), "pwd", "secret", "latitude",
				String.valueOf(lat), "longitude", String.valueOf(lng), "clientID", "999999", "deviceType", "0"));
		Bundle b = call(MyHttpConnection.phoneLogin, params("phone", phone, "pwd", "secret", "latitude", String.valueOf(lat), "longitude",
				String.valueOf(lng), "clientID", "999999", "deviceType", "0"));
		assertEquals("1", b.getString("content"));
	}

	/**
	 * Reads keys and values in turn; an odd count throws ArrayIndexOutOfBoundsException at the
	 * last key.
	 */
	private static RequestParams params(String... kv) {
		RequestParams p = new RequestParams();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}

	/** Posts through the app's client and runs the main looper until the handler has the reply. */
	private Bundle call(int type, RequestParams params) throws Exception {
		// A one-element array lets the anonymous handler pass the Bundle out; it stays null until
		// a message arrives.
		final Bundle[] got = new Bundle[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.getData();
			}
		};
		new MyHttpConnection().post(myglobal, type, params, handler);
		// At most 1000 rounds of 20 ms, about 20 s in all: each round runs what is queued on the
		// main looper, where the handler's message lands, then sleeps so the request can progress.
		for (int i = 0; i < 1000 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no reply to request " + type, got[0]);
		// The reply carries its request type, which must match the type that was posted.
		assertEquals(type, got[0].getInt("type"));
		return got[0];
	}
}
