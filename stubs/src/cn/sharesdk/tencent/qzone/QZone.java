/* Stand-in for ShareSDK's QZone platform: its name, passed to OnekeyShare.setPlatform. */
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
