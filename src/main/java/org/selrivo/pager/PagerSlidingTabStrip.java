/*
 * Builds one equal-width title tab per adapter page inside a horizontal scroller and paints a
 * sliding bar under them. setViewPager attaches a page listener. That listener feeds the scroll
 * position and offset into fields that onDraw reads, and it recolors the titles when a page is
 * selected. Tab clicks go back to the pager. setViewPager must run after the pager has its
 * adapter, and it replaces any page-change listener already set on that pager.
 */
package org.selrivo.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled by the adapter's getPageTitle. A bar under the tabs
 * follows the pager's scroll; the current tab's title is highlighted, and a click on a tab shows
 * its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xFFE8465A;
	private static final int COLOR_NORMAL = 0xFF666666;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition = 0;
	private float currentOffset = 0f;
	private Paint indicatorPaint = new Paint();
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the scroller's width, so the weighted tabs share that width
		// evenly instead of sizing to their text.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Scroll views skip onDraw by default; without this the indicator bar would never be
		// painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(COLOR_SELECTED);
		// Three density-independent pixels, e.g. 6 px on a density-2 screen.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Called repeatedly during a swipe or a smooth scroll. position is the page at the
			// left of the viewport and positionOffset is its fraction (0 to 1) toward the next
			// page; both are kept for onDraw.
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
			}

			public void onPageSelected(int position) {
				updateTabColors(position);
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab the same share of the row.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Seeds the indicator and the colors with the pager's current page, since no scroll
		// callback has arrived yet.
		currentPosition = pager.getCurrentItem();
		updateTabColors(currentPosition);
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++)
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0)
			return;
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Moves from the current tab toward the next by the scroll fraction. With 120 px tabs,
		// position 0 and offset 0.5 give left 60 and right 180. The last tab has no next one, so
		// the bar is drawn under it as is.
		if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
