/*
 * Drives a course checkout screen: it reads the course, prices and chosen lessons from the
 * launching Intent, asks the server for order defaults (saved address, account balance, coupon
 * count), and lets the user pick balance, Alipay or WeChat payment, a coupon and a delivery
 * address before saving the order and paying. onCreate runs initView (reads extras), initData
 * (static price texts), getData (network) and initBuyPopupWindows in that order. getData creates
 * mHttpClient and fills orderData, and makeOrder and the coupon click both rely on these later.
 * The coupon and address screens reply through onActivityResult, which recomputes payPrice. After
 * saveOrder succeeds, balance payments collect a six-digit password on a popup keypad whose
 * listener calls pay() on the sixth digit, while WeChat payments go to the WeChat SDK and onResume
 * reads the outcome from AppContext.IS_PAY_OK when the user returns.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.WxPay;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 *
 */
public class OrderPlaceActivity extends BaseActivity {

    /**
     * Anchor below which makeOrder drops the password popup.
     */
    private RelativeLayout mViewTitleBar;
    /**
     * Six masked cells of the password popup; initBuyPopupWindows assigns them, so
     * setInputTextEmpty and the keypad listener need that method to have run first.
     */
    private TextView tv1, tv2, tv3, tv4, tv5, tv6;

    /**
     * Number of lessons chosen; shown as the lesson count and sent to the server as lessonsCount.
     */
    private int selectLength;
    /**
     * Comma-separated lesson ids from the Intent; initData counts the pieces to decide whether the
     * whole course is bought, and makeOrder sends the string unchanged.
     */
    private String lessionIds = "";
    private String courseId;
    /**
     * Original course price from the Intent (0 when absent); used only to show the saving
     * coursePrice - courseRealPrice.
     */
    private Double coursePrice;
    /**
     * Discounted price the order is based on; it is the orderAmount of both requests and the
     * starting value of payPrice.
     */
    private Double courseRealPrice;
    private int lessionsCount = 0;//所有视频课的个数
    private int courseType;//课程类型
    private String venderId;
    private int isIncludeTextBook;//0不包括，1包括
    /**
     * Amount to pay: set from courseRealPrice in initView and lowered in onActivityResult after a
     * coupon is chosen, never below 0.
     */
    private double payPrice;//默认的价格是课程的真实价格
    private String courseLogo;
    private String courseName;
    private String addressId;
    /**
     * Request codes that onActivityResult recognises for the coupon and address pickers.
     */
    private final int INTO_COUPON = 111;
    private final int INTO_ADDRESS = 222;
    private int payType = 1;// 0支付宝，1余额，2微信
    /**
     * Coupon value returned by MyCouponActivity; stays 0.00 until one is chosen, and makeOrder
     * sends userMarketingId only when this is above 0.
     */
    private double couponPrice = 0.00;
    private String couponId;// 优惠卷id
    /**
     * Taken from the INTENT_TYPE extra; when it is 1, makeOrder adds the INTENT_DISTRBUTION extra
     * as counterId.
     */
    private int FROM_TYPE = 0;// 来源页,订单跳转0, 分销跳转1
    /*---布局控件----*/
    private ImageView imgGoodsPic;
    private TextView tvGoodsName;
    private TextView tvGoodsPrice;
    private TextView tvLessionNum;
    private LinearLayout llAccount;
    private ImageView imgAccountSelect;
    private TextView tvAccountTip;
    private LinearLayout llAalipay;
    private ImageView imgAlipaySelect;
    private LinearLayout llWeChat;
    private ImageView imgWeChatSelect;
    private TextView tvOrderPrice;
    private TextView tvOrderPriceReduce;
    private LinearLayout llCoupon;
    private TextView tvCoupon;
    private TextView tvCouponNum;
    private TextView tvNoAddress;
    private LinearLayout llAddressAll;
    private LinearLayout llAddressDetail;
    private TextView tvAddressName;
    private TextView tvAddressPhone;
    private TextView tvAddressDetail;
    private TextView tvPay;
    private TextView tvPayPrice;
    /**
     * Reply of orderDataInit. It is null until that reply arrives, and it is replaced by an empty
     * object when the reply can't be parsed, so later opt lookups return defaults instead of
     * throwing.
     */
    private JSONObject orderData;
    private PopupWindow mPopupWindowsBuy;
    /**
     * Set just before the WeChat request is sent, so that onResume, which runs when the user comes
     * back, knows to show the payment result.
     */
    private boolean isPay = false;
    private PayReq mReq;
    private WxPay mWxPay;
    private String mOrderId;
    /**
     * Digits typed on the popup keypad, at most six; pay() sends them as the password.
     */
    private String mInputPayPass = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_place);
        // Registered with SysApplication so that its exit() can close this screen; onDestroy
        // removes it again.
        SysApplication.getInstance().addActivity(self);
        // Order matters: initView reads the Intent extras that initData and getData use.
        initView();
        initData();
        getData();

        // Built here with the initial payPrice; makeOrder rebuilds it so the amount shown reflects
        // any coupon.
        initBuyPopupWindows();///支付密码弹出框
    }

    /**
     * 请求网络订单数据
     */
    private void getData() {

        // Request for the order defaults of this course. The callback fills the address block,
        // chooses a default payment type from the balance and shows the coupon count.
        final JSONObject jb = new JSONObject();
        // Creates the client on first use; makeOrder later calls mHttpClient without this check,
        // so it depends on this call having run.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        try {
            jb.put("courseId", courseId);
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            // Prices go as strings, e.g. 150.0 is sent as "150.0".
            jb.put("orderAmount", String.valueOf(courseRealPrice));
            jb.put("lessonsCount", String.valueOf(selectLength));//选课数
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog("正在加载数据");

        mHttpClient.postData2("/order/orderDataInit.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {

                cancelProgressDialog();

                try {
                    orderData = new JSONObject(data);
                    // An empty addressId means no saved address, so the prompt that opens the
                    // address picker is shown instead of the detail block.
                    if (TextUtils.isEmpty(orderData.optString("addressId"))) {// 没有地址
                        llAddressDetail.setVisibility(View.GONE);
                        tvNoAddress.setVisibility(View.VISIBLE);
                    } else {
                        llAddressDetail.setVisibility(View.VISIBLE);
                        tvNoAddress.setVisibility(View.GONE);
                        tvAddressName.setText("收货人:" + orderData.optString("addressName"));
                        tvAddressPhone.setText(orderData.optString("addressPhone"));
                        tvAddressDetail.setText("收货地址:" + orderData.optString("addressProvince") +
                                orderData.optString("addressCity") + orderData.optString("addressArea") +
                                orderData.optString("addressInfo") + orderData.optString("addressHouse"));
                    }

                    //余额关联计算
                    if (courseRealPrice > orderData.optDouble("accBalance")) {
                        llAccount.setClickable(false);//无法点击
                        tvAccountTip.setVisibility(View.VISIBLE);
                        imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_selected);
                        payType = 2;// 余额不够用，默认选择微信支付
                    } else {
                        llAccount.setClickable(true);//可以点击
                        tvAccountTip.setVisibility(View.INVISIBLE);
                        imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        payType = 1;// 余额够用，默认选择余额支付
                    }

                    // 优惠卷数量
                    if (orderData.optInt("marketingCount") == 0) {
                        tvCouponNum.setText("暂无可用优惠券");
                        tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_cc));
                    } else {
                        tvCouponNum.setText(orderData.optInt("marketingCount") + "张可用");
                        tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_blue));
                    }

                    courseLogo = orderData.optString("courseImgUrl");
                    courseName = orderData.optString("courseName");
                    // Kept so makeOrder can send it when the course includes a textbook; the
                    // address picker can replace it.
                    addressId = orderData.optString("addressId");
                    AppContext.displayImage(imgGoodsPic, courseLogo);
                    tvGoodsName.setText(courseName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Falls back to an empty object so that later lookups on orderData don't meet
                    // null.
                    orderData = new JSONObject();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                /*----token失效100001-----*/
                if (errorCode == 100001) {
                    final UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //跳转到登录页面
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

    private void initView() {
        // Binds the views and click handlers, then reads the purchase parameters from the
        // launching Intent.
        imgGoodsPic = (ImageView) findViewById(R.id.img_goods_pic);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        llAccount = (LinearLayout) findViewById(R.id.ll_account);
        imgAccountSelect = (ImageView) findViewById(R.id.img_account_select);
        tvAccountTip = (TextView) findViewById(R.id.tv_account_tip);
        llAalipay = (LinearLayout) findViewById(R.id.ll_alipay);
        imgAlipaySelect = (ImageView) findViewById(R.id.img_alipay_select);
        llWeChat = (LinearLayout) findViewById(R.id.ll_we_chat);
        imgWeChatSelect = (ImageView) findViewById(R.id.img_we_chat_select);
        tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        tvOrderPriceReduce = (TextView) findViewById(R.id.tv_order_price_reduce);
        llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvCouponNum = (TextView) findViewById(R.id.tv_coupon_num);
        llAddressAll = (LinearLayout) findViewById(R.id.ll_address_all);
        llAddressDetail = (LinearLayout) findViewById(R.id.ll_address_detail);
        tvAddressName = (TextView) findViewById(R.id.tv_address_name);
        tvAddressPhone = (TextView) findViewById(R.id.tv_address_phone);
        tvAddressDetail = (TextView) findViewById(R.id.tv_address_detail);
        tvNoAddress = (TextView) findViewById(R.id.tv_no_address);
        tvLessionNum = (TextView) findViewById(R.id.tv_lession_num);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        mViewTitleBar = (RelativeLayout) findViewById(R.id.view_base_title_bar);

        // This activity is the single click listener; onClick tells the views apart by id.
        tvPay.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llAalipay.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        llAddressDetail.setOnClickListener(this);
        tvNoAddress.setOnClickListener(this);

        setBack();
        setTitleText("订单详情");
        courseId = getIntent().getStringExtra("courseId");
        // Missing price extras default to 0, so without them every amount on the screen is 0.
        coursePrice = getIntent().getDoubleExtra("coursePrice", 0);// 课程原价
        courseRealPrice = getIntent().getDoubleExtra("courseRealPrice", 0);// 课程真实折扣价
        selectLength = getIntent().getIntExtra("selectLength", 0);
        lessionIds = getIntent().getStringExtra("lessionId"); //课程id

        lessionsCount = getIntent().getIntExtra("lessionsCount", 0); // 所有免费课程的个数数
        // Defaults to 10 when absent; passed to the coupon picker as INTENT_TYPE.
        courseType = getIntent().getIntExtra("courseType", 10); // 优惠券使用的课程类型
        venderId = getIntent().getStringExtra("venderId"); // 商家id
        isIncludeTextBook = getIntent().getIntExtra("isIncludeTextBook", 0);// 课程是否包含教材,1包含教材，0不包含教材
        FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
        // No coupon yet, so the amount to pay equals the discounted price.
        payPrice = courseRealPrice;
    }

    private void initData() {
        // Fills the price texts from Intent values only; nothing here waits for getData.
        this.tvLessionNum.setText("(共" + selectLength + "节课)");
        tvGoodsPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));//商品的真实价格.显示折扣后的价格.
        tvOrderPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));//订单总价格.

        // The saving shows coursePrice - courseRealPrice only when the whole course is bought:
        // e.g. ids "a,b,c" with lessionsCount 3, coursePrice 200 and courseRealPrice 150 show the
        // difference 50, while "a,b" out of 3 shows ¥0.00. A single id counts as whole only when
        // lessionsCount is 1; null or empty ids show ¥0.00.
        if (TextUtils.isEmpty(lessionIds)) {
            tvOrderPriceReduce.setText("¥0.00");
        } else if (lessionIds.contains(",")) {//商品数量多于1
            String[] arrayLessionId = lessionIds.split(",");
            if (arrayLessionId.length == lessionsCount) {//所有课程一起购买.显示优惠价格.
                tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(coursePrice - courseRealPrice));//免费的课程节数
            } else {//不是一起购买.不减免费的部分,只减折扣的部分.
                tvOrderPriceReduce.setText("¥0.00");
            }
        } else {//只购买了一节课程
            if (lessionsCount == 1) {//只有一节免费课
                tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(coursePrice - courseRealPrice));//免费的价格
            } else {//不减免费的价格,只减折扣的价格.
                tvOrderPriceReduce.setText("¥0.00");

            }
        }
        // Applies the multi-id rule again with the same outcome; single or empty ids keep the text
        // set above.
        if (!TextUtils.isEmpty(lessionIds)) {
            if (lessionIds.contains(",")) {
                String[] arrayLessionId = lessionIds.split(",");
                if (arrayLessionId.length == lessionsCount) {//所有课程一起购买.显示优惠价格.
                    tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(coursePrice - courseRealPrice));//免费的课程节数
                } else {//不是一起购买.不减免费的部分,只减折扣的部分.
                    tvOrderPriceReduce.setText("¥0.00");
                }
            }
        }

        // The address section is shown only for courses that include a textbook, the same
        // condition under which makeOrder sends addressId.
        if (isIncludeTextBook == 1) {//是否包含教材
            llAddressAll.setVisibility(View.VISIBLE);
        } else {
            llAddressAll.setVisibility(View.GONE);
        }
        //真实价格就是支付价格.
        tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥" + NumberUtil.doubleToString(courseRealPrice) + "</font>"));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Created on every click but used only by the coupon branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Each payment row sets payType first and then lets orderClickStatus update the three
            // check icons; rows made unclickable by getData or onActivityResult don't reach this
            // switch.
            case R.id.ll_account:
                payType = 1;
                orderClickStatus(true, false, false);
                break;
            case R.id.tv_no_address:
            case R.id.ll_address_detail:
                // Opens the address picker; its reply arrives in onActivityResult under
                // INTO_ADDRESS.
                Intent intent1 = new Intent(self, AddressCenterActivity.class);
                intent1.putExtra("INTENT_ID", 1);
                startActivityForResult(intent1, INTO_ADDRESS); //修改地址

                break;
            case R.id.ll_alipay:
                payType = 0;
                orderClickStatus(false, true, false);
                break;
            case R.id.ll_coupon:
                intent.setClass(self, MyCouponActivity.class);
                intent.putExtra("INTENT_ID", 1);
                intent.putExtra("INTENT_TYPE", courseType);
                String marketingUserId = "";
                // Needs orderData from getData's reply; courseTheUserId is sent as
                // marketingUserId, or an empty string when it is missing.
                if (!TextUtils.isEmpty(orderData.optString("courseTheUserId"))) {
                    marketingUserId = orderData.optString("courseTheUserId");// 课程关联的商家id
                }
                // Current time in milliseconds, as a string.
                intent.putExtra("startDateStr", String.valueOf(System.currentTimeMillis())); // 传输日期
                intent.putExtra("marketingUserId", marketingUserId);
                // The picker gets the discounted price, not payPrice, so coupons are matched
                // against the order before any coupon.
                intent.putExtra("INTENT_PRICE", NumberUtil.doubleToString(courseRealPrice)); // 课程真实费用
                if (!TextUtils.isEmpty(venderId)) {
                    intent.putExtra("INTENTN_VENDER", venderId); // 传输商家Id
                }
                this.startActivityForResult(intent, INTO_COUPON); // 跳转

                break;
            case R.id.ll_we_chat:
                payType = 2;
                orderClickStatus(false, false, true);
                break;
            case R.id.tv_pay:
                // Saves the order on the server; payment starts in its callback.
                makeOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 支付选择
     *
     * @param selectAccount
     * @param selectAlipay
     * @param selectWeChat
     */
    private void orderClickStatus(boolean selectAccount, boolean selectAlipay, boolean selectWeChat) {
        // Icons only; callers set payType themselves before calling.
        if (selectAccount) {
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {//未勾选
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (selectAlipay) {
            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {//未勾选
            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (selectWeChat) {
            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {//未勾选
            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the coupon and address pickers are handled; the other request codes started here
        // (login, result screen, password setup) fall through with no effect.
        switch (requestCode) {
            case INTO_COUPON://优惠券
                // A null Intent, as when the picker closes without a choice, leaves the coupon and
                // the price unchanged.
                if (data != null) {
                    couponPrice = data.getDoubleExtra("PRICE", 0);
                    tvCoupon.setText("-¥" + NumberUtil.doubleToString(couponPrice));
                    couponId = data.getStringExtra("ID");// 优惠卷id
                    // The available-count badge is hidden once a coupon is applied.
                    tvCouponNum.setVisibility(View.GONE);
                    // 实付款的金额
                    if ((courseRealPrice - couponPrice) > 0) {
                        payPrice = (courseRealPrice - couponPrice);
                        if (payPrice > orderData.optDouble("accBalance")) {//余额不足.
                            llAccount.setClickable(false);
                            llWeChat.setClickable(true);
                            llAalipay.setClickable(true);
                            tvAccountTip.setVisibility(View.VISIBLE);
                            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_selected);
                        } else {//余额充足
                            llAccount.setClickable(true);//可以点击
                            llWeChat.setClickable(true);
                            llAalipay.setClickable(true);
                            tvAccountTip.setVisibility(View.INVISIBLE);
                            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
                            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        }
                    } else {
                        if ((couponPrice - courseRealPrice) == 0) {//只能用余额支付
                            payPrice = (courseRealPrice - couponPrice);
                            llAccount.setClickable(true);//可以点击
                            llWeChat.setClickable(false);
                            llAalipay.setClickable(false);
                            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_selected);
                        } else {//优惠券金额大于课程价格，实付款为0
                            payPrice = 0.00;
                        }
                    }
                    // Refreshes the amount label; the popup's price text is refreshed only when
                    // makeOrder rebuilds the popup.
                    tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥" + NumberUtil.doubleToString(payPrice) + "</font>"));
                }
                break;
            case INTO_ADDRESS: // 收货地址
                if (data != null) {
                    String phoneNum = data.getStringExtra("PHONE");
                    String addr = data.getStringExtra("ADDRESS");
                    String name = data.getStringExtra("NAME");
                    String id = data.getStringExtra("ADDRESS_ID");
                    // 显示收货人名字，电话，详细地址
                    llAddressDetail.setVisibility(View.VISIBLE);
                    tvNoAddress.setVisibility(View.GONE);
                    tvAddressName.setText(name);
                    tvAddressPhone.setText(phoneNum);
                    tvAddressDetail.setText(addr);
                    addressId = id;
                }
                break;
        }
    }

    /**
     * 提交订单信息
     */
    private void makeOrder() {
        // Builds the saveOrder request from the current price, coupon, lessons and payment choice.
        final JSONObject json = new JSONObject();
        try {
            json.put("token", AppContext.getUserToken());
            json.put("courseId", courseId);
            // payAmount is the coupon-adjusted payPrice; orderAmount is the price before the
            // coupon.
            json.put("payAmount", String.valueOf(payPrice));
            json.put("orderAmount", String.valueOf(courseRealPrice));
            json.put("couponAmount", String.valueOf(couponPrice));  // 优惠券金额
            if (couponPrice > 0 && !TextUtils.isEmpty(couponId)) {  // 优惠券金额大于0，且优惠券id不能为空
                json.put("userMarketingId", couponId); // 用户优惠id
            }
            // Replaced by the later put of payType, since JSONObject.put overwrites an existing
            // key.
            json.put("paymentType", 1);
            json.put("courseLessonIds", lessionIds); // 课程id
            json.put("orderType", 1);
            if (isIncludeTextBook == 1) { // 课程是否包含教材, 1包含，0不包含
                json.put("addressId", addressId); // 用户地址
            }
            if (FROM_TYPE == 1) {
                // Read straight from the Intent at submit time, not from a field.
                json.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION")); // 推广id
            }
            json.put("paymentType", String.valueOf(payType));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog("正在加载数据");

        // Relies on the mHttpClient created in getData.
        mHttpClient.postData2("order/saveOrder.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {

                cancelProgressDialog();
                try {
                    final JSONObject json = new JSONObject(data);
                    // getString throws when orderId is missing; that lands in the catch below and
                    // no payment starts.
                    String orderId = json.getString("orderId");
                    mOrderId = orderId;
                    // Branches on the payment type selected when the order was submitted.
                    switch (payType) {
                        case 0:// 支付方式, 0支付宝 1余额 2微信, 其中付款成功后跳转处理结果页

                            aliPay();

                            break;
                        case 1: {

                            // 0.00不需要输入支付密码,直接跳转支付页面
                            if (payPrice == 0) {
                                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                intent.putExtra("INTENT_NAME", courseName);
                                intent.putExtra("INTENT_PRICE", 0);
                                intent.putExtra("INTENT_TYPE", 8);
                                intent.putExtra("INTENT_ID", 1);
                                startActivityForResult(intent, 7111);
                            } else {
                                // The popup is rebuilt so it shows the current payPrice, and the
                                // old digits are cleared before it drops below the title bar.
                                initBuyPopupWindows();
                                setInputTextEmpty();//输入框清空
                                mInputPayPass = "";//密码为""
                                mPopupWindowsBuy.showAsDropDown(mViewTitleBar);

                            }

                            break;
                        }
                        case 2: // 微信支付

                            // The whole saveOrder reply is parsed as the WeChat payment
                            // parameters.
                            mWxPay = JsonUtils.parse(data, WxPay.class);
                            wechatPay();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                /*----token失效100001-----*/
                if (errorCode == 100001) {
                    final UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //跳转到登录页面
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
                // Runs on every error; both calls need initBuyPopupWindows to have run, which
                // onCreate ensures.
                setInputTextEmpty();//清空输入框数据
                mPopupWindowsBuy.dismiss();
            }
        });
    }

    /**
     * 支付
     */
    private void pay() {
        // Called by the keypad once six digits are typed. The stored pay status must be "1" to go
        // on: an empty status sends a logged-out user (isUserLogin -1) to login and otherwise
        // reports bad user data, and any other value opens phone binding.
        String status = SharePreferencesUtil.getPayStatus(self);
        if (TextUtils.isEmpty(status)) {
            if (AppContext.isUserLogin == -1) {
                startActivityForResult(new Intent(self, CodeLoginActivity.class), 7001);
            } else {
                showToast("用户信息异常");
                setInputTextEmpty();//清空输入框数据
                mPopupWindowsBuy.dismiss();
            }
        } else {
            if (!status.equals("1")) {
                // 跳转至绑定页面
                startActivity(new Intent(self, BindingPhoneActivity.class));
            } else {
                // Only balance payments submit the password; for other payType values nothing
                // happens here.
                if (payType == 1) {
                    if (AppContext.getUserInfo() == null) {
                        mPopupWindowsBuy.dismiss();
                        showToast("用户信息异常");
                        setInputTextEmpty();//清空输入框数据
                    } else {
                        //检查支付状态
                        if (TextUtils.isEmpty(SharePreferencesUtil.getPayStatus(self))) {
                            showToast("用户信息异常");
                            setInputTextEmpty();//清空输入框数据
                            mPopupWindowsBuy.dismiss();
                        } else if (!SharePreferencesUtil.getPayStatus(self).equals("1")) {
                            //跳转到交易密码设置界面
                            showToast("请先设置交易密码");
                            setInputTextEmpty();//清空输入框数据
                            mPopupWindowsBuy.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(self, UpdateTransactionActivity.class);
                            intent.putExtra("INTENT_TYPE", 1);
                            startActivityForResult(intent, 7106);
                        } else {
                            showProgressDialog("正在提交订单");
                            if (mHttpClient == null) {
                                mHttpClient = new AppHttpClient();
                            }

                            // Sends the order id from saveOrder together with the six typed digits
                            // and the stored login phone.
                            final JSONObject jb = new JSONObject();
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
                                    // Success and failure both finish this screen and open
                                    // OrderSuccessfulActivity: INTENT_ID 1 with the course name
                                    // marks success, 0 with the server message marks failure.
                                    cancelProgressDialog();
                                    mPopupWindowsBuy.dismiss();
                                    Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                    intent.putExtra("INTENT_NAME", courseName);
                                    intent.putExtra("INTENT_PRICE", payPrice);
                                    intent.putExtra("INTENT_TYPE", 0);
                                    intent.putExtra("INTENT_ID", 1);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onError(String msg, int errorCode) {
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
                        }
                    }
                }
            }

        }
    }

    /**
     * 支付宝支付
     */
    private void aliPay() {
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        // Copies the server's parameters into a PayReq and hands it to the shared WeChat API; when
        // parsing gave no WxPay, nothing happens.
        if (mWxPay != null) {
            // The PayReq is created once and reused for later attempts, its fields overwritten
            // each time.
            if (mReq == null) {
                mReq = new PayReq();
            }
            mReq.appId = mWxPay.getAppid();
            mReq.partnerId = mWxPay.getPartnerid();
            mReq.prepayId = mWxPay.getPrepayid();
            mReq.nonceStr = mWxPay.getNoncestr();
            mReq.timeStamp = mWxPay.getTimestamp();
            // Fixed package value that the WeChat app-pay request carries.
            mReq.packageValue = "Sign=WXPay";
            mReq.sign = mWxPay.getPaySign();
            mReq.extData = "app data"; // optional
            IWXAPI WXapi = AppContext.WX_API;
            // Set before sendReq so that the resume after the WeChat app returns is treated as the
            // payment result.
            isPay = true;
            WXapi.sendReq(mReq);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag first so the result screen opens once per payment; AppContext.IS_PAY_OK
        // chooses between success (INTENT_ID 1) and failure (INTENT_ID 0), and this screen
        // finishes either way.
        if (isPay) {
            isPay = false;
            if (AppContext.IS_PAY_OK) {
                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                intent.putExtra("INTENT_NAME", courseName);
                intent.putExtra("INTENT_PRICE", payPrice);
                intent.putExtra("INTENT_TYPE", 2);
                intent.putExtra("INTENT_ID", 1);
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

    /**
     * 支付密码键盘点击
     */
    public class PayTvClickListener implements View.OnClickListener {

        /**
         * Digit this key appends, 0 to 9, or -1 for the delete key.
         */
        int position;

        public PayTvClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Digits append while fewer than five are held, and the sixth completes the password
            // and calls pay(); e.g. 1,2,3,4,5 then 6 gives "123456" and submits. Once six digits
            // are held, further digit presses are ignored.
            if (position != -1) {
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                    mInputPayPass += position;
                } else {
                    if (mInputPayPass.length() < 5) {
                        mInputPayPass += position;
                    } else if (mInputPayPass.length() == 5) {
                        mInputPayPass += position;
                        //支付请求
                        pay();
                    }
                }
            } else {
                // Delete drops the last digit; on an empty password it leaves it empty.
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                } else {
                    mInputPayPass = mInputPayPass.substring(0, mInputPayPass.length() - 1);
                }
            }
            // Redraws the mask: all six cells are cleared, then the first numLength get a *, e.g.
            // three digits fill tv1 to tv3.
            if (!TextUtils.isEmpty(mInputPayPass)) {
                int numLength = mInputPayPass.length();
                setInputTextEmpty();//清空输入框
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

            } else {
                // With nothing typed, only the first cell is cleared here.
                tv1.setText("");
            }

        }
    }

    private void initBuyPopupWindows() {
        // Inflates the keypad layout, wires each key to a PayTvClickListener and wraps it in a
        // full-screen focusable PopupWindow; every call replaces tv1 to tv6 and mPopupWindowsBuy
        // with new views.
        View popupView = getLayoutInflater().inflate(R.layout.view_pay, null);
        TextView price = (TextView) popupView.findViewById(R.id.price);
        tv1 = (TextView) popupView.findViewById(R.id.et1);
        tv2 = (TextView) popupView.findViewById(R.id.et2);
        tv3 = (TextView) popupView.findViewById(R.id.et3);
        tv4 = (TextView) popupView.findViewById(R.id.et4);
        tv5 = (TextView) popupView.findViewById(R.id.et5);
        tv6 = (TextView) popupView.findViewById(R.id.et6);
        TextView num0 = (TextView) popupView.findViewById(R.id.num0);
        TextView num1 = (TextView) popupView.findViewById(R.id.num1);
        TextView num2 = (TextView) popupView.findViewById(R.id.num2);
        TextView num3 = (TextView) popupView.findViewById(R.id.num3);
        TextView num4 = (TextView) popupView.findViewById(R.id.num4);
        TextView num5 = (TextView) popupView.findViewById(R.id.num5);
        TextView num6 = (TextView) popupView.findViewById(R.id.num6);
        TextView num7 = (TextView) popupView.findViewById(R.id.num7);
        TextView num8 = (TextView) popupView.findViewById(R.id.num8);
        TextView num9 = (TextView) popupView.findViewById(R.id.num9);
        ImageView numDelete = (ImageView) popupView.findViewById(R.id.num_delete);


        num0.setOnClickListener(new PayTvClickListener(0)); //0
        num1.setOnClickListener(new PayTvClickListener(1)); //1
        num2.setOnClickListener(new PayTvClickListener(2)); //2
        num3.setOnClickListener(new PayTvClickListener(3)); //3
        num4.setOnClickListener(new PayTvClickListener(4)); //4
        num5.setOnClickListener(new PayTvClickListener(5)); //5
        num6.setOnClickListener(new PayTvClickListener(6)); //6
        num7.setOnClickListener(new PayTvClickListener(7)); //7
        num8.setOnClickListener(new PayTvClickListener(8)); //8
        num9.setOnClickListener(new PayTvClickListener(9)); //9
        numDelete.setOnClickListener(new PayTvClickListener(-1)); //删除
        // The formatted amount is parsed back into a Double before display, so a string such as
        // "70.00" appears as ¥70.0.
        price.setText("¥" + Double.valueOf((NumberUtil.doubleToString(payPrice))));
        // The final true makes the popup focusable, so it takes input while shown.
        mPopupWindowsBuy = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindowsBuy.setTouchable(true);
        // Together with the background drawable set below, this lets a touch outside the window
        // dismiss it.
        mPopupWindowsBuy.setOutsideTouchable(true);
        mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in onCreate.
        SysApplication.getInstance().removeActivity(self);
    }

    /**
     * 设置数据为空
     */

    private void setInputTextEmpty() {
        // Clears only the masked cells; callers reset mInputPayPass themselves where needed.
        tv1.setText("");
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
        tv6.setText("");
    }
}
