/* Stand-in for ShareSDK's Socialization service: the stand-in has no comment screens, so it keeps nothing. */
package cn.sharesdk.socialization;

import cn.sharesdk.framework.CustomPlatform;

public class Socialization {

	public void setCustomPlatform(CustomPlatform platform) {
	}
}
