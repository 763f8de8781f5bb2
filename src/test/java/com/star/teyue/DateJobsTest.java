/*
 * Drives the date flow end to end through Robolectric against the stub server. A user goes through
 * the three faqiyuehui screens to publish a promise and lands on the radar, which places joiners
 * by distance and can stop, republish and cancel; the maker then picks a joiner and pays from the
 * balance or through Alipay. Users come from maker() and join(), which talk to the stub server
 * directly, while the app is driven by clicks, and latest() reads the server's promise record back
 * for the assertions. publish() and pay() chain the screens in the order the app requires, and
 * pay() keeps the joiner's page in detail.
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 11-13: create a date, wait on the radar, pick a joiner and pay. */
@RunWith(RobolectricTestRunner.class)
public class DateJobsTest extends AppCase {

	/**
	 * The maker's position; join() raises only the latitude, so each joiner stands due north and a
	 * larger offset means a farther joiner.
	 */
	static final double LAT = 23.1291, LNG = 113.2644;
	/**
	 * Set by pay() to the joiner's profile screen, so the paying test can check that it closes
	 * after the success screen is left.
	 */
	friendDetailActivity detail;

	@Test
	public void createDate() throws Exception {
		Peer me = maker();
		MainActivity main = login(me.phone, "123456");
		// The maker has not agreed to the terms yet, so the 发起 tap goes through agree() before the
		// second creation screen opens.
		faqiyuehui2Activity f2 = next(agree(main, "发起"), faqiyuehui2Activity.class);
		click(f2, "请TA来我这里");
		faqiyuehui3Activity f3 = next(f2, faqiyuehui3Activity.class);
		click(f3, "女");
		faqiyuehui4Activity f4 = next(f3, faqiyuehui4Activity.class);
		// Purpose tiles map to an actionID one below their number: tvType2 gives 1 here, tvType8
		// gives 7 and tvType9 gives 8 in the tests below.
		f4.findViewById(R.id.tvType2).performClick();
		type(f4, R.id.etRemak, "周末一起");
		click(f4, "发布");

		radarActivity radar = next(f4, radarActivity.class);
		assertEquals("约会发布成功", toast());
		// Publishing closes all three creation screens, so back from the radar cannot return into
		// the filled-in form.
		assertTrue(f2.isFinishing() && f3.isFinishing() && f4.isFinishing());
		// 请TA来我这里 is stored as baseType 1 and 女 as receiverSex 2, read back from the maker's
		// newest record.
		StubServer.Promise q = latest(me);
		assertEquals(1, q.baseType);
		assertEquals(2, q.receiverSex);
		assertEquals(1, q.actionID);
		assertEquals("周末一起", q.actionContent);
		// The new promise's id is kept as text in myglobal's history and must match the server's
		// id digit for digit.
		assertEquals("" + q.promiseID, myglobal.readHistory("promiseID"));
		// While the promise is live, the radar's button offers to stop it.
		assertEquals("停止", text(radar, R.id.btnStart));
	}

	@Test
	public void theNinthPurposeTileIsPicked() throws Exception {
		Peer me = maker();
		faqiyuehui4Activity f4 = purposeScreen(me);
		TextView nine = (TextView) f4.findViewById(R.id.tvType9);
		nine.performClick();
		// A picked tile's text colour changes to this value, which shows that the ninth tile took
		// the tap.
		assertEquals(0x50ffffff, nine.getCurrentTextColor());
		click(f4, "发布");
		next(f4, radarActivity.class);
		assertEquals(8, latest(me).actionID);
	}

