/*
 * Shows a user's offline lessons in two tabs: a list of finished downloads and a list of downloads
 * still in progress. Both lists are rebuilt from the per-user DownloadManager database into
 * JSONArrays, which the two adapters render. onCreate may first queue lessons passed in the
 * Intent; a Handler loop then calls initDownData and initLoadingData once a second until the
 * activity is destroyed or the user enters edit mode on the finished tab. The title's right icon
 * toggles edit mode, which shows a button bar: its two buttons select and delete finished files,
 * or pause and resume every transfer on the loading tab. The flags isDown, isEdit, isRefresh and
 * isExit are shared by the click handlers and the loop, and they decide whether polling goes on.
 */
package com.sydara.app.client.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.adapter.DownLoadsDownAdapter;
import com.sydara.app.client.adapter.DownLoadsLoadingAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.util.JsonUtil;
import com.sydara.app.client.util.SystemSettingIntent;

import dev.mirror.library.android.util.download.DownloadInfo;
import dev.mirror.library.android.util.download.DownloadManager;
import dev.mirror.library.android.util.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

/**
 * Relies on BaseActivity for the title bar, toasts, dialogs and click dispatch, and registers
 * itself with SysApplication for its lifetime.
 */
public class DownLoadsActivity extends BaseActivity{

    /**
     * On the finished tab this button toggles select-all; on the loading tab it pauses every
     * transfer, with isDown choosing the branch in onClick.
     */
    private Button btSelectAll;

    private DownLoadsDownAdapter downAdapter;

    /**
     * True while the button bar llDo is visible; it also blocks tab switching and, on the finished
     * tab, ends the refresh loop so check marks are not overwritten.
     */
    private boolean isEdit = false;

    private ListView lvDown;

    private DownloadManager downloadManager;

    private LinearLayout llDo, llLeft, llRight;

    private TextView tvLeft, tvRight, tvLeftLine, tvRightLine;

    /**
     * Mirrors the visible tab, true for finished downloads and false for in-progress ones; only
     * setTopShow assigns it.
     */
    private boolean isDown = true;

    private ListView lvLoading;

    private DownLoadsLoadingAdapter loadingAdapter;

    /**
     * On the finished tab this button deletes the checked files; on the loading tab it starts
     * every pending transfer.
     */
    private Button btDelete;

    /**
     * Tracks whether every finished lesson is checked, so the select-all button knows whether its
     * next press checks or clears them all.
     */
    private boolean isSelectDown = false;

    /**
     * True while a REFRESH message is scheduled; STOP_REFRESH clears it, and the right tab header
     * checks it before restarting, so two loops never run together.
     */
    private boolean isRefresh = false;

    /**
     * Holds one object per course: courseId, courseName, courseCover, open/check/delete flags and
     * an info array of finished lessons, each with label, fileSavePath, id, isCheck and isDelete.
     * Courses with no finished lesson are left out.
     */
    private JSONArray downListArray = new JSONArray();

    /**
     * Uses the same course shape as downListArray, but each info entry is an unfinished lesson
     * with state, progress, fileLength, url, courseId and id.
     */
    private JSONArray loadingListArray = new JSONArray();

    /**
     * delFormat fills in the checked count, so 3 gives 删除(3); downPathFormat turns a user id such
     * as 42 into the folder part "42/".
     */
    private String delFormat = "删除(%s)",

    downPathFormat = "%s/";

    /**
     * These are the message codes for mHandler. REFRESH rebuilds both lists and posts itself
     * again, STOP_REFRESH ends the loop, and REFRESH_ONCE rebuilds only the loading list.
     */
    private final int REFRESH = 0, STOP_REFRESH = 1, REFRESH_ONCE = 3;

    /**
     * onDestroy sets this flag, and the next REFRESH message then ends the loop instead of posting
     * itself again.
     */
    private boolean isExit = false;

    /**
     * Makes initLoadingData send its REFRESH_ONCE message only once per activity instance, since
     * nothing ever resets it.
     */
    private boolean isRefreshData = false;

