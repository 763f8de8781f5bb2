/*
 * Inflates the chat menu and sends clicks on its items to the constructor's context. That context
 * is cast to View.OnClickListener, so any other context throws ClassCastException. The extra
 * showAsDropDown overload can shift the menu so that it is right-aligned with its anchor.
 */
package org.selrivo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.star.teyue.R;

/**
 * The chat screen's menu. Its items (tvTaPage, tvClear, tvReport, tvSendStop, tvBackg) report
 * their clicks to the context, which must be a View.OnClickListener.
 */
public class MyPopUpWindow extends PopupWindow {
	private static final int[] ITEM_IDS = { R.id.tvTaPage, R.id.tvClear, R.id.tvReport,
			R.id.tvSendStop, R.id.tvBackg };

	public MyPopUpWindow(Context context, int type) {
		// The last argument makes the popup focusable, so it receives key events such as back.
		super(LayoutInflater.from(context).inflate(R.layout.mypopupwindow, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (int id : ITEM_IDS)
			getContentView().findViewById(id).setOnClickListener((View.OnClickListener) context);
		setOutsideTouchable(true);
		// Setting a background drawable, here a transparent one, is what lets outside touches
		// dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** alignRight puts the menu's right edge under the anchor's right edge. */
	public void showAsDropDown(View anchor, int xoff, int yoff, boolean alignRight) {
		if (alignRight) {
			getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// The content is measured to learn its width. An anchor 100 px wide and a menu 300 px
			// wide shift the menu 200 px left.
			xoff += anchor.getWidth() - getContentView().getMeasuredWidth();
		}
		showAsDropDown(anchor, xoff, yoff);
	}
}
