/*
 * Shows the detail of one pending-settlement earning, reusing the commission detail layout.
 * onCreate reads the "id" extra, binds the views, then loadData posts it as OrderEarningsId with
 * userId and token. The raw JSON string returned is parsed and passed to initData, which fills the
 * same fields and type labels as DistributionInfoActivity. Error 100001 offers exit or login
 * through CodeLoginActivity, and any other error shows a toast.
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

public class DistributionInfoActivity2 extends BaseActivity {

    private CircleImageView imgHeader;
    private TextView tvName, tvType, tvAccount, tvMoney, tvGoods, tvGoodsPrice, tvCreateTime, tvOrderCode, tvStatus;
    /**
     * Taken from the "id" extra and sent as the OrderEarningsId key in the request body.
     */
    private String id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_info);
        id = getIntent().getStringExtra("id");
        initView();
        loadData();
    }

    private void loadData() {
        // Only created when the base class has not supplied one; later calls reuse it.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrderEarningsId", id);
            jsonObject.put("userId", AppContext.getUserInfo().getUserId());
            jsonObject.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback receives the body as a plain string. No data leaves the layout defaults,
        // and a JSONException is only logged, so the screen stays unfilled.
        mHttpClient.postData2("user/getPendingSettlementOrderInfo.html", jsonObject, new AppAjaxCallback.onResultListener() {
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
                // Re-login goes to CodeLoginActivity with request 7001. Any other error code just
                // toasts msg.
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
     * Field mapping matches the commission screen: missing strings show blank, and paymentAmount
     * is prefixed with "+". orderAmount goes through %s on a double, so 8 becomes "8.0元" and a
     * missing value prints NaN.
     */
    private void initData(JSONObject data) {
        if (data != null) {
            AppContext.displayHeaderImage(imgHeader, data.optString("legalUrl"));
            tvName.setText(data.optString("nickName"));
            double money = data.optDouble("paymentAmount");
            String format = "+%s";
            tvMoney.setText(String.format(format, NumberUtil.doubleToString(money)));
            // Fixed label written regardless of the response, even though this screen shows
            // pending-settlement records.
            tvStatus.setText("交易成功");
            tvAccount.setText(data.optString("sysAccount"));
            tvGoods.setText(data.optString("orderName"));
            double price = data.optDouble("orderAmount");
            String formatPrice = "%s元";
            tvGoodsPrice.setText(String.format(formatPrice, price));
            tvCreateTime.setText(data.optString("createDate"));
            tvOrderCode.setText(data.optString("orderCode"));
            String paymentType = "";
            // Unknown codes, and 0 from a missing key, fall through and leave the type text empty.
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
     * Binds every view initData writes to, so it runs in onCreate before the request is sent.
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
