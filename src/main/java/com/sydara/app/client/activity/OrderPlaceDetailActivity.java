/*
 * Shows one order's detail screen and takes it through to payment. The order id from the launching
 * Intent is posted to the server, and the reply fills the views and the shared price fields:
 * orderAmount, couponAmount, payPrice, paymentType and curAccBalance. The user can then pick a
 * coupon and an address in child activities and a payment type in a dialog, and each choice
 * updates payPrice, addressId or paymentType. Paying first posts those choices in an order update,
 * then branches on paymentType: balance payments open a six-digit password keypad that posts the
 * payment, and WeChat payments send an SDK request whose outcome is read in onResume. Views are
 * bound in initView before the load starts, and the keypad popup is built in onCreate so its
 * fields exist before any error path dismisses it.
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
import android.view.ViewGroup.LayoutParams;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Info 订单详情
 */

public class OrderPlaceDetailActivity extends BaseActivity {
    /**
     * Title bar the password popup is anchored below, through showAsDropDown in the balance branch
     * of updateOrder.
     */
    private RelativeLayout mViewTitleBar;

    private TextView tvGoodsNum;
    private ImageView imgGoodsPic;
    private TextView tvGoodsName;
    private TextView tvGoodsPrice;
    private TextView tvOrderDate;
    private LinearLayout llOrderPay;
    private ImageView imgOrderPay;
    private TextView tvOrderPrice;
    private TextView tvOrderPriceReduce;
    private TextView tvCoupon;
    private LinearLayout llCoupon;
    private LinearLayout llAddressAll;
    private TextView tvAddressName;
    private TextView tvAddressPhone;
    private TextView tvAddressDetail;
    private TextView tvCouponNum;
    private TextView tvLessionNum;
    private TextView tvPay;
    private TextView tvPayPrice;
    private LinearLayout llAddressDetail;

    private TextView tvNoAddress;
    private TextView tvAccountTip;
    /**
     * Last order detail from the server. It starts as an empty object, so an optString read made
     * before the load finishes returns an empty string instead of failing.
     */
    private JSONObject orderData = new JSONObject();
    private double orderAmount = 0;//订单金额
    private int courseType;//课程类型
    /**
     * Derived as orderAmount minus couponAmount. It is recomputed when a coupon is picked, shown
     * as the amount to pay, compared with curAccBalance and sent as payAmount.
     */
    private double payPrice;//实际支付的价格
    private double couponAmount = 0;
    /**
     * Filled only by the coupon picker, and sent as userMarketingId only when couponAmount is also
     * above zero.
     */
    private String couponId = "";
    /**
     * 0, 1 and 2 select the Alipay icon, account balance and WeChat in every switch below. The
     * default of 1 is replaced by the server value once the order loads.
     */
    private int paymentType=1;//支付类型
    //地址参数
    private String addressName="";
    private String addressPhone="";
    private String addressDetail="";
    /**
     * An empty addressId means the order has no address. initData shows the "no address" prompt in
     * that case, and updateOrder leaves addressId out of the request.
     */
    private String addressId="";

    /**
     * Request codes that let onActivityResult tell a coupon result from an address result.
     */
    private final int INTO_COUPON = 1001;
    private final int INTO_ADDRESS = 1002;

    private PaymentTypeSelectDialog payDialog;

    /**
     * Compared with payPrice to show the low-balance tip and to block paying from the balance.
     */
    private double curAccBalance = 0;//账户余额
    /**
     * Set from the Intent, then replaced by the "id" field of the loaded order. The update and
     * payment requests use this value.
     */
    private String mOrderId="";
    private String courseId = "";
    private String courseName = "";
    //支付
    private PopupWindow mPopupWindowsBuy;

