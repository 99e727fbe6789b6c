/*
 * Shows one course on a landscape screen built for remote-key navigation: a video player on top,
 * three fragment tabs below, and popups for picking lessons, buying, entering a study card and
 * showing a QR code. onCreate binds the views and fires loadData and loadAddress. When the
 * loadData reply arrives it fills mCourse, records the course in play history, then bindView
 * builds the tabs, the selection state and the popups before initVideo prepares the chosen lesson.
 * Purchase state lives in selectArray, one JSON entry per lesson, which the popups toggle and the
 * price and order code sums. Child screens report back through onActivityResult, which reloads the
 * course after a login or an order and applies picked coupons and addresses.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.sydara.app.client.adapter.CourseListAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Address;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.fragment.CourseDetailsFragment;
import com.sydara.app.client.fragment.CourseGridViewFragment2;
import com.sydara.app.client.fragment.CourseTableFragment2;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情页面
 */
public class CourseDetailsActivity2 extends BaseActivity {
    private RelativeLayout mViewPlayer; //播放器父视图
    public ViewPager mViewPager;
    public RadioButton mRb1, mRb2, mRb3;
    public RadioGroup mRGView;
    /**
     * Used both as the adapter's page count and as the offscreen page limit. setViewPagerFragment
     * only builds pages 0 to 2, so this value must stay at 3 unless that switch grows.
     */
    private int mViewPagerCount = 3; // ViewPager数量

    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * The lesson picker, the purchase summary and the study-card entry popups. bindView rebuilds
     * them after each course load, and they are shown anchored to the bottom of mTvBuy.
     */
    private PopupWindow mPopupWindowsLession, mPopupWindowsBuy, mPopupWindowsCard;
    /**
     * Null until the first loadData reply has been parsed. Every click handler that reads it
     * depends on that reply having arrived.
     */
    private Course mCourse; //课程对象

    private View parentView;

    private TextView mTvSelect;
    /**
     * Reset to null before reloads so that initLessionPopupWindows rebuilds the list adapter and
     * recomputes whether every lesson is bought.
     */
    private CourseListAdapter mAdapterLession;
    private List<Course.Lession> mListLession = new ArrayList<>();
    private List<com.sydara.app.client.bean.Address> mListAddress = new ArrayList<>();
    /**
     * Holds the INTENT_TYPE extra. When it is 1, every order request also carries the
     * INTENT_DISTRBUTION extra as counterId.
     */
    private int FROM_TYPE = 0;
    /**
     * Set when every lesson's isBuy flag is true (in initLessionPopupWindows) or after a study
     * card is accepted. It sends tv_buy to its already-bought branch and makes the lesson picker
     * refuse with a toast.
     */
    private boolean isBuyAll = false;
    /**
     * Always set to true together with isBuyAll. In tv_buy's bought branch, a press while it is
     * false loads the QR dialog and sets it, and later presses open the schedule. It also picks
     * which screen follows a successful makeOrder.
     */
    private boolean isBuyedCourse = false;
    /**
     * True when the order starts from tv_buy, so every unbought lesson counts whatever its
     * isSelect flag. False when the order starts from the picker's OK button, so only selected
     * unbought lessons count.
     */
    private boolean isBuyFromBtn = false;
    /**
     * Written by initVideo, judgeLiveStatus and lessionVideoStart to record whether the lesson
     * checked last costs nothing.
     */
    private boolean isFreeLesson = true;
    /**
     * student and teacher are each reparsed from the detail response and then narrowed to their
     * own sub-object. venderInfo is taken from inside teacher. All three feed the extras of the
     * live-room intent.
     */
    private JSONObject student = new JSONObject();  //学生属性
    private JSONObject teacher = new JSONObject();  //老师属性
    private JSONObject venderInfo = new JSONObject();  //机构属性
    /**
     * Built by initData with one entry per lesson, in list order, each holding isBuy, isSelect,
     * isFree, price and id. The lesson picker toggles isSelect, and the pricing and order code
     * reads the entries by the same index as mListLession.
     */
    private JSONArray selectArray = new JSONArray();
    /**
     * Lesson id from the INTENT_NAME extra. It picks the starting lesson whenever intentType is
     * not 0.
     */
    private String lesionId = "";
    /**
     * Read from the same INTENT_TYPE extra as FROM_TYPE. The value 0 starts at the first lesson,
     * any other value looks up lesionId, and 3 also opens the second tab.
     */
    private int intentType = 0;

    private String mCourseId; //课程ID
    /**
     * Position of the starting lesson in mListLession. It is also passed to every tab fragment as
     * INTENT_NAME.
     */
    private int index = 0;
    private String mVideoTitle;

    LandLayoutVideo detailPlayer;
    private Dialog mDialog;
    private ImageView mImgCollect;
    private LinearLayout mLlCollect, mLlConsult;
    /**
     * price, salePrice, allPrice, namePhone, address and coupon belong to the purchase popup. They
     * stay null until initBuyPopupWindows runs with a non-empty lesson list.
     */
    private TextView mTvCollect, mTvConsult, mTvBuy, price, salePrice, allPrice, namePhone, address, coupon;
    private boolean isCollect = false;
    /**
     * Result of judgeLiveStatus. 0 means bought and allowed, 1 free but not bought, 2 paid and not
     * bought, 3 bought but getUserBlack is non-zero. Both 0 and 1 open the live room.
     */
    int mLiveStatus = 0;

    /**
     * firstLession is the lesson initVideo prepared, which the first remote press plays.
     * curLession is the lesson last handed to startVideoPlayer, and its date goes into the
     * live-room intent.
     */
    private Course.Lession firstLession;
    private Course.Lession curLession;

    private ImageView mImgBackVideo;  //返回

    private boolean isPlayAD = false; //是否播放广告 false： 未播放  true：已播放
    private TipPopWindow tipPop;

    /**
     * Textbook delivery address for the order. The initial "-1" means none has been chosen, and
     * submitOrder stops on it when the course includes a textbook.
     */
    private String mAddressId = "-1";
    /**
     * Coupon chosen in MyCouponActivity (request 7101). mCouponPirce is subtracted from every
     * displayed and ordered total and stays 0 while no coupon is picked.
     */
    private String mCouponId;
    private double mCouponPirce = 0;

    private LinearLayout mTopLay, mRightLay;
    /**
     * Focused view recorded at the end of each onKeyDown. The progress bar's left-key handler
     * seeks only when the previous key press also found the bar focused.
     */
    private View mPreView;
    /**
     * isPlay becomes true once a clip is prepared, and isPause follows onPause and onResume.
     * onConfigurationChanged reacts only while isPlay is true and isPause is false.
     */
    private boolean isPlay, isPause;
    private OrientationUtils orientationUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Landscape is requested before super.onCreate so the window starts in landscape. It is
        // requested again after the views bind and in onResume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_course_details2, null);
        setContentView(parentView);

