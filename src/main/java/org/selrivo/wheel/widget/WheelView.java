package org.selrivo.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import org.selrivo.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * A vertical wheel of text items with the current one in the middle band. It follows a drag,
 * flings, then settles on the nearest item; the listeners hear of each change of the current item
 * and of the start and end of a scroll.
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> mAdapter = null;
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	/** Scroll position in pixels: item i sits in the middle band when mPos is i * mItemHeight. */
	private float mPos = 0;
	private int mItemHeight;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint();
	private Scroller mScroller;
	private GestureDetector mGesture;
	private int mLastScrollY;
	private boolean mScrolling = false;
	private boolean mJustifying = false;
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(0xFF333333);
		mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		mItemHeight = (int) (mTextPaint.getTextSize() * 2);
		mLinePaint.setColor(0xFFBBBBBB);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				removeCallbacks(mStep);
				mJustifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				moveBy(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(mStep);
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mTextPaint.setTextSize(adapter.getTextSizePx());
		mItemHeight = (int) (mTextPaint.getTextSize() * 2);
		mScroller.forceFinished(true);
		removeCallbacks(mStep);
		mJustifying = false;
		mCurrentItem = 0;
		mPos = 0;
		finishScrolling();
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(getItemsCount() - 1, index));
		mScroller.forceFinished(true);
		removeCallbacks(mStep);
		mPos = index * mItemHeight;
		setCurrent(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void setCurrent(int index) {
		if (index == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, index);
	}

	private void startScrolling() {
		if (mScrolling)
			return;
		mScrolling = true;
		for (OnWheelScrollListener l : scrollingListeners)
			l.onScrollingStarted(this);
	}

	private void finishScrolling() {
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingFinished(this);
		}
		invalidate();
	}

	/** Moves the items up by d pixels, half an item past either end at most. Returns true at such a stop. */
	private boolean moveBy(float d) {
		int count = getItemsCount();
		if (count == 0)
			return true;
		float min = -mItemHeight / 2f;
		float max = (count - 1) * mItemHeight + mItemHeight / 2f;
		mPos += d;
		boolean stopped = mPos < min || mPos > max;
		mPos = Math.max(min, Math.min(max, mPos));
		setCurrent(Math.max(0, Math.min(count - 1, Math.round(mPos / mItemHeight))));
		invalidate();
		return stopped;
	}

	private void justify() {
		int delta = Math.round(mCurrentItem * mItemHeight - mPos);
		if (delta == 0) {
			mPos = mCurrentItem * mItemHeight;
			finishScrolling();
			return;
		}
		mJustifying = true;
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, delta, 300);
		postOnAnimation(mStep);
	}

	private final Runnable mStep = new Runnable() {
		public void run() {
			mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			if (moveBy(y - mLastScrollY) && !mJustifying)
				mScroller.forceFinished(true);
			mLastScrollY = y;
			if (!mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (mJustifying) {
				mJustifying = false;
				mPos = mCurrentItem * mItemHeight;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0)
			return true;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
			getParent().requestDisallowInterceptTouchEvent(true);
		mGesture.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished())
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float half = mItemHeight / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);

		int count = getItemsCount();
		int first = Math.max(0, (int) ((mPos - centerY) / mItemHeight) - 1);
		int last = Math.min(count - 1, (int) ((mPos + centerY) / mItemHeight) + 1);
		float textOffset = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int i = first; i <= last; i++) {
			float y = centerY + i * mItemHeight - mPos;
			float distance = Math.min(1f, Math.abs(y - centerY) / centerY);
			mTextPaint.setAlpha((int) (255 * (1 - 0.7f * distance)));
			canvas.drawText(mAdapter.getItemText(i), getWidth() / 2f, y - textOffset, mTextPaint);
		}
	}
}
