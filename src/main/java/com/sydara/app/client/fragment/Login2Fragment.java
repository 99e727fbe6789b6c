/*
 * Runs the code-entry step of phone login. onViewCreated shows the number taken from
 * LoginAccountActivity, starts a 60-second resend countdown and asks the server for a verification
 * code. It also registers an SMS receiver that pulls a four-digit code from incoming messages and
 * toasts it. Four one-character boxes share one TextWatcher that moves focus forward, and filling
 * the last box joins them and calls login. The static box references and mBackspaceArmed are
 * shared with the static onKeyDown, which steps focus backwards on delete. A reply in onResult
 * either finishes the activity with RESULT_OK or, when passwordStatus is not 1, opens
 * UpdatePasswordActivity.
 */
package com.sydara.app.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.UTrack;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.LoginAccountActivity;
import com.sydara.app.client.activity.UpdatePasswordActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.receiver.SMSBroadcastReceiver;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCacheCallback;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setOnClickListener(this) below compiles only because BaseFragment is a View.OnClickListener, and
 * the resend clicks come back through the onClick override.
 */
public class Login2Fragment extends BaseFragment {


    /**
     * Host activity, cast in onViewCreated; any other host would throw ClassCastException there.
     * It supplies Phone_Num and registerHuanXin.
     */
    private LoginAccountActivity mLoginActivity;

    /**
     * Copied once from the activity in onViewCreated. It is then sent by getCode and login, and
     * saved to preferences when passwordStatus is 1.
     */
    private String phoneNum;

    /**
     * Static like the boxes, so all instances share one slot; onDestroyView compares it with its
     * own view to tell whether the statics still belong to this instance.
     */
    private static TextView mTvNum;
    private TextView mTvReSendS;
    private TextView mTvReSendMsg;

    /**验证码的填写容器*/
    private static EditText mEditTextOne;
    /**
     * The boxes are static so the static onKeyDown can reach them; onDestroyView nulls them, and
     * onKeyDown checks mEditTextFour for that.
     */
    private static EditText mEditTextTwo;
    private static EditText mEditTextThree;
    private static EditText mEditTextFour;

    /**真正标识删除键第一次是否按下 */
    private static boolean mBackspaceArmed = true;

    /**验证码的长度*/
    private int CodeLength = 4;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_login2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoginActivity = (LoginAccountActivity) getActivity();
        phoneNum = mLoginActivity.Phone_Num;

        mTvNum = (TextView) view.findViewById(R.id.num);
        mTvNum.setText("已发送至"+ phoneNum);
        mTvReSendS = (TextView) view.findViewById(R.id.resend_s);
        // The seconds label stays hidden until the countdown's first tick shows it.
        mTvReSendS.setVisibility(View.GONE);

        mTvReSendMsg = (TextView) view.findViewById(R.id.resend_msg);
        // Clicks go to onClick, which requests a new code and restarts the countdown.
        mTvReSendMsg.setOnClickListener(this);
        timer.start();

        mEditTextOne = (EditText)view.findViewById(R.id.et1);
        mEditTextTwo = (EditText)view.findViewById(R.id.et2);
        mEditTextThree = (EditText)view.findViewById(R.id.et3);
        mEditTextFour = (EditText)view.findViewById(R.id.et4);
        // Counts characters with spaces removed. On a fresh view all four are 0, so only box one
        // stays focusable and takes focus; boxes two to four are enabled one at a time by the
        // TextWatcher.
        int one = mEditTextOne.getText().toString().replace(" ", "").length();
        int Two = mEditTextTwo.getText().toString().replace(" ", "").length();
        int Three = mEditTextThree.getText().toString().replace(" ", "").length();
        int Four = mEditTextFour.getText().toString().replace(" ", "").length();
        if (one == 0 && Two == 0 && Three == 0 && Four == 0){
            mEditTextOne.setFocusable(true);
            mEditTextOne.setFocusableInTouchMode(true);
            mEditTextOne.requestFocus();
            mEditTextTwo.setFocusable(false);
            mEditTextThree.setFocusable(false);
            mEditTextFour.setFocusable(false);
        }
        // One watcher serves all four boxes and tells them apart by which box is focusable or
        // focused, not by the Editable it receives.
        mEditTextOne.addTextChangedListener(mTextWatcher);
        mEditTextTwo.addTextChangedListener(mTextWatcher);
        mEditTextThree.addTextChangedListener(mTextWatcher);
        mEditTextFour.addTextChangedListener(mTextWatcher);


