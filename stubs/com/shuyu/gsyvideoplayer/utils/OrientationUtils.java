/*
 * Stand-in for the GSYVideoPlayer fork's OrientationUtils (not served by any registry): turns the
 * activity between portrait and landscape for the player, on a click and, while enabled, as the
 * device's orientation sensor reports through Android's OrientationEventListener.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

public class OrientationUtils {

	private final Activity mActivity;
	private final OrientationEventListener mOrientationEventListener;
	/**
	 * 0 portrait, 1 landscape, 2 reverse landscape.
	 */
	private int mIsLand;
	private boolean mEnable = true;

	public OrientationUtils(Activity activity, GSYVideoPlayer player) {
		mActivity = activity;
		mOrientationEventListener = new OrientationEventListener(activity) {
			@Override
			public void onOrientationChanged(int rotation) {
				if (!mEnable || rotation == ORIENTATION_UNKNOWN) {
					return;
				}
				if (rotation <= 30 || rotation >= 330) {
					turn(0);
				} else if (rotation >= 230 && rotation <= 310) {
					turn(1);
				} else if (rotation >= 30 && rotation <= 95) {
					turn(2);
				}
			}
		};
		mOrientationEventListener.enable();
	}

	private void turn(int isLand) {
		if (mIsLand != isLand) {
			mIsLand = isLand;
			mActivity.setRequestedOrientation(isLand == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: isLand == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	public void resolveByClick() {
		turn(mIsLand == 0 ? 1 : 0);
	}

	/**
	 * Back to portrait; the delay to wait for the turn, 0 when already portrait.
	 */
	public int backToProtVideo() {
		if (mIsLand > 0) {
			turn(0);
			return 500;
		}
		return 0;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public void releaseListener() {
		mOrientationEventListener.disable();
	}
}