        // The screen is registered in both of SysApplication's lists so that its exit and
        // clearStudyCardActivity calls can close it. onDestroy removes it from both.
        SysApplication.getInstance().addActivity(this); // 加入Activity管理
        SysApplication.getInstance().addStutyCardActivity(this);
        // Without an intent nothing is bound and no request is sent, so only the toast appears.
        if (getIntent() == null) {
            showToast("未获取到课程信息");
        } else {
            FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
            mViewPlayer = (RelativeLayout) findViewById(R.id.view_player);
            mImgBackVideo = (ImageView) findViewById(R.id.img_back_video);
            mImgBackVideo.setOnClickListener(this);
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

            // These three focus listeners let remote navigation turn pages: moving focus onto a
            // tab button selects its page without a click.
            mRb1.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mViewPager.setCurrentItem(0);
                    }

                }
            });

            mRb2.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mViewPager.setCurrentItem(1);
                    }

                }
            });
            mRb3.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mViewPager.setCurrentItem(2);
                    }

                }
            });
            // mRightLay is the side panel that the fullscreen button, the back image and
            // onBackPressed toggle. mTopLay is the focus target that onKeyDown treats as the play
            // control.
            mRightLay =  (LinearLayout) findViewById(R.id.right_lay);
            mTopLay = (LinearLayout) findViewById(R.id.top_lay);
            mTopLay.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
            mTvCollect = (TextView) findViewById(R.id.tv_collect);
            mLlCollect = (LinearLayout) findViewById(R.id.ll_collect);
            mImgCollect = (ImageView) findViewById(R.id.img_collect);
            mLlConsult = (LinearLayout) findViewById(R.id.ll_consult);
            mTvConsult = (TextView) findViewById(R.id.tv_consult);
            mLlCollect.setOnClickListener(this);
            mLlConsult.setOnClickListener(this);
            detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Order matters here. loadData creates mHttpClient when it is missing, while
            // loadAddress uses mHttpClient without creating it. progressAction needs detailPlayer
            // bound above.
            loadData();
            loadAddress();
            progressAction();
        }

    }

    /**
     * Fetches the course details, sending the token only when logged in. Everything else on the
     * screen is built from the reply. On error mCourse keeps whatever value it had.
     */
    private void loadData() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        JSONObject jb = new JSONObject();
        try {
            // Throughout this class, isUserLogin equal to -1 means logged out, and any other value
            // is treated as logged in.
            if (AppContext.isUserLogin != -1) {
                jb.put("token", AppContext.getUserToken());
            }
            jb.put("id", mCourseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onResult receives the response data as a string. The course, the lesson list, the
        // history entry and the teacher data below are all rebuilt from it.
        mHttpClient.postData2("course/detail.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                mCourse = new Course();
                try {
                    // The same string is parsed twice so that student and teacher start as
                    // separate objects before each is narrowed. If parsing throws, the values the
                    // fields already held are kept and the method carries on.
                    student = new JSONObject(data);
                    teacher = new JSONObject(data);
                    if (teacher != null) {
                        teacher = teacher.optJSONObject("teacher") != null ? teacher.optJSONObject("teacher") : new JSONObject();
                        venderInfo = teacher.optJSONObject("venderInfo");
                    }
                    if (student != null) {
                        student = student.optJSONObject("student");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty salePrice is set to "0" below, so later Double.valueOf calls and
                // comparisons with "0" always get a number.
                mCourse = JsonUtils.parse(data, Course.class);

                if (mCourse.getCourseType() == 20) { //直播课隐藏选课按钮
                    mTvSelect.setVisibility(View.INVISIBLE);
                } else {
                    mTvSelect.setVisibility(View.VISIBLE);
                }
                mTvSelect.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mCourse.getSalePrice())) {
                    mCourse.setSalePrice("0");
                }
                // Choosing the starting lesson: intentType 0 or an empty lesionId gives index 0.
                // Otherwise the last lesson whose id equals lesionId wins, and with no match index
                // keeps its current value. Example: ids [a, b, a] with lesionId a give index 2.
                mListLession = new ArrayList<>();
                if (mCourse.getLessons() != null) {
                    mListLession.addAll(mCourse.getLessons());
                    Collections.sort(mListLession);
                    if (intentType == 0) {
                        index = 0;
                    } else if (TextUtils.isEmpty(lesionId)) {
                        index = 0;
                    } else {
                        for (int i = 0; i < mListLession.size(); i++) {
                            if (lesionId.equals(mListLession.get(i).getLessonId())) {
                                index = i;
                            }
                        }
                    }
                    // These run only when the course has a lesson list. Without one, the history,
                    // the tabs and the player are never set up.
                    bindPlayHistoryKey(data);
                    bindView();
                    initVideo();
                }

            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error 100001 is handled the same way by every request in this class. The left
                // button of UpdateDialog exits the app, and the right button opens
                // CodeLoginActivity for request 7001, which reloads the course on return.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity2.this);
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
                    showToast(msg);
                }
                cancelProgressDialog();
            }

        });
    }

    /**
     * Loads the user's addresses for the purchase popup, and does nothing when logged out. An
     * empty reply keeps the previous list. The popup shows only the addresses that had arrived
     * when initBuyPopupWindows ran.
     */
    private void loadAddress() {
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
                    if (!data.isEmpty()) {
                        mListAddress.clear();
                        mListAddress.addAll(data);
                    }
                }

                @Override
                public void onReceiverError(String msg, int errorCode) {
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity2.this);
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
                public Class<com.sydara.app.client.bean.Address> dataTypeClass() {
                    return com.sydara.app.client.bean.Address.class;
                }

            });
        }
    }

    /**
     * Rewrites the stored play history: entries whose courseId matches this course are dropped,
     * and the whole detail response, tagged with historyType 2, goes first. Example: stored [A, B,
     * C] while viewing B becomes [B, A, C].
     */
    @SuppressLint("NewApi")
    private void bindPlayHistoryKey(String jsonData) {
        JSONObject jb = null;
        try {
            jb = new JSONObject(jsonData);
            jb.put("historyType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String keys = SharePreferencesUtil.getPlayHistory(getApplicationContext());
        JSONArray newJA = new JSONArray();
        // With no stored history, the new array holds only the current entry.
        if (TextUtils.isEmpty(keys)) {
            newJA.put(jb);
        } else {
            try {
                List<JSONObject> list = new ArrayList<>();
                JSONArray ja = new JSONArray(keys);
                JSONArray dataJson = new JSONArray();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    String id = jsonObject.optString("courseId");
                    if (!id.equals(mCourse.getCourseId())) {
                        dataJson.put(jsonObject);
                        list.add(jsonObject);
                    }
                }
                //当前课程放到历史记录最前面
                list.add(0, jb);
                newJA = new JSONArray(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (newJA != null) {
            SharePreferencesUtil.savePlayHistory(getApplicationContext(), newJA.toString());
            System.out.print(SharePreferencesUtil.getPlayHistory(getApplicationContext()));
        }
    }

    /**
     * Prepares the player for the lesson at index and sets the play status that the start button
     * later reports to intoLiveHome. A lesson is loaded (without starting) only when it is free,
     * or when it is bought and getUserBlack is 0. Other lessons get only a status.
     */
    private void initVideo() {
        // Collections.sort uses Course.Lession's own natural ordering, so Lession must implement
        // Comparable.
        Collections.sort(mListLession);
        if (mListLession.isEmpty()) {
            return;
        }
        firstLession = mListLession.get(index);
        final Course.Lession fl = firstLession;
        curLession = firstLession;
        final String url;
        // A live course (type 20) plays the course's live URL. Other courses prefer the lesson's
        // compressed URL and fall back to its original URL when that is empty.
        if (mCourse.getCourseType() == 20) {
            url = mCourse.getLiveUrl();
        } else {
            if (TextUtils.isEmpty(firstLession.getCompressUrl())) {
                url = firstLession.getLessonUrl();
            } else {
                url = firstLession.getCompressUrl();
            }
        }
        final int isFirstLessionBuy = firstLession.getIsBuy();
        final double firstLessionPrice = firstLession.getLessonPrice();
        mVideoTitle = firstLession.getLessonName();

        //增加封面
        ImageView imageBackView = new ImageView(this);
        imageBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBackView.setImageResource(R.mipmap.bg_default);
        if (!TextUtils.isEmpty(mCourse.getImg())) {
            AppContext.displayImage(imageBackView, mCourse.getImg());
        }
        detailPlayer.setThumbImageView(imageBackView);

        //设置旋转
        resolveNormalVideoUI();
        // Rotation handling starts disabled and is enabled only in onPrepared, so the screen does
        // not follow the sensor before a clip is ready.
        orientationUtils = new OrientationUtils(this, detailPlayer);
        orientationUtils.setEnable(false);
        detailPlayer.setIsTouchWiget(true);
        //关闭自动旋转
        detailPlayer.setRotateViewAuto(false);
        detailPlayer.setLockLand(false);
        detailPlayer.setShowFullAnimation(false);
        detailPlayer.setNeedLockFull(false);
        // The fullscreen button does not enter fullscreen here; it toggles the side panel, and
        // hiding the panel leaves more room for the player.
        detailPlayer.getFullscreenButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRightLay.getVisibility() == View.VISIBLE) {
                    mRightLay.setVisibility(View.GONE);
                } else {
                    mRightLay.setVisibility(View.VISIBLE);
                }
            }
        });

        // The player reports its play status when start is pressed. intoLiveHome turns statuses 1
        // to 3 into the live room or a toast.
        detailPlayer.setClickCallBackListener(new StandardGSYVideoPlayer.ClickCallBackListener() {
            @Override
            public void clickStart(int status) {
                CourseDetailsActivity2.this.intoLiveHome(status);
            }
        });
        // Status values set here: 0 playable, 1 live course, 2 paid and not bought, 3 bought but
        // getUserBlack non-zero. Example: price 12.5, isBuy 1 and getUserBlack 0 give status 0,
        // and the clip is loaded.
        int mPlayStatus = 0;
        if (mCourse.getCourseType() != 20) {
            String price = String.valueOf(firstLessionPrice);
            if (TextUtils.isEmpty(price)) {
                isFreeLesson = true;
                startVideoPlayer(false, url, fl, false);
            } else {
                if (Double.parseDouble(price) == 0) {
                    isFreeLesson = true;
                    startVideoPlayer(false, url, fl, false);
                } else {
                    isFreeLesson = false;
                    if (isFirstLessionBuy == 0) {
                        //未购买
                        mPlayStatus = 2;

                    } else {
                        //已购买 判断是否被加入黑名单
                        if (mCourse.getUserBlack() != 0) {
                            mPlayStatus = 3;
                        } else {
                            mPlayStatus = 0;
                            startVideoPlayer(false, url, fl, false);
                        }
                    }
                }
            }

        } else {
            // A live course always reports status 1 to the player. The real permission is kept in
            // mLiveStatus, computed by judgeLiveStatus.
            mPlayStatus = 1;
            judgeLiveStatus(NumberUtil.doubleToString(firstLessionPrice), isFirstLessionBuy);
        }
        detailPlayer.setPlayStatus(mPlayStatus);
        detailPlayer.onVideoReset();
    }

    /**
     * Loads a lesson into the player in two stages: first an ad clip, then the lesson URL once the
     * ad completes. isPlayVideo starts playback straight away instead of waiting for the start
     * button. The listener below keeps rotation and audio in step with the player.
     */
    private void startVideoPlayer(final boolean isPlayVideo, final String url, final Course.Lession lession, boolean isCheck) {
        curLession = lession;
        // A new OrientationUtils is created on every call, replacing the one from initVideo. The
        // listeners below reach it through the field, so they always use the latest one.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(CourseDetailsActivity2.this, detailPlayer);
        // With isCheck set, background audio is stopped through AudioActivity's static service and
        // the audio status is set to 0 before the video loads.
        if (isCheck && AudioActivity.musicService != null) {
            AudioActivity.musicService.stopMusic();
            ConstansStr.PLAY_AUDIO_STATUS = 0;
        }
        final String realVideoUrl = url;
        detailPlayer.onVideoReset();
        detailPlayer.setImageViewShow(true);
        //先播放广告，播放完成后再播放课节视频
        detailPlayer.setUp("http://media.example/ad/ad01.mp4", false, null, lession.getLessonName());
        if (isPlayVideo) {
            detailPlayer.startPlayLogic();
        }

        detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Rotation handling is enabled only now that a clip is ready, and isPlay lets
                // onConfigurationChanged respond to rotations.
                orientationUtils.setEnable(true);
                isPlay = true;
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
                // Pressing start always stops background audio, whatever isCheck was.
                if (AudioActivity.musicService != null) {
                    AudioActivity.musicService.stopMusic();
                    ConstansStr.PLAY_AUDIO_STATUS = 0;
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                // isPlayAD makes the swap happen once per start. After the ad finishes, the flag
                // is set and, one second later, the lesson URL is loaded and started. When the
                // lesson itself completes the flag is already true, so nothing reloads.
                // lessionVideoStart clears the flag before each new lesson.
                if (!isPlayAD) {
                    isPlayAD = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                detailPlayer.setImageViewShow(true);
                                detailPlayer.setUp(realVideoUrl, false, null, lession.getLessonName());
                                detailPlayer.startPlayLogic();
                                // If the ad was playing in fullscreen, the lesson clip is put back
                                // into window fullscreen.
                                if (detailPlayer.isIfCurrentIsFullscreen()) {
                                    detailPlayer.startWindowFullscreen(CourseDetailsActivity2.this, true, true);
                                }
                            } catch (Exception e) {
                                // On failure the flag is cleared, so the next completion event
                                // tries the swap again.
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
                // Leaving fullscreen returns the activity to its portrait layout through
                // OrientationUtils.
                if (CourseDetailsActivity2.this.orientationUtils != null) {
                    CourseDetailsActivity2.this.orientationUtils.backToProtVideo();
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

        // Locking the player disables rotation handling, and unlocking enables it again.
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });
    }


    /**
     * 判断直播课的状态
     *
     * @param price 课节价格
     * @param isBuy 是否已购买
     */
    private void judgeLiveStatus(String price, int isBuy) {
        // An empty or zero price gives 1 when not bought, and 0 when bought unless getUserBlack is
        // non-zero, which gives 3. A paid price gives 2 when not bought, and 0 or 3 on the same
        // blacklist rule when bought. Example: price "0", isBuy 1, getUserBlack 0 gives 0. The
        // price string comes from NumberUtil.doubleToString, so Double.parseDouble must accept its
        // format.
        if (TextUtils.isEmpty(price)) {
            isFreeLesson = true;
            mLiveStatus = 1;
            if (isBuy == 0) {
                mLiveStatus = 1;
            } else {
                //判断是否被加入黑名单
                mLiveStatus = 0;
                if (mCourse.getUserBlack() != 0) { //说明被加入黑名单
                    mLiveStatus = 3;
                }
            }

        } else {
            if (Double.parseDouble(price) == 0) {
                isFreeLesson = true;
                mLiveStatus = 1;
                if (isBuy == 0) {
                    mLiveStatus = 1;
                } else {
                    //判断是否被加入黑名单
                    mLiveStatus = 0;
                    if (mCourse.getUserBlack() != 0) {
                        mLiveStatus = 3;
                    }
                }

            } else {
                isFreeLesson = false;
                mLiveStatus = 2;
                //已购买时再判断是否被加入黑名单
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
     * 进入直播间
     *
     * @param status
     */
    private void intoLiveHome(int status) {
        // status is the play status the player reports. Status 1 (live course) needs a login
        // before mLiveStatus decides; 2 and 3 only show a toast; any other value does nothing
        // here.
        switch (status) {
            case 1:
                if (AppContext.isUserLogin == -1) { //去登陆
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    //可以直接进入
                    switch (mLiveStatus) {
                        case 0://可以直接跳转
                        case 1://可以直接跳转
                            // Builds the live-room intent from the teacher, venderInfo and course
                            // data. A missing vendor name is replaced by the no-organisation text.
                            // This path opens DanmkuVideoActivity2.
                            Intent intent = new Intent();
                            intent.setClass(self, DanmkuVideoActivity2.class);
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
                        case 2: //未购买
                            ToastUtils.showToast(self, "您还未购买该课程");
                            break;
                        case 3: //被加入黑名单
                            ToastUtils.showToast(self, "您还未购买该课程");
                            break;
                    }
                }

                break;
            case 2: //未购买弹出提示语
                ToastUtils.showToast(self, "您还未购买该课程");
                break;
            case 3: //被加入黑名单弹出提示语
                ToastUtils.showToast(self, "您被加入黑名单，请联系老师");
                break;
        }
    }

    /**
     * 点击选择相对应的课程按钮
     */
    public void lessionVideoStart(Course.Lession lession, boolean isCheckMedia) {

        // Handles a lesson picked from a tab. A live course checks the live URL, the blacklist and
        // the login, then runs judgeLiveStatus on this lesson to decide on the live room. Other
        // courses check purchase, blacklist and network setting before playing.
        if (mCourse.getCourseType() == 20) {  //直播课
            String url = mCourse.getLiveUrl();
            if (TextUtils.isEmpty(url)) {
                showToast("获取视频地址失败");
            } else {
                //判断是否被加入黑名单
                if (mCourse.getUserBlack() != 0) { //说明被加入黑名单
                    showToast("您被加入黑名单，请联系老师");
                } else {
                    final int isFirstLessionBuy = lession.getIsBuy();
                    final double firstLessionPrice = lession.getLessonPrice();

                    judgeLiveStatus(NumberUtil.doubleToString(firstLessionPrice), isFirstLessionBuy);
                    if (AppContext.isUserLogin == -1) {
                        startActivityForResult(new Intent(CourseDetailsActivity2.this, CodeLoginActivity.class), 7001);
                    } else {
                        switch (mLiveStatus) {
                            case 0://可以直接跳转
                            case 1://可以直接跳转
                                Intent intent = new Intent();
                                // This path opens DanmkuVideoActivity with the same extras, while
                                // the start-button path in intoLiveHome opens
                                // DanmkuVideoActivity2.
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
                                intent.putExtra("lessonDate", lession.getLessonDate());
                                intent.putExtra("chatroom", mCourse.getChatroom());
                                intent.putExtra("teacherId", teacher.optString("teacherId"));
                                startActivity(intent);
                                break;
                            case 2: //未购买
                                ToastUtils.showToast(self, "您还未购买该课程");
                                break;
                            case 3: //被加入黑名单
                                ToastUtils.showToast(self, "您还未购买该课程");
                                break;
                        }
                    }
                }
            }
        } else {
            //点击判断是否购买，购买了再播放
            final String url;
            if (TextUtils.isEmpty(lession.getCompressUrl())) {
                url = lession.getLessonUrl();
            } else {
                url = lession.getCompressUrl();
            }
            if (TextUtils.isEmpty(url)) {
                showToast("获取视频地址失败");
            } else {
                //判断是否被加入黑名单
                if (mCourse.getUserBlack() != 0) { //说明被加入黑名单
                    showToast("您被加入黑名单，请联系老师");
                } else {
                    // Touch is enabled on the player and its progress status reset to 0 before the
                    // new lesson loads.
                    detailPlayer.setIsTouchWiget(true);
                    detailPlayer.setProgressStatus(0);
                    // An unbought lesson still plays when its price is 0. An unbought paid lesson
                    // stops here with a toast.
                    if (lession.getIsBuy() == 0) {
                        if (lession.getLessonPrice() == 0) {
                            isFreeLesson = true;
                        } else {
                            isFreeLesson = false;
                            //未购买
                            ToastUtils.showToast(self, "您还未购买该课程");
                            return;
                        }
                    }
                    //再判断是否被拉黑
                    if (mCourse.getUserBlack() != 0) {
                        ToastUtils.showToast(self, "您被加入黑名单，请联系老师");
                    } else {
                        // When AppContext.isAllowPlay() returns true the lesson plays, with a
                        // warning toast when not on Wi-Fi. Otherwise playback is refused with a
                        // toast.
                        if (AppContext.isAllowPlay()) {
                            // 判断是否用wifi
                            if (!NetUtil.isWIFIConnection(self)) {
                                ToastUtils.showToast(self, "您当前为本地流量环境下播放");
                            }
                            // Clearing isPlayAD makes the ad play again before this lesson.
                            isPlayAD = false;
                            mVideoTitle = lession.getLessonName();
                            startVideoPlayer(true, url, lession, isCheckMedia);
                        } else {
                            ToastUtils.showToast(self, "您未允许在非wifi环境下播放");
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after every course load. It sets the collect icon and builds the tab adapter, either
     * once or again after request 7111 cleared it. It then rebuilds selectArray and the three
     * popups in that order, because the lesson popup reads selectArray.
     */
    private void bindView() {

        int type = mCourse.getIsCollection(); //是否已收藏  0：未收藏
        if (type == 0) {
            isCollect = false;
            mImgCollect.setBackgroundResource(R.mipmap.ic_course_collect);
        } else {
            isCollect = true;
            mImgCollect.setBackgroundResource(R.mipmap.ic_course_collected);
        }

        // RadioGroup changes move the pager, and page changes check the matching button, so both
        // stay in step whichever one the user moves.
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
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

                        default:
                            break;
                    }
                }
            });
            // A limit of 3 keeps every tab fragment alive once it has been created.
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

                        default:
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
            mRb1.setChecked(true);
        }

        // intentType 3 opens the second tab. This runs on every load, after the adapter is
        // attached.
        if (intentType == 3) {
            mViewPager.setCurrentItem(1);
        }
        mTvBuy.setOnClickListener(this);
        mTvSelect.setOnClickListener(this);
        initData();
        initLessionPopupWindows();
        initBuyPopupWindows();
        initCardPopupWindows();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Bought lessons start unselected and unbought ones selected, which matches the picker's
        // select-all box starting checked. isFree is true when the lesson price is 0.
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

                if (TextUtils.isEmpty(String.valueOf(mListLession.get(i).getLessonPrice()))) {
                    json.put("isFree", true);
                } else if (mListLession.get(i).getLessonPrice() == 0) {
                    json.put("isFree", true);
                } else {
                    json.put("isFree", false);
                }

                json.put("price", mListLession.get(i).getLessonPrice());
                json.put("id", mListLession.get(i).getLessonId());
                selectArray.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tab fragments: CourseDetailsFragment, CourseTableFragment2 and
     * CourseGridViewFragment2 for positions 0, 1 and 2. Any other position leaves fragment null,
     * so the page count must stay within that range.
     */
    public Fragment setViewPagerFragment(int position) {
        Fragment fragment = null;
        SystemOutUtil.show("==============0=======>>>", position + "");
        switch (position) {
            case 0:
                fragment = new CourseDetailsFragment();
                break;

            case 1:
                fragment = new CourseTableFragment2();
                break;

            case 2:
                fragment = new CourseGridViewFragment2();
                break;

            default:
                break;
        }
        // Every page receives mCourse as INTENT_ID, INTENT_TYPE 0, and index as INTENT_NAME, taken
        // at creation time. Request 7111 clears the adapter so that bindView builds new pages with
        // the reloaded course.
        Bundle b1 = new Bundle();
        b1.putParcelable("INTENT_ID", mCourse);
        b1.putInt("INTENT_TYPE", 0);
        b1.putInt("INTENT_NAME", index);
        fragment.setArguments(b1);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The back image first brings back a hidden side panel. It closes the screen only when
            // the panel is already visible, matching onBackPressed.
            case R.id.img_back_video:
                if (mRightLay.getVisibility() == View.VISIBLE) {
                    CourseDetailsActivity2.this.finish();
                } else {
                    mRightLay.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ll_collect:// 收藏
                if (isCollect) {
                    cancelCollect();
                } else {
                    addCollect();
                }
                break;
            // isBuyFromBtn makes every unbought lesson count. In the bought state, the first press
            // shows the QR dialog, and later presses open ClassScheduleDetailsActivity2 and close
            // this screen. Otherwise initBuy prices and places the order.
            case R.id.tv_buy: // 购买全部未购课节
                isBuyFromBtn = true;
                if (isBuyAll) {
                    if (!isBuyedCourse) {
                        isBuyedCourse = true;
                        //获取二维码图片显示在Dialog框中
                        loadImageData();
                    } else {
                        Intent intent = new Intent(this, ClassScheduleDetailsActivity2.class);
                        intent.putExtra("INTENT_ID", mCourse.getCourseId());
                        startActivity(intent);
                        CourseDetailsActivity2.this.finish();
                    }
                } else {
                    initBuy();
                }
                break;

            // The tip popup appears only while the stored tip flag is still set and not every
            // lesson is bought. Its left button clears that flag for good.
            case R.id.tv_select:
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    selectLessionPoup();
                    if (SharePreferencesUtil.getTipUp(self) && !isBuyAll) {
                        initTipPopWindow();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 选完课，提交订单
     */
    private void initBuy() {
        // Checks the login and that the user is not the course's own teacher. It then writes the
        // totals into the purchase popup's text views and hands off to selectBuyPoup, unless the
        // course type is 40, in which case the buy button is hidden instead.
        if (AppContext.isUserLogin == -1) {
            startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
        } else {
            if (mCourse.getTeacher() != null) {
                String teacherId = mCourse.getTeacher().getTeacherId();
                // The teacher id must be non-empty and equal the logged-in user id for the
                // purchase to be refused.
                if (!TextUtils.isEmpty(teacherId) && teacherId.equals(AppContext.getUserInfo().getUserId())) {
                    showToast("您不能购买自己的课程");
                    return;
                }
            }


            double totalPrice = 0;
            int selectLength = 0;
            // These empty-list guards also protect the price views, which initBuyPopupWindows
            // creates only when the lesson list is non-empty.
            if (mListLession == null) {
                showToast("暂无课节信息");
            } else {
                if (mListLession.isEmpty()) {
                    showToast("暂无课节信息");
                } else {
                    //显示选课金额
                    for (int i = 0; i < mListLession.size(); i++) {

                        // From the button every unbought lesson counts; from the picker only
                        // selected unbought ones count. Prices come from selectArray, which
                        // initData copied from the lessons.
                        if (isBuyFromBtn) {
                            if (!(selectArray.optJSONObject(i).optBoolean("isBuy"))) {
                                totalPrice = totalPrice + selectArray.optJSONObject(i).optDouble("price");
                                selectLength++;
                            }

                        } else {
                            if (!selectArray.optJSONObject(i).optBoolean("isBuy") && selectArray.optJSONObject(i).optBoolean("isSelect")) {
                                totalPrice = totalPrice + selectArray.optJSONObject(i).optDouble("price");
                                selectLength++;
                            }
                        }
                    }
                    //如果选中的课节等于总课程数，展示整个课程费用
                    if (selectLength == mListLession.size() || selectLength == 0) {
                        if (!TextUtils.isEmpty(mCourse.getSalePrice())) {
                            // The coupon is subtracted only on the total line. price shows the
                            // sale price and salePrice the market price. Example: a sale price of
                            // "30" with a coupon of 5 puts doubleToString(25) after the currency
                            // sign in allPrice.
                            double realP = Double.valueOf(mCourse.getSalePrice()) - mCouponPirce;
                            allPrice.setText(mCourse.getSalePrice().equals("0") ? "免费" : "¥" + NumberUtil.doubleToString(realP));

                            price.setText(mCourse.getSalePrice().equals("0") ? "免费" : "¥" + mCourse.getSalePrice());
                            salePrice.setText("市场价格 " + (mCourse.getPrice().equals("0") ? "免费" : ("¥" + mCourse.getPrice())));
                        }

                    } else {
                        double realP = totalPrice - mCouponPirce;
                        allPrice.setText(totalPrice == 0 ? "免费" : "¥" + NumberUtil.doubleToString(realP));

                        price.setText(totalPrice == 0 ? "免费" : "¥" + NumberUtil.doubleToString(totalPrice));
                        salePrice.setText("总价格 " + (totalPrice == 0 ? "免费" : ("¥" + NumberUtil.doubleToString(totalPrice))));
                    }


                    // The comparison price below the total is drawn struck through.
                    salePrice.getPaint().setFlags(salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    if (mCourse.getCourseType() == 40) {
                        mTvBuy.setVisibility(View.GONE);
                    } else {
                        selectBuyPoup();
                    }
                }

            }
        }
    }

    /**
     * 展开课程列表
     */
    public void selectLessionPoup() {
        // Toggles the lesson picker, or refuses with a toast when everything is bought. Before the
        // popup exists it does nothing.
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
     * 生成订单，免费直接下单，否则进入下单页面
     */
    public void selectBuyPoup() {
        // Builds the order with the same counting rule as initBuy. lessionIds joins the qualifying
        // ids with commas in list order, such as "a,b". A partial pick orders at the summed lesson
        // prices, while all or none orders at the course sale price.
        String lessionIds = null;
        double totalPrice = 0;
        double orderPrice = 0;
        int selectLength = 0;
        for (int i = 0; i < mListLession.size(); i++) {
            if (isBuyFromBtn) {
                //如果是从顶部按钮点进去的
                if (!(selectArray.optJSONObject(i).optBoolean("isBuy"))) {
                    String lessionId = selectArray.optJSONObject(i).optString("id");
                    if (TextUtils.isEmpty(lessionIds)) {
                        lessionIds = lessionId;
                    } else {
                        lessionIds = lessionIds + "," + lessionId;
                    }
                    totalPrice = totalPrice + mListLession.get(i).getLessonPrice();
                    selectLength++;
                }
            } else {
                if (!selectArray.optJSONObject(i).optBoolean("isBuy") && selectArray.optJSONObject(i).optBoolean("isSelect")) {
                    String lessionId = selectArray.optJSONObject(i).optString("id");
                    if (TextUtils.isEmpty(lessionIds)) {
                        lessionIds = lessionId;
                    } else {
                        lessionIds = lessionIds + "," + lessionId;
                    }
                    totalPrice = totalPrice + mListLession.get(i).getLessonPrice();
                    selectLength++;
                }
            }
        }


        if ((selectLength != mListLession.size()) && selectLength != 0) {
            orderPrice = totalPrice;
        } else {
            // Double.valueOf never sees an empty sale price, because loadData replaces one with
            // "0".
            totalPrice = Double.valueOf(mCourse.getSalePrice());
            orderPrice = Double.valueOf(mCourse.getSalePrice());
        }
        // The coupon turns the order amount into the pay amount. Example: picking lessons priced
        // 10 and 20 out of four, with a coupon of 5, gives orderAmount 30, payAmount 25 and
        // couponAmount 5.
        if (mCouponPirce > 0) {
            totalPrice = orderPrice - mCouponPirce;
        }

        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("courseId", mCourse.getCourseId());
            jb.put("payAmount", totalPrice);
            jb.put("orderAmount", orderPrice);
            jb.put("couponAmount", mCouponPirce);
            // The coupon id is sent only together with a positive coupon amount.
            if (mCouponPirce > 0 && !TextUtils.isEmpty(mCouponId)) {
                jb.put("userMarketingId", mCouponId);
            }
            jb.put("paymentType", 1);
            // When no lesson qualified, lessionIds is still null, and putting a null value into an
            // org.json object leaves courseLessonIds out of the request.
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
        // A zero pay amount is ordered directly through makeOrder. Any other amount goes to
        // OrderPlaceActivity3, whose result (request 7111) reloads this screen.
        if (totalPrice == 0) {
            makeOrder(jb);
        } else {
            Intent intent = new Intent();
            intent.setClass(self, OrderPlaceActivity3.class);
            intent.putExtra("courseId", mCourse.getCourseId());
            // coursePrice is parsed from getPrice(), and courseRealPrice is the pay amount after
            // the coupon.
            intent.putExtra("coursePrice", Double.valueOf(mCourse.getPrice()));
            intent.putExtra("courseRealPrice", totalPrice);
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
     * 初始化课节选择弹窗
     */
    private void initLessionPopupWindows() {

        // A new popup view is inflated on every call. The list adapter, the select-all handler and
        // the OK handler are set up only while mAdapterLession is null.
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_course_lessions, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        TextView tv = (TextView) popupView.findViewById(R.id.ok);
        final CheckBox ck = (CheckBox) popupView.findViewById(R.id.select_all);
        ck.setButtonDrawable(R.drawable.bg_transparent);
        if (mAdapterLession == null) {

            // Without a course nothing is wired, and mPopupWindowsLession is not recreated on this
            // call.
            if (mCourse == null) {
                return;
            }

            //初始化默认状态
            int buyCount = 0;
            // Counts the bought entries. If every lesson is bought, the screen switches to the
            // bought state and tv_buy shows the start label; otherwise it shows the buy label.
            // Example: 5 lessons with 5 bought set isBuyAll to true.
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
            // The box starts checked because initData selects every unbought lesson. Checking it
            // before the listener is attached keeps this step from rewriting selectArray.
            ck.setChecked(true);
            ck.setText("取消全选");
            ck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            ck.setText("取消全选");
                            // Only unbought entries change; bought ones keep isSelect false. The
                            // adapter is refreshed afterwards so the row boxes follow.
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

            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // OK closes the picker and goes on to pricing only if at least one unbought
                    // lesson is selected. With none selected it just closes.
                    mPopupWindowsLession.dismiss();
                    int a = 0;
                    for (int i = 0; i < selectArray.length(); i++) {
                        if (!selectArray.optJSONObject(i).optBoolean("isBuy") && selectArray.optJSONObject(i).optBoolean("isSelect")) {
                            a++;
                        }
                    }
                    if (a > 0) {
                        isBuyFromBtn = false;
                        initBuy();
                    }

                }
            });

            mAdapterLession = new CourseListAdapter(mListLession) {
                @Override
                public View getItemView(final int position, View convertView, ViewGroup parent) {
                    // The row layout depends on the course type: type 20 uses the live layout with
                    // a start date, and every other type the duration layout.
                    int videoType = mCourse.getCourseType();
                    final ViewHolder holder;

                    if (convertView == null) {
                        holder = new ViewHolder();
                        if (videoType != 20) {

                            convertView = getLayoutInflater().inflate(R.layout.item_course_lession_buy, null);
                        } else if (videoType == 20) {

                            convertView = getLayoutInflater().inflate(R.layout.item_course_lession_buy_live, null);
                        }

                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        holder.ck = (CheckBox) convertView.findViewById(R.id.ck);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    final Course.Lession item = mListLession.get(position);

                    holder.title.setText("第" + (position + 1) + "节");

                    // The row box mirrors isSelect at this position. Bought rows hide it, and the
                    // box itself is not clickable, so taps go to the whole row.
                    holder.ck.setChecked(selectArray.optJSONObject(position).optBoolean("isSelect"));

                    if (item.getIsBuy() == 1) {
                        holder.ck.setVisibility(View.INVISIBLE);
                    } else {
                        holder.ck.setVisibility(View.VISIBLE);
                    }

                    String format = "【%s】%s";
                    holder.name.setText(String.format(format, CourseUtil.getCourseType(mCourse.getCourseType()), item.getLessonName()));
                    if (item.getLessonPrice() == 0) {
                        holder.tvMoney.setText("免费");
                    } else {
                        holder.tvMoney.setText(String.valueOf("¥" + item.getLessonPrice()));
                    }
                    // The duration in seconds is split into hours, minutes and seconds. Example:
                    // 3725 gives 1, 2 and 5, shown as "01:02:05"; 125 gives "02:05". A duration of
                    // 0 or less hides the field.
                    if (videoType == 10) {
                        int time = item.getDuration();
                        format = "%02d:%02d:%02d";
                        String format2 = "%02d:%02d";
                        int h = 0;
                        int m = 0;
                        int s = 0;
                        if (time <= 0) {
                            holder.time.setVisibility(View.INVISIBLE);
                        } else {
                            holder.time.setVisibility(View.VISIBLE);
                            h = time / 3600;
                            m = (time % 3600) / 60;
                            s = (time % 3600) % 60;
                        }
                        if (h == 0) {
                            holder.time.setText(String.format(format2, m, s));
                        } else {
                            holder.time.setText(String.format(format, h, m, s));
                        }
                    } else if (videoType == 20) {
                        // The lesson date must hold a date and a time separated by a space, with
                        // '-' inside the date and ':' inside the time. The second and third date
                        // fields, then the hour and minute, fill the label.
                        format = "%s月%s日\t\t%s:%s\t\t直播开始";
                        String time = item.getLessonDate();
                        String[] date = time.split(" ");
                        String[] day = date[0].split("-");
                        String[] start = date[1].split(":");
                        holder.time.setText(String.format(format, day[1], day[2], start[0], start[1]));
                    }
                    holder.ck.setClickable(false);
                    final ViewHolder finalHolder = holder;
                    // Tapping a row toggles isSelect only for an unbought lesson and updates its
                    // box directly. The select-all label is recomputed afterwards, but that box's
                    // checked state is left alone, so its listener does not run.
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!selectArray.optJSONObject(position).optBoolean("isBuy")) {
                                    boolean status = selectArray.optJSONObject(position).optBoolean("isSelect");
                                    selectArray.optJSONObject(position).put("isSelect", !status);
                                    finalHolder.ck.setChecked(status ? false : true);
                                }

                                int isBuyNum = 0;
                                int selectNum = 0;
                                for (int i = 0; i < selectArray.length(); i++) {
                                    if (!selectArray.optJSONObject(i).optBoolean("isBuy")) {
                                        isBuyNum++;
                                    }
                                }
                                for (int i = 0; i < selectArray.length(); i++) {
                                    if (!selectArray.optJSONObject(i).optBoolean("isBuy") && selectArray.optJSONObject(i).optBoolean("isSelect")) {
                                        selectNum++;
                                    }
                                }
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
        // The popup is focusable and closes on touches outside it. The interceptor returns false,
        // so touches are handled normally.
        mPopupWindowsLession = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindowsLession.setTouchable(true);
        mPopupWindowsLession.setOutsideTouchable(true);
        mPopupWindowsLession.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindowsLession.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 初始化购买弹窗
     */
    private void initBuyPopupWindows() {
        // Creates the purchase popup only when there are lessons. Its price, address and coupon
        // views are stored in fields that initBuy, initBuyPoupPrice and onActivityResult write to.
        if (!mListLession.isEmpty()) {
            View popupView = getLayoutInflater().inflate(R.layout.view_poup_buy, null);
            TextView name = (TextView) popupView.findViewById(R.id.name);
            price = (TextView) popupView.findViewById(R.id.price);
            salePrice = (TextView) popupView.findViewById(R.id.sale_price);
            allPrice = (TextView) popupView.findViewById(R.id.all_price);
            Button close = (Button) popupView.findViewById(R.id.close);
            Button buy = (Button) popupView.findViewById(R.id.buy);
            ImageView img = (ImageView) popupView.findViewById(R.id.buy_cover_img);
            namePhone = (TextView) popupView.findViewById(R.id.user_name_phone);
            address = (TextView) popupView.findViewById(R.id.user_address);
            coupon = (TextView) popupView.findViewById(R.id.youhuiquan);
            TextView card = (TextView) popupView.findViewById(R.id.study_card);

            LinearLayout viewAddress = (LinearLayout) popupView.findViewById(R.id.view_address);

            // 课程图片
            AppContext.displayRadiusImageCustomer(img, mCourse.getImg(), 2);
            name.setText(mCourse.getCourseName());

            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWindowsBuy.dismiss();
                }
            });

            buy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWindowsBuy.dismiss();
                    // 提交订单操作
                    submitOrder();
                }
            });

            // For a textbook course, the address row shows the last address whose isDefalt is "1",
            // or the first address when none is marked, and sets mAddressId from it. Example:
            // three addresses with the second marked "1" shows the second.
            if (mCourse.getIsIncludeTextBook() == 1) {
                viewAddress.setVisibility(View.VISIBLE);
                if (mListAddress.isEmpty()) {
                    namePhone.setVisibility(View.GONE);
                    address.setText("请设置收货地址");
                } else {
                    Address addressForShow = mListAddress.get(0);
                    for (int i = 0; i < mListAddress.size(); i++) {
                        Address a = mListAddress.get(i);
                        if (a.getIsDefalt().equals("1")) {
                            addressForShow = a;
                        }
                    }
                    namePhone.setText(addressForShow.getPhoneNumber());
                    address.setText(addressForShow.getProvince() + addressForShow.getCity() + addressForShow.getArea() + " " + addressForShow.getAddress());
                    mAddressId = addressForShow.getAddressId();
                }
            } else {
                viewAddress.setVisibility(View.GONE);
            }

            // Picking a coupon passes the course type, the sale price and any vendor id to
            // MyCouponActivity. The result arrives as request 7101.
            coupon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext.isUserLogin != -1) {
                        Intent couponIntent = new Intent(CourseDetailsActivity2.this, MyCouponActivity.class);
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
                        startActivityForResult(new Intent(CourseDetailsActivity2.this, CodeLoginActivity.class), 7001);
                    }
                }
            });

            // Switching to study-card entry shows the card popup 80 dp above the bottom and closes
            // the purchase popup.
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindowsCard != null) {
                        if (mPopupWindowsCard.isShowing()) {
                            mPopupWindowsCard.dismiss();
                        } else {
                            mPopupWindowsCard.showAtLocation(mTvBuy, Gravity.BOTTOM, 0, DpUtil.dip2px(getApplicationContext(), 80));
                            mPopupWindowsBuy.dismiss();
                        }
                    }
                }
            });


            // A picked address comes back as request 7103 and replaces the shown address and
            // mAddressId.
            viewAddress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext.isUserLogin != -1) {
                        Intent intentAddress = new Intent(CourseDetailsActivity2.this, AddressCenterActivity.class);
                        intentAddress.putExtra("INTENT_ID", 1);
                        startActivityForResult(intentAddress, 7103);
                    } else {
                        startActivityForResult(new Intent(CourseDetailsActivity2.this, CodeLoginActivity.class), 7002);
                    }
                }
            });


            mPopupWindowsBuy = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mPopupWindowsBuy.setTouchable(true);
            mPopupWindowsBuy.setOutsideTouchable(true);
            mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
            mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
            mPopupWindowsBuy.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            mPopupWindowsBuy.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    @SuppressLint("WrongConstant")
    private void initCardPopupWindows() {
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_study_card, null);
        final EditText et = (EditText) popupView.findViewById(R.id.et);
        Button btn = (Button) popupView.findViewById(R.id.btn);

        // The typed code goes to checkStudyCard; an empty field only shows a toast.
        btn.setOnClickListener(new OnClickListener() {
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

        mPopupWindowsCard = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindowsCard.setTouchable(true);
        mPopupWindowsCard.setOutsideTouchable(true);
        mPopupWindowsCard.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));

        mPopupWindowsCard.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindowsCard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindowsCard.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindowsCard.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * On success the course counts as fully bought: isBuyAll and isBuyedCourse are set, tv_buy
     * shows the start label, AppContext.isUserStudyCard is set and SysApplication's
     * clearStudyCardActivity is called. Errors show a toast or the login dialog and close the
     * popup.
     */
    private void checkStudyCard(String num) {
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

        mHttpClient.postData2("marketingInfo/verifyCodeMarketInfo.html", jb,
                new AppAjaxCallback.onResultListener() {

                    @Override
                    public void onResult(String data, String msg, int errorCode) {
                        showToast(msg + ",已将课程添加至课程表");
                        mPopupWindowsCard.dismiss();
                        isBuyAll = true;
                        isBuyedCourse = true;
                        mTvBuy.setText("开始学习");
                        AppContext.isUserStudyCard = true;
                        SysApplication.getInstance().clearStudyCardActivity();
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        if (errorCode == 100001) {
                            UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity2.this);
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
                            showToast(msg);
                        }
                        mPopupWindowsCard.dismiss();
                    }

                });
    }

    /**
     * 提交订单操作
     */
    private void submitOrder() {
        // Builds the order the same way as selectBuyPoup, but checks the login first. For a
        // textbook course it also stops when no address is set. It is the purchase popup's buy
        // action.
        if (AppContext.isUserLogin == -1) {
            startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
        } else {
            if (mCourse.getIsIncludeTextBook() == 1) {
                // "-1" is the initial value of mAddressId and marks that no address has been
                // picked yet.
                if (mAddressId.equals("-1") || TextUtils.isEmpty(mAddressId)) {
                    showToast("您未选择教材寄送地址");
                    return;
                }
            }
            if (mHttpClient == null) {
                mHttpClient = new AppHttpClient();
            }

            String lessionIds = null;
            double totalPrice = 0;
            double orderPrice = 0;
            int selectLength = 0;
            for (int i = 0; i < mListLession.size(); i++) {
                if (isBuyFromBtn) {
                    if (!(selectArray.optJSONObject(i).optBoolean("isBuy"))) {
                        String lessionId = selectArray.optJSONObject(i).optString("id");
                        if (TextUtils.isEmpty(lessionIds)) {
                            lessionIds = lessionId;
                        } else {
                            lessionIds = lessionIds + "," + lessionId;
                        }
                        totalPrice = totalPrice + mListLession.get(i).getLessonPrice();
                        selectLength++;
                    }
                } else {
                    if (!selectArray.optJSONObject(i).optBoolean("isBuy") && selectArray.optJSONObject(i).optBoolean("isSelect")) {
                        String lessionId = selectArray.optJSONObject(i).optString("id");
                        if (TextUtils.isEmpty(lessionIds)) {
                            lessionIds = lessionId;
                        } else {
                            lessionIds = lessionIds + "," + lessionId;
                        }
                        totalPrice = totalPrice + mListLession.get(i).getLessonPrice();
                        selectLength++;
                    }
                }
            }

            if (selectLength != mListLession.size() && selectLength != 0) {
                orderPrice = totalPrice;
            } else {
                totalPrice = Double.valueOf(mCourse.getSalePrice());
                orderPrice = Double.valueOf(mCourse.getSalePrice());
            }
            if (mCouponPirce > 0) {
                totalPrice = orderPrice - mCouponPirce;
            }

            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("courseId", mCourse.getCourseId());
                jb.put("payAmount", totalPrice);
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
            if (totalPrice == 0) {
                makeOrder(jb);
            } else {
                Intent intent = new Intent();
                intent.setClass(self, OrderPlaceActivity3.class);
                intent.putExtra("courseId", mCourse.getCourseId());
                intent.putExtra("coursePrice", Double.valueOf(mCourse.getPrice()));
                intent.putExtra("courseRealPrice", totalPrice);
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
    }

    /**
     * Sends the order with paymentType replaced by 0. On success, when the course was not yet
     * marked bought, OrderSuccessfulActivity opens under request 7111, which reloads this screen;
     * otherwise ClassScheduleDetailsActivity opens. It uses mHttpClient as created by earlier
     * requests. A textbook course without a picked address opens the purchase popup instead.
     */
    private void makeOrder(JSONObject jb) {
        if (mCourse.getIsIncludeTextBook() == 1 && (TextUtils.isEmpty(mAddressId) || mAddressId.equals("-1"))) {
            mPopupWindowsBuy.showAtLocation(mTvBuy, Gravity.BOTTOM, 0, 0);
            return;
        }
        try {
            jb.put("paymentType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在跳转");
        mHttpClient.postData2("order/saveOrder.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                if (!isBuyedCourse) {
                    Intent intent = new Intent(CourseDetailsActivity2.this, OrderSuccessfulActivity.class);
                    intent.putExtra("INTENT_NAME", mCourse.getCourseName());
                    intent.putExtra("INTENT_PRICE", 0);
                    intent.putExtra("INTENT_TYPE", 8);
                    intent.putExtra("INTENT_ID", 1);
                    startActivityForResult(intent, 7111);
                } else {
                    Intent intent = new Intent(CourseDetailsActivity2.this, ClassScheduleDetailsActivity.class);
                    intent.putExtra("INTENT_ID", mCourse.getCourseId());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity2.this);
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
                    showToast(msg);
                }
                cancelProgressDialog();
            }

        });
    }

    /**
     * Adds the course to the user's collection. Only a successful reply switches the icon and
     * isCollect. A logged-out user gets a toast and the login screen.
     */
    private void addCollect() {
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
            startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
        } else if (mCourse != null) {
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
                    mImgCollect.setBackgroundResource(R.mipmap.ic_course_collected);
                    isCollect = true;
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity2.this);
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
                        showToast(msg);
                    }
                    cancelProgressDialog();
                }

            });
        }
    }

    /**
     * Mirrors addCollect and removes the course from the collection. A logged-out user gets only a
     * toast.
     */
    private void cancelCollect() {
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
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity2.this);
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
                        showToast(msg);
                    }
                    cancelProgressDialog();
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After a login, the lesson adapter is dropped and the course reloaded so purchase
            // flags match the new user. Addresses are reloaded in every case, and loadAddress
            // itself does nothing when logged out.
            case 7001:
                if (AppContext.isUserLogin != -1) {
                    mAdapterLession = null;
                    loadData();
                }
                loadAddress();

                break;

            // Stores the coupon's price and id and refreshes the total line. A cancelled pick
            // without data keeps the previous coupon.
            case 7101:
                if (null != data) {
                    double p = data.getDoubleExtra("PRICE", 0);
                    mCouponPirce = p;
                    coupon.setText("已选择优惠券 优惠金额¥" + p);
                    mCouponId = data.getStringExtra("ID");
                    initBuyPoupPrice();
                }

                break;

            // Replaces the shown phone and address and the mAddressId that submitOrder sends.
            case 7103:
                if (null != data) {
                    String phoneNum = data.getStringExtra("PHONE");
                    String addr = data.getStringExtra("ADDRESS");
                    mAddressId = data.getStringExtra("ADDRESS_ID");
                    namePhone.setText(phoneNum);
                    address.setText(addr);

                }

                break;

            // Clearing both adapters makes the next bindView rebuild the lesson list and the tabs
            // for the reloaded course.
            case 7111:
                //重新加载界面
                mAdapterLession = null;
                //重新加载界面
                mViewPagerAdapter = null;
                loadData();
                break;

            default:
                break;
        }
    }

    /**
     * Recomputes only the total line after a coupon change. Unbought lessons whose isSelect flag
     * is true are summed. A partial count shows that sum minus the coupon; all or none shows
     * the sale price minus the coupon. Example: a sale price of "30" with a coupon of 5 shows
     * doubleToString(25).
     */
    private void initBuyPoupPrice() {
        double totalPrice = 0;
        int selectLength = 0;
        if (mListLession == null) {
            showToast("暂无课节信息");
        } else {
            if (mListLession.isEmpty()) {
                showToast("暂无课节信息");
            } else {
                //显示选课金额
                for (int i = 0; i < mListLession.size(); i++) {
                    if (!selectArray.optJSONObject(i).optBoolean("isBuy") && selectArray.optJSONObject(i).optBoolean
                            ("isSelect")) {
                        totalPrice = totalPrice + mListLession.get(i).getLessonPrice();
                        selectLength++;
                    }
                }

                if ((selectLength != mListLession.size()) && selectLength != 0) {
                    allPrice.setText(totalPrice == 0 ? "免费" : "¥" + NumberUtil.doubleToString(totalPrice - mCouponPirce));
                } else {
                    double buyPrice = Double.valueOf(mCourse.getSalePrice()) - mCouponPirce;
                    allPrice.setText(mCourse.getSalePrice().equals("0") ? "免费" : "¥" + NumberUtil.doubleToString(buyPrice));
                }


            }
        }
    }

    /**
     * Pages come from setViewPagerFragment and the count from mViewPagerCount.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning null means the adapter keeps no page state when the activity is restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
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

    /**
     * Hides the player's title and back button. The title text is still set to mVideoTitle, which
     * initVideo assigns before calling this.
     */
    private void resolveNormalVideoUI() {
        //隐藏title
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getTitleTextView().setText(mVideoTitle);
        detailPlayer.getBackButton().setVisibility(View.GONE);
    }



    /**
     * 点击播放后，返回键设置不全屏
     */
    @Override
    public void onBackPressed() {
        // Back first brings back a hidden side panel. With the panel visible, it resets the
        // orientation and leaves the screen.
        if (mRightLay.getVisibility() == View.VISIBLE) {
            if (orientationUtils != null) {
                orientationUtils.backToProtVideo();
            }
            super.onBackPressed();
        } else {
            mRightLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPause stops onConfigurationChanged from entering fullscreen while the screen is
        // paused.
        isPause = true;
        if (detailPlayer != null) {
            detailPlayer.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
        // isClick is cleared so that the next center or enter press on top_lay goes through
        // firstVideo and its purchase checks again, instead of clicking start.
        isPause = false;
        //重置首次播放标记
        isClick = false;
        if (detailPlayer != null) {
            detailPlayer.onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player instance and the orientation listener when the screen goes away.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        SysApplication.getInstance().removeActivity(this); // 移出Activity管理
        SysApplication.getInstance().removeStudyCardActivity(this);
    }

    /**
     * Acts only while a clip plays and the screen is not paused, hiding the back image first.
     * Landscape enters window fullscreen if the player is not already there. Any other orientation
     * leaves fullscreen, shows the back image, hides the player's own back button and enables
     * rotation handling again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            mImgBackVideo.setVisibility(View.GONE);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横向
                if (!detailPlayer.isIfCurrentIsFullscreen()) {
                    detailPlayer.startWindowFullscreen(CourseDetailsActivity2.this, true, true);
                }
            } else {
                if (detailPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(CourseDetailsActivity2.this);
                }
                if (orientationUtils != null) {
                    mImgBackVideo.setVisibility(View.VISIBLE);
                    detailPlayer.getBackButton().setVisibility(View.GONE);
                    orientationUtils.setEnable(true);
                }
            }
        }
    }

    /**
     * 显示选课提示弹窗
     */
    private void initTipPopWindow() {
        // Shows the lesson-picking tip. The left button closes it and stores that it should never
        // show again; the right button only closes it.
        tipPop = TipPopWindow.createPopupWindow(self, R.mipmap.ic_course_attention_tip,
                R.mipmap.ic_course_attention_no_tip,
                R.mipmap.ic_course_attention_know,
                new TipPopWindow.OnClickListener() {
                    @Override
                    public void onLeftClick() {
                        //从此不再显示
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
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getRepeatCount() == 0)) {
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Static, so one flag is shared by every instance of this activity. firstVideo sets it and
     * onResume clears it.
     */
    public static boolean isClick = false;

    /**
     * The first play goes through lessionVideoStart for firstLession without stopping audio, so
     * the purchase, blacklist and network rules still apply.
     */
    private void firstVideo() {
        isClick = true;
        lessionVideoStart(firstLession, false);
    }


    /**
     * Remote keys are handled according to the focused view. Center or enter on top_lay plays the
     * first lesson on the first press and clicks the start button after that. Down from the
     * progress bar moves focus to the fullscreen button. The focused view is stored in mPreView
     * before default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View rootview = getWindow().getDecorView();
        View aaa = rootview.findFocus();
        if (aaa != null) {
            aaa.toString();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    if (aaa.getId() == R.id.top_lay) {
                        if (isClick) {
                            detailPlayer.getStartButton().performClick();
                        } else {
                            firstVideo();
                        }

                        // The bottom bar and the progress row are shown after every such press, so
                        // playback state stays visible.
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (aaa.getId() == R.id.top_lay) {

                    } else if (aaa.getId() == R.id.progress) {
                        // Moving down from the progress bar hands focus to the fullscreen button,
                        // which toggles the side panel.
                        detailPlayer.getProgressBar().clearFocus();
                        detailPlayer.getFullscreenButton().requestFocus();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_ENTER: {
                    if (aaa.getId() == R.id.top_lay) {
                        if (isClick) {
                            detailPlayer.getStartButton().performClick();
                        } else {
                            firstVideo();
                        }
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
                    }
                    break;
                }

            }
        }
        mPreView = aaa;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The progress bar's key listener runs before onKeyDown and returns false, so the activity
     * still receives the key and updates mPreView afterwards.
     */
    private void progressAction() {
        detailPlayer.getProgressBar().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Left seeks back one percent only if the bar already had focus at the
                    // previous key press; otherwise it just notes the bar. Progress is never set
                    // below 3.
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (mPreView != null && mPreView.getId() == detailPlayer.getProgressBar().getId()) {
                            // Example: progress 10 with a duration of 200000 becomes 9, and the
                            // player seeks to 9 * 200000 / 100 = 18000.
                            int j = detailPlayer.getProgressBar().getProgress() - 1;
                            if (j <= 3) {
                                j = 3;
                            }
                            detailPlayer.getProgressBar().setProgress(j);
                            int time = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
                            GSYVideoManager.instance().getMediaPlayer().seekTo(time);
                            GSYVideoManager.instance().getMediaPlayer().start();
                        } else {
                            mPreView = detailPlayer.getProgressBar();
                        }
                        break;
                    }
                    // Right always moves one percent forward, capped at 97, then seeks the shared
                    // media player and restarts it.
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        int i = detailPlayer.getProgressBar().getProgress() + 1;
                        if (i >= 97) {
                            i = 97;
                        }
                        detailPlayer.getProgressBar().setProgress(i);
                        int time = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
                        GSYVideoManager.instance().getMediaPlayer().seekTo(time);
                        GSYVideoManager.instance().getMediaPlayer().start();
                        break;
                    }
                }
                return false;
            }
        });
    }


    /**
     * 显示二维码的dialog
     */
    public void showDialog(JSONObject mImageInfo) {
        //获取Dialog的View
        View view = View.inflate(this, R.layout.sure_dialog, null);
        // 获取dialog
        mDialog = new Dialog(this, R.style.mystyle);

        // Shows a 400 by 400 pixel QR code for the reply's "url" field, with the launcher icon
        // passed as its logo. Touching outside does not close the dialog; both buttons do.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT));
        mDialog.show();

        ImageView contentView = (ImageView) view.findViewById(R.id.img_code);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_one);
        Button sureBut = (Button) view.findViewById(R.id.confirm);
        Button cancleBut = (Button) view.findViewById(R.id.cancel);
        ImageView mDelIcon = (ImageView) view.findViewById(R.id.diaolg_icon);
        mDelIcon.setVisibility(View.VISIBLE);
        titleTv.setText("删除商品");
        //显示图片二维码

        String imageUrl = mImageInfo.optString("url");
        Bitmap bitmap = CodeUtils.createImage(imageUrl, 400, 400,

                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        contentView.setImageBitmap(bitmap);

        sureBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        cancleBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * Requests a QR code for this course; type, sceneStr and loginUnionId are sent only when
     * logged in. A reply that fails to parse shows nothing. This error handler sends the login
     * button to CodeLoginActivity and shows no toast for other error codes.
     */
    private void loadImageData() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        JSONObject jb = new JSONObject();
        try {
            if (AppContext.isUserLogin != -1) {
                jb.put("type", 3);
                jb.put("sceneStr", mCourse.getCourseId());
                jb.put("loginUnionId", AppContext.userInfo.getUnionId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mHttpClient.postData2("saoma/weChatQrcode.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    JSONObject mImageInfo = new JSONObject(data);
                    showDialog(mImageInfo);

                } catch (Exception e) {
                }

            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(CourseDetailsActivity2.this);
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
                cancelProgressDialog();
            }

        });
    }
}
