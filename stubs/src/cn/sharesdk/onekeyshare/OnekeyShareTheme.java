/* Stand-in for ShareSDK's OnekeyShare themes (the Android share chooser has one look). */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
