/*
 * Stand-in for FlycoAnimation's BaseAnimatorSet: an AnimatorSet that a subclass fills for a view and
 * that BaseDialog plays on its content.
 */
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {
	protected AnimatorSet animatorSet;

	/** Adds this animation's animators for the view to animatorSet. */
	public abstract void setAnimation(View view);

	public void playOn(View view, Animator.AnimatorListener listener) {
		animatorSet = new AnimatorSet();
		setAnimation(view);
		if (listener != null) {
			animatorSet.addListener(listener);
		}
		animatorSet.start();
	}
}
