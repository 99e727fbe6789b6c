/*
 * Shows one course bundle on a landscape video screen. onCreate reads the course id from the
 * intent, and loadData posts it to course/bundle/detail.html. initVideo then sorts the returned
 * lesson lists and prepares the first lesson in the LandLayoutVideo player. startVideoPlayer
 * always loads a pre-roll clip first and switches to the lesson URL when that clip completes,
 * guarded by isPlayAD. Remote-control keys go through onKeyDown and a key listener on the progress
 * bar, which share mPreView and the static isClick flag. loadImageData and showDialog fetch a url
 * and show it as a QR code.
 */
package com.sydara.app.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Address;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.popuWindow.TipPopWindow;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.gsy.video.listener.SampleListener;
import dev.mirror.gsy.video.video.LandLayoutVideo;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity2 for mHttpClient, self, showToast, the progress dialog helpers and a base
 * onClick. Every view lookup expects ids from activity_history_course.
 */
public class HistoryCourseActivity extends BaseActivity2 {
    private Context cc;
    private View parentView;
    private View mPreView;
    /**
     * Replaced on each successful detail response. loadImageData reads its bundle id, so that call
     * only works after loadData has succeeded.
     */
    private BaoCourse mCourse; // 请求回的课程数据实体
    /**
     * A new list is built from each response and sorted in place by initVideo. The first lesson of
     * its first entry becomes firstLession.
     */
    private List<BaoCourse.CourseList> mListLession = new ArrayList<>();// 课程所有课次列表(分类后)
    private String mCourseId;
    /**
     * Stays null until initVideo finds a non-empty first lesson list, and firstVideo does nothing
     * while it is null.
     */
    private BaoCourse.CourseList.Lessons firstLession; // 第一讲数据
    /**
     * Overwritten by initVideo and by every startVideoPlayer call, so it names the lesson whose
     * source was loaded last.
     */
    private BaoCourse.CourseList.Lessons curLession; // 当前讲数据
    LandLayoutVideo detailPlayer;
    LinearLayout activityDetailPlayer;
    private OrientationUtils orientationUtils;
    private String mVideoTitle;

    /**
     * Holds the same INTENT_TYPE extra as intentType, both defaulting to 0.
     */
    private int FROM_TYPE = 0;
    /**
     * Set from price and purchase checks in initVideo and lessionVideoStart. A bought lesson in
     * lessionVideoStart leaves it unchanged.
     */
    private boolean isFreeLesson = true;
    private List<Address> mListAddress = new ArrayList<>();
    private JSONArray selectArray = new JSONArray();
    private String lesionId = "";
    private int intentType = 0;
    /**
     * Set to true in onPrepared and not cleared anywhere in this class. Together with isPause it
     * gates onConfigurationChanged.
     */
    private boolean isPlay;
    private boolean isPause;
    /**
     * Static, so it is shared by every instance of this activity. onCreate and onResume clear it,
     * and firstVideo sets it. It decides whether ENTER starts the first lesson or just clicks the
     * start button.
     */
    public static boolean isClick=false;

