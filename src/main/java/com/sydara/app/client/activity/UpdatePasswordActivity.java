/*
 * Lets the user change or first set the login password with an SMS code. onCreate takes the phone
 * number, user id and token from one of two places: the stored login when INTENT_ID is 0, or
 * otherwise a JSON string passed in INTENT_NAME. The code button calls getCode, which starts a
 * 60-second lockout and asks for a type 3 code. The submit button checks the input and posts id,
 * phone, password and code with codeType 3. On success the response JSON replaces the data field,
 * setData stores it as the logged-in user and sets a RESULT_OK result, and the activity finishes.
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
import dev.mirror.library.android.util.PhoneUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {

    private TextView mTvTitle;
    private TextView mTvResend;
    private EditText mEtCode;
    private EditText mEtPass;
    private Button mBtn;
    private String mPhoneNum;
    /**
     * 0 selects the stored-login path in onCreate; any other INTENT_ID value selects the
     * intent-JSON path.
     */
    private int classIn = 0;
    /**
     * Holds the raw INTENT_NAME string at first; the success callback in sumbit overwrites it with
     * the server response, which setData then parses and stores.
     */
    private String data = "";
    /**
     * Starts as an empty object, so when INTENT_NAME is missing or is not valid JSON the optString
     * calls in onCreate return empty strings instead of failing.
     */
    private JSONObject jsonData = new JSONObject();
    /**
     * id and token are sent with the requests and come from whichever source onCreate chose.
     */
    private String id = "";
    private String token = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        SysApplication.getInstance().addActivity(this);
        setBack();
        classIn = getIntent().getIntExtra("INTENT_ID", 0);
        data = getIntent().getStringExtra("INTENT_NAME");
        // TextUtils.isEmpty also covers a null extra, so no parse is tried when INTENT_NAME is
        // absent.
        if (!TextUtils.isEmpty(data)) {
            try {
                jsonData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the title and the source of phone, id and token differ between the two modes; the
        // requests sent later are built the same way.
        if (classIn == 0) {
            setTitleText("修改登录密码");
            mPhoneNum = SharePreferencesUtil.getLoginPhone(getApplicationContext());
            id = AppContext.getUserInfo().getUserId();
            token = AppContext.getUserToken();
        } else {
            setTitleText("设置登录密码");
            mPhoneNum = jsonData.optString("phoneNumber");
            id = jsonData.optString("userId");
            token = jsonData.optString("token");
        }


        mTvTitle = (TextView) findViewById(R.id.title);
        mTvResend = (TextView) findViewById(R.id.get_code);

        mEtCode = (EditText) findViewById(R.id.code);
        mEtPass = (EditText) findViewById(R.id.pass1);
        mEtPass.setHint("请输入新密码");
        mBtn = (Button) findViewById(R.id.btn);
        mTvResend.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        // When no phone number was found, the title view keeps its layout text.
        if (!TextUtils.isEmpty(mPhoneNum)) {
            mTvTitle.setText("已绑定手机号码:" + PhoneUtil.hidenMiddleNum(mPhoneNum));
        }
    }

    /**
     * The two lookaheads reject a password made only of digits or only of ASCII letters. The rest
     * requires 6 to 16 characters from the listed letters, digits and ASCII and full-width
     * punctuation. For example "abc123" matches, while "123456" and "abcdef" fail.
     */
    String CheckCode = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]{6,16}$";


    /**
     * Compiles CheckCode on each call, and matches() needs the whole string to fit the pattern,
     * not just part of it.
     */
    public boolean checkPassword(String passWord) {
        Pattern p = Pattern.compile(CheckCode);
        Matcher m = p.matcher(passWord);
        return m.matches();
    }

    /**
     * Counts down 60 seconds in 1-second ticks and keeps the resend text disabled meanwhile; with
     * 45000 ms left, integer division by 1000 shows 45.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mTvResend.setEnabled(false);
            mTvResend.setText(millisUntilFinished / 1000 + "秒后重发");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_3));
        }

        // After the full 60 seconds the resend text is enabled again, with its original label and
        // colour.
        @Override
        public void onFinish() {
            mTvResend.setEnabled(true);
            mTvResend.setText("获取验证码");
            mTvResend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_blue));
        }
    };

    /**
     * The lockout starts before the request is sent, so it runs whatever the server answers; both
     * callbacks only show the returned message.
     */
    private void getCode() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        timer.start();
        JSONObject jb = new JSONObject();
        try {
            jb.put("phoneNumber", mPhoneNum);
            // Type 3 is the same code kind that sumbit later sends as codeType 3.
            jb.put("type", 3);
            jb.put("token", token);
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
                showToast(string);
            }
        });
    }

    /**
     * Checks run in order: code present, password present, password matches CheckCode. The first
     * failure shows its toast and nothing is sent.
     */
    private void sumbit() {
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else {

            String pass1 = mEtPass.getText().toString();
            if (TextUtils.isEmpty(pass1)) {
                showToast("请输入密码");
            } else if (!checkPassword(pass1)) {
                showToast("密码由6-20位英文字母，数字或字母组成");
            } else {

                if (mHttpClient == null) {
                    mHttpClient = new AppHttpClient();
                }
                JSONObject jb = new JSONObject();
                try {

                    jb.put("id", id);
                    jb.put("phoneNumber", mPhoneNum);
                    jb.put("password", pass1);
                    jb.put("code", code);
                    jb.put("codeType", 3);
                    jb.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHttpClient.postData2("user/updateUserPassword.html", jb, new AppAjaxCallback.onResultListener() {
                    @Override
                    public void onResult(final String dataStr, String msg, int errorCode) {
                        // The response must be stored before setData runs, because setData reads
                        // the data field rather than taking a parameter.
                        data = dataStr;
                        JSONObject jsonObject = null;
                        try {
                            // If the response is not valid JSON, the catch swallows the error: no
                            // toast, nothing saved, and the activity stays open.
                            jsonObject = new JSONObject(dataStr);
                            String token = jsonObject.optString("token");
                            showToast(msg);
                            SharePreferencesUtil.saveToken(getApplicationContext(), token);
                            // setData sets the RESULT_OK result, so it must run before finish for
                            // the caller to receive it.
                            setData();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(String string, int errorCode) {
                        // errorCode 100001 gets a dialog instead of a toast. Its left button exits
                        // the whole app through SysApplication; its right button opens
                        // CodeLoginActivity with request code 7001.
                        if (errorCode == 100001) {
                            UpdateDialog dialog = AppContext.initDialog(UpdatePasswordActivity.this);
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

    /**
     * 保存用户数据
     */
    private void setData() {
        // Saves the phone and the raw response as the stored user info, then the pay status and
        // token read from the same JSON. If token is absent, getString throws, which skips both of
        // those saves but not the steps after the catch.
        SharePreferencesUtil.saveLoginPhone(self, mPhoneNum);
        SharePreferencesUtil.saveUserInfo(self, data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String token = jsonObject.getString("token");
            String payStatus = jsonObject.optString("payStatus");
            SharePreferencesUtil.savePayStatus(self, payStatus);
            SharePreferencesUtil.saveToken(self, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //保存到系统内存
        AppContext.userInfo = JsonUtils.parse(data, UserInfo.class);
        // From here on the rest of the app sees the parsed response as the current, logged-in
        // user.
        AppContext.isUserLogin = 1;

        // registerHuanXin and the exclusive push alias under type "yanbaba" both use the new user
        // id and run on a separate thread; the alias callback ignores its result.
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


        // The caller receives RESULT_OK with the INTENT_ID extra set to a login-success message.
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_ID", "登录成功");
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onClick(View v) {
        // Passes the click to BaseActivity.onClick before dispatching on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn:
                sumbit();
                break;

            case R.id.get_code:
                getCode();
                break;

        }
    }

    /**
     * Removes the entry that onCreate added to SysApplication.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        SysApplication.getInstance().removeActivity(this);
    }
}
