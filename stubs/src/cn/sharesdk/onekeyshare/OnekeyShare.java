/*
 * Stand-in for ShareSDK's OnekeyShare: a social-share service. show() hands the title, text and
 * link to Android's share intent (ACTION_SEND in a chooser) and reports to the listener on the
 * main thread: complete when the intent could be started, error when it could not, cancel when a
 * test has said the user backs out of the next share (cancelNext). Setters for
 * what the chooser cannot carry (images, site, venue, address, look) take their value and drop it.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private String mTitle;
	private String mText;
	private String mUrl;
	private String mPlatform;
	private PlatformActionListener mCallback;
	private ShareContentCustomizeCallback mCustomizeCallback;
	private static boolean sCancelNext;

	/** For tests only: the user backs out of the next share, which then reports cancel. */
	public static synchronized void cancelNext() {
		sCancelNext = true;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCustomizeCallback = callback;
	}

	/**
	 * Dropped here, as are setComment and setFilePath; ShareSDK hands them to the platforms that
	 * use them.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setFilePath(String filePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void setAddress(String address) {
	}

	/**
	 * Ignored here, so the chooser always opens; ShareSDK, when silent is set, shares at once
	 * without its edit page.
	 */
	public void setSilent(boolean silent) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void show(Context context) {
		final String name = mPlatform;
		final Platform platform = new Platform() {
			@Override
			public String getName() {
				return name;
			}
		};
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(mText);
		if (mCustomizeCallback != null) {
			mCustomizeCallback.onShare(platform, params);
		}
		String text = params.getText();
		if (mUrl != null) {
			text = text == null ? mUrl : text + " " + mUrl;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Throwable failure = null;
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			failure = e;
		}
		final PlatformActionListener callback = mCallback;
		if (callback == null) {
			return;
		}
		final Throwable error = failure;
		final boolean cancelled;
		synchronized (OnekeyShare.class) {
			cancelled = sCancelNext;
			sCancelNext = false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The action is always 0 and the result map empty in this stub; ShareSDK passes
				// its share action code and the platform's reply.
				if (cancelled) {
					callback.onCancel(platform, 0);
				} else if (error == null) {
					callback.onComplete(platform, 0, new HashMap<String, Object>());
				} else {
					callback.onError(platform, 0, error);
				}
			}
		});
	}
}
