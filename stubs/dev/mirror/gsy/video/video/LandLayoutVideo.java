/*
 * Stand-in for dev.mirror.gsy's LandLayoutVideo (not served by any registry): the detail screens'
 * player, the stand-in StandardGSYVideoPlayer as it is.
 */
package dev.mirror.gsy.video.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class LandLayoutVideo extends StandardGSYVideoPlayer {

	public LandLayoutVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
