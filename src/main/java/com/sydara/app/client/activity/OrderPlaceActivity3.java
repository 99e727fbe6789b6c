/*
 * Confirms and pays for a course order. onCreate reads the course, price and lesson extras, fills
 * the price labels, then posts to the order-init endpoint; its response fills the address, coupon
 * badge and course header and picks a default payment method from the account and commission
 * balances. The user can change payment method, apply a coupon or pick an address, each of which
 * updates the shared payType and payPrice fields. The pay button saves the order to get mOrderId,
 * then branches on payType: WeChat goes to the SDK and its result is read in onResume through
 * isPay, while account and commission open a six-digit password keypad whose sixth digit calls
 * pay().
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
 * 功能描述：确认订单页面
 * 从课程页面来的
 */
public class OrderPlaceActivity3 extends BaseActivity {
    private ImageView imgGoodsPic, imgAccountSelect, imgAlipaySelect, imgWeChatSelect, imgYongjinSelect;
    private TextView tvGoodsName, tvGoodsPrice, tvAccountTip, tvOrderPrice, tvPay,
            tvOrderPriceReduce, tvCoupon, tvCouponNum, tvAddressName, tvAddressPhone, tvAddressDetail, tvNoAddress,
            tvPayPrice, tvLessionNum, tvYongjinTip;
    private LinearLayout llAccount, llAalipay, llWeChat, llCoupon, llAddressAll, llAddressDetail, llYongjin;
    private RelativeLayout mViewTitleBar;

    private String courseId;//课程id
    private Double coursePrice;//课程价格
    private Double courseRealPrice;//最终价格
    /**
     * Number of lessons being bought, shown in the lesson count label and sent to the init
     * endpoint as lessonsCount.
     */
    private int selectLength;
    /**
     * Response of the init request; it stays null until getData succeeds, and the coupon row click
     * and the coupon result both read it, so they rely on that request having completed.
     */
    private JSONObject orderData;
    /**
     * lessionIds is replaced in initView by the comma-separated "lessionId" extra and may become
     * null when that extra is absent.
     */
    private String courseLogo, courseName, venderId, addressId, lessionIds = "";
    /**
     * Passed on to the coupon list; defaults to 10 when the extra is missing.
     */
    private int courseType;

    /**
     * Set from the coupon result and sent only when couponPrice is above zero.
     */
    private String couponId;
    /**
     * Request codes that onActivityResult uses to tell the coupon result from the address result.
     */
    private final int INTO_COUPON = 111;// 优惠券列表编码
    private final int INTO_ADDRESS = 222;// 地址管理列表编码

    /**
     * When 1, the address section is shown and addressId is sent with the order.
     */
    private int isIncludeTextBook; //1是套课需要地址
    /**
     * Starts at 1 but getData replaces it once balances are known; makeOrder and pay() both send
     * it.
     */
    private int payType = 1;//0 是支付宝 1 是账户支付 2 是微信支付 10.是佣金抵扣
    private double couponPrice = 0.00;//优惠券的减免价格
    /**
     * Starts equal to courseRealPrice and is lowered by a coupon, never below 0.00; makeOrder, the
     * keypad price and the result screens all use it.
     */
    private double payPrice;//最终实际支付的价格

    /**
     * Read from the "INTENT_TYPE" extra; when 1, makeOrder adds a counterId.
     */
    private int FROM_TYPE = 0;//0 从课程来的 1 从分销来的
    /**
     * Total lessons in the course, compared with how many lesson ids were passed to decide whether
     * the discount line is shown.
     */
    private int lessionsCount = 0;

