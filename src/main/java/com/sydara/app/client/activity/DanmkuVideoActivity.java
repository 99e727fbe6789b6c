/*
 * Plays a course video stream with an overlaid bullet-comment layer and joins a matching chat room
 * so viewers can send and see messages beside the video. Setup reads course details from the
 * launching intent, configures the player, asks the server whether the course is live and joins
 * the chat room on a background thread. Network and chat callbacks hand their results to the
 * main-thread handler or to runOnUiThread, which update the chat list, heart animation, countdown
 * panel and online count. Lifecycle methods pair listener registration with removal and pause,
 * resume or release the player.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.video.DanmakuVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.view.CountDownLeanerlayout;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.DanmkuChateAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.ColorUtil;
import com.sydara.app.client.util.ShareUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.gsy.video.listener.SampleListener;
import dev.mirror.library.android.util.DateUtil;
import dev.mirror.library.android.view.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tyrantgit.widget.HeartLayout;

/**
 * Acts as its own click listener for the bottom bar buttons and as the chat message listener
 * registered in onResume.
 */
public class DanmkuVideoActivity extends BaseActivity implements  View.OnClickListener,EMMessageListener{

    private ImageView mImgBackVideo;
    private DanmakuVideoPlayer danmakuVideoPlayer;
    private OrientationUtils orientationUtils;
    private ImageView imgSendMsg;
    private ImageView imgBackMsg;
    private ImageView imgOpenMsg;
    private ImageView imgLikeMsg;
    private EditText etInputMsg;
    private ImageView imgBigMsg;
    private ImageView imgShareMsg;
    private ListView lvChate;
    private HeartLayout hvHeart;

    /**
     * Backing list shared with chatAdapter, so every line appended here shows in lvChate after
     * notifyDataSetChanged.
     */
    private List<String> chatData = new ArrayList<>();
    private DanmkuChateAdapter chatAdapter;
    /**
     * What-codes for the handler below; each names the main-thread update it triggers.
     */
    private final int GET_ChAT_DATA = 100;
    private final int SEND_HEART = 101;
    private final int GET_DATA = 102;
    private final int INIT_HUAN_XIN = 103;

