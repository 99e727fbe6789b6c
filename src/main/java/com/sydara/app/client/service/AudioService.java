/*
 * Bound service that plays one local audio file through a single MediaPlayer. A client binds,
 * takes the service from MyBinder and calls initMediaPlayer with a path. It then uses playMusic,
 * pasueMusic, stopMusic and seekTo. pos carries the paused position from pasueMusic to the next
 * playMusic. When a track finishes, the service broadcasts the ConstansStr.PLAY_AUDIO_FINISHEN
 * action.
 */
package com.sydara.app.client.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.sydara.app.client.bean.ConstansStr;

import java.io.IOException;

public class AudioService extends Service {
    /**
     * Position in milliseconds saved by pasueMusic; zero means play from the start.
     */
    private int pos=0;
    /**
     * Null until initMediaPlayer runs, and null again after onDestroy.
     */
    public MediaPlayer mediaLocPlayer;
    @Override
    public IBinder onBind(Intent intent) {
        // On the first bind no player exists yet, so this call does nothing; on a later bind it
        // resumes a loaded track.
        playMusic();
        return new MyBinder();
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    //初始化音频
    public void initMediaPlayer(String filePath)
    {
        // Each call creates a new player; the earlier player is released first.
        if(mediaLocPlayer!=null){
            mediaLocPlayer.release();
        }
        // Clearing pos here means a new track never resumes at the old track's paused position.
        pos=0;
        mediaLocPlayer = new MediaPlayer();
        mediaLocPlayer.reset();
        try
        {
            mediaLocPlayer.setDataSource(filePath);
            // prepare is synchronous, so unless an exception was logged the player is ready to
            // start when it returns.
            mediaLocPlayer.prepare();
            mediaLocPlayer.setLooping(false);
        }
        catch (IllegalStateException | IOException e)
        {
            e.printStackTrace();
        }

        //准备完成
        mediaLocPlayer.setOnPreparedListener( new  MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        //播放报错
        mediaLocPlayer.setOnErrorListener(new  MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // reset returns the player to idle; returning false makes MediaPlayer also call
                // the completion listener, so the finish broadcast is still sent.
                mp.reset();
                return false;
            }
        });

        //播放完成
        mediaLocPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent intent = new Intent();
                intent.setAction(ConstansStr.PLAY_AUDIO_FINISHEN);
                // Looping is off, so this fires once at the end of each play.
                sendBroadcast (intent);
            }

        });

    }

    //播放
    public void playMusic(){
        if(mediaLocPlayer!=null &&!mediaLocPlayer.isPlaying()){

            try {

                // Paused at 12000 ms, pos is 12000, so playback seeks there; pos then goes back to
                // 0 so the next play without a pause restarts.
                if(pos!=0){
                    //播放上一次保存的pos
                    mediaLocPlayer.seekTo(pos);
                    mediaLocPlayer.start();
                    pos=0;

                }else{
                    //普通播放
                    mediaLocPlayer.stop();
                    mediaLocPlayer.prepare();
                    mediaLocPlayer.start();
                }
            } catch (IllegalStateException |IOException e) {
                e.printStackTrace();
            }
        }
    }

    //暂停
    public void pasueMusic(){
        if(mediaLocPlayer!=null && mediaLocPlayer.isPlaying()){
            // The position is read before pausing so that resuming picks up exactly there.
            pos = mediaLocPlayer.getCurrentPosition();
            mediaLocPlayer.pause();

        }
    }

    //停止
    public void stopMusic(){
        if(mediaLocPlayer!=null){
            mediaLocPlayer.stop();
            pos=0;
            // reset leaves the player idle with no source, so initMediaPlayer must run again
            // before anything plays.
            mediaLocPlayer.reset();
        }
    }

    //总时间
    public int getDuration(){
        // Requires initMediaPlayer to have run, as getCurrentPosition and seekTo do too.
        return mediaLocPlayer.getDuration();
    }
    //当前播放位置
    public int getCurrentPosition(){
        return mediaLocPlayer.getCurrentPosition();
    }

    //seekBar
    public void seekTo(int playTime){
        mediaLocPlayer.seekTo(playTime);

    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    //service 被摧毁的时候调用
    @Override
    public void onDestroy() {
        if(mediaLocPlayer!=null){
            mediaLocPlayer.release();
            // Nulling the field makes the null checks in playMusic, pasueMusic and stopMusic skip
            // the released player.
            mediaLocPlayer=null;
        }
        super.onDestroy();
    }

    //binder
    public class MyBinder extends Binder{
        public AudioService getMyMusicService(){
            // Hands bound clients in the same process the service itself, so they call its methods
            // directly.
            return AudioService.this;
        }
    }
}
