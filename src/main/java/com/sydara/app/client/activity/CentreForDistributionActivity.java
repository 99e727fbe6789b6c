/*
 * Shows a user's brokerage records as a paged list under a header that displays either a referral
 * count or total earnings. setLayoutById prepares the HTTP client, the list and a default month
 * filter. loadData posts the filter and page number, and every list response also calls loadInfo,
 * which refreshes the price and count totals that the header's tab listeners read. The header is
 * built by initHeaderData, guarded by mRecyclerView.isAddHeader(). A range picked in
 * TimeSelectActivity comes back through onActivityResult, which resets paging and calls loadData
 * again.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.WindowUtils;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.util.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentreForDistributionActivity extends BaseRecyclerViewActivity {

    /**
     * Totals from the count endpoint: price feeds the earnings tab and count feeds the referral
     * tab; both stay 0 until a loadInfo response is parsed.
     */
    private double price = 0.00;
    private int count = 0;
    /**
     * True while the referral-count tab is selected; it decides what loadInfo repaints and which
     * activity the detail button opens.
     */
    private boolean isLeftShow = true;
    //默认按月查询
    private boolean isMonth = true;
    /**
     * Sent as monthStr only while isMonth is true; the start and end days are sent only when it is
     * false.
     */
    private String selectMonth = "";
    private String selectStartDay = "";
    private String selectEndDay = "";

    private TextView tvLeft;
    private TextView tvLeftLine;
    private TextView tvRight;
    private TextView tvRightLine;
    private TextView tvSearchType;
    private TextView tvShowName;
    private TextView tvShowCount;
    private TextView tvShowDetail;

    private LayoutInflater mInflater;

    /**
     * Request code for TimeSelectActivity, matched in onActivityResult.
     */
    private final int GET_INFO = 1000;


    /**
     * Besides returning the layout id, this prepares state that loadData and the adapter read: the
     * client, the list, the inflater, the activity registration with SysApplication and the
     * default month filter.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public int setLayoutById() {
        mHttpClient = new AppHttpClient();
        mList = new ArrayList<>();

        mInflater = LayoutInflater.from(self);
        //添加activity管理
        SysApplication.getInstance().addActivity(self);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        String format = "%d-%02d";
        // Starting at mDefaultPage makes the first response replace the list rather than append to
        // it.
        pageNo = mDefaultPage;
        // Calendar.MONTH is zero-based, hence month + 1, and %02d pads it, so a MONTH value of 8
        // gives a suffix of "-09".
        selectMonth = String.format(format, year, month + 1);
        return R.layout.activity_center_for_distribution;
    }

    /**
     * Builds the request from the current filter: monthStr in month mode, otherwise startDate and
     * endDate, plus pageNumber as a string. Pull-to-refresh is turned off and load-more is on, so
     * new pages come only from scrolling and from filter changes.
     */
    @Override
    public void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppContext.getUserInfo().getUserId());
            json.put("token", AppContext.getUserToken());
            if (isMonth) {
                json.put("monthStr", selectMonth);
            } else {
                json.put("startDate", selectStartDay);
                json.put("endDate", selectEndDay);
            }
            json.put("pageNumber", String.valueOf(pageNo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getUserBrokerageList.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String result, String msg, int errorCode) {
                // Header totals are refreshed after every list response, on success and on error
                // alike.
                loadInfo();
                try {
                    // If parsing throws, the catch below skips setAdapter and the header steps, so
                    // the list keeps its previous rows.
                    JSONArray data = new JSONArray(result);
                    if (data == null) {
                        if (pageNo == mDefaultPage && mList != null) {
                            mList.clear();
                        }
                        setAdapter();
                        addHeader();
                    } else if (data.length() == 0) {
                        if (pageNo == mDefaultPage && mList != null) {
                            mList.clear();
                        }
                        setAdapter();
                        addHeader();
                    } else {
                        // Only the default page replaces the list; later pages append, so a first
                        // page of 10 rows followed by a second page of 10 leaves 20 items.
                        if (pageNo == mDefaultPage) {
                            //刷新
                            mList.clear();
                        }
                        //添加数据
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.optJSONObject(i);
                            mList.add(jsonObject);
                        }

                        setAdapter();

                        // Adds the header only once, so loading more pages does not stack copies
                        // of it.
                        if (!mRecyclerView.isAddHeader()) {
                            mRecyclerView.addHeaderView(initHeaderData());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                loadInfo();
                // For errorCode 100001 a dialog offers two choices: the left button exits the
                // whole app through SysApplication, and the right button opens CodeLoginActivity
                // with request code 7001. That code falls to the default branch of
                // onActivityResult below.
                if (100001 == errorCode) {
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
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }
                // setAdapter runs for every error code, not only for 100001.
                setAdapter();
            }
        });
    }

    @Override
    public void addHeaderView() {
        super.addHeaderView();
    }

    /**
     * Inflates the header and forces ll_all to the screen width. It wires the tab, detail and
     * time-picker clicks, and keeps the TextViews in fields so that loadInfo and onActivityResult
     * can update them later.
     */
    private View initHeaderData() {
        View v = mInflater.inflate(R.layout.activity_centre_for_distribution_header, null);
        LinearLayout llAll = v.findViewById(R.id.ll_all);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = WindowUtils.getScreenWidth(getWindow());
        llAll.setLayoutParams(lp);

        LinearLayout llLeft = v.findViewById(R.id.ll_left);
        tvLeft = v.findViewById(R.id.tv_left);
        tvLeftLine = v.findViewById(R.id.tv_left_line);
        LinearLayout llRight = v.findViewById(R.id.ll_right);
        tvRight = v.findViewById(R.id.tv_right);
        tvRightLine = v.findViewById(R.id.tv_right_line);
        tvSearchType = v.findViewById(R.id.tv_search_type);
        tvShowName = v.findViewById(R.id.tv_show_name);
        tvShowCount = v.findViewById(R.id.tv_show_count);
        tvShowDetail = v.findViewById(R.id.tv_show_detail);

        tvLeft.setText("用户中心");
        tvRight.setText("分销中心");

        tvShowDetail.setVisibility(View.VISIBLE);

        tvSearchType = v.findViewById(R.id.tv_search_type);
        ImageView imgSearchType = v.findViewById(R.id.img_search_type);


        // These show the count and filter held at inflation time; loadInfo overwrites them when
        // its response arrives.
        tvShowCount.setText(count + "");                                 //分销人数
        if (isMonth) {
            tvSearchType.setText(selectMonth);                               //月份
        } else {
            tvSearchType.setText(selectStartDay + "至" + selectEndDay);
        }


        // Left tab: highlights itself and shows the referral count. It also sets isLeftShow, so
        // the detail button opens LowerLevelUserActivity.
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLeft.setTextColor(getResources().getColor(R.color.bg_blue));
                tvLeftLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                tvRight.setTextColor(getResources().getColor(R.color.tv_3));
                tvRightLine.setBackgroundColor(getResources().getColor(R.color.white));

                tvShowName.setText("分销人数");
                tvShowCount.setText(count + "");
                tvShowDetail.setVisibility(View.VISIBLE);
                isLeftShow = true;
            }
        });

        // Right tab: shows total earnings formatted by NumberUtil. The detail button then opens
        // EarnActivity, passing that same formatted amount as "money".
        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLeft.setTextColor(getResources().getColor(R.color.tv_3));
                tvLeftLine.setBackgroundColor(getResources().getColor(R.color.white));
                tvRight.setTextColor(getResources().getColor(R.color.bg_blue));
                tvRightLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));

                tvShowName.setText("全部收益");
                tvShowCount.setText(NumberUtil.doubleToString(price));
                tvShowDetail.setVisibility(View.VISIBLE);

                isLeftShow = false;

            }
        });


        tvShowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (isLeftShow) {
                    intent.setClass(self, LowerLevelUserActivity.class);
                } else {
                    intent.putExtra("money", NumberUtil.doubleToString(price));
                    intent.setClass(self, EarnActivity.class);
                }
                startActivity(intent);
            }
        });

        // Opens the time picker; its choice returns to onActivityResult under GET_INFO.
        imgSearchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, TimeSelectActivity.class);
                startActivityForResult(intent, GET_INFO);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // An int extra "type" equal to 2 opens the header on the earnings tab by simulating a
        // right-tab click. That click also sets isLeftShow to false before loadInfo repaints.
        if (bundle != null && bundle.containsKey("type")) {
            if (bundle.getInt("type") == 2) {
                llRight.performClick();
            }
        }


        return v;
    }

    /**
     * Used when a response has no rows. The first call sets up the layout manager, progress
     * styles, divider decoration, adapter and header; later calls only notify the adapter. Both
     * paths hide the empty and loading views so the header stays visible instead of a placeholder.
     */
    private void addHeader() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(self);

        if (mAdapter == null) {
            mAdapter = new MyAdapter(self, mList, setItemLayoutId());
            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.setRefreshProgressStyle(22);
            mRecyclerView.setLoadingMoreProgressStyle(7);
            mRecyclerView.setArrowImageView(R.mipmap.ic_downgrey);

            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(DpUtil.dip2px(AppContext.getInstance(), 1)));
            mRecyclerView.setAdapter(mAdapter);

            if (!mRecyclerView.isAddHeader()) {
                mRecyclerView.addHeaderView(initHeaderData());
            }

        } else {
            mAdapter.notifyDataSetChanged();
        }


        mViewEmpty.setVisibility(View.GONE);
        mViewLoading.setVisibility(View.GONE);

    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_center_for_distribution};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        // Each item is one JSONObject taken from mList by loadData.
        LinearLayout llAll = (LinearLayout) holder.getView(R.id.ll_all);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvType = (TextView) holder.getView(R.id.tv_type);
        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        TextView tvLine = (TextView) holder.getView(R.id.tv_line);

        final JSONObject json = (JSONObject) item;

        // Only position 0 hides its divider line.
        if (position == 0) {
            tvLine.setVisibility(View.GONE);
        } else {
            tvLine.setVisibility(View.VISIBLE);
        }

        tvTime.setText(json.optString("createDate"));
        // The amount is formatted by NumberUtil.doubleToString, the same formatter the header
        // earnings use.
        tvPrice.setText(NumberUtil.doubleToString(json.optDouble("paymentAmount")));

        String paymentType = "";

        // Codes 1 to 7 map to label strings. Any other value leaves the type text empty, including
        // the 0 that optInt returns when the key is absent.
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

        // Tapping a row opens DistributionInfoActivity keyed by this row's paymentId, read from
        // the final json captured here.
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

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("分润中心");
    }


    /**
     * Posts the user id under the key "id" together with the token, then stores brokerageCount in
     * price and referralCount in count for the header.
     */
    private void loadInfo() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", AppContext.getUserInfo().getUserId());
            jsonObject.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getUserBrokerageCount.html", jsonObject, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {

                try {
                    JSONObject json = new JSONObject(data);
                    price = json.optDouble("brokerageCount");
                    count = json.optInt("referralCount");

                    // Until the header is inflated the views are null. The totals are still stored
                    // above, and initHeaderData shows them when it builds the header.
                    if (tvLeft == null) {
                        return;
                    }
                    // Repaints whichever tab isLeftShow names, so a refresh never switches the
                    // selected tab.
                    if (isLeftShow) {
                        tvLeft.setTextColor(getResources().getColor(R.color.bg_blue));
                        tvLeftLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                        tvRight.setTextColor(getResources().getColor(R.color.tv_3));
                        tvRightLine.setBackgroundColor(getResources().getColor(R.color.white));

                        tvShowName.setText("分销人数");
                        tvShowCount.setText(count + "");
                        tvShowDetail.setVisibility(View.VISIBLE);
                        isLeftShow = true;
                    } else {
                        tvLeft.setTextColor(getResources().getColor(R.color.tv_3));
                        tvLeftLine.setBackgroundColor(getResources().getColor(R.color.white));
                        tvRight.setTextColor(getResources().getColor(R.color.bg_blue));
                        tvRightLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));

                        tvShowName.setText("全部收益");
                        tvShowCount.setText(NumberUtil.doubleToString(price));
                        isLeftShow = false;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg, int errorCode) {
                if (100001 == errorCode) {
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
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent returns here, so the current filter and list are kept.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case GET_INFO:
                // All four filter values come from the picker's extras. The page is reset and the
                // no-more flag is cleared so load-more works again for the new range. The header
                // label is then updated and loadData fetches the first page, which replaces the
                // old rows.
                isMonth = data.getExtras().getBoolean("isMonth");
                selectMonth = data.getExtras().getString("selectMonth");
                selectStartDay = data.getExtras().getString("selectStartDay");
                selectEndDay = data.getExtras().getString("selectEndDay");
                pageNo = mDefaultPage;
                mRecyclerView.setIsnomore(false);
                if (isMonth) {
                    tvSearchType.setText(selectMonth);                               //月份
                } else {
                    tvSearchType.setText(selectStartDay + "至" + selectEndDay);
                }
                loadData();
                break;

            default:
                break;
        }
    }
}
