/*
 * Shows whether the user's withdrawal account is bound and starts binding it when it isn't.
 * onCreate calls loadData, which fetches the profile and sets the row's label and clickability
 * from thirdPayAccount. Tapping the row sets mPayType and calls makeOrder, which creates an order
 * on the server. When the order reply arrives, the code switches on mPayType again, so that field
 * carries state from the click to the asynchronous response.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现页面
 *
 */

public class WithdrawActivity extends BaseActivity {
    private LinearLayout mViewAlipay;
    private TextView mTv;
    private TextView mTv2;

    private UserInfo mUserInfo;

    /**
     * Starts at 0, which matches none of the PAY_ constants. With that value makeOrder sends no
     * paymentType and its response switch takes no branch.
     */
    private int mPayType = 0;
    /**
     * Set only after saveOrder returns an orderId.
     */
    private String mOrderId;
    //支付类型
    private final int PAY_BALANCE = 1;
    private final int PAY_ALIPAY = 2;
    private final int PAY_WECHAT = 3;

    private final double mRealPrice = 0.01;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("提现账号绑定");

        mViewAlipay = (LinearLayout) findViewById(R.id.view_alipay);
        mTv = (TextView) findViewById(R.id.tv);
        mTv2 = (TextView) findViewById(R.id.tv2);

        mViewAlipay.setOnClickListener(this);

        // The row is already clickable here because setOnClickListener makes it so, which means it
        // responds to taps before loadData decides its state.
        loadData();
    }

    private void loadData() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            // Assumes a logged-in user, since getUserInfo() is dereferenced directly.
            jb.put("id", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // An empty response is treated the same as a profile without a withdrawal account.
                if (TextUtils.isEmpty(data)) {
                    mViewAlipay.setClickable(true);
                    mTv2.setText("点击绑定");
                } else {
                    mUserInfo = JsonUtils.parse(data, UserInfo.class);
                    String thirdPayAccount = mUserInfo.getThirdPayAccount();
                    if (TextUtils.isEmpty(thirdPayAccount)) {
                        mViewAlipay.setClickable(true);
                        mTv2.setText("点击绑定");
                    } else {
                        mTv.setText("" );
                        // Once bound, the row stops responding to taps, so makeOrder is no longer
                        // reachable from it.
                        mViewAlipay.setClickable(false);
                        mTv2.setText("已绑定");
                    }
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 shows the same exit-or-login dialog used by the other
                // activities; other errors only show a toast.
                if (errorCode == 100001) {
                    final UpdateDialog dialog = AppContext.initDialog(WithdrawActivity.this);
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
                // Runs after either branch, so any failure leaves the row in the unbound,
                // clickable state.
                cancelProgressDialog();
                mViewAlipay.setClickable(true);
                mTv2.setText("点击绑定");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_alipay:
                mPayType = PAY_ALIPAY;
                makeOrder();
                break;
        }
    }

    private void makeOrder() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = null;
        try {
            jb = new JSONObject();
            // The internal constants differ from the server codes. For example, PAY_ALIPAY (2) is
            // sent as paymentType 0, and PAY_BALANCE (1) is sent as 1.
            switch (mPayType) {
                case PAY_BALANCE:
                    jb.put("paymentType", 1);//余额支付
                    break;
                case PAY_ALIPAY:
                    jb.put("paymentType", 0);//支付宝支付
                    break;
                case PAY_WECHAT:
                    jb.put("paymentType", 2);//微信支付
                    break;
            }
            // Both amount fields get the same fixed mRealPrice, together with orderType 3 and the
            // user token.
            jb.put("orderType", 3);
            jb.put("payAmount", mRealPrice);
            jb.put("orderAmount", mRealPrice);
            jb.put("token", AppContext.getUserToken());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        mHttpClient.postData2("order/saveOrder.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws if orderId is missing. The catch then skips both storing
                    // mOrderId and dispatching the payment.
                    String orderId = jsonObject.getString("orderId");

                    mOrderId = orderId;
                    // Uses the mPayType set by the click that created this order, and only
                    // PAY_ALIPAY is dispatched.
                    switch (mPayType) {

                        case PAY_ALIPAY:
                            aliPay();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // No progress dialog is opened in makeOrder, so unlike loadData there is nothing
                // to dismiss on error.
                if (errorCode == 100001) {
                    final UpdateDialog dialog = AppContext.initDialog(WithdrawActivity.this);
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

    private void aliPay() {

    }

    /**
     * Removes this screen from SysApplication's list, matching addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
