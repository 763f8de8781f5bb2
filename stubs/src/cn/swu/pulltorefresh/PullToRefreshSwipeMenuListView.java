/*
 * Replacement for the pull-to-refresh swipe-menu ListView library. Its one header row shows the
 * pull-down indicator and its footer the pull-up hint. Pulling down at the top past the threshold
 * calls onRefresh, pulling up at the bottom calls onLoadMore; stopRefresh/stopLoadMore end them.
 * Swiping a row sideways reveals the menu the creator built for it; a menu button reports the
 * row's data position and the button's index.
 */
package cn.swu.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

public class PullToRefreshSwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private static final int NONE = 0, SCROLL = 1, SWIPE = 2, PULL_DOWN = 3, PULL_UP = 4;

	private final int mTouchSlop;
	private final int mThreshold;
	private final TextView mHeader;
	private final TextView mFooter;
	private String mRefreshTime = "";
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private IXListViewListener mListener;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuListener;
	private OnSwipeListener mSwipeListener;
	private int mTouchState;
	private float mDownX;
	private float mDownY;
	private int mDownScroll;
	private Row mTouchRow;
	private Row mOpenRow;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		FrameLayout header = new FrameLayout(context);
		header.addView(mHeader, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		int pad = mThreshold / 5;
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setVisibility(GONE);
		FrameLayout footer = new FrameLayout(context);
		footer.addView(mFooter);
		addFooterView(footer, null, false);
		stopLoadMore();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mSwipeListener = listener;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("上拉加载更多");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = NONE;
			mTouchRow = rowAt((int) ev.getX(), (int) ev.getY());
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mTouchState == NONE) {
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchRow != null
						&& mTouchRow.menuWidth() > 0) {
					takeOver(ev, SWIPE);
					mDownScroll = mTouchRow.getScrollX();
					if (mSwipeListener != null) {
						mSwipeListener.onSwipeStart(mTouchRow.mPosition);
					}
				} else if (dy > mTouchSlop && mPullRefresh && !mRefreshing && atTop()) {
					takeOver(ev, PULL_DOWN);
				} else if (dy < -mTouchSlop && mPullLoad && !mLoading && atBottom()) {
					takeOver(ev, PULL_UP);
				} else if (Math.abs(dy) > mTouchSlop) {
					mTouchState = SCROLL;
				}
			}
			if (mTouchState == SWIPE) {
				int x = mDownScroll - (int) dx;
				mTouchRow.scrollTo(Math.max(0, Math.min(x, mTouchRow.menuWidth())), 0);
				return true;
			} else if (mTouchState == PULL_DOWN) {
				int height = (int) Math.max(0, dy / 2);
				String time = mRefreshTime.length() > 0 ? "\n最后更新: " + mRefreshTime : "";
				mHeader.setText((height >= mThreshold ? "松开刷新" : "下拉刷新") + time);
				setHeaderHeight(height);
				return true;
			} else if (mTouchState == PULL_UP) {
				mFooter.setText(-dy / 2 >= mThreshold ? "松开加载更多" : "上拉加载更多");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = mTouchState;
			mTouchState = NONE;
			if (state == SWIPE) {
				int width = mTouchRow.menuWidth();
				boolean open = mTouchRow.getScrollX() > width / 2;
				mTouchRow.scrollTo(open ? width : 0, 0);
				mOpenRow = open ? mTouchRow : null;
				if (mSwipeListener != null) {
					mSwipeListener.onSwipeEnd(mTouchRow.mPosition);
				}
				return true;
			} else if (state == PULL_DOWN) {
				if (mHeader.getLayoutParams().height < mThreshold) {
					setHeaderHeight(0);
				} else {
					mRefreshing = true;
					mHeader.setText("正在刷新...");
					setHeaderHeight(mThreshold);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				return true;
			} else if (state == PULL_UP) {
				if ((mDownY - ev.getY()) / 2 < mThreshold) {
					stopLoadMore();
				} else {
					mLoading = true;
					mFooter.setText("正在加载...");
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The list stops handling the gesture (it gets a cancel) and this view goes on with it. */
	private void takeOver(MotionEvent ev, int state) {
		mTouchState = state;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private Row rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof Row ? (Row) child : null;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean atBottom() {
		int count = getChildCount();
		return getLastVisiblePosition() == getCount() - 1
				&& (count == 0 || getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom());
	}

	private void setHeaderHeight(int height) {
		mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	/** A list row: the adapter's view, and to its right the swipe menu, shown by scrolling the row. */
	private class Row extends ViewGroup {

		final SwipeMenu mMenu = new SwipeMenu();
		final LinearLayout mMenuView;
		View mContent;
		int mPosition;

		Row(Context context) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (mMenuCreator != null) {
				mMenuCreator.create(mMenu);
			}
			mMenuView = new LinearLayout(context);
			for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
				SwipeMenuItem item = mMenu.getMenuItems().get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setText(item.getTitle());
				button.setTextSize(item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollTo(0, 0);
						mOpenRow = null;
						if (mMenuListener != null) {
							mMenuListener.onMenuItemClick(mPosition, mMenu, index);
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
		}

		void setContent(View content) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				addView(content, 0);
			}
		}

		int menuWidth() {
			return mMenuView.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			mContent.layout(0, 0, width, mContent.getMeasuredHeight());
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mContent.getMeasuredHeight());
		}
	}

	/** Wraps the app's adapter so that each of its views sits in a Row with the swipe menu. */
	private class MenuAdapter implements ListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.setContent(mAdapter.getView(position, row.mContent, parent));
			row.mPosition = position;
			row.scrollTo(0, 0);
			if (mOpenRow == row) {
				mOpenRow = null;
			}
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
