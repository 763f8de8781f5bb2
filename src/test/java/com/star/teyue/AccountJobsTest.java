/*
 * Drives the real screens on Robolectric against the stub server, using AppCase's helpers to
 * launch the app, reach the next started activity, type into fields and read toasts and dialogs.
 * Each test checks three sides of one account job: which screens start or finish, what the server
 * stores for the phone (password, token, clientID, deleted), and what the app keeps in its history
 * and preferences. Most tests begin from a phone prepared by registered().
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import com.selrivo.controll.MyUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7, account jobs: register, reset the password, log in, quit, log out, delete, kicked out, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppCase {

	/** Through the code screen of login's tvRegister / tvForgetPass to the password screen. */
	setPassActivity code(loginActivity login, int link, String title, String phone) throws Exception {
		login.findViewById(link).performClick();
		checkPhoneActivity check = next(login, checkPhoneActivity.class);
		assertEquals(title, text(check, R.id.tvTitle));
		type(check, R.id.etPhone, phone);
		// Asking for a code must show the sent toast; the code itself is then read from the
		// server.
		check.findViewById(R.id.btnGet).performClick();
		assertEquals("验证码已发送，请注意查收", toast());
		type(check, R.id.etCode, server.code(phone));
		check.findViewById(R.id.btnNext).performClick();
		return next(check, setPassActivity.class);
	}

	@Test
	public void registerOnTheFirstRunThenLaterStartsGoStraightToLogin() throws Exception {
		// On a first run, launch() opens the intro screen, whose r_Back leads to login.
		Activity intro = launch();
		intro.findViewById(R.id.r_Back).performClick();
		loginActivity login = next(intro, loginActivity.class);
		String phone = phone();
		setPassActivity set = code(login, R.id.tvRegister, "注册", phone);
		type(set, R.id.etPass, "abc123");
		type(set, R.id.etPass2, "abc123");
		set.findViewById(R.id.btnOK).performClick();
		next(set, MainActivity.class);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// Registering also finishes the login screen underneath.
		assertTrue(login.isFinishing());
		assertEquals("abc123", server.user(phone).password);
		assertEquals(server.user(phone).token, myglobal.user.gettoken());
		// Registering saves no password.
		assertEquals("", myglobal.readHistory("save_password"));

		// A second start skips the intro and shows login with the phone already filled in,
		// although saving was never switched on.
		Activity again = launch();
		assertEquals(loginActivity.class, again.getClass());
		assertEquals(phone, text(again, R.id.etUser));
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
		String phone = registered("old111");
		setPassActivity set = code((loginActivity) launch(), R.id.tvForgetPass, "忘记密码", phone);
		type(set, R.id.etPass, "new222");
		type(set, R.id.etPass2, "new222");
		set.findViewById(R.id.btnOK).performClick();
		next(set, MainActivity.class);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new222", server.user(phone).password);
		assertEquals(server.user(phone).token, myglobal.user.gettoken());
	}

	@Test
	public void logInSavesTheToggleTheLocationFixAndTheCity() throws Exception {
		String phone = registered("pw3333");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		// The simulated GPS location is what the app should save as r_latitude and r_longitude and
		// turn into the city checked below.
		shadowOf((LocationManager) myglobal.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		final loginActivity login = (loginActivity) launch();
		// Waits until the push client id is stored before logging in, because the server's
		// clientID for the phone is compared with it at the end.
		waitFor("the push client id", new Callable<Boolean>() {
			public Boolean call() {
				return !myglobal.readHistory("clientId").equals("");
			}
		});
		ImageView check = (ImageView) login.findViewById(R.id.ivCheck);
		assertEquals(R.drawable.login_icon_unchecked, shadowOf(check.getDrawable()).getCreatedFromResId());
		// tvSaveAccount switches the checkbox image from unchecked to checked.
		login.findViewById(R.id.tvSaveAccount).performClick();
		assertEquals(R.drawable.login_icon_checked, shadowOf(check.getDrawable()).getCreatedFromResId());
		type(login, R.id.etUser, phone);
		type(login, R.id.etPass, "pw3333");
		login.findViewById(R.id.btnLogin).performClick();
		next(login, MainActivity.class);
		// The city is set after login, so it is polled rather than read once.
		waitFor("the city", new Callable<Boolean>() {
			public Boolean call() {
				return myglobal.readHistory("location_city").equals("杭州市");
			}
		});
		assertEquals("30.27", myglobal.readHistory("r_latitude"));
		assertEquals("120.16", myglobal.readHistory("r_longitude"));
		assertTrue(MyUtil.getBooleanPreferences(myglobal, "save_account"));
		assertEquals(myglobal.readHistory("clientId"), server.user(phone).clientID);

		loginActivity again = (loginActivity) launch();
		assertEquals(phone, text(again, R.id.etUser));
		assertEquals(R.drawable.login_icon_checked, shadowOf(((ImageView) again.findViewById(R.id.ivCheck)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void logInWithSavingOffKeepsNeitherPhoneNorPassword() throws Exception {
		String phone = registered("pw3434");
		login(phone, "pw3434");
		loginActivity again = (loginActivity) launch();
		// With saving off, neither field is filled on the next start, unlike the phone kept after
		// registering.
		assertEquals("", text(again, R.id.etUser));
		assertEquals("", text(again, R.id.etPass));
	}

	@Test
	public void quitFromTheDrawer() throws Exception {
		String phone = registered("pw4444");
		MainActivity main = login(phone, "pw4444");
		main.findViewById(R.id.l_tuichu).performClick();
		answer("离开了？", AlertDialog.BUTTON_POSITIVE);
		waitFinishing(main);
		assertEquals("", myglobal.readHistory("save_password"));
		assertEquals("", MyUtil.getStringPreferences(myglobal, "user_info"));
		final String p = phone;
		// The server's token is polled because it may become empty only after main has finished.
		waitFor("the server to end the session", new Callable<Boolean>() {
			public Boolean call() {
				return server.user(p).token.equals("");
			}
		});
	}

	@Test
	public void logOutFromSettings() throws Exception {
		String phone = registered("pw4545");
		MainActivity main = login(phone, "pw4545");
		main.findViewById(R.id.l_shezhi).performClick();
		settingActivity settings = next(main, settingActivity.class);
		settings.findViewById(R.id.r_out).performClick();
		assertTrue(settings.isFinishing());
		waitFinishing(main);
		assertEquals("", MyUtil.getStringPreferences(myglobal, "user_info"));
		assertEquals("0", myglobal.readHistory("msgSound"));
	}

	@Test
	public void deleteTheAccount() throws Exception {
		String phone = registered("pw5555");
		MainActivity main = login(phone, "pw5555");
		long id = server.user(phone).userID;
		main.findViewById(R.id.l_zhuxiaoteyue).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof confirmLogoutDialog);
		d.findViewById(R.id.btn_ok_alert).performClick();
		waitFinishing(main);
		// The record stays in server.users under its id, marked deleted, while a lookup by phone
		// finds nothing.
		assertTrue(server.users.get(id).deleted);
		assertNull(server.user(phone));
		assertEquals("", MyUtil.getStringPreferences(myglobal, "user_info"));
	}

	@Test
	public void kickedOutByALoginElsewhereThenLogInAgain() throws Exception {
		String phone = registered("pw6666");
		// Saving is on, so the login screen reached later has both phone and password filled in;
		// login is pressed there without typing either.
		MyUtil.putBooleanPreferences(myglobal, "save_account", true);
		MainActivity main = login(phone, "pw6666");
		// A direct request, not through the app, logs the same phone in from another deviceID,
		// leaving the app's token stale.
		assertEquals("1", call("", "phoneLogin", "phone", phone, "pwd", "pw6666", "latitude", "0", "longitude", "0",
				"clientID", "999999", "deviceType", "0", "deviceID", "other").getString("status"));
		// The dialog about the other device appears once the balance screen is opened.
		main.findViewById(R.id.l_zhanghaoyue).performClick();
		next(main, zhanghuyueActivity.class);
		AlertDialog d = dialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("您的当前账号在其他设备登录"));
		// The negative button leads to the login screen and finishes main.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		loginActivity login = next(main, loginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals(phone, text(login, R.id.etUser));
		login.findViewById(R.id.btnLogin).performClick();
		next(login, MainActivity.class);
		assertEquals(server.user(phone).token, myglobal.user.gettoken());
	}

	@Test
	public void acceptOrRefuseTheAgreementBeforeTheFirstDate() throws Exception {
		String phone = registered("pw7777");
		MainActivity main = login(phone, "pw7777");
		// Pressing 发起 before the agreement is accepted opens protocolActivity; refusing finishes
		// it and records nothing.
		click(main, "发起");
		protocolActivity protocol = next(main, protocolActivity.class);
		click(protocol, "不同意");
		assertTrue(protocol.isFinishing());
		assertFalse(MyUtil.isAlreadyProtocal(myglobal));

		// Accepting through 赴约 records the agreement and goes on to uploadPortraitActivity;
		// afterwards, 发起 goes there directly and skips the agreement.
		protocol = agree(main, "赴约");
		assertTrue(MyUtil.isAlreadyProtocal(myglobal));
		next(protocol, uploadPortraitActivity.class);
		click(main, "发起");
		next(main, uploadPortraitActivity.class);
	}

	@Test
	public void loginChecksItsFields() throws Exception {
		String phone = registered("pw8888");
		loginActivity login = (loginActivity) launch();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请填写手机号码！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etUser, phone);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请填写密码！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etPass, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// The server's refusal is checked with toastIs, unlike the two local checks above, and the
		// login screen stays open.
		toastIs("密码错误");
		assertFalse(login.isFinishing());
	}

	@Test
	public void codeScreenChecksPhoneAndCode() throws Exception {
		// Marks the first run as done, so launch() opens login directly instead of the intro.
		MyUtil.putBooleanPreferences(myglobal, "already_start", true);
		Activity login = launch();
		login.findViewById(R.id.tvRegister).performClick();
		checkPhoneActivity check = next(login, checkPhoneActivity.class);
		check.findViewById(R.id.btnGet).performClick();
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		type(check, R.id.etPhone, "12345");
		check.findViewById(R.id.btnGet).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		// btnNext repeats the phone check before it looks at the code, and none of these presses
		// starts a screen.
		check.findViewById(R.id.btnNext).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		type(check, R.id.etPhone, phone());
		check.findViewById(R.id.btnNext).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	@Test
	public void passwordScreenChecksBothPasswords() throws Exception {
		MyUtil.putBooleanPreferences(myglobal, "already_start", true);
		setPassActivity set = code((loginActivity) launch(), R.id.tvRegister, "注册", phone());
		// Empty passwords are refused first, then two that differ; neither press starts the next
		// screen.
		set.findViewById(R.id.btnOK).performClick();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(set, R.id.etPass, "abc123");
		type(set, R.id.etPass2, "abc124");
		set.findViewById(R.id.btnOK).performClick();
		assertEquals("输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(set).getNextStartedActivity());
	}
}
