/*
 * Stand-in for androidtvwidget's effect bridge: it scales the focused view up, scales the view that
 * lost focus back, and has its MainUpView draw a frame round the focused view.
 */
package com.open.androidtvwidget.bridge;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class BaseEffectBridge {
	private static final long DURATION = 200;

	private View mMainUpView;
	private View mFocusView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BaseEffectBridge() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFF29B6F6);
	}

	public void onInitBridge(View mainUpView) {
		mMainUpView = mainUpView;
		mPaint.setStrokeWidth(3 * mainUpView.getResources().getDisplayMetrics().density);
	}

	public void setFocusView(View newView, View oldView, float scale) {
		setUnFocusView(oldView);
		setFocusView(newView, scale);
	}

	public void setFocusView(View view, float scale) {
		mFocusView = view;
		if (view != null) {
			follow(view.animate().scaleX(scale).scaleY(scale));
		}
	}

	public void setUnFocusView(View view) {
		if (view != null) {
			follow(view.animate().scaleX(1f).scaleY(1f));
		}
	}

	private void follow(ViewPropertyAnimator animator) {
		animator.setDuration(DURATION).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mMainUpView != null) {
					mMainUpView.invalidate();
				}
			}
		}).start();
		if (mMainUpView != null) {
			mMainUpView.invalidate();
		}
	}

	/** Draws the frame round the focused view, as it appears scaled, in the MainUpView's coordinates. */
	public void onDrawMainUpView(Canvas canvas) {
		if (mFocusView == null || mMainUpView == null || !mFocusView.isShown()) {
			return;
		}
		int[] up = new int[2];
		int[] focus = new int[2];
		mMainUpView.getLocationInWindow(up);
		mFocusView.getLocationInWindow(focus);
		// getLocationInWindow already includes the view's own scale about its pivot.
		float w = mFocusView.getWidth() * mFocusView.getScaleX();
		float h = mFocusView.getHeight() * mFocusView.getScaleY();
		float left = focus[0] - up[0], top = focus[1] - up[1];
		canvas.drawRect(new RectF(left, top, left + w, top + h), mPaint);
	}
}
