/*
 * Shows the details of one order. onCreate takes an Order parcelable from INTENT_ID, binds the
 * text views and calls loadData, which posts the order id with the user token to
 * order/getOrderDetail.html. The reply is parsed into a new Order that replaces mOrder, and
 * initView then fills the views from it. The views stay empty until that reply arrives. Error code
 * 100001 opens the exit/login dialog instead of a toast.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Order;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {
    private TextView mTvCourseName;
    private TextView mTvOrderStatus;
    private TextView mTvOrderId;
    private TextView mTvTime;
    private TextView mTvPrice;
    /**
     * Starts as the order passed in the intent, whose id keys the request; the server's copy
     * replaces it on success.
     */
    private Order mOrder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        SysApplication.getInstance().addActivity(this);
        // Without an intent the screen closes before any view binding or request.
        if (getIntent() == null) {
            finish();
        } else {
            setBack();
            setTitleText("订单详情");
            mTvOrderId = (TextView) findViewById(R.id.order_id);
            mTvOrderStatus = (TextView) findViewById(R.id.order_status);
            mTvCourseName = (TextView) findViewById(R.id.course_name);
            mTvPrice = (TextView) findViewById(R.id.order_price);
            mTvTime = (TextView) findViewById(R.id.order_time);
            mOrder = getIntent().getParcelableExtra("INTENT_ID");
            loadData();
        }
    }

    /**
     * Reads every field from mOrder, so it is called only from the success callback, after mOrder
     * has been parsed.
     */
    private void initView() {
        mTvCourseName.setText(mOrder.getCourseName());
        mTvOrderId.setText(mOrder.getId());
        // An empty amount shows "free" after the currency sign, as "￥免费"; otherwise the amount
        // itself follows, as "￥99".
        mTvPrice.setText("￥"+(TextUtils.isEmpty(mOrder.getOrderAmount())?"免费":mOrder.getOrderAmount()));
        mTvTime.setText(mOrder.getCreateDate());
        // Status codes 1 to 13 each map to a fixed label, for example 2 is paid and 11 is closed
        // on timeout; any other code leaves the status text unchanged.
        int orderStatus = mOrder.getSysStatus();
        switch (orderStatus) {
            case 1:
                mTvOrderStatus.setText("待付款");
                break;
            case 2:
                mTvOrderStatus.setText("已付款");
                break;
            case 3:
                mTvOrderStatus.setText("待退款");
                break;
            case 4:
                mTvOrderStatus.setText("已退款");
                break;
            case 5:
                mTvOrderStatus.setText("退款失败");
                break;
            case 6:
                mTvOrderStatus.setText("发起投诉");
                break;
            case 7:
                mTvOrderStatus.setText("投诉失败");
                break;
            case 8:
                mTvOrderStatus.setText("投诉完成");
                break;
            case 9:
                mTvOrderStatus.setText("退款中");
                break;
            case 10:
                mTvOrderStatus.setText("完成");
                break;
            case 11:
                mTvOrderStatus.setText("超时关闭");
                break;
            case 12:
                mTvOrderStatus.setText("交易关闭");
                break;
            case 13:
                mTvOrderStatus.setText("已评价");
                break;
            default:
        }
    }

    private void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", mOrder.getId());
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent.
            e.printStackTrace();
        }
        mHttpClient.postData2("order/getOrderDetail.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // An empty data string leaves the views as they are; otherwise the data is parsed
                // into an Order that replaces the copy from the intent.
                if (!TextUtils.isEmpty(data)) {
                    mOrder = JsonUtils.parse(data, Order.class);
                    initView();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Same 100001 handling as the other screens: the left button exits the app, and
                // the right button opens CodeLoginActivity with request code 7001.
                if (errorCode == 100001) {
                    final UpdateDialog dialog = AppContext.initDialog(OrderDetailsActivity.this);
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
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
