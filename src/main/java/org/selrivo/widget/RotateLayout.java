package org.selrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * Refresh indicator of PullListView: shown while the list is pulled or refreshing; its children
 * turn with the pull and spin while refreshing.
 */
public class RotateLayout extends FrameLayout {

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void pull(int degrees) {
		setVisibility(View.VISIBLE);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setRotation(degrees);
	}

	void startRotate() {
		setVisibility(View.VISIBLE);
		for (int i = 0; i < getChildCount(); i++) {
			RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			spin.setDuration(800);
			spin.setRepeatCount(Animation.INFINITE);
			spin.setInterpolator(new LinearInterpolator());
			getChildAt(i).startAnimation(spin);
		}
	}

	void stopRotate() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
			getChildAt(i).setRotation(0);
		}
		setVisibility(View.INVISIBLE);
	}
}
