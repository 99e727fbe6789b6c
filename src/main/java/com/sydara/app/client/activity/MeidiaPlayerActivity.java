/*
 * Shows a live-room screen that pairs a player area with a chat list for one fixed conversation
 * id. onCreate binds the views, builds the audience popup, then loadChatData fills mList from the
 * stored conversation and binds ChatAdapter to it. Outgoing text goes through sendChat and
 * incoming messages through onMessageReceived. Both hand EMMessage objects to mHandler, which
 * appends to mList and refreshes the adapter on the main thread. The activity is the chat listener
 * only between onResume and onStop, and SysApplication tracks it from onCreate to onDestroy.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.AudienceAdapter;
import com.sydara.app.client.adapter.ChatAdapter;
import com.sydara.app.client.app.SysApplication;

import dev.mirror.library.android.util.DpUtil;

import java.util.ArrayList;
import java.util.List;

public class MeidiaPlayerActivity extends BaseActivity implements EMMessageListener {

    private static final String DEFAULT_TEST_URL = "http://media.example/videos/dzg/dzgsrqb.mp4";


    private Button mBtnClose;
    private Button mBtnManager;
    private Button mBtnZan;
    private Button mBtnShare;
    private Button mBtnZoom;

    private FrameLayout mViewPlayer;

    private LinearLayout mViewBottom;
    private Button mBtnSend;
    private EditText mEt;

    private ListView mListView;
    /**
     * Snapshot of the conversation taken in loadChatData; later sent and received messages are
     * appended here only, and ChatAdapter renders this same list.
     */
    private List<EMMessage> mList;//消息列表
    private ChatAdapter mAdapter;//消息适配器

    private String mChatId;//会话id
    /**
     * Set inside onCreate through loadChatData, before onResume registers the listener, so
     * onMessageReceived can always use it.
     */
    private EMConversation mConversation;//保存所有消息
    /**
     * Always this activity; kept in a field so onResume and onStop add and remove the same
     * listener object.
     */
    private EMMessageListener mMessageListener;//消息监听事件

    private ImageView mImgBg;
    private ImageView mImgHeart;//❤
    private RelativeLayout mViewHeader;

    private Animation animation;

    private TextView mTvAudience;//观众列表
    public PopupWindow mPopupWindow;
    private AudienceAdapter audienceAdapter;

    private View mAnchor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player_details);

        SysApplication.getInstance().addActivity(this);

        mImgBg = (ImageView) findViewById(R.id.img_bg);
        mListView = (ListView) findViewById(R.id.listview);
        mMessageListener = this;
        mViewHeader = (RelativeLayout) findViewById(R.id.view_header);
        mViewPlayer = (FrameLayout) findViewById(R.id.view_player);
        mViewBottom = (LinearLayout) findViewById(R.id.view_bottom);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnManager = (Button) findViewById(R.id.btn_manager);
        mBtnZan = (Button) findViewById(R.id.btn_zan);
        mBtnShare = (Button) findViewById(R.id.btn_share);
        mBtnZoom = (Button) findViewById(R.id.btn_zoom);
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mEt = (EditText) findViewById(R.id.et);
        mImgHeart = (ImageView) findViewById(R.id.heart);
        mTvAudience = (TextView) findViewById(R.id.tv_audience);

        animation = AnimationUtils.loadAnimation(this, R.anim.anim_zan);

        // Every tap goes to onClick below, which first passes it to BaseActivity.onClick.
        mBtnClose.setOnClickListener(this);
        mBtnManager.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnZan.setOnClickListener(this);
        mBtnZoom.setOnClickListener(this);
        mTvAudience.setOnClickListener(this);

        initPopupWindows();
        loadChatData();
    }

    //加载历史消息
    private void loadChatData() {
        // Called from onCreate on the main thread, so runOnUiThread runs the block at once and
        // mList and mAdapter exist when onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Fixed peer id; sendChat addresses messages to it and onMessageReceived accepts
                // only messages whose sender equals it.
                mChatId = "10000000001";

                //获取对话
                mConversation = EMClient.getInstance().chatManager().getConversation(mChatId, null, true);

                //标记对方的所有消息为已阅读
                mConversation.markAllMessagesAsRead();

                //历史消息条数
                int count = mConversation.getAllMessages().size();

                //内存中的消息少于所有消息条数,且小于20条,从数据库加载更多消息
                if (count < mConversation.getAllMsgCount() && count < 20) {
                    // Older history is loaded from before the oldest message in memory. Example: 5
                    // in memory and 50 stored loads 15, for 20 in total; with 25 in memory nothing
                    // is loaded.
                    String msgId = mConversation.getAllMessages().get(0).getMsgId();
                    mConversation.loadMoreMsgFromDB(msgId, 20 - count);
                }

                //保存消息的集合
                mList = new ArrayList<EMMessage>();
                // Copies the message references into a separate list, so appends made by mHandler
                // do not touch the conversation's own list.
                mList.addAll(mConversation.getAllMessages());

                //设置每个Item填充的内容
                mAdapter = new ChatAdapter(getApplicationContext(), mList);
                mListView.setAdapter(mAdapter);

                //设置滚动条到最底部
                mListView.setSelection(mAdapter.getCount());
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;

            case R.id.btn_manager:
                break;

            case R.id.btn_send:
                sendChat();
                break;

            case R.id.btn_share:
                break;

            case R.id.btn_zan:

                // The heart is shown, animated, then hidden after 1000 ms; each tap schedules its
                // own hide.
                mImgHeart.setVisibility(View.VISIBLE);
                mImgHeart.startAnimation(animation);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImgHeart.setVisibility(View.GONE);
                    }
                }, 1000);

                break;

            case R.id.btn_zoom:
                break;

            case R.id.tv_audience:

                // A second tap on the audience label closes the popup; otherwise it drops down
                // below the label.
                if (mPopupWindow != null) {

                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAsDropDown(v);
                    }

                }

                break;
        }
    }

    //初始化Popup
    private void initPopupWindows() {

        View popupView = getLayoutInflater().inflate(R.layout.view_poup_audience_list, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listview);

        if (audienceAdapter == null) {
            String[] strings = new String[]{"测试", "测试", "测试", "测试", "测试", "测试", "测试", "测试", "测试"};
            audienceAdapter = new AudienceAdapter(getApplicationContext(), strings);
            listView.setAdapter(audienceAdapter);
        }

        // Width is 80 dp converted to pixels and height wraps the list; the final true makes the
        // popup focusable so it takes input while shown.
        mPopupWindow = new PopupWindow(popupView,
                DpUtil.dip2px(getApplicationContext(), 80),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setTouchable(true);
        // Outside touches together with the background drawable let a tap outside the popup
        // dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),
                R.drawable.bg_transparent2));
        // 设置弹出窗体显示时的动画
        mPopupWindow.setAnimationStyle(R.style.AnimPopupSearch);

        // Returning false lets every touch go on to the popup's own handling.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }


    private void sendChat() {

        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        String content = mEt.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        mEt.setText("");

        //创建一条文本消息
        final EMMessage message = EMMessage.createTxtSendMessage(content, mChatId);

        //发送消息
        EMClient.getInstance().chatManager().sendMessage(message);

        //显示出来消息
        Message msg = mHandler.obtainMessage();
        // what=1 appends the message at once, before its delivery status is known.
        msg.what = 1;
        msg.obj = message;
        mHandler.sendMessage(msg);

        //发送消息的回调
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {//发送成功

                Log.i("devuser", "send message on success");

                // The status callback may run off the main thread, so success is passed on as
                // what=2, which only refreshes the adapter because the message is already in
                // mList.
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(int i, String s) {//发送失败
                // On failure the message stays in the list and the user is told.
                Log.i("devuser", "send message on error " + i + " - " + s);
                showToast("消息发送失败");
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

    }


    /**
     * Created on the main thread, so handleMessage runs there. what=0 means received and what=1
     * means sent; both append and refresh. what=2 only refreshes. Each case builds the adapter if
     * none exists yet.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    EMMessage message = (EMMessage) msg.obj;

                    mList.add(message);//集合中添加消息

                    //判断适配器是否存在
                    if (mAdapter == null) {
                        //没有适配器就创建,并且填充数据
                        mAdapter = new ChatAdapter(getApplicationContext(), mList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        //存在适配器就更新适配器数据
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    EMMessage ms = (EMMessage) msg.obj;
                    mList.add(ms);//集合中添加消息

                    //判断适配器是否存在
                    if (mAdapter == null) {
                        //没有适配器就创建,并且填充数据
                        mAdapter = new ChatAdapter(getApplicationContext(), mList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        //存在适配器就更新适配器数据
                        mAdapter.notifyDataSetChanged();
                    }
                    break;


                case 2:

                    //判断适配器是否存在
                    if (mAdapter == null) {
                        //没有适配器就创建,并且填充数据
                        mAdapter = new ChatAdapter(getApplicationContext(), mList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        //存在适配器就更新适配器数据
                        mAdapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };


    //---------------------环信消息接受监听---------------------
    @Override
    public void onMessageReceived(List<EMMessage> messageList) {
        // Messages from other senders are skipped. Matching ones are marked read and posted with
        // what=0, so mList changes only on the main thread.
        for (EMMessage message : messageList) {//遍历集合每一条消息.

            if (message.getFrom().equals(mChatId)) {//如果消息来自此会话对方

                mConversation.markMessageAsRead(message.getMsgId());//标记消息为已读

                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        EMMessage message;
        EMCmdMessageBody cmdMessageBody;
        for (int i = 0; i < list.size(); i++) {
            message = list.get(i);
            // Each item is cast to a command body, and only its action string is logged.
            cmdMessageBody = (EMCmdMessageBody) message.getBody();

            Log.i("devuser", cmdMessageBody.action());
        }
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


    @Override
    protected void onResume() {
        super.onResume();
        // Messages that arrive while the screen is stopped are not appended, and mList is not
        // reloaded when the screen returns.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        SysApplication.getInstance().removeActivity(this);
    }


}
