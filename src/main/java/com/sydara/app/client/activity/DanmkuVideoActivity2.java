/*
 * Plays a course's live stream in a player that can overlay scrolling chat text, next to a chat
 * room whose messages also fill a list. initData reads the course from Intent extras and sets up
 * the player, then checkIsLive asks the server whether the course is live and posts GET_DATA, so
 * the main-thread handler shows no banner, a countdown or an ended notice. Chat joins through a
 * chain: intoLiveRoom logs in on a new thread, the HXLoginListener set in onCreate joins the room,
 * and the join callback installs a member listener that posts ROOM_NUM counts. Incoming text
 * reaches onMessageReceived only while the message listener is registered, from onResume until
 * onStop. Outgoing text is shown in the list before it is sent.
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
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tyrantgit.widget.HeartLayout;

/**
 * @explain 直播播放
 */
public class DanmkuVideoActivity2 extends BaseActivity implements View.OnClickListener, EMMessageListener {

    /**
     * Backing list for lvChate. Every append goes through the GET_ChAT_DATA case of the handler,
     * and the adapter is built over this same list instance, so notifyDataSetChanged picks up new
     * lines without the list being reassigned.
     */
    private List<String> chatData = new ArrayList<>();//总消息列表
    /**
     * Player for both the stream and the chat overlay. Its public mDanmaKuShow flag also decides
     * whether chat lines are sent, listed or overlaid at all.
     */
    private
    DanmakuVideoPlayer danmakuVideoPlayer;

    /**
     * Hidden in initView and hidden again whenever the screen returns to portrait in
     * onConfigurationChanged.
     */
    private ImageView mImgBackVideo;
    private LinearLayout mTopLay;

    /**
     * Toggle icon for the overlay. Clicks on both img_open_msg and img_danmu_msg update this
     * view's image, not imgOpenMsg's.
     */
    private
    ImageView mDanMuImageView;
    /**
     * Created in initData with the sensor rotation off. onPrepared turns it on once playback
     * starts, and the lock listener turns it off while the player is locked.
     */
    private OrientationUtils orientationUtils;
    /*是否播放了*/
    private boolean isPlay;
    /*是否暂停了*/
    private boolean isPause;

    /*老师头像*/
    private CircleImageView imgTeacherHeader;
    /*老师名称*/
    private TextView tvTeacherName;
    /*代理人*/
    private TextView tvVenderName;
    /*已关注*/
    private TextView tvAttention;
    /*在线人数*/
    private TextView tvOnline;
    /*发送*/
    private ImageView imgSendMsg;
    /*返回*/
    private ImageView imgBackMsg;
    /**
     * The left_icon view. Clicking it finishes the activity, the same as the img_back_msg view.
     */
    private ImageView mBackView;
    /*弹幕开启*/
    private ImageView imgOpenMsg;
    /*点赞*/
    private ImageView imgLikeMsg;
    /*全屏*/
    private ImageView imgBigMsg;
    /*分享*/
    private ImageView imgShareMsg;
    /*发言内容*/
    private EditText etInputMsg;
    /**
     * Chat list. Its adapter is created lazily by the first GET_ChAT_DATA message.
     */
    private ListView lvChate;
    /**
     * Stays null until the first GET_ChAT_DATA message arrives, which builds it over chatData and
     * attaches it to lvChate.
     */
    private DanmkuChateAdapter chatAdapter;
    /**
     * Heart animation view. Each SEND_HEART message adds one heart.
     */
    private HeartLayout hvHeart;

    /**
     * Set to this activity in onCreate, so the same reference is added in onResume and removed in
     * onStop.
     */
    private EMMessageListener mMessageListener;
    /**
     * Member listener for the currently joined room. Each successful join replaces it, and
     * onDestroy unregisters it.
     */
    private EMChatRoomChangeListener mRoomChangeListener;
    /**
     * Handler what-codes. ROOM_NUM, which is 200, is declared further down beside intoLiveRoom.
     */
    private final int GET_ChAT_DATA = 100;
    private final int SEND_HEART = 101;
    private final int GET_DATA = 102;
    private final int INIT_HUAN_XIN = 103;


