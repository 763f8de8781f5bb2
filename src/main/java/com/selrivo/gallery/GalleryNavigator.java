/*
 * Draws a horizontal row of mSize dots, painting the dot at mPosition with the "on" paint and
 * every other dot with the "off" paint, and sizes itself to fit that row exactly. SPACING and
 * RADIUS are in pixels and feed both the drawing and the measured size, so changing them affects
 * both.
 */
package com.selrivo.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GalleryNavigator extends View {

	private int SPACING = 6;
	private int RADIUS = 4;
	private int mSize = 5;
	private int mPosition = 0;
	private Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GalleryNavigator (Context context) {
		super(context);
		mOnPaint.setColor(0xCCFFFFFF);
		mOffPaint.setColor(0x66FFFFFF);
	}
	public GalleryNavigator (Context context, AttributeSet attrs) {
		super(context, attrs);
		mOnPaint.setColor(0xCCFFFFFF);
		mOffPaint.setColor(0x66FFFFFF);
	}
	public GalleryNavigator (Context c, int size) {
		this(c);
		mSize = size;
	}
	
	public int getSPACING() {
		return SPACING;
	}
	public void setSPACING(int sPACING) {
		SPACING = sPACING;
	}
	public int getRADIUS() {
		return RADIUS;
	}
	public void setRADIUS(int rADIUS) {
		RADIUS = rADIUS;
	}
	public void setOnPaintColor(String color) {
		mOnPaint.setColor(Color.parseColor(color));
	}
	public void setOffPaintColor(String color) {
		mOffPaint.setColor(Color.parseColor(color));
	}
	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0 ; i < mSize ; i++) {
			if (i == mPosition) {
				// Each dot's centre sits one diameter plus one gap further right. With RADIUS 4
				// and SPACING 6, dot i is centred at x = 14*i + 4, so dot 2 is at x = 32, and
				// every dot is centred at y = 4.
				canvas.drawCircle((RADIUS*2 + SPACING)*i+RADIUS, RADIUS, RADIUS, mOnPaint);
			}else {
				canvas.drawCircle((RADIUS*2 + SPACING)*i+RADIUS, RADIUS, RADIUS, mOffPaint);
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, and the trailing gap after the last dot is dropped. With
		// five dots the width is 14*5 - 6 = 64, which equals the right edge of the last dot (14*4
		// + 8), and the height is 8.
		setMeasuredDimension((RADIUS*2 + SPACING) * mSize - SPACING, RADIUS*2);

	}
	public void setPosition (int id) {
		// This only stores the index, so the dots repaint on the next draw. An index outside
		// 0..mSize-1 lights no dot.
		mPosition = id;
	}
	public void setSize (int size) {
		mSize = size;
	}
	public void setPaints (int onColor, int offColor) {
		mOnPaint.setColor(onColor);
		mOffPaint.setColor(offColor);
	}
	public void setBlack () {
		setPaints(0xE6000000, 0x66000000);
	}
}
