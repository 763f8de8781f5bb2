/*
 * Tests the attendee's side of dates on the shared stub server: fee and payout setup on the first
 * 赴约, the nearby list with paging, reloads and push banners, accepting a date, reading a maker's
 * ratings, and going from a chosen date to the chat. Makers are peers built by direct server calls
 * and placed a few thousandths of a degree north of the attendee, so the list's order and
 * distances are predictable. Each test works at its own coordinates (45, 45.5, 46, 46.5, 47 and 48
 * degrees north), so dates made by other tests on the same server lie far away. The attendee then
 * logs in and drives the screens like a user.
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 10: attend a date (jobs 14, 18-21); my dates and ratings are in MyDatesJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class AttendJobsTest extends AppCase {

	/** A maker at lat,lng with a date open for men. */
	static Peer maker(String nick, double lat, double lng, String remark) throws Exception {
		// A woman (sex 2) with price "0"; her single date asks for men, so the male attendee sees
		// it.
		Peer mk = complete(peer(lat, lng), nick, 2, "0");
		promise(mk, remark);
		return mk;
	}

	/** Me: a man with a fee and an Alipay account, who agreed to the terms, logged in at home. */
	MainActivity attendee(Peer me) throws Exception {
		// Sex 1 with a fee of 20, an Alipay account and the terms marked as agreed, so 赴约 goes
		// straight to the date info instead of the terms and fee screens.
		complete(me, "阿明", 1, "20");
		call(me.token, "updateZhifubaoAccount", "accountName", "aming@example.com");
		MyUtil.saveAlreadyProtocal(myglobal);
		return login(me.phone, "123456");
	}

	/** Home "赴约" → date info, its nearby list loaded with at least n rows. */
	yuehuixinxiActivity dateInfo(MainActivity main, int n) throws Exception {
		click(main, "赴约");
		yuehuixinxiActivity info = next(main, yuehuixinxiActivity.class);
		// Page 0 of the pager is the nearby list; it waits until n data rows have loaded.
		rows(page(info, 0), n);
		return info;
	}

	/** A new man with a photo and a nickname, logged in at home, his first "赴约" up to the fee question. */
	payinfo1Activity feeQuestion(Peer me) throws Exception {
		// Price "-1" and no saved agreement, so this user's 赴约 passes the terms and lands on the
		// fee question; payinfo2_priceChecks expects -1 to stay unchanged.
		complete(me, "阿明", 1, "-1");
		return next(agree(login(me.phone, "123456"), "赴约"), payinfo1Activity.class);
	}

	@Test
	public void job14_feeThenPayoutAccountThenDateInfo() throws Exception {
		Peer me = peer(23.13, 113.26);
		payinfo1Activity fee = feeQuestion(me);
		click(fee, "需要");
		payinfo2Activity price = next(fee, payinfo2Activity.class);
		type(price, R.id.etPrice, "88.5");
		click(price, "下一步");
		Activity mode = next(price, paymodeActivity.class);
		// By the time the payment-mode screen opens, the typed price is stored both on the server
		// and in the app's user.
		assertEquals(88.5, server.users.get(me.userID).price, 0);
		assertEquals(88.5, myglobal.user.getprice(), 0);
		click(mode, "下一步");
		Activity alipay = next(mode, addAlipayActivity.class);
		type(alipay, R.id.etAccount, "aming@example.com");
		click(alipay, "确定");
		Activity added = next(alipay, addSuccessActivity.class);
		// Adding the account closes the whole setup chain behind it.
		assertTrue(fee.isFinishing() && price.isFinishing() && mode.isFinishing());
		click(added, "查看约会信息");
		next(added, yuehuixinxiActivity.class);
	}

	@Test
	public void job14_noFeeConfirmedThenDateInfo() throws Exception {
		Peer me = peer(23.13, 113.26);
		payinfo1Activity fee = feeQuestion(me);
		click(fee, "不需要");
		// The back button after 不需要 leaves the fee screen open; only 确定 moves on.
		fee.findViewById(R.id.r_Back).performClick();
		assertFalse(fee.isFinishing());
		click(fee, "确定");
		next(fee, yuehuixinxiActivity.class);
		// Confirming that no fee is wanted saves a price of 0 on the server.
		assertEquals(0, server.users.get(me.userID).price, 0);
		assertTrue(fee.isFinishing());
	}

	@Test
	public void payinfo2_priceChecks() throws Exception {
		Peer me = peer(23.13, 113.26);
		payinfo1Activity fee = feeQuestion(me);
		click(fee, "需要");
		payinfo2Activity price = next(fee, payinfo2Activity.class);
		// Empty, blank and negative entries all get the same toast; the toasts are reset each time
		// so each entry's own toast is checked.
		for (String typed : new String[] { "", "  ", "-1", "-30" }) {
			ShadowToast.reset();
			type(price, R.id.etPrice, typed);
			click(price, "下一步");
			assertEquals("请填写您的赴约价格！", ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected entries reached the server, so the price is still the -1 set by
		// feeQuestion.
		assertEquals(-1, server.users.get(me.userID).price, 0);
	}

	@Test
	public void job18_browseNearbyDates() throws Exception {
		// This maker's first date is "第十二"; ten more follow below, eleven in all, about 11 km
		// away.
		Peer far = maker("远方", 45.10, 126.10, "第十二");
		for (int i = 0; i < 10; i++)
			promise(far, "第" + i);
		// 0.001 degrees of latitude north of me is about 0.111 km (0.001 × 111.2 km), which the
		// row's distance shows below.
		Peer mk = maker("小红", 45.001, 126.0, "一起看电影");
		Peer me = peer(45.0, 126.0);
		yuehuixinxiActivity info = dateInfo(attendee(me), 10);
		View list = page(info, 0);
		View first = row(rows(list, 10), 0);
		assertEquals("小红", text(first, R.id.tvItemName));
		assertEquals("请TA来我这里   看电影", text(first, R.id.tvItemDesc));
		assertEquals("一起看电影", text(first, R.id.tvItemContent));
		assertEquals("距离0.111KM", text(first, R.id.tvItemDist));
		assertTrue(first.findViewById(R.id.tvItemStatus1).isShown());
		// Ten data rows plus the header: the first page holds 10 dates.
		assertEquals(11, rows(list, 10).getAdapter().getCount());

		// the next page
		pull(list, false);
		// The pull up loads the next page; with 12 dates loaded, row 11 is the last one, "第十二".
		assertEquals("第十二", text(row(rows(list, 12), 11), R.id.tvItemContent));

		// a new date nearby: the push brings the banner; "查看" reloads
		final Peer near = maker("小青", 45.0001, 126.0, "喝一杯吧");
		assertFalse(list.findViewById(R.id.llNotify).isShown());
		// Push type 1 about a nearby maker shows the banner on the list; the reload does not
		// happen until 查看 is pressed.
		push(1, near.userID, 0);
		final View banner = list.findViewById(R.id.llNotify);
		waitFor("the banner", new Callable<Boolean>() {
			public Boolean call() {
				return banner.isShown();
			}
		});
		click(list, "查看");
		assertFalse(banner.isShown());
		final ListView l = rows(list, 1);
		waitFor("the new date first", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// After the reload only the first page is shown again: 10 rows plus the header,
				// with the new nearest date first.
				return l.getAdapter().getCount() == 11 && "小青".equals(text(row(l, 0), R.id.tvItemName));
			}
		});

		promise(near, "再约一次");
		push(1, near.userID, 0);
		waitFor("the banner again", new Callable<Boolean>() {
			public Boolean call() {
				return banner.isShown();
			}
		});
		// 忽略 hides the banner without reloading the list.
		click(list, "忽略");
		assertFalse(banner.isShown());

		// a tap on a row, then pulling down reloads page 0
		l.performItemClick(row(l, 0), 1, 1);
		// mk cancels her date on the server; the pull down then reloads page 0, and the wait ends
		// once row 1 no longer shows 小红 (row 0 being 小青).
		call(mk.token, "cancelPromiseByUserID");
		pull(list, true);
		waitFor("the cancelled date gone", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !"小红".equals(text(row(l, 1), R.id.tvItemName));
			}
		});
	}

	@Test
	public void job18_aPageThatFailedIsAskedForAgain() throws Exception {
		// One date about 2.2 km away, behind the ten nearer ones below, so it only arrives with
		// the second page.
		maker("远方", 45.52, 126.5, "第十一");
		Peer near = maker("小红", 45.501, 126.5, "第一");
		for (int i = 0; i < 9; i++)
			promise(near, "再约");
		Peer me = peer(45.5, 126.5);
		View list = page(dateInfo(attendee(me), 10), 0);
		// The failed pull shows the network toast; the pull after it must ask for the same page
		// again, so its first row, index 10, is the far maker's.
		pullUpWhileTheServerErrs(list, "getAroundPromiseList");
		pull(list, false);
		assertEquals("远方", text(row(rows(list, 11), 10), R.id.tvItemName));
	}

	@Test
	public void job19_acceptFromTheProfileOrTheRow() throws Exception {
		Peer red = maker("小红", 46.001, 127.0, "吃饭吗");
		Peer violet = maker("小紫", 46.002, 127.0, "逛街");
		Peer me = peer(46.0, 127.0);
		yuehuixinxiActivity info = dateInfo(attendee(me), 2);
		final ListView l = rows(page(info, 0), 2);
		row(l, 0).findViewById(R.id.ivItemIcon).performClick();
		friendDetailActivity profile = next(info, friendDetailActivity.class);
		View p = profile.getWindow().getDecorView();
		assertEquals("小红", text(p, R.id.tvName));
		// The age and birth place come from the fixed values that complete() sets.
		assertEquals("25岁", text(p, R.id.tvAge));
		assertEquals("广东省-广州市", text(p, R.id.tvNative));
		click(profile, "应约");
		assertEquals("应约成功，请等待对方选择", toast());
		assertTrue(profile.isFinishing());
		// joined() reads the server's joins directly, so this checks that the accept reached the
		// server, not just the screen.
		assertTrue(joined(red, me) != 0);
		// After the profile closes the list reloads, and the row shows status 2 instead of the
		// accept button.
		waitFor("the list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return row(l, 0).findViewById(R.id.tvItemStatus2).isShown();
			}
		});

		ShadowToast.reset();
		// Accepting from the row's own button changes that row as soon as the toast has shown,
		// with no reload needed.
		row(l, 1).findViewById(R.id.tvItemStatus1).performClick();
		assertEquals("应约成功，请等待对方选择", toast());
		assertTrue(joined(violet, me) != 0);
		assertTrue(row(l, 1).findViewById(R.id.tvItemStatus2).isShown());
		assertFalse(row(l, 1).findViewById(R.id.tvItemStatus1).isShown());
	}

	@Test
	public void job19_aRefusedAcceptLeavesTheRowOpen() throws Exception {
		Peer red = complete(peer(46.501, 127.5), "小红", 2, "0");
		int id = promise(red, "吃饭吗");
		Peer me = peer(46.5, 127.5);
		ListView l = rows(page(dateInfo(attendee(me), 1), 0), 1);
		// The date is stopped after the list has loaded, so the row still offers accepting.
		call(red.token, "stopPromise", "promiseID", "" + id);
		row(l, 0).findViewById(R.id.tvItemStatus1).performClick();
		toastIs("该约会已结束");
		// the row as the list draws it next
		View row = l.getAdapter().getView(1, null, l);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvItemStatus1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tvItemStatus2).getVisibility());
		assertEquals(0, joined(red, me));
	}

	/** The date of maker's that joiner joined, or 0. */
	static int joined(Peer maker, Peer joiner) {
		// Returns the first join that matches; 0 means no such join exists.
		for (StubServer.Join j : server.joins)
			if (promiseOf(j.promiseID).makerID == maker.userID && j.joinerID == joiner.userID)
				return j.promiseID;
		return 0;
	}

	@Test
	public void job20_someonesRatingsPaged() throws Exception {
		Peer red = maker("小红", 47.001, 128.0, "吃饭吗");
		Peer rater = complete(peer(47.0, 128.0), "评价人", 1, "0");
		for (int i = 1; i <= 11; i++)
			call(rater.token, "addComment", "targetUserID", "" + red.userID, "content", "评价" + i, "mark", "" + (i % 5 + 1));
		Peer me = peer(47.0, 128.0);
		yuehuixinxiActivity info = dateInfo(attendee(me), 1);
		row(rows(page(info, 0), 1), 0).findViewById(R.id.ivItemIcon).performClick();
		friendDetailActivity profile = next(info, friendDetailActivity.class);
		View p = profile.getWindow().getDecorView();
		// The profile shows the newest comment, 评价11, with its 2 stars.
		assertEquals("评价11", text(p, R.id.tvItemDesc));
		assertEquals(2, stars(p.findViewById(R.id.l_comment)));
		profile.findViewById(R.id.tvMore).performClick();
		Activity ratings = next(profile, pingjialiebiaoActivity.class);
		View page = ratings.getWindow().getDecorView();
		ListView l = rows(page, 10);
		View first = row(l, 0);
		assertEquals("评价人", text(first, R.id.tvItemName));
		assertEquals("评价11", text(first, R.id.tvItemDesc));
		assertEquals(2, stars(first));
		// The first page holds 10 of the 11 comments, newest first, plus the header.
		assertEquals(11, l.getAdapter().getCount());
		server.failing.add("getCommentList");
		pull(page, false);
		toastIs("网络错误请检查网络设置。");
		server.failing.clear();
		pull(page, false);
		// After the failed page, the retry loads the rest: row 10 is the oldest comment, 评价1.
		assertEquals("评价1", text(row(rows(page, 11), 10), R.id.tvItemDesc));
	}

	@Test
	public void job21_chosenAttendeeGoesToTheChat() throws Exception {
		Peer red = maker("小红", 48.001, 129.0, "吃饭吗");
		Peer me = peer(48.0, 129.0);
		yuehuixinxiActivity info = dateInfo(attendee(me), 1);
		final ListView l = rows(page(info, 0), 1);
		row(l, 0).findViewById(R.id.tvItemStatus1).performClick();
		// Waits for the accept's toast, so the join exists on the server before it is looked up.
		toast();
		int id = joined(red, me);
		// The notice puts 50 in the maker's balance, which the choice on the next line pays from.
		payNotice(red.userID, "50");
		assertEquals("1", call(red.token, "selAndZhifuToUser", "promiseID", "" + id, "receiverID", "" + me.userID).getString("status"));
		// Push type 2 from the maker brings the list to show the chosen row's status 3.
		push(2, red.userID, 0);
		waitFor("the chosen row", new Callable<Boolean>() {
			public Boolean call() {
				return row(l, 0).findViewById(R.id.tvItemStatus3).isShown();
			}
		});
		row(l, 0).findViewById(R.id.tvItemStatus3).performClick();
		paySuccess2Activity paid = next(info, paySuccess2Activity.class);
		// Opening the chosen date sets joinerAcked on the server's promise.
		assertTrue(promiseOf(id).joinerAcked);
		paid.findViewById(R.id.llChat).performClick();
		chattingActivity chat = next(paid, chattingActivity.class);
		// The chat is opened with these extras: "isSender" "1", "isMsg" "0", the maker as
		// selectedMemberIdx, and the date's id.
		assertEquals("1", chat.getIntent().getStringExtra("isSender"));
		assertEquals("0", chat.getIntent().getStringExtra("isMsg"));
		assertEquals("" + red.userID, chat.getIntent().getStringExtra("selectedMemberIdx"));
		assertEquals("" + id, chat.getIntent().getStringExtra("promiseId"));
		assertTrue(paid.isFinishing());
	}

	/** Every job waits on replies: one must reach its screen even when memory is collected before it is handled. */
	@Test
	public void aReplyOutlivesAGarbageCollection() throws Exception {
		final int[] replies = new int[1];
		// Request 27 with empty parameters; the Handler is made on the test thread, which is the
		// main looper's thread, so its messages wait for the looper to run.
		new MyHttpConnection().post(myglobal, 27, new RequestParams(), new Handler() {
			public void handleMessage(Message msg) {
				replies[0]++;
			}
		});
		// 1.5 s of real time for the reply to come back before the collections run.
		Thread.sleep(1500);
		for (int i = 0; i < 3; i++)
			System.gc();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The handler must run exactly once: the reply was not lost to the collection, and it was
		// not delivered twice.
		assertEquals(1, replies[0]);
	}
}
