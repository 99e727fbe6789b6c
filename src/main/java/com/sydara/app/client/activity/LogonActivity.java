/*
 * Registration screen: the user enters a phone number, requests an SMS code, then submits code,
 * password and a referrer phone to create an account. Tapping the code button sends a request
 * through getCode, and a successful reply starts a countdown that the handler drives one message
 * per second. logon checks the fields in a fixed order, posts them, and then branches on
 * passwordStatus in the reply. Status 1 stores the session and returns RESULT_OK to the caller.
 * Any other status hands the raw reply to UpdatePasswordActivity. In both cases this screen
 * closes.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.umeng.message.UTrack;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.StringUtils;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonActivity extends BaseActivity {

    private TextView tvLogon;
    private TextView tvAgreement;
    private EditText etPhone;
    private TextView tvCode;
    private EditText etCode;
    private EditText etPwd;
    private EditText etTuijianPhone;
    private ImageView imgDelete;
    private final int GET_CODE = 1;
    private final int START_TIME = 2;
    /**
     * Seconds left on the code-button countdown. It starts at 60 and is reset to 60 when the
     * countdown ends.
     */
    private int time = 60;
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private final int spaceTime = 1000;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CODE:
                    if (time > 1) {
                        time--;
                        tvCode.setText(time + "S");
                        tvCode.setClickable(false);
                        handler.sendEmptyMessageDelayed(GET_CODE, spaceTime);
                    } else {
                        time = 60;
                        tvCode.setText("获取验证码");
                        tvCode.setClickable(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logon_account);
        // The activity registers with the app-wide activity list here and removes itself in
        // onDestroy.
        SysApplication.getInstance().addActivity(self);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        View view = findViewById(R.id.view_base_title_bar);
        view.setBackgroundColor(ContextCompat.getColor(self, R.color.colorPrimaryDark));
        TextView tvTitle = (TextView) findViewById(R.id.bar_title);
        tvTitle.setTextColor(ContextCompat.getColor(self, R.color.white));
        setBack();
        setTitleText("注册");
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvCode = (TextView) findViewById(R.id.tv_code);
        etCode = (EditText) findViewById(R.id.et_code);
        etPwd = (EditText) findViewById(R.id.et_pass);
        tvLogon = (TextView) findViewById(R.id.tv_logon);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        imgDelete = (ImageView) findViewById(R.id.img_delete);
        etTuijianPhone = (EditText) findViewById(R.id.tuijian_phone);
        tvLogon.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        // The delete icon shows only while the password field has text. The submit button is
        // enabled, with the blue background, only once the password has at least 6 characters. For
        // example, "abc12" keeps it gray and unclickable, while "abc123" enables it.
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() > 0) {
                    imgDelete.setVisibility(View.VISIBLE);
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
                if (str.length() < 6) {
                    tvLogon.setClickable(false);
                    tvLogon.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_20_gray_solid));
                } else {
                    tvLogon.setClickable(true);
                    tvLogon.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_20_blue_solid));
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_logon:
                logon();
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent();
                intent.setClass(self, NormalWebViewActivity.class);
                intent.putExtra("INTENT_ID", "https://app.example/share/agreement.html");
                intent.putExtra("INTENT_NAME", "用户协议");
                startActivity(intent);
                break;
            case R.id.tv_code:
                String phone = etPhone.getText().toString().trim();
                // A code is requested only for a number that passes StringUtils.isPhone; anything
                // else gets a toast and sends no request.
                if (StringUtils.isPhone(phone)) {
                    getCode(phone);
                } else {
                    ToastUtils.showToast(self, "请输入正确的手机号");
                }
                break;
            case R.id.img_delete:
                // Clearing the field fires the TextWatcher, which hides this icon again and
                // disables the submit button.
                etPwd.setText("");
                break;
            default:
                break;
        }
    }

    private void logon() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String tuijianPhone = etTuijianPhone.getText().toString().trim();
        // Checks run in order and stop at the first failure, so only one toast appears. For
        // example, a 5-digit code such as "12345" passes the empty check and then fails the
        // length-4 check. The referrer number is required and must differ from the registering
        // number.
        if (!StringUtils.isPhone(phone)) {
            ToastUtils.showToast(self, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(self, "请输入验证码");
        } else if (code.length() != 4) {
            ToastUtils.showToast(self, "请输入正确的验证码");
        } else if (!StringUtils.isRightPassWord(pwd)) {
            ToastUtils.showToast(self, "密码格式：必须包含字母和数字");
        } else if (!StringUtils.isPhone(tuijianPhone)) {
            ToastUtils.showToast(self, "请输入正确的手机号");
        } else if (phone.equals(tuijianPhone)){
            ToastUtils.showToast(self, "推荐人号码不能为注册号码");
        }else {
            // The HTTP client is created on first use if it is still null.
            if (mHttpClient == null) {
                mHttpClient = new AppHttpClient();
            }
            JSONObject json = new JSONObject();
            try {
                json.put("phoneNumber", phone);
                json.put("code", code);
                json.put("password", pwd);
                // codeType is sent as the string "1", while getCode sends type as the number 1.
                json.put("codeType", String.valueOf(1));
                json.put("referee", tuijianPhone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("注册中");
            mHttpClient.postData2("user/signIn.html", json, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // The dialog is dismissed and the server message shown before the reply is
                    // parsed. So the user sees the message even if data is not valid JSON, in
                    // which case nothing further happens and the screen stays open.
                    cancelProgressDialog();
                    showToast(msg);
                    try {
                        JSONObject jsonObject2 = new JSONObject(data);
                        int passwordStatus=jsonObject2.optInt("passwordStatus");
                        if(passwordStatus==1){
                            //保存登录手机号
                            SharePreferencesUtil.saveLoginPhone(self, etPhone.getText().toString().trim());
                            //保存用户信息
                            SharePreferencesUtil.saveUserInfo(self, data);
                            String token="";
                            String payStatus="";
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                token = jsonObject.getString("token");
                                payStatus=jsonObject.optString("payStatus");
                                SharePreferencesUtil.savePayStatus(self, payStatus);
                                SharePreferencesUtil.saveToken(self, token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppContext.userInfo = JsonUtils.parse(data, UserInfo.class);
                            AppContext.isUserLogin = 1;
                            //注册环信
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    registerHuanXin(AppContext.userInfo.getUserId());
                                    AppContext.mPushAgent.addExclusiveAlias(AppContext.getUserInfo().getUserId(), "yanbaba", new UTrack.ICallBack() {
                                        @Override
                                        public void onMessage(boolean isSuccess, String message) {

                                        }
                                    });
                                }
                            }).start();
                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("INTENT_ID", "登录成功");
                            resultIntent.putExtras(bundle);
                            // The caller receives RESULT_OK with the extra "INTENT_ID" set to a
                            // success text, and this screen closes.
                            self.setResult(RESULT_OK, resultIntent);
                            self.finish();
                        }else{
                            Intent intent = new Intent();
                            // The whole reply string travels as INTENT_NAME, and the number 7116
                            // as INTENT_ID, to the password screen. This screen then finishes
                            // instead of returning a result.
                            intent.setClass(self, UpdatePasswordActivity.class);
                            intent.putExtra("INTENT_NAME", data);
                            intent.putExtra("INTENT_ID", 7116);
                            startActivity(intent);
                            self.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg, int errorCode) {
                    cancelProgressDialog();
                    showToast(msg);
                }
            });
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(String phone) {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phoneNumber", phone);
            // The phone is sent with type 1 to the verification-code endpoint.
            json.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getVerificationCode.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // Any reply routed to onResult starts the countdown and locks the button. Errors
                // only show a toast, so the button stays tappable for a retry.
                showToast(msg);
                handler.removeMessages(GET_CODE);
                handler.sendEmptyMessageDelayed(GET_CODE, spaceTime);
                tvCode.setClickable(false);
            }

            @Override
            public void onError(String msg, int errorCode) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(self);
        // Pending countdown messages are removed so the handler does not keep updating tvCode
        // after the activity is gone.
        handler.removeMessages(GET_CODE);
    }
}
