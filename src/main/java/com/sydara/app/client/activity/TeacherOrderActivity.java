/*
 * Lists the teacher's sold course orders in a paging recycler view and lets the teacher act on
 * each order according to its status. loadData posts a request keyed by updateDate. The default
 * value means a fresh first page that replaces mList; any other value is sent as a cursor and the
 * page is appended. setItemView fills each row and binds up to three buttons to an
 * OrderBtnClickListenner, whose type picks a refund confirmation, a rejection popup, a details
 * screen, a delete or an evaluation list. Refund and delete calls go through orderOperation, which
 * on success resets updateDate and reloads from the top.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Order;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherOrderActivity extends BaseRecyclerViewActivity {

    /**
     * Holds the rejection-reason popup. initPopupWindows rebuilds it on each press of a reject
     * button, so it always refers to the most recent one and is null until the first press.
     */
    private PopupWindow mPopupWindow;

    @Override
    public int setLayoutById() {
        // Besides returning the layout, this sets up state used later: the order list, the HTTP
        // client, registration with SysApplication (undone in onDestroy), and updateDate at its
        // default so the first loadData is a fresh load.
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        SysApplication.getInstance().addActivity(this);
        updateDate = mDefaultUpdateDate;
        return R.layout.activity_my_order;
    }

    @Override
    public void loadData() {
        // isBuyer 2 and orderType 1 go with every request, while updateDateStr is added only when
        // paging past the first page. If a JSONException occurs, the trace is printed and the
        // request is still posted with whatever keys were already added.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getTeacherToken());
            jb.put("isBuyer", 2);
            jb.put("orderType", 1);
            if (!updateDate.equals(mDefaultUpdateDate))
                jb.put("updateDateStr", updateDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("order/getOrderInfoList.html", jb, new AppAjaxCallback.onRecevierDataListener<Order>() {
            @Override
            public Class<Order> dataTypeClass() {
                return Order.class;
            }

            @Override
            public void onReceiverData(List<Order> data, String msg, int errorCode) {
                // The list is cleared here, in the response, rather than before the request, so
                // old rows stay on screen until new data arrives. It is cleared only on a fresh
                // load, never when a page is appended.
                if (updateDate.equals(mDefaultUpdateDate) && mList != null)
                    mList.clear();
                // A null page and an empty page both end paging: the adapter is refreshed with
                // whatever mList holds and load-more is turned off.
                if (data == null) {
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(false);
                } else if (data.isEmpty()) {
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(false);
                } else {
                    mList.addAll(data);
                    setAdapter();
                    // The last order's update date becomes the cursor for the next page. For
                    // example, if a page of 10 orders ends with update date D, the next loadData
                    // sends updateDateStr D and appends what comes back.
                    updateDate = data.get(data.size() - 1).getUpdateDate();
                    mRecyclerView.setLoadingMoreEnabled(true);
                    mRecyclerView.setPullRefreshEnabled(true);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Error 100001 shows a dialog. Its left button exits the whole application through
                // SysApplication, and its right button opens CodeLoginActivity with request code
                // 7001; onActivityResult then finishes this screen when that request returns.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(TeacherOrderActivity.this);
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
                // Every error refreshes the adapter with the current mList, which this path does
                // not clear, so rows from earlier pages stay.
                setAdapter();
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
        return new int[]{R.layout.item_order};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, final int position, Object item) {
        TextView belong = (TextView) holder.getView(R.id.belong);
        TextView status = (TextView) holder.getView(R.id.status);
        ImageView img = (ImageView) holder.getView(R.id.img);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView orderPrice = (TextView) holder.getView(R.id.price);
        TextView realPrice = (TextView) holder.getView(R.id.count);
        LinearLayout view = (LinearLayout) holder.getView(R.id.view_course);
        Button btn1 = (Button) holder.getView(R.id.btn1);
        Button btn2 = (Button) holder.getView(R.id.btn2);
        Button btn3 = (Button) holder.getView(R.id.btn3);
        final Order order = (Order) item;
        String nickName = order.getNickName();
        // A null or empty nick name falls back to the app name.
        if (TextUtils.isEmpty(nickName)) nickName = getString(R.string.app_name);
        belong.setText(nickName);
        title.setText(order.getCourseName());
        AppContext.displayImage(img, order.getCourseImgUrl());

        // Each amount is concatenated as Java prints a double, so 12 shows as ¥12.0 and 0.1 as
        // ¥0.1.
        double oPrice = Double.valueOf(order.getOrderAmount());
        double rPrice = Double.valueOf(order.getPayAmount());
        // From API 24 on, the two-argument Html.fromHtml is used in legacy mode; older versions
        // have only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            orderPrice.setText(Html.fromHtml("原价:<font color='#15c182'>¥" + oPrice + "</font>", Html.FROM_HTML_MODE_LEGACY));
            realPrice.setText(Html.fromHtml("支付价格:<font color='#15c182'>¥" + rPrice + "</font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            orderPrice.setText(Html.fromHtml("原价:<font color='#15c182'>¥" + oPrice + "</font>"));
            realPrice.setText(Html.fromHtml("支付价格:<font color='#15c182'>¥" + rPrice + "</font>"));
        }
        // The strike-through flag is set on the paint of the original-price view only; the
        // paint's existing flags are kept alongside it.
        orderPrice.getPaint().setFlags(orderPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Rows are recycled, so every case sets the visibility of all three buttons; otherwise a
        // button could keep the state of an earlier order. The default case sets the status text
        // and hides all three buttons.
        int orderStatus = order.getSysStatus();
        // Listener types map as follows: 0 confirms a refund, 1 opens the rejection popup, 2 opens
        // the details screen, 3 deletes, and 4 opens the evaluation list. Status 3 offers
        // rejection on btn2 and confirmation on btn3, and statuses 4, 8 and 10 offer deletion.
        // Statuses 6 and 8 send both of their tracking buttons to the same details screen. Values
        // 7, 9, 11, 12 and any other unlisted value fall to the default.
        switch (orderStatus) {
            case 1: {
                status.setText("待付款");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
            }
            break;
            case 2: {
                status.setText("已付款");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("查看评价");
                btn3.setOnClickListener(new OrderBtnClickListenner(4, order));
            }
            break;
            case 3: {
                status.setText("待退款");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn2.setText("退款驳回");
                btn3.setText("确认退款");
                btn2.setOnClickListener(new OrderBtnClickListenner(1, order));
                btn3.setOnClickListener(new OrderBtnClickListenner(0, order));
            }
            break;
            case 4: {
                status.setText("已退款");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn2.setText("退款追踪");
                btn3.setText("删除记录");
                btn2.setOnClickListener(new OrderBtnClickListenner(2, order));
                btn3.setOnClickListener(new OrderBtnClickListenner(3, order));
            }
            break;
            case 5: {
                status.setText("退款失败");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("退款追踪");
                btn3.setOnClickListener(new OrderBtnClickListenner(2, order));
            }
            break;
            case 6: {
                status.setText("发起投诉");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn2.setText("退款追踪");
                btn3.setText("申诉追踪");
                btn2.setOnClickListener(new OrderBtnClickListenner(2, order));
                btn3.setOnClickListener(new OrderBtnClickListenner(2, order));
            }
            break;
            case 8: {
                status.setText("投诉完成");
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn1.setText("退款追踪");
                btn2.setText("投诉追踪");
                btn3.setText("删除记录");
                btn1.setOnClickListener(new OrderBtnClickListenner(2, order));
                btn2.setOnClickListener(new OrderBtnClickListenner(2, order));
                btn3.setOnClickListener(new OrderBtnClickListenner(3, order));
            }
            break;
            case 10: {
                status.setText("订单完成");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("删除记录");
                btn3.setOnClickListener(new OrderBtnClickListenner(3, order));
            }
            break;
            case 13: {
                status.setText("已评价");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText("查看评价");
                btn3.setOnClickListener(new OrderBtnClickListenner(4, order));
            }
            break;
            default: {
                status.setText("订单");
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Binds one button to one order and an action type that are fixed at bind time. A new instance
     * is set on each rebind, so a recycled row never acts on an earlier order.
     */
    public class OrderBtnClickListenner implements View.OnClickListener {
        private int type;
        private Order mOrder;

        public OrderBtnClickListenner(int type, Order order) {
            this.type = type;
            this.mOrder = order;
        }

        @Override
        public void onClick(View v) {
            // Types outside 0 to 4 do nothing. Type 1 builds a new popup and anchors it under the
            // pressed button; the refund is rejected only later, once a reason is submitted.
            switch (type) {
                case 0: {
                    orderOperation(mOrder, 0);
                }
                break;
                case 1: {
                    initPopupWindows(mOrder);
                    mPopupWindow.showAsDropDown(v);
                }
                break;
                case 2: {
                    Intent detalisIntent = new Intent(TeacherOrderActivity.this, OrderDetailsActivity.class);
                    // The Order itself goes into the intent as the INTENT_ID extra, so Order must
                    // be Serializable or Parcelable for this putExtra call to compile. The
                    // evaluation list additionally receives INTENT_TYPE 1.
                    detalisIntent.putExtra("INTENT_ID", mOrder);
                    startActivity(detalisIntent);
                }
                break;
                case 3: {
                    orderOperation(mOrder, 3);
                }
                break;
                case 4: {
                    Intent evaluationIntent = new Intent(TeacherOrderActivity.this, OrderEvaluationListActivity.class);
                    evaluationIntent.putExtra("INTENT_ID", mOrder);
                    evaluationIntent.putExtra("INTENT_TYPE", 1);
                    startActivity(evaluationIntent);
                }
                break;
            }
        }
    }

    /**
     * Picks the endpoint by type. Types 0 and 1 both post to confirmRefund and are told apart by
     * sysStatus 4 or 5, and type 3 posts to deleteOrder with only token and id. Any other type
     * leaves fname null, so the isEmpty check below skips the request. The client is recreated
     * here if it is null.
     */
    private void orderOperation(Order order, int type) {
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        String fname = null;
        switch (type) {
            case 0:
                fname = "order/confirmRefund.html";
                break;
            case 1:
                fname = "order/confirmRefund.html";
                break;
            case 3:
                fname = "order/deleteOrder.html";
                break;
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getTeacherToken());
            jb.put("id", order.getId());
            if (type == 0) {//确认退款
                jb.put("sysStatus", 4);
                jb.put("userId", AppContext.getTeacherInfo().getUserId());
            } else if (type == 1) {//退款驳回
                jb.put("sysStatus", 5);
                jb.put("userId", AppContext.getTeacherInfo().getUserId());
                // turnReason is read from the order, so for type 1 the caller must call
                // setTurnReason before calling this method, as the popup does.
                jb.put("turnReason", order.getTurnReason());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(fname))
            mHttpClient.postData2(fname, jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // On success the message is shown and updateDate is reset before loadData
                    // runs. As a result, the list is cleared and refilled from the first page
                    // rather than appended to.
                    showToast(msg);
                    updateDate = mDefaultUpdateDate;
                    loadData();
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // On failure only the message is shown, and the list and cursor stay as they
                    // were.
                    showToast(msg);
                }
            });
    }

    /**
     * Builds the rejection popup for the given order. The submit button trims the input. Empty
     * text shows a prompt and keeps the popup open; otherwise the popup is dismissed, the reason
     * is stored on the order, and the rejection is posted, in that order.
     */
    private void initPopupWindows(final Order order) {
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_order_et, null);
        final EditText et = (EditText) popupView.findViewById(R.id.et);
        Button btn = (Button) popupView.findViewById(R.id.btn);
        TextView tip = (TextView) popupView.findViewById(R.id.tv_tip);
        tip.setText("请输入驳回原因");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = et.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    showToast("请输入驳回原因");
                } else {
                    mPopupWindow.dismiss();
                    order.setTurnReason(reason);
                    orderOperation(order, 1);
                }
            }
        });
        ImageView mImgClose = (ImageView) popupView.findViewById(R.id.close);
        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // The popup is full-screen and created focusable, which the EditText needs in order to
        // take keyboard input.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        mPopupWindow.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch continue to the popup's normal handling.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the login request from the error dialog, and this screen finishes whatever its
        // result. 7107 resets pageNo and updateDate to their defaults and reloads from the first
        // page. Other request codes are ignored.
        switch (requestCode) {
            case 7001:
                finish();
                break;
            case 7107:
                pageNo = mDefaultPage;
                updateDate = mDefaultUpdateDate;
                loadData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity call made in setLayoutById.
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

}