	@Test
	public void gatesSendToPortraitThenProfileThenThePreStep() throws Exception {
		Peer p = peer(LAT, LNG);
		MainActivity main = login(p.phone, "123456");
		// A user without a photo is sent to the portrait upload screen first.
		next(agree(main, "发起"), uploadPortraitActivity.class);

		// A photo path on the server clears that first gate, so the next login sends 发起 to the
		// profile editor instead.
		server.users.get(p.userID).photo = "uploads/photo/" + p.userID + ".jpg";
		main = login(p.phone, "123456");
		click(main, "发起");
		next(main, editInfoActivity.class);

		// what editInfoActivity's first save starts when the user came from 发起
		faqiyuehuiActivity f1 = Robolectric.buildActivity(faqiyuehuiActivity.class).setup().get();
		click(f1, "发起约会");
		faqiyuehui2Activity f2 = next(f1, faqiyuehui2Activity.class);
		click(f2, "我想去TA那里");
		faqiyuehui3Activity f3 = next(f2, faqiyuehui3Activity.class);
		click(f3, "男");
		faqiyuehui4Activity f4 = next(f3, faqiyuehui4Activity.class);
		f4.findViewById(R.id.tvType8).performClick();
		click(f4, "发布");
		next(f4, radarActivity.class);
		assertTrue(f1.isFinishing() && f2.isFinishing() && f3.isFinishing());
		StubServer.Promise q = latest(p);
		// 我想去TA那里 is stored as baseType 0 and 男 as receiverSex 1.
		assertEquals(0, q.baseType);
		assertEquals(1, q.receiverSex);
		assertEquals(7, q.actionID);
	}

