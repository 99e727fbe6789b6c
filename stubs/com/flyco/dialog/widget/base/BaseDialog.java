/*
 * Stand-in for FlycoDialog's BaseDialog: a Dialog whose subclass builds the content (onCreateView,
 * then setUiBeforShow), sized to a share of the screen width, with optional show and dismiss
 * animations on the content, shown at a gravity and offset. A popup-style dialog leaves the screen
 * behind it undimmed.
 */
package com.flyco.dialog.widget.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.flyco.animation.BaseAnimatorSet;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
	private final boolean mIsPopupStyle;
	private float mWidthScale;
	private BaseAnimatorSet mShowAnim;
	private BaseAnimatorSet mDismissAnim;
	private View mContentView;
	private boolean mDismissing;

	public BaseDialog(Context context) {
		this(context, false);
	}

	public BaseDialog(Context context, boolean isPopupStyle) {
		super(context);
		mIsPopupStyle = isPopupStyle;
	}

	public abstract View onCreateView();

	public abstract void setUiBeforShow();

	@SuppressWarnings("unchecked")
	public T widthScale(float widthScale) {
		mWidthScale = widthScale;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T showAnim(BaseAnimatorSet showAnim) {
		mShowAnim = showAnim;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T dismissAnim(BaseAnimatorSet dismissAnim) {
		mDismissAnim = dismissAnim;
		return (T) this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContentView = onCreateView();
		setContentView(mContentView);
		setUiBeforShow();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int width = mWidthScale > 0 ? (int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthScale)
				: WindowManager.LayoutParams.WRAP_CONTENT;
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		if (mIsPopupStyle) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mDismissing = false;
		if (mShowAnim != null) {
			mShowAnim.playOn(mContentView, null);
		}
	}

	/** Shows the dialog at the gravity, moved by x and y from that edge. */
	public void showAtLocation(int gravity, int x, int y) {
		Window window = getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = x;
		params.y = y;
		window.setAttributes(params);
		show();
	}

	@Override
	public void dismiss() {
		if (mDismissAnim == null || mContentView == null) {
			super.dismiss();
			return;
		}
		if (mDismissing) {
			return;
		}
		mDismissing = true;
		mDismissAnim.playOn(mContentView, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				BaseDialog.super.dismiss();
			}
		});
	}
}