    /**
     * Fetches the download manager for the current user id, so every lookup below sees only that
     * user's records. Views are bound before startLoading because startLoading switches tabs
     * through setTopShow. The first REFRESH is posted with zero delay, so both lists fill right
     * after onCreate returns, and the loop then repeats every second.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        SysApplication.getInstance().addActivity(this);
        downloadManager = DownloadManager.getInstance(AppContext.getUserInfo().getUserId());
        initView();
        startLoading();
        isRefresh = true;
        mHandler.sendEmptyMessageDelayed(REFRESH, 0);
    }

    //缓存入队
    private void startLoading() {
        // When INTENT_TYPE is 1, queues every lesson in the INTENT_ID list under the course in
        // INTENT_NAME and shows the loading tab. Any other type shows the finished tab, and only a
        // null Intent leads to the permission check. Lessons are queued only when
        // AppContext.isAllowDownload() is true; otherwise a toast says downloading off wifi is not
        // allowed.
        List<Course.Lession> mListLesion = new ArrayList<>();
        if(getIntent() != null) {
            if (getIntent().getIntExtra("INTENT_TYPE", 0) == 1) {
                mListLesion = getIntent().getParcelableArrayListExtra("INTENT_ID");
                Course mCourse = getIntent().getParcelableExtra("INTENT_NAME");
                setTopShow(false);
                if(AppContext.isAllowDownload()) {
                    if(mListLesion != null) {
                        int mLesionCount = mListLesion.size();
                        int downLocdCount = 0;
                        if (mLesionCount != 0) {
                            for (int i = 0; i < mLesionCount; i++) {
                                Course.Lession lesion = mListLesion.get(i);
                                String url;
                                // The compressed URL is used whenever it is non-empty; the plain
                                // lesson URL is only a fallback, and lessons with neither are
                                // skipped.
                                if (TextUtils.isEmpty(lesion.getCompressUrl())) {
                                    url = lesion.getLessonUrl();
                                } else {
                                    url = lesion.getCompressUrl();
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    String label = lesion.getLessonName();
                                    // The extension is the text from the last dot up to the first
                                    // question mark, so the URL must carry a query string after
                                    // its last dot. For a URL ending in a.mp4?t=1 this yields
                                    // .mp4.
                                    String downloadFromat = url.substring(url.lastIndexOf("."), url.indexOf("?"));
                                    // For example, user 42, label Intro and extension .mp4 give
                                    // /sdcard/yanbaba/video/42/Intro.mp4. The same formula is
                                    // rebuilt in initLoadingData, startAllLoading and the resume
                                    // paths, so all of them must stay in step.
                                    String path = "/sdcard/yanbaba/video/" + String.format(downPathFormat, AppContext.getUserInfo().getUserId()) + label + downloadFromat;
                                    File file = new File(path);
                                    try {
                                        // A file already on disk is only recorded in the database
                                        // through putDownLoadCourse and counted, rather than
                                        // fetched again.
                                        if (file.exists()) {
                                            downLocdCount++;
                                            DownloadManager.getInstance(AppContext.getUserInfo().getUserId()).putDownLoadCourse(url, label, path,
                                                    AppContext.getUserInfo().getUserId(), true, false,
                                                    mCourse.getCourseId(), mCourse.getCourseName(), mCourse.getImg(), null);
                                        } else {
                                            DownloadManager.getInstance(AppContext.getUserInfo().getUserId()).startDownload(url, label, path,
                                                    AppContext.getUserInfo().getUserId(), true, false,
                                                    mCourse.getCourseId(), mCourse.getCourseName(), mCourse.getImg(), null);
                                        }
                                    } catch (DbException e) {
                                        // A database failure for one lesson is logged, and the
                                        // loop moves on to the next lesson.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // If every passed lesson was already on disk, there is nothing to watch,
                        // so the finished tab is shown. With an empty list both counts are 0, and
                        // the same happens.
                        if (downLocdCount == mLesionCount && !isEdit) {
                            setTopShow(true);
                        }
                    }
                }else{
                    showToast("您未允许在非wifi环境下载");
                }
            }else{
                setTopShow(true);
            }
        }else{
            checkPermission();
        }
    }

    private boolean mPermissionAsked = false;

    //6.0动态检查存储权限
    private void checkPermission(){
        // Acts only on Android 6.0 and later, where storage access is granted at run time. When
        // the permission was asked before and the rationale flag is false, the user is offered the
        // settings dialog; otherwise the system prompt is shown with request code 124.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (mPermissionAsked && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSettingDialog();
                } else {
                    mPermissionAsked = true;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 124);
                }
            }
        }
    }

    /**
     * On confirm, starts a SystemSettingIntent, since the dialog asks the user to turn on the
     * storage permission there.
     */
    private void showSettingDialog(){
        showNormalDialog("打开存储权限", "是否设置打开存储权限？", "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new SystemSettingIntent());
            }
        });
    }


    //初始化已完成列表数据
    private void initDownData(){
        // Rebuilds downListArray from scratch on every call, so check marks held in the old array
        // are lost; this is why the loop stops while editing on the finished tab. Only lessons in
        // the FINISHED state are kept, and a course is added only if at least one of its lessons
        // has finished.
        downListArray = new JSONArray();
        List<DbModel> courses = downloadManager.getDownloadCourseByCourseId(AppContext.getUserInfo().getUserId());
        if(courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("courseId", courses.get(i).getString("courseId"));
                    jsonObject.put("courseName", courses.get(i).getString("courseName"));
                    jsonObject.put("courseCover", courses.get(i).getString("courseCover"));
                    jsonObject.put("isOpen", false);
                    jsonObject.put("isCheck", false);
                    jsonObject.put("isDelete", false);
                    JSONArray infoArray = new JSONArray();
                    List<DownloadInfo> info = downloadManager.getDownloadLessionsByCourseId(courses.get(i).getString("courseId"));
                    if(info != null) {
                        for (int j = 0; j < info.size(); j++) {
                            if (info.get(j).getState() == DownloadState.FINISHED) {
                                JSONObject jsonInfo = new JSONObject();
                                jsonInfo.put("label", info.get(j).getLabel());
                                jsonInfo.put("fileSavePath", info.get(j).getFileSavePath());
                                jsonInfo.put("id", info.get(j).getId());
                                jsonInfo.put("isCheck", false);
                                jsonInfo.put("isDelete", false);
                                infoArray.put(jsonInfo);
                            }
                        }
                    }
                    if(infoArray.length() != 0) {
                        jsonObject.put("info", infoArray);
                        downListArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter is created once; later refreshes pass it the new array through setData
        // rather than setting a new adapter on the ListView.
        if(downAdapter == null){
            downAdapter = new DownLoadsDownAdapter(AppContext.getInstance(), downListArray, true);
            lvDown.setAdapter(downAdapter);
            lvDown.invalidate();
            downAdapter.notifyDataSetChanged();
        }else {
            downAdapter.setData(downListArray, false);
        }
        // Row taps open the local video player or AudioActivity with the saved path, course id and
        // record id. checkClick receives the adapter's updated array after a check box changes.
        downAdapter.SetOnclickListener(new DownLoadsDownAdapter.OnclickListener() {
            @Override
            public void labelClick(String label, String path, String courseId, String id) {
                Intent intent = new Intent(DownLoadsActivity.this, MediaPlayForLocActivity.class);
                intent.putExtra("INTENT_ID", path);//路径
                intent.putExtra("INTENT_NAME", label);
                intent.putExtra("INTENT_DISTRBUTION", courseId);//课程ID
                intent.putExtra("id", id);
                startActivity(intent);
            }

            @Override
            public void labelAudioClick(String label, String path, String courseId, String id, String courseName, String courseImage) {
                Intent intent = new Intent(DownLoadsActivity.this, AudioActivity.class);
                intent.putExtra("INTENT_DISTRBUTION", courseId);//课程ID
                intent.putExtra("INTENT_ID", path);//路径
                intent.putExtra("INTENT_NAME", label);
                intent.putExtra("INTENT_TYPE", 7115);
                intent.putExtra("id", id);
                intent.putExtra("courseName", courseName);
                intent.putExtra("courseImage", courseImage);
                startActivity(intent);
            }

            @Override
            public void checkClick(JSONArray array) {
                // Adopts the adapter's array, then counts checked lessons against all lessons.
                // With 3 lessons and 2 checked, the delete button reads 删除(2) and select-all reads
                // 全选. Only when all are checked does it read 已全选, which also happens with no
                // lessons at all, since 0 equals 0.
                downListArray = array;
                int num = 0;
                int allNum = 0;
                for(int i = 0; i < downListArray.length(); i++){
                    for(int j = 0; j < downListArray.optJSONObject(i).optJSONArray("info").length(); j++){
                        if(downListArray.optJSONObject(i).optJSONArray("info").optJSONObject(j).optBoolean("isCheck")){
                            num ++;
                        }
                        allNum ++;
                    }
                }
                if(allNum == num){
                    btSelectAll.setText("已全选");
                    isSelectDown = true;
                }else{
                    btSelectAll.setText("全选");
                    isSelectDown = false;
                }
                btDelete.setText(String.format(delFormat, num));
            }
        });
    }

    /**
     * Created on the main thread at field setup, so the list rebuilds run on the same thread as
     * the click handlers and take turns with them.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REFRESH:
                    if(!isExit) {
                        // Polling goes on in edit mode on the loading tab, because its buttons act
                        // on whole transfers rather than on check marks. On the finished tab, edit
                        // mode ends the loop so the user's selection survives.
                        if (!isEdit || !isDown) {
                            initDownData();
                            initLoadingData();
                            // Posting again after the rebuild gives one pass per second, plus the
                            // time the rebuild itself takes.
                            mHandler.sendEmptyMessageDelayed(REFRESH, 1000);
                        }else{
                            mHandler.sendEmptyMessage(STOP_REFRESH);
                        }
                    }else{
                        // After onDestroy the loop ends here, because nothing posts REFRESH again.
                        mHandler.sendEmptyMessage(STOP_REFRESH);
                    }
                    break;
                case REFRESH_ONCE:
                    // Refreshes only the loading list and leaves the finished-tab selections
                    // alone.
                    initLoadingData();
                    break;
                case STOP_REFRESH:
                    // Clearing the flag lets a tap on the right tab header restart the loop later.
                    isRefresh = false;
                    break;
                default:
                    break;
            }
        }
    };

    //初始化下载中列表数据
    private void initLoadingData(){
        // Lists every lesson not yet FINISHED, per course, and counts them across all courses.
        // Lessons in the STARTED or WAITING state are handed to startDownload again on every pass,
        // using the same path formula as startLoading. The edit-mode branch below uses
        // downAdapter, which already exists because REFRESH always calls initDownData before this
        // method.
        loadingListArray = new JSONArray();
        List<DbModel> courses = downloadManager.getDownloadCourseByCourseId(AppContext.getUserInfo().getUserId());
        if(courses != null) {
            int downLoadCount = 0;
            for (int i = 0; i < courses.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("courseId", courses.get(i).getString("courseId"));
                    jsonObject.put("courseName", courses.get(i).getString("courseName"));
                    jsonObject.put("courseCover", courses.get(i).getString("courseCover"));
                    JSONArray infoArray = new JSONArray();
                    List<DownloadInfo> info = downloadManager.getDownloadLessionsByCourseId(courses.get(i).getString("courseId"));
                    if (info != null) {
                        int count = 0;
                        for (int j = 0; j < info.size(); j++) {
                            if (info.get(j).getState() != DownloadState.FINISHED) {
                                JSONObject jsonInfo = new JSONObject();
                                jsonInfo.put("label", info.get(j).getLabel());
                                jsonInfo.put("fileSavePath", info.get(j).getFileSavePath());
                                jsonInfo.put("state", info.get(j).getState());
                                if(info.get(j).getState() != DownloadState.FINISHED){
                                    downLoadCount ++;
                                }
                                jsonInfo.put("progress", info.get(j).getProgress());
                                jsonInfo.put("fileLength", info.get(j).getFileLength());
                                jsonInfo.put("url", info.get(j).getUrl());
                                jsonInfo.put("courseId", info.get(j).getCourseId());
                                jsonInfo.put("id", info.get(j).getId());
                                infoArray.put(jsonInfo);
                                if (info.get(j).getState() == DownloadState.STARTED || info.get(j).getState() == DownloadState.WAITING) {
                                    String label = info.get(j).getLabel();
                                    String url = info.get(j).getUrl();
                                    String downloadFormat = url.substring(url.lastIndexOf("."), url.indexOf("?"));
                                    String path = "/sdcard/yanbaba/video/" + String.format(downPathFormat, AppContext.getUserInfo().getUserId()) + label + downloadFormat;
                                    File file = new File(path);
                                    try {
                                        DownloadManager.getInstance(AppContext.getUserInfo().getUserId()).startDownload(url, label, path,
                                                AppContext.getUserInfo().getUserId(), true, false,
                                                info.get(j).getCourseId(), courses.get(i).getString("courseName"), courses.get(i).getString("courseCover"), null);
                                        count++;
                                    } catch (DbException e) {
                                        // A failed re-queue is logged, and the scan goes on with
                                        // the next lesson.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The REFRESH_ONCE message is sent at once, with 1000 as its obj. Because
                        // the flag is never cleared, this extra rebuild happens only once per
                        // activity.
                        if(!isRefreshData){
                            isRefreshData = true;
                            mHandler.obtainMessage(REFRESH_ONCE, 1000).sendToTarget();
                        }
                    }
                    if(infoArray.length() != 0) {
                        jsonObject.put("info", infoArray);
                        loadingListArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // When nothing is left to download while the bar is open, edit mode closes: the bar is
            // hidden, the finished adapter's selection is cleared and isEdit returns to false.
            if(downLoadCount == 0 && isEdit){
                llDo.setVisibility(View.GONE);
                downAdapter.setSelect(false);
                downAdapter.setSelectAll(false);
                isEdit = !isEdit;
            }
        }
        if(loadingAdapter == null){
            loadingAdapter = new DownLoadsLoadingAdapter(AppContext.getInstance(), loadingListArray, true);
            lvLoading.setAdapter(loadingAdapter);
            lvLoading.invalidate();
            loadingAdapter.notifyDataSetChanged();
        }else {
            loadingAdapter.setData(loadingListArray, false);
        }
        // Taps in the WAITING or FINISHED state do nothing, and STARTED pauses the lesson.
        // STOPPED, ERROR and any other state restart it at the standard path, but only when
        // AppContext.isAllowDownload() is true.
        loadingAdapter.setOnClickListener(new DownLoadsLoadingAdapter.OnClickListener() {

            @Override
            public void stateOnClick(String url, String label, String courseId, String courseName, String courseImg, DownloadState state, int pos) {
                switch (state){
                    case WAITING:
                        break;
                    case STARTED:
                        // The DownloadInfo is re-read from the database by course id and indexed
                        // with pos, so pos must be the lesson's index in the order
                        // getDownloadLessionsByCourseId returns.
                        DownloadManager.getInstance(AppContext.getUserInfo().getUserId()).stopDownload(downloadManager.getDownloadLessionsByCourseId(courseId).get(pos));
                        break;
                    case STOPPED:
                        if(AppContext.isAllowDownload()) {
                            if (!TextUtils.isEmpty(url)) {
                                String downloadFormat = url.substring(url.lastIndexOf("."), url.indexOf("?"));
                                try {
                                    DownloadManager.getInstance(AppContext.getUserInfo().getUserId())
                                            .startDownload(url, label, "/sdcard/yanbaba/video/" + String.format(downPathFormat, AppContext.getUserInfo().getUserId()) + label + downloadFormat,
                                                    AppContext.getUserInfo().getUserId(), true, false,
                                                    courseId, courseName, courseImg, null);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            showToast("您未允许在非wifi环境下载");
                        }
                        break;
                    case FINISHED:
                        break;
                    case ERROR:
                        if(AppContext.isAllowDownload()) {
                            if (!TextUtils.isEmpty(url)) {
                                String downloadFormat = url.substring(url.lastIndexOf("."), url.indexOf("?"));
                                try {
                                    DownloadManager.getInstance(AppContext.getUserInfo().getUserId())
                                            .startDownload(url, label, "/sdcard/yanbaba/video/" + String.format(downPathFormat, AppContext.getUserInfo().getUserId()) + label + downloadFormat,
                                                    AppContext.getUserInfo().getUserId(), true, false,
                                                    courseId, courseName, courseImg, null
                                            );
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            showToast("您未允许在非wifi环境下载");
                        }
                        break;
                    default:
                        if(AppContext.isAllowDownload()) {
                            if (!TextUtils.isEmpty(url)) {
                                String downloadFormat = url.substring(url.lastIndexOf("."), url.indexOf("?"));
                                try {
                                    DownloadManager.getInstance(AppContext.getUserInfo().getUserId())
                                            .startDownload(url, label, "/sdcard/yanbaba/video/" + String.format(downPathFormat, AppContext.getUserInfo().getUserId()) + label + downloadFormat,
                                                    AppContext.getUserInfo().getUserId(), true, false,
                                                    courseId, courseName, courseImg, null
                                            );
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            showToast("您未允许在非wifi环境下载");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Binds the views and routes both tab headers and both bar buttons to onClick; the bar starts
     * out reading 全选 and 删除(0).
     */
    private void initView(){
        setBack();
        setTitleText("下载");
        //默认动作标题
        setRightIcon(R.mipmap.ic_edit_title);
        lvDown = (ListView)findViewById(R.id.lv_down);
        lvLoading = (ListView)findViewById(R.id.lv_loading);
        llDo = (LinearLayout)findViewById(R.id.ll_do);
        btSelectAll = (Button)findViewById(R.id.bt_select_all);
        btDelete = (Button)findViewById(R.id.bt_delete);
        btSelectAll.setText("全选");
        btDelete.setText(String.format(delFormat, 0));
        llLeft = (LinearLayout)findViewById(R.id.ll_left);
        llRight = (LinearLayout)findViewById(R.id.ll_right);
        tvLeft = (TextView)findViewById(R.id.tv_left);
        tvRight = (TextView)findViewById(R.id.tv_right);
        tvLeftLine = (TextView)findViewById(R.id.tv_left_line);
        tvRightLine = (TextView)findViewById(R.id.tv_right_line);
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);
        btSelectAll.setOnClickListener(this);
        btDelete.setOnClickListener(this);
    }

    /**
     * The right title icon toggles edit mode, and the tab headers switch tabs only outside edit
     * mode. The two bar buttons change meaning with isDown.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_left:
                if(!isEdit) {
                    setTopShow(true);
                }
                break;
            case R.id.ll_right:
                if(!isEdit) {
                    // Restarts polling only if it had stopped, which happens after editing on the
                    // finished tab, so two loops never run at once.
                    if (!isRefresh) {
                        isRefresh = true;
                        mHandler.sendEmptyMessage(REFRESH);
                    }
                    setTopShow(false);
                }
                break;
            case R.id.bt_select_all:
                if(isDown){
                    // Toggles between checking and clearing every lesson, then recounts through
                    // setDownSelectNum so the delete label matches the adapter's data.
                    if(isSelectDown){
                        downAdapter.setSelectAll(false);
                        btSelectAll.setText("全选");
                        btDelete.setText(String.format(delFormat, setDownSelectNum()));
                    }else{
                        downAdapter.setSelectAll(true);
                        btSelectAll.setText("已全选");
                        btDelete.setText(String.format(delFormat, setDownSelectNum()));
                    }
                    isSelectDown = !isSelectDown;
                }else{
                    stopAllLoading();
                }
                break;
            case R.id.bt_delete:
                // Besides counting, setDownSelectNum copies the adapter's array into
                // downListArray, so the loop below walks the rows the user actually checked.
                setDownSelectNum();
                if(isDown){
                    if(setDownSelectNum() == 0){
                        showToast("请先选择删除的文件");
                    }else{
                        // Each checked lesson has its file and database record removed and is
                        // marked isDelete, so deleteJson can then prune it and any course left
                        // empty.
                        for(int i = 0; i < downListArray.length(); i++){
                            for(int j = 0; j < downListArray.optJSONObject(i).optJSONArray("info").length(); j++){
                                if(downListArray.optJSONObject(i).optJSONArray("info").optJSONObject(j).optBoolean("isCheck")){
                                    String id = downListArray.optJSONObject(i).optJSONArray("info").optJSONObject(j).optString("id");
                                    deleteItemFile(i, j, id, downListArray.optJSONObject(i).optJSONArray("info").optJSONObject(j).optString("fileSavePath"));
                                }
                            }
                        }
                        downAdapter.setData(deleteJson(), false);
                        // When no checked lesson remains, the bar closes and edit mode ends;
                        // otherwise the label shows the remaining count.
                        if(setDownSelectNum() == 0) {
                            llDo.setVisibility(View.GONE);
                            isEdit = false;
                        }else{
                            btDelete.setText(String.format(delFormat, setDownSelectNum()));
                        }
                        showToast("文件已删除");
                    }
                }else {
                    startAllLoading();
                }
                break;
            case R.id.right_icon:
                if(isDown){
                    // On the finished tab, edit mode is offered only when at least one finished
                    // course exists, and leaving it calls initDownData to drop the check marks.
                    // Either way, any audio playing through AudioActivity.musicService is stopped,
                    // and the shared play path and status are reset.
                    if(downListArray.length() != 0) {
                        btSelectAll.setText("全选");
                        btDelete.setText(String.format(delFormat, 0));
                        if (isEdit) {
                            llDo.setVisibility(View.GONE);
                            downAdapter.setSelect(false);
                            downAdapter.setSelectAll(false);
                            initDownData();
                            if (!isRefresh) {
                                isRefresh = true;
                                mHandler.sendEmptyMessage(REFRESH);
                            }
                        } else {
                            llDo.setVisibility(View.VISIBLE);
                            downAdapter.setSelect(true);
                        }
                        isEdit = !isEdit;
                        if (AudioActivity.musicService != null) {
                            AudioActivity.musicService.stopMusic();
                            ConstansStr.PLAY_AUDIO_PATH = "";
                            ConstansStr.PLAY_AUDIO_STATUS = 0;
                        }
                    }
                }else{
                    // On the loading tab, the bar buttons are relabelled 全部暂停 and 全部开始 and are
                    // shown only while unfinished lessons exist.
                    if(loadingListArray.length() != 0) {
                        btSelectAll.setText("全部暂停");
                        btDelete.setText("全部开始");
                        if (isEdit) {
                            llDo.setVisibility(View.GONE);
                        } else {
                            llDo.setVisibility(View.VISIBLE);
                        }
                        isEdit = !isEdit;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selects a tab: true highlights the left header and shows the finished list, false highlights
     * the right header and shows the loading list. isDown is updated last, so onClick and the loop
     * see the new tab.
     */
    private void setTopShow(boolean isShow){
        if(isShow){
            tvLeftLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            tvLeft.setTextColor(getResources().getColor(R.color.bg_blue));
            tvRightLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvRight.setTextColor(getResources().getColor(R.color.tv_3));
            lvDown.setVisibility(View.VISIBLE);
            lvLoading.setVisibility(View.GONE);
        }else{
            tvLeftLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvLeft.setTextColor(getResources().getColor(R.color.tv_3));
            tvRightLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            tvRight.setTextColor(getResources().getColor(R.color.bg_blue));
            lvDown.setVisibility(View.GONE);
            lvLoading.setVisibility(View.VISIBLE);
        }
        isDown = isShow;
    }

    /**
     * Resumes every lesson that is neither FINISHED nor STARTED, skipping any whose target file
     * already exists. When downloading is not allowed off wifi, nothing is started and a toast is
     * shown.
     */
    private void startAllLoading(){
        if(AppContext.isAllowDownload()) {
            List<DbModel> courses = downloadManager.getDownloadCourseByCourseId(AppContext.getUserInfo().getUserId());
            if (courses != null) {
                for (int i = 0; i < courses.size(); i++) {
                    String courseId = courses.get(i).getString("courseId");
                    String courseName = courses.get(i).getString("courseName");
                    String courseCover = courses.get(i).getString("courseCover");
                    List<DownloadInfo> info = downloadManager.getDownloadLessionsByCourseId(courses.get(i).getString("courseId"));
                    if (info != null) {
                        for (int j = 0; j < info.size(); j++) {
                            if (info.get(j).getState() != DownloadState.FINISHED && info.get(j).getState() != DownloadState.STARTED) {
                                String label = info.get(j).getLabel();
                                String url = info.get(j).getUrl();
                                String downLoadFormat = url.substring(url.lastIndexOf("."), url.indexOf("?"));
                                String path = "/sdcard/yanbaba/video/" + String.format(downPathFormat, AppContext.getUserInfo().getUserId()) + label + downLoadFormat;
                                File file = new File(path);
                                if (!file.exists()) {
                                    try {
                                        DownloadManager.getInstance(AppContext.getUserInfo().getUserId())
                                                .startDownload(url, label, path,
                                                        AppContext.getUserInfo().getUserId(), true, false,
                                                        courseId, courseName, courseCover, null);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            showToast("您未允许在非wifi环境下载");
        }
    }

    /**
     * Pauses every lesson that is neither FINISHED nor already STOPPED. Each stop re-reads the
     * course's lessons and picks index j, so it relies on the list order staying the same between
     * reads.
     */
    private void stopAllLoading(){
        List<DbModel> courses = downloadManager.getDownloadCourseByCourseId(AppContext.getUserInfo().getUserId());
        if(courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                String courseId = courses.get(i).getString("courseId");
                List<DownloadInfo> info = downloadManager.getDownloadLessionsByCourseId(courses.get(i).getString("courseId"));
                if(info != null) {
                    for (int j = 0; j < info.size(); j++) {
                        if (info.get(j).getState() != DownloadState.FINISHED && info.get(j).getState() != DownloadState.STOPPED) {
                            DownloadManager.getInstance(AppContext.getUserInfo().getUserId())
                                    .stopDownload(downloadManager.getDownloadLessionsByCourseId(courseId).get(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * Prunes downListArray in place. It removes the first empty course or the first lesson marked
     * isDelete, then recurses to scan again from the start and breaks out, because the removal
     * shifted the indices. Example: course A with [x marked, y] and course B with [z marked] need
     * three removals (x, then z, then the emptied B) and a final clean pass, leaving only A with
     * y.
     */
    private JSONArray deleteJson(){
        try {
            for (int i = 0; i < downListArray.length(); i++) {
                if (downListArray.optJSONObject(i).optJSONArray("info").length() == 0) {
                    JsonUtil.removeJsonArray(downListArray, i);
                    deleteJson();
                    break;
                } else {
                    for (int j = 0; j < downListArray.optJSONObject(i).optJSONArray("info").length(); j++) {
                        if (downListArray.optJSONObject(i).optJSONArray("info").optJSONObject(j).optBoolean("isDelete")) {
                            JsonUtil.removeJsonArray(downListArray.optJSONObject(i).optJSONArray("info"), j);
                            deleteJson();
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception is logged, and the array is returned as far as it was pruned.
            e.printStackTrace();
        }
        return downListArray;
    }

    /**
     * Derives the file name from the saved path. For /sdcard/yanbaba/video/42/Intro.mp4, the part
     * from the last slash on is /Intro.mp4, which gives Intro.mp4. That name is passed to
     * deleteFile for the user's folder. The
     * row is then marked isDelete, and the database record whose id, as a string, equals id is
     * removed.
     */
    private void deleteItemFile(int pos1, int pos2, String id, String path){
        String pathPart = path.substring(path.lastIndexOf("/"));
        String fileName = pathPart.substring(1, pathPart.length());
        deleteFile("/sdcard/yanbaba/video/" + AppContext.getUserInfo().getUserId() + "/", fileName);
        try {
            downListArray.optJSONObject(pos1).optJSONArray("info").optJSONObject(pos2).put("isDelete", true);
            List<DownloadInfo> info = downloadManager.getDownloadLessionsByCourseId(downListArray.optJSONObject(pos1).optString("courseId"));
            for(int i = 0; i < info.size(); i++){
                String infoId = String.valueOf(info.get(i).getId());
                if(infoId.equals(id)){
                    downloadManager.removeDownload(info.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks the given folder recursively and deletes every file whose name equals path, the file
     * name passed in, such as Intro.mp4. Any exception while listing or
     * deleting is logged, and the walk of that branch stops.
     */
    private void deleteFile(String fileUrl, String path){
        String fileSavePath = new File(fileUrl).getAbsolutePath();
        if(!TextUtils.isEmpty(fileSavePath)){
            try {
                File file = new File(fileSavePath);
                if(file.isDirectory()){
                    File[] files = file.listFiles();
                    for(File f : files){
                        deleteFile(f.getAbsolutePath(), path);
                    }
                }else{
                    if(file.getName().equals(path))
                    file.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts checked lessons across all courses, after first replacing downListArray with the
     * adapter's current array, so every call also syncs the activity's copy. It returns 0 for an
     * empty list.
     */
    private int setDownSelectNum(){
        downListArray = downAdapter.getData();
        int num = 0;
        for(int i = 0; i < downListArray.length(); i++){
            for(int j = 0; j < downListArray.optJSONObject(i).optJSONArray("info").length(); j++){
                if(downListArray.optJSONObject(i).optJSONArray("info").optJSONObject(j).optBoolean("isCheck")){
                    num ++;
                }
            }
        }
        return num;
    }

    /**
     * Sets isExit so that a REFRESH already queued sends STOP_REFRESH instead of rebuilding,
     * ending the loop. It also removes the activity from SysApplication's list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isExit = true;
        SysApplication.getInstance().removeActivity(this);
    }
}