	@Test
	public void purposeScreenNeedsAPurposeOrARemark() throws Exception {
		Peer me = maker();
		faqiyuehui4Activity f4 = purposeScreen(me);
		// Counting promises before the tap shows that the refused publish added nothing on the
		// server.
		int before = server.promises.size();
		click(f4, "发布");
		assertEquals("请选择约会目的！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.promises.size());

		// A remark alone is enough to publish; with no tile picked the promise gets actionID 8,
		// the same as the ninth tile.
		type(f4, R.id.etRemak, "随便走走");
		click(f4, "发布");
		next(f4, radarActivity.class);
		assertEquals(8, latest(me).actionID);
		assertEquals("随便走走", latest(me).actionContent);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void radarShowsJoinersByDistanceStopsRepublishesAndCancels() throws Exception {
		Peer me = maker();
		final radarActivity radar = publish(me);
		int id = latest(me).promiseID;
		// Joiners 0.01 and 0.09 degrees north, far enough apart to land on different rings.
		join(LAT + 0.01, "30", id);
		join(LAT + 0.09, "45.5", id);
		final FrameLayout bb = (FrameLayout) radar.findViewById(R.id.r_bb);
		waitFor("two joiners on the radar", new Callable<Boolean>() {
			public Boolean call() {
				return bb.getChildCount() == 2;
			}
		});
		// radarRadius is read after layout on the fixed 360 by 640 dp xhdpi screen, which the ring
		// checks below scale against.
		float radius = ((RadarView) radar.findViewById(R.id.radarView)).radarRadius;
		assertTrue(radius > 0);
		assertEquals("30.00元", text(bb.getChildAt(0), R.id.t_money));
		assertEquals("45.50元", text(bb.getChildAt(1), R.id.t_money));
		// The longer price must fit without an ellipsis; native graphics mode measures the text
		// for real.
		assertEquals(0, ((TextView) bb.getChildAt(1).findViewById(R.id.t_money)).getLayout().getEllipsisCount(0));
		// The near joiner sits at a third of the radius and the far one at six sevenths, each
		// within 2 pixels.
		assertEquals(radius / 3, ring(radar, bb.getChildAt(0)), 2);
		assertEquals(6 * radius / 7, ring(radar, bb.getChildAt(1)), 2);

		radar.findViewById(R.id.btnStart).performClick();
		assertEquals("再次发布", text(radar, R.id.btnStart));
		// The button flips to 再次发布 at once, but the server's stopped flag and the radar's thread
		// flag settle later, so the test polls for both.
		waitUntil("stopped", radar, latest(me), true);
		radar.findViewById(R.id.btnStart).performClick();
		assertEquals("停止", text(radar, R.id.btnStart));
		waitUntil("published again", radar, latest(me), false);

		// The back key asks the same question as the 取消约会 button: the negative answer keeps the
		// radar open, the positive one cancels the promise on the server.
		radar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("您真的取消约会了吗？", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(radar.isFinishing());
		click(radar, "取消约会");
		answer("您真的取消约会了吗？", DialogInterface.BUTTON_POSITIVE);
		waitFinishing(radar);
		assertTrue(latest(me).cancelled);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void radarKeepsTheSpotOfEachJoinerOnOneRing() throws Exception {
		Peer me = maker();
		final radarActivity radar = publish(me);
		int id = latest(me).promiseID;
		// Seven joiners at one distance make the radar place several avatars on the same ring.
		for (int i = 0; i < 7; i++)
			join(LAT + 0.03, "30", id);
		final FrameLayout bb = (FrameLayout) radar.findViewById(R.id.r_bb);
		waitFor("seven joiners on the radar", new Callable<Boolean>() {
			public Boolean call() {
				return bb.getChildCount() == 7;
			}
		});
		float density = radar.getResources().getDisplayMetrics().density;
		for (int i = 0; i < 7; i++) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bb.getChildAt(i).getLayoutParams();
			// Each avatar view carries its spot as a RectF tag, which must match the margins it
			// was laid out with, within a pixel.
			RectF spot = (RectF) bb.getChildAt(i).getTag();
			assertEquals(lp.leftMargin, spot.left, 1);
			assertEquals(lp.topMargin, spot.top, 1);
			// At xhdpi the density is 2, so each spot is 60 by 84 pixels.
			assertEquals(30 * density, spot.width(), 0.01);
			assertEquals(42 * density, spot.height(), 0.01);
		}
	}

	@Test
	public void pickAJoinerAndPayFromTheBalance() throws Exception {
		Peer me = maker();
		// With 100 on the account and a price of 30, the balance covers it and 70 must remain.
		server.users.get(me.userID).money = 100;
		radarActivity radar = publish(me);
		Peer joiner = join(LAT + 0.01, "30", latest(me).promiseID);
		payActivity pay = pay(radar);
		assertEquals("TA的赴约价格：30.00元", text(pay, R.id.tvPrice));
		assertEquals("您的账号余额为100.00元.", text(pay, R.id.tvRemainPrice));

		pay.findViewById(R.id.btnRemain).performClick();
		answer("您将使用账号余额支付对方费用。", DialogInterface.BUTTON_POSITIVE);
		paySuccessActivity done = next(pay, paySuccessActivity.class);
		assertEquals("支付成功", text(done, R.id.tvTitle));
		assertTrue(pay.isFinishing());
		assertEquals(70.0, server.users.get(me.userID).money, 0.001);
		StubServer.Promise q = latest(me);
		// Paying moves the promise to state 2 and records the chosen joiner as partner.
		assertEquals(2, q.state);
		assertEquals(joiner.userID, q.partnerID);

		// Leaving the success screen also finishes the radar and the joiner's page behind it.
		done.findViewById(R.id.llBack).performClick();
		assertTrue(done.isFinishing());
		waitFinishing(radar);
		waitFinishing(detail);
	}

	@Test
	public void aShortBalanceShowsWhatIsDueAndAlipayMustPayIt() throws Exception {
		Peer me = maker();
		server.users.get(me.userID).money = 10;
		radarActivity radar = publish(me);
		join(LAT + 0.01, "30", latest(me).promiseID);
		payActivity pay = pay(radar);
		// With 10 on the account and a price of 30, 30 − 10 = 20 is shown as still due and the
		// balance button is hidden.
		assertEquals("您的账号余额为10.00元，您还需支付20.00元", text(pay, R.id.tvRemainPrice));
		assertEquals(View.GONE, pay.findViewById(R.id.btnRemain).getVisibility());

		// No PayTask result is set yet, so this attempt fails and the promise stays in state 0.
		click(pay, "支付宝支付");
		toastIs("支付失败");
		assertEquals(0, latest(me).state);

		// After payNotice with the 20.00 due and a set PayTask result, the second tap pays, the
		// promise reaches state 2 and the balance is used up to 0.
		payNotice(me.userID, "20.00");
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		click(pay, "支付宝支付");
		next(pay, paySuccessActivity.class);
		assertEquals(2, latest(me).state);
		assertEquals(0.0, server.users.get(me.userID).money, 0.001);
	}

	// ---- helpers

	/** A registered user with a photo, a nickname and a sex, who has not agreed to the terms yet. */
	Peer maker() throws Exception {
		return complete(peer(LAT, LNG), "发起人", 1, "0");
	}

	/** A user at lat (north of the maker) asking price, who joins the promise. */
	Peer join(double lat, String price, int promiseID) throws Exception {
		// Joiners get sex 2 where the maker has 1, plus the given asking price; the join must
		// answer status "1".
		Peer p = complete(peer(lat, LNG), "应约人", 2, price);
		assertEquals("1", call(p.token, "setPromiseJoin", "promiseID", "" + promiseID).getString("status"));
		return p;
	}

	/**
	 * Stops on the purpose screen with 我想去TA那里 and 女 chosen, so each caller picks its own purpose.
	 */
	faqiyuehui4Activity purposeScreen(Peer me) throws Exception {
		MainActivity main = login(me.phone, "123456");
		faqiyuehui2Activity f2 = next(agree(main, "发起"), faqiyuehui2Activity.class);
		click(f2, "我想去TA那里");
		faqiyuehui3Activity f3 = next(f2, faqiyuehui3Activity.class);
		click(f3, "女");
		return next(f3, faqiyuehui4Activity.class);
	}

	radarActivity publish(Peer me) throws Exception {
		faqiyuehui4Activity f4 = purposeScreen(me);
		f4.findViewById(R.id.tvType1).performClick();
		click(f4, "发布");
		return next(f4, radarActivity.class);
	}

	/** From the radar: the joiner's avatar, then 约TA on their page; the pay screen with the balance read. */
	payActivity pay(radarActivity radar) throws Exception {
		final FrameLayout bb = (FrameLayout) radar.findViewById(R.id.r_bb);
		// Waits for exactly one avatar, so callers must add a single joiner.
		waitFor("a joiner on the radar", new Callable<Boolean>() {
			public Boolean call() {
				return bb.getChildCount() == 1;
			}
		});
		bb.getChildAt(0).findViewById(R.id.secCamera).performClick();
		detail = next(radar, friendDetailActivity.class);
		assertEquals("约TA", text(detail, R.id.btnAgree));
		assertEquals("30.00元", text(detail, R.id.tvPrice));
		detail.findViewById(R.id.btnAgree).performClick();
		final payActivity pay = next(detail, payActivity.class);
		// The balance line fills in after the pay screen opens, so the helper waits for non-empty
		// text before returning.
		waitFor("the balance", new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.tvRemainPrice).length() > 0;
			}
		});
		return pay;
	}

