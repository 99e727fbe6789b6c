/*
 * Completes a WeChat sign-in by binding a phone number to the WeChat identity. onCreate reads that
 * identity from a JSON string passed in the launching intent. The code link asks the server to
 * send a verification code, and the main button sends the identity, phone and code to the bind
 * endpoint. A 60-second CountDownTimer keeps the code link disabled between requests and is reset
 * early if the request fails. On success the user is either logged in locally or sent on to
 * UpdatePasswordActivity, and in both cases this screen finishes.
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

import com.umeng.message.UTrack;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录绑定手机号码
 *
 */
public class WechatBindingPhoneActivity extends BaseActivity {
    private TextView mTvResend;
    private EditText mEtCode;
    private EditText mEtPhone;
    private Button mBtn;

    /**
     * Filled in onCreate from the intent JSON. optString gives an empty string for a missing key,
     * and if parsing fails these stay null, so the emptiness check on openId and unionId in sumbit
     * covers both cases.
     */
    private String openId;
    private String nickName;
    private String unionId;
    private String leagUrl;

    /**
     * Runs for 60 seconds and ticks once a second, keeping the code link disabled and greyed until
     * onFinish turns it back into the blue "获取验证码" link.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvResend.setEnabled(false);
            // Shows the remaining time truncated to whole seconds, so a tick at 42500 ms displays
            // "42秒后重发".
            mTvResend.setText((millisUntilFinished / 1000) + "秒后重发");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_3));
        }

        @Override
        public void onFinish() {
            mTvResend.setEnabled(true);
            mTvResend.setText("获取验证码");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_blue));
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("绑定手机号码");

        // With no intent the screen closes before any view is looked up, so no listeners are ever
        // attached.
        if (getIntent() == null) {
            finish();
        } else {
            try {
                // The intent extra must be a JSON object string. A parse failure is only logged,
                // and the screen still opens with empty identity fields.
                JSONObject jb = new JSONObject(getIntent().getStringExtra("INTENT_ID"));
                openId = jb.optString("openId");
                nickName = jb.optString("nickName");
                unionId = jb.optString("unionId");
                leagUrl = jb.optString("headImgUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mTvResend = (TextView) findViewById(R.id.get_code);
            mEtCode = (EditText) findViewById(R.id.code);
            mEtPhone = (EditText) findViewById(R.id.phone);
            mBtn = (Button) findViewById(R.id.btn);

            mBtn.setText("绑定手机号码");

            // Both views are routed through onClick below, which switches on the view id.
            mTvResend.setOnClickListener(this);
            mBtn.setOnClickListener(this);
        }
    }

    private void getCode() {
        // mHttpClient is created lazily on the first request; sumbit repeats the same check so
        // either action can come first.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        } else {
            // Accepts an optional leading 0, then a three-digit prefix from the listed sets, then
            // exactly eight digits. For example, 13812345678 matches, but 15412345678 fails
            // because 4 is not in the 15x set.
            Pattern p = Pattern.compile("^0?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}$");
            Matcher m = p.matcher(phone);
            if (!m.matches()) {
                showToast("请输入正确的手机号码");
            } else {
                // The timer starts before the request is sent, so the link is disabled at once and
                // repeated taps cannot queue more requests while one is pending.
                timer.start();

                JSONObject jb = new JSONObject();
                try {
                    jb.put("phoneNumber", phone);
                    jb.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHttpClient.postData2("user/getVerificationCode.html", jb, new AppAjaxCallback.onResultListener() {
                    @Override
                    public void onResult(String data, String msg, int errorCode) {
                        showToast(msg);
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        showToast(msg);
                        // stop the countdown so it does not disable the button again
                        timer.cancel();
                        // CountDownTimer.cancel does not call onFinish, so the enabled state, text
                        // and colour that onFinish would set are restored by hand here.
                        mTvResend.setEnabled(true);
                        mTvResend.setText("获取验证码");
                        mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_blue));
                    }
                });
            }
        }
    }

    /**
     * Checks run in a fixed order: code, then phone, then WeChat identity. Only the first failing
     * check is reported. The phone is only checked for emptiness here, not against the pattern
     * used in getCode.
     */
    private void sumbit() {
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else {
            final String phone = mEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号码");
            } else if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(unionId)) {
                showToast("微信信息获取失败");
            } else {
                if (mHttpClient == null) {
                    mHttpClient = new AppHttpClient();
                }
                JSONObject jb = new JSONObject();
                try {
                    jb.put("openId", openId);
                    jb.put("nickName", nickName);
                    jb.put("unionId", unionId);
                    jb.put("legalUrl", leagUrl);
                    jb.put("phoneNumber", phone);
                    jb.put("code", code);
                    jb.put("codeType", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress dialog is dismissed first thing in both onResult and onError, so
                // every server reply closes it.
                showProgressDialog("正在登录");
                mHttpClient.postData2("user/wechatBindPhone.html", jb, new AppAjaxCallback.onResultListener() {
                    @Override
                    public void onResult(String data, String msg, int errorCode) {
                        cancelProgressDialog();
                        showToast(msg);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optInt returns 0 when passwordStatus is absent, so a missing field
                            // takes the UpdatePasswordActivity branch.
                            if (jsonObject.optInt("passwordStatus") == 1) {
                                // getString throws if token is missing. That happens before
                                // anything is stored, so the catch below leaves no partial login
                                // and the screen stays open.
                                String token = jsonObject.getString("token");
                                SharePreferencesUtil.saveToken(getApplicationContext(), token);
                                SharePreferencesUtil.saveLoginPhone(getApplicationContext(), phone);
                                SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);
                                // userInfo must be assigned before the thread starts, because the
                                // thread reads AppContext.userInfo and AppContext.getUserInfo()
                                // for the user id.
                                AppContext.userInfo = JsonUtils.parse(data, UserInfo.class);
                                AppContext.isUserLogin = 1;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        registerHuanXin(AppContext.userInfo.getUserId());
                                        AppContext.mPushAgent.addExclusiveAlias(AppContext.getUserInfo().getUserId(), "yanbaba", new UTrack.ICallBack() {
                                            @Override
                                            public void onMessage(boolean b, String s) {

                                            }
                                        });
                                    }
                                }).start();
                                finish();
                            } else {
                                // Passes the raw response under INTENT_NAME and the fixed code
                                // 7116 under INTENT_ID to UpdatePasswordActivity.
                                Intent intent = new Intent();
                                intent.setClass(self, UpdatePasswordActivity.class);
                                intent.putExtra("INTENT_NAME", data);
                                intent.putExtra("INTENT_ID", 7116);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        cancelProgressDialog();
                        // Error code 100001 opens the shared dialog, whose left button exits the
                        // whole app and whose right button opens CodeLoginActivity for result with
                        // request code 7001. Any other error is only shown as a toast.
                        if (errorCode == 100001) {
                            final UpdateDialog dialog = AppContext.initDialog(WechatBindingPhoneActivity.this);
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on other views get no handling here beyond super.onClick.
        switch (v.getId()) {
            case R.id.get_code:
                getCode();
                break;
            case R.id.btn:
                sumbit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
        // Pairs with addActivity in onCreate, so SysApplication only keeps activities that are
        // still alive.
        SysApplication.getInstance().removeActivity(this);
    }
}
