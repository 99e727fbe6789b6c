/*
 * Shows a one-to-one text chat in a recycler list, backed by the Hyphenate chat manager
 * (EMClient). Setup reads the peer's id, name and avatar from the launching intent, loads the
 * local conversation history and marks every loaded entry as sent. Outgoing messages from the send
 * button and incoming ones from the message listener are all posted to mHandler, so the shared
 * mList and the per-position mSendState map are changed on the thread that created the activity.
 * The listener is added in onResume and removed in onStop, together with a global flag in
 * ConstansStr.
 */
package com.sydara.app.client.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseRecyclerViewActivity implements EMMessageListener {

    private EditText mInputEdit;
    private Button mSendBtn;

    private String mChatId;
    private String mChatName;
    private String mUserLogo;
    private int mChatType;

    private EMConversation mConversation;
    private EMMessageListener mMessageListener;

    private InputMethodManager imm;

    /**
     * Maps a list position to whether the message at that position is confirmed sent. setItemView
     * shows the spinner for the user's own messages whose entry is false. Keys follow mList
     * indices, so every add to mList records an entry for the new index.
     */
    private HashMap<Integer, Boolean> mSendState;

    /**
     * The message kinds are: what 0 is an incoming message, stored as sent; what 1 is an outgoing
     * message just handed to the chat manager, stored as pending; what 2 is a send-success
     * callback, which marks that message's list position as sent.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The key is taken before the add, so it equals the index the message will
                    // get. With 4 items, the new message lands at index 4 and key 4 is set.
                    mSendState.put(mList.size() , true);
                    EMMessage msg1 = (EMMessage) msg.obj;
                    mList.add(msg1);

                    // When this is the first item, setAdapter is called; otherwise the existing
                    // adapter is refreshed.
                    if (mList.size() == 1) {
                        setAdapter();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                    mRecyclerView.scrollToPosition(mList.size());
                    break;
                case 1:
                    mSendState.put(mList.size() , false);
                    EMMessage msg2 = (EMMessage) msg.obj;
                    mList.add(msg2);

                    if (mList.size() == 1) {
                        setAdapter();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                    mRecyclerView.scrollToPosition(mList.size());
                    break;
                case 2:
                    // This marks the position of the message in msg.obj, looked up in the list.
                    mSendState.put(mList.indexOf(msg.obj), true);

                    if (mList.size() == 1) {
                        setAdapter();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                    mRecyclerView.scrollToPosition(mList.size());
                    break;

            }
        }
    };

    @Override
    public int setLayoutById() {
        // Without a launching intent, the user is shown a toast and the activity is asked to
        // finish.
        if (getIntent() == null) {
            showToast("未获取到会话");
            finish();
        }

        mSendState = new HashMap<>();

        // INTENT_ID is the peer's chat id, used both for the conversation and as the send target.
        // INTENT_NAME becomes the title and the ybb_receive_name attribute. INTENT_PIC becomes the
        // ybb_receive_logo attribute. INTENT_TYPE defaults to 0.
        mChatId = getIntent().getStringExtra("INTENT_ID");
        mChatName = getIntent().getStringExtra("INTENT_NAME");
        mChatType = getIntent().getIntExtra("INTENT_TYPE", 0);
        mUserLogo = getIntent().getStringExtra("INTENT_PIC");

        mList = new ArrayList<Object>();

        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_chat;
    }

    @Override
    public void loadData() {
        // With the create flag true, the conversation for mChatId is returned even if none exists
        // yet. All of its messages are marked read as soon as the screen opens.
        mConversation = EMClient.getInstance().chatManager().getConversation(mChatId, null, true);
        mConversation.markAllMessagesAsRead();
        int count = mConversation.getAllMessages().size();
        // If fewer than 20 messages are in memory but more exist, older ones are loaded from the
        // database, starting before the oldest in-memory message, to make up 20. For example, with
        // 8 in memory and 50 in total, 12 more are loaded.
        if (count < mConversation.getAllMsgCount() && count < 20) {
            String msgId = mConversation.getAllMessages().get(0).getMsgId();
            mConversation.loadMoreMsgFromDB(msgId, 20 - count);
        }

        // getAllMessages is read again so the list includes the messages just loaded. Every
        // history entry is then marked as sent, so no spinner shows on them.
        mList.addAll(mConversation.getAllMessages());

        for (int i = 0 ; i < mList.size() ; i ++) {
            mSendState.put(i , true);
        }

        setAdapter();
        // Paging and pull-to-refresh are switched off, so the list only grows through mHandler.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.scrollToPosition(mList.size());
    }

    @Override
    public int[] setItemLayoutId() {
        // One item layout holds both the left and the right bubble; setItemView hides the side
        // that is not used.
        return new int[]{R.layout.item_chat_left};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        TextView tvContentLeft = (TextView) holder.getView(R.id.content_left);
        TextView tvContentRight = (TextView) holder.getView(R.id.content_right);
        CircleImageView imgHeaderLeft = (CircleImageView) holder.getView(R.id.header_left);
        CircleImageView imgHeaderRight = (CircleImageView) holder.getView(R.id.header_right);
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressbar);

        // Every item is cast to a text body. For incoming messages, the peer's avatar comes from
        // the ybb_user_logo attribute that the sender sets when sending.
        EMMessage msg = (EMMessage) item;
        EMTextMessageBody txtBody = (EMTextMessageBody) msg.getBody();
        String msgContent = txtBody.getMessage();
        String logo = (String) msg.ext().get("ybb_user_logo");

        // Messages from the logged-in user go on the right with the user's own logo, and show the
        // progress bar while their mSendState entry is false. All other messages go on the left
        // with no progress bar.
        if (msg.getFrom().equals(AppContext.getUserInfo().getUserId())) {
            imgHeaderLeft.setVisibility(View.GONE);
            tvContentLeft.setVisibility(View.GONE);
            imgHeaderRight.setVisibility(View.VISIBLE);
            tvContentRight.setVisibility(View.VISIBLE);

            if (mSendState.get(position)) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }

            tvContentRight.setText(msgContent);

            AppContext.displayHeaderImage(imgHeaderRight, AppContext.getUserInfo().getUserLogoUrl());
        } else {
            imgHeaderLeft.setVisibility(View.VISIBLE);
            tvContentLeft.setVisibility(View.VISIBLE);
            imgHeaderRight.setVisibility(View.GONE);
            tvContentRight.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            tvContentLeft.setText(msgContent);

            AppContext.displayHeaderImage(imgHeaderLeft, logo);
        }
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        // Names longer than six characters are cut to six followed by three dots. The shortened
        // name is also what outgoing messages carry as ybb_receive_name; for example, a
        // nine-character name becomes its first six characters plus "...".
        if (mChatName.length() > 6) {
            mChatName = mChatName.substring(0 , 6) + "...";
        }
        setTitleText("和" + mChatName + "聊天");
        // The activity itself is the listener that onResume registers and onStop removes.
        mMessageListener = this;

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Touching the list hides the keyboard. Returning false lets the same touch still scroll
        // the list.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
                return false;
            }
        });

        initView();
    }

    private void initView() {
        mInputEdit = (EditText) findViewById(R.id.et);
        mSendBtn = (Button) findViewById(R.id.btn);

        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msgContent = mInputEdit.getText().toString().trim();

                // Blank or whitespace-only input is ignored. Otherwise the field is cleared and a
                // text message addressed to mChatId is built.
                if (!TextUtils.isEmpty(msgContent)) {
                    mInputEdit.setText("");
                    final EMMessage msg = EMMessage.createTxtSendMessage(msgContent, mChatId);
                    // The sender's name and logo and the receiver's name and logo travel as
                    // message attributes; setItemView reads ybb_user_logo on received messages.
                    msg.setAttribute("ybb_user_name", AppContext.getUserInfo().getNickName());
                    msg.setAttribute("ybb_user_logo", AppContext.getUserInfo().getUserLogoUrl());
                    msg.setAttribute("ybb_receive_name", mChatName);
                    msg.setAttribute("ybb_receive_logo", mUserLogo);

                    // The message is posted as what 1, so it appears at once with a spinner, and
                    // is handed to the chat manager once its status callback is attached.
                    Message msg2 = mHandler.obtainMessage();
                    msg2.what = 1;
                    msg2.obj = msg;
                    mHandler.sendMessage(msg2);

                    // On success, the callback posts what 2 to clear the spinner. onError tells
                    // the user, and the spinner stays on the unsent message.
                    msg.setMessageStatusCallback(new EMCallBack() {

                        @Override
                        public void onError(int arg0, String arg1) {
                            Log.i("appdev", "send message on error " + arg0 + " - " + arg1);
                            showToast("消息发送失败");
                        }

                        @Override
                        public void onProgress(int arg0, String arg1) {

                        }

                        @Override
                        public void onSuccess() {
                            Log.i("appdev", "send message on success");
                            Message msg3 = mHandler.obtainMessage();
                            msg3.what = 2;
                            msg3.obj = msg;
                            mHandler.sendMessage(msg3);
                        }
                    });

                    EMClient.getInstance().chatManager().sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener registration and the global HUAN_XIN_RECEIVE_MES flag are set together, and
        // onStop removes the listener only while the flag is true.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        ConstansStr.HUAN_XIN_RECEIVE_MES = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ConstansStr.HUAN_XIN_RECEIVE_MES) {
            EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
            ConstansStr.HUAN_XIN_RECEIVE_MES = false;
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage msg : messages) {
            // Only messages from the current peer are marked read and added to the list.
            if (msg.getFrom().equals(mChatId)) {
                mConversation.markMessageAsRead(msg.getMsgId());
                // Listener callbacks are forwarded to mHandler so list changes happen on the
                // handler's thread.
                Message m = mHandler.obtainMessage();
                m.what = 0;
                m.obj = msg;
                mHandler.sendMessage(m);
            }
        }

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        //接收到透传消息
        for (int i = 0; i < messages.size(); i++) {
            EMMessage cmdMessage = messages.get(i);
            EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) cmdMessage.getBody();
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
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in setLayoutById.
        SysApplication.getInstance().removeActivity(this);
    }
}
