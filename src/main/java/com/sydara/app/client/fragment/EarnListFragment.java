/*
 * Shows the signed-in user's brokerage records as a paged list under a header with an amount
 * passed in by the caller. setLayoutById prepares the list, the HTTP client and the first page
 * number. initView builds the header and fills in the "money" argument. loadData posts the user
 * id, token and page number, merges the returned JSON array into mList and calls setAdapter, and
 * setItemView binds each JSONObject to a row. Error code 100001 opens a dialog that either exits
 * the app or starts CodeLoginActivity, and tapping a row opens DistributionInfoActivity with that
 * record's paymentId.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.DistributionInfoActivity;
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
public class EarnListFragment extends BaseRecyclerViewFragment {
    /**
     * Holds a placeholder until initView replaces it with the "money" argument, which the header
     * shows unchanged.
     */
    private String mMoney = "0.00";
    private LayoutInflater mInflater;
    private TextView mMoneyTv;

    @Override
    public int setLayoutById() {
        // The list and client are created here; loadData recreates the client only if it has
        // become null since.
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        // Pages of this endpoint start at 1, as CentreForDistributionActivity sends them.
        mDefaultPage = 1;
        return R.layout.fragment_earn;
    }

    @Override
    public void initView(View view) {
        mInflater = LayoutInflater.from(self);
        // The header is inflated first because initHeaderData is what assigns mMoneyTv; setting
        // the amount before this would dereference a null view.
        mRecyclerView.addHeaderView(initHeaderData());
        // Requires the fragment to have been given arguments; getArguments() returns null
        // otherwise and this call throws.
        mMoney = getArguments().getString("money");
        mMoneyTv.setText(mMoney);
    }

    @Override
    public void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        // Both pull-to-refresh and load-more are switched on again every time a page is requested.
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppContext.getUserInfo().getUserId());
            json.put("token", AppContext.getUserToken());
            // The page goes as a string under pageNumber, while the pending-settlement list in
            // EarnListFragment2 uses pageNum.
            json.put("pageNumber", String.valueOf(pageNo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getUserBrokerageList.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String response, String msg, int error) {
                try {
                    JSONArray data = new JSONArray(response);
                    // The first page replaces the list and later pages append: pageNo 1 clears the
                    // list and adds its rows, then pageNo 2 adds its rows after them.
                    if (pageNo == mDefaultPage)
                        mList.clear();
                    if (data != null && data.length() != 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.optJSONObject(i);
                            mList.add(jsonObject);
                        }
                    } else {
                        // An empty array leaves the list empty on the first page and keeps the
                        // rows already loaded on any later page.
                        if (pageNo == mDefaultPage && mList != null)
                            mList.clear();
                    }
                    // Reached only when parsing succeeded; a response that is not a JSON array
                    // goes to the catch and leaves the shown list unchanged.
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Only error code 100001 brings up the exit-or-login dialog; any other code falls
                // straight through to setAdapter.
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
                // Runs for every error, with or without the dialog, so the list is redrawn from
                // whatever mList already holds.
                setAdapter();
            }
        });
    }

    private View initHeaderData() {
        // With a null root, the layout parameters declared on the inflated XML root are not
        // applied; ll_all gets full-width, wrap-content parameters in code below.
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
        // Both branches are needed because row views are recycled; only the item at position 0
        // hides its divider.
        if (position == 0) {
            tvLine.setVisibility(View.GONE);
        } else {
            tvLine.setVisibility(View.VISIBLE);
        }
        tvTime.setText(json.optString("createDate"));
        // optDouble yields NaN when paymentAmount is missing or not numeric, and that value is
        // passed to NumberUtil as it is.
        tvPrice.setText(NumberUtil.doubleToString(json.optDouble("paymentAmount")));
        String paymentType = "";
        // Codes 1 to 7 each map to a fixed label; 0, which optInt also returns for a missing or
        // non-numeric paymentType, and any other code leave the label empty.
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
        // The listener captures this row's JSONObject, so a tap opens DistributionInfoActivity
        // with the paymentId of the record currently bound.
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, DistributionInfoActivity.class);
                intent.putExtra("paymentId", json.optString("paymentId"));
                startActivity(intent);
            }
        });

    }

}
