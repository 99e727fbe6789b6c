/*
 * Lists the user's system notices from the server and lets each one be read, marked read or
 * deleted. getData posts the token and user id, parses the reply into msgData and signals
 * mHandler. The handler shows the empty layout or binds a new MessagePushListAdapter with tap and
 * long-press handlers. A tap opens the notice text, and a long press offers delete or mark read.
 * Both paths end in setMsgStatus, which updates the server and then changes msgData in place by
 * position.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.adapter.MessagePushListAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.dialog.VerticalDialog;
import com.sydara.app.client.util.JsonUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePushListActivity extends BaseActivity {

    private LinearLayout llEmpty;//空数据布局
    private ImageView imgEmptyLoading;//空数据图片
    private TextView tvEmptyEist;//空空如也
    private ListView mLvMessage;//消息列表
    private MessagePushListAdapter msgAdapter;
    private UpdateDialog msgDialog;

    /**
     * Message code mHandler uses once the notice list has been loaded.
     */
    private final int GET_DATA = 0x00;
    /**
     * Starts empty and non-null; getData replaces it whole on a parsable reply and setMsgStatus
     * edits it, so adapter positions index into it.
     */
    private JSONArray msgData = new JSONArray();
    private VerticalDialog doDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_push);
        initView();
        getData();
    }

    private void initMsgDialog(final int pos) {
        // optString gives an empty string when the notice has no noticeText.
        final String msg = msgData.optJSONObject(pos).optString("noticeText");
        msgDialog = AppContext.initDialog(self, "系统消息", msg, "", "我知道了");
        msgDialog.setCallback(new UpdateDialog.Callback() {
            @Override
            public void leftCallBack() {
            }

            @Override
            public void rightCallBack() {
                // The right button marks the notice read (status 2) and closes the dialog; the
                // left callback does nothing here.
                setMsgStatus(pos, 2);
                msgDialog.dismiss();
            }
        });
        msgDialog.show();
    }

    /*
    * 更改消息阅读状态
    * */
    private void setMsgStatus(final int pos, final int status) {
        // Shared with getData and created by whichever request runs first.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        /*组建参数*/
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("noticeId", msgData.optJSONObject(pos).optString("noticeId"));
            // Sent as a string: 2 marks the notice read and -1 deletes it.
            jb.put("noticeStatus", String.valueOf(status));
        } catch (JSONException e) {
            e.printStackTrace();
            // If a put fails, the request is still sent with the fields added so far.
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/updateNoticeStatus.html", jb,
                new AppAjaxCallback.onResultListener() {
                    @Override
                    public void onResult(String data, String msg, int errorCode) {
                        cancelProgressDialog();
                        try {
                            // Applied whenever onResult fires, without checking errorCode. Status
                            // 2 writes integer 2 into noticeStatus; -1 removes the entry and
                            // shifts later positions down. Example: deleting position 1 of three
                            // notices leaves two, and the old position 2 becomes 1.
                            if (status == 2) {
                                msgData.optJSONObject(pos).put("noticeStatus", status);
                            } else if (status == -1) {
                                JsonUtil.removeJsonArray(msgData, pos);
                            }
                            // Checked after the change, so deleting the last remaining notice
                            // switches to the empty layout.
                            if (msgData.length() == 0) {
                                llEmpty.setVisibility(View.VISIBLE);
                                mLvMessage.setVisibility(View.GONE);
                                imgEmptyLoading.setImageResource(R.mipmap.ic_gz_no_data2);
                                tvEmptyEist.setText("这里空空如也");
                            } else {
                                llEmpty.setVisibility(View.GONE);
                                mLvMessage.setVisibility(View.VISIBLE);
                            }
                            // msgAdapter exists here because setMsgStatus is reached only from
                            // dialogs opened by adapter clicks.
                            msgAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        // Code 100001 opens a login dialog. Its left button exits the whole app
                        // through SysApplication, and its right button opens CodeLoginActivity with
                        // request code 7001. Any other error is shown as a toast.
                        if (errorCode == 100001) {
                            UpdateDialog noLoginDialog = AppContext.initDialog(self);
                            noLoginDialog.setCallback(new UpdateDialog.Callback() {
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
                            noLoginDialog.show();
                        } else {
                            showToast(msg);
                        }
                        cancelProgressDialog();
                    }
                });
    }

    /*
    * 长按，根据位置弹出删除/标记已读选项
    * */
    private void initDoDialog(final int pos) {
        doDialog = new VerticalDialog(self, R.style.common_dialog, "删除消息", "", "标记已读");
        // Not cancelable, so only the top and bottom buttons close it; each starts its request and
        // then dismisses.
        doDialog.setCancelable(false);
        doDialog.setCallback(new VerticalDialog.Callback() {
            @Override
            public void topCallBack() {
                // Top deletes the notice (-1) and bottom marks it read (2).
                setMsgStatus(pos, -1);
                doDialog.dismiss();
            }

            @Override
            public void centerCallBack() {
            }

            @Override
            public void botoomCallBack() {
                setMsgStatus(pos, 2);
                doDialog.dismiss();
            }
        });
        doDialog.show();
    }

    private void getData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        /*组建参数*/
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserNotice.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // An empty reply shows the empty layout and never signals mHandler.
                if (TextUtils.isEmpty(data)) {
                    llEmpty.setVisibility(View.VISIBLE);
                    mLvMessage.setVisibility(View.GONE);
                    imgEmptyLoading.setImageResource(R.mipmap.ic_gz_no_data2);
                    tvEmptyEist.setText("这里空空如也");
                } else {
                    llEmpty.setVisibility(View.GONE);
                    mLvMessage.setVisibility(View.VISIBLE);
                    try {
                        // If parsing fails, the previous msgData is kept; on first load it is
                        // empty, so mHandler then shows the empty layout.
                        msgData = new JSONArray(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The handler reads the msgData field, not the reply string carried in obj.
                    mHandler.obtainMessage(GET_DATA, data).sendToTarget();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    UpdateDialog noLoginDialog = AppContext.initDialog(self);
                    noLoginDialog.setCallback(new UpdateDialog.Callback() {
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
                    noLoginDialog.show();
                } else {
                    showToast(msg);
                }
                cancelProgressDialog();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA:
                    if (msgData == null) {
                        llEmpty.setVisibility(View.VISIBLE);
                        mLvMessage.setVisibility(View.GONE);
                        imgEmptyLoading.setImageResource(R.mipmap.ic_gz_no_data2);
                        tvEmptyEist.setText("这里空空如也");
                        break;
                    }
                    if (msgData.length() == 0) {
                        llEmpty.setVisibility(View.VISIBLE);
                        mLvMessage.setVisibility(View.GONE);
                        imgEmptyLoading.setImageResource(R.mipmap.ic_gz_no_data2);
                        tvEmptyEist.setText("这里空空如也");
                        break;
                    }
                    llEmpty.setVisibility(View.GONE);
                    mLvMessage.setVisibility(View.VISIBLE);

                    // A new adapter is built on every load; its tap and long-press positions go
                    // straight into the msgData-based dialogs.
                    msgAdapter = new MessagePushListAdapter(self, msgData);
                    mLvMessage.setAdapter(msgAdapter);
                    msgAdapter.notifyDataSetChanged();
                    mLvMessage.invalidate();
                    msgAdapter.setOnClick(new MessagePushListAdapter.OnClick() {
                        @Override
                        public void onClick(int pos) {
                            initMsgDialog(pos);
                        }
                    });
                    msgAdapter.setOnLongClick(new MessagePushListAdapter.OnLongClick() {
                        @Override
                        public void onLongClick(int pos) {
                            initDoDialog(pos);
                        }
                    });
                    break;
            }
        }
    };

    private void initView() {
        mLvMessage = (ListView) findViewById(R.id.lv_message);
        setBack();
        setTitleText("系统消息");

        //空数据布局
        llEmpty = (LinearLayout) findViewById(R.id.empty);
        imgEmptyLoading = (ImageView) findViewById(R.id.empty_loading_img);
        tvEmptyEist = (TextView) findViewById(R.id.empty_list_tv);
    }
}
