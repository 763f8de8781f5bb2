/*
 * Keeps chat messages and per-user settings in a private SQLite database, reached through one
 * process-wide instance. init must run once, with a context whose application object is MyGlobal,
 * before getInstance is used. Until then getInstance returns null, and getCropPath relies on that
 * MyGlobal cast. Messages go in through addMsgItem or addMsgItemList and are read back a page at a
 * time or one by one. readItems turns the rows into MessageItem objects, and the update methods
 * patch rows after an upload or a playback. The static helpers below work on files, the UI thread,
 * the vibrator and the microphone, and need no instance.
 */
package org.selrivo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.items.MessageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Local chat-message store (SQLite in the app's private storage) and small chat helpers.
 * A row's cid is the MessageItem's cid.
 */
public class ChatUtil {
	private static final String DB_NAME = "chat_msg.db";
	private static final String TB_MSG = "tb_msg";
	private static final String TB_PRIVATE = "tb_private";
	/** Rows per pull of the chat list. */
	private static final int PAGE_SIZE = 15;

	private static ChatUtil instance = null;

	private Context mContext;
	private SQLiteDatabase db;

	public static void init(Context context) {
		// Holding the application context keeps the long-lived instance from pinning an activity.
		instance = new ChatUtil(context.getApplicationContext());
	}

	public static ChatUtil getInstance() {
		return instance;
	}

	private ChatUtil(Context context) {
		mContext = context;
		// The database stays open for the life of the process and is shared by every call.
		db = new DBHelper(context).getWritableDatabase();
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// Schema version 1; onUpgrade does nothing, so a higher version would keep the old
			// tables unchanged.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TB_MSG + " (cid integer primary key autoincrement, "
					+ "myID integer, coupleID integer, msgID integer, content text, fileType integer, "
					+ "msgTime integer, nickName text, photo text, bigo text, voicePlay text, beingUpload text)");
			// The composite key makes each (userID, key) pair unique, which updatePrivate relies
			// on to overwrite a setting.
			db.execSQL("create table " + TB_PRIVATE + " (userID text, key text, value text, "
					+ "primary key (userID, key))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Stores one message and returns its cid as text. A server message (msgID other than 0) that is
	 * already stored for the same user is not stored again; its cid is returned.
	 */
	public String addMsgItem(MessageItem item) {
		// Messages with msgID 0 skip the duplicate check and always get a new row.
		if (item.getmsgID() != 0) {
			Cursor c = db.rawQuery("select cid from " + TB_MSG + " where myID=? and msgID=?",
					new String[] { item.getmyID() + "", item.getmsgID() + "" });
			try {
				if (c.moveToFirst())
					return c.getString(0);
			} finally {
				c.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put("myID", item.getmyID());
		values.put("coupleID", item.getcoupleID());
		values.put("msgID", item.getmsgID());
		values.put("content", item.getcontent());
		values.put("fileType", item.getfileType());
		values.put("msgTime", item.getmsgTime());
		values.put("nickName", item.getnickName());
		values.put("photo", item.getphoto());
		values.put("bigo", item.getbigo());
		values.put("voicePlay", item.getvoicePlay());
		values.put("beingUpload", item.isBeingUpload() ? "1" : "0");
		// insert returns the new autoincrement cid, or -1 on failure, which is then returned as
		// "-1".
		return String.valueOf(db.insert(TB_MSG, null, values));
	}

	public void addMsgItemList(ArrayList<MessageItem> items) {
		// One transaction for the whole batch gives a single commit for all rows, and an exception
		// in any insert rolls back the whole list.
		db.beginTransaction();
		try {
			for (MessageItem item : items)
				addMsgItem(item);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** One page of the conversation older than lastCid (null = the latest page), newest first. */
	public ArrayList<MessageItem> getMsgItems(String myID, String coupleID, String lastCid) {
		String sql = "select * from " + TB_MSG + " where myID=? and coupleID=?";
		String[] args;
		if (lastCid == null) {
			args = new String[] { myID, coupleID };
		} else {
			// Paging cursor: with stored cids 1..40, the first call returns 40 down to 26, and
			// passing "26" next returns 25 down to 11.
			sql += " and cid<?";
			args = new String[] { myID, coupleID, lastCid };
		}
		return readItems(db.rawQuery(sql + " order by cid desc limit " + PAGE_SIZE, args));
	}

	/** Returns null when there is no such row. */
	public MessageItem getMsgItem(String cid) {
		ArrayList<MessageItem> items = readItems(db.rawQuery("select * from " + TB_MSG
				+ " where cid=?", new String[] { cid }));
		return items.size() > 0 ? items.get(0) : null;
	}

	/** After an upload: the server's msgID, and for files the server path (null keeps the content). */
	public void updateMsgItem(String cid, String msgID, String filePath) {
		ContentValues values = new ContentValues();
		values.put("msgID", msgID);
		values.put("beingUpload", "0");
		if (filePath != null)
			values.put("content", filePath);
		// cid is the primary key, so at most one row changes.
		db.update(TB_MSG, values, "cid=?", new String[] { cid });
	}

	/** Marks a voice message as heard. */
	public void updateMsgItem(int msgID) {
		ContentValues values = new ContentValues();
		values.put("voicePlay", "1");
		// Matches on msgID alone, so every stored row with that server id is marked, whatever its
		// myID.
		db.update(TB_MSG, values, "msgID=?", new String[] { msgID + "" });
	}

	public void deleteMsgItem(String cid) {
		db.delete(TB_MSG, "cid=?", new String[] { cid });
	}

	public boolean clearMsgList(String myID, String coupleID) {
		// Deleting no rows still returns true; only an exception gives false.
		try {
			db.delete(TB_MSG, "myID=? and coupleID=?", new String[] { myID, coupleID });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The conversation's image messages, oldest first; getcontent() is the image path. */
	public ArrayList<MessageItem> getImagePathList(String myID, String coupleID) {
		return readItems(db.rawQuery("select * from " + TB_MSG
				+ " where myID=? and coupleID=? and fileType=2 order by cid", new String[] { myID, coupleID }));
	}

	public String getCropPath(String path, String w, String h) {
		return ((MyGlobal) mContext).getCropPath(path, w, h);
	}

	/** Keeps the user's notification switches (msgCycle, msgZan, msgSuo, msgSound). */
	public void updatePrivate(String userID, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("userID", userID);
		values.put("key", key);
		values.put("value", value);
		// REPLACE removes any existing row with the same userID and key before inserting, so
		// repeated calls keep a single value per switch.
		db.insertWithOnConflict(TB_PRIVATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Turns every row of the cursor into a MessageItem and always closes the cursor, even when
	 * reading a row fails. An empty cursor gives an empty list, never null.
	 */
	private ArrayList<MessageItem> readItems(Cursor cursor) {
		ArrayList<MessageItem> items = new ArrayList<MessageItem>();
		try {
			while (cursor.moveToNext()) {
				MessageItem item = new MessageItem();
				item.setPropWithCursor(cursor);
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	public static void copy(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				// read returns -1 at end of stream. Copying in 8 KB chunks keeps memory use flat
				// for large files.
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			} finally {
				// The nested finally blocks close the output before the input, and they still
				// close the input if opening the output throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void saveBitmap2file(Bitmap bmp, String path) {
		MyHttpConnection.saveBitmapToFile(bmp, path);
	}

	public static boolean isValidArr(List<?> list) {
		return list != null && list.size() > 0;
	}

	public static void postRefreshComplete(final PullToRefreshBase<?> view) {
		// Posting to the main looper lets this be called from any thread. The 500 ms delay leaves
		// the refresh indicator on screen briefly before it is closed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				view.onRefreshComplete();
			}
		}, 500);
	}

	public static void DeleteFile(String path) {
		File file = new File(path);
		// The result of delete is ignored, and a missing file is not an error.
		if (file.exists())
			file.delete();
	}

	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 loops the pattern from its second entry until the vibration is cancelled;
		// -1 plays it once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/** Opens the microphone briefly, so that the system asks for the permission; throws when refused. */
	public static void verifyRecordAuth() throws Exception {
		// The minimum buffer is enough, because no audio is ever read.
		int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		try {
			record.startRecording();
			// A record that did not actually start is reported as an exception, the same way as a
			// failure thrown by startRecording itself.
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
				throw new Exception("microphone refused");
			record.stop();
		} finally {
			// release runs on every path, so the microphone is freed even after a refusal.
			record.release();
		}
	}
}