	StubServer.Promise latest(Peer maker) {
		// The last matching record in the server's list is the maker's newest promise; the
		// assertion fails the test when the maker has none.
		StubServer.Promise last = null;
		for (StubServer.Promise q : server.promises)
			if (q.makerID == maker.userID)
				last = q;
		assertNotNull(last);
		return last;
	}

	static void waitUntil(String what, final radarActivity radar, final StubServer.Promise q, final boolean stopped) throws Exception {
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				// Done only when the promise's stopped flag equals stopped and the radar's worker
				// flag has dropped.
				return q.stopped == stopped && !radar.getThread_flag();
			}
		});
	}

	/** How far the item's avatar sits from the drawn radar's centre (r_bb and the radar share f_radar). */
	static double ring(radarActivity radar, View item) {
		View r = radar.findViewById(R.id.radarView);
		float density = radar.getResources().getDisplayMetrics().density;
		// 15 and 21 dp are half of the 30 by 42 dp avatar spot, so this measures from the spot's
		// centre (30 and 42 pixels at density 2) to the radar view's centre.
		return Math.hypot(item.getLeft() + 15 * density - (r.getLeft() + r.getWidth() / 2f),
				item.getTop() + 21 * density - (r.getTop() + r.getHeight() / 2f));
	}
}
