/*
 * Stand-in for androidtvwidget's MainUpView: a transparent view laid over the screen on which the
 * effect bridge draws the focus frame that follows the focused view.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.open.androidtvwidget.bridge.BaseEffectBridge;

public class MainUpView extends View {
	private BaseEffectBridge mEffectBridge;

	public MainUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFocusable(false);
		setClickable(false);
		setEffectBridge(new BaseEffectBridge());
	}

	public void setEffectBridge(BaseEffectBridge effectBridge) {
		mEffectBridge = effectBridge;
		mEffectBridge.onInitBridge(this);
		invalidate();
	}

	public BaseEffectBridge getEffectBridge() {
		return mEffectBridge;
	}

	public void setFocusView(View newView, View oldView, float scale) {
		mEffectBridge.setFocusView(newView, oldView, scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mEffectBridge.onDrawMainUpView(canvas);
	}
}