    /*聊天室人数*/
    private int chatNum = 0;
    /*老师头像*/
    private String teacherHead = "";
    /*老师名称*/
    private String teacherName = "";
    /*代理商*/
    private String venderName = "";
    /*课程图片*/
    private String courseImage = "";
    /*当前课程Id*/
    private String courseId = "";
    /*直播链接*/
    private String liveUrl = "";
    /*是否收费*/
    private int mLiveStatus = -1;
    /*课程名称*/
    private String courseName = "";
    /*是否关注*/
    private int isAttention = 0;
    /*开播时间*/
    private String lessonDate = "";
    /*聊天室id*/
    private String chatroomId = "";
    /**
     * Parses both lessonDate and DateUtil.getStringDate() in GET_DATA. If either string doesn't
     * match this pattern, the ParseException skips the whole countdown update.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /*老师id*/
    private String teacherId = "";
    /**
     * Online count label, for example String.format(format, 7) gives "7人".
     */
    private String format = "%d人";

    /**
     * Created during field initialization on the main thread, so handleMessage runs there. Chat
     * SDK callbacks and worker threads post to it when they need to touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The codes 1 and 2 sent from sendMsg have no case here, so those
            // messages arrive and are dropped without effect.
            switch (msg.what) {
                // msg.obj is the boxed chatNum Integer, which is what the %d in format expects.
                case ROOM_NUM:
                    tvOnline.setText(String.format(format, msg.obj));
                    break;
                // An empty or null text adds nothing but still refreshes the list. On the first
                // message it builds the adapter instead.
                case GET_ChAT_DATA:
                    //添加聊天信息
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        chatData.add((String) msg.obj);
                    }
                    if (chatAdapter == null) {
                        chatAdapter = new DanmkuChateAdapter(self, chatData);
                        lvChate.setAdapter(chatAdapter);
                    } else {
                        chatAdapter.notifyDataSetChanged();
                    }
                    break;
                // The heart is added inside a post on hvHeart itself, and each tap gets a random
                // color. Nothing is sent to the room.
                case SEND_HEART:
                    //赠送赞👍
                    hvHeart.post(new Runnable() {
                        @Override
                        public void run() {
                            hvHeart.addHeart(ColorUtil.randomColor());
                        }
                    });
                    break;
                // The server's isLive and the lessonDate start time choose what the countdown view
                // shows. The start and the current time are parsed with the same pattern so that
                // their millisecond difference is the countdown length.
                case GET_DATA:
                    try {
                        /*开播时间*/
                        Date mDBegin = sdf.parse(lessonDate);
                        /*现在时间*/
                        Date curDate = sdf.parse(DateUtil.getStringDate());
                        // Live now: hide the countdown entirely.
                        if (isLive == 1) {
                            danmakuVideoPlayer.getViewCountDown().setVisibility(View.GONE);
                        } else {
                            // After the user has tapped refresh once, the countdown is shown with
                            // begin minus now even if the start has passed, so that difference can
                            // be zero or negative.
                            if (isCourseRefresh) {
                                danmakuVideoPlayer.getViewCountDown().setVisibility(View.VISIBLE);
                                danmakuVideoPlayer.getViewCountDown().setTitle("直播倒计时");
                                danmakuVideoPlayer.getViewCountDown().startCountDown(mDBegin.getTime() - curDate.getTime());
                                danmakuVideoPlayer.getViewCountDown().setOnRefreshClickListener(new CountDownLeanerlayout.OnRefreshClickListener() {
                                    @Override
                                    public void refreshOnclick() {
                                        // Keeps the next GET_DATA on the countdown path even after
                                        // the start time has passed, instead of showing the ended
                                        // notice.
                                        isCourseRefresh = true;
                                        checkIsLive();
                                    }
                                });
                            } else {
                                // Start in the future, for example a start of 20:00:00 and a
                                // current time of 19:30:00 gives startCountDown(1800000).
                                if (mDBegin.getTime() > curDate.getTime()) {
                                    danmakuVideoPlayer.getViewCountDown().setVisibility(View.VISIBLE);
                                    danmakuVideoPlayer.getViewCountDown().setTitle("直播倒计时");
                                    danmakuVideoPlayer.getViewCountDown().startCountDown(mDBegin.getTime() - curDate.getTime());
                                    danmakuVideoPlayer.getViewCountDown().setOnRefreshClickListener(new CountDownLeanerlayout.OnRefreshClickListener() {
                                        @Override
                                        public void refreshOnclick() {
                                            isCourseRefresh = true;
                                            checkIsLive();
                                        }
                                    });
                                } else {
                                    // Start already passed and not live: show the ended title with
                                    // both the countdown text and the refresh button hidden, so no
                                    // further check can be triggered from here.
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
                // Scheduled only by the delayed retry in the join onError path. Setting
                // isInitHuanXin first means a second failure with code 201 schedules no further
                // retry.
                case INIT_HUAN_XIN:
                    //已初始化完成环信
                    isInitHuanXin = true;
                    intoLiveRoom();
                    break;
            }
        }
    };
    /*是否直播*/
    private int isLive = 0;
    /**
     * Set by shareCourse and never cleared, so every later onResume calls startPlayLogic.
     */
    private boolean isShare = false;
    /*是否刷新课程*/
    private boolean isCourseRefresh = false;
    /*是否初始化*/
    private boolean isInitHuanXin = false;

