/*
 * Animates a panel by changing its bottom margin on every frame and requesting a new layout. The
 * direction is fixed when the animation is built, from the margin the view has at that moment.
 */
package com.selrivo.controll;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a panel in or out at the bottom by its bottom margin. A panel at margin 0 slides out and
 * ends GONE; any other margin slides in to 0.
 */
public class ExpandAnimation extends Animation {

	private View view;
	private ViewGroup.MarginLayoutParams params;
	private int marginStart;
	private int marginEnd;
	private boolean hiding;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		this.view = view;
		params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		marginStart = params.bottomMargin;
		hiding = (marginStart == 0);
		// Example for a view 120 px high: hiding goes from 0 to -120, and showing goes from any
		// non-zero margin to 0. The height is read now, so a view that has not been laid out yet
		// gives 0 and a hide would not move.
		marginEnd = hiding ? -view.getHeight() : 0;
		// Set to visible first so a slide-in from a hidden state can be seen.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in the interpolated time. From 0 to -120, halfway gives a margin of -60.
		params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
		view.requestLayout();
		// Only a finished hide ends as GONE. A finished show keeps the view visible at margin 0.
		if (interpolatedTime >= 1.0f && hiding)
			view.setVisibility(View.GONE);
	}
}
