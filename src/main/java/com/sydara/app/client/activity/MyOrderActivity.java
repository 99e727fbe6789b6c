/*
 * Shows the user's orders as a refreshable list, loaded from order/getOrderInfoList.html with the
 * user token and with isBuyer and orderType both set to 1. Paging is by cursor: updateDate starts
 * at mDefaultUpdateDate, which makes the response callback clear mList, and after each non-empty
 * page it becomes the last order's update date for the next request. setItemView builds each row's
 * courses, prices, status label and buttons from the order's type and status. Each button holds an
 * OrderBtnClickListenner whose type either opens a screen or calls orderOperation. A successful
 * operation resets the cursor and reloads from the start.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.BaoOrder;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseRecyclerViewActivity {

    /**
     * Serves as the setup hook. It creates the list and HTTP client, registers the activity with
     * SysApplication, where onDestroy removes it, and resets the cursor. loadData and its callback
     * dereference mList, mHttpClient and updateDate, so these must be set before the first load.
     */
    @Override
    public int setLayoutById() {
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        SysApplication.getInstance().addActivity(this);
        updateDate = mDefaultUpdateDate;
        return R.layout.activity_my_order;
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("isBuyer", 1);
            jb.put("orderType", 1);
            // The cursor is added to the body only when it is non-empty. Otherwise the request
            // carries just the token and the two flags.
            if (!TextUtils.isEmpty(updateDate))
                jb.put("updateDateStr", updateDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the data and the error callbacks cancel this dialog, so it closes whether the
        // request succeeds or fails.
        showProgressDialog("正在加载订单");
        mHttpClient.postData("order/getOrderInfoList.html", jb, new AppAjaxCallback.onRecevierDataListener<BaoOrder>() {
            @Override
            public void onReceiverData(List<BaoOrder> data, String msg, int errorCode) {
                cancelProgressDialog();
                // The test reads updateDate as it stands when the response arrives. orderOperation
                // resets it to the default before reloading, so a reload after an operation
                // replaces the old rows instead of appending to them.
                if (updateDate.equals(mDefaultUpdateDate)) {    //初次加载时,初始化集合,保证数据一致性
                    if (mList != null)
                        mList.clear();
                }
                // A null or empty page only rebinds the adapter. The cursor, the list contents and
                // the refresh and load-more switches stay as they were.
                if (data == null) {
                    setAdapter();
                } else if (data.isEmpty()) {
                    setAdapter();
                } else {
                    // Worked example: if the first page returns 10 orders, updateDate becomes the
                    // tenth order's update date. The next loadData sends it as updateDateStr and
                    // appends the returned rows after those 10.
                    updateDate = data.get(data.size() - 1).getUpdateDate();
                    mList.addAll(data);
                    setAdapter();
                    // Pull refresh and load more are switched back on only after a page that
                    // actually contained orders.
                    mRecyclerView.setPullRefreshEnabled(true);
                    mRecyclerView.setLoadingMoreEnabled(true);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only errorCode 100001 opens the dialog. Its left button exits the whole app
                // through SysApplication, and its right button opens CodeLoginActivity with
                // request 7001. That request is not handled in this class's onActivityResult.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(MyOrderActivity.this);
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
                // For every error, including after the dialog is shown, the progress dialog is
                // closed and the current list is rebound unchanged.
                cancelProgressDialog();
                setAdapter();
            }

            @Override
            public Class<BaoOrder> dataTypeClass() {
                return BaoOrder.class;
            }
        });

    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("我的订单");
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_bao_order};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        // Called on every bind, including for recycled holders. Every view whose content depends
        // on the order is therefore set again here, with the exceptions noted below.
        final BaoOrder order = (BaoOrder) item;
        TextView belong = (TextView) holder.getView(R.id.belong);
        TextView status = (TextView) holder.getView(R.id.status);
        LinearLayout view = (LinearLayout) holder.getView(R.id.ll_all);
        LinearLayout llDetail = (LinearLayout) holder.getView(R.id.ll_detail);
        List<BaoOrder.CourseList> list = ((BaoOrder) item).getCourseInfoList();
        LinearLayout llPrice = (LinearLayout) holder.getView(R.id.ll_price);
        TextView tvOderPrice = (TextView) holder.getView(R.id.tv_order_price);
        TextView tvRPrice = (TextView) holder.getView(R.id.tv_r_price);
        // The course detail rows are rebuilt on each bind. The container is cleared first, so a
        // recycled row never keeps the previous order's courses.
        // getCourseInfoList must not return null here.
        llDetail.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                View view1 = LayoutInflater.from(self).inflate(R.layout.item_bao_order_detail, null);
                ImageView imgGood = (ImageView) view1.findViewById(R.id.img_goods_pic);
                TextView tvGoodsName = (TextView) view1.findViewById(R.id.tv_goods_name);
                TextView tvLessonNum = (TextView) view1.findViewById(R.id.tv_lesson_num);
                TextView tvGoodsPrice = (TextView) view1.findViewById(R.id.tv_goods_price);
                TextView tvRealPrice = (TextView) view1.findViewById(R.id.tv_real_price);
                AppContext.displayImage(imgGood, list.get(i).getCourseUrl());
                tvGoodsName.setText(list.get(i).getCourseName());
                tvLessonNum.setText("共" + list.get(i).getCourseLessonsCount() + "节");
                // A course price of exactly 0 shows the free label. Any other value is formatted
                // by NumberUtil behind a ¥ sign.
                double price = list.get(i).getCoursePrice();
                if (price == 0) {
                    tvGoodsPrice.setText("免费");
                } else {
                    tvGoodsPrice.setText("¥" + NumberUtil.doubleToString(price));
                }
                // For orderType 6 the per-course paid field is hidden. For other types each course
                // row shows the order's pay amount, not a per-course figure, so an order with two
                // courses shows the same paid total on both rows.
                if (order.getOrderType() == 6) { //大师入驻
                    tvRealPrice.setVisibility(View.GONE);
                } else {
                    tvRealPrice.setVisibility(View.VISIBLE);
                    // getPayAmount must hold a parseable number. Double.valueOf throws
                    // NumberFormatException on other text and NullPointerException on null.
                    double rPrice = Double.valueOf(order.getPayAmount());
                    if (rPrice == 0) {
                        tvRealPrice.setText("免费");
                    } else {
                        tvRealPrice.setText("¥" + NumberUtil.doubleToString(rPrice));
                    }
                }
                llDetail.addView(view1);
            }
        }
        Button btn1 = (Button) holder.getView(R.id.btn1);
        Button btn2 = (Button) holder.getView(R.id.btn2);
        Button btn3 = (Button) holder.getView(R.id.btn3);
        String nickName = order.getNickName();
        // A null or empty nickname falls back to the app name string.
        if (TextUtils.isEmpty(nickName)) {
            nickName = getString(R.string.app_name);
        }
        belong.setText(nickName);
        // The order's amounts are parsed once here. rPrice is used both by the type 6 price block
        // and by the status 2 choice between the cancel and refund labels.
        double rPrice = Double.valueOf(order.getPayAmount());
        double oPrice = Double.valueOf(order.getOrderAmount());
        // These prices are concatenated straight from double, not through NumberUtil. An amount of
        // 199 therefore shows as "¥ 199.0", while the course rows above use NumberUtil's
        // formatting.
        if (order.getOrderType() == 6) { //大师入驻
            llPrice.setVisibility(View.VISIBLE);
            // Clickability of the detail area is set in both branches, so a recycled row always
            // matches its current order type.
            llDetail.setClickable(false);
            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24. Older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvOderPrice.setText(Html.fromHtml("原价:<font color='#f13b21'> ¥ " + oPrice + "</font>", Html.FROM_HTML_MODE_LEGACY));
                tvRPrice.setText(Html.fromHtml("现价:<font color='#f13b21'> ¥ " + rPrice + "</font>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvOderPrice.setText(Html.fromHtml("原价:<font color='#f13b21'> ¥ " + oPrice + "</font>"));
                tvRPrice.setText(Html.fromHtml("现价:<font color='#f13b21'> ¥ " + rPrice + "</font>"));
            }
            // Strike-through is added to the paint's flags. When this view is recycled for another
            // order type, it is never cleared.
            tvOderPrice.getPaint().setFlags(tvOderPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            llPrice.setVisibility(View.GONE);
            llDetail.setClickable(true);
        }
        int orderStatus = order.getSysStatus();
        // Most states hide btn1 and set btn2 and btn3 explicitly. Cases 0 and 11 hide all buttons,
        // and case 12 leaves btn1 alone, so recycled rows can show a stale btn1 there. Unknown
        // statuses are ignored.
        switch (orderStatus) {
            case 0: //已下单
                // For status 0, only a recharge order (orderType 2) gets a status label. Other
                // types get an empty label.
                if (order.getOrderType() == 2) {
                    status.setText("充值订单");
                } else {
                    status.setText("");
                }
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
                break;
            case 1: //已确认（待付款,确认付款）
                status.setText("待付款");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn2.setText("取消订单");
                btn3.setText("确认付款");
                // Each bind attaches fresh listeners that capture this order, replacing whatever a
                // recycled row held. Listener type 2 posts to order/cancelOrder.html, and type 1
                // opens the payment detail screen.
                btn2.setOnClickListener(new OrderBtnClickListenner(2, order));
                btn3.setOnClickListener(new OrderBtnClickListenner(1, order));
                break;
            case 2: //订单支付完成(已付款)
                status.setText("已付款");
                // A paid orderType 6 order offers the web page of listener type 7 on btn2, instead
                // of cancel or refund.
                if (order.getOrderType() == 6) {
                    btn2.setVisibility(View.VISIBLE);
                    btn2.setText("成为大使");
                    btn2.setOnClickListener(new OrderBtnClickListenner(7, order));
                } else {
                    btn2.setVisibility(View.VISIBLE);
                    // A paid amount of 0 or less gets the cancel-registration label and anything
                    // higher gets the refund label. Both use listener type 2, which posts to
                    // order/cancelOrder.html.
                    if (rPrice <= 0) {
                        btn2.setText("取消报名");
                    } else {
                        btn2.setText("申请退款");
                    }
                    btn2.setOnClickListener(new OrderBtnClickListenner(2, order));
                }
                btn1.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("评价课程");
                btn3.setOnClickListener(new OrderBtnClickListenner(0, order));
                break;
            case 3://已退款申请中
                status.setText("待退款");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("退款跟踪");
                btn3.setOnClickListener(new OrderBtnClickListenner(5, order));
                break;
            case 4: //已退款
                status.setText("已退款");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("删除记录");
                btn3.setOnClickListener(new OrderBtnClickListenner(3, order));
                break;
            case 5: // 退款申请失败
                status.setText("退款失败");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn2.setText("");
                btn3.setText("评价课程");
                btn3.setOnClickListener(new OrderBtnClickListenner(0, order));
                break;
            case 6: // 投诉中
                status.setText("发起投诉");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("查看投诉");
                btn3.setOnClickListener(new OrderBtnClickListenner(5, order));
                break;
            case 7: // 不予投诉受理
                status.setText("投诉失败");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("查看投诉");
                btn3.setOnClickListener(new OrderBtnClickListenner(5, order));
                break;
            case 8: // 投诉有效
                status.setText("投诉完成");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("查看投诉");
                btn3.setOnClickListener(new OrderBtnClickListenner(5, order));
                break;
            case 9: // 退款中
                status.setText("退款中");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("退款跟踪");
                btn3.setOnClickListener(new OrderBtnClickListenner(5, order));
                break;
            case 10:
                status.setText("订单完成");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("删除记录");
                btn3.setOnClickListener(new OrderBtnClickListenner(3, order));
                break;
            case 11: //超时交易关闭
                status.setText("超时关闭");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
                break;
            case 12: //交易关闭
                status.setText("交易关闭");
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
                break;
            case 13://评价
                status.setText("已评价");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("查看评价");
                btn3.setOnClickListener(new OrderBtnClickListenner(6, order));
                break;
        }

    }

    //订单按钮点击事件
    public class OrderBtnClickListenner implements View.OnClickListener {
        /**
         * type selects the action in onClick. Types 0 and 6 open the review screens, 1 opens
         * payment, 2 to 4 map to orderOperation codes 0 to 2, 5 opens the order details, and 7
         * opens a web page. Other values do nothing.
         */
        private int type;
        private BaoOrder mOrder;

        public OrderBtnClickListenner(int type, BaoOrder order) {
            this.type = type;
            this.mOrder = order;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            Intent evaluationIntent;
            // Types 0 and 1 start their screens with request 7107, so the list reloads on return.
            // Types 5 to 7 use startActivity and do not trigger a reload.
            switch (type) {
                case 0://评价
                    intent = new Intent(MyOrderActivity.this, EvaluationActivity.class);
                    intent.putExtra("INTENT_ID", mOrder.getId());
                    startActivityForResult(intent, 7107);
                    break;
                case 1://确认付款，跳转至-->订单详情支付
                    intent = new Intent();
                    if (mOrder.getOrderType() == 6) { //大师入驻
                        // Both payment screens receive only the order id under INTENT_ID. Which
                        // screen opens depends on whether the order is orderType 6.
                        intent.setClass(self, BaoOrderPlaceDetailActivity.class);
                        intent.putExtra("INTENT_ID", mOrder.getId());
                        startActivityForResult(intent, 7107);
                    } else {
                        intent.setClass(self, OrderPlaceDetailActivity.class);
                        intent.putExtra("INTENT_ID", mOrder.getId());
                        startActivityForResult(intent, 7107);
                    }
                    break;
                case 2://取消订单或申请退款，刷新数据
                    orderOperation(mOrder, 0);
                    break;
                case 3://删除订单，刷新数据
                    orderOperation(mOrder, 1);
                    break;
                case 4://申请退款，刷新数据
                    orderOperation(mOrder, 2);
                    break;
                case 5://跳转至-->订单详情
                    Intent detalisIntent = new Intent(MyOrderActivity.this, OrderDetailsActivity.class);
                    // Unlike the other cases, 5 and 6 put the whole BaoOrder under INTENT_ID. This
                    // compiles only because BaoOrder is Serializable or Parcelable.
                    detalisIntent.putExtra("INTENT_ID", mOrder);
                    startActivity(detalisIntent);
                    break;
                case 6://评价
                    evaluationIntent = new Intent(MyOrderActivity.this, OrderEvaluationListActivity.class);
                    evaluationIntent.putExtra("INTENT_ID", mOrder);
                    evaluationIntent.putExtra("INTENT_TYPE", 0);
                    startActivity(evaluationIntent);
                    break;
                case 7:
                    //跳转申请大使
                    Intent webIntent = new Intent(MyOrderActivity.this, NormalWebViewActivity.class);
                    webIntent.putExtra("INTENT_NAME", "改革大使");
                    webIntent.putExtra("INTENT_ID", "https://app.example/user/getUserAgentInfoPage.html");
                    webIntent.putExtra("INTENT_ORDER_ID", mOrder.getId());
                    startActivity(webIntent);
                    break;
            }
        }
    }

    /**
     * 订单操作
     *
     * @param order       订单
     * @param operateType 订单操作 0取消订单,1删除订单,2申请退款
     */
    private void orderOperation(BaoOrder order, int operateType) {
        // The client is created here if missing, so this method does not depend on setLayoutById
        // having run.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        String fname = null;
        // An operateType outside 0 to 2 leaves fname null, and the isEmpty check below then skips
        // the request entirely.
        switch (operateType) {
            case 0:
                fname = "order/cancelOrder.html";
                break;
            case 1:
                fname = "order/deleteOrder.html";
                break;
            case 2:
                fname = "order/applyRefund.html";
                break;
        }
        // Every operation sends the same body: the user token and the order id.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", order.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(fname)) {
            mHttpClient.postData2(fname, jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // On success the cursor is reset before loadData, so the reload clears mList
                    // and rebuilds the list from the first page. The server message is then shown
                    // as a toast.
                    updateDate = mDefaultUpdateDate;
                    loadData();
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // A failed operation only shows the server message. The list is left as it
                    // was.
                    showToast(msg);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a 7107 request calls setLoading, whatever the resultCode and whether or
        // not data came back.
        switch (requestCode) {
            case 7107://刷新界面
                mRecyclerView.setLoading();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the SysApplication list it was added to in setLayoutById.
        SysApplication.getInstance().removeActivity(this);
    }

}
