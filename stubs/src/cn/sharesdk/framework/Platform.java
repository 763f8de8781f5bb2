/* Stand-in for ShareSDK's Platform: a share target, known by its name, and the parameters shared to it. */
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	/**
	 * Carries only text here; ShareSDK's ShareParams also carries title, images and links.
	 */
	public static class ShareParams {

		private String mText;

		public String getText() {
			return mText;
		}

		public void setText(String text) {
			mText = text;
		}
	}
}
