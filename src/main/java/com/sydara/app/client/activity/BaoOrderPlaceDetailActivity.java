/*
 * Loads one order by the id passed in the intent, shows its goods, address, prices and payment
 * type, and lets the user change the address or payment type before paying. Control runs from
 * onCreate to getOrderData, whose response fills the fields and calls initData to draw the screen;
 * the pay button then goes through onClick to updateOrder, whose response branches on paymentType.
 * Account payment shows a six-box password popup fed by PayTvClickListener, and its sixth digit
 * triggers pay(). WeChat payment sets isPay, and onResume reads the outcome when the user returns.
 * All steps share the activity's fields, chiefly payPrice, paymentType, addressId, mOrderId and
 * mInputPayPass.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.WxPay;
import com.sydara.app.client.dialog.PaymentTypeSelectDialog;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoOrderPlaceDetailActivity extends BaseActivity {

    private LinearLayout llAddressAll;
    private LinearLayout llAddressDetail;
    private LinearLayout llGoodsDetail;
    private TextView tvOrderDate;
    private TextView tvOrderPrice;
    private TextView tvOrderPriceReduce;
    private TextView tvGoodsNum;
    private TextView tvAddressName;
    private TextView tvAddressPhone;
    private TextView tvAddressDetail;
    private TextView tvNoAddress;
    private ImageView imgOrderPay;
    private LinearLayout llOrderPay;
    private TextView tvAccountTip;
    private TextView tvPay;
    private TextView tvPayPrice;

    /**
     * Raw order response, kept after initData so onClick can still read comId and teacherId from
     * it; it starts as an empty object so reads before the response arrives return defaults.
     */
    private JSONObject orderData = new JSONObject();
    private double orderAmount = 0.00;
    private double couponAmount = 0.00;
    private String couponId = "";
    /**
     * Values used by the switches below: 0 shows the alipay icon, 1 pays from the account balance,
     * and 2 pays through WeChat.
     */
    private int paymentType = 1;
    private String addressName = "";
    private String addressPhone = "";
    private String addressDetail = "";
    private String addressId = "";
    /**
     * Request codes for startActivityForResult; onActivityResult handles data only for
     * INTO_ADDRESS.
     */
    private final int INTO_COUPON = 1001;
    private final int INTO_ADDRESS = 1002;
    private PaymentTypeSelectDialog payDialog;
    /**
     * Amount actually charged, set in getOrderData as orderAmount minus couponAmount, for example
     * 100.00 - 20.00 = 80.00.
     */
    private double payPrice;
    private int courseType;
    /**
     * Account balance from the server, compared with payPrice to decide whether account payment is
     * allowed.
     */
    private double curAccBalance = 0.00;
    /**
     * Starts as the intent's INTENT_ID and is replaced by the id returned in the order response.
     */
    private String mOrderId = "";
    private PopupWindow mPopupWindowsBuy;
    private RelativeLayout mViewTitleBar;
    /**
     * Six password boxes; initBuyPopupWindows rebinds them every time it builds a new popup, so
     * they always point at the latest popup.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6;
    private PayReq mReq;
    private WxPay mWxPay;
    private String courseId = "";
    private String courseName = "";
    /**
     * Set just before a WeChat request is sent, so that onResume knows it is returning from WeChat
     * payment and handles the result once.
     */
    private boolean isPay = false;
    /**
     * Digits typed on the popup keypad, at most six; pay() sends this string as the password.
     */
    private String mInputPayPass = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_order_place_detail);
        // Registering with SysApplication lets its exit() close this screen; onDestroy removes it
        // again.
        SysApplication.getInstance().addActivity(self);
        mOrderId = getIntent().getStringExtra("INTENT_ID");
        initView();
        // The request is asynchronous, so initBuyPopupWindows on the next line runs while payPrice
        // is still 0; updateOrder rebuilds the popup later with the loaded price.
        getOrderData();
        initBuyPopupWindows();
    }

    private void getOrderData() {
        // The client is created lazily; updateOrder uses this same mHttpClient without checking
        // it, so this call must come first.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("id", mOrderId);
            json.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shows a progress dialog with the text "Loading data", which both callbacks cancel.
        showProgressDialog("正在加载数据");
        mHttpClient.postData2("order/getOrderDetail.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    // Every value is read with opt*, so a missing key gives a default (NaN for
                    // optDouble, 0 for optInt, "" for optString) instead of an exception; only
                    // malformed JSON reaches the catch.
                    orderData = new JSONObject(data);
                    orderAmount = orderData.optDouble("orderAmount");
                    paymentType = orderData.optInt("paymentType");
                    couponAmount = orderData.optDouble("couponAmount");
                    JSONObject json = new JSONObject();
                    JSONObject addressJson = orderData.optJSONObject("orderDetail");
                    // Address fields are copied only when the order carries a non-empty addressId;
                    // otherwise they stay "", and initData shows the no-address view.
                    if (!TextUtils.isEmpty(addressJson.optString("addressId"))) {
                        addressId = addressJson.optString("addressId");
                        addressName = addressJson.optString("addressLinkName");
                        addressPhone = addressJson.optString("phoneNumber");
                        addressDetail = addressJson.optString("address");
                    }

                    courseType = orderData.optInt("courseType");
                    curAccBalance = orderData.optDouble("curAccBalance");
                    // Computed once per load from the two amounts above, e.g. orderAmount 99.00
                    // and couponAmount 10.00 give payPrice 89.00.
                    payPrice = orderAmount - couponAmount;
                    courseId = orderData.optString("courseId");
                    courseName = orderData.optString("courseName");
                    mOrderId = orderData.optString("id");
                    // initData runs only after all fields are set, because it reads paymentType,
                    // payPrice, curAccBalance and the address fields.
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();

                // For errorCode 100001 a dialog is shown whose left button exits the whole app
                // through SysApplication and whose right button opens CodeLoginActivity with request
                // code 7001; every other error only shows msg as a toast.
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
                            intent.setClass(self,
                                    CodeLoginActivity.class);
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

    private void initData() {
        tvGoodsNum.setText("订单编号:" + orderData.optString("orderCode"));
        tvOrderDate.setText(orderData.optString("createDate"));

        // Sets the payment icon from the server's paymentType. For account payment the balance tip
        // is shown when the price exceeds the balance, e.g. payPrice 80 against curAccBalance 50
        // shows it. Other values leave the icon unchanged.
        switch (paymentType) {
            case 0:
                imgOrderPay.setImageResource(R.mipmap.ic_order_place_alipay);
                break;
            case 1:
                imgOrderPay.setImageResource(R.mipmap.ic_order_place_account);
                if (payPrice > curAccBalance) {
                    tvAccountTip.setVisibility(View.VISIBLE);
                } else {
                    tvAccountTip.setVisibility(View.GONE);
                }
                break;
            case 2:
                imgOrderPay.setImageResource(R.mipmap.ic_order_place_we_chat);
                break;
        }

        // The order total shows orderAmount before the coupon; the discounted figure is shown in
        // tvPayPrice below.
        tvOrderPrice.setText("¥" + NumberUtil.doubleToString(orderAmount));

        if (TextUtils.isEmpty(addressId)) {
            llAddressAll.setVisibility(View.GONE);
            llAddressDetail.setVisibility(View.GONE);
            tvNoAddress.setVisibility(View.VISIBLE);
        } else {
            llAddressAll.setVisibility(View.VISIBLE);
            llAddressDetail.setVisibility(View.VISIBLE);
            tvNoAddress.setVisibility(View.GONE);
            tvAddressName.setText(addressName);
            tvAddressPhone.setText(addressPhone);
            tvAddressDetail.setText(addressDetail);
        }

        // Any payPrice of zero or below is shown as red "free" text instead of a price; a positive
        // value is shown as "paid ¥x" with the amount in red.
        if (payPrice > 0) {
            tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥"
                    + NumberUtil.doubleToString(payPrice) + "</font>"));
        } else {
            tvPayPrice.setText(Html.fromHtml("<font color='#f13b21'>免费</font>"));
        }

        // For buyType 2 the reduction is shown as zero; otherwise it is coursePrice minus
        // orderAmount, e.g. 120.00 - 100.00 shows ¥20.00.
        if (orderData.optInt("buyType") == 2) {
            tvOrderPriceReduce.setText("¥0.00");
        } else {
            tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(orderData.optDouble("coursePrice") - orderAmount));
        }

        // The list is cleared and rebuilt only when the array has entries, so an empty list leaves
        // any earlier rows in place.
        JSONArray lesson = orderData.optJSONArray("courseInfoList");
        if (lesson.length() > 0) {
            llGoodsDetail.removeAllViews();
            for (int i = 0; i < lesson.length(); i++) {
                JSONObject json = lesson.optJSONObject(i);
                // Each course row is inflated without a parent and then added to llGoodsDetail,
                // one row per entry in courseInfoList.
                View view = LayoutInflater.from(self).inflate(R.layout.item_bao_goods_detail, null);
                ImageView imgGood = view.findViewById(R.id.img_goods_pic);
                TextView tvGoodsName = view.findViewById(R.id.tv_goods_name);
                TextView tvLessonNum = view.findViewById(R.id.tv_lesson_num);
                TextView tvGoodsPrice = view.findViewById(R.id.tv_goods_price);
                AppContext.displayImage(imgGood, json.optString("courseUrl"));
                tvGoodsName.setText(json.optString("courseName"));
                tvLessonNum.setText("共" + json.optString("courseLessonsCount") + "节课");
                double price = json.optDouble("coursePrice");
                // Only an exact 0.00 price shows "free"; a missing price gives NaN from optDouble
                // and falls to the formatted branch.
                if (price == 0.00) {
                    tvGoodsPrice.setText("免费");
                } else {
                    tvGoodsPrice.setText("¥" + NumberUtil.doubleToString(price));
                }
                llGoodsDetail.addView(view);
            }
        }
    }

    private void initView() {
        setBack();
        setTitleText("订单详情");
        tvGoodsNum = findViewById(R.id.tv_goods_num);
        tvOrderDate = findViewById(R.id.tv_order_date);
        llOrderPay = findViewById(R.id.ll_order_pay);
        imgOrderPay = findViewById(R.id.img_order_pay);
        tvOrderPrice = findViewById(R.id.tv_order_price);
        tvOrderPriceReduce = findViewById(R.id.tv_order_price_reduce);
        llAddressAll = findViewById(R.id.ll_address_all);
        llAddressDetail = findViewById(R.id.ll_address_detail);
        tvAddressName = findViewById(R.id.tv_address_name);
        tvAddressPhone = findViewById(R.id.tv_address_phone);
        tvAddressDetail = findViewById(R.id.tv_address_detail);
        tvNoAddress = findViewById(R.id.tv_no_address);
        tvAccountTip = findViewById(R.id.tv_account_tip);
        tvPay = findViewById(R.id.tv_pay);
        tvPayPrice = findViewById(R.id.tv_pay_price);
        mViewTitleBar = findViewById(R.id.view_base_title_bar);
        llGoodsDetail = findViewById(R.id.ll_goods_detail);

        // These views are wired to onClick: the two address views, payment-type selection and the
        // pay button.
        llAddressDetail.setOnClickListener(this);
        tvNoAddress.setOnClickListener(this);
        llOrderPay.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            // The marketing user id comes from comId whenever that key is present, even if its
            // value is empty, in which case "" is sent; teacherId is used only when comId is
            // absent. For example {comId:""} sends "" and ignores teacherId.
            case R.id.ll_coupon:
                intent.setClass(self, MyCouponActivity.class);
                intent.putExtra("INTENT_ID", 1);
                intent.putExtra("INTENT_TYPE", courseType);
                intent.putExtra("startDateStr", String.valueOf(System.currentTimeMillis()));
                String marketingUserId;
                if (orderData.has("comId")) {
                    if (TextUtils.isEmpty(orderData.optString("comId"))) {
                        marketingUserId = "";
                    } else {
                        marketingUserId = orderData.optString("comId");
                    }
                } else {
                    if (TextUtils.isEmpty(orderData.optString("teacherId"))) {
                        marketingUserId = "";
                    } else {
                        marketingUserId = orderData.optString("teacherId");
                    }
                }
                intent.putExtra("marketingUserId", marketingUserId);
                intent.putExtra("INTENT_PRICE", NumberUtil.doubleToString(orderAmount));
                startActivityForResult(intent, INTO_COUPON);
                break;
            case R.id.tv_no_address:
            case R.id.ll_address_detail:
                Intent intent1 = new Intent(self, AddressCenterActivity.class);
                intent1.putExtra("INTENT_ID", 1);
                startActivityForResult(intent1, INTO_ADDRESS);
                break;
            case R.id.ll_order_pay:  //切换支付方式
                initDialog(paymentType);
                break;
            case R.id.tv_pay:
                // A balance shortfall blocks payment only for account payment (type 1) and shows a
                // toast asking the user to switch payment method; other types go on to updateOrder
                // whatever the balance.
                if (payPrice > curAccBalance) {
                    if (paymentType == 1) {
                        ToastUtils.showToast(self, "余额不足,请切换支付方式");
                    } else {
                        updateOrder();
                    }
                } else {
                    updateOrder();
                }
                break;
        }
    }

    private void initDialog(int type) {
        // A new dialog is built on each call, opened with the current paymentType as its starting
        // choice.
        payDialog = new PaymentTypeSelectDialog(self, R.style.common_dialog, type);
        payDialog.setCallback(new PaymentTypeSelectDialog.Callback() {
            @Override
            public void callBack(int payType) {
                // The callback redraws the icon and balance tip for the chosen type, with the same
                // rule as initData, before storing the choice in paymentType, which updateOrder
                // sends and branches on.
                switch (payType) {
                    case 0:
                        tvAccountTip.setVisibility(View.GONE);
                        imgOrderPay.setImageResource(R.mipmap.ic_order_place_alipay);
                        break;
                    case 1:
                        if (payPrice > curAccBalance) {
                            tvAccountTip.setVisibility(View.VISIBLE);
                        } else {
                            tvAccountTip.setVisibility(View.GONE);
                        }
                        imgOrderPay.setImageResource(R.mipmap.ic_order_place_account);
                        break;
                    case 2:
                        tvAccountTip.setVisibility(View.GONE);
                        imgOrderPay.setImageResource(R.mipmap.ic_order_place_we_chat);
                        break;
                }
                paymentType = payType;

            }
        });
        if (payDialog.isShowing()) {
            payDialog.dismiss();
        } else {
            payDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, for example when the user backs out, is ignored before any extras are
        // read.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case INTO_ADDRESS:
                String phoneNum = data.getStringExtra("PHONE");
                String addr = data.getStringExtra("ADDRESS");
                String name = data.getStringExtra("NAME");
                String id = data.getStringExtra("ADDRESS_ID");
                llAddressDetail.setVisibility(View.VISIBLE);
                tvNoAddress.setVisibility(View.GONE);
                tvAddressName.setText(name);
                tvAddressPhone.setText(phoneNum);
                tvAddressDetail.setText(addr);
                // addressId is what updateOrder checks and sends, so choosing an address here is
                // what unblocks payment.
                addressId = id;
                break;
        }
    }

    private void updateOrder() {
        JSONObject json = new JSONObject();
        // Payment cannot go ahead without an address; a toast asks the user to add one and no
        // request is sent.
        if (TextUtils.isEmpty(addressId)) {
            showToast("请添加地址");
        } else {
            try {
                json.put("token", AppContext.getUserToken());
                json.put("id", mOrderId);
                // Amounts and paymentType are sent as strings; the coupon id is added only when
                // there is both a positive coupon amount and a non-empty couponId.
                json.put("payAmount", String.valueOf(payPrice));
                json.put("couponAmount", String.valueOf(couponAmount));
                if (couponAmount > 0 && !TextUtils.isEmpty(couponId)) {
                    json.put("userMarketingId", couponId);
                }
                if (!TextUtils.isEmpty(addressId)) {
                    json.put("addressId", addressId);
                }
                json.put("paymentType", String.valueOf(paymentType));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showProgressDialog("正在加载数据");
            mHttpClient.postData2("order/updateOrder.html", json, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    cancelProgressDialog();
                    // The branch uses paymentType as it is when the response arrives, which is the
                    // value that was sent in the request.
                    switch (paymentType) {
                        case 0:
                            aliPay();
                            break;
                        case 1:
                            //支付
                            initBuyPopupWindows();
                            /**
                             * 清空之前的数据
                             */
                            setInputTextEmpty();
                            mInputPayPass = "";
                            // The full-screen popup is anchored below the title bar view.
                            mPopupWindowsBuy.showAsDropDown(mViewTitleBar);

                            break;
                        case 2:
                            // For WeChat the response body is parsed into the signed parameters
                            // that wechatPay copies into a PayReq.
                            mWxPay = JsonUtils.parse(data, WxPay.class);
                            wechatPay();
                            break;
                    }
                }

                @Override
                public void onError(String msg, int errorCode) {
                    cancelProgressDialog();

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
                                intent.setClass(self,
                                        CodeLoginActivity.class);
                                startActivityForResult(intent, 7001);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(msg);
                    }
                    /**
                     * 清空之前的数据
                     */
                    setInputTextEmpty();
                    mPopupWindowsBuy.dismiss();
                }
            });
        }
    }


    private void pay() {
        // Checks the stored pay status. If it is empty, CodeLoginActivity opens only when
        // AppContext.isUserLogin is -1. Any value other than "1" opens BindingPhoneActivity.
        // Status "1" with account payment goes on to submit.
        String status = SharePreferencesUtil.getPayStatus(self);
        if (TextUtils.isEmpty(status)) {
            if (AppContext.isUserLogin == -1) {
                startActivityForResult(new Intent(self,
                        CodeLoginActivity.class), 7001);
            } else {
                showToast("用户信息异常");
                setInputTextEmpty();
                mPopupWindowsBuy.dismiss();
            }
        } else {
            if (!status.equals("1")) {
                startActivity(new Intent(self, BindingPhoneActivity.class));
            } else if (paymentType == 1) {   //账号支付
                if (AppContext.getUserInfo() == null) {
                    // Without user info the popup is closed and a toast reports "user information
                    // error", because the request below needs getUserId().
                    mPopupWindowsBuy.dismiss();
                    showToast("用户信息异常");
                    setInputTextEmpty();
                } else {
                    if (TextUtils.isEmpty(SharePreferencesUtil.getPayStatus(self))) {
                        showToast("用户信息异常");
                        setInputTextEmpty();
                        mPopupWindowsBuy.dismiss();
                    } else {
                        if (SharePreferencesUtil.getPayStatus(self).equals("1")) {
                            showProgressDialog("正在提交订单");
                            if (mHttpClient == null) {
                                mHttpClient = new AppHttpClient();
                            }

                            // The request carries the six typed digits as the password, together
                            // with the login phone from preferences and the order id.
                            JSONObject jb = new JSONObject();
                            try {
                                jb.put("userId", AppContext.getUserInfo().getUserId());
                                jb.put("token", AppContext.getUserToken());
                                jb.put("id", mOrderId);
                                jb.put("paymentType", 1);
                                jb.put("phone", SharePreferencesUtil.getLoginPhone(getApplicationContext()));
                                jb.put("password", mInputPayPass);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            mHttpClient.postData2("order/payment.html", jb, new AppAjaxCallback.onResultListener() {
                                @Override
                                public void onResult(String data, String msg, int errorCode) {
                                    // On success the web view screen opens with the order id and
                                    // this screen finishes, so Back does not return to a paid
                                    // order.
                                    cancelProgressDialog();
                                    mPopupWindowsBuy.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(self, NormalWebViewActivity.class);
                                    intent.putExtra("INTENT_NAME", "推广使者");
                                    intent.putExtra("INTENT_ID", "https://app.example/user/getUserAgentInfoPage.html");
                                    intent.putExtra("INTENT_ORDER_ID", mOrderId);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onError(String msg, int errorCode) {
                                    // On error the server message and payPrice go to
                                    // OrderSuccessfulActivity with INTENT_TYPE 0, and this screen
                                    // finishes.
                                    cancelProgressDialog();
                                    mPopupWindowsBuy.dismiss();
                                    Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                    intent.putExtra("INTENT_NAME", msg);
                                    intent.putExtra("INTENT_PRICE", payPrice);
                                    intent.putExtra("INTENT_TYPE", 0);
                                    intent.putExtra("INTENT_ID", 0);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            showToast("请先设置交易密码");
                            setInputTextEmpty();
                            mPopupWindowsBuy.dismiss();
                            // Opens UpdateTransactionActivity with INTENT_TYPE 1 and request code
                            // 7106, after the toast asking the user to set a transaction password
                            // first.
                            Intent intent = new Intent();
                            intent.setClass(self,
                                    UpdateTransactionActivity.class);
                            intent.putExtra("INTENT_TYPE", 1);
                            startActivityForResult(intent,
                                    7106);
                        }
                    }
                }
            }
        }

    }

    private void aliPay() {
    }

    private void wechatPay() {
        // Does nothing when no WeChat parameters were parsed; one PayReq is reused across attempts
        // and refilled from mWxPay each time.
        if (mWxPay != null) {
            if (mReq == null) {
                mReq = new PayReq();
            }
            mReq.appId = mWxPay.getAppid();
            mReq.partnerId = mWxPay.getPartnerid();
            mReq.prepayId = mWxPay.getPrepayid();
            mReq.nonceStr = mWxPay.getNoncestr();
            mReq.timeStamp = mWxPay.getTimestamp();
            // The WeChat SDK app-pay request uses the fixed package value "Sign=WXPay"; the other
            // fields come from the server's signed response.
            mReq.packageValue = "Sign=WXPay";
            mReq.sign = mWxPay.getPaySign();
            mReq.extData = "app data";

            IWXAPI WXapi = AppContext.WX_API;
            // The flag is set before sendReq so that the onResume that follows the return from
            // WeChat treats the resume as a payment result.
            isPay = true;
            WXapi.sendReq(mReq);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so later resumes, for example after rotating or switching
        // apps, do not repeat the result handling.
        if (isPay) {
            isPay = false;
            // Reads AppContext.IS_PAY_OK. Success opens the same web view as account payment;
            // otherwise OrderSuccessfulActivity opens with "payment failed" and INTENT_TYPE 2.
            // Both paths finish this screen.
            if (AppContext.IS_PAY_OK) {
                Intent intent = new Intent();
                intent.setClass(self, NormalWebViewActivity.class);
                intent.putExtra("INTENT_NAME", "推广使者");
                intent.putExtra("INTENT_ID", "https://app.example/user/getUserAgentInfoPage.html");
                intent.putExtra("INTENT_ORDER_ID", mOrderId);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                intent.putExtra("INTENT_NAME", "支付失败");
                intent.putExtra("INTENT_PRICE", payPrice);
                intent.putExtra("INTENT_TYPE", 2);
                intent.putExtra("INTENT_ID", 0);
                startActivity(intent);
                finish();
            }
        }

    }

    private void initBuyPopupWindows() {
        // A new view is inflated on each call, so the popup, its keypad listeners and the tv1 to
        // tv6 fields all belong to the most recent build.
        View popupView = getLayoutInflater().inflate(R.layout.view_pay, null);
        TextView price = popupView.findViewById(R.id.price);
        tv1 = popupView.findViewById(R.id.et1);
        tv2 = popupView.findViewById(R.id.et2);
        tv3 = popupView.findViewById(R.id.et3);
        tv4 = popupView.findViewById(R.id.et4);
        tv5 = popupView.findViewById(R.id.et5);
        tv6 = popupView.findViewById(R.id.et6);


        TextView num0 = popupView.findViewById(R.id.num0);
        TextView num1 = popupView.findViewById(R.id.num1);
        TextView num2 = popupView.findViewById(R.id.num2);
        TextView num3 = popupView.findViewById(R.id.num3);
        TextView num4 = popupView.findViewById(R.id.num4);
        TextView num5 = popupView.findViewById(R.id.num5);
        TextView num6 = popupView.findViewById(R.id.num6);
        TextView num7 = popupView.findViewById(R.id.num7);
        TextView num8 = popupView.findViewById(R.id.num8);
        TextView num9 = popupView.findViewById(R.id.num9);
        ImageView numDelete = popupView.findViewById(R.id.num_delete);
        // Each digit key passes its own value to PayTvClickListener, and the delete key passes -1.
        num0.setOnClickListener(new PayTvClickListener(0));
        num1.setOnClickListener(new PayTvClickListener(1));
        num2.setOnClickListener(new PayTvClickListener(2));
        num3.setOnClickListener(new PayTvClickListener(3));
        num4.setOnClickListener(new PayTvClickListener(4));
        num5.setOnClickListener(new PayTvClickListener(5));
        num6.setOnClickListener(new PayTvClickListener(6));
        num7.setOnClickListener(new PayTvClickListener(7));
        num8.setOnClickListener(new PayTvClickListener(8));
        num9.setOnClickListener(new PayTvClickListener(9));

        numDelete.setOnClickListener(new PayTvClickListener(-1));


        // The formatted string is parsed back to a Double before display, so Double's own toString
        // decides the text; a string like 80.00 shows as ¥80.0.
        price.setText("¥" + Double.valueOf(NumberUtil.doubleToString(payPrice)));


        // The popup fills the screen and is focusable (the last argument), so it receives the key
        // presses while it is open.
        mPopupWindowsBuy = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindowsBuy.setTouchable(true);
        mPopupWindowsBuy.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it, which
        // PopupWindow relies on.
        mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
        // Returning false means the interceptor consumes nothing, so touches get normal
        // PopupWindow handling.
        mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
    }

    /**
     * Keypad handler holding the digit a key stands for, or -1 for delete; it edits mInputPayPass
     * and redraws the six boxes.
     */
    public class PayTvClickListener implements View.OnClickListener {
        int position;

        public PayTvClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position != -1) {
                // Digits are appended while fewer than five are held; the sixth digit is appended
                // and calls pay() at once. With six digits held, further digit presses change
                // nothing, e.g. "12345" plus 6 becomes "123456" and submits.
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                    mInputPayPass = mInputPayPass + position;

                } else if (mInputPayPass.length() < 5) {
                    mInputPayPass = mInputPayPass + position;

                } else if (mInputPayPass.length() == 5) {
                    mInputPayPass = mInputPayPass + position;
                    pay();

                }
            } else {

                // Delete on an empty entry keeps it empty; otherwise it drops the last digit, e.g.
                // "123" becomes "12".
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                } else
                    mInputPayPass = mInputPayPass.substring(0, mInputPayPass.length() - 1);
            }
            // Redraws by clearing all six boxes and then starring the first numLength, e.g. three
            // digits star tv1 to tv3.
            if (!TextUtils.isEmpty(mInputPayPass)) {
                int numLength = mInputPayPass.length();
                setInputTextEmpty();
                for (int i = 0; i < numLength; i++) {
                    switch (i) {
                        case 0:
                            tv1.setText("*");
                            break;
                        case 1:
                            tv2.setText("*");
                            break;
                        case 2:
                            tv3.setText("*");
                            break;
                        case 3:
                            tv4.setText("*");
                            break;
                        case 4:
                            tv5.setText("*");
                            break;
                        case 5:
                            tv6.setText("*");
                            break;
                    }
                }
            } else
                tv1.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from SysApplication, matching the addActivity call in onCreate.
        SysApplication.getInstance().removeActivity(self);
    }

    /**
     * Clears only the boxes; callers that restart entry also reset mInputPayPass, as updateOrder
     * does.
     */
    private void setInputTextEmpty() {
        tv1.setText("");
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
        tv6.setText("");
    }


}
