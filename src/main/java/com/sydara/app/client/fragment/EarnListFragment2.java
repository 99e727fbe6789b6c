/*
 * Shows a paged list of brokerage records filtered by a payment status given at construction, and
 * for status "0" also a header with a total amount. The type constructor stores the status and
 * starts paging at 1. initView adds the header only for "0". loadData posts the user id, token,
 * paymentStatus and page to the pending-settlement list endpoint and merges the JSON array into
 * mList; for "0" it then sends a second request whose BrokerageAmount fills the header.
 * setItemView binds rows from brokerageAmount and opens DistributionInfoActivity2 with the
 * record's id, and error code 100001 on either request offers exit or login.
 */
package com.sydara.app.client.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.DistributionInfoActivity2;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益list Fragment
 */
@SuppressLint("ValidFragment")
public class EarnListFragment2 extends BaseRecyclerViewFragment {
    /**
     * Payment status sent to both endpoints; "0" also turns on the header and the total-amount
     * request. The no-argument constructor keeps this default.
     */
    private String mType = "0";
    private LayoutInflater mInflater;
    private TextView mMoneyTv;

    /**
     * Leaves mType at "0" and does not touch mDefaultPage or pageNo, so those keep their inherited
     * values.
     */
    public EarnListFragment2() {

    }

    /**
     * The default page and the current page both start at 1, so the first response counts as page
     * one and clears the list.
     */
    public EarnListFragment2(String type) {
        mDefaultPage = 1;
        pageNo = 1;
        this.mType = type;
    }

    @Override
    public int setLayoutById() {
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        return R.layout.fragment_earn;
    }

    @Override
    public void initView(View view) {
        mInflater = LayoutInflater.from(self);
        // The header is added only for status "0", which is also the only case where mMoneyTv is
        // assigned and later written by the amount request.
        if (mType.equals("0")) {
            mRecyclerView.addHeaderView(initHeaderData());
        }
    }

    @Override
    public void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppContext.getUserInfo().getUserId());
            json.put("token", AppContext.getUserToken());
            // Status and page are sent as strings; the page key here is pageNum, unlike pageNumber
            // in EarnListFragment.
            json.put("paymentStatus", mType);
            json.put("pageNum", String.valueOf(pageNo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getPendingSettlementBrokerageList.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String response, String msg, int error) {
                try {
                    JSONArray data = new JSONArray(response);
                    // The first page replaces the rows and later pages append; an empty later page
                    // keeps the rows already shown.
                    if (pageNo == mDefaultPage)
                        mList.clear();
                    if (data != null && data.length() != 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.optJSONObject(i);
                            mList.add(jsonObject);
                        }
                    } else {
                        if (pageNo == mDefaultPage && mList != null)
                            mList.clear();
                    }
                    // Skipped when the response is not a JSON array, which leaves the list as it
                    // was.
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Only 100001 opens the exit-or-login dialog; any other error just redraws the
                // current list below.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {

                        @Override
                        public void leftCallBack() {
                            // 退出程序
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            // 跳转到登录
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }
                setAdapter();
            }
        });
        // The total is fetched only for status "0", matching the header added in initView, so
        // mMoneyTv is already set for this callback. The request is repeated on every loadData
        // call, including each later page.
        if (mType.equals("0")) {
            JSONObject json2 = new JSONObject();
            try {
                json2.put("userId", AppContext.getUserInfo().getUserId());
                json2.put("token", AppContext.getUserToken());
                json2.put("paymentStatus", mType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/getPendingSettlementBrokerageAmount.html", json2, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String response, String msg, int error) {
                    try {
                        JSONObject data = new JSONObject(response);
                        // The amount is shown as returned, without the NumberUtil formatting
                        // applied to the row amounts.
                        String s = data.optString("BrokerageAmount");
                        mMoneyTv.setText(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Unlike the list request, a failure here does not call setAdapter; redrawing
                    // is left to the list callback.
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(self);
                        dialog.setCallback(new UpdateDialog.Callback() {

                            @Override
                            public void leftCallBack() {
                                // 退出程序
                                SysApplication.getInstance().exit();
                            }

                            @Override
                            public void rightCallBack() {
                                // 跳转到登录
                                Intent intent = new Intent();
                                intent.setClass(self, CodeLoginActivity.class);
                                startActivityForResult(intent, 7001);
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }

    }

    private View initHeaderData() {
        View v = mInflater.inflate(R.layout.item_earn_headview, null);
        LinearLayout llAll = (LinearLayout) v.findViewById(R.id.ll_all);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llAll.setLayoutParams(lp);
        mMoneyTv = (TextView) v.findViewById(R.id.money_tv2);

        return v;
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_earn};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, final int position, Object item) {
        LinearLayout llAll = (LinearLayout) holder.getView(R.id.ll_all);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvType = (TextView) holder.getView(R.id.tv_type);
        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        TextView tvLine = (TextView) holder.getView(R.id.tv_line);

        final JSONObject json = (JSONObject) item;
        // Both branches are needed because row views are recycled; only position 0 hides the
        // divider.
        if (position == 0) {
            tvLine.setVisibility(View.GONE);
        } else {
            tvLine.setVisibility(View.VISIBLE);
        }
        tvTime.setText(json.optString("createDate"));
        // Rows here read brokerageAmount rather than paymentAmount; a missing or non-numeric value
        // reaches NumberUtil as NaN.
        tvPrice.setText(NumberUtil.doubleToString(json.optDouble("brokerageAmount")));
        String paymentType = "";
        // Same code-to-label mapping as EarnListFragment: codes 1 to 7 get labels, while 0 (also
        // the result for a missing value) and any other code leave the label blank.
        switch (json.optInt("paymentType")) {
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
        // A tap opens DistributionInfoActivity2 with this record's id under the key "id", not
        // paymentId.
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, DistributionInfoActivity2.class);
                intent.putExtra("id", json.optString("id"));
                startActivity(intent);
            }
        });

    }

}
