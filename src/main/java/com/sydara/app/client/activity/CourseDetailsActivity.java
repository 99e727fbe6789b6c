/*
 * Shows one course: it fetches the course's details by the id in the launching Intent, sorts its
 * lessons, plays the chosen lesson in an embedded player (an advert clip first, then the lesson)
 * or opens a live room for live courses, and hosts three fragment pages in a ViewPager. The
 * selectArray field holds one JSON state object per lesson, and it drives the lesson-picker popup,
 * the prices in the buy popup and the order payload built by selectBuyPoup and submitOrder. An
 * order whose payable amount is zero is saved directly by makeOrder; any other order goes to
 * OrderPlaceActivity. The login, coupon, address and order screens are started for a result, and
 * onActivityResult reloads data or updates fields depending on the request code. Order matters in
 * the load callback: bindView builds selectArray and the popups before initVideo runs, and the
 * price views exist only after bindView has run.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.CourseListAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Address;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.fragment.CourseDetailsFragment;
import com.sydara.app.client.fragment.CourseGridViewFragment;
import com.sydara.app.client.fragment.CourseTableFragment;
import com.sydara.app.client.popuWindow.TipPopWindow;
import com.sydara.app.client.util.CourseUtil;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.SystemOutUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.gsy.video.listener.SampleListener;
import dev.mirror.gsy.video.video.LandLayoutVideo;
import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.NetUtil;
import dev.mirror.library.android.view.HalfHeightRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情
 */
public class CourseDetailsActivity extends BaseActivity {
    private View parentView;
    /**
     * Serves both as the adapter's page count and as the offscreen page limit, so all three
     * fragments stay alive; setViewPagerFragment only handles positions 0 to 2.
     */
    private int mViewPagerCount = 3;// vp的数量
    private TextView mTvBuy, mTvSelect;
    public ViewPager mViewPager;// 容器
    public RadioGroup mRGView;// 按钮容器
    public RadioButton mRb1, mRb2, mRb3;// 按钮
    private CourseListAdapter mAdapterLession;// 课程列表
    private HalfHeightRelativeLayout mViewPlayer;
    private ImageView mImgBackVideo;

    private TextView mTvCollect;// 收藏
    private LinearLayout mLlCollect;
    private ImageView mImgCollect;

    private LinearLayout mLlConsult;// 咨询
    private TextView mTvConsult;

    private String mCourseId;
    private String mVideoTitle;
    private ViewPagerAdapter mViewPagerAdapter;

    private Course mCourse;
    /**
     * Sorted copy of the course's lessons. Positions in this list match entries of selectArray and
     * rows of the lesson picker one to one, so the list must not be reordered after initData has
     * built selectArray.
     */
    private List<Course.Lession> mListLession = new ArrayList<>();
    private List<Address> mListAddress = new ArrayList<>();
    /**
     * initVideo sets both to the lesson at index. curLession then follows the lesson last loaded
     * or clicked, and its date is read when opening the live room.
     */
    private Course.Lession firstLession, curLession;

    /**
     * Sub-objects of the detail response, filled in loadData's callback: student feeds the consult
     * button, and teacher and venderInfo feed the extras sent to the live room.
     */
    private JSONObject student = new JSONObject(), teacher = new JSONObject(), venderInfo = new JSONObject();
    /**
     * All three popups are built from bindView once the details have arrived, so they are null
     * before that.
     */
    private PopupWindow mPopupWindowsLession, mPopupWindowsBuy, mPopupWindowsCard;
    /**
     * Views inside the buy popup, assigned in initBuyPopupWindows; they stay null when the course
     * has no lessons.
     */
    private TextView price, salePrice, allPrice, address, namePhone, coupon;// 计算价格

    /**
     * Read from the INTENT_TYPE extra; when it is 1, both order builders add counterId taken from
     * the INTENT_DISTRBUTION extra.
     */
    private int FROM_TYPE = 0;// 从哪里跳转过来 默认为0，为1时下单带上分销id
    /**
     * isBuyAll marks every lesson as owned; isBuyFromBtn picks the pricing mode: true (buy button)
     * counts every unbought lesson, false (picker OK button) counts only the selected ones; the
     * play paths set isFreeLesson.
     */
    private boolean isBuyAll = false, isBuyedCourse = false, isBuyFromBtn = false,isFreeLesson = true;
    /**
     * One object per lesson with the keys isBuy, isSelect, isFree, price and id, rebuilt by
     * initData and changed in place by the picker rows and the select-all box.
     */
    private JSONArray selectArray = new JSONArray();
    /**
     * Lesson id from the INTENT_NAME extra, looked up in the sorted list when intentType is not 0.
     */
    private String lesionId = "";

    /**
     * Read from the same INTENT_TYPE extra as FROM_TYPE; 0 starts at the first lesson, and 3 also
     * opens the second page.
     */
    private int intentType = 0;
    /**
     * Position of the starting lesson in the sorted list; initVideo plays it, and each fragment
     * receives it under INTENT_NAME.
     */
    private int index = 0;

    private boolean isCollect = false;// 是否已经收藏

    /**
     * judgeLiveStatus writes this, and intoLiveHome and lessionVideoStart read it to decide
     * whether the live room may open.
     */
    int mLiveStatus = 0;// 直播状态：0 已购买 1 免费 2 未购买 3 黑名单

    /**
     * Becomes true on the first onAutoComplete after startVideoPlayer, when the lesson URL
     * replaces the advert clip, so the lesson's own completion does not reload it;
     * lessionVideoStart clears it before each manual start.
     */
    private boolean isPlayAD = false;//是否已播放广告视频

    /**
     * "-1" means no address has been chosen; for courses with a textbook, submitOrder refuses and
     * makeOrder reopens the buy popup while it holds this value.
     */
    private String mAddressId = "-1";// 课本地址id

    /**
     * Coupon amount returned by MyCouponActivity (request 7101); the price views and both order
     * builders subtract it from the order amount.
     */
    private double mCouponPirce = 0;//优惠券价格

    private TipPopWindow tipPop;// 提示弹框

    RelativeLayout activityDetailPlayer;
    LandLayoutVideo detailPlayer;

    /**
     * isPlay becomes true in onPrepared and isPause follows onPause and onResume;
     * onConfigurationChanged reacts only while isPlay is true and isPause is false.
     */
    private boolean isPlay, isPause;
    private OrientationUtils orientationUtils;

    /**
     * Coupon id from the same result; it is sent as userMarketingId only when the coupon amount is
     * above zero.
     */
    private String mCouponId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Forces portrait; onResume applies it again if another orientation is requested when the
        // screen comes back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_course_details, null);
        setContentView(parentView);
        // Registers this screen in both of the application's lists; onDestroy removes it from
        // both.
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        // With no Intent only a toast appears: no view is bound and no request is made.
        if (getIntent() == null) {
            showToast("未获取到课程信息");
        } else {
            // FROM_TYPE and intentType both come from the INTENT_TYPE extra, so one value controls
            // both the distributor id and the start lesson.
            FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);

            mViewPlayer = (HalfHeightRelativeLayout) findViewById(R.id.view_player);
            mImgBackVideo = (ImageView) findViewById(R.id.img_back_video);
            mImgBackVideo.setOnClickListener(this);

            // Course id sent to the detail endpoint; null when the extra is missing.
            mCourseId = getIntent().getStringExtra("INTENT_ID");
            lesionId = getIntent().getStringExtra("INTENT_NAME");
            intentType = getIntent().getIntExtra("INTENT_TYPE", 0);

            mTvBuy = (TextView) findViewById(R.id.tv_buy);
            mTvSelect = (TextView) findViewById(R.id.tv_select);
            mViewPager = (ViewPager) findViewById(R.id.view_pager);
            mRGView = (RadioGroup) findViewById(R.id.view_rg);
            mRb1 = (RadioButton) findViewById(R.id.rb1);
            mRb2 = (RadioButton) findViewById(R.id.rb2);
            mRb3 = (RadioButton) findViewById(R.id.rb3);

            mTvCollect = (TextView) findViewById(R.id.tv_collect);
            mLlCollect = (LinearLayout) findViewById(R.id.ll_collect);
            mImgCollect = (ImageView) findViewById(R.id.img_collect);

            mLlConsult = (LinearLayout) findViewById(R.id.ll_consult);
            mTvConsult = (TextView) findViewById(R.id.tv_consult);

            mLlCollect.setOnClickListener(this);
            mLlConsult.setOnClickListener(this);

            detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
            activityDetailPlayer = (RelativeLayout) findViewById(R.id.activity_detail_player);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Both requests are asynchronous and nothing orders their completion, so the address
            // list may still be loading when bindView builds the buy popup.
            loadData();
            loadAddress();
        }
    }

    /**
     * 获取详情
     */
    private void loadData() {
        // Both callbacks below dismiss this dialog.
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            // Guests (isUserLogin == -1) request the details without a token.
            if (AppContext.isUserLogin != -1) {
                jb.put("token", AppContext.getUserToken());
            }
            jb.put("id", mCourseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("course/detail.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // The raw response is parsed twice: once as a JSONObject to pull out the student
                // and teacher parts, and once by JsonUtils into the Course bean that replaces
                // mCourse.
                mCourse = new Course();
                try {
                    student = new JSONObject(data);
                    teacher = new JSONObject(data);
                    // A response without "teacher" leaves an empty object, so later optString and
                    // optInt calls return defaults; venderInfo may still be null and is checked
                    // where it is read.
                    if (teacher != null) {
                        teacher = teacher.optJSONObject("teacher");
                        if (teacher == null) {
                            teacher = new JSONObject();
                        }
                        venderInfo = teacher.optJSONObject("venderInfo");
                    }
                    // student becomes null when the response has no "student" object, and the
                    // consult button then reports that the teacher is offline.
                    if (student != null) {
                        student = student.optJSONObject("student");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mCourse = JsonUtils.parse(data, Course.class);

                // Live courses (type 20) hide the lesson-select button; INVISIBLE keeps its space
                // in the layout.
                if (mCourse.getCourseType() == 20) {
                    mTvSelect.setVisibility(View.INVISIBLE);
                } else {
                    mTvSelect.setVisibility(View.VISIBLE);
                }

                // An empty sale price becomes "0", so later Double.valueOf calls and equals("0")
                // checks get a number.
                if (TextUtils.isEmpty(mCourse.getSalePrice())) {
                    mCourse.setSalePrice("0");
                }

                // A new list on every load, so a reload after login or an order replaces the old
                // lessons rather than adding to them.
                mListLession = new ArrayList<>();
                if (mCourse.getLessons() != null) {

                    mListLession.addAll(mCourse.getLessons());
                    Collections.sort(mListLession);

                    // Picks the start position. When the id is not found, index keeps its previous
                    // value (0 on the first load); when ids repeat, the loop keeps the last match.
                    if (intentType == 0) {
                        index = 0;
                    } else {
                        if (TextUtils.isEmpty(lesionId)) {
                            index = 0;
                        } else {
                            for (int i = 0; i < mListLession.size(); i++) {
                                if (lesionId.equals(mListLession.get(i).getLessonId())) {
                                    index = i;
                                }
                            }
                        }
                    }
                    // Order matters: the detail JSON goes to history, bindView builds selectArray
                    // and the popups, then initVideo reads mListLession.get(index), so it is
                    // skipped for an empty list. With no lessons at all, none of this runs.
                    bindPlayHistoryKey(data);
                    bindView();
                    if (!mListLession.isEmpty()) {
                        initVideo();
                    }
                }


            }

            @Override
            public void onError(String msg, int errorCode) {
                // For error code 100001 the app's update dialog appears: its left button exits the
                // app, and its right button opens login with request 7001, which onActivityResult
                // handles by reloading.
                if(errorCode == 100001){
                    final UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity.this);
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
                }else{
                    showToast(msg);
                }
                cancelProgressDialog();
            }
        });
    }

    /**
     * 获取地址列表
     */
    private void loadAddress() {
        // Only logged-in users have addresses to fetch; guests skip the request entirely.
        if (AppContext.isUserLogin != -1) {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("userId", AppContext.getUserInfo().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData("user/getUserAddressList.html", jb, new AppAjaxCallback.onRecevierDataListener<Address>() {

                @Override
                public void onReceiverData(List<Address> data, String msg, int errorCode) {
                    // An empty result keeps any addresses already held instead of clearing them.
                    if (!data.isEmpty()) {
                        mListAddress.clear();
                        mListAddress.addAll(data);
                    }
                }

                @Override
                public void onReceiverError(String msg, int errorCode) {
                    // Only error code 100001 gets a response here; other errors are silent.
                    if(errorCode == 100001){
                        final UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity.this);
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
                }

                @Override
                public Class<Address> dataTypeClass() {
                    return Address.class;
                }
            });
        }
    }

    /**
     * 把课程详情追加到本地播放记录
     */
    private void bindPlayHistoryKey(String jsonData) {
        // Appends the whole detail JSON to the array kept in shared preferences. Nothing is
        // deduplicated, so each opening of a course adds another entry.
        JSONObject jb = null;
        try {
            jb = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty stored value starts a new array holding only this course.
        String keys = SharePreferencesUtil.getPlayHistory(getApplicationContext());
        JSONArray newJA = new JSONArray();
        if (TextUtils.isEmpty(keys)) {
            newJA.put(jb);
        } else {
            try {
                // When the stored text is not a valid array, newJA stays the empty array created
                // above, and that empty array is what gets saved.
                JSONArray ja = new JSONArray(keys);
                ja.put(jb);
                newJA = ja;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newJA != null) {
            SharePreferencesUtil.savePlayHistory(getApplicationContext(), newJA.toString());
        }
    }


    /**
     * Prepares the player for the lesson at index: cover image, rotation helper, fullscreen button
     * and a play status, which decides whether startVideoPlayer is called at all. It runs again on
     * each reload, so every setup step replaces the previous one.
     */
    private void initVideo() {
        //保证有顺序
        Collections.sort(mListLession);
        final Course.Lession lession = mListLession.get(index);
        this.firstLession = lession;
        this.curLession = lession;
        final String realVideoUrl;
        // Live courses use the course's live URL; recorded lessons use the compressed URL when one
        // exists and fall back to lessonUrl otherwise.
        if (mCourse.getCourseType() == 20) {
            realVideoUrl = mCourse.getLiveUrl();
        } else {
            if (TextUtils.isEmpty(lession.getCompressUrl())) {
                realVideoUrl = lession.getLessonUrl();
            } else {
                realVideoUrl = lession.getCompressUrl();
            }
        }

        //默认第一个是否购买
        int isFirstLessionBuy = lession.getIsBuy();
        //默认第一个价格
        double firstLessionPrice = lession.getLessonPrice();

        // The title is applied to the player's title view in resolveNormalVideoUI just below.
        mVideoTitle = lession.getLessonName();

        //增加封面
        ImageView imageBackView = new ImageView(this);
        // The default background shows until the course image, if there is one, has loaded.
        imageBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBackView.setImageResource(R.mipmap.bg_default);
        if (!TextUtils.isEmpty(mCourse.getImg())) {
            AppContext.displayImage(imageBackView, mCourse.getImg());
        }
        detailPlayer.setThumbImageView(imageBackView);

        resolveNormalVideoUI();

        //外部辅助的旋转，帮助全屏
        if (orientationUtils != null) {
            // The previous helper's listener is released before a new helper is made, because
            // initVideo can run more than once.
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // Rotation stays off here; onPrepared enables it once playback has started.
        detailPlayer.setIsTouchWiget(true);
        //关闭自动旋转
        detailPlayer.setRotateViewAuto(false);
        // Automatic rotation, landscape lock, fullscreen animation and the fullscreen lock are all
        // turned off, so fullscreen is entered only through the button below or
        // onConfigurationChanged.
        detailPlayer.setLockLand(false);
        detailPlayer.setShowFullAnimation(false);
        detailPlayer.setNeedLockFull(false);

        // Fullscreen by button: the helper rotates first, then the player opens its fullscreen
        // window with the action bar and status bar hidden.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(CourseDetailsActivity.this, true, true);
            }
        });

        // Taps on the player's start area report the status given to setPlayStatus, and
        // intoLiveHome acts on it.
        detailPlayer.setClickCallBackListener(new StandardGSYVideoPlayer.ClickCallBackListener() {

            @Override
            public void clickStart(int status) {
                intoLiveHome(status);
            }

        });

        // 播放状态：0 可播放 1 直播 2 未购买 3 黑名单
        int mPlayStatus = 0;
        // mPlayStatus uses the player's codes. Examples: a live course is always 1 and only
        // updates mLiveStatus; a recorded lesson priced 0 gets 0 and is prepared; priced 50 and
        // not bought gets 2 with no source set; priced 50, bought, with userBlack non-zero gets 3.
        if (mCourse.getCourseType() == 20) { //直播
            mPlayStatus = 1;
            judgeLiveStatus(NumberUtil.doubleToString(firstLessionPrice), isFirstLessionBuy);

        } else {//点播
            // String.valueOf on a double never gives an empty string, so the decision always rests
            // on the parsed value below.
            String price = String.valueOf(firstLessionPrice);
            if (TextUtils.isEmpty(price)) {
                isFreeLesson = true;
                startVideoPlayer(false, realVideoUrl, lession, false);

            } else {
                // Free lessons are prepared without autostart (isPlayVideo false), so the user
                // must press play.
                if (Double.parseDouble(price) == 0) {
                    isFreeLesson = true;
                    startVideoPlayer(false, realVideoUrl, lession, false);

                } else {
                    isFreeLesson = false;
                    //不是免费，而且没购买
                    if (isFirstLessionBuy == 0) {
                        // Status 2 leaves the player without a source; tapping it later gives the
                        // "not purchased" toast in intoLiveHome.
                        mPlayStatus = 2;
                    } else {
                        // A bought lesson still does not play when userBlack is non-zero.
                        if (mCourse.getUserBlack() != 0) {
                            mPlayStatus = 3;
                        } else {
                            //购买，可以播放
                            mPlayStatus = 0;
                            startVideoPlayer(false, realVideoUrl, lession, false);
                        }
                    }
                }
            }
        }

        //设置播放状态,点播还是直播
        detailPlayer.setPlayStatus(mPlayStatus);

        //重置播放器
        detailPlayer.onVideoReset();
    }

    /**
     * 开始播放课程：先播放广告视频，结束后再播放课节视频
     * @param isCheck 为true时停止正在播放的音频
     */
    private void startVideoPlayer(boolean isPlayVideo, String url, final Course.Lession lession, boolean isCheck) {
        // isPlayVideo true starts at once (a lesson tapped in a list); false only prepares the
        // advert so the first tap plays it. isCheck also stops the audio service first.
        curLession = lession;
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        // A new rotation helper for each lesson; it stays disabled until onPrepared.
        orientationUtils = new OrientationUtils(this, detailPlayer);
        // The static music service in AudioActivity is stopped and the shared status flag is reset
        // so audio and video do not play together.
        if (isCheck && null != AudioActivity.musicService) {
            //播放音乐停止
            AudioActivity.musicService.stopMusic();
            ConstansStr.PLAY_AUDIO_STATUS = 0;
        }
        final String realVideoUrl = url;
        //如果播放过视频
        detailPlayer.onVideoReset();
        // The reset just before stops any earlier playback before the new source is set.
        detailPlayer.setImageViewShow(true);
        // The advert clip is always set up first, titled with the lesson name; the lesson URL
        // waits in realVideoUrl until onAutoComplete loads it.
        detailPlayer.setUp("http://ad.host.example/ad/ad01.mp4", false, null, new Object[]{lession.getLessonName()});
        if (isPlayVideo) {
            detailPlayer.startPlayLogic();
        }
        // The callbacks are replaced on every call, so they always refer to this call's lesson and
        // URL.
        detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                // onConfigurationChanged needs isPlay to turn rotation into fullscreen.
                isPlay = true;
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
                // Pressing start also stops background audio, as the isCheck path does.
                if (null != AudioActivity.musicService) {
                    //播放音乐停止
                    AudioActivity.musicService.stopMusic();
                    ConstansStr.PLAY_AUDIO_STATUS = 0;
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                // The first completion after setUp is the advert's: the flag is set at once, and a
                // second later the lesson URL is loaded and started.
                if (!isPlayAD) {
                    isPlayAD = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                detailPlayer.setImageViewShow(true);
                                detailPlayer.setUp(realVideoUrl, false, null, new Object[]{lession.getLessonName()});
                                detailPlayer.startPlayLogic();
                                // When the advert ended in fullscreen, fullscreen is opened again
                                // so the lesson shows in the fullscreen window.
                                if (detailPlayer.isIfCurrentIsFullscreen()) {
                                    detailPlayer.startWindowFullscreen(CourseDetailsActivity.this, true, true);
                                }
                            } catch (Exception e) {
                                // When switching to the lesson throws, the flag is cleared so the
                                // next completion tries the switch again.
                                isPlayAD = false;
                            }
                        }
                    }, 1000);
                }

            }

            // This override and the ones down to onPlayError only forward to SampleListener.
            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                // Leaving fullscreen also rotates back to portrait through the helper.
                if (orientationUtils != null) {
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

        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // A locked player stops screen rotation and an unlocked one allows it again;
                // onConfigurationChanged only acts on rotations the helper lets through.
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });
    }

    /**
     * 判断用户直播状态
     */
    private void judgeLiveStatus(String price, int isBuy) {
        // Maps a lesson's price text and purchase flag to mLiveStatus (0 bought, 1 free, 2 not
        // bought, 3 blacklisted). An empty text and "0" behave alike. Examples: "0" and isBuy 0
        // give 1, "29.9" and isBuy 0 give 2, and any price with isBuy 1 gives 0, or 3 when
        // userBlack is non-zero.
        if (TextUtils.isEmpty(price)) {
            isFreeLesson = true;
            mLiveStatus = 1;
            if (isBuy == 0) {
                mLiveStatus = 1;
            } else {
                mLiveStatus = 0;
                if (mCourse.getUserBlack() != 0) {
                    mLiveStatus = 3;
                }
            }
        } else {
            // The text comes from NumberUtil.doubleToString; any string that Double.parseDouble
            // rejects would throw here.
            if (Double.parseDouble(price) == 0) {
                isFreeLesson = true;
                mLiveStatus = 1;
                if (isBuy == 0) {
                    mLiveStatus = 1;
                } else {
                    mLiveStatus = 0;
                    if (mCourse.getUserBlack() != 0) {
                        mLiveStatus = 3;
                    }
                }
            } else {
                // A priced lesson counts as not free whether or not it was bought.
                isFreeLesson = false;
                mLiveStatus = 2;
                if (isBuy == 0) {
                    mLiveStatus = 2;
                } else {
                    mLiveStatus = 0;
                    if (mCourse.getUserBlack() != 0) {
                        mLiveStatus = 3;
                    }
                }
            }

        }
    }

    /**
     * 点击视频状态图标进入直播详情
     */
    private void intoLiveHome(int status) {
        // status holds the player's play-status code set in initVideo, not mLiveStatus; inside
        // case 1, mLiveStatus from judgeLiveStatus decides the action.
        switch (status) {
            case 1://直播
                //判断是否登录
                if (AppContext.isUserLogin == -1) {
                    // Guests go to login with request 7001; after a successful login
                    // onActivityResult reloads the details.
                    startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
                    break;
                }

                // Bought (0) and free (1) both open the live room.
                switch (mLiveStatus) {
                    case 0://已购买
                    case 1://免费
                        // The live room gets teacher, course and chat-room data; teacher values
                        // use optString and optInt, so missing keys give empty strings or 0.
                        Intent intent = new Intent();
                        intent.setClass(self, DanmkuVideoActivity.class);
                        intent.putExtra("teacherHead", teacher.optString("teacherHead"));
                        intent.putExtra("teacherName", teacher.optString("userName"));
                        // venderInfo may be null, and an empty vendor name falls back to the "no
                        // institution" text.
                        String info = "";
                        if (venderInfo != null) {
                            info = venderInfo.optString("venderName");
                        }
                        if (TextUtils.isEmpty(info)) {
                            info = "暂无所属机构";
                        }
                        intent.putExtra("venderInfo", info);
                        intent.putExtra("courseImage", mCourse.getImg());
                        intent.putExtra("courseId", mCourse.getCourseId());
                        intent.putExtra("liveUrl", mCourse.getLiveUrl());
                        intent.putExtra("mLiveStatus", mLiveStatus);
                        intent.putExtra("courseName", mCourse.getCourseName());
                        intent.putExtra("isAttention", teacher.optInt("isAttention"));
                        // The date of curLession, the lesson last loaded or tapped, is sent along.
                        intent.putExtra("lessonDate", curLession.getLessonDate());
                        intent.putExtra("chatroom", mCourse.getChatroom());
                        intent.putExtra("teacherId", teacher.optString("teacherId"));
                        startActivity(intent);
                        break;
                    case 2://未购买
                        ToastUtils.showToast(self, "您还未购买该课程");
                        break;
                    // Inside the live check, blacklisted users (3) see the same "not purchased"
                    // text as case 2.
                    case 3://拉入黑名单
                        ToastUtils.showToast(self, "您还未购买该课程");
                        break;
                    default:
                        break;
                }
                break;
            case 2://未购买
                ToastUtils.showToast(self, "您还未购买该课程");
                break;
            // Player status 3, set for recorded lessons, shows the blacklist text.
            case 3://被拉入黑名单
                ToastUtils.showToast(self, "您被加入黑名单，请联系老师");
                break;
            default:
                break;
        }
    }

    /**
     * 点击课节播放
     */
    public void lessionVideoStart(Course.Lession lession, boolean isCheckMedia) {
        // Plays or opens the given lesson. Live courses check the URL, blacklist and login, then
        // open the live room as intoLiveHome does; recorded lessons check the URL, purchase,
        // blacklist and network setting, then restart the advert-then-lesson sequence with
        // autostart.
        if (mCourse.getCourseType() == 20) {
            String url = mCourse.getLiveUrl();
            if (TextUtils.isEmpty(url)) {
                showToast("获取视频地址失败");
            } else {
                // The blacklist is checked before login, so a blacklisted guest sees the blacklist
                // text rather than the login screen.
                if (mCourse.getUserBlack() != 0) {
                    showToast("您被加入黑名单，请联系老师");
                    return;
                }
                // mLiveStatus is computed from this lesson's price and flag, not the first
                // lesson's.
                judgeLiveStatus(NumberUtil.doubleToString(lession.getLessonPrice()), lession.getIsBuy());
                // curLession changes even when login or purchase then stops the launch.
                curLession = lession;

                //判断是否登录
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
                    return;
                }

                switch (mLiveStatus) {
                    case 0://已购买
                    case 1://免费
                        Intent intent = new Intent();
                        intent.setClass(self, DanmkuVideoActivity.class);
                        intent.putExtra("teacherHead", teacher.optString("teacherHead"));
                        intent.putExtra("teacherName", teacher.optString("userName"));
                        String info = "";
                        if (venderInfo != null) {
                            info = venderInfo.optString("venderName");
                        }
                        if (TextUtils.isEmpty(info)) {
                            info = "暂无所属机构";
                        }
                        intent.putExtra("venderInfo", info);
                        intent.putExtra("courseImage", mCourse.getImg());
                        intent.putExtra("courseId", mCourse.getCourseId());
                        intent.putExtra("liveUrl", mCourse.getLiveUrl());
                        intent.putExtra("mLiveStatus", mLiveStatus);
                        intent.putExtra("courseName", mCourse.getCourseName());
                        intent.putExtra("isAttention", teacher.optInt("isAttention"));
                        intent.putExtra("lessonDate", curLession.getLessonDate());
                        intent.putExtra("chatroom", mCourse.getChatroom());
                        intent.putExtra("teacherId", teacher.optString("teacherId"));
                        startActivity(intent);
                        break;
                    case 2://未购买
                        ToastUtils.showToast(self, "您还未购买该课程");
                        break;
                    case 3://拉入黑名单
                        ToastUtils.showToast(self, "您还未购买该课程");
                        break;
                    default:
                        break;
                }

            }
        } else {
            // Recorded lessons pick their URL the same way as initVideo: compressed first,
            // otherwise lessonUrl.
            String url;
            if (TextUtils.isEmpty(lession.getCompressUrl())) {
                url = lession.getLessonUrl();
            } else {
                url = lession.getCompressUrl();
            }
            if (TextUtils.isEmpty(url)) {
                showToast("获取视频地址失败");
            } else {
                if (mCourse.getUserBlack() != 0) {
                    showToast("您被加入黑名单，请联系老师");
                    return;
                }

                // The progress status is reset before any check, so it changes even when the
                // checks below return early.
                detailPlayer.setIsTouchWiget(true);
                detailPlayer.setProgressStatus(0);

                // An unbought lesson with a non-zero price stops here; an unbought free lesson
                // continues, and a bought one skips this block.
                if (lession.getIsBuy() == 0) {
                    if (lession.getLessonPrice() != 0) { //未购买
                        isFreeLesson = false;
                        ToastUtils.showToast(self, "您还未购买该课程");
                        return;
                    } else {
                        isFreeLesson = true;
                    }
                }
                // After the blacklist check, AppContext.isAllowPlay() false stops playback with
                // the non-Wi-Fi text; when play is allowed, mobile data only brings a warning
                // toast.
                if (mCourse.getUserBlack() != 0) {
                    ToastUtils.showToast(self, "您被加入黑名单，请联系老师");
                    return;
                } else if (!AppContext.isAllowPlay()) {
                    ToastUtils.showToast(self, "您未允许在非wifi环境下播放");
                    return;
                } else {
                    if (!NetUtil.isWIFIConnection(self)) {
                        //判断当前网络是否为WiFi，false则提示
                        ToastUtils.showToast(self, "您当前为本地流量环境下播放");
                    }
                    // Clearing the flag makes the advert's completion load this lesson's URL.
                    isPlayAD = false;
                    mVideoTitle = lession.getLessonName();
                    startVideoPlayer(true, url, lession, isCheckMedia);
                }
            }
        }

    }

    // 判断该课程是否全部购买, 及初始化其他数据
    private void bindView() {
        // 收藏
        int type = mCourse.getIsCollection();
        // 0 means not collected; any other value counts as collected and sets the filled icon.
        if (type == 0) {
            isCollect = false;
            mImgCollect.setBackgroundResource(R.mipmap.ic_course_collect);
        } else {
            isCollect = true;
            mImgCollect.setBackgroundResource(R.mipmap.ic_course_collected);
        }

        // ViewPager容器
        if (mViewPagerAdapter == null) {
            // Built on the first bind, and again after request 7111 clears the field, so the
            // fragments receive the reloaded course.
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            // The radio buttons and the pager update each other: a check moves the page, and a
            // page change checks the matching button.
            mRGView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rb1:
                            mViewPager.setCurrentItem(0);
                            break;
                        case R.id.rb2:
                            mViewPager.setCurrentItem(1);
                            break;
                        case R.id.rb3:
                            mViewPager.setCurrentItem(2);
                            break;
                    }
                }
            });
            // Keeping all three pages offscreen means getItem runs once per page while this
            // adapter lives.
            mViewPager.setOffscreenPageLimit(mViewPagerCount);
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            mRb1.setChecked(true);
                            break;
                        case 1:
                            mRb2.setChecked(true);
                            break;
                        case 2:
                            mRb3.setChecked(true);
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Checks the first tab; this runs when the adapter is created, not on later reloads.
            mRb1.setChecked(true);
        }
        // Entry type 3 opens the second page, the CourseTableFragment.
        if (intentType == 3) {
            mViewPager.setCurrentItem(1);
        }

        mTvBuy.setOnClickListener(this);
        mTvSelect.setOnClickListener(this);

        // 初始化数据为已选择
        initData();
        // initData must run before these, because initLessionPopupWindows counts bought entries in
        // selectArray to set isBuyAll and the button text.
        initLessionPopupWindows();
        initBuyPopupWindows();
        initCardPopupWindows();
    }

    /**
     * 设置选择状态数组
     */
    private void initData() {
        // Rebuilds the per-lesson state. Unbought lessons start selected and bought ones
        // unselected. Example: lessons [bought, price 0], [unbought, 20], [unbought, 0] give
        // {isBuy true, isSelect false, isFree true}, {false, true, false}, {false, true, true}.
        selectArray = new JSONArray();
        try {
            for (int i = 0; i < mListLession.size(); i++) {
                JSONObject json = new JSONObject();
                if (mListLession.get(i).getIsBuy() == 0) {
                    json.put("isBuy", false);
                    json.put("isSelect", true);
                } else {
                    json.put("isSelect", false);
                    json.put("isBuy", true);
                }
                // String.valueOf of a double is never empty, so isFree always depends on whether
                // the price equals 0.
                if (TextUtils.isEmpty(String.valueOf(mListLession.get(i).getLessonPrice()))) {
                    json.put("isFree", true);
                } else {
                    if (mListLession.get(i).getLessonPrice() == 0) {
                        json.put("isFree", true);
                    } else {
                        json.put("isFree", false);
                    }
                }
                // The price stored here is what initBuy adds up; selectBuyPoup, submitOrder and
                // initBuyPoupPrice read prices from mListLession instead.
                json.put("price", mListLession.get(i).getLessonPrice());
                json.put("id", mListLession.get(i).getLessonId());
                selectArray.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fragment for a page: 0 is the details page, 1 the lesson table, 2 the grid.
     * Another position leaves fragment null, but getCount keeps positions within 0 to 2.
     */
    public Fragment setViewPagerFragment(int position) {
        Fragment fragment = null;
        SystemOutUtil.show("==============0=======>>>", position + "");
        switch (position) {
            case 0:
                fragment = new CourseDetailsFragment();
                break;
            case 1:
                fragment = new CourseTableFragment();
                break;
            case 2:
                fragment = new CourseGridViewFragment();
                break;
            default:
                break;
        }

        // Each fragment receives the Course as a Parcelable under INTENT_ID, type 0, and the start
        // index under INTENT_NAME.
        Bundle b1 = new Bundle();
        b1.putParcelable("INTENT_ID", mCourse);
        b1.putInt("INTENT_TYPE", 0);
        b1.putInt("INTENT_NAME", index);
        fragment.setArguments(b1);
        return fragment;
    }

    /**
     * FragmentStatePagerAdapter asks getItem for each page and keeps fragment state through the
     * given manager.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return setViewPagerFragment(position);
        }

        @Override
        public int getCount() {
            return mViewPagerCount;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles the click first; the cases below handle only this screen's views.
        switch (v.getId()) {
            case R.id.img_back_video:
                // 返回
                finish();
                break;
            case R.id.ll_collect:// 收藏
                // Toggles the collection based on the local flag that the request callbacks keep
                // updated.
                if (isCollect) {
                    cancelCollect();
                } else {
                    addCollect();
                }
                break;
            case R.id.ll_consult:// 在线咨询
                // Consulting requires login; then a missing student object means offline, and a
                // stuId equal to the user's own id blocks chatting with oneself.
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
                    return;
                }
                if (student == null) {
                    showToast("当前老师未在线");
                } else {
                    // Otherwise ChatActivity opens with the student's id, name and head image as
                    // the chat partner.
                    if (student.optString("stuId").equals(AppContext.getUserInfo().getUserId())) {
                        showToast("不能向自己发起聊天");
                    } else {
                        // 发起聊天
                        Intent intent = new Intent(CourseDetailsActivity.this, ChatActivity.class);
                        intent.putExtra("INTENT_ID", student.optString("stuId"));
                        intent.putExtra("INTENT_NAME", student.optString("stuName"));
                        intent.putExtra("INTENT_PIC", student.optString("stuHead"));
                        intent.putExtra("INTENT_TYPE", 0);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_buy:// 立即购买
                // The buy button prices every unbought lesson, whatever is selected in the picker.
                isBuyFromBtn = true;
                // When everything is owned, the first press sends submitOrder (and marks the
                // course as bought); later presses open the class schedule for the course.
                if (isBuyAll) {
                    if (!isBuyedCourse) {
                        isBuyedCourse = true;
                        submitOrder();
                    } else {
                        // 跳转课表
                        Intent intent = new Intent(CourseDetailsActivity.this, ClassScheduleDetailsActivity.class);
                        intent.putExtra("INTENT_ID", mCourse.getCourseId());
                        startActivity(intent);
                    }
                } else {
                    // Otherwise initBuy fills in the prices and starts the order flow.
                    initBuy();
                }
                break;
            case R.id.tv_select:// 选择课程
                // Choosing lessons needs login; the tip popup also shows when the stored
                // preference allows it and not every lesson is owned.
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
                    return;
                }
                selectLessionPoup();
                if (SharePreferencesUtil.getTipUp(self)) {
                    if (!isBuyAll) {
                        initTipPopWindow();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 购买
     */
    private void initBuy() {
        // Checks login and self-purchase, fills the buy popup's price labels, then passes on to
        // selectBuyPoup unless the course type is 40.
        if (AppContext.isUserLogin == -1) {
            startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
            return;
        }

        // Teachers cannot buy their own course: the course teacher's id is compared with the
        // user's id.
        if (mCourse.getTeacher() != null) {
            String teacherId = mCourse.getTeacher().getTeacherId();
            if (!TextUtils.isEmpty(teacherId) && teacherId.equals(AppContext.getUserInfo().getUserId())) {
                showToast("您不能购买自己的课程");
                return;
            }
        }

        // Example with lessons [bought], [unbought 20], [unbought 30] from the buy button: the
        // total is 50 and the count is 2. From the picker with only the 30 selected, the total is
        // 30 and the count is 1.
        double totalPrice = 0;
        int selectLength = 0;
        if (mListLession == null) {
            showToast("暂无课节信息");
        } else if (mListLession.isEmpty()) {
            showToast("暂无课节信息");
        } else {
            // The loop uses lesson positions as selectArray indexes, so both must have the same
            // length.
            for (int i = 0; i < mListLession.size(); i++) {
                if (isBuyFromBtn) {
                    if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                        totalPrice += selectArray.optJSONObject(i).optDouble("price");
                        selectLength++;
                    }
                } else if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                    if (selectArray.optJSONObject(i).optBoolean("isSelect")) {
                        totalPrice += selectArray.optJSONObject(i).optDouble("price");
                        selectLength++;
                    }
                }
            }
            // A partial selection shows its own sum minus the coupon. A count of 0, or every
            // lesson at once, falls back to the course sale price and shows the market price.
            // Example: 50 with a 10 coupon shows ¥40 payable and ¥50.
            if (selectLength != mListLession.size() && selectLength != 0) {
                double realP = totalPrice - mCouponPirce;
                allPrice.setText(totalPrice == 0 ? "免费" : "¥" +
                        NumberUtil.doubleToString(realP));

                price.setText(totalPrice == 0 ? "免费" : "¥" +
                        NumberUtil.doubleToString(totalPrice));

                salePrice.setText("总价格 " + (totalPrice == 0 ? "免费" : "¥" +
                        NumberUtil.doubleToString(totalPrice)));
            } else {
                // loadData puts "0" into an empty sale price, so this branch runs whenever the
                // details have loaded.
                if (!TextUtils.isEmpty(mCourse.getSalePrice())) {
                    double realP = Double.valueOf(mCourse.getSalePrice()) - mCouponPirce;
                    allPrice.setText(mCourse.getSalePrice().equals("0") ? "免费" : "¥" + NumberUtil.doubleToString(realP));
                    price.setText(mCourse.getSalePrice().equals("0") ? "免费" : "¥" + mCourse.getSalePrice());
                    salePrice.setText("市场价格 " + (mCourse.getPrice().equals("0") ? "免费" : "¥" + mCourse.getPrice()));
                }
            }

            // 添加划线
            salePrice.getPaint().setFlags(salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // 跳转购买界面
            if (mCourse.getCourseType() == 40) {
                // The market-price label just above is struck through. Type 40 hides the buy
                // button; other types go to selectBuyPoup, which creates the order. The buy popup
                // itself only appears from makeOrder when a textbook address is missing.
                mTvBuy.setVisibility(View.GONE);
            } else {
                selectBuyPoup();
            }
        }
    }

    /**
     * 列表 popwindows显示
     */
    public void selectLessionPoup() {
        // When everything is owned the picker stays closed; otherwise each call toggles it, and
        // nothing happens before it is built.
        if (isBuyAll) {
            showToast("您已购过该课程");
        } else {
            if (mPopupWindowsLession != null) {
                if (mPopupWindowsLession.isShowing()) {
                    mPopupWindowsLession.dismiss();
                } else {
                    mPopupWindowsLession.showAtLocation(mTvBuy, Gravity.BOTTOM, 0, 0);
                }
            }
        }
    }

    /**
     * 立即购买
     */
    public void selectBuyPoup() {
        // Builds the order from the same selection rule as initBuy: a comma-joined id list and a
        // price total taken from mListLession. Example: sale price "99", every lesson unbought,
        // from the button, with a 10 coupon: orderAmount 99, payAmount 89, and the ids of all
        // lessons.
        double totalPrice = 0;
        int selectLength = 0;
        double realPrice = 0, orderPrice = 0;
        String lessionIds = null;
        // lessionIds stays null when nothing is counted, and is then sent as courseLessonIds.
        for (int i = 0; i < mListLession.size(); i++) {
            if (isBuyFromBtn) {
                if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                    String lessionId = selectArray.optJSONObject(i).optString("id");
                    if (TextUtils.isEmpty(lessionIds)) {
                        lessionIds = lessionId;
                    } else {
                        lessionIds += "," + lessionId;
                    }
                    totalPrice += mListLession.get(i).getLessonPrice();
                    selectLength++;
                }
            } else if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                if (selectArray.optJSONObject(i).optBoolean("isSelect")) {
                    String lessionId = selectArray.optJSONObject(i).optString("id");
                    if (TextUtils.isEmpty(lessionIds)) {
                        lessionIds = lessionId;
                    } else {
                        lessionIds += "," + lessionId;
                    }
                    totalPrice += mListLession.get(i).getLessonPrice();
                    selectLength++;
                }
            }
        }

        // A partial selection is billed at the sum of its lesson prices; none or all counted
        // lessons are billed at the course sale price.
        if (selectLength != mListLession.size() && selectLength != 0) {
            realPrice = totalPrice;
            orderPrice = totalPrice;
        } else {
            realPrice = Double.valueOf(mCourse.getSalePrice());
            orderPrice = Double.valueOf(mCourse.getSalePrice());
        }

        // The coupon lowers only the payable amount, so orderAmount keeps the full price; a coupon
        // equal to the price makes payAmount 0.
        if (mCouponPirce > 0) {
            realPrice = orderPrice - mCouponPirce;
        }

        // submitOrder builds the same payload; the two must stay in step.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("courseId", mCourse.getCourseId());
            jb.put("payAmount", realPrice);
            jb.put("orderAmount", orderPrice);
            jb.put("couponAmount", mCouponPirce);
            // The coupon id is sent only with a positive coupon amount.
            if (mCouponPirce > 0 && !TextUtils.isEmpty(mCouponId)) {
                jb.put("userMarketingId", mCouponId);
            }
            jb.put("paymentType", 1);
            jb.put("courseLessonIds", lessionIds);
            jb.put("orderType", 1);
            // Textbook courses send the chosen address id, which may still be "-1" here.
            if (mCourse.getIsIncludeTextBook() == 1) {
                jb.put("addressId", mAddressId);
            }
            // Orders opened from a distribution entry (FROM_TYPE 1) carry counterId from the
            // Intent.
            if (FROM_TYPE == 1) {
                jb.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A payable amount of exactly 0 saves the order at once through makeOrder; any other
        // amount opens OrderPlaceActivity with request 7111, whose result reloads this screen.
        if(realPrice == 0) {
            makeOrder(jb);
        }else {
            // 创建订单
            Intent intent = new Intent();
            intent.setClass(self, OrderPlaceActivity.class);
            intent.putExtra("courseId", mCourse.getCourseId());
            intent.putExtra("coursePrice", Double.valueOf(mCourse.getPrice()));
            intent.putExtra("courseRealPrice", realPrice);
            intent.putExtra("selectLength", selectLength);
            intent.putExtra("lessionId", lessionIds);
            intent.putExtra("lessionsCount", mCourse.getLessons().size());
            intent.putExtra("courseType", mCourse.getCourseType());
            intent.putExtra("isIncludeTextBook", mCourse.getIsIncludeTextBook());
            if (mCourse.getVenderInfo() != null) {
                if (!TextUtils.isEmpty(mCourse.getVenderInfo().getVenderId())) {
                    intent.putExtra("venderId", mCourse.getVenderInfo().getVenderId());
                }
            }
            startActivityForResult(intent, 7111);
        }
    }

    /**
     * 创建课节选择popupwindows
     */
    private void initLessionPopupWindows() {
        // A new popup view is inflated on every call, but the listeners and the adapter below are
        // attached only while mAdapterLession is null: on the first bind, and after
        // onActivityResult clears it.
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_course_lessions, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        TextView tv = (TextView) popupView.findViewById(R.id.ok);
        final CheckBox ck = (CheckBox) popupView.findViewById(R.id.select_all);
        ck.setButtonDrawable(R.drawable.bg_transparent);

        if (mAdapterLession == null) {
            // Without a course, the method returns before creating the popup, so
            // mPopupWindowsLession keeps its earlier value.
            if (mCourse == null) {
                return;
            }
            // Counts owned lessons. When all are owned (an empty list counts too, since 0 equals
            // 0), both flags are set and the button reads "start learning".
            int buyCount = 0;
            for (int i = 0; i < selectArray.length(); i++) {
                if (selectArray.optJSONObject(i).optBoolean("isBuy")) {
                    buyCount++;
                }
            }

            if (buyCount == mListLession.size()) {
                isBuyedCourse = true;
                isBuyAll = true;
                mTvBuy.setText("开始学习");
            } else {
                isBuyedCourse = false;
                isBuyAll = false;
                mTvBuy.setText("立即购买");
            }

            // The select-all box starts checked to match initData, which preselects every unbought
            // lesson.
            ck.setChecked(true);
            ck.setText("取消全选");
            // Checking or unchecking sets isSelect on every unbought lesson, and the list redraws
            // from selectArray.
            ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            ck.setText("取消全选");
                            for (int i = 0; i < selectArray.length(); i++) {
                                if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                                    selectArray.optJSONObject(i).put("isSelect", true);
                                }
                            }
                        } else {
                            ck.setText("全选");
                            for (int i = 0; i < selectArray.length(); i++) {
                                if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                                    selectArray.optJSONObject(i).put("isSelect", false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mAdapterLession.notifyDataSetChanged();
                }
            });

            // OK closes the picker and, when at least one unbought lesson is selected, prices only
            // the selected lessons through initBuy.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowsLession.dismiss();

                    int count = 0;
                    for (int i = 0; i < selectArray.length(); i++) {
                        if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                            if (selectArray.optJSONObject(i).optBoolean("isSelect")) {
                                count++;
                            }
                        }
                    }
                    if (count > 0) {
                        isBuyFromBtn = false;
                        initBuy();
                    }
                }
            });

            // Each row shows a selectArray entry; its layout depends on the course type (live rows
            // use their own layout).
            mAdapterLession = new CourseListAdapter(mListLession) {

                @Override
                public View getItemView(final int position, View convertView, ViewGroup parent) {
                    final CourseListAdapter.ViewHolder holder;
                    int videoType = mCourse.getCourseType();
                    if (convertView == null) {
                        holder = new CourseListAdapter.ViewHolder();
                        if (videoType == 10) {
                            convertView = getLayoutInflater().inflate(R.layout.item_course_lession_buy, null);
                        } else {
                            convertView = getLayoutInflater().inflate(videoType == 20 ? R.layout.item_course_lession_buy_live : R.layout.item_course_lession_buy, null);
                        }
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        holder.ck = (CheckBox) convertView.findViewById(R.id.ck);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);

                        convertView.setTag(holder);
                    } else {
                        holder = (CourseListAdapter.ViewHolder) convertView.getTag();
                    }
                    // Rows read mListLession and selectArray at the same position, which works
                    // only because both are in the same order.
                    final Course.Lession item = mListLession.get(position);

                    // Rows are numbered from 1 by position in the sorted list.
                    holder.title.setText("第" + (position + 1) + "节");

                    holder.ck.setChecked(selectArray.optJSONObject(position).optBoolean("isSelect"));

                    // Owned lessons hide their checkbox, so only unbought ones look selectable.
                    if (item.getIsBuy() == 1) {
                        holder.ck.setVisibility(View.INVISIBLE);
                    } else {
                        holder.ck.setVisibility(View.VISIBLE);
                    }

                    String typeFormat = "【%s】%s";
                    holder.name.setText(String.format(typeFormat, CourseUtil.getCourseType(mCourse.getCourseType()), item.getLessonName()));
                    // An exact 0 shows the free text; other prices show a ¥ sign followed by the
                    // double's text.
                    if (item.getLessonPrice() == 0) {
                        holder.tvMoney.setText("免费");
                    } else {
                        holder.tvMoney.setText("¥" + item.getLessonPrice());
                    }

                    // Duration in seconds. Example: 3725 gives 1 h 2 min 5 s, shown as "01:02:05";
                    // 125 shows "02:05"; 0 or less hides the view and leaves the fields at zero.
                    if (videoType == 10) {
                        int time = item.getDuration();// 秒
                        String formatWithHour = "%02d:%02d:%02d";
                        String format = "%02d:%02d";
                        int hour = 0, minute = 0, second = 0;
                        if (time <= 0) {
                            holder.time.setVisibility(View.INVISIBLE);
                        } else {
                            holder.time.setVisibility(View.VISIBLE);
                            hour = time / 3600;
                            minute = time % 3600 / 60;
                            second = time % 3600 % 60;
                        }
                        if (hour == 0) {
                            holder.time.setText(String.format(format, minute, second));
                        } else {
                            holder.time.setText(String.format(formatWithHour, hour, minute, second));
                        }
                    } else if (videoType == 20) {
                        String liveFormat = "%s月%s日\t\t%s:%s\t\t直播开始";
                        // The lesson date is split at its first space into a date part and a time
                        // part; the date part split on "-" gives the month and day, and the time
                        // part split on ":" gives the hour and minute. A date without a space or
                        // separators throws here.
                        String[] date = item.getLessonDate().split(" ");
                        String[] dateStr = date[0].split("-");
                        String[] timeStr = date[1].split(":");
                        holder.time.setText(String.format(liveFormat, dateStr[1], dateStr[2], timeStr[0], timeStr[1]));
                    }

                    // The checkbox itself takes no clicks; the row's click handler changes
                    // selectArray, and the checkbox only mirrors it.
                    holder.ck.setClickable(false);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Only unbought lessons toggle. The select-all label is then
                                // recomputed by comparing the number of unbought lessons with the
                                // number selected.
                                if (!selectArray.optJSONObject(position).optBoolean("isBuy")) {
                                    boolean status = selectArray.optJSONObject(position).optBoolean("isSelect");
                                    selectArray.optJSONObject(position).put("isSelect", status ? false : true);
                                    holder.ck.setChecked(status ? false : true);
                                }

                                int isBuyNum = 0, selectNum = 0;

                                for (int i = 0; i < selectArray.length(); i++) {
                                    if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                                        isBuyNum++;
                                    }
                                }

                                for (int i = 0; i < selectArray.length(); i++) {
                                    if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                                        if (selectArray.optJSONObject(i).optBoolean("isSelect")) {
                                            selectNum++;
                                        }
                                    }
                                }

                                // Only the label text changes, not the box's checked state, so the
                                // box's listener does not fire and the other rows keep their
                                // selection.
                                if (isBuyNum == selectNum) {
                                    ck.setText("取消全选");
                                } else {
                                    ck.setText("全选");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return convertView;
                }
            };
            listView.setAdapter(mAdapterLession);
        }
        // Focusable and touchable outside, so a tap outside or the back key closes it.
        mPopupWindowsLession = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowsLession.setTouchable(true);
        mPopupWindowsLession.setOutsideTouchable(true);
        mPopupWindowsLession.setAnimationStyle(R.style.AnimPopupSearch);
        // Returning false lets every touch go on to normal handling.
        mPopupWindowsLession.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 购买界面弹框
     */
    private void initBuyPopupWindows() {
        // With no lessons the buy popup and its price views are never created.
        if (!mListLession.isEmpty()) {
            final View popupView = getLayoutInflater().inflate(R.layout.view_poup_buy, null);
            final TextView name = (TextView) popupView.findViewById(R.id.name);
            // These fields are kept so that initBuy, initBuyPoupPrice and onActivityResult can
            // update the popup later.
            price = (TextView) popupView.findViewById(R.id.price);
            salePrice = (TextView) popupView.findViewById(R.id.sale_price);
            allPrice = (TextView) popupView.findViewById(R.id.all_price);// 计算价格
            Button close = (Button) popupView.findViewById(R.id.close);
            Button buy = (Button) popupView.findViewById(R.id.buy);
            ImageView img = (ImageView) popupView.findViewById(R.id.buy_cover_img);
            namePhone = (TextView) popupView.findViewById(R.id.user_name_phone);
            address = (TextView) popupView.findViewById(R.id.user_address);
            coupon = (TextView) popupView.findViewById(R.id.youhuiquan);
            TextView card = (TextView) popupView.findViewById(R.id.study_card);
            LinearLayout viewAddress = (LinearLayout) popupView.findViewById(R.id.view_address);

            AppContext.displayRadiusImageCustomer(img, mCourse.getImg(),2);
            name.setText(mCourse.getCourseName());

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowsBuy.dismiss();
                }
            });

            // The popup's buy button closes it and submits the order, which applies the address
            // check first.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowsBuy.dismiss();
                    submitOrder();
                }
            });

            // The address row appears only for courses that include a textbook.
            if (mCourse.getIsIncludeTextBook() == 1) {
                viewAddress.setVisibility(View.VISIBLE);
                if (mListAddress.isEmpty()) {
                    namePhone.setVisibility(View.GONE);
                    address.setText("请设置收货地址");
                } else {
                    // Picks the entry flagged as default, the last one if several are flagged, or
                    // the first entry when none is; its id becomes mAddressId.
                    Address addressForShow = mListAddress.get(0);
                    for (int i = 0; i < mListAddress.size(); i++) {
                        Address item = mListAddress.get(i);
                        if (item.getIsDefalt().equals("1")) {
                            addressForShow = item;
                        }
                    }
                    namePhone.setText(addressForShow.getPhoneNumber());
                    address.setText(addressForShow.getProvince() + addressForShow.getCity() +
                            addressForShow.getArea() + " " + addressForShow.getAddress());
                    mAddressId = addressForShow.getAddressId();
                }
            } else {
                viewAddress.setVisibility(View.GONE);
            }


            // Guests go to login; logged-in users open the coupon list with the course type, sale
            // price and vendor id, and the result comes back as 7101.
            coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext.isUserLogin != -1) {
                        Intent couponIntent = new Intent(CourseDetailsActivity.this, MyCouponActivity.class);
                        couponIntent.putExtra("INTENT_ID", 1);
                        couponIntent.putExtra("INTENT_TYPE", mCourse.getCourseType());
                        couponIntent.putExtra("INTENT_PRICE", mCourse.getSalePrice());

                        UserInfo vender = mCourse.getVenderInfo();
                        if (vender != null) {
                            String venderId = vender.getVenderId();
                            if (!TextUtils.isEmpty(venderId)) {
                                couponIntent.putExtra("INTENTN_VENDER", venderId);
                            }
                        }
                        startActivityForResult(couponIntent, 7101);
                    } else {
                        startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
                    }
                }
            });

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 创建学习卡输入框
                    if (mPopupWindowsCard != null) {
                        // The study-card popup opens 80 dp above the bottom edge and the buy popup
                        // closes, so only one is shown at a time.
                        if (mPopupWindowsCard.isShowing()) {
                            mPopupWindowsCard.dismiss();
                        } else {
                            mPopupWindowsCard.showAtLocation(mTvBuy, Gravity.BOTTOM, 0, DpUtil.dip2px(getApplicationContext(), 80));
                            mPopupWindowsBuy.dismiss();
                        }
                    }
                }
            });

            viewAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext.isUserLogin != -1) {
                        Intent intentAddress = new Intent(CourseDetailsActivity.this, AddressCenterActivity.class);
                        intentAddress.putExtra("INTENT_ID", 1);
                        startActivityForResult(intentAddress, 7103);
                    } else {
                        // This login uses request 7002, which falls to the default case in
                        // onActivityResult, so coming back from it reloads nothing.
                        startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7002);
                    }
                }
            });

            mPopupWindowsBuy = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindowsBuy.setTouchable(true);
            mPopupWindowsBuy.setOutsideTouchable(true);
            mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.bg_transparent2));
            mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
            mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // Closing the buy popup does nothing extra; coupon and address choices stay in place.
            mPopupWindowsBuy.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * 选择学习卡
     */
    @SuppressLint("WrongConstant")
    private void initCardPopupWindows() {
        // Popup with a text field and a button; an empty entry shows a toast, and any other entry
        // is checked on the server.
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_study_card, null);
        final EditText et = (EditText) popupView.findViewById(R.id.et);
        Button btn = (Button) popupView.findViewById(R.id.btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNum = et.getText().toString();
                if (TextUtils.isEmpty(cardNum)) {
                    showToast("请输入学习卡");
                } else {
                    checkStudyCard(cardNum);
                }
            }
        });

        mPopupWindowsCard = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowsCard.setTouchable(true);
        mPopupWindowsCard.setOutsideTouchable(true);
        mPopupWindowsCard.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.bg_transparent2));
        mPopupWindowsCard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each call replaces the mode, so ADJUST_RESIZE from this second call is the one in
        // effect.
        mPopupWindowsCard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindowsCard.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindowsCard.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    /**
     * 验证学习卡是否存在
     */
    private void checkStudyCard(String num) {
        // Sends the entered code with the user token to the study-card check endpoint.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("verifyCode", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("marketingInfo/verifyCodeMarketInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // A success marks the whole course as owned on this screen without reloading, and
                // the buy button then opens the class schedule on the next press.
                showToast(msg + ",已将课程添加至课程表");
                mPopupWindowsCard.dismiss();
                isBuyAll = true;
                isBuyedCourse = true;
                mTvBuy.setText("开始学习");
                AppContext.isUserStudyCard = true;
                // Also asks the application to clear its study-card screen list, to which onCreate
                // added this activity.
                SysApplication.getInstance().clearStudyCardActivity();
            }

            @Override
            public void onError(String msg, int errorCode) {
                if(errorCode == 100001){
                    final UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity.this);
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
                }else{
                    showToast(msg);
                }
                // The card popup closes after a failure as well.
                mPopupWindowsCard.dismiss();
            }
        });
    }

    /**
     * 提交创建购买订单
     */
    private void submitOrder() {
        // Creates the order: login first, then a required address for textbook courses, then the
        // same pricing and payload as selectBuyPoup.
        if (AppContext.isUserLogin == -1) {
            startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
            return;
        }
        // An unchosen address (the "-1" default or empty) stops here with a toast.
        if (mCourse.getIsIncludeTextBook() == 1) {
            if (mAddressId.equals("-1") || TextUtils.isEmpty(mAddressId)) {
                showToast("您未选择教材寄送地址");
                return;
            }
        }
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        // Any change to this pricing must be repeated in selectBuyPoup, which computes the same
        // values.
        double totalPrice = 0;
        int selectLength = 0;
        double realPrice = 0, orderPrice = 0;
        String lessionIds = null;
        for (int i = 0; i < mListLession.size(); i++) {
            if (isBuyFromBtn) {
                if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                    String lessionId = selectArray.optJSONObject(i).optString("id");
                    if (TextUtils.isEmpty(lessionIds)) {
                        lessionIds = lessionId;
                    } else {
                        lessionIds += "," + lessionId;
                    }
                    totalPrice += mListLession.get(i).getLessonPrice();
                    selectLength++;
                }
            } else if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                if (selectArray.optJSONObject(i).optBoolean("isSelect")) {
                    String lessionId = selectArray.optJSONObject(i).optString("id");
                    if (TextUtils.isEmpty(lessionIds)) {
                        lessionIds = lessionId;
                    } else {
                        lessionIds += "," + lessionId;
                    }
                    totalPrice += mListLession.get(i).getLessonPrice();
                    selectLength++;
                }
            }
        }

        if (selectLength != mListLession.size() && selectLength != 0) {
            realPrice = totalPrice;
            orderPrice = totalPrice;
        } else {
            realPrice = Double.valueOf(mCourse.getSalePrice());
            orderPrice = Double.valueOf(mCourse.getSalePrice());
        }

        if (mCouponPirce > 0) {
            realPrice = orderPrice - mCouponPirce;
        }

        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("courseId", mCourse.getCourseId());
            jb.put("payAmount", realPrice);
            jb.put("orderAmount", orderPrice);
            jb.put("couponAmount", mCouponPirce);
            if (mCouponPirce > 0 && !TextUtils.isEmpty(mCouponId)) {
                jb.put("userMarketingId", mCouponId);
            }
            jb.put("paymentType", 1);
            jb.put("courseLessonIds", lessionIds);
            jb.put("orderType", 1);
            if (mCourse.getIsIncludeTextBook() == 1) {
                jb.put("addressId", mAddressId);
            }
            if (FROM_TYPE == 1) {
                jb.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in selectBuyPoup, a payable amount of 0 saves the order directly and any other amount
        // goes to the order screen.
        if(realPrice == 0) {
            makeOrder(jb);
        }else {
            // 创建订单
            Intent intent = new Intent();
            intent.setClass(self, OrderPlaceActivity.class);
            intent.putExtra("courseId", mCourse.getCourseId());
            intent.putExtra("coursePrice", Double.valueOf(mCourse.getPrice()));
            intent.putExtra("courseRealPrice", realPrice);
            intent.putExtra("selectLength", selectLength);
            intent.putExtra("lessionId", lessionIds);
            intent.putExtra("lessionsCount", mCourse.getLessons().size());
            intent.putExtra("courseType", mCourse.getCourseType());
            intent.putExtra("isIncludeTextBook", mCourse.getIsIncludeTextBook());
            if (mCourse.getVenderInfo() != null) {
                if (!TextUtils.isEmpty(mCourse.getVenderInfo().getVenderId())) {
                    intent.putExtra("venderId", mCourse.getVenderInfo().getVenderId());
                }
            }
            startActivityForResult(intent, 7111);
        }
    }

    /**
     * Saves a zero-price order directly. A textbook course without an address reopens the buy
     * popup so one can be chosen, and nothing is sent.
     */
    private void makeOrder(JSONObject jb) {
        if (mCourse.getIsIncludeTextBook() == 1 && (TextUtils.isEmpty(mAddressId) || mAddressId.equals("-1"))) {
            mPopupWindowsBuy.showAtLocation(mTvBuy, Gravity.BOTTOM, 0, 0);
            return;
        }
        try {
            // Changes the paymentType of 1 set by the builders to 0 before sending.
            jb.put("paymentType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在跳转");
        mHttpClient.postData2("order/saveOrder.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // On success, a course not yet marked as owned opens the success page (request
                // 7111, whose result reloads this screen); one already marked opens the class
                // schedule.
                if (!isBuyedCourse) {
                    // 订单支付完成 跳转成功页面
                    Intent intent = new Intent(CourseDetailsActivity.this, OrderSuccessfulActivity.class);
                    intent.putExtra("INTENT_NAME", mCourse.getCourseName());
                    intent.putExtra("INTENT_PRICE", 0);
                    intent.putExtra("INTENT_TYPE", 8);
                    intent.putExtra("INTENT_ID", 1);
                    startActivityForResult(intent, 7111);
                } else {
                    // 跳转课表
                    Intent intent = new Intent(CourseDetailsActivity.this, ClassScheduleDetailsActivity.class);
                    intent.putExtra("INTENT_ID", mCourse.getCourseId());
                    startActivity(intent);
                }

            }

            @Override
            public void onError(String msg, int errorCode) {
                if(errorCode == 100001){
                    final UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity.this);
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
                }else{
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void addCollect() {
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
            startActivityForResult(new Intent(CourseDetailsActivity.this, CodeLoginActivity.class), 7001);
        } else if (mCourse != null) {
            // Guests are sent to login; a course that has not loaded yet is ignored.
            if (mHttpClient == null) {
                mHttpClient = new AppHttpClient();
            }
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("userId", AppContext.getUserInfo().getUserId());
                jb.put("courseId", mCourse.getCourseId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("正在提交数据");
            mHttpClient.postData2("user/addUserCollection.html", jb, new AppAjaxCallback.onResultListener() {

                @Override
                public void onResult(String data, String msg, int errorCode) {
                    cancelProgressDialog();
                    // The icon and flag change only after the server confirms, so a failed request
                    // leaves both as they were.
                    mImgCollect.setBackgroundResource(R.mipmap.ic_course_collected);
                    isCollect = true;
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if(errorCode == 100001){
                        final UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity.this);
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
                    }else{
                        showToast(msg);
                    }
                    cancelProgressDialog();
                }
            });
        }
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Removing the collection sends the same fields as adding one; without login it only shows
        // a toast.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("userId", AppContext.getUserInfo().getUserId());
                jb.put("courseId", mCourse.getCourseId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("正在提交数据");
            // On success the outline icon returns and the flag is cleared.
            mHttpClient.postData2("user/cancelUserCollection.html", jb, new AppAjaxCallback.onResultListener() {

                @Override
                public void onResult(String data, String msg, int errorCode) {
                    cancelProgressDialog();
                    mImgCollect.setBackgroundResource(R.mipmap.ic_course_collect);
                    isCollect = false;
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if(errorCode == 100001){
                        final UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity.this);
                        dialog.setCallback(new UpdateDialog.Callback() {
                            @Override
                            public void leftCallBack() {
                                SysApplication.getInstance().exit();
                            }

                            @Override
                            public void rightCallBack() {
                                Intent intent = new Intent();
                                intent.setClass(self, CodeLoginActivity.class);
                                startActivityForResult(intent,7001);
                            }
                        });
                        dialog.show();
                    }else{
                        showToast(msg);
                    }
                    cancelProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results by request code only; resultCode is never checked.
        switch (requestCode) {
            case 7001:
                // After login, the lesson adapter is cleared so the picker is rebuilt, and the
                // details are reloaded with the token.
                if (AppContext.isUserLogin != -1) {
                    mAdapterLession = null;
                    loadData();
                }
                // Always runs; loadAddress checks login itself.
                loadAddress();
                break;
            case 7101: //优惠券
                if (data != null) {
                    // The coupon amount and id are stored for the order builders, and the payable
                    // label is recomputed.
                    double p = data.getDoubleExtra("PRICE", 0);
                    mCouponPirce = p;
                    coupon.setText("已选择优惠券 优惠金额¥" + p);
                    mCouponId = data.getStringExtra("ID");
                    initBuyPoupPrice();
                }
                break;
            case 7103:// 选择地址
                if (data != null) {
                    String phoneNum = data.getStringExtra("PHONE");
                    String addr = data.getStringExtra("ADDRESS");
                    // The chosen address replaces the default picked in initBuyPopupWindows.
                    mAddressId = data.getStringExtra("ADDRESS_ID");
                    namePhone.setText(phoneNum);
                    address.setText(addr);
                }
                break;
            case 7111:
                // After an order flow both adapters are cleared, so the reload rebuilds the pages
                // and the picker with the new purchase state.
                mAdapterLession = null;
                mViewPagerAdapter = null;
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes only the payable label after a coupon change. It always counts the selected
     * unbought lessons, whatever mode isBuyFromBtn is in.
     */
    private void initBuyPoupPrice() {
        double totalPrice = 0;
        int selectLength = 0;
        if (mListLession == null) {
            showToast("暂无课节信息");
        } else if (mListLession.isEmpty()) {
            showToast("暂无课节信息");
        } else {
            // Example: selected unbought lessons priced 20 and 30 out of four, with a 10 coupon,
            // give ¥40.
            for (int i = 0; i < mListLession.size(); i++) {
                if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                    if (selectArray.optJSONObject(i).optBoolean("isSelect")) {
                        totalPrice += mListLession.get(i).getLessonPrice();
                        selectLength++;
                    }
                }
            }

            // A partial selection shows the selected total minus the coupon; none or all show the
            // sale price minus the coupon.
            if (selectLength != mListLession.size() && selectLength != 0) {
                allPrice.setText(totalPrice == 0 ? "免费" : "¥" +
                        NumberUtil.doubleToString(totalPrice - mCouponPirce));
            } else {
                // A sale price of "0" shows the free text even when the coupon amount would make
                // the figure negative.
                double buyPrice = Double.valueOf(mCourse.getSalePrice()) - mCouponPirce;
                allPrice.setText(mCourse.getSalePrice().equals("0") ? "免费" : "¥" +
                        NumberUtil.doubleToString(buyPrice));
            }
        }
    }

    /**
     * 设置播放显示状态
     */
    private void resolveNormalVideoUI() {
        // The player's own title and back button stay hidden, and this screen's back image is used
        // instead.
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getTitleTextView().setText(mVideoTitle);
        detailPlayer.getBackButton().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first asks the helper to return to portrait.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        // When the player was in fullscreen, back only closes fullscreen and the screen stays
        // open.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the flag stops onConfigurationChanged from reacting while the screen is paused.
        isPause = true;
        if (detailPlayer != null) detailPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        // Portrait is requested again before resuming, since the player's rotation may have left
        // another orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        isPause = false;
        if (detailPlayer != null) detailPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player through the library's static call, then the rotation listener.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        // Removes the screen from both application lists that onCreate added it to.
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation only matters while a video has been prepared and the screen is not paused;
        // otherwise the configuration change is ignored.
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            // Landscape opens fullscreen when it is not already open.
            mImgBackVideo.setVisibility(View.GONE);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!detailPlayer.isIfCurrentIsFullscreen()) {
                    detailPlayer.startWindowFullscreen(this, true, true);
                }
            } else {
                // Portrait closes fullscreen, shows this screen's back image and turns rotation
                // back on.
                if (detailPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                }
                if (orientationUtils != null) {
                    //显示返回键
                    mImgBackVideo.setVisibility(View.VISIBLE);
                    //不显示返回键，因为用自己的返回按钮
                    detailPlayer.getBackButton().setVisibility(View.GONE);
                    orientationUtils.setEnable(true);
                }
            }
        }
    }

    /**
     * 提示弹框
     */
    private void initTipPopWindow() {
        // The left button dismisses and saves the tip preference as false, so the select button
        // stops showing the tip; the right button only dismisses.
        tipPop = TipPopWindow.createPopupWindow(self, R.mipmap.ic_course_attention_tip,
                R.mipmap.ic_course_attention_no_tip, R.mipmap.ic_course_attention_know, new TipPopWindow.OnClickListener() {

                    @Override
                    public void onLeftClick() {
                        tipPop.dismiss();
                        SharePreferencesUtil.saveTipUp(self, false);
                    }

                    @Override
                    public void onRightClick() {
                        tipPop.dismiss();
                    }
                });

        tipPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        }
        return super.onKeyUp(keyCode, event);
    }
}
