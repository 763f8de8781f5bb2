/* Stand-in for ShareSDK's WechatMoments platform: its name, passed to OnekeyShare.setPlatform. */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
