/*
 * Stand-in for FlycoAnimation's SlideRightEnter: the view slides in from the right edge of the screen.
 */
package com.flyco.animation.SlideEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class SlideRightEnter extends BaseAnimatorSet {
	@Override
	public void setAnimation(View view) {
		float width = view.getResources().getDisplayMetrics().widthPixels;
		animatorSet.play(ObjectAnimator.ofFloat(view, "translationX", width, 0));
	}
}