    /**
     * The six masked password slots of the keypad popup. initBuyPopupWindows rebinds them each
     * time it inflates a new popup view.
     */
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv5;
    TextView tv6;
    //微信支付
    private WxPay mWxPay;
    private PayReq mReq;
    /**
     * Set just before the WeChat request is sent, so onResume can tell that the user is coming
     * back from the payment flow.
     */
    private boolean isPay= false;
    /**
     * Digits typed on the keypad so far, at most six. pay() sends them as the password.
     */
    private String mInputPayPass = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_place_detail);
        // Registers this screen with the application-wide list. onDestroy removes it again.
        SysApplication.getInstance().addActivity(self);
        mOrderId = getIntent().getStringExtra("INTENT_ID");
        // Views must be bound before the load, because its callback calls initData, which writes
        // to them.
        initView();
        getOrderData();
        // Built here so that mPopupWindowsBuy and tv1 to tv6 are non-null when the error paths of
        // updateOrder and pay dismiss the popup or clear the slots.
        initBuyPopupWindows();
    }

    /**
     * Loads the order by mOrderId and the user token. A successful reply stores the amounts, the
     * payment type, the address and the course fields, then renders them through initData.
     */
    private void getOrderData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id",mOrderId);
            json.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在加载数据");
        mHttpClient.postData2("order/getOrderDetail.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    orderData = new JSONObject(data);
                    orderAmount = orderData.optDouble("orderAmount");
                    paymentType = orderData.optInt("paymentType");
                    couponAmount = orderData.optDouble("couponAmount");
                    JSONObject addressForOrder = new JSONObject();
                    addressForOrder = orderData.optJSONObject("orderDetail");
                    // The address fields are copied only when orderDetail has a non-empty
                    // addressId. Otherwise the empty defaults stay and the screen shows the "no
                    // address" prompt.
                    if (!TextUtils.isEmpty(addressForOrder.optString("addressId"))) {
                        addressId = addressForOrder.optString("addressId");
                        addressName = addressForOrder.optString("addressLinkName");
                        addressPhone = addressForOrder.optString("phoneNumber");
                        addressDetail = addressForOrder.optString("address");
                    }
                    courseType = orderData.optInt("courseType");
                    curAccBalance = orderData.optDouble("curAccBalance");
                    // Example: an orderAmount of 99.00 with a couponAmount of 10.00 gives a
                    // payPrice of 89.00.
                    payPrice = orderAmount - couponAmount;
                    courseId = orderData.optString("courseId");
                    courseName = orderData.optString("courseName");
                    // From here on, later requests use the id the server returned, not the one
                    // from the Intent.
                    mOrderId = orderData.optString("id");
                    // Runs last because it reads every field assigned above.
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                // One specific error code opens the dialog: its left button exits the app, and its
                // right button opens the login screen. Any other error is shown as a toast.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //登录
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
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

    /**
     * Writes the loaded order into the views. It reads orderData and the derived fields, so it
     * must run only after getOrderData has assigned them.
     */
    private void initData() {
        tvGoodsNum.setText("订单编号:" + orderData.optString("orderCode"));
        AppContext.displayImage(imgGoodsPic, orderData.optString("courseImgUrl"));
        tvGoodsName.setText(orderData.optString("courseName"));
        tvOrderDate.setText(orderData.optString("createDate"));
        // Sets the icon for the payment type. For balance payments it also shows the tip when
        // payPrice exceeds the balance: 89 against 50 shows it, and 89 against 100 hides it. A
        // value outside 0 to 2 leaves the icon unchanged.
        switch (paymentType) {
            case 0:
                imgOrderPay.setImageResource(R.mipmap.ic_order_place_alipay);
                //支付宝
                break;
            case 1:
                imgOrderPay.setImageResource(R.mipmap.ic_order_place_account);
                if (payPrice > curAccBalance) {
                    tvAccountTip.setVisibility(View.VISIBLE);
                } else {
                    tvAccountTip.setVisibility(View.GONE);
                }
                //账户
                break;
            case 2:
                //微信
                imgOrderPay.setImageResource(R.mipmap.ic_order_place_we_chat);
                break;
        }
        tvGoodsPrice.setText("¥" + NumberUtil.doubleToString(orderAmount));
        tvOrderPrice.setText("¥" + NumberUtil.doubleToString(orderAmount));
        // Without a coupon, the count badge replaces the amount. A marketingCount of 0 gives the
        // grey "none available" label, and for example 3 gives "3张可用" on a blue background.
        if (couponAmount == 0) {
            tvCoupon.setVisibility(View.INVISIBLE);
            tvCouponNum.setVisibility(View.VISIBLE);
            if (orderData.optInt("marketingCount") == 0) {
                tvCouponNum.setText("暂无可用优惠券");
                tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_cc));
            } else {
                tvCouponNum.setText(orderData.optInt("marketingCount") + "张可用");
                tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_blue));
            }
        } else {
            tvCouponNum.setVisibility(View.GONE);
            tvCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText("¥" + NumberUtil.doubleToString(couponAmount));
        }
        // The two address layouts and the "no address" prompt are shown in turn, so exactly one
        // state is visible.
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
        tvLessionNum.setText("(共"+orderData.optString("lessonCount")+"节课)");
        // Only a positive payPrice is shown as a red amount. Zero, or a negative price from a
        // coupon larger than the order, shows the red "free" text.
        if (payPrice >0) {
            tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>" + "¥" + NumberUtil.doubleToString(payPrice)+"</font>"));
        } else {
            tvPayPrice.setText(Html.fromHtml("<font color='#f13b21'>" + "免费"+"</font>"));
        }
        // A buyType of 2 shows no reduction. Otherwise the reduction is coursePrice minus
        // orderAmount: 120 minus 99 shows ¥21.
        if (orderData.optInt("buyType") == 2) {
            tvOrderPriceReduce.setText("¥0.00");
        } else {
            tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(orderData.optDouble("coursePrice") - orderAmount));
        }
    }

    /**
     * Binds every view and routes the clicks of the coupon row, both address views, the payment
     * row and the pay button to onClick.
     */
    private void initView() {
        setBack();
        setTitleText("订单详情");
        tvGoodsNum = (TextView) findViewById(R.id.tv_goods_num);
        imgGoodsPic = (ImageView) findViewById(R.id.img_goods_pic);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        tvOrderDate = (TextView) findViewById(R.id.tv_order_date);
        llOrderPay = (LinearLayout) findViewById(R.id.ll_order_pay);
        imgOrderPay = (ImageView) findViewById(R.id.img_order_pay);
        tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        tvOrderPriceReduce = (TextView) findViewById(R.id.tv_order_price_reduce);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        llAddressAll = (LinearLayout) findViewById(R.id.ll_address_all);
        llAddressDetail = (LinearLayout) findViewById(R.id.ll_address_detail);
        tvAddressName = (TextView) findViewById(R.id.tv_address_name);
        tvAddressPhone = (TextView) findViewById(R.id.tv_address_phone);
        tvAddressDetail = (TextView) findViewById(R.id.tv_address_detail);
        tvNoAddress = (TextView) findViewById(R.id.tv_no_address);
        tvCouponNum = (TextView) findViewById(R.id.tv_coupon_num);
        tvLessionNum = (TextView) findViewById(R.id.tv_lession_num);
        tvAccountTip = (TextView) findViewById(R.id.tv_account_tip);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        mViewTitleBar = (RelativeLayout) findViewById(R.id.view_base_title_bar);

        llCoupon.setOnClickListener(this);
        llAddressDetail.setOnClickListener(this);
        tvNoAddress.setOnClickListener(this);
        llOrderPay.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. The switch below reacts only to this
        // screen's ids.
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens the coupon list in selection mode. It passes the course type, the current time
            // and the order amount so the list can filter to usable coupons, and the result
            // returns under INTO_COUPON.
            case R.id.ll_coupon:
                //进入优惠券列表
                intent.setClass(self, MyCouponActivity.class);
                intent.putExtra("INTENT_ID", 1);//是否是选择优惠券
                intent.putExtra("INTENT_TYPE",courseType);//选择可用订单类型
                intent.putExtra("startDateStr",String.valueOf(System.currentTimeMillis()));
                String marketingUserId = "";
                // The seller filter uses comId whenever the key exists, even when it is empty, and
                // falls back to teacherId only when comId is absent. A blank value becomes an
                // empty string.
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
                intent.putExtra("marketingUserId",marketingUserId);//筛选商家优惠券使用
                intent.putExtra("INTENT_PRICE",NumberUtil.doubleToString(orderAmount));//选择可用订单价格
                startActivityForResult(intent,INTO_COUPON);
                break;
            // The "no address" prompt and the filled address block both open the same address
            // picker, whose result returns under INTO_ADDRESS.
            case R.id.tv_no_address:
            case R.id.ll_address_detail:
                //进入地址详情
                Intent intent1 = new Intent(self, AddressCenterActivity.class);
                intent1.putExtra("INTENT_ID",1);
                startActivityForResult(intent1,INTO_ADDRESS);
                break;
            // Only balance payment is blocked when payPrice exceeds the balance. For example, 89
            // against 50 with WeChat selected still goes on to updateOrder.
            case R.id.tv_pay:
                //付款
                if (payPrice > curAccBalance) {
                    //余额不足,只能微信或支付宝支付
                    if (paymentType == 1) {
                        ToastUtils.showToast(self, "余额不足,请切换支付方式");
                    } else {
                        updateOrder();
                    }
                } else {
                    updateOrder();
                }
                break;
            case R.id.ll_order_pay:
                //选择支付方式
                initDialog(paymentType);
                break;
        }
    }

    /**
     * Builds a new payment-type dialog on every call, so the isShowing check below finds it not
     * yet shown and shows it. The callback updates the icon and the balance tip before it stores
     * the chosen type.
     */
    private void initDialog(int selectType) {
        payDialog = new PaymentTypeSelectDialog(self, R.style.common_dialog, selectType);
        payDialog.setCallback(new PaymentTypeSelectDialog.Callback() {
            @Override
            public void callBack(int type) {
                switch (type) {
                    case 0:
                        //支付宝
                        tvAccountTip.setVisibility(View.GONE);
                        imgOrderPay.setImageResource(R.mipmap.ic_order_place_alipay);
                        break;
                    case 1:
                        //余额
                        if (payPrice > curAccBalance) {
                            tvAccountTip.setVisibility(View.VISIBLE);
                        } else {
                            tvAccountTip.setVisibility(View.GONE);
                        }
                        imgOrderPay.setImageResource(R.mipmap.ic_order_place_account);
                        break;
                    case 2:
                        //微信
                        tvAccountTip.setVisibility(View.GONE);
                        imgOrderPay.setImageResource(R.mipmap.ic_order_place_we_chat);
                        break;
                }
                // Stored after the switch, so a type the switch does not handle still becomes the
                // current paymentType.
                paymentType = type;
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
        // Results without data are ignored. Only the request code is checked, not resultCode.
        if (data != null) {
            switch (requestCode) {
                case INTO_COUPON:
                    // An extra that is missing counts as a coupon worth 0.
                    couponAmount = data.getDoubleExtra("PRICE",0);
                    couponId = data.getStringExtra("ID");
                    // When the coupon is smaller than the order, payPrice is the difference and
                    // the tip is refreshed: 99 minus 10 gives 89. An equal coupon gives 0, and a
                    // larger one, such as 120 against 99, is clamped to 0. In both of those cases
                    // the tip keeps its earlier state.
                    if (orderAmount - couponAmount > 0) {
                        payPrice = orderAmount - couponAmount;
                        if (payPrice > curAccBalance) {
                            tvAccountTip.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the tip's space in the layout, whereas initData and
                            // the dialog hide it with GONE.
                            tvAccountTip.setVisibility(View.INVISIBLE);
                        }
                    } else if (couponAmount - orderAmount == 0) {
                        payPrice = orderAmount - couponAmount;
                    } else {
                        payPrice = 0;
                    }
                    if (payPrice >0) {
                        tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>" + "¥" + NumberUtil.doubleToString(payPrice)+"</font>"));
                    } else {
                        tvPayPrice.setText(Html.fromHtml("<font color='#f13b21'>" + "免费"+"</font>"));
                    }
                    // After a pick, the amount replaces the count badge, as initData does when the
                    // order already carries a coupon.
                    tvCouponNum.setVisibility(View.INVISIBLE);
                    tvCoupon.setVisibility(View.VISIBLE);
                    tvCoupon.setText("¥" + NumberUtil.doubleToString(couponAmount));

                    break;
                // Shows the picked address and keeps its id for updateOrder. The name, phone and
                // detail fields are not stored here, only written to the views.
                case INTO_ADDRESS:
                    String phone = data.getStringExtra("PHONE");
                    String address = data.getStringExtra("ADDRESS");
                    String name = data.getStringExtra("NAME");
                    String iAddressId = data.getStringExtra("ADDRESS_ID");
                    llAddressDetail.setVisibility(View.VISIBLE);
                    tvNoAddress.setVisibility(View.GONE);
                    tvAddressName.setText(name);
                    tvAddressPhone.setText(phone);
                    tvAddressDetail.setText(address);
                    addressId = iAddressId;
                    break;

            }
        }
    }

    /**
     * Sends the current payment type, price, coupon and address choices to the server. This relies
     * on the client that getOrderData created.
     */
    private void updateOrder() {
        JSONObject json = new JSONObject();
        try {
            json.put("token",AppContext.getUserToken());
            json.put("id",mOrderId);
            // Amounts are sent as the string form of the doubles, so 89.0 is sent as "89.0".
            json.put("payAmount",String.valueOf(payPrice));
            json.put("couponAmount",String.valueOf(couponAmount));
            if (couponAmount > 0 && !TextUtils.isEmpty(couponId)) {
                json.put("userMarketingId",couponId);
            }
            if (!TextUtils.isEmpty(addressId)) {
                json.put("addressId",addressId);
            }
            json.put("paymentType",String.valueOf(paymentType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在加载数据");
        mHttpClient.postData2("order/updateOrder.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // The branch follows the local paymentType, not any field of the reply.
                switch (paymentType) {
                    case 0:
                        //支付宝
                        aliPay();
                        break;
                    case 1:
                        //余额
                        initBuyPopupWindows();
                        setInputTextEmpty();
                        mInputPayPass = "";
                        mPopupWindowsBuy.showAsDropDown(mViewTitleBar);
                        break;
                    case 2:
                        //微信
                        mWxPay = JsonUtils.parse(data,WxPay.class);
                        wechatPay();
                        break;

                }

            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                // Same login dialog and toast as the detail load. The keypad is also cleared and
                // closed, in case it was open.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //登录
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
     * Called when the sixth password digit is typed. It checks the stored pay status and the login
     * state before it posts the balance payment.
     */
    private void pay() {
        String status = SharePreferencesUtil.getPayStatus(self);
        // With no stored pay status, the login screen opens only when isUserLogin is -1. Otherwise
        // the keypad closes with an error toast.
        if (TextUtils.isEmpty(status)) {
            if (AppContext.isUserLogin == -1) {
                //去登录
                Intent intent = new Intent(self, CodeLoginActivity.class);
                startActivityForResult(intent,7001);
            } else {
                showToast("用户信息异常");
                setInputTextEmpty();
                mPopupWindowsBuy.dismiss();
            }
        } else if (!status.equals("1")){
            startActivity(new Intent(self,BindingPhoneActivity.class));
        } else {
            if (paymentType == 1) {
                //余额
                if (AppContext.getUserInfo() == null) {
                    mPopupWindowsBuy.dismiss();
                    showToast("用户信息异常");
                    setInputTextEmpty();
                    return;
                } else {
                    // These two checks read the same stored status again. A blank status closes
                    // the keypad, and a status other than "1" opens the password setup screen.
                    if (TextUtils.isEmpty(SharePreferencesUtil.getPayStatus(self))) {
                        showToast("用户信息异常");
                        setInputTextEmpty();
                        mPopupWindowsBuy.dismiss();
                        return;
                    }
                    if (!SharePreferencesUtil.getPayStatus(self).equals("1")) {
                        showToast("请先设置交易密码");
                        setInputTextEmpty();
                        mPopupWindowsBuy.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(self, UpdateTransactionActivity.class);
                        intent.putExtra("INTENT_TYPE", 1);
                        startActivityForResult(intent,7106);
                        return;
                    }
                }


                // The request carries the user id, the token, the order id, the balance payment
                // type, the stored login phone and the six typed digits.
                showProgressDialog("正在提交订单");
                if (mHttpClient == null) {
                    mHttpClient = new AppHttpClient();
                }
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
                        cancelProgressDialog();
                        mPopupWindowsBuy.dismiss();
                        Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                        intent.putExtra("INTENT_NAME", courseName);
                        intent.putExtra("INTENT_PRICE", payPrice);
                        intent.putExtra("INTENT_TYPE",0);
                        intent.putExtra("INTENT_ID",1);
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
                        intent.putExtra("INTENT_TYPE",0);
                        intent.putExtra("INTENT_ID",0);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        }
    }
    private void aliPay(){

    }

    /**
     * Copies the parsed WxPay fields into one reused PayReq and sends it through the shared API.
     * Nothing is sent when the reply could not be parsed into mWxPay.
     */
    private void wechatPay() {
        if (mWxPay != null) {
            if (mReq == null) {
                mReq = new PayReq();
            }
            mReq.appId = mWxPay.getAppid();
            mReq.partnerId = mWxPay.getPartnerid();
            mReq.prepayId = mWxPay.getPrepayid();
            mReq.nonceStr = mWxPay.getNoncestr();
            mReq.timeStamp = mWxPay.getTimestamp();
            // The fixed package value the WeChat SDK expects for app payments.
            mReq.packageValue = "Sign=WXPay";
            mReq.sign = mWxPay.getPaySign();
            mReq.extData = "app data";
            IWXAPI WXapi = AppContext.WX_API;
            // Set before sendReq so that the onResume following the return from WeChat reads the
            // outcome.
            isPay = true;
            WXapi.sendReq(mReq);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so that only one resume after a WeChat request is handled.
        // Both outcomes open the result screen with INTENT_TYPE 2, differing only in the name and
        // INTENT_ID, and then finish.
        if (isPay) {
            isPay = false;
            if (AppContext.IS_PAY_OK) {
                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                intent.putExtra("INTENT_NAME", courseName);
                intent.putExtra("INTENT_PRICE", payPrice);
                intent.putExtra("INTENT_TYPE",2);
                intent.putExtra("INTENT_ID",1);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                intent.putExtra("INTENT_NAME", "支付失败");
                intent.putExtra("INTENT_PRICE", payPrice);
                intent.putExtra("INTENT_TYPE",2);
                intent.putExtra("INTENT_ID",0);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Inflates a new keypad view on each call. Digit keys get listeners carrying their value, and
     * delete gets -1.
     */
    private void initBuyPopupWindows() {
        View popupView = getLayoutInflater().inflate(
                R.layout.view_pay, null);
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


        // The formatted price is parsed back to a Double, so the text shows Java's own double
        // form, for example ¥89.0.
        price.setText("¥" + Double.valueOf(NumberUtil.doubleToString(payPrice)));

        // A full-screen, focusable popup. The touchable and outside-touch settings, together with
        // the background drawable, let a tap outside dismiss it.
        mPopupWindowsBuy = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        //需要设置这个才能点击外面可以让它消失
        mPopupWindowsBuy.setTouchable(true);
        mPopupWindowsBuy.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        //设置动画
        mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's normal handling.
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(self);
    }
    /**
     * Blanks all six slots but leaves mInputPayPass alone. Callers reset the digits themselves
     * where needed.
     */
    private void setInputTextEmpty() {
        tv1.setText("");
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
        tv6.setText("");

    }
    /**
     * Handles one keypad key. A digit is appended while fewer than six are typed, and the sixth
     * triggers pay(). Delete, marked by -1, removes the last digit. The slots are then redrawn as
     * one star per digit.
     */
    public class PayTvClickListener implements View.OnClickListener {//实现OnClickListener接口
        int position;

        public PayTvClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            if (position != -1) {
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                    mInputPayPass += position;
                } else {
                    // "12345" plus 6 becomes "123456" and calls pay(). Once six digits are held,
                    // further digits are ignored.
                    if (mInputPayPass.length() < 5) {
                        mInputPayPass += position;
                    } else if (mInputPayPass.length() == 5) {
                        mInputPayPass += position;
                        //check pay pass
                        pay();
                    }
                }
            } else {
                // Delete on an empty entry leaves it empty. Otherwise the last character is cut.
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                } else {
                    mInputPayPass = mInputPayPass.substring(0, mInputPayPass.length() - 1);
                }
            }
            // Redraw: all slots are cleared, then slot i gets a star for each of the numLength
            // digits. With three digits, tv1 to tv3 show stars.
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
                // With no digits left, only tv1 is cleared. The other slots were already blanked
                // when their digits were deleted.
                tv1.setText("");
            }
        }
    }
}
