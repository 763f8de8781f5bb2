/*
 * Checks ChatUtil's message store, keyed by the my and couple IDs, and SmileUtils' turning of
 * bracketed emoji codes into image spans.
 */
package org.selrivo.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.selrivo.items.MessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatUtilTest {

	/**
	 * fileType is 1 for these messages; the picture message in the first test switches it to 2.
	 */
	private static MessageItem message(long myID, long coupleID, String content) {
		MessageItem item = new MessageItem();
		item.setmyID(myID);
		item.setcoupleID(coupleID);
		item.setcontent(content);
		item.setfileType(1);
		return item;
	}

	@Test
	public void storesMessagesAndPagesOlderOnesNewestFirst() {
		ChatUtil chat = ChatUtil.getInstance();
		for (int i = 0; i < 20; i++)
			chat.addMsgItem(message(1, 2, "m" + i));
		chat.addMsgItem(message(1, 3, "other"));
		MessageItem sent = message(1, 2, "file:///sdcard/a.jpg");
		sent.setfileType(2);
		sent.setBeingUpload(true);
		// addMsgItem returns the cid that later lookups, updates and deletes use.
		String cid = chat.addMsgItem(sent);

		// Updating with the server ID 77 and a server path replaces the local content and clears
		// the uploading flag.
		chat.updateMsgItem(cid, "77", "uploads/chat/a.jpg");
		MessageItem stored = chat.getMsgItem(cid);
		assertEquals(77, stored.getmsgID());
		assertEquals("uploads/chat/a.jpg", stored.getcontent());
		assertFalse(stored.isBeingUpload());
		assertEquals("uploads/chat/a.jpg", chat.getImagePathList("1", "2").get(0).getcontent());
		// Deleting it leaves only the twenty m messages for the paging below.
		chat.deleteMsgItem(cid);

		// A null cid asks for the newest page: 15 of the 20, newest first, m19 down to m5.
		ArrayList<MessageItem> latest = chat.getMsgItems("1", "2", null);
		assertEquals(15, latest.size());
		assertEquals("m19", latest.get(0).getcontent());
		assertEquals("m5", latest.get(14).getcontent());

		// Passing the oldest cid of that page returns what came before it, the last 5, m4 down to
		// m0.
		ArrayList<MessageItem> older = chat.getMsgItems("1", "2", latest.get(14).getCid() + "");
		assertEquals(5, older.size());
		assertEquals("m4", older.get(0).getcontent());
		assertEquals("m0", older.get(4).getcontent());
	}

	@Test
	public void clearMsgListRemovesOnlyThatConversation() {
		ChatUtil chat = ChatUtil.getInstance();
		chat.addMsgItem(message(1, 2, "a"));
		chat.addMsgItem(message(1, 3, "b"));

		// clearMsgList reports true and empties conversation 1-2 only.
		assertTrue(chat.clearMsgList("1", "2"));
		assertEquals(0, chat.getMsgItems("1", "2", null).size());
		assertEquals("b", chat.getMsgItems("1", "3", null).get(0).getcontent());
	}

	@Test
	public void smileUtilsTurnsEmojiCodesIntoImageSpans() {
		Context context = RuntimeEnvironment.getApplication();
		Spannable text = SmileUtils.getSmiledText(context, "你好[微笑]!", 30f);

		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// [微笑] covers characters 2 to 5, so the span runs from 2 up to the exclusive end 6.
		assertEquals(2, text.getSpanStart(spans[0]));
		assertEquals(6, text.getSpanEnd(spans[0]));
		// The drawable is sized to the 30 passed in.
		assertEquals(30, spans[0].getDrawable().getBounds().width());
		// An unknown code gets no span; 0 to 4 covers the whole four-character text.
		assertEquals(0, SmileUtils.getSmiledText(context, "[没有]", 30f).getSpans(0, 4, ImageSpan.class).length);
	}
}
