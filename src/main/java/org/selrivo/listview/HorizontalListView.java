package org.selrivo.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list laid out left to right. Only the items in view are children; items that scroll out are
 * handed back to the adapter as convert views. It scrolls and flings by touch and reports taps as
 * item clicks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	/** Adapter position of the first child and its left edge in list coordinates. */
	private int mFirstPos = 0;
	private int mFirstLeft = 0;
	private int mScrollX = 0;
	private int mMaxX = Integer.MAX_VALUE;
	private LinkedList<View> mRecycled = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY))
					getParent().requestDisallowInterceptTouchEvent(true);
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				post(mFlingStep);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						int position = mFirstPos + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	private final Runnable mFlingStep = new Runnable() {
		public void run() {
			if (!mScroller.computeScrollOffset())
				return;
			mScrollX = mScroller.getCurrX();
			requestLayout();
			postOnAnimation(this);
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		reset();
		mRecycled.clear();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		for (int i = 0; i < getChildCount(); i++)
			mRecycled.add(getChildAt(i));
		removeAllViewsInLayout();
		mFirstPos = 0;
		mFirstLeft = 0;
		mScrollX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		requestLayout();
	}

	private View obtainChild(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addViewInLayout(child, index, lp, true);
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(),
				MeasureSpec.EXACTLY));
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount();
		int width = getWidth();
		mScrollX = Math.max(0, Math.min(mMaxX, mScrollX));

		// drop children scrolled out on the left, then on the right
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollX) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirstPos++;
			mRecycled.add(getChildAt(0));
			removeViewInLayout(getChildAt(0));
		}
		int childrenRight = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++)
			childrenRight += getChildAt(i).getMeasuredWidth();
		while (getChildCount() > 0 && childrenRight - getChildAt(getChildCount() - 1).getMeasuredWidth() >= mScrollX + width) {
			View last = getChildAt(getChildCount() - 1);
			childrenRight -= last.getMeasuredWidth();
			mRecycled.add(last);
			removeViewInLayout(last);
		}
		if (getChildCount() == 0) {
			mFirstPos = Math.min(mFirstPos, count);
			childrenRight = mFirstLeft;
		}

		// fill the gap on the right (the last item fixes how far the list scrolls), then on the left
		while (mFirstPos + getChildCount() < count && childrenRight < mScrollX + width)
			childrenRight += obtainChild(mFirstPos + getChildCount(), -1).getMeasuredWidth();
		if (mFirstPos + getChildCount() >= count) {
			mMaxX = Math.max(0, childrenRight - width);
			mScrollX = Math.min(mScrollX, mMaxX);
		}
		while (mFirstPos > 0 && mFirstLeft > mScrollX) {
			mFirstPos--;
			mFirstLeft -= obtainChild(mFirstPos, 0).getMeasuredWidth();
		}

		int x = mFirstLeft - mScrollX + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
