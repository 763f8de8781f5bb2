package org.selrivo.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;

/**
 * The items of a WheelView, shown by their toString, in a text size given in sp.
 */
public class ArrayWheelAdapter<T> {

	private Context mContext;
	private T[] items;
	private int textSize = 18;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				mContext.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
