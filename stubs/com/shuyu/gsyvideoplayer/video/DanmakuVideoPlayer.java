/*
 * Stand-in for the GSYVideoPlayer fork's DanmakuVideoPlayer (not served by any registry): the
 * stand-in player with a danmaku view that keeps and shows the texts it is given, share and like
 * buttons reported through OnPartClickListener, and the in-tree CountDownLeanerlayout as the
 * live countdown overlay (hidden until a screen shows it). No decoding.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.view.CountDownLeanerlayout;

import java.util.ArrayList;
import java.util.List;

public class DanmakuVideoPlayer extends StandardGSYVideoPlayer {

	public interface OnPartClickListener {
		void onShareClick();

		void onLikeClick();
	}

	/**
	 * Whether danmaku are wanted; the screens read and toggle it.
	 */
	public boolean mDanmaKuShow = true;

	private DanmakuView mDanmakuView;
	private CountDownLeanerlayout mViewCountDown;
	private TextView mShareButton;
	private TextView mLikeButton;
	private OnPartClickListener mOnPartClickListener;

	public DanmakuVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mDanmakuView = new DanmakuView(context);
		addView(mDanmakuView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		mShareButton = partButton(context, "分享");
		mLikeButton = partButton(context, "赞");
		mViewCountDown = new CountDownLeanerlayout(context);
		mViewCountDown.setVisibility(GONE);
		addView(mViewCountDown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private TextView partButton(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setPadding(12, 6, 12, 6);
		view.setOnClickListener(this);
		mTopContainer.addView(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mShareButton || v == mLikeButton) {
			if (mOnPartClickListener != null) {
				if (v == mShareButton) {
					mOnPartClickListener.onShareClick();
				} else {
					mOnPartClickListener.onLikeClick();
				}
			}
		} else {
			super.onClick(v);
		}
	}

	public void setOnPartClickListener(OnPartClickListener listener) {
		mOnPartClickListener = listener;
	}

	public DanmakuView getDanmakuView() {
		return mDanmakuView;
	}

	public void addDanmaku(boolean isLive, String text) {
		mDanmakuView.add(text);
	}

	public CountDownLeanerlayout getViewCountDown() {
		return mViewCountDown;
	}

	public void setBottomShow(boolean show) {
		mBottomContainer.setVisibility(show ? VISIBLE : GONE);
	}

	// No touch gestures in the stand-in (see setIsTouchWiget).
	public void setIsTouchWigetFull(boolean isTouchWigetFull) {
	}

	/**
	 * Shows the latest danmaku texts over the picture. show, hide and add may be called from any
	 * thread, as a danmaku view allows; the view itself changes on the main thread.
	 */
	public static class DanmakuView extends TextView {

		private static final int SHOWN_LINES = 5;

		private final List<String> mDanmakus = new ArrayList<>();
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());
		private volatile boolean mShown = true;

		public DanmakuView(Context context) {
			super(context);
			setTextColor(Color.WHITE);
			setShadowLayer(2, 1, 1, Color.BLACK);
		}

		@Override
		public boolean isShown() {
			return mShown;
		}

		public void show() {
			mShown = true;
			refresh();
		}

		public void hide() {
			mShown = false;
			refresh();
		}

		void add(String text) {
			synchronized (mDanmakus) {
				mDanmakus.add(text);
			}
			refresh();
		}

		private void refresh() {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mDanmakus) {
						int from = Math.max(0, mDanmakus.size() - SHOWN_LINES);
						setText(TextUtils.join("\n", mDanmakus.subList(from, mDanmakus.size())));
					}
					setVisibility(mShown ? VISIBLE : INVISIBLE);
				}
			});
		}
	}
}
