/*
 * Shows a course schedule detail screen. It posts the course id from the launching intent to the
 * server and fills the cover, name and progress ring from the first element of the returned JSON
 * array. It then builds a lesson list, a panel for the institution, teacher and description, and a
 * popup for choosing lessons to download. For recorded courses the embedded player plays an
 * advertisement clip before each lesson, then the lesson, reports it as watched and moves on to
 * the next lesson when it ends; type 20 courses open a separate live-room screen instead. The
 * field index is the shared cursor into the sorted lesson list, read and written by the row
 * highlighting, the player setup and the auto-advance. The menu, download and player actions read
 * mCourse and views that exist only after the load callback has run.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.ClassDownloadAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.iface.CourseMenuClickListener;
import com.sydara.app.client.util.CourseUtil;
import com.sydara.app.client.util.ShareUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;
import com.sydara.app.client.view.customer.MenuAnimButtons;

import dev.mirror.gsy.video.listener.SampleListener;
import dev.mirror.gsy.video.video.LandLayoutVideo;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.NetUtil;
import dev.mirror.library.android.util.NumberFormatUtil;
import dev.mirror.library.android.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the onClick dispatch, mHttpClient, self and the toast and
 * progress-dialog helpers used throughout.
 */
public class ClassScheduleDetailsActivity extends BaseActivity {

    private ImageView mImgBackVideo, mImgCover;
    private TextView mTvDownload, mTvAdvisory, mTvLessions, mTvProgress,mTvName;
    private RoundProgressBar mProgressBar;

    private LinearLayout mViewClass,llDetail,llLeft,llRight,llList;
    private TextView tvLeftLine,tvLeft,tvRight,tvRightLine;

    private LayoutInflater mInflater;

    /**
     * Course id read from the INTENT_ID extra. It is posted to the server on load and reused as
     * the id of the slim Course handed to the download screen.
     */
    private String mCourseId;
    /**
     * For type 20 this holds the course-wide live URL. Otherwise it holds the URL of the lesson at
     * index, preferring the compressed URL over the original. It is set in initLessionView and
     * read by initVideo.
     */
    private String mVideoPath;
    private String mPlayLessionId;
    private Course mCourse;
    /**
     * Copy of the loaded lessons, rebuilt on every successful load; curLession is first taken from
     * it at the current index.
     */
    private List<Course.Lession> mListLession;
    /**
     * intoLiveHome reads this lesson's date, so it must be set before the live room is opened.
     */
    private Course.Lession curLession= null;// 当前播放课节
    private boolean isFreeLesson = true;//是否为试听课或者免费课
    /**
     * Position of the current lesson in the sorted lesson list. Tapping a row changes it, and so
     * does the auto-advance after a lesson finishes. The row highlight and initVideo read it.
     */
    private int index = 0;

    /**
     * Raw JSON children of the first response element. They are replaced in loadData and read by
     * the advisory chat, the detail panel and the live-room launch; optJSONObject gives null when
     * the key is absent.
     */
    private JSONObject student= new JSONObject();
    private JSONObject teacherData= new JSONObject();
    private JSONObject venderData= new JSONObject();

    /**
     * isPlay becomes true once the player reports prepared, and isPause follows onPause and
     * onResume. Together they gate the rotation handling in onConfigurationChanged.
     */
    private boolean isPlay,isPause;

    LandLayoutVideo detailPlayer;
    RelativeLayout activityDetailPlayer;
    private boolean isCanNoWifiPlay = false;//是否可在非wifi环境播放，默认不可播放
    private OrientationUtils orientationUtils;
    /**
     * False while the advertisement is the loaded source, true once the lesson video itself has
     * been started. onAutoComplete uses it to choose between starting the lesson and moving on to
     * the next one.
     */
    private boolean isPlayAD = false;
    private PopupWindow mPopupWindow;
    /**
     * Download selection keyed by lesson position 0..n-1. It is created with the adapter, and the
     * select-all and download buttons read it.
     */
    private HashMap<Integer, Boolean> mIsSelected;
    private ClassDownloadAdapter mAdapter;

