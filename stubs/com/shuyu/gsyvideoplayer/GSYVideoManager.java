/*
 * Stand-in for the GSYVideoPlayer fork's GSYVideoManager (not served by any registry). It keeps the
 * one player whose video is loaded, as the real manager keeps its single media player; no
 * decoding. getMediaPlayer() answers for that player's video.
 */
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {

	private static GSYVideoManager sInstance;

	private GSYVideoPlayer mListener;

	private final MediaPlayer mMediaPlayer = new MediaPlayer();

	public static synchronized GSYVideoManager instance() {
		if (sInstance == null) {
			sInstance = new GSYVideoManager();
		}
		return sInstance;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	GSYVideoPlayer listener() {
		return mListener;
	}

	void setListener(GSYVideoPlayer listener) {
		mListener = listener;
	}

	/**
	 * The loaded video's media player: start plays a paused video on. Nothing is decoded, so a
	 * seek has no position to move.
	 */
	public class MediaPlayer {

		public void seekTo(long msec) {
		}

		public void start() {
			if (mListener != null) {
				mListener.onVideoResume();
			}
		}
	}
}