        // The null check keeps this instance from registering twice; the receiver is registered on
        // the activity and unregistered in onDestroy.
        if(mSMSBroadcastReceiver == null){
            mSMSBroadcastReceiver = new SMSBroadcastReceiver();

            //实例化过滤器并设置要过滤的广播
            IntentFilter intentFilter = new IntentFilter(ACTION);
            // Integer.MAX_VALUE requests the highest priority a filter can have for this action.
            intentFilter.setPriority(Integer.MAX_VALUE);
            getActivity().registerReceiver(mSMSBroadcastReceiver,intentFilter);

            // Each received message text goes to checkCodeAndSend, which toasts the extracted
            // code.
            mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
                @Override
                public void onReceived(String message) {
                    checkCodeAndSend(message);
                }
            });
        }

        // Requests a code every time the view is created, after the receiver is in place.
        getCode();
    }

    /**
     * Posts phoneNumber with type 2 to the verification-code endpoint, creating the shared client
     * on first use; a successful reply is ignored and only an error message is shown.
     */
    private void getCode(){
        if(mHttpClient == null){
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("phoneNumber",phoneNum);
            jb.put("type",2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getVerificationCode.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {

            }

            @Override
            public void onError(String msg, int errorCode) {
                showToast(msg);
            }
        });
    }

    /**
     * Shows a progress dialog, then posts phoneNumber, the entered code and codeType 2 through the
     * caching client; onResult and onError close the dialog, while onCache only toasts.
     */
    private void login(String code){
        showProgressDialog("正在登录");
        if(mHttpClient == null){
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("phoneNumber",phoneNum);
            jb.put("code",code);
            jb.put("codeType",2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postCacheData("user/phoneLogin.html", jb, new AppAjaxCacheCallback.onCacheResultListener() {

        @Override
        public void onResult(String data, String msg) {
            cancelProgressDialog();
            showToast(msg);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optInt gives 0 when passwordStatus is missing or not numeric, so such replies
                // take the else branch; only exactly 1 counts as a completed login.
                int passwordStatus  = jsonObject.optInt("passwordStatus");
                if(passwordStatus == 1){
                    SharePreferencesUtil.saveLoginPhone(getActivity(),phoneNum);
                    SharePreferencesUtil.saveUserInfo(getActivity(),data);

                    try {
                        JSONObject jsonObject1 = new JSONObject(data);
                        // getString throws when token is absent, which skips both saves below; the
                        // whole reply has already been stored as user info, and optString gives an
                        // empty payStatus when it is missing.
                        String token = jsonObject1.getString("token");
                        String payStatus = jsonObject1.optString("payStatus");
                        SharePreferencesUtil.savePayStatus(getActivity(),payStatus);
                        SharePreferencesUtil.saveToken(getActivity(), token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Global login state is set before the thread starts because that thread reads
                    // AppContext.userInfo for the user id.
                    UserInfo info = JsonUtils.parse(data, UserInfo.class);
                    AppContext.userInfo = info;
                    AppContext.isUserLogin = 1;
                    /**
                     * 注册环信
                     */
                    new Thread(new Runnable() {
                        // Runs off the main thread; the alias callback's result is ignored.
                        public void run() {
                            mLoginActivity.registerHuanXin(AppContext.userInfo.getUserId());
                            AppContext.mPushAgent.addExclusiveAlias(AppContext.getUserInfo().getUserId(), "yanbaba", new UTrack.ICallBack() {
                                @Override

                                public void onMessage(boolean b, String s) {
                                    //s 为服务器返回的信息
                                }
                            });

                        }
                    }).start();
                    // The result extras carry the success text under INTENT_ID for whatever reads
                    // this activity's result.
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_ID", "登录成功");
                    resultIntent.putExtras(bundle);
//                RESULT_OK，判断另外一个activity已经结束数据输入功能，Standard activity result:
//　　　　　　　　   operation succeeded. 　　　　　
                    getActivity().setResult(getActivity().RESULT_OK, resultIntent);
                    getActivity().finish();

                }else{
                    // Any other status passes the raw reply as INTENT_NAME and 7116 as INTENT_ID
                    // to UpdatePasswordActivity, then closes the login activity.
                    Intent intent = new Intent();
                    intent.setClass(self, UpdatePasswordActivity.class);
                    intent.putExtra("INTENT_NAME", data);
                    intent.putExtra("INTENT_ID", 7116);
                    startActivity(intent);
                    getActivity().finish();
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object ends here after the toast and dialog close,
                // leaving the user on this screen.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            cancelProgressDialog();
            showToast(msg);
        }

        @Override
        public boolean onCache(String result) {
            // The cached result is only toasted, and the method returns false without using it
            // further.
            showToast(result);
            return false;
        }
    });
    }


    /**
     * 监听验证码
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // When the edited box now holds one character, the next box is enabled; the first
        // still-focusable box, checked in the order one, two, three, decides which. Example:
        // typing in box one while only it is focusable makes box two focusable, and
        // afterTextChanged then makes box one unfocusable, so typing in box two enables box three.
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            //判断第一次是否为空，  length == 1意味着，第一次不是为空，我们一进来时初始化的值是为0，
            if (charSequence.length() == 1) {
                if (mEditTextOne.isFocusable()) {
                    mEditTextTwo.setFocusable(true);
                    mEditTextTwo.setFocusableInTouchMode(true);
                } else if (mEditTextTwo.isFocusable()) {
                    mEditTextThree.setFocusable(true);
                    mEditTextThree.setFocusableInTouchMode(true);
                }  else if (mEditTextThree.isFocusable()) {
                    mEditTextFour.setFocusable(true);
                    mEditTextFour.setFocusableInTouchMode(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable mEditable) {
            // Runs after onTextChanged for the same edit. At length 1 focus moves to the next box
            // and the left one becomes unfocusable; clears made by onKeyDown give length 0 and are
            // ignored.
            if (mEditable.toString().length() == 1) {
                if (mEditTextOne.isFocused()) {
                    mEditTextOne.setFocusable(false);
                    mEditTextTwo.requestFocus();
                } else if (mEditTextTwo.isFocused()) {
                    mEditTextTwo.setFocusable(false);
                    mEditTextThree.requestFocus();
                } else if (mEditTextThree.isFocused()) {
                    mEditTextThree.setFocusable(false);
                    mEditTextFour.requestFocus();
                } else if (mEditTextFour.isFocused()) {
                    //getSystemService需要在上下文才能使用。所以不能用静态的
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before submitting. getEditNumber joins the boxes, e.g. 1,
                    // 2, 3, 4 becomes "1234", and login sends that string as is.
                    imm.hideSoftInputFromWindow(mEditTextFour.getWindowToken(), 0);
                    String code = getEditNumber();
                    login(code);
                }
            }
        }
    };

    /**
     * 倒数计时器
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        // Fires about once a second for 60000 ms, and integer division shows whole seconds, e.g.
        // 59400 ms left displays 59; the resend link is disabled on every tick.
        @Override
        public void onTick(long millisUntilFinished) {
            mTvReSendMsg.setEnabled(false);
            mTvReSendS.setVisibility(View.VISIBLE);
            mTvReSendS.setText(millisUntilFinished / 1000 + "");
        }

        // Hides the counter and re-enables the resend link with its label reset.
        @Override
        public void onFinish() {
            mTvReSendS.setVisibility(View.GONE);
            mTvReSendMsg.setEnabled(true);
            mTvReSendMsg.setText("获取验证码");
        }
    };




    /**
     * 软件盘删除键的监听
     * @param keyCode
     * @param event
     * @return
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // Works only through the static fields and returns false at once after onDestroyView has
        // nulled them. It returns false on every path, so it never reports the key as consumed.
        if (mEditTextFour == null) {
            return false;
        }
        // Only delete is handled. In box four, mBackspaceArmed acts as a two-press latch: with a
        // digit there, the first delete clears it and disarms, and the next delete on the empty
        // box moves back to box three, clears it and re-arms; an empty, armed box four only
        // disarms.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mEditTextFour.isFocused()) {
                // Handling the case that the last digit is deleted
                if (!mEditTextFour.getText().toString().equals("")) {
                    // Deleting the value of the EditText and keeping the focus
                    mEditTextFour.getText().clear();
                    mEditTextFour.requestFocus();
                    // Setting the flag that the backspace wasn't pressed two times
                    // in row
                    mBackspaceArmed = false;
                } else { // handling the deleting of an empty EditText
                    if (!mBackspaceArmed) {
                        mEditTextFour.clearFocus();
                        mEditTextFour.setFocusable(false);
                        // setFocusableInTouchMode(true) also makes the view focusable, undoing
                        // afterTextChanged's setFocusable(false) so requestFocus can land on box
                        // three.
                        mEditTextThree.setFocusableInTouchMode(true);
                        mEditTextThree.getText().clear();
                        mEditTextThree.requestFocus();
                        mBackspaceArmed = true;
                    } else {
                        mEditTextFour.getText().clear();
                        mEditTextFour.requestFocus();
                        mBackspaceArmed = false;
                    }

                }
            } else if (mEditTextThree.isFocused()) {
                // Boxes three and two step back on a single delete, clearing the previous box and
                // leaving mBackspaceArmed unchanged; delete in box one does nothing.
                mEditTextThree.clearFocus();
                mEditTextThree.setFocusable(false);
                mEditTextTwo.setFocusableInTouchMode(true);
                mEditTextTwo.getText().clear();
                mEditTextTwo.requestFocus();
            } else if (mEditTextTwo.isFocused()) {
                mEditTextTwo.clearFocus();
                mEditTextTwo.setFocusable(false);
                mEditTextOne.setFocusableInTouchMode(true);
                mEditTextOne.getText().clear();
                mEditTextOne.requestFocus();
            }

        }
        return false;
    }

    /**
     * Joins the boxes in order with no length check, so an empty box just shortens the result.
     */
    public String getEditNumber(){
        String number = mEditTextOne.getText().toString();
        number += mEditTextTwo.getText().toString();
        number +=  mEditTextThree.getText().toString();
        number +=  mEditTextFour.getText().toString();
        return  number;
    }


    /**
     * Android's system broadcast action for an incoming SMS, used to filter the receiver.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Created and registered once in onViewCreated; when it is non-null, onDestroy unregisters it
     * from the activity.
     */
    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    /**
     * 匹配短信中的验证码数字
     * @param patternCoder
     */
    private void checkCodeAndSend(String patternCoder){
        // CodeLength only shapes this pattern, while the number of boxes stays four. find takes
        // the first run of CodeLength digits anywhere, e.g. a message containing 123456 yields
        // 1234.
        Pattern pattern = Pattern.compile("\\d{" + CodeLength + "}");
        Matcher matcher = pattern.matcher(patternCoder);
        if (matcher.find()){
            String code = matcher.group(0);
            showToast(code);
        }else{
            showToast("短信中没有找到符合规则的验证码");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only resend_msg is handled here, after BaseFragment's own onClick runs.
        switch (v.getId()){
            case R.id.resend_msg:
                // Requests a new code and restarts the countdown, which disables the link again on
                // its first tick.
                getCode();
                timer.start();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The static fields may already point at a newer instance's views; comparing mTvNum with
        // this view's num TextView clears them only when they still belong to this instance.
        if (getView() != null && mTvNum == getView().findViewById(R.id.num)) {
            mTvNum = null;
            mEditTextOne = null;
            mEditTextTwo = null;
            mEditTextThree = null;
            mEditTextFour = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and receiver live until onDestroy rather than onDestroyView; the receiver was
        // registered on the activity, so it is unregistered from there.
        timer.cancel();
        if (mSMSBroadcastReceiver != null){
            getActivity().unregisterReceiver(mSMSBroadcastReceiver);
        }
    }
}
