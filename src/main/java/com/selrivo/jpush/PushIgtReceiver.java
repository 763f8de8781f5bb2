/*
 * Handles broadcasts from the igexin push SDK: action 10001 carries a JSON payload that is
 * acknowledged and then turned into a sound, a vibration and a status-bar notification, with a
 * server fetch for chat messages; action 10002 stores the client ID. onReceive sets the shared
 * context, global and notification manager and creates the SoundPool before processMsg runs.
 * processMsg fills notiType and coupleID, which set_notification and the two createNotification
 * methods read afterwards. Notification IDs are the push type added to one of three base
 * constants, and a chat message's full content comes back asynchronously through handler, which
 * rebroadcasts it locally.
 */
package com.selrivo.jpush;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.star.teyue.R;
import com.star.teyue.notifyActionActivity1;
import com.selrivo.base.ManageActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;
import com.selrivo.items.PushList;

import java.util.ArrayList;
import java.util.List;

import org.selrivo.util.ChatUtil;

public class PushIgtReceiver extends BroadcastReceiver {
	Context mContext;
	/**
	 * Push type from the payload's "type" field; set in processMsg and read by every notification
	 * method, which add it to the base IDs.
	 */
	int notiType = 0;
	/**
	 * Sender ID from the payload's "userID" field; it is passed as "coupleID" to the activity the
	 * notification opens.
	 */
	String coupleID;
	int maxIdx = 0;
	
	MyGlobal myglobal = null;
	private NotificationManager notificationManager;
	
	public final static int MSG_TEXT = 0;
    public final static int MSG_TEXT_IMG = 1;
    
    MessageItem message = new MessageItem();
    /**
     * Base notification IDs; the real ID is the base plus notiType, so each push type gets its own
     * ID within a variant.
     */
    public final static int BackgroundNotificationID = 19857;
    public final static int ForegroundNotificationID = 19858;
    public final static int BlankNotificationID = 19859;
    
    ArrayList<PushList> arrayPushList = new ArrayList<PushList>();
    