    private CircleImageView imgTeacherHeader;
    /**
     * Online count shown in tvOnline, seeded from the room's member count after joining and then
     * adjusted by join and exit events.
     */
    private int chatNum = 0;
    private TextView tvTeacherName;
    private TextView tvVenderName;
    private String teacherHead = "";
    private String teacherName = "";
    private String venderName = "";
    private String courseImage = "";
    private String courseId = "";
    private String liveUrl = "";
    /**
     * Passed in by the launcher; only the value 0 lets the user send chat messages.
     */
    private int mLiveStatus = -1;
    private String courseName = "";
    /**
     * 0 means the teacher is not followed; the follow button label and which request it sends both
     * follow this value.
     */
    private int isAttention = 0;
    private TextView tvAttention;
    private String lessonDate = "";
    private String chatroomId = "";
    /**
     * One pattern serves both lessonDate and the current time string, so the two parse the same
     * way before their millisecond values are subtracted.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String teacherId = "";
    private TextView tvOnline;
    private EMMessageListener mMessageListener;
    /**
     * Format for the online count; initData fills it with 5 before any room data arrives.
     */
    private String format = "%d人";
    /**
     * Set in onPause and cleared in onResume; onConfigurationChanged ignores rotation while it is
     * true.
     */
    private boolean isPause;
    /**
     * Holds the IsLive value from the last checkIsLive reply; 1 hides the countdown panel.
     */
    private int isLive = 0;
    /**
     * Becomes true only once the player reports it is prepared; rotation handling and player
     * release in onDestroy depend on it.
     */
    private boolean isPlay;
    /**
     * Set after the share popup opens so onResume restarts playback when the user comes back.
     */
    private boolean isShare = false;
    /**
     * Set when the user taps refresh on the countdown; later countdown updates then skip the
     * start-time check.
     */
    private boolean isCourseRefresh = false;
    /**
     * Limits the retry after chat error 201 to one delayed attempt for the activity's lifetime.
     */
    private boolean isInitHuanXin = false;
    private EMChatRoomChangeListener mRoomChangeListener;


    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread; callbacks from other threads post here to touch views safely.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_ChAT_DATA:
                    // Empty strings are not appended, but the list is still refreshed below.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        chatData.add((String) msg.obj);
                    }
                    // The adapter is created lazily on the first chat update and reused
                    // afterwards.
                    if (chatAdapter == null) {
                        chatAdapter = new DanmkuChateAdapter(self, chatData);
                        lvChate.setAdapter(chatAdapter);
                    }
                    // ListView only lays out again when stack-from-bottom changes, so clearing it
                    // first and setting it again forces the list to anchor on the newest line.
                    if (lvChate.isStackFromBottom()) {
                        lvChate.setStackFromBottom(false);
                    }
                    lvChate.setStackFromBottom(true);
                    lvChate.invalidate();
                    chatAdapter.notifyDataSetChanged();
                    break;
                case SEND_HEART:
                    // Posting to the heart view runs the animation after any pending layout of
                    // that view.
                    hvHeart.post(new Runnable() {
                        @Override
                        public void run() {
                            hvHeart.addHeart(ColorUtil.randomColor());
                        }
                    });
                    break;
                case GET_DATA:
                    Date startTime = null;
                    Date curTime = null;
                    try {
                        // Both times go through sdf; a ParseException from either one skips every
                        // countdown change below.
                        startTime = sdf.parse(lessonDate);
                        curTime = sdf.parse(DateUtil.getStringDate());
                        if (isLive == 1) {
                            danmakuVideoPlayer.getViewCountDown().setVisibility(View.GONE);
                        } else {
                            // After a user refresh the countdown restarts without comparing times,
                            // so a start time already passed gives a negative duration.
                            if (isCourseRefresh) {
                                danmakuVideoPlayer.getViewCountDown().setVisibility(View.VISIBLE);
                                danmakuVideoPlayer.getViewCountDown().setTitle("直播倒计时");
                                // Duration is start minus now in milliseconds; for a lesson at
                                // 10:00:00 and a current time of 09:30:00 this is 1,800,000.
                                danmakuVideoPlayer.getViewCountDown().startCountDown(startTime.getTime() - curTime.getTime());
                                danmakuVideoPlayer.getViewCountDown().setOnRefreshClickListener(new CountDownLeanerlayout.OnRefreshClickListener() {
                                    @Override
                                    public void refreshOnclick() {
                                        isCourseRefresh = true;
                                        checkIsLive();
                                    }
                                });
                            } else {
                                // Without a refresh, a future start shows the countdown and a
                                // start at or before now shows the ended title with count and
                                // refresh hidden.
                                if(startTime.getTime() > curTime.getTime()){
                                    danmakuVideoPlayer.getViewCountDown().setVisibility(View.VISIBLE);
                                    danmakuVideoPlayer.getViewCountDown().setTitle("直播倒计时");
                                    danmakuVideoPlayer.getViewCountDown().startCountDown(startTime.getTime() - curTime.getTime());
                                    danmakuVideoPlayer.getViewCountDown().setOnRefreshClickListener(new CountDownLeanerlayout.OnRefreshClickListener() {
                                        @Override
                                        public void refreshOnclick() {
                                            isCourseRefresh = true;
                                            checkIsLive();
                                        }
                                    });
                                }else {
                                    danmakuVideoPlayer.getViewCountDown().setVisibility(View.VISIBLE);
                                    danmakuVideoPlayer.getViewCountDown().setTitle("直播已经结束");
                                    danmakuVideoPlayer.getViewCountDown().getTvCountDown().setVisibility(View.GONE);
                                    danmakuVideoPlayer.getViewCountDown().getTvRefresh().setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                // Delayed retry queued after chat error 201; the flag set first stops a second
                // failure from queuing another.
                case INIT_HUAN_XIN :
                    isInitHuanXin = true;
                    intoLiveRoom();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because initData writes into the views, and initData
        // must set chatroomId before intoLiveRoom reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danmaku_layout);
        mMessageListener = this;
        initView();
        initData();
        intoLiveRoom();
        hideSoftInputView();
    }

    /**
     * Returns without joining when the user is not logged in or no chat room id was passed;
     * onDestroy leaves the room under the same two checks.
     */
    private void intoLiveRoom() {
        if(AppContext.isUserLogin == -1){
            return;
        }
        if(TextUtils.isEmpty(chatroomId)){
            return;
        }
        // Registration and the join request run off the main thread; the success callback moves
        // back to the UI thread before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registration with the chat service precedes the join, so the join request runs
                // after it.
                registerHuanXin(AppContext.userInfo.getUserId());
                EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, new EMValueCallBack<EMChatRoom>() {
                    @Override
                    public void onSuccess(final EMChatRoom emChatRoom) {
                        DanmkuVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the online count never shows fewer than 5 people
                                chatNum = emChatRoom.getMemberCount();
                                // A count of 6 or more shows as is; any member count below 6 shows
                                // 5.
                                if(chatNum < 6){
                                    chatNum = 5;
                                }
                                tvOnline.setText(chatNum + "人");

                                // Any listener from an earlier join is removed first so a retried
                                // join does not leave two listeners updating chatNum.
                                if (mRoomChangeListener != null) {
                                    EMClient.getInstance().chatroomManager().removeChatRoomListener(mRoomChangeListener);
                                }
                                mRoomChangeListener = new EMChatRoomChangeListener() {
                                    @Override
                                    public void onChatRoomDestroyed(String roomId, String roomName) {

                                    }

                                    @Override
                                    public void onMemberJoined(String roomId, String participant) {
                                        DanmkuVideoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Adds one per join; from the floor of 5 the first
                                                // join shows 6.
                                                chatNum = chatNum + 1;
                                                if(chatNum < 6){
                                                    chatNum = 5;
                                                }
                                                tvOnline.setText(chatNum + "人");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onMemberExited(String roomId, String roomName, String participant) {
                                        DanmkuVideoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Counts below 6 stay at 5 and higher counts drop by
                                                // one, so 6 falls to 5 and never lower.
                                                if(chatNum < 6){
                                                    chatNum = 5;
                                                }else {
                                                    chatNum = chatNum - 1;
                                                }
                                                tvOnline.setText(chatNum + "人");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onRemovedFromChatRoom(String roomId, String roomName, String participant) {

                                    }

                                    @Override
                                    public void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime) {

                                    }

                                    @Override
                                    public void onMuteListRemoved(String chatRoomId, List<String> mutes) {

                                    }

                                    @Override
                                    public void onAdminAdded(String chatRoomId, String admin) {

                                    }

                                    @Override
                                    public void onAdminRemoved(String chatRoomId, String admin) {

                                    }

                                    @Override
                                    public void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {

                                    }
                                };
                                EMClient.getInstance().chatroomManager().addChatRoomChangeListener(mRoomChangeListener);

                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Only error 201 schedules a retry, two seconds later through
                        // INIT_HUAN_XIN; other errors leave the room unjoined.
                        if(i == 201){
                            if(isInitHuanXin == false){
                                handler.sendEmptyMessageDelayed(INIT_HUAN_XIN,2000);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads every course value from the intent extras; the vendor line uses the key venderInfo and
     * the chat room id the key chatroom.
     */
    private void initData() {
        teacherHead = getIntent().getStringExtra("teacherHead");
        teacherName = getIntent().getStringExtra("teacherName");
        venderName = getIntent().getStringExtra("venderInfo");
        courseImage = getIntent().getStringExtra("courseImage");
        courseId = getIntent().getStringExtra("courseId");
        liveUrl = getIntent().getStringExtra("liveUrl");
        mLiveStatus = getIntent().getIntExtra("mLiveStatus", -1);
        courseName = getIntent().getStringExtra("courseName");
        isAttention = getIntent().getIntExtra("isAttention", 0);
        lessonDate = getIntent().getStringExtra("lessonDate");
        chatroomId = getIntent().getStringExtra("chatroom");
        teacherId = getIntent().getStringExtra("teacherId");
        tvOnline.setText(String.format(format, 5));

        AppContext.displayHeaderImage(imgTeacherHeader, teacherHead);
        tvTeacherName.setText(teacherName);
        tvVenderName.setText(venderName);
        // Any non-zero attention value shows the followed label.
        if (isAttention == 0) {
            tvAttention.setText("关注");
        } else {
            tvAttention.setText("已关注");
        }
        String url = liveUrl;

        // The live URL is handed to the player with caching enabled and the course name as title.
        danmakuVideoPlayer.setUp(url, true, null, courseName);

        // The default background shows first and is replaced by the course image only when one was
        // supplied.
        ImageView imageBackView = new ImageView(this);
        imageBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBackView.setImageResource(R.mipmap.bg_default);
        if(!TextUtils.isEmpty(courseImage)){
            AppContext.displayImage(imageBackView,courseImage);
        }
        danmakuVideoPlayer.setThumbImageView(imageBackView);
        resolveNormalVideoUI();

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, danmakuVideoPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // The second call leaves touch gestures off in the normal view; fullscreen touch gestures
        // are also off.
        danmakuVideoPlayer.setIsTouchWiget(true);
        danmakuVideoPlayer.setIsTouchWiget(false);
        danmakuVideoPlayer.setIsTouchWigetFull(false);
        danmakuVideoPlayer.setRotateViewAuto(false);
        danmakuVideoPlayer.setLockLand(false);
        danmakuVideoPlayer.setShowFullAnimation(false);
        danmakuVideoPlayer.setNeedLockFull(true);
        danmakuVideoPlayer.setPlayStatus(0);
        // The fullscreen button and the enlarge button in the bar both rotate through
        // orientationUtils and then open the fullscreen player.
        danmakuVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                danmakuVideoPlayer.startWindowFullscreen(DanmkuVideoActivity.this, true, true);
            }
        });
        danmakuVideoPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                isPlay = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            // Leaving fullscreen returns the screen to portrait through orientationUtils.
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }

            }
        });
        // Runs after the player is configured because the GET_DATA handler writes into the
        // player's countdown view.
        checkIsLive();
        // While the screen is locked, automatic rotation stays off; unlocking turns it back on.
        danmakuVideoPlayer.setLockClickListener(new LockClickListener() {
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
     * Handles the bottom bar buttons and the follow button registered in initView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_send_msg:
                String content = etInputMsg.getText().toString().trim();
                // Blank or whitespace-only input is ignored; any other input is cleared and the
                // keyboard hidden whether or not the message is sent.
                if (!TextUtils.isEmpty(content)) {
                    if(AppContext.isUserLogin == -1){
                        ToastUtils.showToast(self,"登录后才能发言");
                    }else {
                        // Logged-in users can send only when mLiveStatus is 0; otherwise a toast
                        // explains that sending needs a purchase.
                        if(mLiveStatus == 0){
                            sendMsg(content);
                        } else {
                            ToastUtils.showToast(self, "购买之后才能发言");
                        }
                    }
                    etInputMsg.setText("");
                    hideSoftInputView();
                }
                break;
            case R.id.img_back_msg:
                finish();
                break;
            case R.id.img_like_msg:
                likeHeart();
                break;
            case R.id.img_open_msg:
                // The icon is set to the state being switched to, then the flag flips, so a shown
                // layer gets the closed icon and becomes hidden.
                if (danmakuVideoPlayer.mDanmaKuShow) {
                    imgOpenMsg.setImageResource(R.drawable.ic_dan_mu_close);
                } else {
                    imgOpenMsg.setImageResource(R.drawable.ic_dan_mu_open);
                }
                danmakuVideoPlayer.mDanmaKuShow = danmakuVideoPlayer.mDanmaKuShow ? false : true;
                break;
            case R.id.img_big_msg:
                orientationUtils.resolveByClick();
                danmakuVideoPlayer.startWindowFullscreen(DanmkuVideoActivity.this, true, true);
                break;
            case R.id.img_share_msg:
                shareCourse();
                break;
            case R.id.tv_attention :
                // Sends a follow request when not followed and an unfollow request otherwise; the
                // label changes only after the server replies.
                if (isAttention == 0) {
                    addCollect();
                } else {
                    cancelCollect();
                }
                break;
        }
    }

    /**
     * Asks the server whether this course is live and updates the countdown panel from the reply;
     * also called again by the countdown's refresh button.
     */
    public void checkIsLive() {
        // The HTTP client is created on first use and shared by the later requests in this
        // activity.
        if(mHttpClient == null){
            mHttpClient = new AppHttpClient();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id",courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("course/checkIsLive.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    JSONObject json = new JSONObject(data);
                    // optInt gives 0 when IsLive is missing, which the handler treats as not live.
                    isLive = json.optInt("IsLive");
                    // The countdown panel is updated through the handler rather than in this
                    // callback.
                    handler.sendEmptyMessage(GET_DATA);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error 100001 opens a dialog whose left button exits the app and whose right
                // button opens the code login screen with request code 7001; other errors are
                // shown as a toast.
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
     * Heart animation runs through the handler so callers need not be on the main thread.
     */
    public void likeHeart() {
        handler.sendEmptyMessage(SEND_HEART);
    }

    /**
     * Does nothing while the bullet-comment layer is hidden; otherwise the line is added to the
     * local chat list before the send finishes.
     */
    private void sendMsg(String content) {
        if (danmakuVideoPlayer.mDanmaKuShow) {
            // The local echo uses the same nickname-colon-text form as received messages.
            handler.obtainMessage(GET_ChAT_DATA, AppContext.getUserInfo().getNickName() + ":" + content).sendToTarget();
            final EMMessage message = EMMessage.createTxtSendMessage(content,chatroomId);
            message.setChatType(EMMessage.ChatType.ChatRoom);
            // The sender's nickname and logo travel as message attributes; onMessageReceived reads
            // the name back from ybb_user_name.
            message.setAttribute("ybb_user_name",AppContext.getUserInfo().getNickName());
            message.setAttribute("ybb_user_logo",AppContext.getUserInfo().getUserLogoUrl());
            EMClient.getInstance().chatManager().sendMessage(message);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = message;
            handler.sendMessage(msg);
            // Success is logged and posted to the handler; failure shows a toast and leaves the
            // local echo in the list.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.i("DanmkuVideoActivity","send message on success");
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(int i, String s) {
                    Log.i("DanmkuVideoActivity","send message on error " + i + " - " + s);
                    showToast("消息发送失败");
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    /**
     * Looks up every view and wires click handling; must run before initData, which fills these
     * views.
     */
    private void initView() {
        danmakuVideoPlayer = (DanmakuVideoPlayer) findViewById(R.id.danmaku_player);
        mImgBackVideo = (ImageView) findViewById(R.id.img_back_video);
        // The separate back arrow over the video stays hidden; the bar's own back button closes
        // the screen.
        mImgBackVideo.setVisibility(View.GONE);
        imgSendMsg = (ImageView) findViewById(R.id.img_send_msg);
        imgBackMsg = (ImageView) findViewById(R.id.img_back_msg);
        imgOpenMsg = (ImageView) findViewById(R.id.img_open_msg);
        imgLikeMsg = (ImageView) findViewById(R.id.img_like_msg);
        etInputMsg = (EditText) findViewById(R.id.et_input_msg);
        imgBigMsg = (ImageView) findViewById(R.id.img_big_msg);
        imgShareMsg = (ImageView) findViewById(R.id.img_share_msg);
        lvChate = (ListView) findViewById(R.id.lv_chat);
        hvHeart = (HeartLayout) findViewById(R.id.hv_heart);

        imgTeacherHeader = (CircleImageView) findViewById(R.id.img_teacher_header);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvVenderName = (TextView) findViewById(R.id.tv_vender_name);
        tvAttention = (TextView) findViewById(R.id.tv_attention);
        tvOnline = (TextView) findViewById(R.id.tv_online);

        tvAttention.setOnClickListener(this);
        imgSendMsg.setOnClickListener(this);
        imgBackMsg.setOnClickListener(this);
        imgLikeMsg.setOnClickListener(this);
        imgOpenMsg.setOnClickListener(this);
        imgBigMsg.setOnClickListener(this);
        imgShareMsg.setOnClickListener(this);
        // Taps on the player go straight to the player's own click handling.
        danmakuVideoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                danmakuVideoPlayer.onClick(v);
            }
        });

        danmakuVideoPlayer.setPlayStatus(0);
        danmakuVideoPlayer.setOnPartClickListener(new DanmakuVideoPlayer.OnPartClickListener() {
            @Override
            public void onShareClick() {
            }

            @Override
            public void onLikeClick() {
            }
        });
    }

    /**
     * Back first restores portrait, then closes fullscreen if it is open; only when no fullscreen
     * was open does back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Playback pauses before the activity pauses and isPause is set after.
        if (danmakuVideoPlayer != null) {
            danmakuVideoPlayer.onVideoPause();
        }
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInputView();
        // Playback is restarted only after the share popup was opened.
        if(isShare){
            danmakuVideoPlayer.startPlayLogic();
        }
        if (danmakuVideoPlayer != null) {
            danmakuVideoPlayer.onVideoResume();
        }
        isPause = false;
        // Fullscreen shows the bullet-comment layer when it is enabled; the normal view hides it,
        // and the bottom bar is hidden in both cases.
        if (danmakuVideoPlayer.isIfCurrentIsFullscreen()) {
            danmakuVideoPlayer.setBottomShow(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (danmakuVideoPlayer.mDanmaKuShow) {
                        if (!danmakuVideoPlayer.getDanmakuView().isShown()) {
                            danmakuVideoPlayer.getDanmakuView().show();
                        }
                    }
                }
            }).start();
        } else {
            danmakuVideoPlayer.setBottomShow(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (danmakuVideoPlayer.getDanmakuView().isShown()) {
                        danmakuVideoPlayer.getDanmakuView().hide();
                    }
                }
            }).start();
        }
        // The chat listener is added on each resume and the shared flag is set so onStop knows to
        // remove it.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        ConstansStr.HUAN_XIN_RECEIVE_MES = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current player, fullscreen or normal, is released only if playback was ever
        // prepared.
        if (isPlay) {
            getCurPlay().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        // Drops any pending join retry so it cannot run after the activity is gone.
        handler.removeMessages(INIT_HUAN_XIN);
        if (mRoomChangeListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomListener(mRoomChangeListener);
        }
        if(AppContext.isUserLogin == -1){
            return;
        }
        if(TextUtils.isEmpty(chatroomId)){
            return;
        }
        // Leaves the room only under the same login and room-id checks intoLiveRoom used before
        // joining.
        EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
    }

    /**
     * Rotation is acted on only while playing and not paused: landscape opens fullscreen and any
     * other orientation closes it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPlay && !isPause) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!danmakuVideoPlayer.isIfCurrentIsFullscreen()) {
                    danmakuVideoPlayer.startWindowFullscreen(this, true, true);
                    hideSoftInputView();
                }
            } else {
                if (danmakuVideoPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                    hideSoftInputView();
                }
                // Back in portrait the back controls stay hidden and automatic rotation is turned
                // back on.
                if (orientationUtils != null) {
                    mImgBackVideo.setVisibility(View.GONE);
                    danmakuVideoPlayer.getBackButton().setVisibility(View.GONE);
                    orientationUtils.setEnable(true);
                }
            }
        }
    }

    /**
     * Hides the player's own title and back button in the normal view.
     */
    private void resolveNormalVideoUI() {
        danmakuVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        danmakuVideoPlayer.getBackButton().setVisibility(View.GONE);
    }

    /**
     * Returns the fullscreen player when one exists, otherwise the inline player, so release
     * reaches whichever is on screen.
     */
    private GSYVideoPlayer getCurPlay() {
        if (danmakuVideoPlayer.getFullWindowPlayer() != null) {
            return danmakuVideoPlayer.getFullWindowPlayer();
        }
        return danmakuVideoPlayer;
    }

    /**
     * Builds the share link with the current user's id, opens the share popup anchored to the
     * share button and marks the share so onResume restarts playback.
     */
    private void shareCourse() {
        showProgressDialog("正在启用分享");
        String url = null;
        // For a logged-in user with no user info the link stays null.
        if (AppContext.isUserLogin != -1) {
            UserInfo userInfo = AppContext.getUserInfo();
            if (userInfo != null) {
                url = "https://learning-app.example/share/getDistribution.html?userId=" + userInfo.getUserId();
            }
        } else {
            url = "https://learning-app.example/share/getDistribution.html?userId=" + AppContext.userInfo.getUserId();
        }
        ShareUtil.showSharePoup(this,imgShareMsg,url,"我是课代表" + teacherName,"好好学习,天天想上");
        cancelProgressDialog();
        isShare = true;
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // Every message of each batch is shown. The body is cast to a text body, so other
        // message types in this room are not expected here.
        for (final EMMessage message : list) {
            // Text and the sender name from ybb_user_name are read from each message.
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            final String msgContent = body.getMessage();
            String name = (String) message.ext().get("ybb_user_name");
            // In fullscreen the message also goes onto the bullet-comment layer, and the layer is
            // shown first when enabled.
            if(danmakuVideoPlayer.isIfCurrentIsFullscreen()){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (danmakuVideoPlayer.mDanmaKuShow) {
                            if (!danmakuVideoPlayer.getDanmakuView().isShown()) {
                                danmakuVideoPlayer.getDanmakuView().show();
                            }
                        }
                        danmakuVideoPlayer.addDanmaku(true, msgContent);
                    }
                }).start();
            }
            // The chat list gets the message only while the bullet-comment layer is enabled.
            if(danmakuVideoPlayer.mDanmaKuShow){
                handler.obtainMessage(GET_ChAT_DATA, name + ":" + msgContent).sendToTarget();
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    /**
     * Follows the teacher; users who are not logged in get a toast and no request is sent.
     */
    private void addCollect() {
        if(mHttpClient == null){
            mHttpClient = new AppHttpClient();
        }
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                // toType 2 and the teacher id name what is followed; cancelCollect sends the same
                // fields to the cancel address.
                jb.put("toType", 2);
                jb.put("toAttentionId", teacherId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/setUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // Any success reply marks the teacher as followed and shows the server's
                    // message.
                    isAttention = 1;
                    tvAttention.setText("已关注");
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Same handling as checkIsLive: error 100001 offers exit or login, other
                    // errors show as a toast.
                    if(errorCode == 100001){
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
                }
            });
        }
    }

    /**
     * 删除收藏
     */
    private void cancelCollect() {
        // Unfollows the teacher, mirroring addCollect with the cancel address and the opposite
        // result.
        if(mHttpClient == null){
            mHttpClient = new AppHttpClient();
        }
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("toType", 2);
                jb.put("toAttentionId", teacherId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/cancelUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg,int errorCode) {
                    // Any success reply marks the teacher as not followed.
                    isAttention = 0;
                    tvAttention.setText("关注");
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Error 100001 offers exit or code login; other errors show the server's
                    // message.
                    if(errorCode == 100001){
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
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is removed only if onResume added it, and the shared flag is cleared so a
        // second stop does not remove it again.
        if(ConstansStr.HUAN_XIN_RECEIVE_MES){
            EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
            ConstansStr.HUAN_XIN_RECEIVE_MES = false;
        }
    }
}