    /**
     * initView must run before initData, because initData writes into the views it finds. The
     * login listener must be assigned before intoLiveRoom starts the login thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danmaku_layout2);
        mMessageListener = this;
        initView();
        initData();
        hideSoftInputView();
        // Assigned before intoLiveRoom starts its login thread, so the login callback makes the
        // chat room join below.
        mHXLoginListener = new HXLoginListener() {
            @Override
            public void onHXLoginSuccess() {
                // Joins the room id taken from the "chatroom" extra. The callbacks below run
                // outside the main thread, which is why every count change goes through the
                // handler.
                EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, new EMValueCallBack<EMChatRoom>() {
                    @Override
                    public void onSuccess(EMChatRoom value) {
                        System.out.println("加入聊天室成功");
                        // The count floor is 5, for example 3 members shows 5 and 8 members shows
                        // 8.
                        chatNum = value.getMemberCount();
                        /*默认值5*/
                        if (chatNum < 6) {
                            chatNum = 5;
                        }
                        // The count is posted to the handler because only the main thread may set
                        // tvOnline's text.
                        Message message = new Message();
                        message.what = ROOM_NUM;
                        message.obj = chatNum;
                        handler.sendMessage(message);
                        // The listener is registered only after a successful join; a later
                        // successful join replaces it, and onDestroy removes it.
                        if (mRoomChangeListener != null) {
                            EMClient.getInstance().chatroomManager().removeChatRoomListener(mRoomChangeListener);
                        }
                        // Only the join, exit and mute/admin callbacks exist here, and only member
                        // join and exit change chatNum.
                        mRoomChangeListener = new EMChatRoomChangeListener() {
                            @Override
                            public void onChatRoomDestroyed(String roomId, String roomName) {
                            }

                            @Override
                            public void onMemberJoined(String roomId, String participant) {
                                // Join from the floor: 5 becomes 6. The floor check below then
                                // leaves it unchanged, because the value can only be 5 or more
                                // here.
                                chatNum++;
                                /*默认值5*/
                                if (chatNum < 6) {
                                    chatNum = 5;
                                }
                                Message message = new Message();
                                message.what = ROOM_NUM;
                                message.obj = chatNum;
                                handler.sendMessage(message);
                                System.out.println("有人进入聊天室" + roomId + "  " + participant);
                            }

                            @Override
                            public void onMemberExited(String roomId, String roomName, String participant) {
                                // The shown count never drops below 5: an exit at 6 gives 5, and
                                // an exit at 5 stays 5.
                                if (chatNum < 6) {
                                    chatNum = 5;
                                } else {
                                    chatNum--;
                                }
                                Message message = new Message();
                                message.what = ROOM_NUM;
                                message.obj = chatNum;
                                handler.sendMessage(message);
                                System.out.println("有人离开聊天室" + roomId + "  " + roomName + "  " + participant);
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

                    @Override
                    public void onError(int error, String errorMsg) {
                        System.out.println("加入聊天室失败" + error + "  " + errorMsg);
                        // Only error code 201 schedules a retry, and only while isInitHuanXin is
                        // still false. The retry comes 2000 ms later through INIT_HUAN_XIN. Any
                        // other error is only printed.
                        if (error == 201) {
                            if (!isInitHuanXin) {
                                handler.sendEmptyMessageDelayed(INIT_HUAN_XIN, 2000);
                            }
                        }
                    }
                });
            }

            @Override
            public void onHXLoginFail(String code, String error) {

            }
        };
        intoLiveRoom();
    }

    /**
     * Chat needs a logged-in user, meaning isUserLogin is not -1, and a non-empty chatroomId.
     * Otherwise nothing starts and the list stays empty apart from the user's own lines.
     */
    private void intoLiveRoom() {
        if (AppContext.isUserLogin != -1) {
            if (!TextUtils.isEmpty(chatroomId)) {
                // The login runs on a new thread with the current user's id. The join is then
                // driven by mHXLoginListener.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //登录环信账号
                        registerHuanXin(AppContext.userInfo.getUserId());
                    }
                }).start();
            }
        }
    }

    /**
     * Message code for room member counts, shown in the online count view.
     */
    private final int ROOM_NUM = 200;

    /**
     * Result callback for the chat login. This activity acts only on success, and its failure
     * method does nothing.
     */
    public interface HXLoginListener {
        void onHXLoginSuccess();

        void onHXLoginFail(String code, String error);
    }

    /**
     * Reads every course field from the launching Intent. A missing string extra leaves the field
     * null. mLiveStatus defaults to -1, which blocks sending in onClick, and isAttention defaults
     * to 0, which shows "关注".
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

        //默认值5
        tvOnline.setText(String.format(format, 5));

        // Header image and names come straight from the extras.
        AppContext.displayHeaderImage(imgTeacherHeader, teacherHead);
        tvTeacherName.setText(teacherName);
        tvVenderName.setText(venderName);
        // 0 means not followed. onClick sends any other value down the unfollow path.
        if (isAttention == 0) {
            tvAttention.setText("关注");
        } else {
            tvAttention.setText("已关注");
        }

        String url = liveUrl;
        // The stream URL is the liveUrl extra. courseName goes in the objects array, but the title
        // view is hidden right after by resolveNormalVideoUI.
        danmakuVideoPlayer.setUp(url, true, null, new Object[]{courseName});

        // The thumbnail shows the bundled default background and is replaced by the course image
        // only when courseImage is non-empty.
        ImageView imageBackView = new ImageView(this);
        imageBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBackView.setImageResource(R.mipmap.bg_default);
        if (!TextUtils.isEmpty(courseImage)) {
            AppContext.displayImage(imageBackView, courseImage);
        }
        danmakuVideoPlayer.setThumbImageView(imageBackView);

        //隐藏标题和返回键
        resolveNormalVideoUI();
        //外部辅助的旋转，帮助全屏，监听系统方向感应时自动旋转
        orientationUtils = new OrientationUtils(this, danmakuVideoPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // Gesture controls end up off in both window and full-screen modes, because the second
        // setIsTouchWiget call sets the final value.
        danmakuVideoPlayer.setIsTouchWiget(true);
        danmakuVideoPlayer.setIsTouchWiget(false);
        danmakuVideoPlayer.setIsTouchWigetFull(false);
        danmakuVideoPlayer.setRotateViewAuto(false);
        danmakuVideoPlayer.setLockLand(false);
        danmakuVideoPlayer.setShowFullAnimation(false);
        danmakuVideoPlayer.setNeedLockFull(true);
        danmakuVideoPlayer.setPlayStatus(0);

        // Full-screen button: rotate to landscape first, then open the window full screen.
        // img_big_msg in onClick does the same.
        danmakuVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                danmakuVideoPlayer.startWindowFullscreen(DanmkuVideoActivity2.this, true, true);
            }
        });

        // onPrepared turns on rotation and sets isPlay. isPlay gates both onConfigurationChanged
        // and the player release in onDestroy.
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

            // Leaving full screen through the player also puts the orientation back to portrait.
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }
        });

        // Called after the player is configured, because GET_DATA drives the player's countdown
        // view.
        checkIsLive();
        // While the player is locked, sensor rotation is off, so turning the device does nothing
        // until it is unlocked.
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
     * Click handler for every view that initView registers with this.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Tapping the top area acts as a tap on the player's start button.
            case R.id.top_lay:
                /*点击顶部区域时触发开始按钮*/
                danmakuVideoPlayer.getStartButton().performClick();
                break;
            // Both overlay toggles flip the same flag. Turning it off also stops sendMsg and stops
            // incoming lines from reaching the list.
            case R.id.img_open_msg:
                /*切换弹幕*/
                danmakuVideoPlayer.mDanmaKuShow = !danmakuVideoPlayer.mDanmaKuShow;
                if (danmakuVideoPlayer.mDanmaKuShow) {
                    mDanMuImageView.setImageResource(R.drawable.ic_dan_mu_open);
                } else {
                    mDanMuImageView.setImageResource(R.drawable.ic_dan_mu_close);
                }
                break;
            case R.id.img_back_msg:
                /*返回*/
                finish();
                break;
            case R.id.img_danmu_msg:
                /*切换弹幕*/
                danmakuVideoPlayer.mDanmaKuShow = !danmakuVideoPlayer.mDanmaKuShow;
                if (danmakuVideoPlayer.mDanmaKuShow) {
                    mDanMuImageView.setImageResource(R.drawable.ic_dan_mu_open);
                } else {
                    mDanMuImageView.setImageResource(R.drawable.ic_dan_mu_close);
                }
                break;
            // The heart is only a local animation.
            case R.id.img_like_msg:
                /*点赞*/
                likeHeart();
                break;
            case R.id.img_send_msg:
                /*发送*/
                String msg = etInputMsg.getText().toString().trim();
                // Trimmed empty input does nothing and keeps the text. Otherwise the input is
                // cleared and the keyboard hidden, even when sending is refused.
                if (!TextUtils.isEmpty(msg)) {
                    if (AppContext.isUserLogin == -1) {
                        ToastUtils.showToast(self, "登录后才能发言");
                    } else {
                        // Sending needs mLiveStatus to be exactly 0. Any other value, including
                        // the -1 default, shows the purchase toast.
                        if (mLiveStatus == 0) {
                            /*发送信息*/
                            sendMsg(msg);
                        } else {
                            ToastUtils.showToast(self, "购买之后才能发言");
                        }
                    }
                    etInputMsg.setText("");
                    hideSoftInputView();
                }
                break;
            case R.id.img_big_msg:
                /*放大*/
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                danmakuVideoPlayer.startWindowFullscreen(DanmkuVideoActivity2.this, true, true);
                break;
            case R.id.img_share_msg:
                /*分享*/
                shareCourse();
                break;
            // isAttention picks follow or unfollow. It only changes in the server success
            // callbacks, so a double tap before a reply sends the same request twice.
            case R.id.tv_attention:
                /*关注*/
                if (isAttention == 0) {
                    addCollect();
                } else {
                    cancelCollect();
                }
                break;
            case R.id.left_icon:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the course id and stores the IsLive field of the reply before posting GET_DATA, so the
     * handler reads the new value. A missing field reads as 0 through optInt.
     */
    public void checkIsLive() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("course/checkIsLive.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    JSONObject json = new JSONObject(data);
                    // A reply body that isn't JSON skips the update, and the countdown view is
                    // left as it was.
                    isLive = json.optInt("IsLive");
                    handler.sendEmptyMessage(GET_DATA);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 opens a dialog: the left choice exits the app, and the right
                // opens CodeLoginActivity with request code 7001. Any other error shows the server
                // message.
                if (errorCode == 100001) {
                    /*授权失败*/
                    final UpdateDialog dialog = AppContext.initDialog(self);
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

    /*点赞*/
    public void likeHeart() {
        // Goes through the handler, so a call from any thread animates on the main thread.
        handler.sendEmptyMessage(SEND_HEART);
    }


    /*发送信息*/
    private void sendMsg(String msg) {
        // Nothing is sent while the overlay is off. The user's own line goes into the list as
        // "nickname:text" before the network send, and it isn't added to the overlay.
        if (danmakuVideoPlayer.mDanmaKuShow) {
            handler.obtainMessage(GET_ChAT_DATA, AppContext.getUserInfo().getNickName() + ":" + msg).sendToTarget();

            //create a message
            final EMMessage message = EMMessage.createTxtSendMessage(msg, chatroomId);
            // The ybb_user_name and ybb_user_logo attributes are what onMessageReceived reads back
            // as the sender's name and avatar.
            message.setChatType(EMMessage.ChatType.ChatRoom);
            message.setAttribute("ybb_user_name", AppContext.getUserInfo().getNickName());
            message.setAttribute("ybb_user_logo", AppContext.getUserInfo().getUserLogoUrl());

            EMClient.getInstance().chatManager().sendMessage(message);

            Message msg2 = handler.obtainMessage();
            msg2.what = 1;
            msg2.obj = message;
            handler.sendMessage(msg2);

            //set message status callback
            message.setMessageStatusCallback(new EMCallBack() {
                // Success is logged and posted to the handler. Failure shows a toast, but the line
                // already listed stays in place.
                @Override
                public void onSuccess() {
                    Log.i("ChatRoomLog", "send message on success");
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 2;
                    msg2.obj = message;
                    handler.sendMessage(msg2);
                }

                @Override
                public void onError(int i, String s) {
                    Log.i("ChatRoomLog", "send message on error " + i + " - " + s);
                    showToast("消息发送失败");
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    /**
     * Binds every view and routes the clicks to this activity. It must run before initData.
     */
    private void initView() {
        danmakuVideoPlayer = (DanmakuVideoPlayer) findViewById(R.id.danmaku_player);
        mTopLay = (LinearLayout) findViewById(R.id.top_lay);
        mTopLay.setOnClickListener(this);
        mImgBackVideo = (ImageView) findViewById(R.id.img_back_video);
        mImgBackVideo.setVisibility(View.GONE);

        mDanMuImageView = (ImageView) findViewById(R.id.img_danmu_msg);
        mDanMuImageView.setOnClickListener(this);

        /*默认关闭*/
        danmakuVideoPlayer.mDanmaKuShow = false;
        // The overlay starts off, so the icon starts closed, and chat stays hidden until the user
        // turns it on.
        if (danmakuVideoPlayer.mDanmaKuShow) {
            mDanMuImageView.setImageResource(R.drawable.ic_dan_mu_open);
        } else {
            mDanMuImageView.setImageResource(R.drawable.ic_dan_mu_close);
        }

        mBackView = (ImageView) findViewById(R.id.left_icon);
        mBackView.setOnClickListener(this);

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

        // Clicks on the player are handed back to the player's own onClick.
        danmakuVideoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                danmakuVideoPlayer.onClick(v);
            }
        });

        danmakuVideoPlayer.setPlayStatus(0);
        // Share and like clicks inside the player do nothing. Sharing and liking go through the
        // bottom bar views instead.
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
     * Portrait is restored first. If the player was in window full screen, backFromWindowFull
     * consumes the press and the activity stays open.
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

    /**
     * isPause makes onConfigurationChanged ignore rotation while the activity is in the
     * background.
     */
    @Override
    protected void onPause() {
        if (danmakuVideoPlayer != null) {
            danmakuVideoPlayer.onVideoPause();
        }
        super.onPause();
        isPause = true;
    }

    /**
     * On every resume the keyboard is hidden and playback resumes. After a share, playback
     * restarts through startPlayLogic.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /*隐藏键盘*/
        hideSoftInputView();
        if (isShare) {
            danmakuVideoPlayer.startPlayLogic();
        }
        if (danmakuVideoPlayer != null) {
            danmakuVideoPlayer.onVideoResume();
        }
        isPause = false;
        // The bottom bar is hidden in both modes. In full screen the overlay view is shown if chat
        // is enabled, and otherwise it is hidden until the next incoming message shows it again.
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
        // The listener is registered on every resume. The static flag records this, so onStop
        // knows to remove it.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        ConstansStr.HUAN_XIN_RECEIVE_MES = true;
    }

    /**
     * Releases the player only if playback was prepared, using the full-window player when one
     * exists. It then drops a pending retry so no rejoin happens after destruction, removes the
     * member listener, and leaves the room under the same conditions intoLiveRoom used to join.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPlay) {
            getCurPlay().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        handler.removeMessages(INIT_HUAN_XIN);
        if (mRoomChangeListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomListener(mRoomChangeListener);
        }
        if (AppContext.isUserLogin != -1) {
            if (!TextUtils.isEmpty(chatroomId)) {
                EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation is ignored until the video is prepared and while the activity is paused.
        if (!isPlay || isPause) {
            return;
        }

        //如果旋转了就全屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape opens window full screen unless it is already open.
            if (!danmakuVideoPlayer.isIfCurrentIsFullscreen()) {
                danmakuVideoPlayer.startWindowFullscreen(this, true, true);
                /*隐藏键盘*/
                hideSoftInputView();
            }
        } else {
            if (danmakuVideoPlayer.isIfCurrentIsFullscreen()) {
                StandardGSYVideoPlayer.backFromWindowFull(this);
                /*隐藏键盘*/
                hideSoftInputView();
            }
            // Back to portrait: the back buttons are hidden again and the sensor is turned on, so
            // the next landscape turn re-enters full screen.
            if (orientationUtils != null) {
                mImgBackVideo.setVisibility(View.GONE);
                danmakuVideoPlayer.getBackButton().setVisibility(View.GONE);
                orientationUtils.setEnable(true);
            }
        }
    }

    /**
     * Hides the player's title and back button for the normal, non-full-screen layout.
     */
    private void resolveNormalVideoUI() {
        //非全屏状态
        danmakuVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        danmakuVideoPlayer.getBackButton().setVisibility(View.GONE);
    }

    /**
     * The full-window player, when present, is the one actually playing, so it takes precedence
     * for release.
     */
    private GSYVideoPlayer getCurPlay() {
        if (danmakuVideoPlayer.getFullWindowPlayer() != null) {
            return danmakuVideoPlayer.getFullWindowPlayer();
        }
        return danmakuVideoPlayer;
    }

    /**
     * Builds a share link that carries the current user's id and opens the share popup anchored to
     * the share icon. isShare makes later resumes restart playback.
     */
    private void shareCourse() {
        showProgressDialog("正在启用分享");
        String url = null;
        // For a logged-in user the link is built only when getUserInfo returns a value, and
        // otherwise url stays null. The else branch reads the static AppContext.userInfo directly.
        if (AppContext.isUserLogin != -1) {
            UserInfo userInfo = AppContext.getUserInfo();
            if (userInfo != null) {
                url = "https://app-host.example/share/getDistribution.html?userId=" + userInfo.getUserId();
            }
        } else {
            url = "https://app-host.example/share/getDistribution.html?userId=" + AppContext.userInfo.getUserId();
        }
        ShareUtil.showSharePoup(this, imgShareMsg, url, "我是课代表" + teacherName, "好好学习,天天想上");
        cancelProgressDialog();
        isShare = true;
    }

    /**
     * Chat message kinds, compared as strings against a message's "type" attribute in getDanMuStr.
     */
    public interface IMsgViewType {
        int IM_MSG = 1;
        int IM_FOCUS = 2;
        int IM_WELCOM = 3;
        int IM_ZAN = 4;
    }

    /**
     * Turns a chat entry into overlay text. A null value concatenated with "" becomes "null", so a
     * missing type falls through to plain content. For example, type "3" with name N and content C
     * gives "欢迎" + N + C, type "2" gives N + C, and any other type gives C.
     */
    private String getDanMuStr(Map<String, Object> info) {
        String type = info.get("type") + "";
        String content = info.get("content") + "";
        String mDanmu = content;
        if (type.equals(IMsgViewType.IM_WELCOM + "")) {
            /*欢迎*/
            mDanmu = "欢迎" + info.get("name") + content;
        } else if (type.equals(IMsgViewType.IM_FOCUS + "")) {
            /*关注*/
            mDanmu = info.get("name") + content;
        }
        return mDanmu;
    }

    /**
     * Runs on an SDK thread for each batch and expects every message to have a text body. Name and
     * avatar come from the ybb_ attributes that sendMsg sets.
     */
    @Override
    public void onMessageReceived(List<EMMessage> list) {
        /*逐条处理消息*/
        for (EMMessage cmdMessage : list) {
        // Casting to a text body throws for any other body type, which ends the whole batch.
        EMTextMessageBody txtBody = (EMTextMessageBody) cmdMessage.getBody();
        // 获取消息内容
        final String msgContent = txtBody.getMessage();
        String nickName = (String) cmdMessage.ext().get("ybb_user_name");
        /*横屏弹幕显示*/
        if (danmakuVideoPlayer.isIfCurrentIsFullscreen()) {
            // In full screen the overlay shows the raw text from a worker thread, and only the
            // portrait path uses the formatted getDanMuStr text.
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


        String headImg = (String) cmdMessage.ext().get("ybb_user_logo");

        // A message without a "type" attribute gives the string "null", which getDanMuStr treats
        // as plain content.
        String mType = cmdMessage.ext().get("type") + "";
        Map<String, Object> map = new HashMap<>();
        map.put("name", nickName);
        map.put("content", msgContent);
        map.put("headImg", headImg);
        map.put("type", mType);
        String mDanMu = getDanMuStr(map);

        /*显示弹幕*/
        if (danmakuVideoPlayer.mDanmaKuShow && !danmakuVideoPlayer.isIfCurrentIsFullscreen()) {
            // Portrait with the overlay on: show the overlay view and add the formatted text.
            danmakuVideoPlayer.getDanmakuView().show();
            danmakuVideoPlayer.addDanmaku(true, mDanMu);
        }

        // The list gets "nickname:text" through the handler only while the overlay is enabled, so
        // messages received while it is off are never listed.
        if (danmakuVideoPlayer.mDanmaKuShow) {
            handler.obtainMessage(GET_ChAT_DATA, nickName + ":" + msgContent).sendToTarget();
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
     * Follows the teacher with toType 2. A user who isn't logged in gets a toast and no request is
     * sent.
     */
    private void addCollect() {
        if (mHttpClient == null) {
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
            mHttpClient.postData2("user/setUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // Success flips the local state and label, so the next tap unfollows.
                    isAttention = 1;
                    tvAttention.setText("已关注");
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Same 100001 dialog handling as checkIsLive, but without
                    // cancelProgressDialog.
                    if (errorCode == 100001) {
                        /*授权失败*/
                        final UpdateDialog dialog = AppContext.initDialog(self);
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
     * Unfollows the teacher with the same body as addCollect. Success resets isAttention to 0 so
     * the next tap follows again.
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
                jb.put("toType", 2);
                jb.put("toAttentionId", teacherId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/cancelUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    isAttention = 0;
                    tvAttention.setText("关注");
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if (errorCode == 100001) {
                        /*授权失败*/
                        final UpdateDialog dialog = AppContext.initDialog(self);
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
        // The listener is removed only if the static flag says onResume registered it. The flag is
        // cleared afterwards so a second onStop doesn't remove it again.
        if (ConstansStr.HUAN_XIN_RECEIVE_MES) {
            EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
            ConstansStr.HUAN_XIN_RECEIVE_MES = false;
        }
    }
}