	private SoundPool sound_pool;
	private int sound_beep;
	/**
	 * Set by the SoundPool load listener; until then PlaySound cannot play the beep.
	 */
	boolean loaded = false;
	boolean isSound, isVibrate;
	String msgid = "";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// These fields are reset on every delivery because the later methods read them instead of
		// taking parameters.
		mContext = context;
		myglobal = (MyGlobal)mContext.getApplicationContext();
		notificationManager = (NotificationManager) mContext.getApplicationContext()
		        .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			
			if (payload != null) {
				
				// The pool is built for each payload, and the listener sets loaded only when a
				// sample finishes loading; PlaySound checks that flag.
				sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
				sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						loaded = true;		
					}
				});
				
				String data = new String(payload);
				
				// A zero user ID means the session isn't loaded yet; processMsg checks again
				// afterwards and drops the message if the ID is still zero.
				if (myglobal.user.getuserID() == 0L)
					MyUtil.loadUserInfo(mContext);
				processMsg(data);				
			}
			break;
		
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// The client ID is kept under the "clientId" history key.
			myglobal.saveHistory("clientId", cid);
			
			break;
		
		default:
			break;
		}
	}
	
	private void processMsg(String data) {
		try {
			JSONObject jsonObject = null;
			try {
				jsonObject = JSON.parseObject(data);
			} catch (Exception ex) {
				return;
			}
			
			if (jsonObject == null || myglobal.user.getuserID() == 0)
				return;

			// talkID is read but its value is not kept.
			notiType = MyUtil.getIntFromObj(jsonObject.get("type"));
			coupleID = MyUtil.getStrFromObj(jsonObject.get("userID"));
			MyUtil.getStrFromObj(jsonObject.get("talkID"));
			String msgID = MyUtil.getStrFromObj(jsonObject.get("msgID"));
			
			// Only types 1 to 6 go on; type 0 or 7, for example, ends here with no sound,
			// vibration or notification.
			if (notiType <= 0 || notiType >= 7) return;

			// Each setting counts as on only when its stored value is exactly "1".
			isSound = myglobal.readHistory("msgSound").equals("1");
			isVibrate = myglobal.readHistory("msgCycle").equals("1");
				
			if (isSound) {
				// load is asynchronous, so the sample is usually not ready when PlaySound(0) runs;
				// PlaySound then schedules one retry.
				sound_beep = sound_pool.load(mContext, R.raw.alrim, 1);
				PlaySound(0);
			}
			
			if (isVibrate) {
				ChatUtil.Vibrate(mContext, new long[]{100L, 100L, 200L, 500L}, false);
			}
		
			// Both branches call set_notification, which repeats the background check itself to
			// pick the variant.
			if (isAppIsInBackground(mContext)) {
				set_notification();
			} else {
				set_notification();
			}
			
			// Only chat messages (type 3) fetch the full message; the reply arrives in handler
			// under getMsgFromID.
			if (notiType == 3)
				getMessageInfo(msgID);
			
			getBadgeCountList();
			
		} catch (ParseException ex) {
		}
	}
	/**
	 * Shows a confirm dialog whose text depends on whether notiType is 1. The builder uses the
	 * application context, so the window is typed as a system alert to show without an activity.
	 * The confirm button's listener does nothing.
	 */
	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage((notiType == 1) ? "您被异性用户收藏了。您确定要查看Ta吗？" : "您发布的动态被异性用户点赞。您确定要查看Ta吗？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		Dialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	/**
	 * Asks the server for the full message by ID; the reply reaches handler with type
	 * getMsgFromID.
	 */
	private void getMessageInfo(String msgID) {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("token", myglobal.user.gettoken());	
		params.put("msgID", msgID);
		con.post(mContext, MyHttpConnection.getMsgFromID, params, handler);
	}
	
	private void getBadgeCountList () {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("token", myglobal.user.gettoken());	
		// getPushCountInfo goes with no handler, so the badge reply is not read here.
		con.post(mContext, MyHttpConnection.getPushCountInfo, params, null);
	}
	
	private void insert_db_list() {
		
		set_notification();		
	}
	
	/**
	 * Only getMsgFromID replies are handled, and only the OK state does any work; server and
	 * content errors are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			switch (type) {		
			case MyHttpConnection.getMsgFromID:
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
				}
				else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
				}
				else if (state == MyHttpConnection.NET_RESULT_OK) {
					// A content of "1" marks success; the message JSON itself is read from
					// myglobal.result7, not from content.
					if (content.equals("1")) {
						try {
							MessageItem item = new MessageItem();
							JSONObject jsonObject = (JSONObject)JSONObject.parse(myglobal.result7);
							item.setPropertys(jsonObject);
							item.setmyID(myglobal.user.getuserID() + "");
							
							// Each extra is concatenated with "", so a null field arrives as the
							// string "null" rather than as a missing extra.
							Intent it = new Intent();
							it.setAction("com.star.lianai.chat.NewChatMessage");
							it.putExtra("myID", item.getmyID() + "");
							it.putExtra("bigo", item.getbigo() + "");
							it.putExtra("content", item.getcontent() + "");
							it.putExtra("coupleID", item.getcoupleID() + "");
							it.putExtra("fileType", item.getfileType() + "");
							it.putExtra("msgID", item.getmsgID() + "");
							it.putExtra("msgTime", item.getmsgTime() + "");
							it.putExtra("nickName", item.getnickName() + "");
							it.putExtra("photo", item.getphoto() + "");
							
							ChatUtil.getInstance().addMsgItem(item);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
							
						} catch(Exception e) {}
					}
				}
				break;
			}
		}
	};
		
	/**
	 * Tells whether senderIdx appears in the comma-separated senders field, comparing as strings:
	 * with senders "3,12", 12 gives true and 1 gives false; a null or empty list gives false.
	 */
	private boolean isHaveSender(int senderIdx) {
		boolean ret = false;
		if (senders == null || senders.equals("")) return ret;
		String[] arrIdx = senders.split(",");
		if (arrIdx == null) return ret;
		for (int i = 0; i < arrIdx.length; i++) {
			if (arrIdx[i].equals(senderIdx + "")) {
				return true;
			}
		}
		return ret;
	}
	
	String senderName = "";
	String senders = "";
	/**
	 * Maps notiType 1 to 6 to its text, falling back to the chat text for any other value, then
	 * picks the background or foreground builder by asking isAppIsInBackground again.
	 */
	private void set_notification() {
		String msg = "";
		if (notiType == 1) {
			msg = "新特约发布了。";
		}
		else if (notiType == 2) {
			msg = "对方选择您！";
		}
		else if (notiType == 3) {
			msg = "新消息到了！";
		}
		else if (notiType == 4) {
			msg = "您的朋友发布新论坛。";
		}
		else if (notiType == 5) {
			msg = "好友赞您的论坛。";
		}
		else if (notiType == 6) {
			msg = "好友评论您的论坛。";
		}
		else {
			msg = "新消息到了！";
		}
				
		if (isAppIsInBackground(mContext)) {
			createNotification1("特约", msg);
		} else {
			createNotification("特约", msg);
		}
	}
	
	/**
	 * Used when the app is in the background. The tap intent opens notifyActionActivity1 with the
	 * user ID, coupleID and type. If ManageActivity still holds MainActivity, cancel is called for
	 * the background ID and the notification is shown under the foreground ID; otherwise the roles
	 * swap. With notiType 3 the foreground ID is 19861 and the background ID is 19860.
	 */
	public void createNotification1(String ticker, String strMessage) {
        Intent intent = new Intent();
        intent.setClass(mContext, notifyActionActivity1.class);
        Bundle mBundle = new Bundle();

        mBundle.putString("myID", myglobal.user.getuserID() + "");
        mBundle.putString("coupleID", coupleID);
        mBundle.putString("type", notiType + "");
        intent.putExtras(mBundle);
        
		if (ManageActivity.getActivity("MainActivity") != null) {
			CancelNotification(mContext, notiType + BackgroundNotificationID);        
			displayNotificationMessage(ticker, strMessage, true, true, intent, "特约", notiType + ForegroundNotificationID);
		} else {
			CancelNotification(mContext, notiType + ForegroundNotificationID);
			displayNotificationMessage(ticker, strMessage, true, true, intent, "特约", notiType + BackgroundNotificationID);
		}
	}
	
	/**
	 * Used when the app is in the foreground. It builds the same intent, but when MainActivity is
	 * registered it only calls cancel for the background ID and shows nothing; a background-ID
	 * notification is shown only when MainActivity is absent.
	 */
	public void createNotification(String ticker, String strMessage) {

        Intent intent = new Intent();
        intent.setClass(mContext, notifyActionActivity1.class);
        Bundle mBundle = new Bundle();

        mBundle.putString("myID", myglobal.user.getuserID() + "");
        mBundle.putString("coupleID", coupleID);
        mBundle.putString("type", notiType + "");
        intent.putExtras(mBundle);

		if (ManageActivity.getActivity("MainActivity") != null) {
			CancelNotification(mContext, notiType + BackgroundNotificationID);        
		} else {
			CancelNotification(mContext, notiType + ForegroundNotificationID);
			displayNotificationMessage(ticker, strMessage, true, true, intent, "特约", notiType + BackgroundNotificationID);
		}
	}
	
	/**
	 * type is the full notification ID, not the push type, and is compared against notiType plus
	 * each base: the foreground ID updates an existing PendingIntent, the background ID cancels
	 * and recreates it, and any other ID gets an empty intent. Every PendingIntent uses notiType
	 * as its request code, and the same ID is the notify ID under the given tag.
	 */
	@SuppressWarnings("deprecation")
    private void displayNotificationMessage(String ticker,
            String strMessage, boolean vibrate, boolean playSound,
            Intent contentIntent, String notificationTag, int type) {
  		Notification notification = new Notification(R.drawable.ic_launcher,
                "特约-" + strMessage, System.currentTimeMillis());
        PendingIntent mPendingIntent;
        
        if (contentIntent != null) {
    		// The single-top and clear-top flags are skipped only for the blank ID.
    		if (type != notiType + BlankNotificationID)
	            contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (type == notiType + ForegroundNotificationID)
                mPendingIntent = PendingIntent.getActivity(mContext, notiType, contentIntent,
            			PendingIntent.FLAG_UPDATE_CURRENT);
            else if (type == notiType + BackgroundNotificationID) { 
            	mPendingIntent = PendingIntent.getActivity(mContext, notiType, contentIntent,
            			PendingIntent.FLAG_CANCEL_CURRENT);
            }
            else
                mPendingIntent = PendingIntent.getActivity(mContext, notiType, new Intent(), 0);
        } else {
            mPendingIntent = PendingIntent.getActivity(mContext, notiType, new Intent(), 0);
        }
        notification.setLatestEventInfo(mContext, ticker, strMessage,
                mPendingIntent);
        if (vibrate) {
            notification.vibrate = new long[] { 100L, 100L, 200L, 500L };
        }
        if (playSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.sound = Uri
                    .parse("file:///android_asset/alrim.mp3");
        }
        if (type == notiType + ForegroundNotificationID)
	        notificationManager.notify(notificationTag, notiType + ForegroundNotificationID,
	                notification);
        else if (type == notiType + BackgroundNotificationID)
	        notificationManager.notify(notificationTag, notiType + BackgroundNotificationID,
	                notification);
        else
	        notificationManager.notify(notificationTag, notiType + BlankNotificationID,
	                notification);
    }
	
	@SuppressWarnings("deprecation")
    private void CancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        // Gets the NotificationManager from the given context's application context and cancels by
        // ID alone.
        NotificationManager nMgr = (NotificationManager) ctx.getApplicationContext().getSystemService(ns);
        nMgr.cancel(notifyId);
    }
	
	/**
	 * Returns false when this package is in the foreground. Above API 19 it scans running
	 * processes for one with foreground importance whose package list holds this package; on API
	 * 19 and below it compares the package of the top activity of the most recent task. In every
	 * other case the default of true is kept.
	 */
	private boolean isAppIsInBackground(Context context) {
	    boolean isInBackground = true;
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    if (Build.VERSION.SDK_INT > 19) {
	        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
	        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
	            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                for (String activeProcess : processInfo.pkgList) {
	                    if (activeProcess.equals(context.getPackageName())) {
	                        isInBackground = false;
	                    }
	                }
	            }
	        }
	    }else {
	        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	        ComponentName componentInfo = taskInfo.get(0).topActivity;
	        if (componentInfo.getPackageName().equals(context.getPackageName())) {
	            isInBackground = false;
	        }
	    }
	    return isInBackground;
	}
	
	/**
	 * Retries PlaySound once after 2000 ms; flag 1 stops PlaySound from scheduling another retry.
	 */
	private void DelayPlay() {
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            		PlaySound(1);
            }
        }, 2000);
	}
	
	private void PlaySound(final int flag) {
		final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int origVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int curVolume = origVolume;
		// raise the volume to at least the middle of the range while the beep plays
		if (curVolume < (maxVolume + 5) / 2) {
			curVolume = (maxVolume + 5) / 2;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
		}
		
		// With a maximum of 15 the floor is (15+5)/2 = 10, so a volume of 4 is raised to 10 and
		// the beep plays at 10/15 ≈ 0.67; a volume of 12 is left alone and plays at 0.8.
		float volume = (float)curVolume / maxVolume;
		
		// When the sample is loaded it plays, and the original volume is restored 5000 ms later.
		// Otherwise the volume is restored at once, and a delayed retry is scheduled on the first
		// attempt only.
		if (loaded) {
			sound_pool.play(sound_beep, volume, volume, 10, 0, 1);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume, 0);
				}
			}, 5000);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume, 0);
			if (flag == 0) {
				DelayPlay();
			}
		}		
	}
}
