/*
 * Lets the user enter a study card code, checks it with the server, and shows the outcome in a
 * result row. onCreate binds the views and registers the activity with SysApplication in two
 * places: its general activity list and its study-card list. onClick checks that the field is not
 * empty, then calls checkStudyCard, whose callback updates the same views. On success the shared
 * flag AppContext.isUserStudyCard is set and SysApplication clears its study-card activities.
 * onDestroy undoes both registrations.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的学习卡界面
 *
 * @package com.sydara.app.client.activity
 */
public class MyStudyCardActivity extends BaseActivity {

    /**
     * Holds the code the user typed; it is read only when the check button is tapped.
     */
    private EditText mEt;
    private TextView mTv;
    private TextView mTvResult;
    private ImageView mImg;
    /**
     * Row holding mImg and mTvResult; it stays hidden until a check returns, then either callback
     * shows it.
     */
    private LinearLayout mViewCheck;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_study_card);
        SysApplication.getInstance().addActivity(this);
        // This second registration lets clearStudyCardActivity close this screen, together with
        // the others in that group, after a successful check.
        SysApplication.getInstance().addStutyCardActivity(this);
        setBack();
        setTitleText("学习卡");
        mEt = (EditText) findViewById(R.id.et);
        mTv = (TextView) findViewById(R.id.check);
        mTvResult = (TextView) findViewById(R.id.check_result);
        mImg = (ImageView) findViewById(R.id.check_img);
        mViewCheck = (LinearLayout) findViewById(R.id.view_check);
        mTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super runs first so the base class can handle its own views, such as the back button set
        // by setBack.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.check:
                String num = mEt.getText().toString();
                // An empty field shows a toast and sends no request; input made only of spaces is
                // not empty and is sent as it is.
                if (TextUtils.isEmpty(num)) {
                    showToast("请输入学习卡");
                } else {
                    checkStudyCard(num);
                }
                break;
            default:
                break;
        }
    }

    private void checkStudyCard(String num) {
        // The client is created on first use and reused for later checks.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were already put.
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("verifyCode", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("marketingInfo/verifyCodeMarketInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // The server message is shown with a note that the course was added to the
                // schedule.
                showToast(msg+",已将课程添加至课程表");
                mViewCheck.setVisibility(View.VISIBLE);
                mImg.setImageResource(R.mipmap.ic_check_s);
                mTvResult.setText("检验成功");
                AppContext.isUserStudyCard = true;
                SysApplication.getInstance().clearStudyCardActivity();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 opens the dialog from AppContext.initDialog instead of a
                // toast: its left button exits the app through SysApplication, and its right
                // button opens CodeLoginActivity with request code 7001.
                if (errorCode == 100001) {
                    final UpdateDialog dialog = AppContext.initDialog(MyStudyCardActivity.this);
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
                // Runs for every error, including 100001, so the failure mark shows even while the
                // dialog is open.
                mViewCheck.setVisibility(View.VISIBLE);
                mImg.setImageResource(R.mipmap.ic_check_f);
                mTvResult.setText("检验失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
