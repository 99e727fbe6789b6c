/*
 * Changes or first sets the trade password of the logged-in user with an SMS code. onCreate reads
 * the bound phone number from stored preferences and closes the screen at once when there is none;
 * INTENT_TYPE only chooses the title. The resend text calls getCode for a type 4 code and then
 * starts a 60-second lockout. The button calls sumbit, which posts the user id, password and code
 * with codeType 4. On success the stored pay status becomes "1" and the activity finishes;
 * errorCode 100001 from either request shows a dialog leading to exit or to CodeLoginActivity.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.PhoneUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTransactionActivity extends BaseActivity {


    private TextView mTvPhone;
    private EditText mEtCode;
    private EditText mEtPass1;
    private EditText mEtPass2;
    private Button mBtn;
    private TextView mTvResend;
    private String mPhoneNum;
    /**
     * 0 gives the title for changing the password and any other value the title for setting it;
     * nothing else reads this field.
     */
    private int FROM_TYPE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_transaction);
        SysApplication.getInstance().addActivity(this);
        FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
        if (FROM_TYPE == 0) {
            setTitleText("修改交易密码");
        } else {
            setTitleText("设置交易密码");
        }
        setBack();
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mEtPass1 = (EditText) findViewById(R.id.pass1);
        mEtPass2 = (EditText) findViewById(R.id.pass2);
        mBtn = (Button) findViewById(R.id.btn);
        mTvResend = (TextView) findViewById(R.id.resend_msg);
        mPhoneNum = SharePreferencesUtil.getLoginPhone(getApplicationContext());
        // With no stored phone the activity finishes, and the click listeners are never attached.
        if (TextUtils.isEmpty(mPhoneNum)) {
            finish();
        } else {
            mTvPhone.setText("已绑定手机号码:" + PhoneUtil.hidenMiddleNum(mPhoneNum));
            mTvResend.setOnClickListener(this);
            mBtn.setOnClickListener(this);

        }
    }

    /**
     * Always uses the token of the current AppContext login, unlike the login-password screen,
     * which can take one from intent data.
     */
    private void getCode() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("phoneNumber", mPhoneNum);
            // Type 4 pairs with codeType 4 sent by sumbit.
            jb.put("type", 4);
            jb.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getVerificationCode.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                showToast(msg);
            }

            @Override
            public void onError(String string, int errorCode) {
                // 100001 shows the UpdateDialog: its left button exits through SysApplication and
                // its right button opens CodeLoginActivity with request code 7001. Any other error is
                // shown as a toast.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(UpdateTransactionActivity.this);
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
                    showToast(string);
                }
            }
        });
    }

    /**
     * Checks run in order: code, first password, second password, then equality. Any non-empty
     * matching pair is sent as it is, with no format pattern applied.
     */
    private void sumbit() {
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else {

            String pass1 = mEtPass1.getText().toString();
            String pass2 = mEtPass2.getText().toString();
            if (TextUtils.isEmpty(pass1)) {
                showToast("请输入交易密码");
            } else if (TextUtils.isEmpty(pass2)) {
                showToast("请输入交易密码");
            } else if (!pass2.equals(pass1)) {
                showToast("两次密码不一致");
            } else {

                if (mHttpClient == null) {
                    mHttpClient = new AppHttpClient();
                }

                JSONObject jb = new JSONObject();
                try {
                    jb.put("userId", AppContext.getUserInfo().getUserId());
                    jb.put("password", pass1);
                    jb.put("code", code);
                    jb.put("codeType", 4);
                    jb.put("token", AppContext.getUserToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHttpClient.postData2("user/setPayPassword.html", jb, new AppAjaxCallback.onResultListener() {
                    @Override
                    public void onResult(String data, String msg, int errorCode) {
                        // Marks the pay password as set: the stored UserInfo gets payStatus "1",
                        // which is saved on its own and again inside the re-serialised user info.
                        // AppContext.userInfo is not touched here.
                        UserInfo userInfo = SharePreferencesUtil.getUserInfo(getApplicationContext());
                        userInfo.setPayStatus("1");
                        SharePreferencesUtil.savePayStatus(self, "1");
                        SharePreferencesUtil.saveUserInfo(getApplicationContext(), JsonUtils.beanToString(userInfo, UserInfo.class));
                        showToast(msg);
                        finish();
                    }

                    @Override
                    public void onError(String string, int errorCode) {

                        // Same 100001 handling as in getCode: exit the app, or open CodeLoginActivity
                        // for result 7001.
                        if (errorCode == 100001) {
                            UpdateDialog dialog = AppContext.initDialog(UpdateTransactionActivity.this);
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
                            showToast(string);
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn:
                sumbit();
                break;
            // The lockout starts right after the request is sent, regardless of its result; timer
            // is a field initialised when the activity object is built, so it already exists here.
            case R.id.resend_msg:
                getCode();
                timer.start();
                break;
        }
    }

    /**
     * 60-second countdown in 1-second ticks: while it runs the resend text is disabled and shows
     * the remaining seconds, e.g. 30000 ms left shows 30.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mTvResend.setEnabled(false);
            mTvResend.setText(millisUntilFinished / 1000 + "秒后重发");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_3));
        }

        // After 60 seconds the resend text is enabled again, with its original label and colour.
        @Override
        public void onFinish() {
            mTvResend.setEnabled(true);
            mTvResend.setText("获取验证码");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_blue));
        }
    };


    /**
     * Removes this activity from SysApplication, undoing addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        SysApplication.getInstance().removeActivity(this);
    }


}
