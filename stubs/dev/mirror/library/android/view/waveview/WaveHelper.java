// Stand-in for the maker's unserved widget library (dev.mirror.library.android): drives a WaveView.
package dev.mirror.library.android.view.waveview;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves the waves of one WaveView across it, over and over, from start until cancel.
 */
public class WaveHelper {
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);

	public WaveHelper(final WaveView waveView) {
		mAnimator.setDuration(1000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waveView.setWaveShift((Float) animation.getAnimatedValue());
			}
		});
	}

	public void start() {
		mAnimator.start();
	}

	public void cancel() {
		mAnimator.cancel();
	}
}