    /**
     * Filled only by a successful saveOrder, and pay() sends it as the order id, so the password
     * step must follow makeOrder.
     */
    private String mOrderId;//生成订单后的返回的id
    /**
     * Created once and reused on later WeChat payments, its fields overwritten each time.
     */
    private PayReq mReq; // 创建微信支付的请求类
    private WxPay mWxPay;
    /**
     * Set just before the WeChat request is sent and cleared in onResume, so only the first resume
     * after that request is treated as the payment return.
     */
    private boolean isPay = false;//是不是回调中
    private PopupWindow mPopupWindowsBuy;
    /**
     * Digits typed on the keypad so far, at most six; makeOrder resets it before the keypad is
     * shown.
     */
    private String mInputPayPass = "";//输入支付密码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData because it binds the views and reads the extras
        // initData formats; getData then loads asynchronously.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_place2);
        SysApplication.getInstance().addActivity(self);
        initView();
        initData();
        getData();
        // The keypad built here shows payPrice as set by initView; makeOrder rebuilds it later so
        // the shown price follows any coupon.
        initBuyPopupWindows();
    }

    /**
     * Posts the course, user and amount to the init endpoint and, on success, shows the address,
     * default payment method, coupon badge and course header from the response.
     */
    private void getData() {
        JSONObject jb = new JSONObject();
        // The client is created lazily here; makeOrder uses mHttpClient without this check, so it
        // relies on this call having run first.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        try {
            jb.put("courseId", courseId);
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            // Amounts are sent as strings from String.valueOf, so a price of 99.0 goes out as
            // "99.0".
            jb.put("orderAmount", String.valueOf(courseRealPrice));
            jb.put("lessonsCount", String.valueOf(selectLength));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在加载数据");
        mHttpClient.postData2("/order/orderDataInit.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    // If the response does not parse, the catch below skips the whole update and
                    // orderData keeps its earlier value, null on the first load.
                    orderData = new JSONObject(data);
                    // optString returns an empty string for a missing key, so a response without
                    // addressId shows the no-address placeholder.
                    if (TextUtils.isEmpty(orderData.optString("addressId"))) {
                        llAddressDetail.setVisibility(View.GONE);
                        tvNoAddress.setVisibility(View.VISIBLE);
                    } else {
                        llAddressDetail.setVisibility(View.VISIBLE);
                        tvNoAddress.setVisibility(View.GONE);
                        tvAddressName.setText("收货人:" + orderData.optString("addressName"));
                        tvAddressPhone.setText(orderData.optString("addressPhone"));
                        // The address parts are joined in province, city, area, info, house order
                        // with no separator between them.
                        tvAddressDetail.setText("收货地址:" + orderData.optString("addressProvince")
                                + orderData.optString("addressCity")
                                + orderData.optString("addressArea")
                                + orderData.optString("addressInfo")
                                + orderData.optString("addressHouse"));
                    }
                    // getDouble throws when accBalance is missing, which jumps to the catch and
                    // skips the coupon badge and course header too. Example: balance 50 against a
                    // price of 80 disables the account row, shows its tip and selects WeChat as
                    // payType 2.
                    if (orderData.getDouble("accBalance") >= courseRealPrice) {
                        llAccount.setClickable(true);
                        tvAccountTip.setVisibility(View.INVISIBLE);
                        imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        payType = 1;
                    } else {
                        llAccount.setClickable(false);
                        tvAccountTip.setVisibility(View.VISIBLE);
                        imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_selected);
                        payType = 2;
                    }
                    // Commission only becomes the default when the account could not cover the
                    // price, so the account stays preferred. Example: balance 50, cashback 100,
                    // price 80 gives payType 10 and clears the WeChat mark.
                    if (orderData.getDouble("cashbackBalance") >= courseRealPrice) {
                        llYongjin.setClickable(true);
                        tvYongjinTip.setVisibility(View.INVISIBLE);
                        if (payType != 1) {
                            imgYongjinSelect.setImageResource(R.mipmap.ic_order_place_selected);
                            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                            payType = 10;
                        }
                    } else {
                        llYongjin.setClickable(false);
                        tvYongjinTip.setVisibility(View.VISIBLE);
                        imgYongjinSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                    }
                    // A missing or zero marketingCount shows the no-coupon text on the grey badge;
                    // any other count shows the number on the blue badge.
                    if (orderData.optInt("marketingCount") == 0) {
                        tvCouponNum.setText("暂无可用优惠券");
                        tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_cc));
                    } else {
                        tvCouponNum.setText(orderData.optInt("marketingCount") + "张可用");
                        tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_blue));
                    }

                    // Name and logo are kept in fields because the result screens are later passed
                    // courseName.
                    courseLogo = orderData.optString("courseImgUrl");
                    courseName = orderData.optString("courseName");

                    // Kept for makeOrder and replaced when the user picks another address.
                    addressId = orderData.optString("addressId");
                    AppContext.displayImage(imgGoodsPic, courseLogo);
                    tvGoodsName.setText(courseName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // For the error code the existing comment marks as token expiry, the left button
                // exits the app through SysApplication and the right opens login with request code
                // 7001, which falls to the default branch of onActivityResult; other errors only
                // close the progress dialog.
                cancelProgressDialog();
                if (errorCode == 100001) {
                    // token失效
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

    /**
     * Binds the views, routes every tappable row to this activity's onClick, and reads all order
     * inputs from the launching intent.
     */
    private void initView() {
        imgGoodsPic = findViewById(R.id.img_goods_pic);
        tvGoodsName = findViewById(R.id.tv_goods_name);
        tvGoodsPrice = findViewById(R.id.tv_goods_price);

        llAccount = findViewById(R.id.ll_account);
        imgAccountSelect = findViewById(R.id.img_account_select);
        tvAccountTip = findViewById(R.id.tv_account_tip);

        llAalipay = findViewById(R.id.ll_alipay);
        imgAlipaySelect = findViewById(R.id.img_alipay_select);

        llWeChat = findViewById(R.id.ll_we_chat);
        imgWeChatSelect = findViewById(R.id.img_we_chat_select);

        tvOrderPrice = findViewById(R.id.tv_order_price);
        tvOrderPriceReduce = findViewById(R.id.tv_order_price_reduce);

        llCoupon = findViewById(R.id.ll_coupon);
        tvCoupon = findViewById(R.id.tv_coupon);
        tvCouponNum = findViewById(R.id.tv_coupon_num);
        llAddressAll = findViewById(R.id.ll_address_all);
        llAddressDetail = findViewById(R.id.ll_address_detail);
        tvAddressName = findViewById(R.id.tv_address_name);
        tvAddressPhone = findViewById(R.id.tv_address_phone);
        tvAddressDetail = findViewById(R.id.tv_address_detail);
        tvNoAddress = findViewById(R.id.tv_no_address);
        tvLessionNum = findViewById(R.id.tv_lession_num);//课时数量
        tvPay = findViewById(R.id.tv_pay);//支付按钮
        tvPayPrice = findViewById(R.id.tv_pay_price);//底部付款金额

        //标题栏
        mViewTitleBar = findViewById(R.id.view_base_title_bar);

        //佣金
        llYongjin = findViewById(R.id.ll_yongjin);
        imgYongjinSelect = findViewById(R.id.img_yongjin_select);
        tvYongjinTip = findViewById(R.id.tv_yongjin_tip);

        // Registering this as the listener sends all row taps through the single switch in
        // onClick.
        llYongjin.setOnClickListener(this);

        tvPay.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llAalipay.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        llAddressDetail.setOnClickListener(this);
        tvNoAddress.setOnClickListener(this);

        setBack();
        setTitleText("订单详情");
        courseId = getIntent().getStringExtra("courseId");//课程id
        // Missing price extras default to 0.00, in which case the labels show zero amounts.
        coursePrice = getIntent().getDoubleExtra("coursePrice", 0.00);//原价
        courseRealPrice = getIntent().getDoubleExtra("courseRealPrice", 0.00);//实际的价格
        selectLength = getIntent().getIntExtra("selectLength", 0);//购买的数量
        // The extra key here is "lessionId", singular, while the field holds a comma-separated
        // list.
        lessionIds = getIntent().getStringExtra("lessionId");//课时id
        lessionsCount = getIntent().getIntExtra("lessionsCount", 0);//课时总数
        courseType = getIntent().getIntExtra("courseType", 10);//用来判断选择优惠券
        venderId = getIntent().getStringExtra("venderId");//商家id
        isIncludeTextBook = getIntent().getIntExtra("isIncludeTextBook", 0);//是1需要选择地址  0 不用选择 不需要
        FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);

        // With no coupon applied yet, the amount to pay equals the real price.
        payPrice = courseRealPrice;//开始刚进来一样的
    }

    /**
     * Fills the lesson count, price and discount labels and shows the address section when a
     * textbook is included.
     */
    private void initData() {
        tvLessionNum.setText("(共" + selectLength + "节课)");
        tvGoodsPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));
        tvOrderPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));
        // The discount coursePrice minus courseRealPrice is shown only when the whole course is
        // bought: either the id count equals lessionsCount or a single id is passed and the course
        // has one lesson. Example: ids "a,b,c", lessionsCount 3, coursePrice 120, real 100 shows a
        // discount of 20; ids "a,b" for three lessons shows ¥0.00.
        if (TextUtils.isEmpty(lessionIds)) {
            tvOrderPriceReduce.setText("¥0.00");
        } else if (lessionIds.contains(",")) {
            // String.split drops trailing empty strings, so "a,b," counts as two ids.
            if (lessionIds.split(",").length == lessionsCount) {
                tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(coursePrice - courseRealPrice));
            } else {
                tvOrderPriceReduce.setText("¥0.00");
            }
        } else {
            if (lessionsCount == 1) {
                tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(coursePrice - courseRealPrice));

            } else {
                tvOrderPriceReduce.setText("¥0.00");
            }
        }

        if (!TextUtils.isEmpty(lessionIds)) {
            if (lessionIds.contains(",")) {
                if (lessionIds.split(",").length == lessionsCount) {
                    tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(coursePrice - courseRealPrice));
                } else {
                    tvOrderPriceReduce.setText("¥0.00");
                }
            }
        }

        if (isIncludeTextBook == 1) {
            llAddressAll.setVisibility(View.VISIBLE);
        } else {
            llAddressAll.setVisibility(View.GONE);
        }
        // Html.fromHtml renders the amount in red after the label.
        tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥" + NumberUtil.doubleToString(courseRealPrice) + "</font>"));
    }

    @Override
    public void onClick(View v) {
        // Row taps set payType and redraw the four radio marks; rows made non-clickable in getData
        // or onActivityResult do not respond to taps, which keeps payType within the methods the
        // balances allow.
        super.onClick(v);
        // This intent is only used by the coupon case; the address case builds its own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_pay:
                // 支付
                makeOrder();
                break;
            case R.id.ll_account:
                //余额
                payType = 1;
                orderClickStatus(true, false, false, false);
                break;
            case R.id.ll_alipay:
                //支付宝
                payType = 0;
                orderClickStatus(false, true, false, false);
                break;
            case R.id.ll_we_chat:
                //微信支付
                payType = 2;
                orderClickStatus(false, false, true, false);
                break;
            case R.id.ll_coupon:
                //我的优惠券
                intent.setClass(self, MyCouponActivity.class);
                intent.putExtra("INTENT_ID", 1);
                intent.putExtra("INTENT_TYPE", courseType);
                if (orderData == null) {
                    getData();
                    break;
                }
                String marketingUserId;
                // Reads orderData, so this row works only after getData has loaded it; a missing
                // courseTheUserId is sent as an empty string.
                if (TextUtils.isEmpty(orderData.optString("courseTheUserId"))) {
                    marketingUserId = "";
                } else {
                    marketingUserId = orderData.optString("courseTheUserId");
                }
                // The current time in milliseconds is sent as a string.
                intent.putExtra("startDateStr", String.valueOf(System.currentTimeMillis()));
                intent.putExtra("marketingUserId", marketingUserId);
                // The coupon list receives the pre-coupon price, courseRealPrice, not payPrice.
                intent.putExtra("INTENT_PRICE", NumberUtil.doubleToString(courseRealPrice));
                // The vendor extra is added only when a vendor id was passed in; its key is
                // spelled "INTENTN_VENDER".
                if (!TextUtils.isEmpty(venderId)) {
                    intent.putExtra("INTENTN_VENDER", venderId);
                }
                OrderPlaceActivity3.this.startActivityForResult(intent, INTO_COUPON);
                break;
            case R.id.ll_yongjin:
                payType = 10;
                orderClickStatus(false, false, false, true);
                break;
            case R.id.tv_no_address:
            case R.id.ll_address_detail:
                //地址管理
                Intent intent1 = new Intent(self, AddressCenterActivity.class);
                intent1.putExtra("INTENT_ID", 1);
                startActivityForResult(intent1, INTO_ADDRESS);
                break;
            default:
                break;
        }
    }

    /**
     * Each call sets all four marks, selected for true and unselected for false, so callers pass
     * exactly one true to keep a single method marked.
     */
    private void orderClickStatus(boolean account, boolean alipay, boolean wechat, boolean yongjin) {
        if (account) {
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (alipay) {
            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (wechat) {
            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (yongjin) {
            imgYongjinSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgYongjinSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //我的优惠券
            case INTO_COUPON:
                if (data != null) {
                    // A result without "PRICE" counts as a zero coupon.
                    couponPrice = data.getDoubleExtra("PRICE", 0.00);
                    tvCoupon.setText("-¥" + NumberUtil.doubleToString(couponPrice));
                    couponId = data.getStringExtra("ID");
                    tvCouponNum.setVisibility(View.GONE);
                    // Three cases by coupon size. Example with price 100: a coupon of 30 leaves
                    // payPrice 70 and re-enables rows by balance; a coupon of 100 disables WeChat
                    // and Alipay; a coupon of 120 sets payPrice to 0.00 and also disables them.
                    if (courseRealPrice - couponPrice > 0) {
                        payPrice = courseRealPrice - couponPrice;//不能等于0有判断
                        //佣金
                        if (orderData.optDouble("cashbackBalance") >= payPrice) {
                            llYongjin.setClickable(true);
                            tvYongjinTip.setVisibility(View.INVISIBLE);
                        } else {
                            llYongjin.setClickable(false);
                            tvYongjinTip.setVisibility(View.VISIBLE);
                        }
                        //账户
                        if (orderData.optDouble("accBalance") >= payPrice) {
                            llAccount.setClickable(true);
                            tvAccountTip.setVisibility(View.INVISIBLE);
                        } else {
                            llAccount.setClickable(false);
                            tvAccountTip.setVisibility(View.VISIBLE);
                        }
                        //微信支付宝
                        llWeChat.setClickable(true);
                        llAalipay.setClickable(true);
                    } else if (couponPrice - courseRealPrice == 0) {
                        //刚好抵消完
                        payPrice = 0.00;
                        //佣金
                        llYongjin.setClickable(true);
                        tvYongjinTip.setVisibility(View.INVISIBLE);
                        //账户
                        llAccount.setClickable(true);
                        tvAccountTip.setVisibility(View.INVISIBLE);
                        //微信支付宝
                        llWeChat.setClickable(false);
                        llAalipay.setClickable(false);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        // A third-party choice is switched to the account, while a commission
                        // choice is kept.
                        if (payType == 0 || payType == 2) {
                            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
                            payType = 1;
                        }
                    } else {
                        // Zero to pay means makeOrder with account or commission skips the
                        // password keypad and goes straight to the result screen.
                        payPrice = 0.00;
                        //佣金
                        llYongjin.setClickable(true);
                        tvYongjinTip.setVisibility(View.INVISIBLE);
                        //账户
                        llAccount.setClickable(true);
                        tvAccountTip.setVisibility(View.INVISIBLE);
                        //微信支付宝  大于金额 不用第三方 直接抵消
                        llWeChat.setClickable(false);
                        llAalipay.setClickable(false);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        if (payType == 0 || payType == 2) {
                            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
                            payType = 1;
                        }
                    }
                    //更新价格
                    tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥" + NumberUtil.doubleToString(payPrice) + "</font>"));
                }
                break;
            //地址管理
            case INTO_ADDRESS:
                // The address row replaces the no-address text; the values come from the extras
                // the address list returned.
                if (data != null) {
                    String phoneNum = data.getStringExtra("PHONE");
                    String addr = data.getStringExtra("ADDRESS");
                    String name = data.getStringExtra("NAME");
                    String id = data.getStringExtra("ADDRESS_ID");
                    llAddressDetail.setVisibility(View.VISIBLE);
                    tvNoAddress.setVisibility(View.GONE);
                    tvAddressName.setText(name);
                    tvAddressPhone.setText(phoneNum);
                    tvAddressDetail.setText(addr);
                    addressId = id;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始下单  获取id
     */
    private void makeOrder() {
        // Sends the amounts, coupon, lessons, address and payment type to the save endpoint, then
        // on success stores the order id and continues by payType.
        JSONObject json = new JSONObject();
        try {
            json.put("token", AppContext.getUserToken());
            json.put("courseId", courseId);
            json.put("payAmount", String.valueOf(payPrice));
            json.put("orderAmount", String.valueOf(courseRealPrice));
            json.put("couponAmount", String.valueOf(couponPrice));
            // The coupon id is sent only when a coupon with a positive value was chosen.
            if (couponPrice > 0 && !TextUtils.isEmpty(couponId)) {
                json.put("userMarketingId", couponId);
            }
            //付款方式（0：支付宝 1:账户 2:微信） 10佣金
            json.put("paymentType", 1);
            // On Android, putting a null value removes the key, so a missing lesson id list is
            // simply left out.
            json.put("courseLessonIds", lessionIds);
            //订单来源
            json.put("orderType", 1);
            //1是套课需要地址
            if (isIncludeTextBook == 1) {
                json.put("addressId", addressId);
            }
            if (FROM_TYPE == 1) {
                // The counterId comes straight from the "INTENT_DISTRBUTION" extra.
                json.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
            }

            json.put("paymentType", String.valueOf(payType));
            // With commission, cashbackAmount equals the amount to pay, e.g. 70 after a 30 coupon
            // on 100; every other method sends "0".
            if (payType == 10) {
                //如果选择的佣金
                json.put("cashbackAmount", String.valueOf(payPrice));
            } else {
                json.put("cashbackAmount", "0");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在加载数据");
        mHttpClient.postData2("order/saveOrder.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(data);
                    // A response without orderId throws, the catch skips the dispatch, and nothing
                    // further happens since the progress dialog is already closed.
                    String orderId = json.getString("orderId");
                    mOrderId = orderId;
                    switch (payType) {
                        case 0:
                            // With payType 0 the flow stops after the order is saved, since aliPay
                            // has no body.
                            aliPay();
                            break;
                        case 2:
                            //微信支付
                            mWxPay = JsonUtils.parse(data, WxPay.class);
                            wechatPay();
                            break;
                        case 1:
                        case 10:
                            // Exact zero only arises from the coupon branch that sets payPrice to
                            // 0.00; the result screen opens with request code 7111 and this
                            // activity stays open.
                            if (payPrice == 0) {
                                Intent intent0 = new Intent(self, OrderSuccessfulActivity.class);
                                intent0.putExtra("INTENT_NAME", courseName);
                                intent0.putExtra("INTENT_PRICE", 0);
                                intent0.putExtra("INTENT_TYPE", 8);
                                intent0.putExtra("INTENT_ID", 1);
                                startActivityForResult(intent0, 7111);
                            } else {
                                // The keypad is rebuilt so its price shows the current payPrice,
                                // its boxes and typed digits are cleared, and it is shown below
                                // the title bar.
                                initBuyPopupWindows();
                                setInputTextEmpty();
                                mInputPayPass = "";
                                mPopupWindowsBuy.showAsDropDown(mViewTitleBar);
                            }
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Besides the token-expiry dialog, other errors show the server message; in every
                // case the password boxes are cleared and the keypad dismissed.
                cancelProgressDialog();
                if (errorCode == 100001) {
                    // token失效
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
                } else {
                    showToast(msg);
                }
                setInputTextEmpty();
                mPopupWindowsBuy.dismiss();
            }
        });
    }

    /**
     * Called when the sixth digit is typed. With no stored password status it opens login only
     * when AppContext.isUserLogin is -1 and otherwise clears and closes the keypad with a toast; a
     * status other than "1" opens UpdateTransactionActivity; only payType 1 or 10 with status "1"
     * reaches the payment request.
     */
    private void pay() {
        //交易密码设置状态，"1" 为已设置
        String status = SharePreferencesUtil.getPayStatus(self);

        if (TextUtils.isEmpty(status)) {
            if (AppContext.isUserLogin == -1) {
                Intent intent = new Intent(self, CodeLoginActivity.class);
                startActivityForResult(intent, 7001);
            } else {
                showToast("用户信息异常");
                setInputTextEmpty();
                mPopupWindowsBuy.dismiss();
            }
        } else {
            if (!status.equals("1")) {//未设置交易密码
                Intent intent1 = new Intent(self, UpdateTransactionActivity.class);
                startActivity(intent1);
            } else {
                //已设置交易密码
                if (payType == 1 || payType == 10) {
                    //只有余额和佣金才有密码
                    if (AppContext.getUserInfo() == null) {
                        mPopupWindowsBuy.dismiss();
                        showToast("用户信息异常");
                        setInputTextEmpty();
                    } else {
                        if (TextUtils.isEmpty(SharePreferencesUtil.getPayStatus(self))) {
                            showToast("用户信息异常");
                            setInputTextEmpty();
                            mPopupWindowsBuy.dismiss();
                        } else {
                            if (!SharePreferencesUtil.getPayStatus(self).equals("1")) {
                                showToast("请先设置交易密码");
                                setInputTextEmpty();
                                mPopupWindowsBuy.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(self, UpdateTransactionActivity.class);
                                intent.putExtra("INTENT_TYPE", 1);
                                startActivityForResult(intent, 7106);
                            } else {
                                //调取支付接口
                                showProgressDialog("正在提交订单");
                                if (mHttpClient == null) {
                                    mHttpClient = new AppHttpClient();
                                }
                                // The payment request carries the order id from makeOrder, the
                                // payment type, the stored login phone and the six typed digits.
                                JSONObject jb = new JSONObject();
                                try {
                                    jb.put("userId", AppContext.getUserInfo().getUserId());
                                    jb.put("token", AppContext.getUserToken());
                                    jb.put("id", mOrderId);
                                    jb.put("paymentType", payType);
                                    jb.put("phone", SharePreferencesUtil.getLoginPhone(getApplicationContext()));
                                    jb.put("password", mInputPayPass);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Both outcomes open OrderSuccessfulActivity with INTENT_TYPE 0
                                // and finish this screen; success passes courseName with INTENT_ID
                                // 1, while an error passes the message as the name with INTENT_ID
                                // 0.
                                mHttpClient.postData2("order/payment.html", jb, new AppAjaxCallback.onResultListener() {
                                    @Override
                                    public void onResult(String data, String msg, int errorCode) {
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

    }

    /**
     * 支付宝支付（暂未接入）
     */
    private void aliPay() {
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        // Nothing is sent when the response did not parse into a WxPay.
        if (mWxPay != null) {
            if (mReq == null) {
                mReq = new PayReq();
            }
            // Each request field is copied from the server's WeChat payment response.
            mReq.appId = mWxPay.getAppid();
            mReq.partnerId = mWxPay.getPartnerid();
            mReq.prepayId = mWxPay.getPrepayid();
            mReq.nonceStr = mWxPay.getNoncestr();
            mReq.timeStamp = mWxPay.getTimestamp();
            mReq.packageValue = "Sign=WXPay"; // 固定值
            mReq.sign = mWxPay.getPaySign();
            mReq.extData = "app data"; // optional
            IWXAPI wxapi = AppContext.WX_API;
            // The flag is set before sendReq so the resume that follows the return from WeChat is
            // recognised as a payment result.
            isPay = true;
            wxapi.sendReq(mReq); // 发送请求
        }
    }

    @Override
    protected void onResume() {
        // The result is read from the shared AppContext.IS_PAY_OK flag; both outcomes open the
        // result screen with INTENT_TYPE 2, differ in name and INTENT_ID (1 on success, 0 on
        // failure), and finish this activity.
        super.onResume();
        if (isPay) {
            // 微信支付返回后根据结果跳转
            isPay = false;
            if (AppContext.IS_PAY_OK) {
                // 支付成功
                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                intent.putExtra("INTENT_NAME", courseName);
                intent.putExtra("INTENT_PRICE", payPrice);
                intent.putExtra("INTENT_TYPE", 2);
                intent.putExtra("INTENT_ID", 1);
                startActivity(intent);
                finish();
            } else {
                // 支付失败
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


    // 支付密码
    TextView tv1, tv2, tv3, tv4, tv5, tv6;

    /**
     * 初始化支付密码弹窗
     */
    private void initBuyPopupWindows() {
        // Inflates a new keypad view on every call and rebinds tv1 to tv6 to it, so the six boxes
        // always belong to the latest popup.
        View view = getLayoutInflater().inflate(R.layout.view_pay, null);
        TextView price = view.findViewById(R.id.price);
        tv1 = view.findViewById(R.id.et1);
        tv2 = view.findViewById(R.id.et2);
        tv3 = view.findViewById(R.id.et3);
        tv4 = view.findViewById(R.id.et4);
        tv5 = view.findViewById(R.id.et5);
        tv6 = view.findViewById(R.id.et6);

        TextView num0 = view.findViewById(R.id.num0);
        TextView num1 = view.findViewById(R.id.num1);
        TextView num2 = view.findViewById(R.id.num2);
        TextView num3 = view.findViewById(R.id.num3);
        TextView num4 = view.findViewById(R.id.num4);
        TextView num5 = view.findViewById(R.id.num5);
        TextView num6 = view.findViewById(R.id.num6);
        TextView num7 = view.findViewById(R.id.num7);
        TextView num8 = view.findViewById(R.id.num8);
        TextView num9 = view.findViewById(R.id.num9);
        ImageView numDelete = view.findViewById(R.id.num_delete);

        // Digit keys pass their own digit; the delete key passes -1, which the listener treats as
        // backspace.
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

        // The formatted amount is parsed back into a Double, so the label shows Double's own text,
        // e.g. a string 70.00 becomes 70.0.
        price.setText("¥" + Double.valueOf(NumberUtil.doubleToString(payPrice)));
        // Full-screen and focusable, so the popup takes input while it is shown.
        mPopupWindowsBuy = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindowsBuy.setTouchable(true);
        mPopupWindowsBuy.setOutsideTouchable(true);
        mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
        // Returning false lets every touch go on to the popup's normal handling.
        mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    /**
     * 输入支付密码点击事件
     */
    public class PayTvClickListener implements View.OnClickListener {
        /**
         * Digit 0 to 9 to append, or -1 to delete the last digit.
         */
        int position;

        public PayTvClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Digits append until there are six; the sixth calls pay() before the boxes below are
            // redrawn, and any digit after that is ignored. Example: "12345" plus 6 gives "123456"
            // and starts payment.
            if (position != -1) {
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                    mInputPayPass += position;
                } else if (mInputPayPass.length() < 5) {
                    mInputPayPass = mInputPayPass + position;
                } else if (mInputPayPass.length() == 5) {
                    mInputPayPass = mInputPayPass + position;
                    //调取支付接口
                    pay();
                }
            } else {
                // Delete drops the last digit and leaves an empty input as it is.
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                } else {
                    mInputPayPass = mInputPayPass.substring(0, mInputPayPass.length() - 1);
                }
            }
            // All boxes are cleared, then the first numLength are starred. Example: three digits
            // star tv1, tv2 and tv3.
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
            } else {
                // When the input empties from one digit only tv1 can still hold a star, so
                // clearing it is enough.
                tv1.setText("");

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the SysApplication list it joined in onCreate.
        SysApplication.getInstance().removeActivity(self);
    }


    /**
     * 设置输入框为空
     */
    private void setInputTextEmpty() {
        // Clears only the displayed boxes; callers reset mInputPayPass separately when the typed
        // digits must go too.
        tv1.setText("");
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
        tv6.setText("");
    }
}
