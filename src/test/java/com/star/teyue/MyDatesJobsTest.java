/*
 * Checks the 我的约会 screen: its created and joined tabs with paging, search and retry after a server
 * error, confirming payment, deleting finished or failed dates, and rating the other side. Peers
 * are built and matched straight on the stub server, then the user logs in and the two tab pages
 * are awaited before any click. A tab's list adapter holds one item more than its date rows, so
 * waitForRows and the count checks subtract or add that one. The promise, user and comment records
 * on the server are read back to prove each action reached it.
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrivo.controll.MyUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 10: my dates and ratings (jobs 29, 30, 32, 33). */
@RunWith(RobolectricTestRunner.class)
public class MyDatesJobsTest extends AppCase {

	/** A woman with fee 10 near lat,lng. */
	static Peer partner(String nick, double lat, double lng) throws Exception {
		// The 10 set here is the fee that later shows as the row's price and is paid on
		// confirmation.
		return complete(peer(lat, lng), nick, 2, "10");
	}

	/** Me at lat,lng, with 200 in the balance. */
	static Peer me(double lat, double lng) throws Exception {
		Peer me = complete(peer(lat, lng), "阿明", 1, "20");
		// 200 in the balance; confirming a fee of 10 leaves 190, as job30 checks.
		payNotice(me.userID, "200");
		return me;
	}

	/** Me logged in, drawer "我的约会", both tabs loaded with at least created and joined rows. */
	wodeyuehuiActivity myDates(Peer me, int created, int joined) throws Exception {
		// Called before login, and on myglobal, since later screens read it from there.
		MyUtil.saveAlreadyProtocal(myglobal);
		MainActivity main = login(me.phone, "123456");
		main.findViewById(R.id.l_wodeyuehui).performClick();
		wodeyuehuiActivity dates = next(main, wodeyuehuiActivity.class);
		// Both tabs are loaded before returning, so tests can click rows at once; the counts are
		// minimums for the helper.
		rows(page(dates, 0), created);
		rows(page(dates, 1), joined);
		return dates;
	}

