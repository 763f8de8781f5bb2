/*
 * Draws four concentric rings and, while running, a rotating disc filled with a sweep gradient.
 * startRadar posts a Runnable that advances the angle by 3 degrees every 30 ms and redraws;
 * stopRadar removes it. Sizes come from onSizeChanged, so radarRadius is 0 until the first layout.
 */
package com.star.teyue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar of the waiting screen: rings around the centre and, while running, a sweep that turns
 * around them. radarRadius is the outer ring's radius, which radarActivity uses to place the
 * people found.
 */
public class RadarView extends View {

	public float radarRadius = 0f;
	private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mAngle = 0f;
	private boolean mRunning = false;

	public RadarView(Context context) {
		super(context);
		init();
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(0x88E8465A);
		mRingPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void startRadar() {
		if (mRunning)
			return;
		mRunning = true;
		post(mTurn);
	}

	public void stopRadar() {
		mRunning = false;
		removeCallbacks(mTurn);
		invalidate();
	}

	private final Runnable mTurn = new Runnable() {
		public void run() {
			// 3 degrees every 30 ms makes one turn in 3.6 seconds. The modulo keeps the angle
			// below 360.
			mAngle = (mAngle + 3f) % 360f;
			invalidate();
			postDelayed(this, 30);
		}
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		radarRadius = Math.min(w, h) / 2f;
		// The gradient is centred on the view and rebuilt only when the size changes. The rotation
		// comes from the canvas in onDraw.
		mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, 0x00E8465A, 0x99E8465A));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		for (int i = 1; i <= 4; i++)
			canvas.drawCircle(cx, cy, radarRadius * i / 4 - mRingPaint.getStrokeWidth(), mRingPaint);
		if (mRunning) {
			canvas.save();
			canvas.rotate(mAngle, cx, cy);
			canvas.drawCircle(cx, cy, radarRadius, mSweepPaint);
			canvas.restore();
		}
	}
}
