/*
 * Drives the home screen's settings and background jobs through the running app against the stub
 * server, in Robolectric. Each test logs in a fresh user through home() or the shared helpers,
 * then steps the main looper with idle() or polls with waitFor so server replies and pushes land.
 * The push tests read the live receiver's sound pool by reflection and the shadow vibrator and
 * notification manager. update() sets up a signed download for the two installer tests and always
 * restores the server's published version afterwards, because the no-update test expects 1.0.3 on
 * the server.
 */
package com.star.teyue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.base.ManageActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.jpush.PushIgtReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7, home jobs: notification settings, cache and about, version check, badges, push. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppCase {

	/**
	 * Action the push receiver is looked up by; beep() resolves the app's receivers for this
	 * action and takes the first.
	 */
	static final String PUSH = "com.igexin.sdk.action.teyue";

	String phone;

	/**
	 * Stores the registered number in phone so later steps in the same test can look the user up
	 * on the server.
	 */
	MainActivity home() throws Exception {
		phone = registered("pw1234");
		return login(phone, "pw1234");
	}

	/** The sound pool of the last push; the audio system finishes loading the clip it was given. */
	SoundPool beep(boolean loaded) throws Exception {
		// The receiver instance is the one registered in the app, so the pool read below is the
		// one the last push actually used.
		Object receiver = shadowOf(myglobal).getReceiversForIntent(new Intent(PUSH).setPackage(myglobal.getPackageName())).get(0);
		// sound_pool is private, so it is read by reflection; a rename of that field fails every
		// push test here at this line.
		Field f = PushIgtReceiver.class.getDeclaredField("sound_pool");
		f.setAccessible(true);
		SoundPool pool = (SoundPool) f.get(receiver);
		// With loaded false the load-complete signal is never sent, which the first push in the
		// switch test relies on while the switches are still off.
		if (loaded)
			shadowOf(pool).notifyResourceLoaded(R.raw.alrim, true);
		return pool;
	}

	/** Runs the main looper for ms of its clock while the server answers. */
	static void idle(long ms) throws InterruptedException {
		// The clock advances in 50 ms steps, so ms is rounded up: idle(100) runs 2 steps,
		// idle(2500) runs 50, and idle(120) would run 3, or 150 ms.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The short real sleep lets the server's worker threads answer between steps; the
			// looper clock alone would not wait for them.
			Thread.sleep(5);
		}
	}

	/**
	 * The last pattern given to the vibrator, or null when it was never asked to vibrate, which
	 * the first half of the switch test checks.
	 */
	long[] vibration() {
		return shadowOf((Vibrator) myglobal.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	@Test
	public void notificationSwitchesDecideSoundAndVibration() throws Exception {
		MainActivity main = home();
		push(1, 0, 0);
		idle(100);
		// With every switch at its default the push must neither play the clip nor vibrate.
		SoundPool off = beep(false);
		idle(2500);
		assertFalse(shadowOf(off).wasResourcePlayed(R.raw.alrim));
		assertNull(vibration());

		// Opens 设置 and then 通知设置; each switch click is saved at once as "1" under its own key,
		// checked right after each pair of clicks.
		main.findViewById(R.id.l_shezhi).performClick();
		settingActivity settings = next(main, settingActivity.class);
		settings.findViewById(R.id.l_tong).performClick();
		privateSettingActivity p = next(settings, privateSettingActivity.class);
		assertEquals("通知设置", text(p, R.id.tvTitle));
		p.findViewById(R.id.iv_sound).performClick();
		p.findViewById(R.id.iv_cycle).performClick();
		assertEquals("1", myglobal.readHistory("msgSound"));
		assertEquals("1", myglobal.readHistory("msgCycle"));
		p.findViewById(R.id.iv_zan).performClick();
		p.findViewById(R.id.iv_suo).performClick();
		assertEquals("1", myglobal.readHistory("msgZan"));
		assertEquals("1", myglobal.readHistory("msgSuo"));

		push(1, 0, 0);
		idle(100);
		// This time the load-complete signal is sent, so playback of the clip can be observed on
		// the shadow pool.
		SoundPool on = beep(true);
		idle(2500);
		assertTrue(shadowOf(on).wasResourcePlayed(R.raw.alrim));
		// The exact pattern is asserted, so changing the vibration timing in the push receiver
		// breaks this line.
		assertArrayEquals(new long[] { 100L, 100L, 200L, 500L }, vibration());
	}

	@Test
	public void clearTheImageCacheAndSeeAbout() throws Exception {
		MainActivity main = home();
		// An empty file at the disc-cache path for a URL is enough for the clean button to have
		// something to delete.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://example.com/a.jpg");
		new FileOutputStream(cached).close();
		main.findViewById(R.id.l_shezhi).performClick();
		settingActivity settings = next(main, settingActivity.class);
		settings.findViewById(R.id.l_clean).performClick();
		assertEquals("清理缓存成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		settings.findViewById(R.id.l_we).performClick();
		aboutActivity about = next(settings, aboutActivity.class);
		assertEquals("关于我们", text(about, R.id.tvTitle));
		assertEquals("特约 1.0.3", text(about, R.id.t_vertion));
	}

	@Test
	public void noUpdateOfferedWhenTheServerHasThisVersion() throws Exception {
		MainActivity main = home();
		// 2500 ms gives the version check started at login time to reach the server and come back.
		idle(2500);
		answered(main);
		assertEquals("1.0.3", myglobal.NewVersion.getversion());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Passes when no dialog was ever built or the last one is not showing.
		assertFalse(d != null && d.isShowing());
	}

	static final byte[] APK = "a newer package".getBytes();

	/**
	 * The server publishes 1.0.4; the user takes the offer. The package installer reads the download
	 * as this app signed with archiveSig, the installed app being signed with 0a0b0c. Returns the
	 * downloaded file and what the home screen started next (null if nothing).
	 */
	Object[] update(String archiveSig) throws Exception {
		// Publishes 1.0.4 with the APK bytes, so the login below meets a newer version and offers
		// the update.
		server.setNewVersion("1.0.4", "5", "修复了一些问题", APK);
		try {
			final MainActivity main = home();
			AlertDialog d = dialog();
			assertEquals("发现新版本", shadowOf(d).getTitle().toString());
			assertEquals("最新版本：1.0.4\n修复了一些问题", shadowOf(d).getMessage().toString());

			// The download is expected at cache_path under teyue-<version>.apk; the installer stub
			// below is keyed by this path.
			File file = new File(MyGlobal.cache_path, "teyue-1.0.4.apk");
			PackageInfo archive = new PackageInfo();
			archive.packageName = main.getPackageName();
			archive.signatures = new Signature[] { new Signature(archiveSig) };
			// The archive read of the downloaded file reports this package signed with archiveSig,
			// so the test chooses whether the signatures match.
			shadowOf(main.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
			// The installed package's signature is fixed at 0a0b0c; update("0a0b0c") is the
			// matching case and any other value the mismatching one.
			shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] {
					new Signature("0a0b0c") };

			// Taking the offer starts the download; the wait ends on whichever comes first, a
			// started activity or a toast.
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor("the download", new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
				}
			});
			// getNextStartedActivity consumes the intent and gives null when nothing was started,
			// which the mismatch test asserts.
			return new Object[] { file, shadowOf(main).getNextStartedActivity() };
		} finally {
			// Runs even when an assertion above fails, so no later test finds 1.0.4 published.
			server.version = "1.0.3";
			server.versionCode = "4";
		}
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Object[] got = update("0a0b0c");
		File file = (File) got[0];
		Intent install = (Intent) got[1];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		// The installer intent points at the very file, and its bytes are exactly what the server
		// served.
		assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void anUpdateSignedOtherwiseIsDeletedNotInstalled() throws Exception {
		// On a signature mismatch the downloaded file is removed, nothing is started, and the user
		// only sees the generic network error toast.
		Object[] got = update("0d0e0f");
		assertNull(got[1]);
		assertFalse(((File) got[0]).exists());
		assertEquals("网络错误请检查网络设置。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badgesOnHomeTabsAndLauncher() throws Exception {
		// A made-up launcher receiver that accepts the badge action, so the badge broadcast has
		// somewhere to resolve.
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
		shadowOf(myglobal.getPackageManager()).addReceiverIfNotPresent(launcher);
		shadowOf(myglobal.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
		Peer peer = peer(23.13, 113.26);
		phone = registered("pw1234");
		// The peer sends two text messages to this user before login, so unread chats already
		// exist when the home screen first loads.
		String me = "" + server.user(phone).userID;
		call(peer.token, "sendMessage", "coupleID", me, "content", "你好", "fileType", "1");
		call(peer.token, "sendMessage", "coupleID", me, "content", "在吗", "fileType", "1");

		final MainActivity main = login(phone, "pw1234");
		// The total tip becomes visible only after the counts arrive, so the assertions below wait
		// for it.
		waitFor("the badges", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.tvCountTip2).getVisibility() == View.VISIBLE;
			}
		});
		JSONObject counts = call(myglobal.user.gettoken(), "getPushCountInfo");
		// The tip shows the sum of four server counters; with only the two messages sent, chatting
		// is 2 and the total is at least 2.
		int total = counts.getIntValue("newPromise") + counts.getIntValue("selUser") + counts.getIntValue("friendSpace")
				+ counts.getIntValue("chatting");
		assertEquals(2, counts.getIntValue("chatting"));
		assertEquals("" + total, text(main, R.id.tvCountTip2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivOption6).getVisibility());
		List<Intent> sent = shadowOf(myglobal).getBroadcastIntents();
		// The last broadcast sent must be the badge update, carrying the same total; -1 as default
		// makes a missing extra fail.
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(total, badge.getIntExtra("badge_count", -1));

		main.findViewById(R.id.l_yuehuixinxi).performClick();
		final yuehuixinxiActivity tabs = next(main, yuehuixinxiActivity.class);
		// The chat tab's dot starts hidden; a type-3 push for a fresh message from the peer must
		// turn it on while the tabs are open.
		assertEquals(View.GONE, tabs.findViewById(R.id.ivOption06).getVisibility());
		int msgID = call(peer.token, "sendMessage", "coupleID", me, "content", "看到了吗", "fileType", "1").getIntValue("msgID");
		push(3, peer.userID, msgID);
		idle(100);
		waitFor("the chat tab's dot", new Callable<Boolean>() {
			public Boolean call() {
				return tabs.findViewById(R.id.ivOption06).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void pushShowsANotificationThatStartsTheAppWhenItIsNotRunning() throws Exception {
		Peer peer = peer(23.13, 113.26);
		phone = registered("pw1234");
		loginActivity login = (loginActivity) launch();
		// The push client id arrives asynchronously; login waits for it so it can be sent to the
		// server.
		waitFor("the push client id", new Callable<Boolean>() {
			public Boolean call() {
				return !myglobal.readHistory("clientId").equals("");
			}
		});
		type(login, R.id.etUser, phone);
		type(login, R.id.etPass, "pw1234");
		// Saving the account is what makes the login screen reached from the notification show the
		// number prefilled.
		login.findViewById(R.id.tvSaveAccount).performClick();
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = next(login, MainActivity.class);
		// Login hands the stored push client id to the server.
		assertEquals(myglobal.readHistory("clientId"), server.user(phone).clientID);

		// back twice leaves the app, and Android destroys the closed home screen
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出特约", ShadowToast.getTextOfLatestToast());
		// The first back only shows a toast; the second finishes the home screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Robolectric does not destroy a finishing activity by itself, so onDestroy is called to
		// unregister it from ManageActivity.
		main.onDestroy();
		assertNull(ManageActivity.getActivity("MainActivity"));

		int msgID = call(peer.token, "sendMessage", "coupleID", "" + server.user(phone).userID, "content", "你好", "fileType", "1")
				.getIntValue("msgID");
		push(3, peer.userID, msgID);
		idle(100);
		// With no home screen alive the push must post exactly one system notification instead of
		// updating the UI.
		List<Notification> shown = shadowOf((NotificationManager) myglobal.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("特约-新消息到了！", shown.get(0).tickerText.toString());

		// The notification's pending intent is unwrapped and started by hand, standing in for a
		// tap.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		Activity trampoline = org.robolectric.Robolectric.buildActivity(notifyActionActivity1.class, tap).setup().get();
		Activity splash = next(trampoline, splashActivity.class);
		assertTrue(trampoline.isFinishing());
		// The trampoline starts the splash and finishes itself; the splash leads to login with the
		// saved number filled in.
		assertEquals(phone, text(next(splash, loginActivity.class), R.id.etUser));
	}
}
