/*
 * Stand-in for the GSYVideoPlayer fork's base player view (com.shuyu.gsyvideoplayer 1.x, a
 * customised fork that no registry serves). A video player is a renderer, so nothing is decoded:
 * the view keeps the url and title it is set up with and moves a play state as a player would
 * (playing once prepared after a start, paused, resumed, reset), calling its
 * StandardVideoAllCallBack where a player calls it. One video is loaded at a time, through
 * GSYVideoManager. Fullscreen moves this view over the activity's content and back.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

import java.io.File;

public class GSYVideoPlayer extends FrameLayout {

	/**
	 * Shown when a start is tapped with no video set up.
	 */
	protected static String sNoPlayHint = "播放地址无效";

	/**
	 * While this player holds the loaded video: whether it plays (once prepared) or is paused.
	 */
	protected boolean mPlaying;
	protected boolean mPaused;
	protected String mUrl;
	protected Object[] mObjects = new Object[0];
	protected boolean mIfCurrentIsFullscreen;
	protected StandardVideoAllCallBack mVideoAllCallBack;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Activity mFullActivity;
	private ViewGroup mSmallParent;
	private int mSmallIndex;
	private ViewGroup.LayoutParams mSmallParams;
	private boolean mHidActionBar;
	private boolean mHidStatusBar;

	public GSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ends the loaded video, whichever player holds it.
	 */
	public static void releaseAllVideos() {
		GSYVideoPlayer player = GSYVideoManager.instance().listener();
		if (player != null) {
			player.onCompletion();
		}
	}

	public static void setNoPlayHint(String hint) {
		sNoPlayHint = hint;
	}

	/**
	 * Brings a fullscreen player of the context's activity back to its place; false when none is
	 * fullscreen.
	 */
	public static boolean backFromWindowFull(Context context) {
		Activity activity = scanForActivity(context);
		View content = activity == null ? null : activity.findViewById(android.R.id.content);
		if (!(content instanceof ViewGroup)) {
			return false;
		}
		ViewGroup group = (ViewGroup) content;
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child instanceof GSYVideoPlayer && ((GSYVideoPlayer) child).mIfCurrentIsFullscreen) {
				((GSYVideoPlayer) child).clearFullscreenLayout();
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the url and the objects (title first); cache settings have no use without decoding.
	 */
	public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
		if (isCurrentPlayer()) {
			GSYVideoManager.instance().setListener(null);
		}
		mUrl = url;
		mObjects = objects == null ? new Object[0] : objects;
		setStateAndUi(false, false);
		return true;
	}

	public void startPlayLogic() {
		prepareVideo();
	}

	/**
	 * Loads this player's video in place of any other; it is prepared on a later main-loop pass,
	 * as a media player reports it, so a callback set right after the start still hears it.
	 */
	protected void prepareVideo() {
		GSYVideoPlayer old = GSYVideoManager.instance().listener();
		if (old != null && old != this) {
			old.onCompletion();
		}
		if (TextUtils.isEmpty(mUrl)) {
			if (mVideoAllCallBack != null) {
				mVideoAllCallBack.onPlayError(mUrl, mObjects);
			}
			return;
		}
		GSYVideoManager.instance().setListener(this);
		setStateAndUi(false, false);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isCurrentPlayer() && !mPlaying && !mPaused) {
					setStateAndUi(true, false);
					if (mVideoAllCallBack != null) {
						mVideoAllCallBack.onPrepared(mUrl, mObjects);
					}
				}
			}
		});
	}

	/**
	 * The video was taken away (another player started or all were released).
	 */
	protected void onCompletion() {
		if (isCurrentPlayer()) {
			GSYVideoManager.instance().setListener(null);
		}
		setStateAndUi(false, false);
	}

	public void onVideoPause() {
		if (mPlaying) {
			setStateAndUi(false, true);
		}
	}

	public void onVideoResume() {
		if (mPaused) {
			setStateAndUi(true, false);
		}
	}

	public void onVideoReset() {
		onCompletion();
	}

	public void release() {
		if (isCurrentPlayer()) {
			onCompletion();
		}
	}

	/**
	 * Without decoding the length of a video is not known.
	 */
	public int getDuration() {
		return 0;
	}

	public boolean isIfCurrentIsFullscreen() {
		return mIfCurrentIsFullscreen;
	}

	/**
	 * The fullscreen player is this view while it is fullscreen.
	 */
	public GSYVideoPlayer getFullWindowPlayer() {
		return mIfCurrentIsFullscreen ? this : null;
	}

	public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
		mVideoAllCallBack = callBack;
	}

	public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
		Activity activity = scanForActivity(context);
		View content = activity == null ? null : activity.findViewById(android.R.id.content);
		if (mIfCurrentIsFullscreen || !(content instanceof ViewGroup)) {
			return this;
		}
		mFullActivity = activity;
		mSmallParent = (ViewGroup) getParent();
		if (mSmallParent != null) {
			mSmallIndex = mSmallParent.indexOfChild(this);
			mSmallParams = getLayoutParams();
			mSmallParent.removeView(this);
		}
		((ViewGroup) content).addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHidActionBar = actionBar && showActionBar(activity, false);
		mHidStatusBar = statusBar;
		if (statusBar) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mIfCurrentIsFullscreen = true;
		setStateAndUi(mPlaying, mPaused);
		if (mVideoAllCallBack != null) {
			mVideoAllCallBack.onEnterFullscreen(mUrl, mObjects);
		}
		return this;
	}

	protected void clearFullscreenLayout() {
		if (!mIfCurrentIsFullscreen) {
			return;
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (mSmallParent != null) {
			mSmallParent.addView(this, mSmallIndex, mSmallParams);
		}
		if (mHidActionBar) {
			showActionBar(mFullActivity, true);
		}
		if (mHidStatusBar) {
			mFullActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mIfCurrentIsFullscreen = false;
		mFullActivity = null;
		setStateAndUi(mPlaying, mPaused);
		if (mVideoAllCallBack != null) {
			mVideoAllCallBack.onQuitFullscreen(mUrl, mObjects);
		}
	}

	/**
	 * Both false while no video is loaded here or it is being prepared.
	 */
	protected void setStateAndUi(boolean playing, boolean paused) {
		mPlaying = playing;
		mPaused = paused;
	}

	protected boolean isCurrentPlayer() {
		return GSYVideoManager.instance().listener() == this;
	}

	private static boolean showActionBar(Activity activity, boolean show) {
		if (activity instanceof AppCompatActivity) {
			ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
			if (bar != null) {
				if (show) {
					bar.show();
				} else {
					bar.hide();
				}
				return true;
			}
		}
		return false;
	}

	private static Activity scanForActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
