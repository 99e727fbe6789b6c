/*
 * Shows the account balance screen. Each time it comes to the front it fetches the profile and the
 * account balance from the server and shows the balance. From here the user can open recharge,
 * open the earnings details, or withdraw through a full-screen popup. The popup's amount field is
 * reshaped as it is typed, and its submit button hands a positive amount to tixian, which checks
 * the profile fetched by loadUserInfo before posting the withdrawal. mUserInfo and mBlance are the
 * state shared between the network callbacks and the popup. When a request fails with error code
 * 100001, a dialog offers to exit or to open CodeLoginActivity, and its result comes back through
 * onActivityResult to trigger a reload.
 */
package com.sydara.app.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额
 * 提现
 */
public class BalanceActivity extends BaseActivity {
    private Button mBtnRecharge;//充值
    private Button mBtnWithdrawals;//提现
    private TextView mTvBalanceAll;//余额

    /**
     * Balance last read from withdraw/getAccountInfo.html. A successful withdrawal lowers it
     * locally by the amount, and the next onResume overwrites it with the server value.
     */
    private double mBlance;

    private TextView mRightTv;
    private int FROM_TYPE = 0;//0 用户  其他 老师
    /**
     * Profile from user/getUserInfo.html. It stays null until a reply with non-empty data arrives,
     * and tixian refuses to withdraw while it is null.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        SysApplication.getInstance().addActivity(this);

        setBack();
        setTitleText("我的余额");
        // A missing extra leaves FROM_TYPE at 0, so the screen uses user credentials by default.
        if (getIntent() != null) FROM_TYPE = getIntent().getIntExtra("INTENT_ID",0);

        mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
        mBtnWithdrawals = (Button) findViewById(R.id.withdrawals);
        mTvBalanceAll = (TextView) findViewById(R.id.balance_all);
        mBtnRecharge.setOnClickListener(this);
        mBtnWithdrawals.setOnClickListener(this);

        mRightTv = ((TextView) findViewById(R.id.right_text));
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("收益明细");
        mRightTv.setTextSize(16);
        mRightTv.setTextColor(ContextCompat.getColor(this, R.color.btn_blue));
        mRightTv.setOnClickListener(this);

        // The popup is built once here and reused; onClick only shows it, so this call must come
        // before the withdraw button can be tapped.
        initCardPopupWindows();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so coming back from recharge, account binding or
        // login shows fresh data.
        loadUserInfo();
        loadUserBalance();
    }

    /**
     * 回到前台时再次获取用户信息
     */
    private void loadUserInfo() {
        if (mHttpClient == null) mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            // FROM_TYPE picks which token and id identify the caller: 0 sends the user pair, any
            // other value sends the teacher pair.
            if (FROM_TYPE == 0) {
                jb.put("token", AppContext.getUserToken());
                jb.put("id", AppContext.getUserInfo().getUserId());
            } else {
                jb.put("token", AppContext.getTeacherToken());
                jb.put("id", AppContext.getTeacherInfo().getUserId());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply replaces mUserInfo only when data is non-empty; an empty reply keeps the
        // previous profile.
        mHttpClient.postData2("user/getUserInfo.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                if(!TextUtils.isEmpty(data)) {
                    mUserInfo = JsonUtils.parse(data,UserInfo.class);
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // For code 100001 the dialog from AppContext.initDialog is shown: its left button
                // calls SysApplication exit, and its right button starts CodeLoginActivity with
                // request code 7001, which onActivityResult handles. Any other error only shows
                // the message.
                if(errorCode==100001){
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent=new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }else{
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 获取用户账户信息表中的信息
     */
    private void loadUserBalance() {
        if (mHttpClient == null) mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            // Only the user token is sent here, whatever FROM_TYPE is.
            jb.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("withdraw/getAccountInfo.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                if(!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jb = new JSONObject(data);
                        // accBalance is read as a double and shown with a ¥ prefix through
                        // NumberUtil.doubleToString. A missing or non-numeric field throws
                        // JSONException, which is printed and leaves the old balance on screen.
                        mBlance = jb.getDouble("accBalance");
                        mTvBalanceAll.setText("¥" + NumberUtil.doubleToString(mBlance));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Same 100001 handling as in loadUserInfo.
                if(errorCode==100001){
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent=new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }else{
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_recharge:
                //充值
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.right_text:
                // The earnings-detail screen is opened with extra type set to 2.
                Intent intent = new Intent(this, CentreForDistributionActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.withdrawals:
                // The popup is shown at the bottom of the clicked view's window and fills the
                // screen.
                mPopupWindowsBalance.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }


    /**
     * 提现
     */
    private PopupWindow mPopupWindowsBalance;

    private void initCardPopupWindows() {
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_balance, null);

        LinearLayout viewNo = (LinearLayout) popupView.findViewById(R.id.view_no);
        viewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowsBalance.dismiss();
            }
        });

        final EditText et = (EditText) popupView.findViewById(R.id.money);
        // The watcher edits the field in place. Each setText re-enters afterTextChanged, so every
        // branch that rewrites the text returns at once and lets the nested call check the new
        // value.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String prevText = "";
                if (TextUtils.isEmpty(s.toString().trim())) {
                    return;
                } else {
                    if (prevText.length() == 0) {
                        // A lone dot becomes 0. with the cursor after it, so typing .5 ends as
                        // 0.5.
                        if (s.toString().equals(".")) {
                            et.setText("0.");
                            et.setSelection(2);
                            return;
                        }
                    }

                    // When NumberUtil.isMoney rejects the text, the loop finds the last dot and
                    // the text is cut to at most two characters after it. For example, 1.234 has
                    // its dot at index 1, so substring(0, 4) gives 1.23.
                    if (!NumberUtil.isMoney(s.toString())) {
                        String str = s.toString();
                        int index = 0;
                        for (int i = 0; i < str.length(); i++) {
                            if (".".equals(String.valueOf(str.charAt(i)))) {
                                index = i;
                            }
                        }

                        prevText = str.substring(0, index + 3);
                        et.setText(prevText);
                        et.setSelection(prevText.length());
                        return;
                    }
                    // 0. is left as it is, so a decimal digit can follow.
                    if(s.toString().equals("0.")){
                        return;
                    }
                    // A leading zero followed by anything but a dot is dropped: 05 becomes 5, and
                    // the cursor goes to the end (length 2 minus 1).
                    if (s.toString().startsWith("0")) {
                        if(s.toString().length()==1){
                            return;
                        }
                        if (!String.valueOf(s.toString().charAt(1)).equals(".")) {
                            et.setText(s.toString().substring(1, s.toString().length()));
                            et.setSelection(s.toString().length() - 1);
                            return;
                        }
                    }
                    if (s.toString().equals("00")) {
                        et.setText("0");
                        et.setSelection(1);
                        return;
                    }

                    // Seven characters ending in a dot, such as 123456., get a 10-character length
                    // filter, which leaves room for up to three more characters.
                    if (s.toString().length() == 7 && s.toString().endsWith(".")) {
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        return;
                    }

                    // At ten characters a trailing dot is removed, so 123456789. becomes
                    // 123456789.
                    if (s.toString().length() == 10 && s.toString().endsWith(".")) {
                        prevText = s.toString().substring(0, s.toString().length() - 1);
                        et.setText(prevText);
                        et.setSelection(prevText.length());
                        return;
                    }
                    // Zero values such as 0.0 are left unchanged here; the submit button rejects
                    // them.
                    if (Double.valueOf(s.toString())==0) {
                        return;//如果输入0.0或者0;
                    }

                }
            }
        });

        Button btn = (Button) popupView.findViewById(R.id.submit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input, and amounts of zero or below, are rejected with a toast before
                // anything is sent.
                final String str = et.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    showToast("请输入提现金额");
                    return;
                }
                final double price = Double.valueOf(str);
                if(price<=0){
                    showToast("请输入正确金额");
                    return;
                }
                // The popup closes and the field resets to 0 right after tixian is called, whether
                // or not tixian goes on to post the request.
                mPopupWindowsBalance.dismiss();
                tixian(price);
                et.setText("0");
            }
        });

        //创建PopupWindow实例,大小铺满窗口
        mPopupWindowsBalance = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        //点击外部消失或取消
        mPopupWindowsBalance.setTouchable(true);
        // The popup was created focusable (the last constructor argument is true), so the amount
        // field can take keyboard input.
        mPopupWindowsBalance.setOutsideTouchable(true);

        //设置弹出窗体动画效果
        mPopupWindowsBalance.setAnimationStyle(R.style.AnimPopupSearch);
        // Returning false lets every touch reach the popup's own views unchanged.
        mPopupWindowsBalance.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 提现
     */
    private void tixian(final double price) {
        if (mHttpClient == null) mHttpClient = new AppHttpClient();

        // Checks run in this order: profile loaded, withdrawal account bound, card address
        // present. The request is sent only when all three pass.
        if(mUserInfo==null){
            showToast("请先设置提现账户等信息");
            return;
        }
        if (TextUtils.isEmpty(mUserInfo.getThirdPayAccount())) {
            showToast("请先绑定提现账户");
            // The binding screen returns with request code 7112, which reloads the profile and the
            // balance when result data comes back.
            startActivityForResult(new Intent(this, WithdrawActivity.class), 7112);
            return;
        }
        if (TextUtils.isEmpty(mUserInfo.getCardAddress())) {
            showToast("请先实名认证");
            return;
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            // The amount is sent as the double the user typed, and accountType is always 1 in this
            // request.
            jb.put("amount", price);
            jb.put("accountType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is closed in both the result and the error callbacks.
        showProgressDialog("正在提交数据");
        mHttpClient.postData2("withdraw/saveWithdraw.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // The balance is lowered locally instead of being fetched again: a shown balance
                // of 100 and a withdrawal of 30.5 leave 69.5, formatted by
                // NumberUtil.doubleToString.
                mBlance = mBlance - price;
                mTvBalanceAll.setText("¥" + NumberUtil.doubleToString(mBlance));

                showNormalOneDialog("温馨提示", "提现成功,资金将在 3-7 个工作日到账,请注意查收您的绑定账户",
                        "我知道了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onError(String msg, int errorCode) {
                if(errorCode==100001){
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent=new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }else{
                    showToast(msg);
                }
                // The progress dialog is closed after either error branch has run.
                cancelProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7001 comes back from CodeLoginActivity. In user mode, no result data closes this screen;
        // otherwise both loads run again if AppContext.isUserLogin is not -1. In teacher mode the
        // screen always closes.
        switch (requestCode) {
            case 7001:
                if(FROM_TYPE==0){
                    if (data == null) {
                        finish();
                    } else {
                        if ((AppContext.isUserLogin != -1)) {
                            loadUserInfo();
                            loadUserBalance();
                        }
                    }
                }else{
                    finish();
                }

                break;
            case 7112://绑定提现账户
                if ((AppContext.isUserLogin != -1) && data != null) {
                    loadUserInfo();
                    loadUserBalance();
                }
                break;
            // 7113 is handled the same way as 7112: reload only when logged in and result data is
            // present.
            case 7113:
                if ((AppContext.isUserLogin != -1) && data != null) {
                    loadUserInfo();
                    loadUserBalance();
                }
                break;
        }
        // The parent class still receives every result, after the cases above have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so SysApplication stops tracking this
        // screen once it is destroyed.
        SysApplication.getInstance().removeActivity(this);
    }
}
