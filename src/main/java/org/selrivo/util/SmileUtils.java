/*
 * Wraps the text in a Spannable and puts an ImageSpan over every occurrence of each known code.
 * The characters stay in the text but are drawn as square icons.
 */
package org.selrivo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.star.teyue.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the emoji codes of a text ("[微笑]" ...) as pictures the size of the text. */
public class SmileUtils {
	/**
	 * CODES and ICONS are matched by index, so a new code needs its icon at the same position.
	 */
	private static final String[] CODES = { "[微笑]", "[大笑]", "[流泪]", "[爱心]", "[赞]", "[玫瑰]" };
	private static final int[] ICONS = { R.drawable.smileutils_weixiao, R.drawable.smileutils_daxiao,
			R.drawable.smileutils_liulei, R.drawable.smileutils_aixin, R.drawable.smileutils_zan,
			R.drawable.smileutils_meigui };
	private static final Pattern[] PATTERNS = new Pattern[CODES.length];

	static {
		for (int i = 0; i < CODES.length; i++)
			PATTERNS[i] = Pattern.compile(Pattern.quote(CODES[i]));
	}

	public static Spannable getSmiledText(Context context, String text, float textSize) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		int size = (int) textSize;
		for (int i = 0; i < CODES.length; i++) {
			Matcher matcher = PATTERNS[i].matcher(spannable);
			while (matcher.find()) {
				// A separate drawable for each match, each bounded to the text size, e.g. a size
				// of 42.7 becomes a 42 px square.
				Drawable drawable = context.getResources().getDrawable(ICONS[i]);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
