/*
 * Plays a local video file in a GSY player tied to the screen's lifecycle: playback starts at once
 * in onCreate, pauses in onPause and resumes in onResume, and all players are released in
 * onDestroy. The player's own back button and the system back key both go through onBackPressed,
 * which first leaves full-window mode if the player is in it.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.view.View;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;

/**
 * Plays a downloaded lesson: the file path comes as "INTENT_ID", its title as "INTENT_NAME".
 */
public class MediaPlayForLocActivity extends BaseActivity {

    private StandardGSYVideoPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play_loc);
        SysApplication.getInstance().addActivity(this);
        mPlayer = (StandardGSYVideoPlayer) findViewById(R.id.video_player);
        // setUp takes the file path, a cache flag (off here), a cache path and the title shown in
        // the player.
        mPlayer.setUp(getIntent().getStringExtra("INTENT_ID"), false, null, getIntent().getStringExtra("INTENT_NAME"));
        mPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPlayer.startPlayLogic();
    }

    @Override
    public void onBackPressed() {
        // If the player had gone full window, back only returns it to normal size, and the screen
        // stays open.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoPlayer.releaseAllVideos();
        SysApplication.getInstance().removeActivity(this);
    }
}
