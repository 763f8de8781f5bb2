/*
 * Replacement for the PullToRefresh library's PullToRefreshBase: a vertical layout around a list
 * with an indicator above and below it. Pulling down at the top (and, in Mode.BOTH, up at the
 * bottom) past the threshold starts a refresh and calls the listener; the indicator stays until
 * onRefreshComplete(), which is harmless when no refresh runs.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Holds only two of the real library's modes, which also include DISABLED, PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY.
	 */
	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public static interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int IDLE = 0, PULL_START = 1, PULL_END = 2, REFRESHING = 3;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mScrollingWhileRefreshing;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private int mState = IDLE;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = newIndicator(context);
		mFooter = newIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		// The indicators are plain text rows, with none of the real library's arrow, spinner or
		// last-updated label.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The one header row the list carries before the adapter rows; item positions count it. */
	protected static void addHeaderRow(ListView list) {
		list.addHeaderView(new View(list.getContext()), null, false);
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshing = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	/**
	 * Hides both indicators at once, while the real view scrolls them back with an animation.
	 */
	public void onRefreshComplete() {
		mState = IDLE;
		setIndicator(mHeader, 0);
		setIndicator(mFooter, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == REFRESHING) {
			return !mScrollingWhileRefreshing;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == REFRESHING) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mState == IDLE) {
				startPull(dy);
			}
			if (mState == PULL_START) {
				showPull(mHeader, dy / 2, "下拉刷新");
			} else if (mState == PULL_END) {
				showPull(mFooter, -dy / 2, "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		return true;
	}

	private boolean startPull(float dy) {
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mState = PULL_START;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mState = PULL_END;
		}
		return mState != IDLE;
	}

	private void showPull(TextView indicator, float distance, String hint) {
		int height = (int) Math.max(0, distance);
		indicator.setText(height >= mThreshold ? "松开刷新" : hint);
		setIndicator(indicator, height);
	}

	private void release() {
		if (mState != PULL_START && mState != PULL_END) {
			return;
		}
		boolean start = mState == PULL_START;
		TextView indicator = start ? mHeader : mFooter;
		if (indicator.getLayoutParams().height < mThreshold) {
			mState = IDLE;
			setIndicator(indicator, 0);
			return;
		}
		mState = REFRESHING;
		indicator.setText(start ? "正在刷新..." : "正在加载...");
		setIndicator(indicator, mThreshold);
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (start) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isReadyForPullStart() {
		T list = mRefreshableView;
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private boolean isReadyForPullEnd() {
		T list = mRefreshableView;
		int count = list.getChildCount();
		return count == 0
				|| (list.getLastVisiblePosition() == list.getCount() - 1
						&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	private static TextView newIndicator(Context context) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setVisibility(GONE);
		return indicator;
	}

	private static void setIndicator(TextView indicator, int height) {
		indicator.setVisibility(height > 0 ? VISIBLE : GONE);
		indicator.getLayoutParams().height = height;
		indicator.requestLayout();
	}
}