    private RelativeLayout mViewPlayer;
    private ImageView mImgBackVideo;
    private LinearLayout mTopLay;
    private LinearLayout mRightLay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Landscape is requested before super.onCreate, again after the views are found, and in
        // onResume. This keeps the screen landscape from the first layout and after returning from
        // another activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        super.onCreate(savedInstanceState);
        cc = this;
        isClick=false;
        parentView = getLayoutInflater().inflate(R.layout.activity_history_course, null);
        setContentView(parentView);
        // Registers in both SysApplication lists. onDestroy removes the activity from the same two
        // lists.
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);

        // The player and layout fields are assigned only in the else branch. onPause and onResume
        // therefore null-check detailPlayer.
        if (null == getIntent()) {
            showToast("未获取到课程信息");
        } else {
            FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
            mViewPlayer=(RelativeLayout) findViewById(R.id.view_player);
            mImgBackVideo=(ImageView) findViewById(R.id.img_back_video);
            mImgBackVideo.setOnClickListener(this);
            mCourseId = getIntent().getStringExtra("INTENT_ID");
            lesionId = getIntent().getStringExtra("INTENT_NAME");
            intentType = getIntent().getIntExtra("INTENT_TYPE", 0);

            detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
            activityDetailPlayer = (LinearLayout) findViewById(R.id.activity_detail_player);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
            mRightLay=(LinearLayout) findViewById(R.id.right_lay);
            mTopLay=(LinearLayout) findViewById(R.id.top_lay);

            mTopLay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                }
            });
            // loadData returns before the response arrives. progressAction runs straight away, and
            // it needs detailPlayer, which is assigned above.
            loadData();

            progressAction();

        }
    }

    /**
     * 获取网络数据
     */
    private void loadData() {
        // Both callbacks close this progress dialog, on success and on error.
        showProgressDialog("正在加载数据");
        if (null == mHttpClient) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            // The token is added only for a logged-in user, while the course id is always sent.
            if (AppContext.isUserLogin != -1) {
                jb.put("token", AppContext.getUserToken());
            }
            jb.put("id", mCourseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callbacks run when the request finishes, so everything after this line in loadData
        // happens before initVideo.
        mHttpClient.postData2("course/bundle/detail.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int type) {
                cancelProgressDialog();
                mCourse = new BaoCourse();
                mCourse = JsonUtils.parse(data, BaoCourse.class);
                if (TextUtils.isEmpty(String.valueOf(mCourse.getBundlePrice()))) {
                    mCourse.setBundlePrice(0D);
                }

                // A fresh list per response means repeated loads do not pile up lessons. A null
                // course list leaves the player without a source and firstLession null.
                mListLession = new ArrayList<>();
                if (null != mCourse.getCourseList()) {
                    mListLession.addAll(mCourse.getCourseList());
                    initVideo();
                }
            }

            @Override
            public void onError(String errorCode, int type) {
                // Error type 100001 opens a dialog instead of the generic network toast. The left
                // button exits the whole app, and the right one opens CodeLoginActivity with
                // request code 7001.
                if (type == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(HistoryCourseActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(getResources().getString(R.string.net_error));
                }
                cancelProgressDialog();
            }
        });
    }

    /**
     * 初始化默认视频 默认使用排序后的第一讲
     */
    private void initVideo() {
        // Sorting relies on CourseList's own ordering, so "first lesson" means the first after
        // that sort. If the first list or its lesson list is empty, no video is set up.
        Collections.sort(mListLession); // 排序
        if (mListLession.isEmpty() || mListLession.get(0).getLesson().isEmpty()) {
            return;
        }
        String url = "";
        int isFirstLessionBuy = 0;// 0 未购买 1 已经购买
        double firstLessionPrice = 0;
        firstLession = mListLession.get(0).getLesson().get(0); // 默认获取第一个播放
        curLession = firstLession;
        // The compressed URL is preferred. An empty compressed URL falls back to lessonUrl.
        if (TextUtils.isEmpty(firstLession.getCompressUrl())) {
            url = firstLession.getLessonUrl();
        } else {
            url = firstLession.getCompressUrl();
        }
        isFirstLessionBuy = firstLession.getIsBuy();
        firstLessionPrice = firstLession.getLessonPrice();
        mVideoTitle = firstLession.getLessonName();

        // The thumbnail starts as bg_default and is replaced by the bundle image only when the
        // course provides one.
        ImageView imageBackView = new ImageView(HistoryCourseActivity.this);
        imageBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBackView.setImageResource(R.mipmap.bg_default);
        if (!TextUtils.isEmpty(mCourse.getBundleImg())) {
            AppContext.displayImage(HistoryCourseActivity.this, imageBackView, mCourse.getBundleImg());
        }

        detailPlayer.setThumbImageView(imageBackView);
        //增加title
        resolveNormalVideoUI();
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);
        // Rotation stays disabled here. onPrepared enables it once a clip is ready, and the lock
        // button can turn it off again.
        detailPlayer.setIsTouchWiget(true);
        //关闭自动旋转
        detailPlayer.setRotateViewAuto(false);
        detailPlayer.setLockLand(false);
        detailPlayer.setShowFullAnimation(false);
        detailPlayer.setNeedLockFull(false);


        // The fullscreen button does not enter fullscreen. It only shows or hides the right_lay
        // panel.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRightLay.getVisibility()==View.VISIBLE){
                    mRightLay.setVisibility(View.GONE);
                }else{
                    mRightLay.setVisibility(View.VISIBLE);
                }
            }
        });

        detailPlayer.setClickCallBackListener(new StandardGSYVideoPlayer.ClickCallBackListener() {
            @Override
            public void clickStart(int mPlayStatus) {
            }
        });

        // String.valueOf of a double such as 19.9 gives "19.9" and 0 gives "0.0", so the zero test
        // below parses it back.
        final String price = String.valueOf(firstLessionPrice);
        // 根据价格 获取播放地址和播放状态 不同状态显示不同位置提示（免费 购买）
        int mPlayStatus = 0;
        // A zero price marks the lesson free and loads it without auto-start. A priced, bought
        // lesson (isBuy not 0) loads the same way. For example, price 19.9 with isBuy 0 sets
        // mPlayStatus to 2 and loads no source at all.
        if (TextUtils.isEmpty(price)) {
            isFreeLesson = true;
            startVideoPlayer(false, url, firstLession, false);
        } else if (Double.parseDouble(price) == 0) {
            isFreeLesson = true;
            startVideoPlayer(false, url, firstLession, false);
        } else {
            isFreeLesson = false;
            if (isFirstLessionBuy == 0) {
                mPlayStatus = 2;
            } else {
                mPlayStatus = 0;
                startVideoPlayer(false, url, firstLession, false);
            }
        }
        // The status is set after the branch, so the value chosen there is the one the player
        // receives before being reset.
        detailPlayer.setPlayStatus(mPlayStatus);
        detailPlayer.onVideoReset();
    }

    /**
     * 根据 课程url 加载课程播放器，先播放贴片广告
     *
     * @param isPlayVideo  播放器加载播放地址后是否播放
     * @param realVideoUrl 课程播放地址
     * @param lession      课程
     * @param isCheck      是否停止正在播放的音频
     */
    private void startVideoPlayer(boolean isPlayVideo, final String realVideoUrl, final BaoCourse.CourseList.Lessons lession, boolean isCheck) {
        // Runs before anything else so curLession already reflects this lesson when the callbacks
        // fire.
        curLession = lession;
        // The previous OrientationUtils listener is released before a new one is built. Otherwise
        // two rotation helpers would act on the same player.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(this, detailPlayer);
        // Only when isCheck is true does loading a lesson stop audio from AudioActivity and reset
        // PLAY_AUDIO_STATUS to 0.
        if (isCheck && null != AudioActivity.musicService) {
            AudioActivity.musicService.stopMusic();
            ConstansStr.PLAY_AUDIO_STATUS = 0;
        }

        String playTitle = "";
        // The player is reset before setUp so the new clip replaces whatever was playing.
        detailPlayer.onVideoReset();
        detailPlayer.setImageViewShow(true);
        playTitle = lession.getLessonName();

        // The pre-roll clip is loaded under the lesson's title. The lesson URL is only set up
        // later, in onAutoComplete.
        detailPlayer.setUp("http://media.example/ad/promoAd01.mp4", false, null,
                new Object[]{playTitle});
        // lessionVideoStart passes true and playback starts at once. initVideo passes false, so
        // the user has to press start.
        if (isPlayVideo) {
            detailPlayer.startPlayLogic();
        }

        // Each call installs a new listener that captures this call's realVideoUrl and lession.
        detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                // Once true, onConfigurationChanged may switch fullscreen on rotation.
                isPlay = true;
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
                // Pressing start on any clip stops AudioActivity music, whatever isCheck was.
                if (null != AudioActivity.musicService) {
                    AudioActivity.musicService.stopMusic();
                    ConstansStr.PLAY_AUDIO_STATUS = 0;

                }

            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                // isPlayAD false means the pre-roll has not finished yet. Its completion flips the
                // flag to true and, one second later, loads and starts realVideoUrl. Because the
                // flag is now true, the lesson's own completion does not loop back here.
                if (!isPlayAD) {
                    isPlayAD = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                detailPlayer.setImageViewShow(true);
                                detailPlayer.setUp(realVideoUrl, false, null,
                                        new Object[]{lession.getLessonName()});
                                detailPlayer.startPlayLogic();

                                // If the pre-roll was fullscreen, the player re-enters fullscreen
                                // for the lesson.
                                if (detailPlayer.isIfCurrentIsFullscreen()) {
                                    detailPlayer.startWindowFullscreen(HistoryCourseActivity.this, true, true);
                                }
                            } catch (Exception e) {
                                // If loading the lesson throws, the flag goes back to false, so
                                // the next completion tries the switch again.
                                isPlayAD = false;
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                // Leaving fullscreen hands the orientation back through OrientationUtils.
                if (null != orientationUtils) {
                    orientationUtils.backToProtVideo();
                }
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                super.onClickStop(url, objects);

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {
                super.onClickStopFullscreen(url, objects);
            }

            @Override
            public void onClickResume(String url, Object... objects) {
                super.onClickResume(url, objects);
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
                super.onClickResumeFullscreen(url, objects);
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
                super.onClickSeekbar(url, objects);

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
                super.onClickBlankFullscreen(url, objects);
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
                super.onQuitSmallWidget(url, objects);
            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {
                super.onEnterSmallWidget(url, objects);
            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {
                super.onTouchScreenSeekVolume(url, objects);
            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
                super.onTouchScreenSeekPosition(url, objects);
            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {
                super.onTouchScreenSeekLight(url, objects);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
            }
        });
        //锁屏
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking the screen disables rotation and unlocking enables it again.
                // onConfigurationChanged reacts to the rotations this allows.
                if (null != orientationUtils) {
                    //配合下方的onconfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });
    }

    /**
     * 列表中点击加载播放器
     *
     * @param lession 课程数据
     */
    public void lessionVideoStart(BaoCourse.CourseList.Lessons lession, boolean isCheck) {
        String url = "";
        // The same URL choice as initVideo: compressed first, then lessonUrl.
        if (TextUtils.isEmpty(lession.getCompressUrl())) {
            url = lession.getLessonUrl();
        } else {
            url = lession.getCompressUrl();
        }
        // If both URLs are empty, a toast is shown and no player state changes.
        if (TextUtils.isEmpty(url)) {
            showToast("获取视频地址失败");
        } else {
            detailPlayer.setIsTouchWiget(true);//设置可以滑动调节
            // Progress is cleared before any purchase check, so a rejected lesson still resets the
            // bar.
            detailPlayer.setProgressStatus(0);
            // For example, isBuy 0 with price 9.9 shows the not-purchased toast and returns. isBuy
            // 0 with price 0 counts as free. Any isBuy other than 0 skips the price check.
            if (lession.getIsBuy() == 0) {
                if (lession.getLessonPrice() != 0) {
                    isFreeLesson = false;
                    ToastUtils.showToast(self, "您还未购买该课程");
                    return;
                } else {
                    isFreeLesson = true;
                }
            }

            // isAllowPlay is always true on wifi; off wifi it follows the setting. When it is
            // allowed, mobile data only triggers a warning toast.
            if (!AppContext.isAllowPlay()) {
                ToastUtils.showToast(self, "您未允许在非wifi环境下播放");
            } else {
                if (!NetUtil.isWIFIConnection(self)) {
                    ToastUtils.showToast(self, "您当前为本地流量环境下播放");
                }
                // Clearing the flag lets the pre-roll's completion switch to this lesson's URL.
                isPlayAD = false;
                mVideoTitle = lession.getLessonName();
                startVideoPlayer(true, url, lession, isCheck);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The first press with the panel hidden only shows right_lay. A press while it is
            // visible finishes the activity.
            case R.id.img_back_video:
                if(mRightLay.getVisibility()==View.VISIBLE){
                    finish();
                }else{
                    mRightLay.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 增加title信息
     */
    private void resolveNormalVideoUI() {
        //增加title
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        // The title text is filled in but stays hidden, like the back button. Back navigation goes
        // through img_back_video and onBackPressed instead.
        detailPlayer.getTitleTextView().setText(mVideoTitle);
        detailPlayer.getBackButton().setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // Back follows the same two steps as img_back_video: reveal the panel first, then restore
        // orientation and leave.
        if(mRightLay.getVisibility()==View.VISIBLE){
            if (null != orientationUtils) {
                orientationUtils.backToProtVideo();
            }
            super.onBackPressed();
        }else{
            mRightLay.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPause keeps onConfigurationChanged from toggling fullscreen while the activity is in
        // the background.
        isPause = true;
        if(detailPlayer!=null)
            detailPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        super.onResume();
        isPause = false;
        isClick=false;
        if(detailPlayer!=null)
            detailPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All GSY players are released and the rotation listener is unregistered, so nothing keeps
        // playing or rotating after the activity is gone.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }

    /**
     * Starts true, which means no switch from pre-roll to lesson is pending. Only
     * lessionVideoStart sets it false before loading a pre-roll, and onAutoComplete sets it back
     * to true.
     */
    private boolean isPlayAD = true;// 是否已经播放完贴片广告视频

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only acts after a clip has prepared and while the activity is not paused. The back image
        // is hidden on every such change.
        if (isPlay && !isPause) {
            mImgBackVideo.setVisibility(View.GONE);
            // Landscape enters fullscreen if needed. Any other orientation leaves fullscreen,
            // shows the back image again and re-enables rotation.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //全屏显示
                if (!detailPlayer.isIfCurrentIsFullscreen()) {
                    detailPlayer.startWindowFullscreen(this, true, true);
                }
            } else {
                //退出全屏显示
                if (detailPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                }
                if (null != orientationUtils) {
                    mImgBackVideo.setVisibility(View.VISIBLE);
                    detailPlayer.getBackButton().setVisibility(View.GONE);
                    orientationUtils.setEnable(true);
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getRepeatCount() == 0) {
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets isClick so that later ENTER or center presses on top_lay click the start button instead
     * of reloading the first lesson.
     */
    private void firstVideo(){
        if (firstLession == null) {
            return;
        }
        isClick=true;
        lessionVideoStart(firstLession, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The focused view is looked up before the switch. It is stored in mPreView at the end for
        // the progress bar key listener.
        View rootview = getWindow().getDecorView();
        View focusView = rootview.findFocus();
        if(null!=focusView){
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Pressing down on the progress bar moves focus to the fullscreen button,
                    // which toggles right_lay.
                    if (focusView.getId() == R.id.progress) {
                        detailPlayer.getProgressBar().clearFocus();
                        detailPlayer.getFullscreenButton().requestFocus();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusView.getId() == R.id.progress) {
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // The first ENTER on top_lay loads and starts the first lesson through
                    // firstVideo, and later presses click the start button. onResume clears
                    // isClick, so the first press after returning goes through firstVideo again.
                    if (focusView.getId() == R.id.top_lay) {
                        if(isClick){
                            detailPlayer.getStartButton().performClick();
                        }else{
                            firstVideo();
                        }
                        // Either path makes the bottom controls and the progress row visible.
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Same handling as ENTER, so both remote keys behave alike on top_lay.
                    if (focusView.getId() == R.id.top_lay) {
                        if(isClick){
                            detailPlayer.getStartButton().performClick();
                        }else{
                            firstVideo();
                        }
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        // Recorded for every key press, including presses while nothing has focus, in which case
        // it becomes null.
        mPreView = focusView;
        return super.onKeyDown(keyCode, event);
    }

    private void progressAction() {
        // The listener always returns false, so key events continue on to the activity's
        // onKeyDown. Only ACTION_DOWN events seek.
        detailPlayer.getProgressBar().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT://增加
                        // One press moves the bar by one unit, capped at 97. Example: progress 96
                        // gives 97, and progress 97 stays 97.
                        int i = detailPlayer.getProgressBar().getProgress() + 1;
                        if (i >= 97) {
                            i = 97;
                        }
                        detailPlayer.getProgressBar().setProgress(i);
                        // Progress is treated as a percentage of getDuration(). For example,
                        // duration 200000 with progress 51 gives 51 * 200000 / 100 = 102000 for
                        // seekTo, followed by start.
                        int time2 = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
                        GSYVideoManager.instance().getMediaPlayer().seekTo(time2);
                        GSYVideoManager.instance().getMediaPlayer().start();
                        break;
                        case KeyEvent.KEYCODE_DPAD_LEFT://减小
                            // Left only seeks when mPreView already is the progress bar. Otherwise
                            // the press just records the bar, so that press does not move
                            // playback.
                            if(null!=mPreView && mPreView.getId()==detailPlayer.getProgressBar().getId()){
                                int j = detailPlayer.getProgressBar().getProgress() - 1;
                                // One press moves the bar down by one unit, never below 3.
                                // Example: progress 4 gives 3, and 3 stays 3.
                                if (j <= 3) {
                                    j = 3;
                                }
                                detailPlayer.getProgressBar().setProgress(j);

                                int time1 = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
                                GSYVideoManager.instance().getMediaPlayer().seekTo(time1);
                                GSYVideoManager.instance().getMediaPlayer().start();
                            } else{
                                mPreView=detailPlayer.getProgressBar();
                            }
                            break;
                }
                return false;
            }
        });
    }

    private TipPopWindow tipPop;

    private Dialog mDialog;

    public void showDialog(final JSONObject mImageInfo) {
        View view = View.inflate(this, R.layout.sure_dialog, null);
        mDialog = new Dialog(this, R.style.mystyle);// 创建自定义样式dialog
        // Touches outside the dialog do not close it. Only the close image and the two buttons do.
        mDialog.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog takes two thirds of the screen width and three quarters of its height. For
        // example, 1920x1080 gives 1280x810.
        mDialog.setContentView(view, new LinearLayout.LayoutParams(dm.widthPixels - dm.widthPixels / 3, dm.heightPixels
                - dm.heightPixels / 4));
        mDialog.show();

        ImageView contentView = (ImageView) view.findViewById(R.id.img_code);
        ImageView closeView = (ImageView) view.findViewById(R.id.close_view);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_one);
        final Button sureBut = (Button) view.findViewById(R.id.confirm);
        final Button cancleBut = (Button) view.findViewById(R.id.cancel);
        ImageView iconImg = (ImageView) view.findViewById(R.id.diaolg_icon);
        iconImg.setVisibility(View.VISIBLE);
        titleTv.setText("支付说明");

        // The "url" value is encoded as a 400x400 QR image, with the launcher icon passed as its
        // logo. optString yields an empty string when the key is missing.
        String imageUrl = mImageInfo.optString("url");
        Bitmap bitmap = CodeUtils.createImage(imageUrl, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        contentView.setImageBitmap(bitmap);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Confirm, cancel and the close image each only dismiss the dialog.
        sureBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });
        cancleBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * 获取网络数据
     */
    private void loadImageData() {
        // mCourse must already be loaded, because its bundle id is sent as sceneStr.
        showProgressDialog("正在加载数据");
        if (null == mHttpClient) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            // The type and sceneStr fields are only added for a logged-in user. Otherwise the
            // request body is empty.
            if (AppContext.isUserLogin != -1) {
                jb.put("type", 2);
                jb.put("sceneStr", mCourse.getBundleId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("saoma/weChatQrcode.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int type) {
                cancelProgressDialog();
                try {
                    // A response that is not a JSON object shows no dialog.
                    JSONObject mImageInfo = new JSONObject(data);
                    showDialog(mImageInfo);
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(String errorCode, int type) {
                // As in loadData, except that the right button opens CodeLoginActivity, and other
                // errors show no toast.
                if (type == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(HistoryCourseActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }
                // The progress dialog is closed after any error type, and only type 100001 shows
                // anything to the user.
                cancelProgressDialog();
            }
        });
    }
}
