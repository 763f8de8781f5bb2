/*
 * Keeps the image transform in a Matrix it owns and pushes it to the view with setImageMatrix
 * after every change. Callers set parentWidth, parentHeight and the image size before initView,
 * which computes the fit scale. Zoom and translate calls then post-multiply onto that matrix. The
 * animated variants rerun a Runnable on each animation frame and compute progress t from the
 * elapsed time.
 */
package com.selrivo.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Gallery page image driven by ScalableGallery through a MATRIX: initView fits the bitmap in the
 * screen (parentWidth x parentHeight) and centres it; zoomTo and the translations change the
 * matrix, optionally animated over a duration.
 */
public class ScalableImageView extends ImageView {

	public int parentWidth, parentHeight;
	public int imageWidth, imageHeight;
	/**
	 * Set by initView. It stays 1 until that runs.
	 */
	private float scaleRate = 1f;
	private Matrix mMatrix = new Matrix();
	private float[] mValues = new float[9];

	public ScalableImageView(Context context) {
		super(context);
	}

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		imageWidth = width;
	}

	public void setImageHeight(int height) {
		imageHeight = height;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/** The scale at which the whole image fits the screen. */
	public float getScaleRate() {
		return scaleRate;
	}

	public float getScale() {
		// Reads only the X scale. The shown code always scales X and Y by the same factor, so the
		// two agree.
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void initView() {
		scaleRate = Math.min((float) parentWidth / imageWidth, (float) parentHeight / imageHeight);
		mMatrix.setScale(scaleRate, scaleRate);
		mMatrix.postTranslate((parentWidth - imageWidth * scaleRate) / 2, (parentHeight - imageHeight * scaleRate) / 2);
		setImageMatrix(mMatrix);
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		// Scales relative to the current scale, so the argument is an absolute scale, and keeps
		// the point centerX,centerY fixed on screen. Going from 0.5 to 1.0 uses a factor of 2.
		float factor = scale / getScale();
		mMatrix.postScale(factor, factor, centerX, centerY);
		setImageMatrix(mMatrix);
	}

	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		final float oldScale = getScale();
		post(new Runnable() {
			public void run() {
				// t runs from 0 to 1 over durationMs. Each step calls the absolute zoomTo, so
				// skipped frames don't add up to an error.
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start) / durationMs;
				zoomTo(oldScale + (scale - oldScale) * t, centerX, centerY);
				if (t < 1f)
					postOnAnimation(this);
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/** Moves the image down by dy (up if negative) over durationMs. */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			// Distance already applied. Each step adds only dy*t minus this value, so the total
			// movement ends exactly at dy.
			float done = 0f;

			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start) / durationMs;
				postTranslate(0, dy * t - done);
				done = dy * t;
				if (t < 1f)
					postOnAnimation(this);
			}
		});
	}
}
