/*
 * Drives the friends' feed, albums, post detail, photo viewers and the copy dialog through
 * Robolectric against the stub server. Before each test a fresh user me is created; friend() makes
 * a friend by chatting, and posts, uploads, likes and reviews are made straight on the server
 * through call() and multipart(). The app, logged in as me, is then opened through dateInfo() and
 * feed(), and results are checked both in the views and in the server's actions, reviews, files
 * and users. Feed positions count the header first and then two rows per post, newest first, which
 * rowAt() resolves whether or not the row is on screen.
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.swu.pulltorefresh.PullToRefreshSwipeMenuListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.controll.MyGlobal;
import com.selrivo.crop.MyCropImage;
import com.star.teyue.friend.ActionPersonListActivity;
import com.star.teyue.friend.DongtaiActivity;
import com.star.teyue.friend.DynamicTextActivity;
import com.star.teyue.friend.SendDynamicActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.widget.TransQuestionDialog;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppCase {

	/**
	 * The logged-in user, rebuilt before every test, so no test sees another's posts or friends.
	 */
	Peer me;

	@Before
	public void setUpMe() throws Exception {
		// Every peer stands at the same spot, so distance plays no part in these tests.
		me = complete(peer(23.13, 113.26), "小明", 1, "100");
	}

	/** A user who has chatted with me, which makes us friends. */
	Peer friend(String nick) throws Exception {
		Peer f = complete(peer(23.13, 113.26), nick, 2, "100");
		// This first message from f to me is what makes the two friends; its status must be "1".
		assertEquals("1", call(f.token, "sendMessage", "coupleID", "" + me.userID, "content", "你好", "fileType", "1").getString("status"));
		return f;
	}

	/** A multipart call with a picture from p's phone, as its uploads are made; returns the reply. */
	static JSONObject multipart(Peer p, String name, String... keyValues) throws Exception {
		// The clock makes each request's boundary different.
		String b = "----feed" + System.nanoTime();
		StringBuilder head = new StringBuilder();
		// keyValues alternate name and value, each pair becoming one form-data part; an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2)
			head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + keyValues[i] + "\"\r\n\r\n" + keyValues[i + 1] + "\r\n");
		// The file part is always named file and typed as JPEG; the picture bytes follow these
		// headers directly.
		head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"1.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
		HttpURLConnection con = (HttpURLConnection) new URL(server.base() + "/promise/clientAPI/" + name).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = con.getOutputStream();
		out.write(head.toString().getBytes("UTF-8"));
		out.write(jpeg());
		// A boundary ending in two dashes closes the body.
		out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		out.close();
		// getInputStream throws on an error status, so a refused upload fails the test instead of
		// returning a reply.
		InputStream in = con.getInputStream();
		JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return reply;
	}

	/** A post image uploaded from p's phone (uploadFile kind 3); returns its path. */
	static String upload(Peer p) throws Exception {
		// The returned filePath is the stored path that a post's images list later names.
		return multipart(p, "uploadFile", "token", p.token, "kind", "3").getString("filePath");
	}

	/** A post from p's phone (createAction); returns its actionIdx. */
	static String post(Peer p, String content, String images) throws Exception {
		// images is a comma-joined list of uploaded paths, or empty for a text-only post.
		JSONObject r = call(p.token, "createAction", "userIdx", "" + p.userID, "tokenId", p.token, "content", content, "images", images,
				"permissionType", "1");
		assertEquals("1", r.getString("status"));
		return r.getString("actionIdx");
	}

	/** The app logged in as me, from the drawer's 约会信息 to its 朋友圈 button, with the first page shown. */
	DongtaiActivity feed() throws Exception {
		yuehuixinxiActivity info = dateInfo();
		info.findViewById(R.id.loOption).performClick();
		DongtaiActivity feed = next(info, DongtaiActivity.class);
		answered(feed);
		return feed;
	}

	/** The app logged in as me, at the drawer's 约会信息. */
	yuehuixinxiActivity dateInfo() throws Exception {
		MainActivity main = login(me.phone, "123456");
		// the home screen's version check, 2 s after it opens, answers first: replies share myglobal.strMsg
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		answered(main);
		main.findViewById(R.id.l_yuehuixinxi).performClick();
		return next(main, yuehuixinxiActivity.class);
	}

	static ListView list(DongtaiActivity feed) {
		return (ListView) feed.findViewById(R.id.lvList);
	}

	/** The row at position (headers included) as the list shows it: on screen, or else drawn as it would be. */
	static View rowAt(ListView lv, int position) {
		// Example: with position 5 first on screen, position 7 is child 2; a position outside the
		// shown range is built fresh by the adapter with no view to reuse.
		int i = position - lv.getFirstVisiblePosition();
		if (i >= 0 && i < lv.getChildCount())
			return lv.getChildAt(i);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Pulls the list down from its top and lets go. */
	static void pullDown(ListView lv) {
		// A press at y 100, twenty moves in 20-pixel steps down to 500 and a lift there: a
		// 400-pixel pull from the top of the list.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void job38_browseFriendsPostsRefreshAndLoadMore() throws Exception {
		Peer f = friend("小红");
		Peer stranger = complete(peer(23.13, 113.26), "路人", 2, "100");
		// The stranger is no friend of mine, so this post must not reach my feed.
		post(stranger, "陌生人的话", "");
		String first = post(f, "春游", upload(f) + "," + upload(f));
		call(me.token, "setActionPraise", "userIdx", "" + me.userID, "tokenId", me.token, "actionIdx", first, "type", "1");
		call(me.token, "createActionReview", "userIdx", "" + me.userID, "tokenId", me.token, "actionIdx", first, "content", "真好看");
		// Ten more posts plus ten comments by the author bring the first post to 11 comments and f
		// to 11 posts.
		for (int i = 1; i <= 10; i++) {
			call(f.token, "createActionReview", "userIdx", "" + f.userID, "tokenId", f.token, "actionIdx", first, "content", "谢谢" + i);
			post(f, "第" + i + "条", "");
		}

		final DongtaiActivity feed = feed();
		final ListView lv = list(feed);
		assertEquals("朋友圈", text(feed, R.id.tvTitle));
		headerShows(feed, "小明");
		// the header, then two rows a post (text; time, likes and comments): the newest 10 posts
		assertEquals(1 + 20, lv.getCount());
		assertEquals("第10条", text(rowAt(lv, 1), R.id.tvContent));
		assertEquals("小红", text(rowAt(lv, 1), R.id.tvUserName));

		post(f, "新的一条", "");
		pullDown(lv);
		waitFor("the refresh", new Callable<Boolean>() {
			public Boolean call() {
				return text(rowAt(lv, 1), R.id.tvContent).equals("新的一条");
			}
		});
		// After the refresh the first page holds 新的一条 and 第10条 to 第2条, so the next page adds 第1条
		// and 春游: four rows, 21 + 4 = 25.
		lv.smoothScrollToPosition(lv.getCount() - 1);
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() == 21 + 4;
			}
		});
		View top = rowAt(lv, 23), bottom = rowAt(lv, 24);
		assertEquals("春游", text(top, R.id.tvContent));
		// 春游 has two pictures, so the second image slot shows and the third is invisible but keeps
		// its space.
		assertEquals(View.VISIBLE, top.findViewById(R.id.ivAction2).getVisibility());
		assertEquals(View.INVISIBLE, top.findViewById(R.id.ivAction3).getVisibility());
		assertTrue(bottom.findViewById(R.id.ivLike).isSelected());
		assertEquals("小明: 真好看", text(bottom, R.id.tvComment));
		assertEquals(View.VISIBLE, bottom.findViewById(R.id.secEnd).getVisibility());
		// Of 11 comments, 10 show first with a link to all; the tap shows all 11 and turns the
		// link into 收起.
		assertEquals(10, ((ViewGroup) bottom.findViewById(R.id.secComments)).getChildCount());
		assertEquals("查看全部11条评论", text(bottom, R.id.tvCommentCollapse));
		bottom.findViewById(R.id.tvCommentCollapse).performClick();
		// The row is looked up again after the tap rather than reusing bottom.
		assertEquals("收起", text(rowAt(lv, 24), R.id.tvCommentCollapse));
		assertEquals(11, ((ViewGroup) rowAt(lv, 24).findViewById(R.id.secComments)).getChildCount());
	}

	@Test
	public void job38_aTappedDateEntryLeavesTheFeedWorking() throws Exception {
		Peer f = friend("小红");
		String theirs = post(f, "今天天气好", "");
		// Setting type 1 on the server's record turns this post into a date entry in the feed.
		action(post(f, "周末一起看电影", "")).type = 1;
		DongtaiActivity feed = feed();
		ListView lv = list(feed);
		// newest first: the date entry (rows 1, 2), then the post (rows 3, 4)
		rowAt(lv, 1).findViewById(R.id.tvContent).performClick();
		// After the date entry's text is tapped, the like on the other post must still go through.
		rowAt(lv, 4).findViewById(R.id.ivLike).performClick();
		assertEquals("赞成功！", toast());
		assertTrue(action(theirs).praise.containsKey(me.userID));
	}

	@Test
	public void job39_postTextAndImages() throws Exception {
		friend("小红");
		// Two pictures are placed on the phone for the picker to list.
		jpeg("a.jpg");
		jpeg("b.jpg");
		final DongtaiActivity feed = feed();
		feed.findViewById(R.id.ivRightOption1).performClick();
		pick(feed, 0, 1);
		SendDynamicActivity send = next(feed, SendDynamicActivity.class);
		GridView grid = (GridView) send.findViewById(R.id.gridFiles);
		// Two picked pictures give three grid items.
		assertEquals(3, grid.getAdapter().getCount());
		type(send, R.id.etContent, "周末去爬山");
		send.findViewById(R.id.btnOption).performClick();
		assertEquals("发布成功！", toast());
		StubServer.Action a = server.actions.get(server.actions.size() - 1);
		assertEquals(me.userID, a.userIdx);
		assertEquals("周末去爬山", a.content);
		// The stored post joins both uploaded paths with a comma, and each path must be among the
		// server's files.
		String[] images = a.images.split(",");
		assertEquals(2, images.length);
		assertTrue(server.files.containsKey(images[0]) && server.files.containsKey(images[1]));
		final ListView lv = list(feed);
		waitFor("the feed to show it", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() > 1 && text(rowAt(lv, 1), R.id.tvContent).equals("周末去爬山");
			}
		});
		// The delete link shows on my own post; job42 checks that it stays hidden on a friend's.
		assertEquals(View.VISIBLE, rowAt(lv, 1).findViewById(R.id.tvDelete).getVisibility());
	}

	/** From the feed's camera button: the send screen with the pictures at picked and text typed. */
	SendDynamicActivity sendScreen(String text, int... at) throws Exception {
		DongtaiActivity feed = feed();
		feed.findViewById(R.id.ivRightOption1).performClick();
		pick(feed, at);
		SendDynamicActivity send = next(feed, SendDynamicActivity.class);
		type(send, R.id.etContent, text);
		return send;
	}

	/** Sends from the screen; returns the post's image paths on the server. */
	String[] sent(SendDynamicActivity send) throws Exception {
		send.findViewById(R.id.btnOption).performClick();
		assertEquals("发布成功！", toast());
		StubServer.Action a = server.actions.get(server.actions.size() - 1);
		assertEquals(me.userID, a.userIdx);
		return a.images.split(",");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void job39_aTurnedCameraPhotoGoesUpUprightAndIsKept() throws Exception {
		File photo = cameraPhoto("c.jpg");
		// The local bytes are read first, to prove the send leaves the photo on the phone
		// untouched.
		byte[] before = Files.readAllBytes(photo.toPath());
		String[] images = sent(sendScreen("竖着拍的", 0));
		assertTrue(Arrays.equals(before, Files.readAllBytes(photo.toPath())));
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(server.files.get(images[0])));
		// The server must receive a 900 by 1200 picture, the upright shape.
		assertEquals(900, up.getWidth());
		assertEquals(1200, up.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void job39_aLargePictureTheDecoderCannotReadGoesUpAsItIs() throws Exception {
		File picture = jpeg("d.jpg");
		// 700 KiB of random bytes from a fixed seed, which the decoder cannot read, so they must
		// reach the server exactly as they are and stay unchanged on the phone.
		byte[] data = new byte[700 * 1024];
		new Random(2).nextBytes(data);
		Files.write(picture.toPath(), data);
		String[] images = sent(sendScreen("读不出的图", 0));
		assertTrue(Arrays.equals(data, Files.readAllBytes(picture.toPath())));
		assertTrue(Arrays.equals(data, server.files.get(images[0])));
	}

	@Test
	public void job39_sendAgainAfterTheFailedPost() throws Exception {
		jpeg("a.jpg");
		SendDynamicActivity send = sendScreen("再发一次", 0);
		// With createAction in failing the server refuses that call, so the first send shows the
		// network error.
		server.failing.add("createAction");
		send.findViewById(R.id.btnOption).performClick();
		assertEquals("网络错误请检查网络设置。", toast());
		server.failing.clear();
		// Clearing toasts lets sent() read the second send's toast, not the first one's.
		ShadowToast.reset();
		String[] images = sent(send);
		// The retry still carries exactly one picture, stored on the server.
		assertEquals(1, images.length);
		assertTrue(server.files.containsKey(images[0]));
	}

	@Test
	public void sendScreenAsksForContent() throws Exception {
		jpeg("a.jpg");
		DongtaiActivity feed = feed();
		feed.findViewById(R.id.ivRightOption1).performClick();
		pick(feed, 0);
		SendDynamicActivity send = next(feed, SendDynamicActivity.class);
		GridView grid = (GridView) send.findViewById(R.id.gridFiles);
		// Deleting the only picture with no text typed leaves nothing to post.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDelete).performClick();
		send.findViewById(R.id.btnOption).performClick();
		assertEquals("请输入内容", toast());
		// No action of mine may exist on the server afterwards.
		for (StubServer.Action a : server.actions)
			assertTrue(a.userIdx != me.userID);
	}

	@Test
	public void job40_likeAndUnlikeInTheFeed() throws Exception {
		Peer f = friend("小红");
		String theirs = post(f, "今天天气好", "");
		post(me, "我的一条", "");
		DongtaiActivity feed = feed();
		ListView lv = list(feed);
		// newest first: my post (rows 1, 2), then theirs (rows 3, 4)
		View like = rowAt(lv, 4).findViewById(R.id.ivLike);
		like.performClick();
		assertEquals("赞成功！", toast());
		assertTrue(like.isSelected());
		assertTrue(action(theirs).praise.containsKey(me.userID));
		// Each reply is awaited and the toasts cleared, so every toast() reads the message of its
		// own tap.
		answered(feed);
		ShadowToast.reset();
		like.performClick();
		assertEquals("赞取消成功！", toast());
		assertTrue(!like.isSelected());
		assertTrue(action(theirs).praise.isEmpty());
		answered(feed);
		ShadowToast.reset();
		// Row 2 holds my own post's like button, and liking my own post is refused.
		rowAt(lv, 2).findViewById(R.id.ivLike).performClick();
		assertEquals("这个话题是你发布的，不能自己赞！", toast());
	}

	@Test
	public void job40_likeInThePhotoViewerAndTheDetail() throws Exception {
		Peer f = friend("小红");
		String photos = post(f, "看照片", upload(f));
		String words = post(f, "只有文字", "");
		// Row 1 is the newest post, 只有文字, so this opens 小红's album.
		ActionPersonListActivity album = album(feed(), 1);
		ListView lv = albumList(album);
		int first = lv.getHeaderViewsCount();
		// The album lists newest first, so first is 只有文字 and first + 1 is 看照片; a post with
		// pictures opens the viewer, a text-only one the detail.
		rowAt(lv, first + 1).findViewById(R.id.secContentBody).performClick();
		ImageViewActivity viewer = next(album, ImageViewActivity.class);
		viewer.findViewById(R.id.secLike).performClick();
		assertEquals("赞成功！", toast());
		assertEquals("1", text(viewer, R.id.tvLikeCount));
		assertTrue(action(photos).praise.containsKey(me.userID));

		rowAt(lv, first).findViewById(R.id.secContentBody).performClick();
		DynamicTextActivity detail = next(album, DynamicTextActivity.class);
		ShadowToast.reset();
		detail.findViewById(R.id.ivLike).performClick();
		assertEquals("赞成功！", toast());
		assertEquals("1", text(detail, R.id.tvLikeCount));
		assertTrue(action(words).praise.containsKey(me.userID));
	}

	@Test
	public void job40_aLikeTheServerRefusesIsUndoneInTheDetail() throws Exception {
		Peer f = friend("小红");
		String words = post(f, "只有文字", "");
		ActionPersonListActivity album = album(feed(), 1);
		ListView lv = albumList(album);
		rowAt(lv, lv.getHeaderViewsCount()).findViewById(R.id.secContentBody).performClick();
		DynamicTextActivity detail = next(album, DynamicTextActivity.class);
		// The author deletes the post after the detail is open, so the like targets a post the
		// server no longer has.
		call(f.token, "delAction", "userIdx", "" + f.userID, "tokenId", f.token, "actionIdx", words);
		ShadowToast.reset();
		detail.findViewById(R.id.ivLike).performClick();
		assertEquals("参数错误！", toast());
		// The refused like is rolled back: the count returns to 0 and the button is unselected.
		assertEquals("0", text(detail, R.id.tvLikeCount));
		assertTrue(!detail.findViewById(R.id.ivLike).isSelected());
		detail.onBackPressed();
		// The extra defaults to true here, so both a missing isLike and a true one fail the check.
		assertTrue(!shadowOf(detail).getResultIntent().getBooleanExtra("isLike", true));
	}

	@Test
	public void job41_commentOnAPost() throws Exception {
		Peer f = friend("小红");
		String theirs = post(f, "今天天气好", "");
		DongtaiActivity feed = feed();
		ListView lv = list(feed);
		// Row 2 is the post's second row, which holds the comment button.
		rowAt(lv, 2).findViewById(R.id.ivComment).performClick();
		View bar = feed.findViewById(R.id.secChatBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((EditText) bar.findViewById(R.id.chatbarbInput)).setText("确实不错");
		bar.findViewById(R.id.chatbarbSend).performClick();
		assertEquals("评论成功！", toast());
		assertEquals(View.GONE, bar.getVisibility());
		// A posted comment shows in the row as the nickname, a colon and the text.
		assertEquals("小明: 确实不错", text(rowAt(lv, 2), R.id.tvComment));
		StubServer.Review r = server.reviews.get(server.reviews.size() - 1);
		assertEquals(theirs, "" + r.actionIdx);
		assertEquals(me.userID, r.userIdx);
		assertEquals("确实不错", r.content);

		String photos = post(f, "看照片", upload(f));
		ActionPersonListActivity album = album(feed, 1);
		ListView al = albumList(album);
		rowAt(al, al.getHeaderViewsCount()).findViewById(R.id.secContentBody).performClick();
		ImageViewActivity viewer = next(album, ImageViewActivity.class);
		// From the viewer, the comment button opens the detail, where the comment is written.
		viewer.findViewById(R.id.secComment).performClick();
		DynamicTextActivity detail = next(viewer, DynamicTextActivity.class);
		detail.findViewById(R.id.ivComment).performClick();
		bar = detail.findViewById(R.id.secChatBar);
		((EditText) bar.findViewById(R.id.chatbarbInput)).setText("照片也好");
		ShadowToast.reset();
		bar.findViewById(R.id.chatbarbSend).performClick();
		assertEquals("评论成功！", toast());
		assertEquals("照片也好", text(((ViewGroup) detail.findViewById(R.id.secComments)).getChildAt(0), R.id.tvContent));
		r = server.reviews.get(server.reviews.size() - 1);
		assertEquals(photos, "" + r.actionIdx);
	}

	@Test
	public void job41_aRefusedCommentIsNotShownAsPosted() throws Exception {
		Peer f = friend("小红");
		post(f, "今天天气好", "");
		DongtaiActivity feed = feed();
		ListView lv = list(feed);
		ActionPersonListActivity album = album(feed, 1);
		ListView al = albumList(album);
		rowAt(al, al.getHeaderViewsCount()).findViewById(R.id.secContentBody).performClick();
		DynamicTextActivity detail = next(album, DynamicTextActivity.class);
		// f ends the friendship with me, so my comments on f's post are refused from here on.
		call(f.token, "cancelFriend", "coupleID", "" + me.userID);
		int reviews = server.reviews.size();

		detail.findViewById(R.id.ivComment).performClick();
		View bar = detail.findViewById(R.id.secChatBar);
		((EditText) bar.findViewById(R.id.chatbarbInput)).setText("照片也好");
		bar.findViewById(R.id.chatbarbSend).performClick();
		assertEquals("你不能评论这个话题！", toast());
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.secComments)).getChildCount());

		rowAt(lv, 2).findViewById(R.id.ivComment).performClick();
		bar = feed.findViewById(R.id.secChatBar);
		((EditText) bar.findViewById(R.id.chatbarbInput)).setText("确实不错");
		ShadowToast.reset();
		bar.findViewById(R.id.chatbarbSend).performClick();
		assertEquals("你不能评论这个话题！", toast());
		// In the feed a refused comment leaves the comment section hidden, and the server's review
		// count is unchanged.
		assertEquals(View.GONE, rowAt(lv, 2).findViewById(R.id.secComments).getVisibility());
		assertEquals(reviews, server.reviews.size());
	}

	@Test
	public void job42_deleteMyPostNotAnothers() throws Exception {
		Peer f = friend("小红");
		post(f, "别人的", "");
		String mine = post(me, "我的一条", "");
		JSONObject refused = call(f.token, "delAction", "userIdx", "" + f.userID, "tokenId", f.token, "actionIdx", mine);
		// The server refuses a delete from anyone but the author with status "-3".
		assertEquals("-3", refused.getString("status"));
		DongtaiActivity feed = feed();
		ListView lv = list(feed);
		// My post is newest at rows 1 and 2, f's at rows 3 and 4; f's post shows no delete link.
		assertEquals(View.GONE, rowAt(lv, 3).findViewById(R.id.tvDelete).getVisibility());
		rowAt(lv, 1).findViewById(R.id.tvDelete).performClick();
		// In this dialog the negative button is the one that deletes.
		answer("\n 确定删除吗？ \n", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("删除成功！", toast());
		assertEquals(null, action(mine));
		// Only the header and the two rows of 别人的 remain.
		assertEquals(1 + 2, lv.getCount());
		assertEquals("别人的", text(rowAt(lv, 1), R.id.tvContent));
	}

	@Test
	public void job42_deleteMyPostInItsDetail() throws Exception {
		String mine = post(me, "我的一条", "");
		DongtaiActivity feed = feed();
		// The header avatar opens my own album.
		feed.findViewById(R.id.ivHeaderLogo).performClick();
		ActionPersonListActivity album = next(feed, ActionPersonListActivity.class);
		answered(album);
		ListView lv = albumList(album);
		// after the row that adds a post
		rowAt(lv, lv.getHeaderViewsCount() + 1).findViewById(R.id.secContentBody).performClick();
		DynamicTextActivity detail = next(album, DynamicTextActivity.class);
		detail.findViewById(R.id.tvDelete).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("删除成功！", toast());
		assertEquals(null, action(mine));
		assertTrue(detail.isFinishing());
		// The album keeps its headers and the row that adds a post; the feed keeps only its
		// header.
		assertEquals(lv.getHeaderViewsCount() + 1, lv.getCount());
		assertEquals(1, list(feed).getCount());
	}

	@Test
	public void job43_albumDetailAndPhotos() throws Exception {
		Peer f = friend("小红");
		Peer other = friend("小兰");
		post(f, "两张照片", upload(f) + "," + upload(f));
		String words = post(f, "只有文字", "");
		// other messages f, making the two friends, so other may comment on f's post.
		call(other.token, "sendMessage", "coupleID", "" + f.userID, "content", "嗨", "fileType", "1");
		call(other.token, "createActionReview", "userIdx", "" + other.userID, "tokenId", other.token, "actionIdx", words, "content", "说得好");
		post(other, "小兰的话", "");
		DongtaiActivity feed = feed();
		// Feed rows newest first: 小兰的话 at 1 and 2, 只有文字 at 3 and 4, 两张照片 at 5 and 6, so position 3
		// opens 小红's album.
		ActionPersonListActivity album = album(feed, 3);
		assertEquals("小红", text(album, R.id.tvTitle));
		headerShows(album, "小红");
		ListView lv = albumList(album);
		int first = lv.getHeaderViewsCount();
		// The album holds only 小红's two posts.
		assertEquals(first + 2, lv.getCount());
		assertEquals("只有文字", text(rowAt(lv, first), R.id.tvContent));
		assertEquals("共2张", text(rowAt(lv, first + 1), R.id.tvCount));

		rowAt(lv, first).findViewById(R.id.secContentBody).performClick();
		DynamicTextActivity detail = next(album, DynamicTextActivity.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("详情", text(screen, R.id.tvTitle));
		assertEquals("只有文字", text(screen, R.id.tvContent));
		assertEquals("说得好", text(((ViewGroup) detail.findViewById(R.id.secComments)).getChildAt(0), R.id.tvContent));
		answered(album);
		rowAt(lv, first + 1).findViewById(R.id.secContentBody).performClick();
		ImageViewActivity viewer = next(album, ImageViewActivity.class);
		assertEquals("1 / 2", text(viewer, R.id.tvTitle));
		assertEquals("两张照片", text(viewer, R.id.tvContent));

		feed.findViewById(R.id.ivHeaderLogo).performClick();
		ActionPersonListActivity mine = next(feed, ActionPersonListActivity.class);
		answered(mine);
		assertEquals("我的相册", text(mine, R.id.tvTitle));
		ListView ml = albumList(mine);
		// In my own album the first row opens the picture picker.
		rowAt(ml, ml.getHeaderViewsCount()).findViewById(R.id.secContentBody).performClick();
		next(mine, MultiImageSelectorActivity.class);

		// Once other ends the friendship with me, tapping other's avatar in row 1 gives a refusal
		// toast instead of the album.
		call(other.token, "cancelFriend", "coupleID", "" + me.userID);
		rowAt(list(feed), 1).findViewById(R.id.ivUserLogo).performClick();
		assertEquals("你不能看他的空间！", toast());
	}

	@Test
	public void job44_changeTheFeedBackground() throws Exception {
		jpeg("a.jpg");
		DongtaiActivity feed = feed();
		feed.findViewById(R.id.ivHeaderBg).performClick();
		pick(feed, 0);
		MyCropImage crop = next(feed, MyCropImage.class);
		// The crop screen is asked for a 320 to 288 shape.
		assertEquals(320, crop.getIntent().getIntExtra("aspectX", 0));
		assertEquals(288, crop.getIntent().getIntExtra("aspectY", 0));
		crop.findViewById(R.id.cropSave).performClick();
		// Returning the crop result to the feed is what starts the upload.
		back(feed, crop);
		assertEquals("上传成功！", toast());
		String background = server.users.get(me.userID).background;
		assertTrue(background.startsWith("uploads/background/"));
		// The new path is stored on the server and kept in myglobal's user.
		assertEquals(background, myglobal.user.getbackground());
	}

	@Test
	public void job45_savePictureFromTheViewers() throws Exception {
		Peer f = friend("小红");
		post(f, "看照片", upload(f));
		DongtaiActivity feed = feed();
		rowAt(list(feed), 1).findViewById(R.id.ivAction1).performClick();
		ImageViewActivity viewer = next(feed, ImageViewActivity.class);
		// The viewer opened from the feed gets call_type 19; the profile viewer gets 6.
		assertEquals(19, viewer.call_type);
		viewer.findViewById(R.id.btnOption6).performClick();
		String saved = toast();
		// The toast is 图片已保存到, then the path, then ！; substring(6, length − 1) drops the
		// six-character prefix and the final mark, and the file must equal the uploaded JPEG byte
		// for byte.
		assertTrue(saved, saved.startsWith("图片已保存到") && saved.endsWith("！"));
		assertTrue(Arrays.equals(jpeg(), Files.readAllBytes(new File(saved.substring(6, saved.length() - 1)).toPath())));

		ActionPersonListActivity album = album(feed, 1);
		ListView lv = albumList(album);
		rowAt(lv, lv.getHeaderViewsCount()).findViewById(R.id.secContentBody).performClick();
		viewer = next(album, ImageViewActivity.class);
		ShadowToast.reset();
		viewer.findViewById(R.id.btnOption6).performClick();
		saved = toast();
		assertTrue(Arrays.equals(jpeg(), Files.readAllBytes(new File(saved.substring(6, saved.length() - 1)).toPath())));
	}

	@Test
	public void job45_savePictureFromTheChatViewer() throws Exception {
		Peer f = friend("小红");
		// A multipart sendMessage with fileType 2 sends me a picture from f.
		assertEquals("1", multipart(f, "sendMessage", "token", f.token, "coupleID", "" + me.userID, "fileType", "2", "bigo", "").getString("status"));
		yuehuixinxiActivity info = dateInfo();
		// the tab 我的好友
		((ViewGroup) ((ViewGroup) info.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
		final ListView chats = find(info.findViewById(R.id.pager), PullToRefreshSwipeMenuListView.class);
		waitFor("the conversations", new Callable<Boolean>() {
			public Boolean call() {
				// More items than header and footer rows means at least one conversation is
				// listed.
				return chats.getCount() > chats.getHeaderViewsCount() + chats.getFooterViewsCount();
			}
		});
		chats.performItemClick(null, chats.getHeaderViewsCount(), 0);
		final chattingActivity chat = next(info, chattingActivity.class);
		waitFor("the picture in the chat", new Callable<Boolean>() {
			public Boolean call() {
				return shown(chat.getWindow().getDecorView(), R.id.ivOtherSendPhoto) != null;
			}
		});
		shown(chat.getWindow().getDecorView(), R.id.ivOtherSendPhoto).performClick();
		ImageViewActivity1 viewer = next(chat, ImageViewActivity1.class);
		viewer.findViewById(R.id.btnOption6).performClick();
		String saved = toast();
		final File file = new File(saved.substring(6, saved.length() - 1));
		// The picture is written after the toast appears, so the test waits for bytes on disk.
		waitFor("the picture to be written", new Callable<Boolean>() {
			public Boolean call() {
				return file.length() > 0;
			}
		});

		// the download fails: no word of a saved picture
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		// Emptying both image caches makes the viewer fetch the picture again, and removing the
		// file from the server makes that fetch fail.
		server.files.remove(viewer.arrImgName.get(MyGlobal.galleryPosition));
		ShadowToast.reset();
		viewer.findViewById(R.id.btnOption6).performClick();
		assertEquals("网络错误请检查网络设置。", toast());
	}

	@Test
	public void job45_savePictureFromTheProfileViewer() throws Exception {
		Peer p = complete(peer(23.13, 113.26), "小芳", 2, "100");
		call(p.token, "updateUserInfo", "nickName", "小芳", "sex", "2", "age", "25", "height", "165", "weight", "50", "education", "4",
				"birthDoID", "44", "birthCityID", "4401", "birthName", "广东省-广州市", "bustSize", "80", "waistSize", "60", "sacralSize", "85",
				"introImgPath", multipart(p, "uploadFile", "token", p.token, "kind", "1").getString("filePath"));
		ImageViewActivity viewer = profilePicture(p);
		assertEquals(6, viewer.call_type);
		viewer.findViewById(R.id.btnOption6).performClick();
		String saved = toast();
		final File file = new File(saved.substring(6, saved.length() - 1));
		waitFor("the picture to be written", new Callable<Boolean>() {
			public Boolean call() {
				return file.length() > 0;
			}
		});
	}

	@Test
	public void job45_profileViewerTakesAPictureGivenAsAWebAddress() throws Exception {
		Peer p = complete(peer(23.13, 113.26), "小芳", 2, "100");
		String web = server.base() + "/promise/" + multipart(p, "uploadFile", "token", p.token, "kind", "1").getString("filePath");
		// The profile now holds a full web address instead of a server path.
		server.users.get(p.userID).introImgPath = web;
		ImageViewActivity viewer = profilePicture(p);
		// The viewer receives the address with the screen width and height appended as w and h.
		assertEquals(web + "?w=" + MyGlobal.SCR_WIDTH + "&h=" + MyGlobal.SCR_HEIGHT,
				viewer.getIntent().getStringArrayListExtra("multiImages").get(0));
	}

	/** p's date, seen in 约会信息: the first picture of p's profile, opened from the date's avatar. */
	private ImageViewActivity profilePicture(Peer p) throws Exception {
		// p publishes a date, so it is listed in my 约会信息.
		call(p.token, "submitPromiseInfo", "baseType", "0", "receiverSex", "1", "actionID", "0", "actionContent", "吃饭");
		final yuehuixinxiActivity info = dateInfo();
		waitFor("the date around", new Callable<Boolean>() {
			public Boolean call() {
				return shown(info.getWindow().getDecorView(), R.id.ivItemIcon) != null;
			}
		});
		shown(info.getWindow().getDecorView(), R.id.ivItemIcon).performClick();
		friendDetailActivity profile = next(info, friendDetailActivity.class);
		((AdapterView<?>) profile.findViewById(R.id.lvImage)).performItemClick(null, 0, 0);
		return next(profile, ImageViewActivity.class);
	}

	/** The view with the id that shows, in rows that each have one. */
	static View shown(View v, int id) {
		// Depth-first: returns the first view with the id that is itself shown, passing over
		// hidden matches and searching on.
		if (v.getId() == id && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void job46_copyPostAndCommentText() throws Exception {
		Peer f = friend("小红");
		String theirs = post(f, "可以复制的话", "");
		call(f.token, "createActionReview", "userIdx", "" + f.userID, "tokenId", f.token, "actionIdx", theirs, "content", "评论也能复制");
		DongtaiActivity feed = feed();
		ListView lv = list(feed);
		ClipboardManager clip = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
		// A long click on the text opens the copy dialog, and copy() presses its button.
		rowAt(lv, 1).findViewById(R.id.tvContent).performLongClick();
		copy();
		assertEquals("可以复制的话", clip.getText().toString());
		rowAt(lv, 2).findViewById(R.id.tvComment).performLongClick();
		copy();
		assertEquals("评论也能复制", clip.getText().toString());
	}

	@Test
	public void job46_copyInTheAlbumOpensNothingBehind() throws Exception {
		Peer f = friend("小红");
		post(f, "可以复制的话", "");
		ActionPersonListActivity album = album(feed(), 1);
		ListView lv = albumList(album);
		// A real touch press, not performLongClick, so the lift after the long press also goes
		// through the row's touch handling.
		longPress(rowAt(lv, lv.getHeaderViewsCount()).findViewById(R.id.secContentBody));
		copy();
		answered(album);
		// The lift after the long press must not count as a tap that opens the detail or the
		// viewer.
		assertEquals(null, shadowOf(album).getNextStartedActivity());
	}

	/** A finger held on v past the long-press time, then lifted. */
	static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Moving the main looper's clock 100 ms past the long-press timeout lets the long press
		// fire before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** The copy dialog's 复制. */
	static void copy() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must be the copy dialog and still showing; pressing its button must
		// close it.
		assertTrue(dialog instanceof TransQuestionDialog && dialog.isShowing());
		assertEquals("复制", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.btn_ok_alert).performClick();
		assertTrue(!dialog.isShowing());
	}

	StubServer.Action action(String actionIdx) {
		// Ids are compared as text; null means the post is gone, which the delete tests assert.
		for (StubServer.Action a : server.actions)
			if (("" + a.actionIdx).equals(actionIdx))
				return a;
		return null;
	}

	/** From the feed, the album of the author of the post whose first row is at position. */
	static ActionPersonListActivity album(DongtaiActivity feed, int position) throws Exception {
		rowAt(list(feed), position).findViewById(R.id.ivUserLogo).performClick();
		ActionPersonListActivity album = next(feed, ActionPersonListActivity.class);
		answered(album);
		return album;
	}

	/** The header's name, laid out within its row and left of the avatar. */
	static void headerShows(Activity a, String name) {
		View n = a.findViewById(R.id.tvName);
		assertEquals(name, ((TextView) n).getText().toString());
		// The name must lie within its parent's height and end left of the avatar.
		assertTrue(n.getTop() >= 0 && n.getBottom() <= ((View) n.getParent()).getHeight());
		assertTrue(n.getRight() <= a.findViewById(R.id.ivHeaderLogo).getLeft());
	}

	static ListView albumList(ActionPersonListActivity album) {
		// The id names the pull-to-refresh wrapper; rows and header counts come from the inner
		// ListView it returns.
		return ((PullToRefreshListView) album.findViewById(R.id.lvList)).getRefreshableView();
	}
}