	static void waitForRows(final ListView l, final int n) throws Exception {
		waitFor(n + " rows exactly", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter holds one item beyond the rows, so 10 rows give a count of 11.
				return l.getAdapter().getCount() - 1 == n;
			}
		});
	}

	@Test
	public void job29_myCreatedAndJoinedDates() throws Exception {
		Peer me = me(30.0, 100.0);
		match(me, partner("小紫", 30.0, 100.01));
		Peer red = partner("小红", 30.0, 100.0);
		// Ten dates with 小红 made after the one with 小紫 fill the first page of 10, so 小紫 only
		// appears after a pull as row 10.
		for (int i = 0; i < 10; i++)
			match(me, red);
		Peer blue = partner("小蓝", 30.01, 100.0);
		payNotice(blue.userID, "100");
		match(blue, me);

		wodeyuehuiActivity dates = myDates(me, 10, 1);
		View created = page(dates, 0);
		ListView l = rows(created, 10);
		View first = row(l, 0);
		assertEquals("小红", text(first, R.id.tvItemName));
		assertEquals("未完成", text(first, R.id.tvItemState));
		// The row's price shows the partner's fee of 10 with three decimals.
		assertEquals("￥10.000", text(first, R.id.tvItemPrice));
		assertEquals("确认支付", text(first, R.id.tvItemButton1));
		assertEquals("评价TA", text(first, R.id.tvItemButton3));
		assertEquals(11, l.getAdapter().getCount());
		pull(created, false);
		assertEquals("小紫", text(row(rows(created, 11), 10), R.id.tvItemName));

		((EditText) created.findViewById(R.id.etSearch)).setText("紫");
		click(created, "搜索");
		waitForRows(l, 1);
		assertEquals("小紫", text(row(l, 0), R.id.tvItemName));

		click(dates, "我赴约的");
		View joinedRow = row(rows(page(dates, 1), 1), 0);
		assertEquals("小蓝", text(joinedRow, R.id.tvItemName));
		assertEquals("未完成", text(joinedRow, R.id.tvItemState));
		// The joiner side has no confirm button and offers chat instead.
		assertFalse(joinedRow.findViewById(R.id.tvItemButton1).isShown());
		assertEquals("和TA聊天", text(joinedRow, R.id.tvItemButton2));
	}

	@Test
	public void job29_aPageThatFailedIsAskedForAgain() throws Exception {
		Peer me = me(30.5, 100.5);
		payNotice(me.userID, "100");
		match(me, partner("小紫", 30.5, 100.51));
		Peer blue = partner("小蓝", 30.51, 100.5);
		payNotice(blue.userID, "100");
		match(blue, me);
		Peer red = partner("小红", 30.5, 100.5);
		payNotice(red.userID, "300");
		// Ten dates each way fill the first page of both tabs, so each tab has an 11th row to page
		// to.
		for (int i = 0; i < 10; i++) {
			match(me, red);
			match(red, me);
		}

		wodeyuehuiActivity dates = myDates(me, 10, 10);
		View created = page(dates, 0);
		// After a failed pull for the next page, the next pull asks for that same page, which ends
		// with the oldest date.
		pullUpWhileTheServerErrs(created, "getCreatedPromiseList");
		pull(created, false);
		assertEquals("小紫", text(row(rows(created, 11), 10), R.id.tvItemName));

		click(dates, "我赴约的");
		View joined = page(dates, 1);
		pullUpWhileTheServerErrs(joined, "getJoinedPromiseList");
		pull(joined, false);
		assertEquals("小蓝", text(row(rows(joined, 11), 10), R.id.tvItemName));
	}

	@Test
	public void job30_makerConfirmsThePayment() throws Exception {
		Peer me = me(31.0, 101.0);
		Peer red = partner("小红", 31.0, 101.0);
		final int id = match(me, red);
		wodeyuehuiActivity dates = myDates(me, 1, 0);
		final ListView l = rows(page(dates, 0), 1);
		// Confirming pays the fee from the maker to the partner: the promise goes to state 4, 小红
		// gets 10 and the maker keeps 200 - 10 = 190.
		click(row(l, 0), "确认支付");
		answer("确认支付给对方吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("已确认支付给对方", toast());
		waitFor("the row done", new Callable<Boolean>() {
			public Boolean call() {
				return "已完成".equals(text(row(l, 0), R.id.tvItemState));
			}
		});
		// A finished date offers deleting in place of the confirm action.
		assertEquals("删除约会", text(row(l, 0), R.id.tvItemButton2));
		assertEquals(4, promiseOf(id).state);
		assertEquals(10, server.users.get(red.userID).money, 0);
		assertEquals(190, server.users.get(me.userID).money, 0);
	}

	@Test
	public void job32_deleteFinishedOrFailedDates() throws Exception {
		Peer me = me(32.0, 102.0);
		final int done = match(me, partner("小红", 32.0, 102.0));
		// One created date is confirmed and one joined date failed on the server, so each tab
		// opens with one date that can be deleted.
		call(me.token, "confirmZhifu", "promiseID", "" + done);
		Peer blue = partner("小蓝", 32.0, 102.01);
		payNotice(blue.userID, "100");
		final int failed = match(blue, me);
		call(me.token, "setPromiseFailState", "promiseID", "" + failed, "isSender", "1");
		wodeyuehuiActivity dates = myDates(me, 1, 1);

		ListView created = rows(page(dates, 0), 1);
		assertEquals("已完成", text(row(created, 0), R.id.tvItemState));
		click(row(created, 0), "删除约会");
		answer("删除后无法恢复，确认删除约会信息吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功", toast());
		waitForRows(created, 0);
		// Deleting only hides the date for the side that deleted it: the maker's flag here, and
		// below the joiner's flag while the maker's stays off.
		assertTrue(promiseOf(done).makerHidden);

		click(dates, "我赴约的");
		ListView joined = rows(page(dates, 1), 1);
		assertEquals("约会失败", text(row(joined, 0), R.id.tvItemState));
		// A failed date offers no rating button.
		assertFalse(row(joined, 0).findViewById(R.id.tvItemButton3).isShown());
		// Clears the first 删除成功 toast so the next check sees only the second delete's toast.
		ShadowToast.reset();
		click(row(joined, 0), "删除约会");
		answer("删除后无法恢复，确认删除约会信息吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功", toast());
		waitForRows(joined, 0);
		assertTrue(promiseOf(failed).joinerHidden);
		assertFalse(promiseOf(failed).makerHidden);
	}

	/**
	 * Comments are appended, so the last one is the newest.
	 */
	static StubServer.Comment lastComment() {
		return server.comments.get(server.comments.size() - 1);
	}

	@Test
	public void job33_rateFromMyDatesAndFromTheProfile() throws Exception {
		Peer me = me(33.0, 103.0);
		Peer red = partner("小红", 33.0, 103.0);
		match(me, red);
		wodeyuehuiActivity dates = myDates(me, 1, 0);
		ListView l = rows(page(dates, 0), 1);
		click(row(l, 0), "评价TA");
		pingjiaActivity rate = next(dates, pingjiaActivity.class);
		// The third star gives a mark of 3, stored with the rater and the rated user.
		rate.findViewById(R.id.rating3).performClick();
		type(rate, R.id.etContent, "很准时");
		click(rate, "提交评价");
		assertEquals("评价成功", toast());
		assertTrue(rate.isFinishing());
		assertEquals(red.userID, lastComment().targetUserID);
		assertEquals(me.userID, lastComment().userID);
		assertEquals(3, lastComment().mark);

		row(l, 0).findViewById(R.id.ivItemIcon).performClick();
		final friendDetailActivity profile = next(dates, friendDetailActivity.class);
		// The partner's profile shows the latest comment text, so after the second rating the wait
		// below watches it change.
		assertEquals("很准时", text(profile, R.id.tvItemDesc));
		click(profile, "评价");
		rate = next(profile, pingjiaActivity.class);
		rate.findViewById(R.id.rating4).performClick();
		type(rate, R.id.etContent, "第二次也很好");
		click(rate, "提交评价");
		waitFor("the profile's latest rating", new Callable<Boolean>() {
			public Boolean call() {
				return "第二次也很好".equals(text(profile, R.id.tvItemDesc));
			}
		});
		// The comment area shows four stars from the second rating and the rater's nick 阿明.
		assertEquals(4, stars(profile.findViewById(R.id.l_comment)));
		assertEquals("阿明", text(profile, R.id.tvItemName));
	}

	@Test
	public void pingjia_emptyTextIsRefused() throws Exception {
		Peer me = me(34.0, 104.0);
		match(me, partner("小红", 34.0, 104.0));
		wodeyuehuiActivity dates = myDates(me, 1, 0);
		click(row(rows(page(dates, 0), 1), 0), "评价TA");
		Activity rate = next(dates, pingjiaActivity.class);
		int before = server.comments.size();
		// Both an empty and an all-space text are refused with the same toast, nothing reaches the
		// server and the screen stays open.
		for (String typed : new String[] { "", "   " }) {
			ShadowToast.reset();
			type(rate, R.id.etContent, typed);
			click(rate, "提交评价");
			assertEquals("请输入评价内容！", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(rate.isFinishing());
		assertEquals(before, server.comments.size());
	}
}
