/*
 * Stand-in for FlycoAnimation's BounceEnter. The app makes one and never plays it, so it adds no
 * animation.
 */
package com.flyco.animation.BounceEnter;

import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class BounceEnter extends BaseAnimatorSet {
	@Override
	public void setAnimation(View view) {
	}
}
