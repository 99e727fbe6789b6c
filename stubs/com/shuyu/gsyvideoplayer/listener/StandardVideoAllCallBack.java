/*
 * Stand-in for the GSYVideoPlayer fork's player callback interface (not served by any registry).
 * Each method gets the url set up and the objects passed to setUp (the title first). The
 * stand-in player calls the ones a player without decoding reaches; the others are here because
 * dev.mirror.gsy's SampleListener and its subclasses implement them.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {
	void onPrepared(String url, Object... objects);

	void onClickStartIcon(String url, Object... objects);

	void onClickStartError(String url, Object... objects);

	void onClickStop(String url, Object... objects);

	void onClickStopFullscreen(String url, Object... objects);

	void onClickResume(String url, Object... objects);

	void onClickResumeFullscreen(String url, Object... objects);

	void onClickSeekbar(String url, Object... objects);

	void onAutoComplete(String url, Object... objects);

	void onEnterFullscreen(String url, Object... objects);

	void onQuitFullscreen(String url, Object... objects);

	void onClickBlankFullscreen(String url, Object... objects);

	void onQuitSmallWidget(String url, Object... objects);

	void onEnterSmallWidget(String url, Object... objects);

	void onTouchScreenSeekVolume(String url, Object... objects);

	void onTouchScreenSeekPosition(String url, Object... objects);

	void onTouchScreenSeekLight(String url, Object... objects);

	void onPlayError(String url, Object... objects);
}
