/*
 * Lets the user choose a rectangle with a fixed aspect ratio over a picture and saves that part as
 * a JPEG. onCreate reads the intent extras, decodes the source at reduced size, and hands the
 * bitmap to CropView. CropView keeps the frame in bitmap pixels and maps it to screen positions
 * through ratio and dst. The save button reads CropView.crop, cuts that region out of the same
 * bitmap, may scale it down, writes it to destPath and returns the path. Cancel returns
 * RESULT_CANCELED.
 */
package com.selrivo.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.star.teyue.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops "image-path" with a frame of aspectX:aspectY that can be moved and resized (bottom-right
 * corner), and writes the part as JPEG to "dest-path". With "scale" the result is brought down to
 * at most MAX_SIZE on each side. Returns RESULT_OK with "image-path" = the written file.
 */
public class MyCropImage extends MyBaseActivity {
	private static final int MAX_SIZE = 640;
	/** Longest side the source is decoded at. */
	private static final int MAX_DECODE = 2048;

	/**
	 * Created in onCreate only after a successful decode. save reads both its crop and its bitmap.
	 */
	private CropView cropView;
	private String destPath;
	private boolean scale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycropimage);

		Intent it = getIntent();
		destPath = it.getStringExtra("dest-path");
		scale = it.getBooleanExtra("scale", false);

		// decode returns null when the picture can't be read. The activity then shows a toast and
		// ends before any view is built.
		Bitmap bitmap = decode(it.getStringExtra("image-path"));
		if (bitmap == null) {
			Toast.makeText(this, "不能打开图片！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The aspect ratio defaults to 1:1 when the extras are absent.
		cropView = new CropView(this, bitmap, it.getIntExtra("aspectX", 1), it.getIntExtra("aspectY", 1));
		((FrameLayout) findViewById(R.id.cropFrame)).addView(cropView);

		findViewById(R.id.cropCancel).setOnClickListener(this);
		findViewById(R.id.cropSave).setOnClickListener(this);
	}

	/**
	 * Decodes in two passes. The first pass reads only the dimensions into options. The second
	 * decodes with inSampleSize, a power of two doubled until the longest side divided by it is at
	 * most MAX_DECODE. For a 5000x3000 file, 5000 and 5000/2 = 2500 are both above 2048, while
	 * 5000/4 = 1250 is not, so the file decodes at about 1250x750.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE)
			options.inSampleSize *= 2;
		// inJustDecodeBounds must be cleared here, or the second call would again return no
		// pixels.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cropCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.cropSave:
			save();
			break;
		}
	}

	/**
	 * crop is rounded to whole pixels and cut straight from the decoded bitmap. The result
	 * therefore has the decoded, possibly downsampled, resolution rather than the file's.
	 */
	private void save() {
		Rect r = new Rect();
		cropView.crop.round(r);
		Bitmap out = Bitmap.createBitmap(cropView.bitmap, r.left, r.top, r.width(), r.height());
		if (scale && (r.width() > MAX_SIZE || r.height() > MAX_SIZE)) {
			// f is the smaller of the two ratios, so the longer side lands exactly on MAX_SIZE and
			// the proportions are kept. A 1200x800 crop gives f = min(0.533, 0.8) = 0.533, which
			// yields 640x427.
			float f = Math.min((float) MAX_SIZE / r.width(), (float) MAX_SIZE / r.height());
			out = Bitmap.createScaledBitmap(out, Math.round(r.width() * f), Math.round(r.height() * f), true);
		}
		try {
			FileOutputStream fos = new FileOutputStream(destPath);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			// The activity stays open on failure, so the user can save again or cancel.
			Toast.makeText(this, "不能保存！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("image-path", destPath);
		setResult(RESULT_OK, data);
		finish();
	}

	/** The picture fitted into the view, with the crop frame over it (kept in bitmap pixels). */
	static class CropView extends View {
		/**
		 * The same decoded bitmap the activity crops from in save.
		 */
		final Bitmap bitmap;
		/**
		 * The crop frame in bitmap pixel coordinates, so it doesn't depend on the view size.
		 */
		final RectF crop = new RectF();
		private final float aspect;
		private final Paint paint = new Paint();
		/**
		 * Where the whole bitmap is drawn inside the view. It is set in onSizeChanged.
		 */
		private final RectF dst = new RectF();
		/**
		 * View pixels per bitmap pixel. It is 1 until the first layout.
		 */
		private float ratio = 1;
		/**
		 * Size of the resize handle in view pixels: 24 dp times the screen density.
		 */
		private final float touchSlop;
		/**
		 * Drag mode chosen at ACTION_DOWN: 0 does nothing, 1 moves the frame, and 2 resizes it
		 * from the bottom-right corner.
		 */
		private int mode = 0;
		/**
		 * Previous touch point in bitmap coordinates. Move events are turned into deltas against
		 * it.
		 */
		private float lastX, lastY;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			aspect = (float) aspectX / aspectY;
			touchSlop = 24 * context.getResources().getDisplayMetrics().density;
			float w = bitmap.getWidth(), h = bitmap.getHeight();
			// The starting frame is the largest rectangle of the aspect ratio that fits the
			// bitmap, centred. For a 1000x600 bitmap at 1:1, w/h = 1.67 > 1, so w becomes 600 and
			// crop spans 200,0 to 800,600.
			if (w / h > aspect)
				w = h * aspect;
			else
				h = w / aspect;
			crop.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
					(bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the whole bitmap into the view, keeps its proportions and centres it. A
			// 1000x600 bitmap in a 500x800 view gets ratio min(0.5, 1.33) = 0.5 and dst 0,250 to
			// 500,550.
			ratio = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float bw = bitmap.getWidth() * ratio, bh = bitmap.getHeight() * ratio;
			dst.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, dst, null);
			// Maps the frame from bitmap to view coordinates, using the same ratio and offset as
			// the picture.
			float l = dst.left + crop.left * ratio, t = dst.top + crop.top * ratio;
			float r = dst.left + crop.right * ratio, b = dst.top + crop.bottom * ratio;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			// Four rectangles dim the picture outside the frame, in the order above, below, left
			// and right.
			canvas.drawRect(dst.left, dst.top, dst.right, t, paint);
			canvas.drawRect(dst.left, b, dst.right, dst.bottom, paint);
			canvas.drawRect(dst.left, t, l, b, paint);
			canvas.drawRect(r, t, dst.right, b, paint);
			paint.setColor(Color.WHITE);
			// A filled square just inside the bottom-right corner marks the resize handle.
			canvas.drawRect(r - touchSlop / 2, b - touchSlop / 2, r, b, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(l, t, r, b, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The touch point is converted back into bitmap coordinates so it can be compared
			// directly with crop.
			float x = (event.getX() - dst.left) / ratio, y = (event.getY() - dst.top) / ratio;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The slop is converted to bitmap pixels. The corner test runs first, so a press
				// near the corner resizes even when it is inside the frame.
				float slop = touchSlop / ratio;
				if (Math.abs(x - crop.right) < slop && Math.abs(y - crop.bottom) < slop)
					mode = 2;
				else if (crop.contains(x, y))
					mode = 1;
				else
					mode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 1)
					move(x - lastX, y - lastY);
				else if (mode == 2)
					resize(x - crop.left);
				// Redraws on every move, even when the mode is 0.
				invalidate();
				break;
			}
			// Saved after every event, including DOWN, so the first MOVE delta is measured from
			// the press point.
			lastX = x;
			lastY = y;
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}

		private void move(float dx, float dy) {
			// Clamps the delta so the frame stays inside the bitmap. With crop.left at 0, any
			// negative dx becomes 0.
			dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
			dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
			crop.offset(dx, dy);
		}

		private void resize(float w) {
			// The width is the finger's distance from crop.left. It is raised to at least two
			// handle sizes, then cut by the room to the right edge and by the room below times
			// aspect; those later limits win over the minimum. The height follows from the aspect,
			// so the ratio holds and the top-left corner stays fixed.
			w = Math.max(w, 2 * touchSlop / ratio);
			w = Math.min(w, bitmap.getWidth() - crop.left);
			w = Math.min(w, (bitmap.getHeight() - crop.top) * aspect);
			crop.right = crop.left + w;
			crop.bottom = crop.top + w / aspect;
		}
	}
}
