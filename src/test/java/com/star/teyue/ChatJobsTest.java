/*
 * Robolectric tests that drive the app's chat screens against the in-process stub server and then
 * check both what the screens show and what the server recorded. Each test makes its users with
 * user(), has one of them send through the client API with say(), logs the other in and walks the
 * UI through helpers such as friends(), chat(), sheet() and menu(). The waiting helpers poll
 * rather than step once, because loads and uploads finish off the main thread. The static picture
 * count and the fake microphone are shared across tests, so they are reset before and after each
 * one.
 */
package com.star.teyue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.controll.MyHttpConnection;
import com.selrivo.items.MessageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.selrivo.baidumap.LocationOverlayActivity;
import org.selrivo.util.FileContainer;
import org.selrivo.util.FileSelectorActivity;

import stubserver.StubServer;

/** The chat jobs: the friends tab, deciding in the chat, the chat's messages and menu, complaints. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppCase {

	@Before
	public void noPicturesHeld() {
		// what a fresh process has; the Moments composer leaves its count here until it is destroyed
		FileContainer.m_cSelImages = 0;
	}

	@After
	public void quietMicrophone() {
		// The tone source installed by the voice test would otherwise be what every later
		// recording hears.
		ShadowAudioRecord.clearSource();
	}

	/** A user with a photo, a nickname and a price, logged in on their own phone. */
	static Peer user(String nick, int sex) throws Exception {
		// Every user is placed at the same coordinates and asks "10", which matches the "10.00元"
		// the radar shows later.
		return complete(peer(23.13, 113.27), nick, sex, "10");
	}

	/** from's phone sends a text message to to. */
	static void say(Peer from, Peer to, String text) throws Exception {
		// Status "1" is what an accepted send returns; after a block the same call returns "-1"
		// (see the block test), so this helper fails fast if a sender is refused.
		assertEquals("1", call(from.token, "sendMessage", "coupleID", "" + to.userID, "content", text, "fileType", "1", "bigo", "")
				.getString("status"));
	}

	/**
	 * Copies under the server's lock, so the stub server can't change the list while it is read;
	 * the copy keeps the server's order, which the tests index into (get(0) is the oldest).
	 */
	static ArrayList<StubServer.Message> messages(long from, long to) {
		ArrayList<StubServer.Message> l = new ArrayList<StubServer.Message>();
		synchronized (server) {
			for (StubServer.Message m : server.messages)
				if (m.fromID == from && m.toID == to)
					l.add(m);
		}
		return l;
	}

	static void waitForMessages(final long from, final long to, final int n) throws Exception {
		waitFor(n + " messages on the server", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly n, so an extra or duplicated message never satisfies the wait.
				return messages(from, to).size() == n;
			}
		});
	}

	/** The text of id under row while it is visible, else null. */
	static String visibleText(View row, int id) {
		View v = row.findViewById(id);
		// GONE and INVISIBLE both give null, so a hidden unread tip reads as null rather than an
		// old number.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	static void shows(final ListView list, final int rows) throws Exception {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// rows counts only data rows. With one header and no footer, rows 2 needs an
				// adapter count of 3 and 3 laid-out children, which is why data rows are read from
				// child 1 on.
				return list.getAdapter().getCount() == rows + list.getHeaderViewsCount() + list.getFooterViewsCount()
						&& list.getChildCount() == list.getAdapter().getCount();
			}
		});
	}

	/** Drawer "约会信息", then the "我的好友" tab, until it lists rows chats. */
	ListView friends(MainActivity main, int rows) throws Exception {
		main.findViewById(R.id.l_yuehuixinxi).performClick();
		// The drawer item starts the info screen; the friends list lives in its second tab page.
		FragmentActivity info = (FragmentActivity) next(main, yuehuixinxiActivity.class);
		ViewGroup strip = (ViewGroup) ((ViewGroup) info.findViewById(R.id.tabs)).getChildAt(0);
		// Checking the title first means a reordered tab strip fails here rather than in a wrong
		// list.
		assertEquals("我的好友", ((TextView) strip.getChildAt(1)).getText().toString());
		strip.getChildAt(1).performClick();
		ListView list = (ListView) page(info, 1).findViewById(R.id.lvList);
		shows(list, rows);
		return list;
	}

	/** other says hello; me logs in and opens their chat from the friends tab. */
	chattingActivity chat(Peer me, Peer other) throws Exception {
		// This greeting makes other the only friends row, so friends(..., 1) can pass and child 1
		// is their chat; every chat opened this way therefore starts with one message.
		say(other, me, "你好");
		ListView list = friends(login(me.phone, "123456"), 1);
		// Position 1, not 0, because the list has a header at position 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		return next((Activity) list.getContext(), chattingActivity.class);
	}

	/** The ActionSheetActivity from started, answered with the item titled title. */
	static void sheet(Activity from, String title) throws Exception {
		Activity sheet = next(from, ActionSheetActivity.class);
		click(sheet, title);
		// The sheet must finish before back() returns control to from; the pick is only delivered
		// once it does.
		waitFinishing(sheet);
		back(from, sheet);
	}

	@Test
	public void friendsTabListsChatsWithUnreadCountsAndSwipeMenu() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2), li = user("小丽", 2);
		// 小丽 writes first and 小红 last, so 小红 on top with her latest "在吗" and a tip of 2 shows the
		// newest chat leads and unread counts are kept per friend.
		say(li, me, "早上好");
		say(hong, me, "你好");
		say(hong, me, "在吗");

		ListView list = friends(login(me.phone, "123456"), 2);
		View first = list.getChildAt(1), second = list.getChildAt(2);
		assertEquals("小红", visibleText(first, R.id.tvItemTitle));
		assertEquals("在吗", visibleText(first, R.id.tvItemContent));
		assertEquals("2", visibleText(first, R.id.tvItemTip));
		assertEquals("小丽", visibleText(second, R.id.tvItemTitle));

		// swipe 小丽's row open and delete it (on this phone only)
		swipeLeft(list, second);
		click(second, "删除");
		// Only 小红's row remains, still at child 1, which the next click relies on.
		shows(list, 1);

		list.performItemClick(first, 1, 0);
		chattingActivity chat = next((Activity) list.getContext(), chattingActivity.class);
		assertEquals("小红", visibleText(chat.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(2, chat.adapter.getCount());
		// A plain friend chat has no decision bar; that bar appears only for date chats.
		assertFalse(chat.llNotify.isShown());
		// Opening the chat is what marks 小红's messages delivered on the server.
		for (StubServer.Message m : messages(hong.userID, me.userID))
			assertTrue(m.delivered);
		// Back in the list the unread tip is gone once the chat has been read.
		assertEquals(null, visibleText(list.getChildAt(1), R.id.tvItemTip));
	}

	@Test
	public void aSearchTypedWhileAChatOpensKeepsTheTappedChat() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2), li = user("小丽", 2);
		say(li, me, "早上好");
		say(hong, me, "你好");

		ListView list = friends(login(me.phone, "123456"), 2);
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The tap shows a dialog while the chat loads; cancelling it and typing a filter before
		// the chat starts must not change which chat opens.
		ShadowDialog.getLatestDialog().cancel();
		((EditText) page((FragmentActivity) list.getContext(), 1).findViewById(R.id.searchText)).setText("丽");
		chattingActivity chat = next((Activity) list.getContext(), chattingActivity.class);
		assertEquals("小红", visibleText(chat.getWindow().getDecorView(), R.id.tvTitle));
	}

	static void swipeLeft(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the right edge at the row's middle height.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 60 px, 10 ms apart, then the up at 600 px left, a fast and long enough drag
		// to open the row's swipe menu.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
	}

	@Test
	public void textAndEmojiMessagesAndAFailedSend() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		chattingActivity chat = chat(me, hong);
		EditText input = (EditText) chat.findViewById(R.id.chatbarInput);
		// "[微笑]" is an emoji code: the server keeps the raw text, while the bubble renders it as
		// one ImageSpan.
		input.setText("晚上见[微笑]");
		chat.findViewById(R.id.chatbarSend).performClick();
		// Two items: the greeting chat() sent and this message.
		sent(chat, 2);
		assertEquals("晚上见[微笑]", messages(me.userID, hong.userID).get(0).content);
		assertEquals("", input.getText().toString());
		// Position 1 is the message just sent; position 0 is the greeting.
		View row = chat.adapter.getView(1, null, chat.actualListView);
		TextView bubble = (TextView) row.findViewById(R.id.tvMyContent);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);

		// 小红 blocks me: the next message is refused, shown as failed and taken out of the chat
		call(hong.token, "cancelFriend", "coupleID", "" + me.userID);
		input.setText("还在吗");
		ShadowToast.reset();
		chat.findViewById(R.id.chatbarSend).performClick();
		assertEquals("发送失败！", toast());
		// The refused message is taken back out, so the count stays at 2.
		assertEquals(2, chat.adapter.getCount());
		// Only the first message reached the server.
		assertEquals(1, messages(me.userID, hong.userID).size());
	}

	/** Drawer "我的约会", the tab, and "和TA聊天" on its only row. */
	chattingActivity chatFromMyDates(Peer me, final int tab) throws Exception {
		MainActivity main = login(me.phone, "123456");
		main.findViewById(R.id.l_wodeyuehui).performClick();
		final FragmentActivity dates = (FragmentActivity) next(main, wodeyuehuiActivity.class);
		((ViewGroup) ((ViewGroup) dates.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
		waitFor("the date's row", new Callable<Boolean>() {
			public Boolean call() {
				// idle() on each poll lets the tab's load post its rows to the main thread.
				idle();
				return find(page(dates, tab), "和TA聊天") != null;
			}
		});
		click(page(dates, tab), "和TA聊天");
		return next(dates, chattingActivity.class);
	}

	@Test
	public void makerChangesPartnerInChatAndGoesBackToTheRadar() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2), li = user("小丽", 2);
		// Gives the maker a balance of 100, checked later to show the change of partner costs
		// nothing.
		payNotice(me.userID, "100");
		// match returns the promise's ID, used to read its state from the server.
		int id = match(me, hong, li);
		chattingActivity chat = chatFromMyDates(me, 0);
		assertTrue(chat.llNotify.isShown());
		View top = chat.getWindow().getDecorView();
		assertEquals("您确定约TA吗?", visibleText(top, R.id.tvNotify));
		assertEquals("就TA了", visibleText(top, R.id.btnView));
		assertEquals("换一个", visibleText(top, R.id.btnIgnore));
		// "换一个" asks for a confirmation before anything changes.
		chat.findViewById(R.id.btnIgnore).performClick();
		answer("您真的不约TA吗？", DialogInterface.BUTTON_POSITIVE);

		final Activity radar = next(chat, radarActivity.class);
		waitFor("小丽 on the radar", new Callable<Boolean>() {
			public Boolean call() {
				// The radar shows secCamera once it has a candidate, here 小丽.
				return radar.findViewById(R.id.secCamera) != null;
			}
		});
		assertEquals("10.00元", visibleText(radar.getWindow().getDecorView(), R.id.t_money));
		// The chat finishes when the radar opens, so back does not return to the old partner.
		assertTrue(chat.isFinishing());
		// The first promise ends in state 6, the same state the attendee's refusal leaves.
		assertEquals(6, promiseOf(id).state);
		assertEquals(100, server.users.get(me.userID).money, 0.001);
		// The new promise's ID is read from the saved history under "promiseID".
		StubServer.Promise again = promiseOf(Integer.parseInt(myglobal.readHistory("promiseID")));
		assertEquals(0, again.state);
		assertEquals(me.userID, again.makerID);
		// 小丽's join is moved onto the new promise rather than left on the old one.
		for (StubServer.Join j : server.joins)
			if (j.joinerID == li.userID)
				assertEquals(again.promiseID, j.promiseID);
	}

	@Test
	public void attendeeOpensChatFromMyDatesAndAgrees() throws Exception {
		Peer me = user("小红", 2), ming = user("小明", 1);
		payNotice(ming.userID, "100");
		int id = match(ming, me);
		// This message is why the attendee's chat shows exactly one item.
		say(ming, me, "周六见");
		chattingActivity chat = chatFromMyDates(me, 1);
		View top = chat.getWindow().getDecorView();
		assertEquals("小明", visibleText(top, R.id.tvTitle));
		assertEquals(1, chat.adapter.getCount());
		// The attendee sees a different question and swapped labels: "是的" on btnView and "不了" on
		// btnIgnore.
		assertEquals("您确定赴约吗?", visibleText(top, R.id.tvNotify));
		assertEquals("不了", visibleText(top, R.id.btnIgnore));
		assertEquals("是的", visibleText(top, R.id.btnView));

		chat.findViewById(R.id.btnView).performClick();
		waitFor("the bar to hide", new Callable<Boolean>() {
			public Boolean call() {
				return !chat.llNotify.isShown();
			}
		});
		// Agreeing marks the joiner's answer on the promise, hides the bar and keeps the chat
		// open.
		assertTrue(promiseOf(id).joinerAnswered);
		assertFalse(chat.isFinishing());
	}

	@Test
	public void attendeeDeclinesInChat() throws Exception {
		Peer me = user("小红", 2), ming = user("小明", 1);
		payNotice(ming.userID, "100");
		int id = match(ming, me);
		chattingActivity chat = chatFromMyDates(me, 1);
		chat.findViewById(R.id.btnIgnore).performClick();
		answer("您真的不去赴约了？", DialogInterface.BUTTON_POSITIVE);
		// Declining closes the chat and starts no other screen, unlike the maker's "换一个".
		waitFinishing(chat);
		assertEquals(null, shadowOf(chat).getNextStartedActivity());
		assertEquals(6, promiseOf(id).state);
		// The maker's balance is untouched by the attendee's refusal.
		assertEquals(100, server.users.get(ming.userID).money, 0.001);
	}

	/** Waits until the chat shows n messages, none of them still uploading. */
	static void sent(final chattingActivity chat, final int n) throws Exception {
		waitFor(n + " messages in the chat", new Callable<Boolean>() {
			public Boolean call() {
				// A message still uploading counts as not sent, so a right count alone is not
				// enough.
				if (chat.arrayMessage.size() != n)
					return false;
				for (MessageItem m : chat.arrayMessage)
					if (m.isBeingUpload())
						return false;
				return true;
			}
		});
	}

	@Test
	public void photosPickedLocallyOrTakenAreSentOneByOneAndOpenInTheViewer() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		// Two pictures on the phone for the picker to show in its first two cells.
		jpeg("a.jpg");
		jpeg("b.jpg");
		chattingActivity chat = chat(me, hong);
		// a user tapped in Moments (or a comment written there) is left in param1
		myglobal.param1 = "" + hong.userID;
		ShadowToast.reset();
		chat.findViewById(R.id.chatbarAdd).performClick();
		sheet(chat, "选择本地图片");
		Activity picker = next(chat, FileSelectorActivity.class);
		idle();
		GridView grid = (GridView) picker.findViewById(R.id.fsGrid);
		grid.getChildAt(0).findViewById(R.id.fsCheck).performClick();
		grid.getChildAt(1).findViewById(R.id.fsCheck).performClick();
		// Two picked of a limit of 20; this relies on m_cSelImages starting at zero.
		assertEquals("完成(2/20)", visibleText(picker.getWindow().getDecorView(), R.id.fsDone));
		picker.findViewById(R.id.fsDone).performClick();
		back(chat, picker);
		// Three items: the greeting and the two photos.
		sent(chat, 3);
		// The server gets both photos, each as its own message.
		waitForMessages(me.userID, hong.userID, 2);
		assertEquals(null, ShadowToast.getLatestToast());

		chat.findViewById(R.id.chatbarAdd).performClick();
		sheet(chat, "拍  照");
		Intent camera = started(chat);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		byte[] shot = jpeg();
		// Writes the shot to the EXTRA_OUTPUT Uri the way a camera app would; the empty result
		// Intent then carries no data, so the photo is read from that Uri.
		OutputStream out = myglobal.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(shot);
		out.close();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		sent(chat, 4);
		for (StubServer.Message m : messages(me.userID, hong.userID)) {
			assertEquals(2, m.fileType);
			assertTrue(server.files.get(m.content).length > 0);
		}
		// Index 2 is the camera shot, stored on the server at its full length.
		assertEquals(shot.length, server.files.get(messages(me.userID, hong.userID).get(2).content).length);

		// Adapter position 2 is the second photo, since the greeting is at 0; the viewer gets all
		// three photos and "1" as its place.
		chat.adapter.getView(2, null, chat.actualListView).findViewById(R.id.ivMySendPhoto).performClick();
		Activity viewer = next(chat, ImageViewActivity1.class);
		assertEquals(3, viewer.getIntent().getStringArrayListExtra("arrImgName").size());
		assertEquals("1", viewer.getIntent().getStringExtra("img_pos"));
	}

	/**
	 * A negative y lands above the view, which is how a slide up off the button is simulated.
	 */
	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** ms on the looper's clock; the recording's length is measured on the wall clock, so with real time too. */
	static void hold(long ms, boolean real) throws Exception {
		// Steps of 50 ms; hold(1300, true) makes 26 steps, advancing the looper 1.3 s and also
		// sleeping about 1.3 s of wall time.
		for (long i = 0; i < ms; i += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (real)
				Thread.sleep(50);
		}
	}

	@Test
	public void voiceIsRecordedWhileHeldAndAReceivedOnePlays() throws Exception {
		// the microphone hears a tone, in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long n = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				// A 440 Hz sine at 8000 samples a second with amplitude 6000; n carries the phase
				// across calls.
				for (int i = 0; i < size; i++, n++)
					data[offset + i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * n / 8000));
				try {
					// 8000 samples a second is 8 a millisecond, so 1600 samples sleep 200 ms and
					// reads arrive at the pace of a real microphone.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		Peer me = user("小明", 1), hong = user("小红", 2);
		// Sent by raw HTTP because say() can't attach a file; fileType 3 is the voice kind
		// asserted below.
		HttpPost post = new HttpPost(server.base() + "/promise/clientAPI/sendMessage");
		post.setEntity(MultipartEntityBuilder.create().addTextBody("token", hong.token).addTextBody("coupleID", "" + me.userID)
				.addTextBody("content", "").addTextBody("fileType", "3").addTextBody("bigo", "3")
				.addBinaryBody("file", new byte[] { (byte) 0xff, (byte) 0xfb, 0x10, 0 }, ContentType.create("audio/mpeg"), "v.mp3").build());
		// The reply is not read; chat() below then adds the greeting, so 小红's voice is item 0.
		new DefaultHttpClient().execute(post);
		final chattingActivity chat = chat(me, hong);
		// The toggle swaps the text bar for the hold-to-talk button.
		chat.findViewById(R.id.chatbarToggle).performClick();
		View mic = chat.findViewById(R.id.chatbarVoice);
		assertTrue(mic.isShown());

		ShadowToast.reset();
		touch(mic, MotionEvent.ACTION_DOWN, 10);
		touch(mic, MotionEvent.ACTION_UP, 10);
		// Press and release with no time between is refused as too short.
		assertEquals("说话时间太短！", toast());

		touch(mic, MotionEvent.ACTION_DOWN, 10);
		idle();
		assertEquals("手指上滑，取消发送", visibleText(chat.getWindow().getDecorView(), R.id.tvText));
		// Releasing 100 px above the button cancels instead of sending.
		touch(mic, MotionEvent.ACTION_UP, -100);
		idle();
		assertTrue(chat.findViewById(R.id.ivCancel).isShown());
		hold(1200, false);
		// 1.2 s of looper time is enough for the cancelled overlay to hide.
		assertFalse(chat.findViewById(R.id.sec_recording).isShown());

		touch(mic, MotionEvent.ACTION_DOWN, 10);
		// Real time here too, since the length is measured on the wall clock; 1.3 s clears the
		// too-short check.
		hold(1300, true);
		assertTrue(chat.findViewById(R.id.sec_recording).isShown());
		touch(mic, MotionEvent.ACTION_UP, 10);
		hold(400, true);
		// The first hold lets the recorder stop in real time, the second lets the upload post its
		// result.
		hold(1000, false);
		// Three items: 小红's voice, the greeting and my recording.
		sent(chat, 3);
		ArrayList<StubServer.Message> mine = messages(me.userID, hong.userID);
		assertEquals(1, mine.size());
		assertEquals(3, mine.get(0).fileType);
		// bigo holds a whole number of at least 1 for a recording over a second.
		assertTrue(Integer.parseInt(mine.get(0).bigo) >= 1);
		byte[] mp3 = server.files.get(mine.get(0).content);
		// Over 1000 bytes and checked on its first byte, so an empty or header-only file fails.
		assertTrue(mp3.length > 1000 && (mp3[0] & 0xff) == 0xff);

		// 小红's voice: tapping it plays it and takes off its "not heard" dot
		String url = MyHttpConnection.server_img + chat.arrayMessage.get(0).getcontent();
		// MediaInfo(3000, 0): a 3000 ms clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View row = chat.adapter.getView(0, null, chat.actualListView);
		assertTrue(row.findViewById(R.id.ivdot).getVisibility() == View.VISIBLE);
		row.findViewById(R.id.ivOtherVoice).performClick();
		assertTrue(chat.arrayMessage.get(0).isPlaying());
		// Rebuilt so the row reflects the playing state rather than the view bound before the tap.
		row = chat.adapter.getView(0, null, chat.actualListView);
		assertTrue(((ImageView) row.findViewById(R.id.ivOtherVoice)).getDrawable() instanceof AnimationDrawable);
		assertEquals(View.GONE, row.findViewById(R.id.ivdot).getVisibility());
		// 3200 ms passes the clip's 3000 ms end.
		hold(3200, false);
		assertFalse(chat.arrayMessage.get(0).isPlaying());

		// from a slow source the tap returns at once, and the clip plays when it is ready
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 5000));
		long before = SystemClock.uptimeMillis();
		row.findViewById(R.id.ivOtherVoice).performClick();
		// Under a second proves preparing does not block the tap on the main thread.
		assertTrue(SystemClock.uptimeMillis() - before < 1000);
		assertTrue(chat.arrayMessage.get(0).isPlaying());
		// 8200 ms covers 5000 of preparing plus 3000 of playing.
		hold(8200, false);
		assertFalse(chat.arrayMessage.get(0).isPlaying());
	}

	@Test
	public void locationIsSentOnceThereIsAFixAndOpensOnTheMap() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		chattingActivity chat = chat(me, hong);
		ShadowToast.reset();
		chat.findViewById(R.id.chatbarAdd).performClick();
		sheet(chat, "位置");
		// With no fix yet the sheet pick is refused with a toast and nothing is sent.
		assertEquals("还没获取位置！", toast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		fix.setTime(System.currentTimeMillis());
		// The fix goes through the shadow LocationManager; idle() lets its listener run before the
		// next try.
		shadowOf((LocationManager) myglobal.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		chat.findViewById(R.id.chatbarAdd).performClick();
		sheet(chat, "位置");
		sent(chat, 2);
		// A location is sent as "latitude,longitude" text with fileType 4.
		assertEquals("23.1291,113.2644", messages(me.userID, hong.userID).get(0).content);
		assertEquals(4, messages(me.userID, hong.userID).get(0).fileType);

		// Position 1 is my location message; opening it passes the latitude on to the map screen.
		chat.adapter.getView(1, null, chat.actualListView).findViewById(R.id.myPositionLayout).performClick();
		Activity map = next(chat, LocationOverlayActivity.class);
		assertEquals("我的位置", visibleText(map.getWindow().getDecorView(), R.id.locTitle));
		assertEquals(23.1291, map.getIntent().getDoubleExtra("latitude", 0), 1e-6);
	}

	static View menu(chattingActivity chat, int item) {
		// Each call reopens the popup, so several items can be used in one chat.
		chat.findViewById(R.id.loOption).performClick();
		View v = chat.myPopUpWindow.getContentView().findViewById(item);
		v.performClick();
		// idle() lets the item's work post its results before the caller checks.
		idle();
		return v;
	}

	@Test
	public void chatMenuOpensTaPageClearsHistorySetsBackgroundAndBlocks() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		File pic = jpeg("bg.jpg");
		final chattingActivity chat = chat(me, hong);
		menu(chat, R.id.tvTaPage);
		Activity page = next(chat, friendDetailActivity.class);
		assertEquals("小红", visibleText(page.getWindow().getDecorView(), R.id.tvName));

		ShadowToast.reset();
		// Clearing empties this chat and hides the messages for me on the server without deleting
		// them.
		menu(chat, R.id.tvClear);
		assertEquals("清空记录成功！", toast());
		assertEquals(0, chat.adapter.getCount());
		assertTrue(messages(hong.userID, me.userID).get(0).hiddenFor.contains(me.userID));

		menu(chat, R.id.tvBackg);
		sheet(chat, "选择本地图片");
		Intent gallery = started(chat);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery result carries the picture's file Uri in its data.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		assertTrue(chat.lvList.getBackground() instanceof BitmapDrawable);
		// The background is kept as a copy whose path is saved under "chatImgBackg", the same size
		// as the picked picture.
		assertEquals(pic.length(), new File(myglobal.readHistory("chatImgBackg")).length());

		menu(chat, R.id.tvSendStop);
		answer("你将不再收到对方的信息。", DialogInterface.BUTTON_POSITIVE);
		waitFinishing(chat);
		// Once blocked, 小红's sends are refused with "-1".
		assertEquals("-1", call(hong.token, "sendMessage", "coupleID", "" + me.userID, "content", "在吗", "fileType", "1", "bigo", "")
				.getString("status"));
	}

	@Test
	public void complaintNeedsAReasonAndPhotosThenUploadsThem() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		jpeg("a.jpg");
		jpeg("b.jpg");
		chattingActivity chat = chat(me, hong);
		menu(chat, R.id.tvReport);
		final Activity report = next(chat, tousuActivity.class);
		ShadowToast.reset();
		// The reason is checked before the photos, so an empty form reports the reason first.
		click(report, "提交");
		assertEquals("请输入投诉原因！", toast());
		((EditText) report.findViewById(R.id.etContent)).setText("骚扰我");
		click(report, "提交");
		assertEquals("请上传至少一张照片！", toast());

		GridView grid = (GridView) report.findViewById(R.id.gvGrid);
		// Cell 0 of the complaint grid opens the multi-image picker.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity picker = next(report, MultiImageSelectorActivity.class);
		idle();
		GridView images = find(picker.getWindow().getDecorView(), GridView.class);
		images.performItemClick(images.getChildAt(1), 1, 1);
		images.performItemClick(images.getChildAt(2), 2, 2);
		// Two picked of a limit of 4.
		click(picker, "完成(2/4)");
		back(report, picker);
		ShadowToast.reset();
		click(report, "提交");
		assertEquals("投诉已提交，我们会尽快处理", toast());
		assertTrue(report.isFinishing());
		// The newest report is the one just submitted.
		StubServer.Report r = server.reports.get(server.reports.size() - 1);
		assertEquals(me.userID, r.reporterID);
		assertEquals(hong.userID, r.targetID);
		assertEquals("骚扰我", r.content);
		// The uploaded paths are joined by commas, one per picked photo.
		String[] paths = r.imgPath.split(",");
		assertEquals(2, paths.length);
		for (String path : paths)
			assertTrue(path.startsWith("uploads/report/") && server.files.containsKey(path));
	}

	@Test
	public void aBigComplaintPhotoIsSentAndStaysAsItIsOnThePhone() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		File big = jpeg("big.jpg");
		OutputStream out = new FileOutputStream(big, true);
		// Appends 700 KiB of zeros to make the picture big.
		out.write(new byte[700 * 1024]);
		out.close();
		// Dated a minute ahead, newer than the other pictures, so it is the one picked at place 0.
		big.setLastModified(System.currentTimeMillis() + 60000);
		byte[] before = Files.readAllBytes(big.toPath());
		tousuActivity report = complaint(me, hong, 0);
		click(report, "提交");
		assertEquals("投诉已提交，我们会尽快处理", toast());
		// The upload leaves the phone's file byte for byte as it was.
		assertArrayEquals(before, Files.readAllBytes(big.toPath()));
	}

	@Test
	public void aComplaintPhotoThatFailsToUploadStopsTheComplaint() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		File empty = jpeg("empty.jpg");
		// Truncated to zero bytes, so its upload fails.
		new FileOutputStream(empty).close();
		empty.setLastModified(System.currentTimeMillis() + 60000);
		// Dated between the empty picture and the rest, so the empty one is at place 0 and this
		// one at place 1.
		jpeg("good.jpg").setLastModified(System.currentTimeMillis() + 30000);
		int before = server.reports.size();
		tousuActivity report = complaint(me, hong, 0, 1);
		click(report, "提交");
		assertEquals("图片上传失败！", toast());
		// A failed photo stops the whole complaint: the screen stays open and no report is filed.
		assertFalse(report.isFinishing());
		assertEquals(before, server.reports.size());
	}

	/** The chat's 举报 with a reason and the pictures picked at the given places. */
	tousuActivity complaint(Peer me, Peer hong, int... at) throws Exception {
		chattingActivity chat = chat(me, hong);
		menu(chat, R.id.tvReport);
		tousuActivity report = next(chat, tousuActivity.class);
		((EditText) report.findViewById(R.id.etContent)).setText("骚扰我");
		GridView grid = (GridView) report.findViewById(R.id.gvGrid);
		// Cell 0 opens the picker; pick() then chooses the cells at the given places.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		pick(report, at);
		return report;
	}

	/** The push service hands on a new-message notice, as it does for hong's last message to me. */
	void push(Peer hong, Peer me) {
		ArrayList<StubServer.Message> l = messages(hong.userID, me.userID);
		// Uses the newest message's ID, so it must come after the say() it announces.
		push(3, hong.userID, l.get(l.size() - 1).msgID);
	}

	@Test
	public void pushedMessagesUpdateTheFriendsListAndAppearInTheOpenChat() throws Exception {
		Peer me = user("小明", 1), hong = user("小红", 2);
		say(hong, me, "你好");
		final ListView list = friends(login(me.phone, "123456"), 1);
		assertEquals("1", visibleText(list.getChildAt(1), R.id.tvItemTip));
		say(hong, me, "在吗");
		// Without the push the list would not reload; the wait shows the count rising to 2.
		push(hong, me);
		waitFor("the list to reload", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(visibleText(list.getChildAt(1), R.id.tvItemTip));
			}
		});
		assertEquals("在吗", visibleText(list.getChildAt(1), R.id.tvItemContent));

		list.performItemClick(list.getChildAt(1), 1, 0);
		final chattingActivity chat = next((Activity) list.getContext(), chattingActivity.class);
		// Both earlier messages load when the chat opens.
		assertEquals(2, chat.adapter.getCount());
		say(hong, me, "晚安");
		push(hong, me);
		waitFor("the message in the chat", new Callable<Boolean>() {
			public Boolean call() {
				return chat.adapter.getCount() == 3;
			}
		});
		assertEquals("晚安", chat.arrayMessage.get(2).getcontent());
		assertFalse(chat.arrayMessage.get(2).isSendItem());
		waitFor("the message to be acknowledged", new Callable<Boolean>() {
			public Boolean call() {
				// The open chat acknowledges the pushed message, so it becomes delivered without
				// reopening.
				return messages(hong.userID, me.userID).get(2).delivered;
			}
		});
	}
}
