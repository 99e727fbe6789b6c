/*
 * Stand-in for the GSYVideoPlayer fork's StandardGSYVideoPlayer (not served by any registry): the
 * stand-in player with its controls as plain views (title and back on top, start in the middle,
 * the progress row and fullscreen button below, a lock in fullscreen) and the fork's additions:
 * a play status other than 0 (1 live, 2 not bought, 3 blacklisted) hands a start tap to the
 * ClickCallBackListener instead of playing, and a start off Wi-Fi keeps to the in-tree
 * no-Wi-Fi setting. No decoding, no touch gestures.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.SharePreferencesUtil;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;

import java.io.File;

/**
 * Unlike the library's StandardGSYVideoPlayer, which inflates its controls from a layout and
 * drives a real media player, this stub builds its controls as plain views in code and only moves
 * the play state kept in GSYVideoPlayer. Every tap goes through onClick: the start button reaches
 * clickStartIcon, which pauses, resumes or prepares according to that state, and each
 * setStateAndUi call redraws the start icon, the cover, and the back, title and lock controls that
 * only fullscreen changes.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer implements View.OnClickListener {

	public interface ClickCallBackListener {
		void clickStart(int playStatus);
	}

	protected FrameLayout mThumbContainer;
	protected View mThumbImageView;
	protected LinearLayout mTopContainer;
	protected ImageView mBackButton;
	protected TextView mTitleTextView;
	protected ImageView mStartButton;
	protected ImageView mLockScreen;
	protected LinearLayout mBottomContainer;
	protected LinearLayout mLlProgress;
	protected SeekBar mProgressBar;
	protected ImageView mFullscreenButton;

	private int mPlayStatus;
	private boolean mImageViewShow = true;
	private boolean mNeedLockFull;
	private boolean mLockCurScreen;
	private boolean mUiFullscreen;
	private int mBackVisibility;
	private int mTitleVisibility;
	private ClickCallBackListener mClickCallBackListener;
	private LockClickListener mLockClickListener;

	public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		mThumbContainer = new FrameLayout(context);
		mThumbContainer.setOnClickListener(this);
		addView(mThumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTopContainer = new LinearLayout(context);
		mTopContainer.setGravity(Gravity.CENTER_VERTICAL);
		mTopContainer.setBackgroundColor(0x66000000);
		mBackButton = imageButton(context, android.R.drawable.ic_menu_revert);
		mTopContainer.addView(mBackButton);
		mTitleTextView = new TextView(context);
		mTitleTextView.setTextColor(Color.WHITE);
		mTitleTextView.setSingleLine();
		mTopContainer.addView(mTitleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mTopContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		mStartButton = imageButton(context, android.R.drawable.ic_media_play);
		addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mLockScreen = imageButton(context, android.R.drawable.ic_lock_idle_lock);
		mLockScreen.setVisibility(GONE);
		addView(mLockScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		mBottomContainer = new LinearLayout(context);
		mBottomContainer.setGravity(Gravity.CENTER_VERTICAL);
		mBottomContainer.setBackgroundColor(0x66000000);
		mLlProgress = new LinearLayout(context);
		mProgressBar = new SeekBar(context);
		mProgressBar.setId(R.id.progress);
		mProgressBar.setMax(100);
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A released drag only reports onClickSeekbar here; the library's player also
				// seeks its media player to the dragged position. Playback never moves this bar in
				// the stub, so its progress changes only when the user drags it.
				if (mVideoAllCallBack != null && isCurrentPlayer()) {
					mVideoAllCallBack.onClickSeekbar(mUrl, mObjects);
				}
			}
		});
		mLlProgress.addView(mProgressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mBottomContainer.addView(mLlProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mFullscreenButton = imageButton(context, android.R.drawable.ic_menu_zoom);
		mBottomContainer.addView(mFullscreenButton);
		addView(mBottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private ImageView imageButton(Context context, int res) {
		ImageView view = new ImageView(context);
		view.setImageResource(res);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mStartButton) {
			clickStartIcon();
		} else if (v == mFullscreenButton) {
			if (mIfCurrentIsFullscreen) {
				clearFullscreenLayout();
			} else {
				startWindowFullscreen(getContext(), true, true);
			}
		} else if (v == mBackButton) {
			clearFullscreenLayout();
		} else if (v == mLockScreen) {
			mLockCurScreen = !mLockCurScreen;
			showLocked();
			if (mLockClickListener != null) {
				mLockClickListener.onClick(v, mLockCurScreen);
			}
		} else {
			// a tap on the picture shows or hides the controls, unless they are locked
			if (mIfCurrentIsFullscreen && mVideoAllCallBack != null) {
				mVideoAllCallBack.onClickBlankFullscreen(mUrl, mObjects);
			}
			if (!mLockCurScreen) {
				int visibility = mBottomContainer.getVisibility() == VISIBLE ? GONE : VISIBLE;
				mTopContainer.setVisibility(visibility);
				mBottomContainer.setVisibility(visibility);
			}
		}
	}

	protected void clickStartIcon() {
		if (mPlayStatus != 0) {
			if (mClickCallBackListener != null) {
				mClickCallBackListener.clickStart(mPlayStatus);
			}
			return;
		}
		if (TextUtils.isEmpty(mUrl)) {
			ToastUtils.showToast(getContext(), sNoPlayHint);
			if (mVideoAllCallBack != null) {
				mVideoAllCallBack.onClickStartError(mUrl, mObjects);
			}
			return;
		}
		if (mPlaying) {
			onVideoPause();
			if (mVideoAllCallBack != null) {
				if (mIfCurrentIsFullscreen) {
					mVideoAllCallBack.onClickStopFullscreen(mUrl, mObjects);
				} else {
					mVideoAllCallBack.onClickStop(mUrl, mObjects);
				}
			}
		} else if (mPaused) {
			if (mVideoAllCallBack != null) {
				if (mIfCurrentIsFullscreen) {
					mVideoAllCallBack.onClickResumeFullscreen(mUrl, mObjects);
				} else {
					mVideoAllCallBack.onClickResume(mUrl, mObjects);
				}
			}
			onVideoResume();
		} else if (!isCurrentPlayer()) {
			// no video loaded here; while one is being prepared a tap does nothing
			if (!mUrl.startsWith("file") && !isWifi() && !SharePreferencesUtil.isAllowNoWifiPlay(getContext())) {
				ToastUtils.showToast(getContext(), "您未允许在非wifi环境下播放");
				return;
			}
			if (mVideoAllCallBack != null) {
				mVideoAllCallBack.onClickStartIcon(mUrl, mObjects);
			}
			prepareVideo();
		}
	}

	private boolean isWifi() {
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@Override
	public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
		boolean set = super.setUp(url, cacheWithPlay, cachePath, objects);
		mTitleTextView.setText(mObjects.length > 0 && mObjects[0] != null ? mObjects[0].toString() : "");
		return set;
	}

	@Override
	protected void setStateAndUi(boolean playing, boolean paused) {
		super.setStateAndUi(playing, paused);
		mStartButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		if (mThumbImageView != null) {
			mThumbImageView.setVisibility(mImageViewShow && !isCurrentPlayer() ? VISIBLE : INVISIBLE);
		}
		if (mUiFullscreen != mIfCurrentIsFullscreen) {
			// fullscreen shows back and title; leaving it brings back how the screen had them
			mUiFullscreen = mIfCurrentIsFullscreen;
			if (mUiFullscreen) {
				mBackVisibility = mBackButton.getVisibility();
				mTitleVisibility = mTitleTextView.getVisibility();
				mBackButton.setVisibility(VISIBLE);
				mTitleTextView.setVisibility(VISIBLE);
			} else {
				mBackButton.setVisibility(mBackVisibility);
				mTitleTextView.setVisibility(mTitleVisibility);
				mLockCurScreen = false;
				showLocked();
			}
		}
		mLockScreen.setVisibility(mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
	}

	private void showLocked() {
		mLockScreen.setImageResource(mLockCurScreen ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
		int visibility = mLockCurScreen ? GONE : VISIBLE;
		mTopContainer.setVisibility(visibility);
		mBottomContainer.setVisibility(visibility);
		mStartButton.setVisibility(visibility);
	}

	public void setThumbImageView(View view) {
		mThumbContainer.removeAllViews();
		mThumbImageView = view;
		mThumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setStateAndUi(mPlaying, mPaused);
	}

	/**
	 * Whether the cover shows while no video plays.
	 */
	public void setImageViewShow(boolean show) {
		mImageViewShow = show;
		setStateAndUi(mPlaying, mPaused);
	}

	public void setPlayStatus(int playStatus) {
		mPlayStatus = playStatus;
	}

	/**
	 * 0 shows the progress row of a seekable video; any other status hides it.
	 */
	public void setProgressStatus(int progressStatus) {
		mLlProgress.setVisibility(progressStatus == 0 ? VISIBLE : GONE);
	}

	public void setClickCallBackListener(ClickCallBackListener listener) {
		mClickCallBackListener = listener;
	}

	public void setLockClickListener(LockClickListener listener) {
		mLockClickListener = listener;
	}

	public void setNeedLockFull(boolean needLockFull) {
		mNeedLockFull = needLockFull;
		setStateAndUi(mPlaying, mPaused);
	}

	// Touch gestures, automatic rotation and the fullscreen animation are a real player's; the
	// stand-in has none of them, so these settings change nothing.
	public void setIsTouchWiget(boolean isTouchWiget) {
	}

	public void setRotateViewAuto(boolean rotateViewAuto) {
	}

	public void setLockLand(boolean lockLand) {
	}

	public void setShowFullAnimation(boolean showFullAnimation) {
	}

	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	public ImageView getBackButton() {
		return mBackButton;
	}

	public ImageView getFullscreenButton() {
		return mFullscreenButton;
	}

	public View getStartButton() {
		return mStartButton;
	}

	public ViewGroup getBottomContainer() {
		return mBottomContainer;
	}

	public SeekBar getProgressBar() {
		return mProgressBar;
	}

	public View getLlProgress() {
		return mLlProgress;
	}
}
