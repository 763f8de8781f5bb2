/*
 * Turns a Gallery page into a zoomable, pannable image view. A page is a RelativeLayout whose
 * child with id ivScallable is a ScalableImageView. The touch listener zooms with two fingers, and
 * onScroll decides whether a drag pans the enlarged image or scrolls the gallery. On release,
 * onTouchEvent either undoes a pinch that left the image too narrow or pulls the image back
 * vertically into view. onFling turns any fling into a one-page step. parentActivity must be set
 * before touches reach such a page, because the screen size is read from it each time. The pinch
 * flag doubleFinger is shared between the listener and the release handler.
 */
package com.selrivo.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.star.teyue.R;

public class ScalableGallery extends Gallery {

	private GestureDetector gestureScanner;
	private ScalableImageView imageView;
	/**
	 * These hold the screen size from getWindowSize, which is refreshed before each gesture that
	 * uses it.
	 */
	int parentWidth, parentHeight;
	int nCount = 0;
	public Activity parentActivity = null;
	/**
	 * The pinch path sets this, and ACTION_UP reads it and clears it.
	 */
	boolean doubleFinger = false;

	public ScalableGallery(Context context) {
		super(context);
		init();
	}

	public ScalableGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScalableGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		gestureScanner = new GestureDetector(new MySimpleGesture());
		this.setOnTouchListener(new OnTouchListener() {
			// baseValue is the finger distance at the first two-finger move, and 0 means it has
			// not been captured yet. originalScale is the image scale at ACTION_DOWN.
			float baseValue;
			float originalScale;
			public boolean onTouch(View v, MotionEvent event) {
				View view = ScalableGallery.this.getSelectedView();
				if (view instanceof RelativeLayout) {
					imageView = (ScalableImageView) view.findViewById(R.id.ivScallable);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
							// The first two-finger move only records the base distance, so the
							// zoom ratio starts at 1.
							if (baseValue == 0) {
								baseValue = value;
							} else {
								float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
								// For example, fingers 100 px apart at the start and 150 px now
								// give a ratio of 1.5, so a start scale of 2 zooms to 3. The pivot
								// getX(1)+x equals getX(0), which is the first pointer's position.
								imageView.zoomTo(originalScale * scale, event.getX(1) + x, event.getY(1) + y);
								doubleFinger = true;
							}
						}
					}
				}
				// Returning false lets the gallery's own onTouchEvent still receive every event.
				return false;
			}
		});
	}

	/**
	 * If the scaled image fits the screen, the gallery scrolls as usual. Otherwise the drag pans
	 * the image until an edge is reached, and then the gallery takes over so the neighbouring page
	 * can slide in. A distanceX of exactly 0 does nothing.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		View view = ScalableGallery.this.getSelectedView();
		if (view instanceof RelativeLayout) {
			getWindowSize(parentActivity);
			imageView = (ScalableImageView) view.findViewById(R.id.ivScallable);
			float[] values = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(values); // 将Matrix矩阵的值拷贝入浮点数组

			float width = imageView.getImageWidth() * imageView.getScale();
			float height = imageView.getImageHeight() * imageView.getScale();
			if (((int) width <= parentWidth) && ((int) height <= parentHeight)) {
				super.onScroll(e1, e2, distanceX, distanceY);
			}else {
				float px = values[Matrix.MTRANS_X];
				float ax = px + width;

				Rect rect = new Rect();
				imageView.getGlobalVisibleRect(rect);
				// A positive distanceX means the finger moved left. The gallery moves if the
				// image's left edge is already on screen or its right edge (ax) is inside the
				// screen; otherwise the image is panned.
				if (distanceX > 0) {
					// 判断是否显示左边界
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					}else {
						// 判断是否显示右边界
						if (ax < parentWidth) {
							super.onScroll(e1, e2, distanceX, distanceY);
						}else {
							// Scroll distances are the old position minus the new one, so they are
							// negated to move the image with the finger.
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}else if (distanceX < 0) {
					// 判断是否显示右边界
					if (rect.right < parentWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					}else {
						// 判断是否显示左边界
						if (px > 0) {
							super.onScroll(e1, e2, distanceX, distanceY);
						}else {
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}
			}
		}else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	/**
	 * A fling to the right (e2 right of e1) sends DPAD_LEFT, and any other fling sends DPAD_RIGHT.
	 * Speed is ignored, so each fling moves at most one page.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		if (e2.getX() > e1.getX()) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		}else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first, so double taps are found even when the code
		// below returns early.
		gestureScanner.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				View view = ScalableGallery.this.getSelectedView();
				if (view instanceof RelativeLayout) {
					getWindowSize(parentActivity);
					imageView = (ScalableImageView) view.findViewById(R.id.ivScallable);
					float width = imageView.getImageWidth() * imageView.getScale();
					float height = imageView.getImageHeight() * imageView.getScale();
					if (doubleFinger) {
						imageView.getScale();
						imageView.getScaleRate();
						doubleFinger = false;
						if (width < parentWidth) {
							// After a pinch that left the image narrower than the screen, it
							// animates back to the base rate over 200 ms, centred on the screen.
							imageView.zoomTo(imageView.getScaleRate(), parentWidth / 2, parentHeight / 2, 200f);
						}
					}else {
						if (((int) width <= parentWidth) && ((int) height <= parentHeight)) {
							// image fits on screen, nothing to adjust
						}else {
							float[] values = new float[9];
							Matrix m = imageView.getImageMatrix();
							m.getValues(values); // 将Matrix矩阵的值拷贝入浮点数组

							float py = values[Matrix.MTRANS_Y];
							float ay = py + height;
							// For an image taller than the screen, a gap above is closed by moving
							// up by py, and a gap below by moving down. For example, with height
							// 1200, screen 800 and py 50, the image moves by -50.
							if (height > parentHeight) {
								if (py >= 0 && ay <= parentHeight) {
									return super.onTouchEvent(event);
								}else {
									if (py > 0) {
										imageView.postTranslateDur(-py, 200f);
									}
									if (ay < parentHeight) {
										imageView.postTranslateDur(parentHeight - ay, 200f);
									}

								}
							}else {
								// For an image no taller than the screen that sticks out, a
								// positive py means the bottom is cut off, so the bottom is
								// aligned with the screen. For example, height 600, screen 800 and
								// py 300 give ay 900 and a shift of -100. Otherwise the top is
								// aligned to 0.
								if (py >= 0 && ay <= parentHeight) {
									return super.onTouchEvent(event);
								}else {
									if (py > 0) {
										imageView.postTranslateDur(parentHeight - ay, 200f);
									}
									if (ay < parentHeight) {
										imageView.postTranslateDur(-py, 200f);
									}
								}
							}
						}
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A double tap toggles between the base rate and scale 1: above the base rate it zooms down to
	 * it, otherwise to 1. Either zoom is centred on the screen and takes 200 ms.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent e) {
			View view = ScalableGallery.this.getSelectedView();
			if (view instanceof RelativeLayout) {
				getWindowSize(parentActivity);
				imageView = (ScalableImageView) view.findViewById(R.id.ivScallable);
				if (imageView.getScale() > imageView.getScaleRate()) {
					imageView.zoomTo(imageView.getScaleRate(), parentWidth / 2, parentHeight / 2, 200f);
				}else {
					imageView.zoomTo(1f, parentWidth / 2, parentHeight / 2, 200f);
				}
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

	};

	/**
	 * A null act throws NullPointerException here.
	 */
	public void getWindowSize(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		parentWidth = display.getWidth();
		parentHeight = display.getHeight();
	}

}
