/*
 * Shows one scheduled course in a landscape screen. It fetches the course by the id passed in the
 * intent, then fills a header, a lesson list, an introduction panel, a download popup and a grid
 * of related courses, and drives an embedded video player. Recorded lessons always play through
 * startVideoPlayer: a fixed clip loads first, the lesson URL is swapped in when that clip
 * completes, and the next lesson starts when the lesson completes. Live courses (type 20) open a
 * separate live activity instead. index, curLession and isPlayAD are the playback state shared by
 * the list builder, the completion callback and the key handlers. Every lesson and player method
 * reads mCourse, so none of them may run before loadData has succeeded.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.ClassDownloadAdapter;
import com.sydara.app.client.adapter.TuiJianAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.iface.CourseMenuClickListener;
import com.sydara.app.client.util.CourseUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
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

public class ClassScheduleDetailsActivity2 extends BaseActivity {

    LandLayoutVideo detailPlayer;
    RelativeLayout activityDetailPlayer;

    private ImageView mImgCover, mImgBackVideo;
    private TextView mTvLessions, mTvName, mTvProgress, mTvDownload, mTvAdvisory;
    private RoundProgressBar mProgressBar;
    private LinearLayout mViewClass;
    private ScrollView mLDetailScrollView, mListScrollView;
    private LayoutInflater mInflater;
    private LinearLayout llDetail;
    /**
     * Lesson last handed to lessionVideoStart, or the lesson at index once the detail has loaded;
     * intoLiveHome reads its date.
     */
    private Course.Lession curLession = null;
    /**
     * Copy of the course's lessons taken before initLessionView sorts mCourse's own list in place,
     * so its order can differ from the list that index addresses.
     */
    private List<Course.Lession> mListLession = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private LinearLayout llList;
    private ClassDownloadAdapter mAdapter;
    /**
     * Download selection keyed by lesson position 0..n-1. It is filled with false once, when the
     * download adapter is first built, and toggled by row clicks and the select-all button.
     */
    private HashMap<Integer, Boolean> mIsSelected;
    private LinearLayout llLeft,llRight;
    private TextView tvLeft,tvRight,tvLeftLine,tvRightLine,tvTuijianLine,tvTuijian;
    private LinearLayout mTuijianLay,mRightLay;
    private LinearLayout mTuijianDataLay;
    private RecyclerView mRecyclerViewLay;
    private String mCourseId;
    private String mVideoPath;
    private String mPlayLessionId;
    private OrientationUtils orientationUtils;
    /**
     * Set to true in onPrepared once a video is ready. Together with isPause it gates the
     * fullscreen handling in onConfigurationChanged.
     */
    private boolean isPlay;
    private boolean isPause;
    /**
     * Starts as true, and the watch-record error handler shows nothing while it is true.
     */
    private boolean isFreeLesson = true;
    /**
     * Position of the current lesson in mCourse's sorted lesson list. It chooses the highlighted
     * row, the URL that initLessionView picks, and whether playback can advance to a next lesson.
     */
    private int index = 0;
    /**
     * Focused view recorded at the end of every onKeyDown. The progress bar's left-key handler
     * checks it before seeking.
     */
    private View mPreView;
    private Course.Lession firstLession;
    private LinearLayout mTopLay;
    private MenuAnimButtons mBtnMenu;
    /**
     * student, teacherData and venderData start as empty objects and are replaced with parts of
     * the detail response. optJSONObject can set them to null, which is why later readers check
     * for null as well as for length zero.
     */
    private JSONObject student = new JSONObject();
    private JSONObject teacherData = new JSONObject();
    private JSONObject venderData = new JSONObject();
    private boolean isCanNoWifiPlay = false;
    private Course mCourse;
    /**
     * Static, so it is shared across instances and reset in onCreate. It becomes true once a
     * lesson has been started from the list or by the first-video path, and it decides whether
     * centre/enter presses the player's start button or plays the first lesson.
     */
    public static boolean isClick =false;
    private TuiJianAdapter mTuiJianAdapter;
    /**
     * False while the leading clip is loaded or playing; it becomes true once the real lesson URL
     * has been set up. onAutoComplete uses it to tell the end of the clip from the end of the
     * lesson.
     */
    private boolean isPlayAD=false;
    /**
     * Backing list of the related-courses adapter. It is cleared and refilled in place, so the
     * adapter can just be notified.
     */
    public List<Course> mList3=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to landscape here and again in onResume, so the orientation-change
        // handling only sees landscape unless the player changes the requested orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_course_details_table2);
        isClick =false;
        SysApplication.getInstance().addActivity(this);
        // finish() only schedules closing, so the lines below still run after this toast.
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
        llDetail = (LinearLayout) findViewById(R.id.ll_detail);
        mLDetailScrollView = (ScrollView) findViewById(R.id.ll_detail_scroll);
        mListScrollView = (ScrollView) findViewById(R.id.ll_list_scroll);
        mTvLessions = (TextView) findViewById(R.id.lessions);
        mImgCover = (ImageView) findViewById(R.id.img);
        mTvName = (TextView) findViewById(R.id.name);
        mTuijianLay = (LinearLayout) findViewById(R.id.ll_tuijian_lay);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        llRight = (LinearLayout) findViewById(R.id.ll_right);
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);
        mTuijianLay.setOnClickListener(this);
        // These focus listeners turn a D-pad focus move onto a tab into a tab selection, with no
        // press needed.
        llLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llLeft.performClick();
                }
            }
        });
        llRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llRight.performClick();
                }
            }
        });
        mTuijianLay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTuijianLay.performClick();
                }
            }
        });
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvLeftLine = (TextView) findViewById(R.id.tv_left_line);
        tvRightLine = (TextView) findViewById(R.id.tv_right_line);
        tvTuijianLine = (TextView) findViewById(R.id.tv_tuijian_right_line);
        tvTuijian = (TextView) findViewById(R.id.tv_tuijian_right);
        mTuijianDataLay= (LinearLayout) findViewById(R.id.tuijian_data_lay);
        mRecyclerViewLay=(RecyclerView) findViewById(R.id.tuijian_course_list);
        llList = (LinearLayout) findViewById(R.id.ll_list);
        detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
        activityDetailPlayer = (RelativeLayout) findViewById(R.id.activity_detail_player);
        mProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar01_id);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mTvDownload.setOnClickListener(this);
        mTvAdvisory.setOnClickListener(this);
        mBtnMenu = (MenuAnimButtons) findViewById(R.id.menu);
        mTopLay = (LinearLayout) findViewById(R.id.top_lay);
        mRightLay = (LinearLayout) findViewById(R.id.fragment);
        mTopLay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // All three start here: loadData builds the lesson and player views when the response
        // arrives, progressAction hooks D-pad seeking onto the player's progress bar, and
        // loadTuijianData fills the related grid.
        loadData();
        progressAction();
        loadTuijianData();
    }

    /**
     * Posts the course id, plus the token when logged in, and reads the first element of the
     * returned JSON array. That element yields the student, teacher and vendor objects and the
     * Course bean. Then it sets the header and progress ring and builds the lesson list, the menu,
     * the download popup and the play-history entry, in that order.
     */
    private void loadData() {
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
                // An empty or null response only dismisses the dialog; nothing is built.
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONArray object = new JSONArray(data);
                        student = object.optJSONObject(0).optJSONObject("student");
                        mCourse = JsonUtils.parse(object.optJSONObject(0).toString(), Course.class);
                        teacherData = object.optJSONObject(0).optJSONObject("teacher");
                        venderData = object.optJSONObject(0).optJSONObject("venderInfo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppContext.displayImage(mImgCover, mCourse.getImg());
                    mTvName.setText(mCourse.getCourseName());
                    mInflater = LayoutInflater.from(getApplicationContext());
                    // Progress arrives as a decimal string and is truncated for display, e.g.
                    // "42.7" gives 42 on the ring and "42%" as text. A null or non-numeric value
                    // makes parseDouble throw.
                    double progress = Double.parseDouble(mCourse.getProgress());
                    mProgressBar.setProgress((int) progress);
                    mTvProgress.setText((int) progress + "%");
                    mListLession = new ArrayList<>();
                    // Lesson-dependent setup runs only when the course has a lesson list.
                    // curLession is read at index, which is 0 on first load.
                    if (mCourse.getLessons() != null) {
                        mListLession.addAll(mCourse.getLessons());
                        bindMenuView();
                        initLessionView(true);
                        curLession = mCourse.getLessons().get(index);
                        initPopupWindows();
                        // The play-history entry is the whole Course bean serialized back to JSON.
                        bindPlayHistoryKey(JsonUtils.beanToString(mCourse, Course.class));
                    }
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 is handled apart from the rest. The dialog's left button exits
                // the whole app through SysApplication, and the right button opens the code-login
                // screen with request code 7001. Any other error only shows the server message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(ClassScheduleDetailsActivity2.this.self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(ClassScheduleDetailsActivity2.this.self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
                // Dismissed after the error UI so the dialog is closed on both branches.
                cancelProgressDialog();
            }
        });
    }

    /**
     * Every menu button press closes the menu. Item positions map to 0 share, 1 chat with the
     * course teacher, and 2 add to collection.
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
                switch (position) {
                    case 0: //分享
                        if (mCourse != null) {
                            String title = mCourse.getCourseName();
                            String desc = mCourse.getContent();
                            String url = null;
                            // Logged-in users get their user id appended as a referral parameter.
                            // When logged in but no UserInfo is available, url stays null.
                            if (AppContext.isUserLogin != -1) {
                                UserInfo userInfo = AppContext.getUserInfo();
                                if (userInfo != null) {
                                    url = "https://courses.example/share/courseDetail.html?id=" + mCourse.getCourseId() + "&referralId=" + userInfo.getUserId();
                                }
                            } else {
                                url = "https://courses.example/share/courseDetail.html?id=" + mCourse.getCourseId();
                            }
                            ShareUtil.showSharePoup(ClassScheduleDetailsActivity2.this, mBtnMenu, url, title, desc);
                        }
                        break;
                    case 1: //客服
                        // Chat needs a login, so without one the login screen opens. Otherwise the
                        // teacher from the Course bean is the chat target, and a missing teacher
                        // stops with a toast.
                        if (AppContext.isUserLogin == -1) {
                            Intent intent = new Intent(ClassScheduleDetailsActivity2.this, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        } else {
                            UserInfo info = mCourse.getTeacher();
                            if (info == null) {
                                showToast("未获取到教师信息");
                                return;
                            }
                            Intent intent = new Intent(ClassScheduleDetailsActivity2.this, ChatActivity.class);
                            intent.putExtra("INTENT_ID", info.getTeacherId());
                            intent.putExtra("INTENT_NAME", info.getUserName());
                            intent.putExtra("INTENT_TYPE", 0);
                            startActivity(intent);
                        }
                        break;
                    case 2: //收藏
                        addCollect();
                        break;
                }
            }
        });
    }

    /**
     * Stores this course at the front of the play-history JSON array in shared preferences, tagged
     * with historyType 3, and drops any older entry with the same courseId. For example, stored
     * [A, B, C] with the current course B becomes [B', A, C], where B' is the fresh copy.
     */
    private void bindPlayHistoryKey(String jsonData) {
        JSONObject jb = null;
        try {
            jb = new JSONObject(jsonData);
            jb.put("historyType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String keys = SharePreferencesUtil.getPlayHistory(this.getApplicationContext());
        JSONArray newJA = new JSONArray();
        // With no stored history the array holds just this entry.
        if (TextUtils.isEmpty(keys)) {
            newJA.put(jb);
        } else {
            try {
                List list = new ArrayList<>();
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
                dataJson.put(jb);
                // Inserting at index 0 of the list is what puts this course first; dataJson
                // collects the same entries but is not what gets saved.
                list.add(0, jb);
                newJA = new JSONArray(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newJA != null) {
            SharePreferencesUtil.savePlayHistory(this.getApplicationContext(), newJA.toString());
        }
    }

    /**
     * Collecting needs a login and only toasts when there is none. On success the server's message
     * is shown as it is, with no local state change.
     */
    private void addCollect() {
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            if (mHttpClient == null) {
                mHttpClient = new AppHttpClient();
            }
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                // The user info is read without a null check here, unlike the share branch.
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
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(ClassScheduleDetailsActivity2.this);
                        dialog.setCallback(new UpdateDialog.Callback() {
                            @Override
                            public void leftCallBack() {
                                SysApplication.getInstance().exit();
                            }

                            @Override
                            public void rightCallBack() {
                                Intent intent = new Intent();
                                intent.setClass(ClassScheduleDetailsActivity2.this.self, CodeLoginActivity.class);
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

    /**
     * Rebuilds the lesson rows and the introduction panel from mCourse, and picks the URL and
     * lesson id for the lesson at index. Pass true to also re-set up the player. The completion
     * callback passes false so it refreshes the highlight without resetting the playing video.
     */
    private void initLessionView(boolean isInitVideo) {
        if (mViewClass.getChildCount() != 0) {
            mViewClass.removeAllViews();
        }
        final List<Course.Lession> datas = mCourse.getLessons();
        if (datas == null || datas.isEmpty()) {
            return;
        }

        // Sorts mCourse's lesson list in place using Course.Lession's own ordering. index and
        // every later get() on this list refer to the sorted order.
        Collections.sort(datas);
        final int dataSize = datas.size();
        // Type 20 courses play the course-level live URL. Other types prefer a lesson's compressed
        // URL and fall back to its plain lesson URL when the compressed one is empty.
        if (mCourse.getCourseType() == 20) {
            mVideoPath = mCourse.getLiveUrl(); //直播课
        } else {
            if (TextUtils.isEmpty(datas.get(index).getCompressUrl())) {
                mVideoPath = datas.get(index).getLessonUrl(); //普通录播课
            } else {
                mVideoPath = datas.get(index).getCompressUrl(); //压缩视频
            }
        }
        mPlayLessionId = datas.get(index).getLessonId();
        mTvLessions.setText("课程共" + NumberFormatUtil.formatInteger(dataSize) + "节");
        int videoType = mCourse.getCourseType();

        for (int i = 0; i < dataSize; i++) {
            final Course.Lession item = datas.get(i);
            View view;
            // Type 10 uses the list row with the time hidden. Every other type uses the live row
            // and shows its lessonDate.
            if (videoType == 10) {
                view = mInflater.inflate(R.layout.item_course_lession_for_list, null);
                TextView time = (TextView) view.findViewById(R.id.time);
                time.setVisibility(View.GONE);
            } else {
                view = mInflater.inflate(R.layout.item_course_lession_live, null);
                TextView time = (TextView) view.findViewById(R.id.time);
                String liveFormat = "%s-%s-%s\t\t%s:%s\t\t直播开始";
                // lessonDate must hold a space-separated date and time, with the date split on '-'
                // into at least three parts and the time on ':' into at least two. Seconds are
                // dropped. A shorter value throws ArrayIndexOutOfBoundsException.
                String[] date = item.getLessonDate().split(" ");
                String[] dateStr = date[0].split("-");
                String[] timeStr = date[1].split(":");
                time.setText(String.format(liveFormat, dateStr[0], dateStr[1], dateStr[2], timeStr[0], timeStr[1]));
            }

            final LinearLayout llAll = (LinearLayout) view.findViewById(R.id.ll_all);
            final TextView title = (TextView) view.findViewById(R.id.title);
            TextView name = (TextView) view.findViewById(R.id.name);

            // Only the row at index gets bg_normal; every other row gets bg_normal_press.
            if (index == i) {
                llAll.setBackground(getResources().getDrawable(R.drawable.bg_normal));
            } else {
                llAll.setBackground(getResources().getDrawable(R.drawable.bg_normal_press));
            }
            title.setText("第" + (i + 1) + "节");
            name.setText("【" + CourseUtil.getCourseType(mCourse.getCourseType()) + "】" + item.getLessonName());

            final int finalI = i;
            // A row click makes that row current, rebuilds the list so the highlight moves, and
            // starts that lesson. Setting isClick makes later centre/enter presses use the
            // player's start button.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = finalI;
                    isClick = true;
                    initLessionView(true);
                    lessionVideoStart(item,true);
                }
            });
            // Rows are made focusable so D-pad navigation can reach and click them.
            view.setFocusable(true);
            view.setBackground(getResources().getDrawable(R.drawable.selector_home_apps2));
            mViewClass.addView(view);
        }

        // The detail panel is cleared before rebuilding so repeated calls do not stack duplicate
        // sections.
        if (llDetail.getChildCount() != 0) {
            llDetail.removeAllViews();
        }

        //机构简介
        if (venderData == null || venderData.length() == 0) {

        } else {
            // The vendor section appears only when venderData has fields. A blank description
            // falls back to the placeholder text, and a tap opens the vendor centre with the logo
            // and id.
            View venderView = mInflater.inflate(R.layout.activity_course_detail_title, null);
            TextView tvTitle = (TextView) venderView.findViewById(R.id.tv_title);
            ImageView imgHeader = (ImageView) venderView.findViewById(R.id.img_header);
            TextView tvName = (TextView) venderView.findViewById(R.id.tv_name);
            TextView tvConetnt = (TextView) venderView.findViewById(R.id.tv_content);
            AppContext.displayRadiusImage(imgHeader, venderData.optString("venderLogo"));
            tvName.setText(venderData.optString("venderName"));
            String dec = venderData.optString("venderDesc");
            if (TextUtils.isEmpty(dec)) {
                dec = "暂无介绍";
            }
            tvConetnt.setText(dec);
            tvTitle.setText("机构介绍");
            venderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(self, VenderCenterActivity.class);
                    intent.putExtra("INTENT_NAME", venderData.optString("venderLogo"));
                    intent.putExtra("INTENT_ID", venderData.optString("venderId"));
                    startActivity(intent);
                }
            });
            llDetail.addView(venderView);
        }

        //老师简介
        if (teacherData == null || teacherData.length() == 0) {

        } else {
            // The teacher section follows the same pattern as the vendor section, and a tap opens
            // the teacher centre by teacherId.
            View teacherView = mInflater.inflate(R.layout.activity_course_detail_title, null);
            TextView tvTitle = (TextView) teacherView.findViewById(R.id.tv_title);
            ImageView imgHeader = (ImageView) teacherView.findViewById(R.id.img_header);
            TextView tvName = (TextView) teacherView.findViewById(R.id.tv_name);
            TextView tvConetnt = (TextView) teacherView.findViewById(R.id.tv_content);
            AppContext.displayRadiusImage(imgHeader, teacherData.optString("teacherHead"));
            tvName.setText(teacherData.optString("userName"));
            String dec = teacherData.optString("teacherDesc");
            if (TextUtils.isEmpty(dec)) {
                dec = "暂无介绍";
            }
            tvConetnt.setText(dec);
            tvTitle.setText("教师介绍");
            teacherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(self, TeacherCentersActivity.class);
                    intent.putExtra("INTENT_ID", teacherData.optString("teacherId"));
                    startActivity(intent);
                }
            });
            llDetail.addView(teacherView);
        }

        if (TextUtils.isEmpty(mCourse.getContent())) {

        } else {
            // The course-description section reuses the same layout with its header row hidden and
            // its divider shown.
            View contentView = mInflater.inflate(R.layout.activity_course_detail_title, null);
            contentView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            LinearLayout llHeader = (LinearLayout) contentView.findViewById(R.id.ll_header);
            llHeader.setVisibility(View.GONE);
            TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
            TextView tvConetnt = (TextView) contentView.findViewById(R.id.tv_content);
            tvConetnt.setText(mCourse.getContent());
            tvTitle.setText("课程介绍");
            llDetail.addView(contentView);
        }

        if (isInitVideo) {
            initVideo();
        }
    }
    /**
     * A non-zero userBlack only sets the player's static no-play hint, and nothing is set up.
     * Otherwise it prepares the thumbnail, title and controls. For recorded courses the leading
     * clip is loaded without starting, and for live courses the start button is routed to the live
     * room.
     */
    private void initVideo() {
        if(mCourse.getUserBlack()!=0){
            GSYVideoPlayer.setNoPlayHint("您被加入黑名单，请联系老师");
            StandardGSYVideoPlayer.setNoPlayHint("您被加入黑名单，请联系老师");
        }else{
            // These reads assume a non-empty lesson list, which the caller has checked.
            // firstLession is what firstVideo plays.
            this.firstLession=mCourse.getLessons().get(0);
            final Course.Lession lession = mCourse.getLessons().get(this.index);
            detailPlayer.setProgressStatus(0);
            detailPlayer.setIsTouchWiget(true);
            String url = mVideoPath;

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.bg_default);
            detailPlayer.setThumbImageView(imageView);
            if (!TextUtils.isEmpty(mCourse.getImg())) {
                AppContext.displayImage(imageView, mCourse.getImg());
            }

            // An empty mVideoPath leaves the player unconfigured and orientationUtils null. Later
            // callers check orientationUtils for null.
            if (!TextUtils.isEmpty(url)) {
                detailPlayer.setUp(url, false, null,mCourse.getCourseName());
                //增加title
                resolveNormalVideoUI();
                if (orientationUtils != null) {
                    orientationUtils.releaseListener();
                }
                orientationUtils = new OrientationUtils(this, detailPlayer);
                // Orientation following stays off until onPrepared enables it, so the screen is
                // not rotated before a video is ready.
                orientationUtils.setEnable(false);
                detailPlayer.setIsTouchWiget(true);
                detailPlayer.setRotateViewAuto(false);//旋转
                detailPlayer.setLockLand(false);//锁定横屏
                detailPlayer.setShowFullAnimation(false);//打开全屏动画
                detailPlayer.setNeedLockFull(true);
                // The fullscreen button does not enter fullscreen. It toggles the right-hand
                // panel, which gives the player more or less room. Back and the back image undo a
                // hidden panel before leaving.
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
                detailPlayer.setPlayStatus(0);
                // Status 1 is set only for live courses, so only they reach this branch, which
                // shows the network/blacklist toasts and then opens the live room.
                detailPlayer.setClickCallBackListener(new StandardGSYVideoPlayer.ClickCallBackListener() {
                    @Override
                    public void clickStart(int status) {
                        switch (status) {
                            case 1:
                                judgeLiveStatus();
                                intoLiveHome();
                                break;
                        }
                    }
                });

                int mPlayStatus=0;
                if(mCourse.getCourseType()==20){
                    detailPlayer.setPlayStatus(1);
                }else{
                    // Loads the leading clip for the current lesson without starting it. The reset
                    // just after returns the player to its idle state, so nothing plays until the
                    // user starts it.
                    startVideoPlayer(false,url,lession,false);
                    detailPlayer.setPlayStatus(mPlayStatus);
                    detailPlayer.onVideoReset();
                }
                // The bottom controls stay hidden until centre/enter on the top layout reveals
                // them.
                detailPlayer.getBottomContainer().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only informs the user and never blocks playback. The first matching case wins: blacklisted,
     * then non-Wi-Fi playback not allowed, then currently on mobile data.
     */
    private void judgeLiveStatus() {
        if(mCourse.getUserBlack()!=0){
            ToastUtils.showToast(self,"您被加入黑名单，请联系老师");
        }else if (!AppContext.isAllowPlay()) {
            ToastUtils.showToast(self, "您未允许在非wifi环境下播放");
        } else if (!NetUtil.isWIFIConnection(self)) {
            ToastUtils.showToast(self, "您当前为本地流量环境下播放");
        }
    }

    /**
     * Opens the live activity with teacher, vendor and course fields. The vendor name falls back
     * to placeholder text when missing, and the lesson date comes from curLession, which must
     * already be set.
     */
    private void intoLiveHome() {
        Intent intent = new Intent();
        intent.setClass(self, DanmkuVideoActivity2.class);
        intent.putExtra("teacherHead",teacherData.optString("teacherHead"));
        intent.putExtra("teacherName",teacherData.optString("userName"));
        String info = "";
        if (venderData != null){
            info = venderData.optString("venderName");
        }
        if (TextUtils.isEmpty(info)) {
            info = "暂无所属机构";
        }
        intent.putExtra("venderInfo",info);
        intent.putExtra("courseImage",mCourse.getImg());
        intent.putExtra("courseId",mCourse.getCourseId());
        intent.putExtra("liveUrl",mCourse.getLiveUrl());
        intent.putExtra("mLiveStatus",0);
        intent.putExtra("courseName",mCourse.getCourseName());
        intent.putExtra("isAttention",teacherData.optInt("isAttention"));
        intent.putExtra("lessonDate",curLession.getLessonDate());
        intent.putExtra("chatroom",mCourse.getChatroom());
        intent.putExtra("teacherId",teacherData.optString("teacherId"));
        startActivity(intent);
    }
    /**
     * Sets up the two-stage playback for one lesson: the leading clip first, then realVideoUrl.
     * isPlayVideo starts it immediately, and isCheck stops the shared audio service first. The
     * callbacks registered here replace any set by an earlier call, so each call rebinds them to
     * the given lesson.
     */
    private void startVideoPlayer(boolean isPlayVideo,final String url,final Course.Lession lession,boolean isCheck) {
        final String realVideoUrl = url;
        if(isCheck && AudioActivity.musicService!=null){
            AudioActivity.musicService.stopMusic();
            ConstansStr.PLAY_AUDIO_STATUS=0;
        }
        // Resetting before setUp stops whatever the player was showing.
        detailPlayer.onVideoReset();
        detailPlayer.setImageViewShow(true);

        // the ad clip plays first; the lesson itself starts when it completes
        detailPlayer.setUp("http://media.example/ad/promo01.mp4", false, null, lession.getLessonName());
        if (isPlayVideo) {
            detailPlayer.startPlayLogic();
            if (detailPlayer.isIfCurrentIsFullscreen()) {
                detailPlayer.startWindowFullscreen(this, true, true);
            }
        }

        // The listener holds playback progression. The first completion (isPlayAD false) means the
        // clip ended and the lesson should load. A later completion means the lesson ended and the
        // next one should start.
        detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
                // Pressing start always stops the audio service, so audio and video never play
                // together from this screen.
                if(AudioActivity.musicService!=null){
                    AudioActivity.musicService.stopMusic();
                    ConstansStr.PLAY_AUDIO_STATUS=0;
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // This is where orientationUtils is first enabled. It is skipped when
                // orientationUtils was never created.
                if (orientationUtils != null) {
                    orientationUtils.setEnable(true);
                }
                isPlay = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                if(!isPlayAD){
                    // After a one-second delay the lesson URL replaces the clip and starts,
                    // keeping fullscreen if the clip was fullscreen. The watch record is submitted
                    // at that point. If any step throws, isPlayAD goes back to false, so the next
                    // completion is again treated as the clip ending.
                    final Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                isPlayAD=true;
                                detailPlayer.setImageViewShow(true);
                                detailPlayer.setUp(realVideoUrl, false, null, lession.getLessonName());
                                detailPlayer.startPlayLogic();
                                if (detailPlayer.isIfCurrentIsFullscreen()) {
                                    detailPlayer.startWindowFullscreen(ClassScheduleDetailsActivity2.this, true, true);
                                }
                                playRecordSubmit(lession.getLessonId());
                                initLessionView(false);
                            }catch (Exception e){
                                isPlayAD=false;
                            }

                        }
                    },1000);
                }else{
                    // Advances only when this is not the last lesson. For example, with 5 lessons
                    // and index 4 nothing happens, while with index 2 lesson 3 starts with its own
                    // leading clip. isPlayAD is cleared first so that clip is recognised.
                    if(index!=mCourse.getLessons().size()-1){
                        isPlayAD=false;
                        index++;
                        lessionVideoStart(mCourse.getLessons().get(index),true);
                        initLessionView(false);
                    }
                }
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if(orientationUtils != null){
                    orientationUtils.backToProtVideo();
                }
            }
        });

        // Locking the player disables orientation following, and unlocking enables it again.
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if(orientationUtils != null){
                    orientationUtils.setEnable(!lock);
                }
            }
        });
    }

    /**
     * Makes the given lesson current and shows the informational toasts. Live courses go straight
     * to the live room. Recorded ones pick the compressed URL when present, otherwise the lesson
     * URL, and start two-stage playback. isCheckMedia controls whether background audio is stopped
     * first.
     */
    public void lessionVideoStart(Course.Lession lession,boolean isCheckMedia) {
        curLession = lession;
        detailPlayer.setProgressStatus(0);
        detailPlayer.setIsTouchWiget(true);
        judgeLiveStatus();
        if (mCourse.getUserBlack() != 0 || !AppContext.isAllowPlay()) {
            return;
        }
        //直播课进入直播间
        if (mCourse.getCourseType() == 20) {
            intoLiveHome();
        } else {
            String url;
            if (TextUtils.isEmpty(lession.getCompressUrl())) {
                url= lession.getLessonUrl(); //普通录播课
            } else {
                url=  lession.getCompressUrl(); //压缩视频
            }
            // Reset so the first completion that follows is treated as the end of the leading
            // clip.
            isPlayAD=false;
            startVideoPlayer(true,url,lession,isCheckMedia);
        }
    }

    /**
     * Marks a lesson watched on the server, skipping an empty id. Success is ignored. Errors are
     * surfaced only when isFreeLesson is false, with the same 100001 dialog as the other requests.
     */
    private void playRecordSubmit(String lessionId) {
        if (!TextUtils.isEmpty(lessionId)) {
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

            mHttpClient.postData2("course/updateLessonWatched.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if (!isFreeLesson) {
                        if (errorCode == 100001) {
                            UpdateDialog dialog = AppContext.initDialog(ClassScheduleDetailsActivity2.this);
                            dialog.setCallback(new UpdateDialog.Callback() {
                                @Override
                                public void leftCallBack() {
                                    SysApplication.getInstance().exit();
                                }

                                @Override
                                public void rightCallBack() {
                                    Intent intent = new Intent();
                                    intent.setClass(ClassScheduleDetailsActivity2.this.self, CodeLoginActivity.class);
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back_video:
                // The back image first brings back a hidden right panel. Only when the panel is
                // already visible does it close the screen.
                if(mRightLay.getVisibility()==View.VISIBLE){
                    finish();
                }else{
                    mRightLay.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_left:
                tableSelectShow(1);
                break;
            case R.id.ll_right:
                tableSelectShow(2);
                break;
            case R.id.ll_tuijian_lay:
                tableSelectShow(3);
                break;
            case R.id.tv_advisory:
                // Chat here targets the course's student record, not the teacher. It needs a
                // login, a student object, and a student id different from the current user's.
                if (AppContext.isUserLogin == -1) {
                    Intent intent = new Intent(self, CodeLoginActivity.class);
                    startActivityForResult(intent, 7001);
                } else if (student == null) {
                    showToast("当前老师未在线");
                }else if(student.optString("stuId").equals(AppContext.getUserInfo().getUserId())) {
                    showToast("不能向自己发起聊天");
                } else {
                    Intent intent = new Intent(self, ChatActivity.class);
                    intent.putExtra("INTENT_ID", student.optString("stuId"));
                    intent.putExtra("INTENT_NAME", student.optString("stuName"));
                    intent.putExtra("INTENT_PIC", student.optString("stuHead"));
                    intent.putExtra("INTENT_TYPE", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_download:
                // Downloads are refused for type 20 courses. Otherwise the button toggles the
                // popup, and does nothing if the popup was never built because the course has no
                // lessons.
                if (mCourse != null && mCourse.getCourseType() == 20) {
                    showToast("直播课暂不支持下载功能");
                } else {
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        } else {
                            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Switches between the three tabs: 1 shows the details panel, 2 the lesson list, 3 the
     * related-course grid. The chosen tab's text and underline turn blue and the other two are
     * reset; unknown values change nothing.
     */
    private void tableSelectShow(int i){
        switch (i){
            case 1:
                tvLeft.setTextColor(ContextCompat.getColor(self,R.color.bg_blue));
                tvLeftLine.setBackgroundColor(ContextCompat.getColor(self,R.color.bg_blue));
                tvRight.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
                tvRightLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));
                tvTuijian.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
                tvTuijianLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));

                llList.setVisibility(View.GONE);
                mListScrollView.setVisibility(View.GONE);
                llDetail.setVisibility(View.VISIBLE);
                mLDetailScrollView.setVisibility(View.VISIBLE);
                mTuijianDataLay.setVisibility(View.GONE);
                mRecyclerViewLay.setVisibility(View.GONE);
                break;
            case 2:
                tvRight.setTextColor(ContextCompat.getColor(self,R.color.bg_blue));
                tvRightLine.setBackgroundColor(ContextCompat.getColor(self,R.color.bg_blue));
                tvLeft.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
                tvLeftLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));
                tvTuijian.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
                tvTuijianLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));

                llList.setVisibility(View.VISIBLE);
                mListScrollView.setVisibility(View.VISIBLE);
                llDetail.setVisibility(View.GONE);
                mLDetailScrollView.setVisibility(View.GONE);
                mTuijianDataLay.setVisibility(View.GONE);
                mRecyclerViewLay.setVisibility(View.GONE);
                break;
            case 3:
                tvRight.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
                tvRightLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));
                tvLeft.setTextColor(ContextCompat.getColor(self,R.color.tv_2));
                tvLeftLine.setBackgroundColor(ContextCompat.getColor(self,R.color.white));
                tvTuijian.setTextColor(ContextCompat.getColor(self,R.color.bg_blue));
                tvTuijianLine.setBackgroundColor(ContextCompat.getColor(self,R.color.bg_blue));
                llList.setVisibility(View.GONE);
                mListScrollView.setVisibility(View.GONE);
                llDetail.setVisibility(View.GONE);
                mLDetailScrollView.setVisibility(View.GONE);
                mTuijianDataLay.setVisibility(View.VISIBLE);
                mRecyclerViewLay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the download popup over the course's lessons. The adapter and selection map are
     * created only on the first call, and later calls reuse them. The buttons and PopupWindow are
     * recreated each time. With no lessons it returns before creating the PopupWindow.
     */
    private void initPopupWindows() {
        final View popupView = getLayoutInflater().inflate(R.layout.view_poup_download, null);
        ImageView close = (ImageView) popupView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        Button btnSelectAll = (Button) popupView.findViewById(R.id.btn_all);
        Button btnDownload = (Button) popupView.findViewById(R.id.btn_download);
        // Selection keys are positions in this list, which the download button reads back as
        // datas.get(i).
        final List<Course.Lession> datas = mCourse.getLessons();
        if (datas == null || datas.isEmpty()) {
            return;
        }

        final int dataSize = datas.size();
        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        if (mAdapter == null) {
            mIsSelected = new HashMap<>();
            for (int i = 0; i < dataSize; i++) {
                mIsSelected.put(i, false);
            }

            mAdapter = new ClassDownloadAdapter(this.getApplicationContext(), datas) {
                @Override
                public View getItemView(final int position, View convertView, ViewGroup parent) {
                    final ViewHolder holder;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.item_class_download, null);
                        holder.view1 = (RelativeLayout) convertView.findViewById(R.id.view1);
                        holder.jie = (TextView) convertView.findViewById(R.id.jie);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // Selected rows get the highlighted background and others the rounded one;
                    // this runs on every bind so recycled views reflect the map.
                    if (!mIsSelected.get(position)) {
                        holder.view1.setBackgroundResource(R.drawable.bg_round);
                    } else {
                        holder.view1.setBackgroundResource(R.drawable.bg_download_item_select);
                    }

                    Course.Lession item = datas.get(position);
                    holder.jie.setText("第" + NumberFormatUtil.formatInteger(position + 1) + "节");
                    holder.title.setText(item.getLessonName());
                    String t = item.getLessonDate();
                    if (TextUtils.isEmpty(t)) {
                        holder.time.setVisibility(View.GONE);
                    } else {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(item.getLessonDate());
                    }

                    final ViewHolder finalHolder = holder;
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row tap flips its entry and repaints only that row's background
                            // directly, without notifying the adapter.
                            mIsSelected.put(position, !mIsSelected.get(position));
                            if (mIsSelected.get(position)) {
                                finalHolder.view1.setBackgroundResource(R.drawable.bg_download_item_select);
                            } else {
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
                // Select-all works as a toggle: if every entry is already true all are cleared,
                // otherwise all are set. For example, with [true, false, true] everything becomes
                // true, and pressing again makes everything false.
                if (mIsSelected != null) {
                    boolean isSelectAll = true;
                    int i = 0;
                    for (i = 0; i < mIsSelected.size(); i++) {
                        if (!mIsSelected.get(i)) {
                            isSelectAll = false;
                        }
                    }
                    for (i = 0; i < mIsSelected.size(); i++) {
                        mIsSelected.put(i, !isSelectAll);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the checked lessons in list order. With none checked it only toasts,
                // and when download is not allowed in the current network setting it also only
                // toasts.
                List<Course.Lession> lessions = new ArrayList<>();
                for (int i = 0; i < mIsSelected.size(); i++) {
                    if (mIsSelected.get(i)) {
                        lessions.add(datas.get(i));
                    }
                }

                if (lessions.isEmpty()) {
                    showToast("请选择下载课节");
                } else {
                    if (AppContext.isAllowDownload()) {
                        Intent intent = new Intent(ClassScheduleDetailsActivity2.this, DownLoadsActivity.class);
                        intent.putParcelableArrayListExtra("INTENT_ID", (ArrayList<Course.Lession>) lessions);
                        // The download screen receives a minimal Course with just name, the
                        // intent's course id and cover image. This screen closes after handing
                        // off.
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

        // The trailing true makes the popup focusable. Together with outside-touchable and a
        // background drawable, that lets taps outside and back dismiss it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        popupView.setFocusableInTouchMode(true);
        // Returning false means touches are never intercepted and go on to the popup content.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Hides the player's own title and back button. The title text is still set in case it is
     * shown elsewhere.
     */
    private void resolveNormalVideoUI() {
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getTitleTextView().setText(mCourse.getCourseName());
        detailPlayer.getBackButton().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the back image: a hidden right panel is restored first, and only a visible
        // panel lets the default back run after orientation is returned to the normal video state.
        if(mRightLay.getVisibility()==View.VISIBLE){
            if(orientationUtils != null){
                orientationUtils.backToProtVideo();
            }
            super.onBackPressed();
        }else {
            mRightLay.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPause blocks onConfigurationChanged from switching fullscreen while the screen is
        // paused.
        isPause = true;
        if (detailPlayer != null) {
            // Simulates a click on the top layout when pausing.
            mTopLay.performClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing all videos and the orientation listener stops playback tied to this screen.
        // Deregistering keeps SysApplication's exit from reaching a destroyed activity.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null){
            orientationUtils.releaseListener();
        }
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only while a video has been prepared and the screen is not paused. Landscape enters
        // window fullscreen if not already fullscreen. Any other orientation leaves fullscreen and
        // shows the back image again.
        if (isPlay && !isPause) {
            mImgBackVideo.setVisibility(View.GONE);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!detailPlayer.isIfCurrentIsFullscreen()) {
                    detailPlayer.startWindowFullscreen(this, true, true);
                }
            } else {
                if (detailPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                }

                if(orientationUtils != null){
                    mImgBackVideo.setVisibility(View.VISIBLE);
                    detailPlayer.getBackButton().setVisibility(View.GONE);
                    orientationUtils.setEnable(true);
                }
            }
        }
    }

    /**
     * Starts the first lesson in list order and marks that a lesson has been chosen, so later
     * centre/enter presses use the player's start button instead.
     */
    private void firstVideo(){
        if (firstLession == null || mCourse == null) {
            return;
        }
        isClick=true;
        lessionVideoStart(firstLession,true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dispatches on the currently focused view. Whatever is focused is recorded in mPreView
        // before the default handling runs, and the progress-bar key listener checks it.
        View rootview = getWindow().getDecorView();
        View focusedView = rootview.findFocus();
        if (focusedView != null) {
            focusedView.toString();
            switch (keyCode) {
                // Down from the progress bar moves focus to the fullscreen button, while down on
                // the top layout deliberately does nothing.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(focusedView.getId()==R.id.top_lay){
                        //顶层布局无操作
                    }else if(focusedView.getId()==R.id.progress){
                        detailPlayer.getProgressBar().clearFocus();
                        detailPlayer.getFullscreenButton().requestFocus();
                    }
                    break;
                // Centre and enter behave the same on the top layout: start or toggle via the
                // player's button once a lesson is chosen, otherwise play the first lesson. Either
                // way the bottom controls and progress row are shown.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if(focusedView.getId()==R.id.top_lay){
                        if(isClick) {
                            detailPlayer.getStartButton().performClick();
                        }else{
                            firstVideo();
                        }
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    if(focusedView.getId()==R.id.top_lay) {
                        if(isClick) {
                            detailPlayer.getStartButton().performClick();
                        }else{
                            firstVideo();
                        }
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
        mPreView = focusedView;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes the player's progress bar seekable with the D-pad in one-percent steps. The bar value
     * is a percentage, turned into milliseconds as progress * duration / 100, then seeked and
     * resumed. The listener returns false so the key still reaches the default handling.
     */
    private void progressAction(){
        detailPlayer.getProgressBar().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left seeks only when the previously recorded view is the progress bar.
                        // Otherwise this press just records the bar, and a following press seeks.
                        if(mPreView!=null && mPreView.getId()==detailPlayer.getProgressBar().getId()){
                            int j =detailPlayer.getProgressBar().getProgress()-1;
                            // The lower clamp is 3 percent. For example, with a 600000 ms video at
                            // 50 percent, one press sets 49 and seeks to 294000 ms; at 4 or below
                            // the bar is held at 3.
                            if(j<=3){
                                j=3;
                            }
                            detailPlayer.getProgressBar().setProgress(j);
                            int time1 = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
                            GSYVideoManager.instance().getMediaPlayer().seekTo(time1);
                            GSYVideoManager.instance().getMediaPlayer().start();
                        }else{
                            mPreView=detailPlayer.getProgressBar();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right does nothing while the bar is at 0, so it cannot move forward from
                        // the very start. Otherwise it steps up with an upper clamp of 97 percent,
                        // e.g. 96 becomes 97 and stays there.
                        if(detailPlayer.getProgressBar().getProgress()==0){
                            detailPlayer.getProgressBar().setProgress(0);
                        }else{
                            int i =detailPlayer.getProgressBar().getProgress()+1;
                            if(i>=97){
                                i=97;
                            }
                            detailPlayer.getProgressBar().setProgress(i);
                            int time = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
                            GSYVideoManager.instance().getMediaPlayer().seekTo(time);
                            GSYVideoManager.instance().getMediaPlayer().start();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Fetches courses related to this one as a typed Course list, sending the token only when
     * logged in. This also dismisses the loading dialog that loadData shows, so whichever request
     * answers first closes it.
     */
    private void loadTuijianData() {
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

        mHttpClient.postData("course/sameBundle.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                cancelProgressDialog();
                // An empty result leaves the grid as it was; a non-empty one replaces mList3's
                // contents in place.
                if (!data.isEmpty()) {
                    mList3.clear();
                    mList3.addAll(data);
                    newAdapter2();
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                cancelProgressDialog();
                // Only error 100001 gets the exit/login dialog here. Other errors are dropped
                // silently.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(ClassScheduleDetailsActivity2.this.self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(ClassScheduleDetailsActivity2.this.self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public Class<Course> dataTypeClass() {
                return Course.class;
            }
        });
    }

    /**
     * The first call creates a two-column grid bound to mList3. Later calls only notify, which
     * works because the adapter holds that same list instance.
     */
    private void newAdapter2() {
        if (mTuiJianAdapter == null) {
            mTuiJianAdapter = new TuiJianAdapter(this, mList3);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            mRecyclerViewLay.setLayoutManager(gridLayoutManager);
            mRecyclerViewLay.setAdapter(mTuiJianAdapter);
        } else {
            mTuiJianAdapter.notifyDataSetChanged();
        }
    }

}
