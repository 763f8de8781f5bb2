/*
 * Opens the share screen from the home drawer and checks, for each share button, the chooser
 * intent the app starts and the toast that follows. openShareScreen and openPanel bring up the
 * screen and its sliding panel, shared takes the send intent out of the chooser, and waitClosed
 * waits for the panel to hide, so each share starts from a closed panel.
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends AppCase {

	static final String TEXT = "约会4.0! 全新一代约会神器,100%的成功率,不服来战!";

	/** Home of a new user, then the drawer's "分享APP"; checks home's own share setup ran. */
	private fenxiangActivity openShareScreen() throws Exception {
		final MainActivity main = login(registered("123456"), "123456");
		// Home writes pic_lovely_cats.jpg into its cache directory; a non-empty file shows that
		// this setup finished before the drawer is used.
		waitFor("home's share setup", new Callable<Boolean>() {
			public Boolean call() {
				return new File(main.getCacheDir(), "pic_lovely_cats.jpg").length() > 0;
			}
		});
		main.findViewById(R.id.iv_three).performClick();
		main.findViewById(R.id.l_fenxiangapp).performClick();
		return next(main, fenxiangActivity.class);
	}

	/** Clicks "分享给好友" and waits until the panel has slid in. */
	private View openPanel(fenxiangActivity share) throws Exception {
		final View panel = share.findViewById(R.id.weiboLayout);
		click(share, "分享给好友");
		waitFor("the panel to slide in", new Callable<Boolean>() {
			public Boolean call() {
				// The panel counts as open only once it is shown with its bottom margin back at 0.
				return panel.isShown() && ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin == 0;
			}
		});
		return panel;
	}

	private static void waitClosed(final View panel) throws Exception {
		waitFor("the panel to close", new Callable<Boolean>() {
			public Boolean call() {
				return panel.getVisibility() == View.GONE;
			}
		});
	}

	/** The send intent inside the chooser the stand-in started. */
	private static Intent shared(fenxiangActivity share) {
		Intent chooser = shadowOf(share).getNextStartedActivity();
		// The send intent is expected inside an ACTION_CHOOSER intent, whose EXTRA_INTENT holds
		// it.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareTheAppToEachPlatform() throws Exception {
		fenxiangActivity share = openShareScreen();
		String link = server.base() + "/promise/clientAPI/shareGeneral";
		int[] buttons = { R.id.btnWeixin, R.id.btnWeixintuan, R.id.btnSina, R.id.btnKongjian, R.id.btnqq };
		// WeChat moments puts the prefixed text in the title, and Sina puts it in the text with a
		// trailing space, so Sina's EXTRA_TEXT has two spaces before the link.
		String[] titles = { "特约", "【特约】  " + TEXT, "特约", "特约", "特约" };
		String[] texts = { TEXT, TEXT, "【特约】  " + TEXT + " ", TEXT, TEXT };
		// Every share closes the panel, so it is reopened each round and its closing awaited.
		for (int i = 0; i < buttons.length; i++) {
			View panel = openPanel(share);
			ShadowToast.reset();
			share.findViewById(buttons[i]).performClick();
			Intent send = shared(share);
			assertEquals(titles[i], send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(texts[i] + " " + link, send.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals("分享成功！", toast());
			waitClosed(panel);
		}

		View panel = openPanel(share);
		ShadowToast.reset();
		share.findViewById(R.id.btnCancel).performClick();
		waitClosed(panel);
		// Cancel starts nothing and shows no toast.
		assertNull(shadowOf(share).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedAndCancelledSharesSaySo() throws Exception {
		fenxiangActivity share = openShareScreen();
		// checkActivities(true) makes Robolectric throw when no activity resolves a started
		// intent, so the QQ share fails.
		shadowOf(myglobal).checkActivities(true);
		View panel = openPanel(share);
		share.findViewById(R.id.btnqq).performClick();
		assertEquals("分享失败！", toast());

		shadowOf(myglobal).checkActivities(false);
		waitClosed(panel);
		openPanel(share);
		ShadowToast.reset();
		// cancelNext is set before the tap; the chooser still starts, yet the toast reports a
		// cancel.
		OnekeyShare.cancelNext();
		share.findViewById(R.id.btnWeixin).performClick();
		assertTrue(shared(share).hasExtra(Intent.EXTRA_TEXT));
		assertEquals("分享取消！", toast());

		// Weibo alone keeps failures and cancels quiet.
		waitClosed(panel);
		openPanel(share);
		ShadowToast.reset();
		OnekeyShare.cancelNext();
		share.findViewById(R.id.btnSina).performClick();
		waitClosed(panel);
		assertNull(ShadowToast.getLatestToast());
	}
}
