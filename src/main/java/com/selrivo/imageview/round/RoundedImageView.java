/*
 * Skips ImageView's own drawing and paints the drawable as a circle whose diameter is the view's
 * smaller side. The circle is filled through a BitmapShader scaled so the image covers the view,
 * like a centre crop.
 */
package com.selrivo.imageview.round;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image as a circle, cropped to fill the view.
 */
public class RoundedImageView extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mShaderMatrix = new Matrix();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn before layout or when there is no drawable.
		if (drawable == null || w == 0 || h == 0)
			return;
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables other than bitmaps are rendered into a new view-sized bitmap on every
			// draw.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bitmap));
		}
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
			return;
		// The larger ratio makes the image cover the whole view. A 200x100 bitmap in a 100x100
		// view gets scale 1 and a shift of -50, so its middle is shown.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
		// CLAMP would only matter outside the bitmap, and the covering scale keeps the circle
		// inside it.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
	}
}