    private MenuAnimButtons mBtnMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with SysApplication, and onDestroy unregisters it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details_table);
        SysApplication.getInstance().addActivity(this);

        mListLession = new ArrayList<>();
        if (getIntent() == null) {
            showToast("课程异常");
            finish();
        }
        mCourseId = getIntent().getStringExtra("INTENT_ID");

        mImgBackVideo = (ImageView) findViewById(R.id.img_back_video);
        mImgBackVideo.setOnClickListener(this);
        mTvDownload = (TextView) findViewById(R.id.tv_download);
        mTvAdvisory = (TextView) findViewById(R.id.tv_advisory);
        mViewClass = (LinearLayout) findViewById(R.id.view_class);
        llDetail= (LinearLayout) findViewById(R.id.ll_detail);
        mTvLessions = (TextView) findViewById(R.id.lessions);
        mImgCover = (ImageView) findViewById(R.id.img);
        mTvName= (TextView) findViewById(R.id.name);

        llLeft= (LinearLayout) findViewById(R.id.ll_left);
        llRight= (LinearLayout) findViewById(R.id.ll_right);

        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvLeftLine= (TextView) findViewById(R.id.tv_left_line);
        tvRightLine= (TextView) findViewById(R.id.tv_right_line);
        llList= (LinearLayout) findViewById(R.id.ll_list);
        detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
        activityDetailPlayer = (RelativeLayout) findViewById(R.id.activity_detail_player);
        mProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar01_id);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);

        // These clicks go to onClick below, which dispatches on view id.
        mTvDownload.setOnClickListener(this);
        mTvAdvisory.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);
        mBtnMenu= (MenuAnimButtons) findViewById(R.id.menu);

        // The lesson list, menu, download popup and player all depend on the course, so they are
        // built only inside the load callback.
        loadData();

    }

    private void loadData() {
        // Sends the user token only when logged in (isUserLogin != -1), together with the course
        // id. On success it fills the header and builds the course-dependent views.
        showProgressDialog("正在加载数据");

        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            if (AppContext.isUserLogin != -1) {
                jb.put("token", AppContext.getUserToken());
            }
            jb.put("id", mCourseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("course/getUserCourseScheduleDetail.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // With empty data no course is parsed, and the menu, list, popup and player are
                // not set up.
                if (data == null || data.isEmpty()) {
                    return;
                }
                try {
                    // The response is a JSON array whose first element is the course. Its student,
                    // teacher and venderInfo children are also kept separately as raw JSON
                    // objects.
                    JSONArray object = new JSONArray(data);
                    student=object.optJSONObject(0).optJSONObject("student");
                    mCourse = JsonUtils.parse(object.optJSONObject(0).toString(), Course.class);
                    teacherData=object.optJSONObject(0).optJSONObject("teacher");
                    venderData=object.optJSONObject(0).optJSONObject("venderInfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AppContext.displayImage(mImgCover, mCourse.getImg());
                mTvName.setText(mCourse.getCourseName());
                mInflater = LayoutInflater.from(getApplicationContext());

                // Progress arrives as a numeric string and is truncated, not rounded. For example
                // "45.8" sets the ring to 45 and the text to "45%".
                double progress = Double.parseDouble(mCourse.getProgress());
                mProgressBar.setProgress((int) progress);
                mTvProgress.setText((int) progress + "%");

                // With no lessons the menu listener, lesson rows, player and download popup are
                // all skipped.
                mListLession = new ArrayList<>();
                if (mCourse.getLessons() != null && !mCourse.getLessons().isEmpty()) {
                    Collections.sort(mCourse.getLessons());
                    mListLession.addAll(mCourse.getLessons());
                    curLession = mListLession.get(index);
                    bindMenuView();
                    initLessionView(true);
                    initPopupWindows();
                }
            }
            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 opens a dialog. Its left button calls SysApplication.exit()
                // and its right button opens CodeLoginActivity with request code 7001; any other code
                // only shows the message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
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
     * A plain button tap only closes the menu. Item positions 0, 1 and 2 map to share, chat with
     * the teacher and add to collection.
     */
    private void bindMenuView() {
        mBtnMenu.setOnButtonClickListener(new MenuAnimButtons.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int id) {
                mBtnMenu.closeMenu();
            }
        });

        mBtnMenu.setOnItemClickListener(new CourseMenuClickListener() {
            @Override
            public void onItmeClick(int position) {
                switch (position){
                    case 0:
                        if (mCourse != null){
                            String title=mCourse.getCourseName();
                            String desc=mCourse.getContent();
                            String url=null;
                            // The share link always carries the course id, and when logged in it
                            // also carries the current user id as referralId. If the user is
                            // logged in but no user info is stored, url stays null and is passed
                            // on as is.
                            if(AppContext.isUserLogin!=-1){
                                UserInfo userInfo=AppContext.getUserInfo();
                                if(userInfo!=null){
                                    url="https://edu-app.example/share/courseDetail.html?id="+mCourse.getCourseId()+"&referralId="+userInfo.getUserId();
                                }
                            }else {
                                url = "https://edu-app.example/share/courseDetail.html?id="+mCourse.getCourseId();
                            }
                            ShareUtil.showSharePoup(ClassScheduleDetailsActivity.this,mBtnMenu,url,title,desc);
                        }
                        break;
                    case 1:
                        // Chatting requires a login; otherwise CodeLoginActivity starts with request
                        // code 7001 and nothing else happens.
                        if (AppContext.isUserLogin == -1) {
                            startActivityForResult(new Intent(ClassScheduleDetailsActivity.this, CodeLoginActivity.class), 7001);
                            return;
                        }
                        // The chat partner comes from the parsed Course's teacher, not from the
                        // raw teacherData used by the detail panel.
                        UserInfo info = mCourse.getTeacher();
                        if (info==null){
                            showToast("未获取到教师信息");
                            return;
                        }

                        Intent intent = new Intent(ClassScheduleDetailsActivity.this, ChatActivity.class);
                        intent.putExtra("INTENT_ID", info.getTeacherId());
                        intent.putExtra("INTENT_NAME", info.getUserName());
                        intent.putExtra("INTENT_TYPE", 0);
                        startActivity(intent);
                        break;
                    case 2:
                        addCollect();
                        break;
                }
            }
        });
    }

    private void addCollect() {
        // Posts only when logged in, sending the token, user id and course id; the server message
        // from a result is shown as a toast.
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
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
            mHttpClient.postData2("user/addUserCollection.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Same login dialog as in loadData for code 100001.
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(ClassScheduleDetailsActivity.this);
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
                }
            });
        }

    }

    private void initLessionView(boolean isInitVideo){
        // Rebuilds the lesson rows and the detail panel from scratch, so it can run again whenever
        // index changes; old rows are cleared first so they are not duplicated. With isInitVideo
        // true it also reconfigures the player.
        if (mViewClass.getChildCount() != 0) {
            mViewClass.removeAllViews();
        }

        List<Course.Lession> datas = mCourse.getLessons();
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // Sorts by Lession's natural ordering before anything is read by position, so index and
        // the row numbers refer to the sorted order.
        Collections.sort(datas);

        final int dataSize = datas.size();
        // Type 20 uses the course's live URL. Any other type uses the current lesson's compressed
        // URL, or its original lesson URL when the compressed one is empty.
        if (mCourse.getCourseType() == 20) {
            mVideoPath = mCourse.getLiveUrl();
        } else {
            if (TextUtils.isEmpty(datas.get(index).getCompressUrl())){
                mVideoPath = datas.get(index).getLessonUrl();
            }else {
                mVideoPath = datas.get(index).getCompressUrl();
            }

        }
        mPlayLessionId = datas.get(index).getLessonId();
        mTvLessions.setText("课程共" + NumberFormatUtil.formatInteger(dataSize) + "节");
        int videoType = mCourse.getCourseType();

        for (int i = 0; i < dataSize; i++) {

            final Course.Lession item = datas.get(i);
            final int finalI = i;

            TextView title;
            TextView name;
            TextView time;
            LinearLayout llAll;

            View view;
            // Type 10 uses the list row layout with the time hidden. Every other type uses the
            // live row layout with a start-time label.
            if (videoType == 10) {
                view= mInflater.inflate(R.layout.item_course_lession_for_list,null);
                time = (TextView) view.findViewById(R.id.time);
                time.setVisibility(View.GONE);
            } else {
                view = mInflater.inflate(R.layout.item_course_lession_live,null);
                time = (TextView) view.findViewById(R.id.time);
                final String liveFormat = "%s-%s-%s\t\t%s:%s\t\t直播开始";
                // The lesson date must be a date and a time separated by one space. The date must
                // split on '-' into at least three parts and the time on ':' into at least two;
                // only hour and minute are shown.
                String[] date = item.getLessonDate().split(" ");
                String[] dateStr = date[0].split("-");
                String[] timeStr = date[1].split(":");
                time.setText(String.format(liveFormat, dateStr[0], dateStr[1], dateStr[2], timeStr[0], timeStr[1]));
            }

            llAll = (LinearLayout) view.findViewById(R.id.ll_all);
            title = (TextView) view.findViewById(R.id.title);
            name = (TextView) view.findViewById(R.id.name);

            // The row at index gets bg_normal and all others get bg_normal_press, so the highlight
            // follows index after each rebuild.
            if (index == i) {
                llAll.setBackground(getResources().getDrawable(R.drawable.bg_normal));
            } else {
                llAll.setBackground(getResources().getDrawable(R.drawable.bg_normal_press));
            }

            // Lessons are numbered from 1 by their position in the sorted list.
            title.setText("第" + (i + 1) + "节");
            name.setText("【"+ CourseUtil.getCourseType(mCourse.getCourseType()) +"】"+ item.getLessonName());
            // Tapping a row makes it current, rebuilds the list and player for it, then starts it
            // with the media check, which stops any music playing from AudioActivity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = finalI;
                    initLessionView(true);
                    lessionVideoStart(item,true);
                }
            });
            mViewClass.addView(view);
        }

        // The detail panel adds an institution card, a teacher card and a course description card,
        // each only when its data is present.
        if (llDetail.getChildCount() != 0) {
            llDetail.removeAllViews();
        }

        if (venderData != null && venderData.length() != 0){
            View venderView = mInflater.inflate(R.layout.activity_course_detail_title,null);
            TextView tvTitle = (TextView) venderView.findViewById(R.id.tv_title);
            ImageView imgHeader = (ImageView) venderView.findViewById(R.id.img_header);
            TextView tvName = (TextView) venderView.findViewById(R.id.tv_name);
            TextView tvConetnt = (TextView) venderView.findViewById(R.id.tv_content);
            AppContext.displayRadiusImage(imgHeader,venderData.optString("venderLogo"));
            tvName.setText(venderData.optString("venderName"));
            String dec=venderData.optString("venderDesc");
            // An empty description falls back to a placeholder text.
            if(TextUtils.isEmpty(dec)){
                dec="暂无介绍";
            }
            tvConetnt.setText(dec);

            tvTitle.setText("机构介绍");
            venderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(self, VenderCenterActivity.class);
                    // The institution logo goes under INTENT_NAME and the institution id under
                    // INTENT_ID.
                    intent.putExtra("INTENT_NAME", venderData.optString("venderLogo"));
                    intent.putExtra("INTENT_ID", venderData.optString("venderId"));
                    startActivity(intent);
                }
            });
            llDetail.addView(venderView);
        }

        if (teacherData != null && teacherData.length() != 0){
            View teacherView = mInflater.inflate(R.layout.activity_course_detail_title,null);
            TextView tvTitle = (TextView) teacherView.findViewById(R.id.tv_title);
            ImageView imgHeader = (ImageView) teacherView.findViewById(R.id.img_header);
            TextView tvName = (TextView) teacherView.findViewById(R.id.tv_name);
            TextView tvConetnt = (TextView) teacherView.findViewById(R.id.tv_content);
            AppContext.displayRadiusImage(imgHeader, teacherData.optString("teacherHead"));
            tvName.setText(teacherData.optString("userName"));
            String dec=teacherData.optString("teacherDesc");
            if(TextUtils.isEmpty(dec)){
                dec="暂无介绍";
            }
            tvConetnt.setText(dec);
            tvTitle.setText("教师介绍");

            teacherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(self, TeacherCentersActivity.class);
                    intent.putExtra("INTENT_ID",teacherData.optString("teacherId"));
                    startActivity(intent);
                }
            });
            llDetail.addView(teacherView);
        }

        if (!TextUtils.isEmpty(mCourse.getContent())){
            // The description card reuses the same title layout with the header row hidden and the
            // divider shown.
            View contentView = mInflater.inflate(R.layout.activity_course_detail_title,null);
            contentView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            LinearLayout llHeader = (LinearLayout) contentView.findViewById(R.id.ll_header);
            llHeader.setVisibility(View.GONE);
            TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
            TextView tvConetnt = (TextView) contentView.findViewById(R.id.tv_content);
            tvConetnt.setText(mCourse.getContent());
            tvTitle.setText("课程介绍");
            llDetail.addView(contentView);
        }
        if (isInitVideo){
            initVideo();
        }

    }

    private void initVideo() {

        // A user with getUserBlack() != 0 gets only a no-play hint and no video source. Otherwise,
        // when mVideoPath is non-empty, the player is first set up with that URL, and its title
        // and back button are hidden. Rotation is tied to OrientationUtils, and the fullscreen
        // button forces landscape.
        if(mCourse.getUserBlack()!=0){
            GSYVideoPlayer.setNoPlayHint("您被加入黑名单，请联系老师");
            StandardGSYVideoPlayer.setNoPlayHint("您被加入黑名单，请联系老师");
        }else {

            Course.Lession lession = mCourse.getLessons().get(index);

            detailPlayer.setProgressStatus(0);
            detailPlayer.setIsTouchWiget(true);
            String url = mVideoPath;
            //内置封面可参考SampleCoverVideo
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.bg_default);
            detailPlayer.setThumbImageView(imageView);
            if (!TextUtils.isEmpty(mCourse.getImg())) {
                AppContext.displayImage(imageView, mCourse.getImg());
            }
            if (!TextUtils.isEmpty(url)) {
                //设置视频地址和title
                detailPlayer.setUp(url, false, null, mCourse.getCourseName());
                //增加title
                resolveNormalVideoUI();
                //设置旋转
                if (orientationUtils != null) {
                    orientationUtils.releaseListener();
                }
                orientationUtils = new OrientationUtils(ClassScheduleDetailsActivity.this, detailPlayer);
                // Rotation stays disabled until onPrepared enables it, so the screen cannot rotate
                // before anything plays.
                orientationUtils.setEnable(false);
                detailPlayer.setIsTouchWiget(true);
                //关闭自动旋转
                detailPlayer.setRotateViewAuto(false);
                detailPlayer.setLockLand(false);
                detailPlayer.setShowFullAnimation(false);
                detailPlayer.setNeedLockFull(true);

                // The fullscreen button rotates first, then opens the full window with both the
                // action bar and the status bar hidden.
                detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //直接横屏
                        orientationUtils.resolveByClick();

                        //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                        detailPlayer.startWindowFullscreen(ClassScheduleDetailsActivity.this, true, true);
                    }
                });

                detailPlayer.setPlayStatus(0);

                // Play status 1 is the value set for type 20 below. A start tap in that state
                // shows the network and blacklist toasts, then opens the live room.
                detailPlayer.setClickCallBackListener(new StandardGSYVideoPlayer.ClickCallBackListener() {
                    @Override
                    public void clickStart(int status) {
                        switch (status){
                            case 1:
                                judgeLiveStatus();
                                intoLiveHome();
                                break;
                        }
                    }
                });

                //当前是否为直播视频
                int isPlay = 0;
                // Type 20 only switches the player to status 1. For recorded courses,
                // startVideoPlayer with isPlayVideo false replaces the URL set above with the
                // advertisement without starting it, and the player is then reset to idle.
                if (mCourse.getCourseType() == 20) {
                    detailPlayer.setPlayStatus(1);
                } else {
                    startVideoPlayer(false,url,lession,false);
                    detailPlayer.setPlayStatus(isPlay);
                    detailPlayer.onVideoReset();
                }

            }
        }
    }

    private void judgeLiveStatus(){
        // Reports by toast only and has no return value. The toast covers three cases: a
        // blacklisted user, playback not allowed off Wi-Fi, or a note that mobile data is in use.
        if (mCourse.getUserBlack()!=0){
            ToastUtils.showToast(self, "您被加入黑名单，请联系老师");
        }else {
            if (!AppContext.isAllowPlay()) {
                ToastUtils.showToast(self, "您未允许在非wifi环境下播放");
                return;
            }

            if (!NetUtil.isWIFIConnection(self)) {
                ToastUtils.showToast(self, "您当前为本地流量环境下播放");
            }
        }
    }

    private void intoLiveHome(){
        // Opens DanmkuVideoActivity with the teacher, institution, course, live URL, chat room and
        // current lesson date. curLession must be non-null, and a missing institution name falls
        // back to a placeholder text.
        Intent intent = new Intent();
        intent.setClass(self, DanmkuVideoActivity.class);
        intent.putExtra("teacherHead", teacherData.optString("teacherHead"));
        intent.putExtra("teacherName", teacherData.optString("userName"));
        String info = "";
        if (venderData != null) {
            info = venderData.optString("venderName");
        }
        if (TextUtils.isEmpty(info)) {
            info = "暂无所属机构";
        }
        intent.putExtra("venderInfo", info);
        intent.putExtra("courseImage", mCourse.getImg());
        intent.putExtra("courseId", mCourse.getCourseId());
        intent.putExtra("liveUrl", mCourse.getLiveUrl());
        intent.putExtra("mLiveStatus", 0);
        intent.putExtra("courseName", mCourse.getCourseName());
        intent.putExtra("isAttention", teacherData.optInt("isAttention"));
        intent.putExtra("lessonDate", curLession.getLessonDate());
        intent.putExtra("chatroom", mCourse.getChatroom());
        intent.putExtra("teacherId", teacherData.optString("teacherId"));
        startActivity(intent);
    }

    private void startVideoPlayer(final boolean isPlayVideo ,final String url, final Course.Lession lession,boolean isCheck){
        // Loads the advertisement under the lesson's name and installs callbacks that chain into
        // the lesson. realVideoUrl is captured so the delayed completion callback can load the
        // lesson later. With isCheck true, AudioActivity music is stopped first and the shared
        // audio status is reset to 0.
        final String realVideoUrl = url;
        if (isCheck){
            if (AudioActivity.musicService != null){
                AudioActivity.musicService.stopMusic();
                ConstansStr.PLAY_AUDIO_STATUS = 0;
            }
        }

        //点击开始播放广告
        detailPlayer.onVideoReset();
        detailPlayer.setImageViewShow(true);
        detailPlayer.setUp("http://media.example/ad/ad01.mp4",false,null,lession.getLessonName());

        // With isPlayVideo true playback starts at once, and an active fullscreen window is kept.
        if (isPlayVideo){
            detailPlayer.startPlayLogic();
            if (detailPlayer.isIfCurrentIsFullscreen()){
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(ClassScheduleDetailsActivity.this, true, true);
            }
        }
        detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
                if (AudioActivity.musicService != null){
                    AudioActivity.musicService.stopMusic();
                    ConstansStr.PLAY_AUDIO_STATUS = 0;
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                isPlay = true;
            }

            // Completion drives the sequence. After the advertisement (isPlayAD false), the lesson
            // video loads one second later, is reported as watched and the list is redrawn. After
            // the lesson itself, the next lesson starts unless this was the last. With 3 lessons
            // at index 0: the ad ends and lesson 0 plays; when lesson 0 ends, index becomes 1 and
            // lesson 1's ad plays; after lesson 2 ends nothing more happens.
            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                if (!isPlayAD) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The flag is set before loading so the next completion counts as
                                // the end of the lesson. If anything throws, the flag goes back to
                                // false, so the next completion tries loading the lesson again.
                                isPlayAD = true;
                                detailPlayer.setImageViewShow(true);
                                detailPlayer.setUp(realVideoUrl, false, null, lession.getLessonName());
                                detailPlayer.startPlayLogic();
                                if (detailPlayer.isIfCurrentIsFullscreen()){
                                    //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                                    detailPlayer.startWindowFullscreen(ClassScheduleDetailsActivity.this, true, true);
                                }
                                playRecordSubmit(lession.getLessonId());
                                // Passing false redraws only the highlight and leaves the player
                                // untouched.
                                initLessionView(false);
                            }catch (Exception e){
                                isPlayAD = false;
                            }
                        }
                    },1000);
                } else if (index != (mCourse.getLessons().size() - 1)) {
                    // Cleared so the next lesson again begins with its advertisement.
                    isPlayAD = false;
                    index += 1;
                    lessionVideoStart(mCourse.getLessons().get(index),true);
                    initLessionView(false);
                }

            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }
        });
        // Locking the screen disables rotation and unlocking re-enables it.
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

    public void lessionVideoStart(Course.Lession lession, boolean isCheckMedia){
        // Makes the given lesson current and shows the network toasts. Type 20 then opens the live
        // room. Recorded lessons load and start the advertisement, with the lesson URL (compressed
        // preferred) queued to play after it. isCheckMedia decides whether background music is
        // stopped.
        curLession = lession;
        detailPlayer.setProgressStatus(0);
        detailPlayer.setIsTouchWiget(true);

        judgeLiveStatus();
        if (mCourse.getUserBlack() != 0 || !AppContext.isAllowPlay()) {
            return;
        }

        if (mCourse.getCourseType() == 20) {
            intoLiveHome();
        } else {

            String url;
            if (TextUtils.isEmpty(lession.getCompressUrl())){
               url = lession.getLessonUrl();
            }else {
                url = lession.getCompressUrl();
            }

            // Reset so the coming completion is treated as the end of the advertisement.
            isPlayAD = false;
            startVideoPlayer(true,url,lession,isCheckMedia);
        }
    }


    /**
     * ​记录播放信息
     * @param lessionId
     */
    private void playRecordSubmit(String lessionId) {
        // A lesson without an id is not reported.
        if (TextUtils.isEmpty(lessionId)) {
            return;
        }

        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", lessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success result is ignored. Errors are surfaced only when isFreeLesson is false,
        // using the same login dialog for code 100001.
        mHttpClient.postData2("course/updateLessonWatched.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (!isFreeLesson) {
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(ClassScheduleDetailsActivity.this);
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
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super handles its own views first; this switch covers the views registered in onCreate.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back_video:
                finish();
                break;
            // The two tabs switch between the detail panel (left) and the lesson list (right).
            case R.id.ll_left:
                tableSelectShow(true);
                break;
            case R.id.ll_right:
                tableSelectShow(false);
                break;
            case R.id.tv_advisory:
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(self, CodeLoginActivity.class), 7001);
                    return;
                }

                // Chat targets the student object from the response. A missing object shows a
                // toast, and a stuId equal to the logged-in user's id is refused.
                if(student==null){
                    showToast("当前老师未在线");
                    return;
                }

                 String id = student.optString("stuId");
                if(id.equals(AppContext.getUserInfo().getUserId())){
                    showToast("不能向自己发起聊天");
                    return;
                }

                Intent it = new Intent(self, ChatActivity.class);
                it.putExtra("INTENT_ID", student.optString("stuId"));
                it.putExtra("INTENT_NAME", student.optString("stuName"));
                it.putExtra("INTENT_PIC", student.optString("stuHead"));
                it.putExtra("INTENT_TYPE", 0);
                startActivity(it);
                break;
            case R.id.tv_download:
                // Type 20 courses cannot download. Otherwise the popup toggles between shown and
                // dismissed, and nothing happens if it was never built because the course had no
                // lessons.
                if (mCourse != null && mCourse.getCourseType() == 20){
                    showToast("直播课暂不支持下载功能");
                    return;
                }
                if (mPopupWindow != null){
                    if (mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }else {
                        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                }
                break;
        }
    }

    private void tableSelectShow(boolean isLeft){
        // The chosen tab's text and underline turn bg_blue, the other tab turns grey with a white
        // underline, and only the matching panel stays visible.
        if (isLeft){
            tvLeft.setTextColor(ContextCompat.getColor(self,R.color.bg_blue));
            tvLeftLine.setBackgroundColor(ContextCompat.getColor(self,R.color.bg_blue));

            tvRight.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
            tvRightLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));

            llDetail.setVisibility(View.VISIBLE);
            llList.setVisibility(View.GONE);
        }else {
            tvRight.setTextColor(ContextCompat.getColor(self,R.color.bg_blue));
            tvRightLine.setBackgroundColor(ContextCompat.getColor(self,R.color.bg_blue));
            tvLeft.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
            tvLeftLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));

            llList.setVisibility(View.VISIBLE);
            llDetail.setVisibility(View.GONE);
        }
    }

    /**
     * 创建popupwindow下载弹出窗口
     */
    private void initPopupWindows() {
        // Returns early when there are no lessons, which leaves mPopupWindow null.
        final View popupView = getLayoutInflater().inflate(R.layout.view_poup_download, null);
        ImageView close = (ImageView) popupView.findViewById(R.id.close);
        //设置退出功能
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        Button btnSelectAll = (Button) popupView.findViewById(R.id.btn_all);
        Button btnDownload = (Button) popupView.findViewById(R.id.btn_download);

        final List<Course.Lession> datas = mCourse.getLessons();
        if (datas == null || datas.isEmpty()){
            return;
        }

        final int dataSize = datas.size();

        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        // The selection map starts with every lesson unselected, one entry per position.
        if (mAdapter == null){

            mIsSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < dataSize; i++) {
                mIsSelected.put(i, false);
            }
            mAdapter = new ClassDownloadAdapter(getApplicationContext(),datas){
                @Override
                public View getItemView(final int position, View convertView, ViewGroup parent) {
                    final ViewHolder holder;
                    if (convertView == null){
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.item_class_download,null);
                        holder.view1 = (RelativeLayout) convertView.findViewById(R.id.view1);
                        holder.jie = (TextView) convertView.findViewById(R.id.jie);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        convertView.setTag(holder);
                    }else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // The background follows the stored selection, so recycled row views are
                    // repainted correctly.
                    if (mIsSelected.get(position) == false){
                        holder.view1.setBackgroundResource(R.drawable.bg_round);
                    }else{
                        holder.view1.setBackgroundResource(R.drawable.bg_download_item_select);
                    }

                    Course.Lession item = datas.get(position);

                    holder.jie.setText("第"+NumberFormatUtil.formatInteger(position+1)+"节");
                    holder.title.setText(item.getLessonName());
                    String t = item.getLessonDate();
                    // An empty lesson date hides the time label.
                    if (TextUtils.isEmpty(t)){
                        holder.time.setVisibility(View.GONE);
                    }else {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(item.getLessonDate());
                    }

                    final ViewHolder finalHolder = holder;
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap toggles that position's flag and repaints only this row.
                            mIsSelected.put(position, !mIsSelected.get(position));
                            if(mIsSelected.get(position)){
                                finalHolder.view1.setBackgroundResource(R.drawable.bg_download_item_select);
                            }else{
                                finalHolder.view1.setBackgroundResource(R.drawable.bg_round);
                            }
                        }
                    });

                    return convertView;
                }
            };
            listView.setAdapter(mAdapter);
        }
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select all acts as a toggle: if every lesson is already selected all are
                // cleared, otherwise all become selected. For example, with 3 lessons and only the
                // second selected, all three become selected, and a second tap clears them.
                if (mIsSelected != null) {
                    boolean isSelectAll = true;
                    for (int i = 0; i < mIsSelected.size(); i++) {
                        if (mIsSelected.get(i) == false) {
                            isSelectAll = false;
                        }
                    }
                    for (int i = 0; i < mIsSelected.size(); i++) {
                        mIsSelected.put(i, !isSelectAll);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the selected lessons in position order.
                List<Course.Lession> lessions = new ArrayList<>();
                for (int i = 0; i < mIsSelected.size(); i++) {
                    if (mIsSelected.get(i) == true){
                        lessions.add(datas.get(i));
                    }
                }
                if (lessions.isEmpty()){
                    showToast("请选择下载课节");
                }else {
                    // When downloading is allowed, the chosen lessons and a Course holding only
                    // name, id and cover go to DownLoadsActivity with type 1, and this screen then
                    // finishes.
                    if (AppContext.isAllowDownload()) {
                        Intent intent = new Intent(ClassScheduleDetailsActivity.this,DownLoadsActivity.class);
                        intent.putParcelableArrayListExtra("INTENT_ID",(ArrayList<? extends Parcelable>) lessions);
                        Course course = new Course();
                        course.setCourseName(mCourse.getCourseName());
                        course.setCourseId(mCourseId);
                        course.setImg(mCourse.getImg());
                        intent.putExtra("INTENT_NAME", course);
                        intent.putExtra("INTENT_TYPE", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("您未允许在非wifi环境下载");
                    }
                }
            }
        });

        //创建pop窗口,允许点击外部popup消失
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Focusable with outside touches enabled, so a tap outside the popup dismisses it.
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        popupView.setFocusableInTouchMode(true);
        // Returning false lets every touch reach the popup's normal handling.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 隐藏标题和返回按钮
     */
    private void resolveNormalVideoUI() {
        //增加title
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        // The title text is still set while hidden, and the player's own back button is hidden
        // too.
        detailPlayer.getTitleTextView().setText(mCourse.getCourseName());
        detailPlayer.getBackButton().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Orientation returns to portrait first. If the player was in its full window, leaving
        // that window consumes the press; otherwise the screen closes.
        if (orientationUtils != null)
            orientationUtils.backToProtVideo();
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by onConfigurationChanged so rotation is ignored while the screen is in the
        // background.
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player, drops the orientation listener and unregisters from
        // SysApplication.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            // Rotation is acted on only once something has played and the screen is in front.
            // Landscape opens the full window if it is not already open. Portrait leaves the full
            // window, shows mImgBackVideo instead of the player's back button and re-enables
            // rotation.
            mImgBackVideo.setVisibility(View.GONE);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!detailPlayer.isIfCurrentIsFullscreen()) {
                    detailPlayer.startWindowFullscreen(this, true, true);
                }
            } else {
                if (detailPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                }
                if (orientationUtils != null) {
                    mImgBackVideo.setVisibility(View.VISIBLE);
                    detailPlayer.getBackButton().setVisibility(View.GONE);
                    orientationUtils.setEnable(true);
                }
            }
        }
    }

}
