/*
 * A plain holder for one share request. Each setter stores a single value and returns the same
 * instance, so a caller can build the whole item in one chained expression that starts at
 * getInstance and then hand it over.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

/** What ShareSdkUtil.showShare shares, filled by chained setters. */
public class ShareSdkItem {

	public PlatformActionListener callback;
	public View.OnClickListener clickCallBack;
	/**
	 * No setter exists for this flag. It stays false unless a caller assigns the field directly.
	 */
	public boolean showContentEditor = false;
	public String platform;
	public String title;
	public String linkUrl;
	public String content;
	public String imgUrl;

	/**
	 * Always returns a new object, so two shares built this way never see each other's values.
	 */
	public static ShareSdkItem getInstance() {
		return new ShareSdkItem();
	}

	public ShareSdkItem setTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareSdkItem setContent(String content) {
		this.content = content;
		return this;
	}

	public ShareSdkItem setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
		return this;
	}

	public ShareSdkItem setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
		return this;
	}

	public ShareSdkItem setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public ShareSdkItem setClickCallBack(View.OnClickListener clickCallBack) {
		this.clickCallBack = clickCallBack;
		return this;
	}

	public ShareSdkItem setCallBack(PlatformActionListener callback) {
		this.callback = callback;
		return this;
	}
}
