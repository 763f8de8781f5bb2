/* Stand-in for ShareSDK's QQ platform: its name, passed to OnekeyShare.setPlatform. */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
