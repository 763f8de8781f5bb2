/*
 * Builds a ShareSDK OnekeyShare dialog from a share item's fields and shows it in the given
 * context. Each call creates its own OnekeyShare, copies in the item's callback, editor flag,
 * optional platform, title, text and image URL, and calls show only after every setter. The link
 * URL is reused as title URL, URL and site URL, and the content as both text and comment.
 * showShare also fixes the classic theme, dialog mode and disabled SSO. showShare1 instead passes
 * a null address and a local image path, used as both image path and file path.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class ShareSdkUtil {
	
	public static void showShare(Context context, ShareSdkItem shareItem)
	{
		final OnekeyShare oks = new OnekeyShare();
		oks.setCallback(shareItem.callback);
		// The item's flag is inverted here: showContentEditor true becomes setSilent(false).
		oks.setSilent(!shareItem.showContentEditor);		// 是否显示编辑页
		
		// When the item names no platform, setPlatform is not called at all.
		if (shareItem.platform != null) {
			oks.setPlatform(shareItem.platform);			// id为 ShareSDK.getPlatform(this, SinaWeibo.NAME).getName() 的name字段
		}
		
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		
		oks.setTitle(shareItem.title);				// 标题的话，在微信好友、微信朋友圈、微信收藏、QQ空间以邮箱使用
		oks.setTitleUrl(shareItem.linkUrl);				// 在微信好友、微信朋友圈、微信收藏、QQ空间用到此字段
		oks.setText(shareItem.content);					// 分享的内容
		oks.setImageUrl(shareItem.imgUrl);			// 使用在新浪微博
		oks.setUrl(shareItem.linkUrl);					// qq使用此字段
		oks.setComment(shareItem.content);; 				// 我对这条分享的评论（此字段在人人中使用）
		oks.setSite("特约");  				// QZone分享完之后返回应用时提示框上显示的名称
		oks.setSiteUrl(shareItem.linkUrl);		// 在QZone分享完之后返回应用时提示框上快捷打开的URL
		oks.setVenueName("特约");;  			// 地点中用到
		oks.setVenueDescription("特约"); 		// 地点中使用，用于介绍
		oks.setShareFromQQAuthSupport(false); 	// 新浪微博和腾讯微博设置本条分享是否使用当前的授权关系

		oks.show(context);
		
	}
	
	public static void showShare1(Context context, ShareSdkItem1 shareItem1)
	{
		final OnekeyShare oks = new OnekeyShare();
		oks.setCallback(shareItem1.callback);
		oks.setSilent(!shareItem1.showContentEditor);		// 是否显示编辑页
		
		if (shareItem1.platform != null) {
			oks.setPlatform(shareItem1.platform);			// id为 ShareSDK.getPlatform(this, SinaWeibo.NAME).getName() 的name字段
		}

		// address是接收人地址，仅在信息和邮件使用，否则可以不提供；不预设，由用户自己选择接收人
		oks.setAddress(null);
		oks.setTitle(shareItem1.title);				// 标题的话，在微信好友、微信朋友圈、微信收藏、QQ空间以邮箱使用
		oks.setTitleUrl(shareItem1.Url);				// 在微信好友、微信朋友圈、微信收藏、QQ空间用到此字段
		oks.setText(shareItem1.Text);					// 分享的内容
		oks.setImagePath(shareItem1.ImagePath);			// 检测imageUrl==null ？ 不填则用的是assets下的默认图片
		oks.setImageUrl(shareItem1.imgUrl);			// 使用在新浪微博
		oks.setUrl(shareItem1.Url);					// qq使用此字段
		oks.setFilePath(shareItem1.ImagePath);			// 微信使用 (是微信会话的，微信收藏请用setImageData())填写路径
		oks.setComment(shareItem1.Text);; 				// 我对这条分享的评论（此字段在人人中使用）
		oks.setSite("特约");  				// QZone分享完之后返回应用时提示框上显示的名称
		oks.setSiteUrl(shareItem1.Url);		// 在QZone分享完之后返回应用时提示框上快捷打开的URL
		oks.setVenueName("特约");;  			// 地点中用到
		oks.setVenueDescription("特约"); 		// 地点中使用，用于介绍
		oks.setShareFromQQAuthSupport(false); 	// 新浪微博和腾讯微博设置本条分享是否使用当前的授权关系

		oks.show(context);
	}
}
