/*
 * Shows the detail of one commission payment. onCreate reads the "paymentId" extra and binds all
 * views in initView before loadData runs, so the fields are set when the response arrives.
 * loadData posts paymentId, userId and token and receives the record as a raw JSON string, which
 * initData parses onto the views. A 100001 error offers exit or re-login; any other error shows
 * its message as a toast.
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
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionInfoActivity extends BaseActivity {

    private CircleImageView imgHeader;
    private TextView tvName, tvType, tvAccount, tvMoney, tvGoods, tvGoodsPrice, tvCreateTime, tvOrderCode, tvStatus;
    private String paymentId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_info);
        // Sent to the server as-is; the layout is shared with DistributionInfoActivity2, which
        // looks records up by a different key.
        paymentId = getIntent().getStringExtra("paymentId");
        initView();
        loadData();
    }

    private void loadData() {
        // Created lazily and then reused by later calls.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("paymentId", paymentId);
            jsonObject.put("userId", AppContext.getUserInfo().getUserId());
            jsonObject.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postData2 hands back the response body as a string. Empty data leaves the views at their
        // layout defaults, and malformed JSON is only logged.
        mHttpClient.postData2("user/getUserBrokerageInfo.html", jsonObject, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        initData(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 shows a dialog: the left button exits the app, and the right
                // one opens CodeLoginActivity with request 7001. Every other code only toasts the
                // server message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent,
                                    7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * optString yields "" for missing keys, so absent fields show blank. paymentAmount goes
     * through NumberUtil.doubleToString with a leading "+". orderAmount is formatted with %s on a
     * double, so 30 shows as "30.0元" and 12.5 as "12.5元"; a missing amount prints NaN.
     */
    private void initData(JSONObject data) {
        if (data != null) {
            AppContext.displayHeaderImage(imgHeader, data.optString("legalUrl"));
            tvName.setText(data.optString("nickName"));
            double money = data.optDouble("paymentAmount");
            String format = "+%s";
            tvMoney.setText(String.format(format, NumberUtil.doubleToString(money)));
            // The status label is fixed and does not depend on any field in the response.
            tvStatus.setText("交易成功");
            tvAccount.setText(data.optString("sysAccount"));
            tvGoods.setText(data.optString("orderName"));
            double price = data.optDouble("orderAmount");
            String formatPrice = "%s元";
            tvGoodsPrice.setText(String.format(formatPrice, price));
            tvCreateTime.setText(data.optString("createDate"));
            tvOrderCode.setText(data.optString("orderCode"));
            String paymentType = "";
            // Codes 1 to 7 map to fixed labels; any other value, including 0 when the key is
            // missing, leaves the type text empty.
            switch (data.optInt("paymentType")) {
                case 1:
                    paymentType = "平台佣金";
                    break;
                case 2:
                    paymentType = "教师结算";
                    break;
                case 3:
                    paymentType = "机构结算";
                    break;
                case 4:
                    paymentType = "课代表分佣";
                    break;
                case 5:
                    paymentType = "推荐人分佣";
                    break;
                case 6:
                    paymentType = "一级分销佣金";
                    break;
                case 7:
                    paymentType = "二级分销佣金";
                    break;
            }
            tvType.setText(paymentType);
        }
    }

    /**
     * Must run before loadData, since initData writes to every field assigned here.
     */
    private void initView() {
        setBack();
        setTitleText("分润明细");
        imgHeader = (CircleImageView) findViewById(R.id.img_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvGoods = (TextView) findViewById(R.id.tv_goods);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvOrderCode = (TextView) findViewById(R.id.tv_order_code);
    }
}
