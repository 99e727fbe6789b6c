/*
 * Lets a signed-in user bind a phone number in two steps. First, getCode checks the number and
 * asks the server to send a verification code, while a 60-second timer locks the resend link. Then
 * sumbit posts the number together with the entered code. Both requests share the lazily created
 * mHttpClient and send the user token from AppContext. On success the returned token and the phone
 * are saved to preferences; a server error of 100001 opens a dialog instead of showing a toast.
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
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class BindingPhoneActivity extends BaseActivity {
    private TextView mTvResend;
    private EditText mEtCode, mEtPhone;
    private Button mBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        // Registered with SysApplication here and removed again in onDestroy, so the two calls
        // must stay paired.
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("绑定手机号码");
        mTvResend = (TextView) findViewById(R.id.get_code);
        mEtCode = (EditText) findViewById(R.id.code);
        mEtPhone = (EditText) findViewById(R.id.phone);
        mBtn = (Button) findViewById(R.id.btn);
        // Both views route to onClick below, which dispatches by view id.
        mTvResend.setOnClickListener(this);
        mBtn.setOnClickListener(this);

    }

    //时间倒计时
    //总共60s，间隔1s减少
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvResend.setEnabled(false);
            // Shows whole seconds left, truncated: 59500 ms remaining shows "59秒后重发".
            mTvResend.setText(millisUntilFinished / 1000 + "秒后重发");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_3));
        }

        @Override
        public void onFinish() {
            // Re-enables the link and restores its label and colour once the 60 seconds run out.
            mTvResend.setEnabled(true);
            mTvResend.setText("获取验证码");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_blue));
        }
    };

    private void getCode() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        }
        // Accepts an optional leading 0, then a prefix of 13x, 15x except 154, 17x, 18x, 145 or
        // 147, then exactly eight digits. "13812345678" passes; "15412345678" and any ten-digit
        // number fail.
        Pattern p = Pattern
                .compile("^0?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}$");
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            showToast("请输入正确的手机号码");
            return;
        }
        // The timer starts before the request is sent, so the link stays locked for 60 s even if
        // the request fails.
        timer.start();
        JSONObject jb = new JSONObject();
        try {
            jb.put("phoneNumber", phone);
            // The same 8 is sent as codeType by sumbit.
            jb.put("type", 8);
            jb.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getVerificationCode.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // Both outcomes only show the server message; no other state changes.
                showToast(msg);
            }

            @Override
            public void onError(String msg, int errorCode) {
                showToast(msg);
            }
        });
    }

    //提交绑定
    private void sumbit() {
        // Only emptiness is checked here; the phone format is validated only in getCode.
        final String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        final String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        }
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            // The account id comes from the cached user info in AppContext, next to the token.
            jb.put("id", AppContext.getUserInfo().getUserId());
            jb.put("newPhoneNumber", phone);
            jb.put("code", code);
            jb.put("codeType", 8);
            jb.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/setUserPhone.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // The data string is expected to be JSON with a token field. If parsing fails,
                // neither the token nor the phone is saved, but the message is still shown.
                try {
                    JSONObject json = new JSONObject(data);
                    String token = json.getString("token");
                    SharePreferencesUtil.saveToken(
                            getApplicationContext(), token);
                    SharePreferencesUtil.saveLoginPhone(
                            getApplicationContext(), phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showToast(msg);
            }

            @Override
            public void onError(String msg, int errorCode) {
                // For 100001 a dialog replaces the toast: its left button exits the whole app
                // through SysApplication, and its right button opens CodeLoginActivity with request
                // code 7001.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(BindingPhoneActivity.this);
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


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches by view id; any other click is handled only by BaseActivity through super.
        switch (v.getId()) {
            case R.id.btn://提交绑定
                sumbit();
                break;
            case R.id.get_code://获取验证码
                getCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        SysApplication.getInstance().removeActivity(this);
    }


}
