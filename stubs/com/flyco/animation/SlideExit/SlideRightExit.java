/*
 * Stand-in for FlycoAnimation's SlideRightExit: the view slides out past the right edge of the screen.
 */
package com.flyco.animation.SlideExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class SlideRightExit extends BaseAnimatorSet {
	@Override
	public void setAnimation(View view) {
		float width = view.getResources().getDisplayMetrics().widthPixels;
		animatorSet.play(ObjectAnimator.ofFloat(view, "translationX", 0, width));
	}
}
