/*
 * Stand-in for dev.mirror.gsy's SampleListener (the player helper library is not served by any
 * registry): a player callback that does nothing, for screens to override the events they need.
 */
package dev.mirror.gsy.video.listener;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

public class SampleListener implements StandardVideoAllCallBack {

	@Override
	public void onPrepared(String url, Object... objects) {
	}

	@Override
	public void onClickStartIcon(String url, Object... objects) {
	}

	@Override
	public void onClickStartError(String url, Object... objects) {
	}

	@Override
	public void onClickStop(String url, Object... objects) {
	}

	@Override
	public void onClickStopFullscreen(String url, Object... objects) {
	}

	@Override
	public void onClickResume(String url, Object... objects) {
	}

	@Override
	public void onClickResumeFullscreen(String url, Object... objects) {
	}

	@Override
	public void onClickSeekbar(String url, Object... objects) {
	}

	@Override
	public void onAutoComplete(String url, Object... objects) {
	}

	@Override
	public void onEnterFullscreen(String url, Object... objects) {
	}

	@Override
	public void onQuitFullscreen(String url, Object... objects) {
	}

	@Override
	public void onClickBlankFullscreen(String url, Object... objects) {
	}

	@Override
	public void onQuitSmallWidget(String url, Object... objects) {
	}

	@Override
	public void onEnterSmallWidget(String url, Object... objects) {
	}

	@Override
	public void onTouchScreenSeekVolume(String url, Object... objects) {
	}

	@Override
	public void onTouchScreenSeekPosition(String url, Object... objects) {
	}

	@Override
	public void onTouchScreenSeekLight(String url, Object... objects) {
	}

	@Override
	public void onPlayError(String url, Object... objects) {
	}
}
