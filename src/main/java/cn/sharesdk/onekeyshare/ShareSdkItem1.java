/*
 * A plain holder for a share that may carry a local image path and a file path as well as URLs.
 * Each setter stores one value and returns the same instance, so the item can be built in one
 * chained expression that starts at getInstance. Nothing here checks which fields are filled, and
 * unset fields stay null.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

/** What ShareSdkUtil.showShare1 shares (a local image as well), filled by chained setters. */
public class ShareSdkItem1 {

	public PlatformActionListener callback;
	public View.OnClickListener clickCallBack;
	/**
	 * No setter exists for this flag. It stays false unless a caller assigns the field directly.
	 */
	public boolean showContentEditor = false;
	public String platform;
	public String title;
	public String Comment;
	public String Text;
	public String ImagePath;
	public String FilePath;
	public String imgUrl;
	public String Url;
	public String SiteUrl;

	public static ShareSdkItem1 getInstance() {
		return new ShareSdkItem1();
	}

	public ShareSdkItem1 setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * The field is capitalized and the parameter is not, so the plain assignment reaches the field
	 * without this. The other capitalized setters rely on the same difference.
	 */
	public ShareSdkItem1 setComment(String comment) {
		Comment = comment;
		return this;
	}

	public ShareSdkItem1 setText(String text) {
		Text = text;
		return this;
	}

	public ShareSdkItem1 setImagePath(String imagePath) {
		ImagePath = imagePath;
		return this;
	}

	public ShareSdkItem1 setFilePath(String filePath) {
		FilePath = filePath;
		return this;
	}

	public ShareSdkItem1 setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
		return this;
	}

	public ShareSdkItem1 setUrl(String url) {
		Url = url;
		return this;
	}

	public ShareSdkItem1 setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public ShareSdkItem1 setSiteUrl(String siteUrl) {
		SiteUrl = siteUrl;
		return this;
	}

	public ShareSdkItem1 setClickCallBack(View.OnClickListener clickCallBack) {
		this.clickCallBack = clickCallBack;
		return this;
	}

	public ShareSdkItem1 setCallBack(PlatformActionListener callback) {
		this.callback = callback;
		return this;
	}
}
