/*
 * Runs the checkout screen for a course bundle. onCreate reads a BaoCourse from DataHolder2, fills
 * the price, goods list and address views, and then posts /order/orderDataInit.html to show the
 * saved address and to decide which balance-based payment row starts selected. Tapping pay posts
 * order/saveOrder.html. Depending on payType, the result goes straight to OrderSuccessfulActivity,
 * opens a six-digit password popup whose last digit triggers order/payment.html, or sends a prepay
 * request to the WeChat SDK. The methods share state through fields: payType is written by both
 * getData and onClick, mOrderId is set when the order is saved and read by every result path, and
 * isPay carries the WeChat hand-off over to onResume.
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

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.bean.DataHolder2;
import com.sydara.app.client.bean.WxPay;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*捆绑下单页*/
public class BaoOrderPlaceActivity2 extends BaseActivity {

    /**
     * Account-balance row (payType 1). getData disables it and shows the tip when accBalance is
     * below the bundle price.
     */
    private LinearLayout llAccount;
    private ImageView imgAccountSelect;
    private TextView tvAccountTip;
    /**
     * Alipay row (payType 0), its tick and the WeChat row (payType 2). The WeChat tick is also
     * switched directly by getData's balance checks.
     */
    private LinearLayout llAalipay;
    private ImageView imgAlipaySelect;
    private LinearLayout llWeChat;
    private ImageView imgWeChatSelect;

    /**
     * tvOrderPrice shows the bundle price. tvOrderPriceReduce shows the list price minus the
     * bundle price and is hidden when the two are equal.
     */
    private TextView tvOrderPrice;
    private TextView tvOrderPriceReduce;
    /**
     * llAddressDetail and tvNoAddress are always toggled as opposites: one is visible exactly when
     * the other is gone.
     */
    private LinearLayout llAddressAll;
    private LinearLayout llAddressDetail;
    private TextView tvAddressName;
    private TextView tvAddressPhone;
    private TextView tvAddressDetail;
    private TextView tvNoAddress;
    private TextView tvPay;
    private TextView tvPayPrice;

    /**
     * Anchor for the password popup, which is shown with showAsDropDown under this bar.
     */
    private RelativeLayout mViewTitleBar;

    private LinearLayout llGoodsDetail;
    private LayoutInflater mInflater;

    /**
     * Request code used when opening AddressCenterActivity; onActivityResult only reacts to this
     * code.
     */
    private final int INTO_ADDRESS = 222;

    private String courseId;//课程id
    private String courseLogo;
    private String courseName;
    private Double coursePrice;
    /**
     * Bundle price from mCourse.getBundlePrice(). It is sent as orderAmount and compared against
     * both balances in getData.
     */
    private Double courseRealPrice;
    /**
     * Starts at 1, but getData overwrites it from the balances, and each payment row click sets it
     * again. makeOrder, pay and the saveOrder callback all branch on its current value.
     */
    private int payType = 1;// 支付方式 0-支付宝 1--账户余额 2-微信 10 营销费用
    /**
     * Always set to 1 in initView, so the address row is always visible and makeOrder always
     * requires and sends addressId.
     */
    private int isIncludeTextBook;//是否包含教材 1 -包含 0-不包含
    private String addressId;
    private BaoCourse mCourse;  //捆绑课

    /**
     * Despite the name, initView assigns the bundle's list price (mCourse.getPrice()). makeOrder
     * sends this value as couponAmount.
     */
    private double couponPrice = 0;//优惠券金额
    /**
     * Set equal to courseRealPrice in initView and not changed anywhere else in this class. It is
     * sent as payAmount, shown in the popup and passed to the result screens.
     */
    private double payPrice;//实际支付金额
    private String couponId;//优惠券id

    /**
     * Parsed response of orderDataInit, holding the address fields and the accBalance and
     * cashbackBalance values.
     */
    private JSONObject orderData;
    /**
     * Read from the INTENT_TYPE extra. When it is 1, makeOrder adds counterId from the
     * INTENT_DISTRBUTION extra.
     */
    private int FROM_TYPE = 0;//1-从分销点进入

    /**
     * The bundle's cashbackStatus. A value of 1 disables the Yongjin row, selects orderType 7, and
     * sends a successful payment to OrderSuccessfulActivity instead of the web page.
     */
    private int mCourseStatus;  //订单类型

    /**
     * Set just before the WeChat request is sent; onResume reads it once and clears it so the
     * payment outcome is handled a single time.
     */
    private boolean isPay = false;
    /**
     * Yongjin balance row (payType 10), gated by cashbackBalance and by mCourseStatus.
     */
    private LinearLayout llYongjin;
    private ImageView imgYongjinSelect;
    private TextView tvYongjinTip;

    /**
     * Digits typed on the popup keypad, at most six. PayTvClickListener calls pay() at the moment
     * the sixth digit is appended.
     */
    private String mInputPayPass = "";   //支付密码
    /**
     * Replaced on every initBuyPopupWindows call, and tv1 to tv6 are rebound to the new popup at
     * the same time.
     */
    private PopupWindow mPopupWindowsBuy;
    /**
     * Order id returned by saveOrder. It is sent as "id" to order/payment.html and as
     * INTENT_ORDER_ID to the web page.
     */
    private String mOrderId;//订单ID
    /**
     * mWxPay is parsed from the saveOrder response on the WeChat path. mReq is created once and
     * refilled on each wechatPay call.
     */
    private WxPay mWxPay;
    private PayReq mReq;
    /**
     * The six masked cells of the password popup; a cell shows "*" for each digit typed so far.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6;



    /**
     * initView must run before initData and getData because it creates mInflater and sets courseId
     * and courseRealPrice, which both of them read. initBuyPopupWindows runs last so the popup and
     * tv1 to tv6 exist before any network callback touches them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_order_place2);
        SysApplication.getInstance().addActivity(self);
        // The screen depends on a BaoCourse having been stored under "INTENT_ID" before launch,
        // because the next line dereferences it without a check.
        mCourse = (BaoCourse) DataHolder2.getInstance().retrieve("INTENT_ID");
        mCourseStatus = mCourse.getCashbackStatus();
        initView();
        initData();
        getData();
        initBuyPopupWindows();

    }

    /**
     * Posts the course id, price and user to orderDataInit and lays out the address and payment
     * rows from the reply. It runs once from onCreate, and it is also where mHttpClient gets
     * created for makeOrder to use later.
     */
    private void getData() {
        JSONObject jb = new JSONObject();
        if (mHttpClient == null){
            mHttpClient = new AppHttpClient();
        }
        try {
            jb.put("courseId", courseId);
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            // Sent as Double text, so a bundle price of 199 becomes "199.0".
            jb.put("orderAmount", String.valueOf(courseRealPrice));
            jb.put("courseType", String.valueOf(2));  //类型传 2
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在加载数据");
        // The callback dismisses the progress dialog first on both the result path and the error
        // path.
        mHttpClient.postData2("/order/orderDataInit.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    // A missing accBalance or cashbackBalance makes getDouble throw. That skips
                    // the rest of the block, including the courseName and addressId assignments,
                    // and only the stack trace is printed.
                    orderData = new JSONObject(data);
                    // An empty addressId means the user has no saved address, so the placeholder
                    // is shown and makeOrder will refuse to submit.
                    if (TextUtils.isEmpty(orderData.optString("addressId"))) {
                        // 没有地址
                        llAddressDetail.setVisibility(View.GONE);
                        tvNoAddress.setVisibility(View.VISIBLE);
                    } else {
                        // 有地址
                        llAddressDetail.setVisibility(View.VISIBLE);
                        tvNoAddress.setVisibility(View.GONE);
                        tvAddressName.setText("收货人:" + orderData.optString("addressName"));
                        tvAddressPhone.setText(orderData.optString("addressPhone"));
                        // The address parts are concatenated with no separators between them.
                        tvAddressDetail.setText("收货地址:" + orderData.optString("addressProvince") + orderData.optString("addressCity") + orderData.optString("addressArea")
                                + orderData.optString("addressInfo") + orderData.optString("addressHouse"));
                    }
                    //判断学币金额是否足够


                    if (orderData.getDouble("accBalance") >= courseRealPrice) {
                        // 余额足够
                        llAccount.setClickable(true);
                        // Example: with accBalance 300 and a price of 199 the account row is
                        // ticked and payType becomes 1. With accBalance 100 the row is disabled
                        // and WeChat is ticked with payType 2; the Alipay tick is not touched.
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


                    // 判断点赞金是否可用
                    if (mCourseStatus == 1) {
                        // 不支持
                        llYongjin.setClickable(false);
                        // With cashbackStatus 1 this row is disabled whatever cashbackBalance
                        // holds, and the tip text is replaced rather than hidden.
                        tvYongjinTip.setText("不支持学贝支付");
                        imgYongjinSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                    } else if (orderData.getDouble("cashbackBalance") >= courseRealPrice) {
                        llYongjin.setClickable(true);
                        tvYongjinTip.setVisibility(View.INVISIBLE);
                        // Yongjin is preselected only when the account balance was short. Example:
                        // accBalance 50, cashbackBalance 250 and a price of 199 give payType 10,
                        // with WeChat unticked again.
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

                    // Kept so the result screens can receive courseName as INTENT_NAME; addressId
                    // from the server seeds makeOrder's address check.
                    courseLogo = orderData.optString("courseImgUrl");
                    courseName = orderData.optString("courseName");
                    addressId = orderData.optString("addressId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                // Only error code 100001 gets handling here. Its dialog's left button exits the
                // app and its right button opens CodeLoginActivity with request 7001; any other error
                // just closes the progress dialog.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            // 重新登录
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                    return;
                }
            }
        });
    }


    /**
     * Binds the views, routes row and button clicks to this activity's onClick, and derives the
     * price fields from mCourse.
     */
    private void initView() {
        mInflater = LayoutInflater.from(self);

        llAccount = (LinearLayout) findViewById(R.id.ll_account);
        imgAccountSelect = (ImageView) findViewById(R.id.img_account_select);
        tvAccountTip = (TextView) findViewById(R.id.tv_account_tip);

        llAalipay = (LinearLayout) findViewById(R.id.ll_alipay);
        imgAlipaySelect = (ImageView) findViewById(R.id.img_alipay_select);
        llWeChat = (LinearLayout) findViewById(R.id.ll_we_chat);
        imgWeChatSelect = (ImageView) findViewById(R.id.img_we_chat_select);

        tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        tvOrderPriceReduce = (TextView) findViewById(R.id.tv_order_price_reduce);
        llAddressAll = (LinearLayout) findViewById(R.id.ll_address_all);
        llAddressDetail = (LinearLayout) findViewById(R.id.ll_address_detail);
        tvAddressName = (TextView) findViewById(R.id.tv_address_name);
        tvAddressPhone = (TextView) findViewById(R.id.tv_address_phone);
        tvAddressDetail = (TextView) findViewById(R.id.tv_address_detail);
        tvNoAddress = (TextView) findViewById(R.id.tv_no_address);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        mViewTitleBar = (RelativeLayout) findViewById(R.id.view_base_title_bar);

        llGoodsDetail = (LinearLayout) findViewById(R.id.ll_goods_detail);

        // 学贝
        llYongjin = (LinearLayout) findViewById(R.id.ll_yongjin);
        imgYongjinSelect = (ImageView) findViewById(R.id.img_yongjin_select);
        tvYongjinTip = (TextView) findViewById(R.id.tv_yongjin_tip);

        llYongjin.setOnClickListener(this);

        tvPay.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llAalipay.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llAddressAll.setOnClickListener(this);

        setBack();
        setTitleText("订单详情");

        // Defaults to 0 when the extra is absent, which keeps counterId out of the order.
        FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);

        // The bundle id, not a single course id, is what gets sent as courseId to every endpoint.
        courseId = mCourse.getBundleId();
        couponPrice = mCourse.getPrice();
        courseRealPrice = mCourse.getBundlePrice();

        isIncludeTextBook = 1;
        payPrice = courseRealPrice;
        // Example: a list price of 299 and a bundle price of 199 show "¥100". Equal prices compare
        // exactly, and the label is hidden.
        double orderPriceReduce = couponPrice - courseRealPrice;
        if (orderPriceReduce == 0) {
            tvOrderPriceReduce.setVisibility(View.GONE);
        } else {
            tvOrderPriceReduce.setVisibility(View.VISIBLE);
            tvOrderPriceReduce.setText("¥" + NumberUtil
                    .doubleToString(orderPriceReduce));

        }
    }

    /**
     * Writes the price labels and rebuilds the goods list with one inflated row per course in the
     * bundle.
     */
    private void initData() {

        tvOrderPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));
        if (isIncludeTextBook == 1) {
            llAddressAll.setVisibility(View.VISIBLE);
        } else {
            llAddressAll.setVisibility(View.GONE);
        }

        // Html.fromHtml renders only the amount in red after the plain "实付" label.
        tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>" + "¥"
                + NumberUtil.doubleToString(courseRealPrice) + "</font>"));

        // 添加
        llGoodsDetail.removeAllViews();

        // Each course must return a non-null getLesson() list, because its size is read below for
        // the lesson count.
        List<BaoCourse.CourseList> courseList = mCourse.getCourseList();

        for (int i = 0; i < courseList.size(); i++) {
            // Inflated with a null parent, so the row's root layout parameters are dropped when it
            // is added to llGoodsDetail.
            View view = mInflater.inflate(R.layout.item_bao_goods_detail, null);
            BaoCourse.CourseList item = courseList.get(i);

            ImageView imgGoodsPic = view.findViewById(R.id.img_goods_pic);
            TextView tvGoodsName = view.findViewById(R.id.tv_goods_name);
            TextView tvGoodsPrice = view.findViewById(R.id.tv_goods_price);
            TextView tvGoodsNum = view.findViewById(R.id.tv_lesson_num);

            AppContext.displayHeaderImage(imgGoodsPic, item.getImg()); // 图片
            // An exact zero sale price shows "免费" in place of a formatted amount.
            if (item.getSalePrice() == 0){
                tvGoodsPrice.setText("免费");
            }else {
                tvGoodsPrice.setText("¥" + NumberUtil.doubleToString(item.getSalePrice()));  //售价
            }

            tvGoodsName.setText(item.getCourseName());  //课程名字
            tvGoodsNum.setText("共" + String.valueOf(item.getLesson().size()) + "节课");  //课节
            llGoodsDetail.addView(view);
        }
    }

    /**
     * Switches payment rows by setting payType and ticking only the matching row. It also opens
     * the address picker or submits the order.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            // A row disabled with setClickable(false) in getData still has this listener, but the
            // disabled row does not deliver clicks.
            case R.id.ll_account:// 账户支付
                payType = 1;
                orderClickStatus(true, false, false, false);
                break;
            case R.id.ll_alipay:// 支付宝支付
                payType = 0;
                orderClickStatus(false, true, false, false);
                break;
            case R.id.ll_we_chat:// 微信支付
                payType = 2;
                orderClickStatus(false, false, true, false);
                break;
            case R.id.ll_address_all:// 收货地址
                intent.setClass(self, AddressCenterActivity.class);
                intent.putExtra("INTENT_ID", 1);
                // Passes INTENT_ID 1 to the address picker; the chosen address comes back through
                // onActivityResult.
                startActivityForResult(intent, INTO_ADDRESS);
                break;
            case R.id.tv_pay:// 立即支付
                makeOrder();
                break;
            case R.id.ll_yongjin:
                payType = 10;
                orderClickStatus(false, false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets all four ticks in one call. onClick always passes exactly one true, which keeps the
     * ticks mutually exclusive.
     */
    private void orderClickStatus(boolean isSelectedAccount,
                                  boolean isSelectedAlipay, boolean isSelectedWeChat, boolean isSelectYongJin) {
        if (isSelectedAccount) {
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (isSelectedAlipay) {
            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgAlipaySelect
                    .setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (isSelectedWeChat) {

            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {

            imgWeChatSelect
                    .setImageResource(R.mipmap.ic_order_place_un_select);
        }

        // 判断点赞金
        if (isSelectYongJin) {
            imgYongjinSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgYongjinSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }

    }

    /**
     * Only INTO_ADDRESS is handled, and any result code is accepted as long as data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTO_ADDRESS:// 获取下单的地址
                if (data != null) {
                    // These strings are shown as delivered, without the "收货人:" and "收货地址:"
                    // prefixes that getData adds.
                    String phone = data.getStringExtra("PHONE");
                    String address = data.getStringExtra("ADDRESS");
                    String name = data.getStringExtra("NAME");
                    String id = data.getStringExtra("ADDRESS_ID");
                    llAddressDetail.setVisibility(View.VISIBLE);
                    tvNoAddress.setVisibility(View.GONE);

                    tvAddressName.setText(name);
                    tvAddressPhone.setText(phone);
                    tvAddressDetail.setText(address);

                    // Replaces the server's addressId, and makeOrder sends this value.
                    addressId = id;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Validates the address, builds the saveOrder request, and then branches on payType to finish
     * payment in one of four ways.
     */
    private void makeOrder() {  //下单
        JSONObject json = new JSONObject();
        // Blocks submission while addressId is null or empty, and a toast asks the user to add an
        // address.
        if (TextUtils.isEmpty(addressId)) {
            showToast("请添加地址");
            return;
        }
        // 准备数据
        try {
            json.put("token", AppContext.getUserToken());
            json.put("courseId", courseId);
            // payAmount and orderAmount both come from the bundle price, since payPrice equals
            // courseRealPrice.
            json.put("payAmount", String.valueOf(payPrice));
            json.put("orderAmount", String.valueOf(courseRealPrice));
            json.put("couponAmount", String.valueOf(couponPrice));
            if (couponPrice > 0 && !TextUtils.isEmpty(couponId)) {
                // 优惠券
                json.put("userMarketingId", couponId);
            }
            // The key is written again below with payType, and JSONObject.put replaces the value,
            // so "1" is not what gets sent.
            json.put("paymentType", String.valueOf(1));
            if (mCourse == null) {
                json.put("orderType", String.valueOf(6));
            } else {
                // orderType is 7 for a bundle with cashbackStatus 1 and 6 otherwise.
                if (mCourse.getCashbackStatus() == 1) {
                    json.put("orderType", String.valueOf(7));
                } else {
                    json.put("orderType", String.valueOf(6));
                }
            }
            if (isIncludeTextBook == 1) {
                // 包含教材,要传地址
                json.put("addressId", addressId);
            }
            if (FROM_TYPE == 1) {
                json.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
            }
            json.put("paymentType", String.valueOf(payType));

            // cashbackAmount carries the whole payable amount only for payType 10, for example
            // "199.0"; every other type sends "0".
            if (payType == 10) {
                json.put("cashbackAmount", String.valueOf(payPrice));
            } else {
                json.put("cashbackAmount", "0");
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        showProgressDialog("正在加载数据");
        // mHttpClient was created in getData, which onCreate always runs before any click can
        // reach this point.
        mHttpClient.postData2("order/saveOrder.html", json, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    JSONObject js = new JSONObject(data);
                    // A reply without orderId throws here and is caught, so no payment step
                    // follows.
                    String orderId = js.getString("orderId");  //订单id
                    mOrderId = orderId;
                    switch (payType) {
                        case 1:// 账户支付
                            // A zero payable amount skips the password and goes straight to
                            // OrderSuccessfulActivity with request code 7111.
                            if (payPrice == 0) {
                                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                intent.putExtra("INTENT_NAME", courseName);
                                intent.putExtra("INTENT_PRICE", 0);
                                intent.putExtra("INTENT_TYPE", 8);
                                intent.putExtra("INTENT_ID", 1);
                                startActivityForResult(intent, 7111);
                            } else {
                                // The popup is rebuilt so its price label reflects the current
                                // payPrice, and both the cells and the typed digits are cleared
                                // before it is shown.
                                initBuyPopupWindows();
                                setInputTextEmpty();
                                mInputPayPass = "";
                                mPopupWindowsBuy.showAsDropDown(mViewTitleBar);
                            }
                            break;
                        // Same flow as the account case: Yongjin payment also goes through the
                        // password popup.
                        case 10:// 点赞支付
                            if (payPrice == 0) {
                                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                intent.putExtra("INTENT_NAME", courseName);
                                intent.putExtra("INTENT_PRICE", 0);
                                intent.putExtra("INTENT_TYPE", 8);
                                intent.putExtra("INTENT_ID", 1);
                                startActivityForResult(intent, 7111);
                            } else {
                                initBuyPopupWindows();
                                setInputTextEmpty();
                                mInputPayPass = "";
                                mPopupWindowsBuy.showAsDropDown(mViewTitleBar);
                            }
                            break;
                        case 2:// 微信支付
                            // The saveOrder reply is reused as the WeChat prepay data.
                            mWxPay = JsonUtils.parse(data, WxPay.class);
                            wechatPay();
                            break;

                        case 0:// 支付宝支付
                            aliPay();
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
                            // 重新登录
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
                // Clears the masked cells and dismisses the popup even when it was never shown.
                setInputTextEmpty();
                mPopupWindowsBuy.dismiss();
            }
        });

    }

    /**
     * Runs when six digits are entered. It checks the stored pay status before posting
     * order/payment.html with the order id, payType and password.
     */
    private void pay() {  //支付
        String isDeal = SharePreferencesUtil.getPayStatus(self);
        // An empty pay status opens CodeLoginActivity only when AppContext.isUserLogin is -1;
        // otherwise a toast is shown and the popup is cleared and closed.
        if (TextUtils.isEmpty(isDeal)) {  //检验支付密码是否设置成功
            if (AppContext.isUserLogin == -1) {
                startActivityForResult(new Intent(self, CodeLoginActivity.class),
                        7001);
            } else {
                showToast("用户信息异常");
                setInputTextEmpty();
                mPopupWindowsBuy.dismiss();
            }
        } else if (!isDeal.equals("1")) {
            // Any status other than "1" sends the user to UpdateTransactionActivity.
            startActivity(new Intent(self, UpdateTransactionActivity.class));
        } else {

            // Only balance payments (1 and 10) use the password; other payType values fall through
            // with no action.
            if (payType == 1 || payType == 10) {
                if (AppContext.getUserInfo() == null) {
                    mPopupWindowsBuy.dismiss();
                    showToast("用户信息异常");
                    setInputTextEmpty();
                } else {
                    if (TextUtils.isEmpty(SharePreferencesUtil
                            .getPayStatus(self))) {
                        showToast("用户信息异常");
                        setInputTextEmpty();
                        mPopupWindowsBuy.dismiss();
                    } else {
                        if (SharePreferencesUtil.getPayStatus(self)
                                .equals("1")) {
                            showProgressDialog("正在提交订单");
                            if (mHttpClient == null) {
                                mHttpClient = new AppHttpClient();
                            }
                            JSONObject jb = new JSONObject();
                            try {
                                jb.put("userId", AppContext.getUserInfo()
                                        .getUserId());
                                jb.put("token", AppContext.getUserToken());
                                jb.put("id", mOrderId);
                                // paymentType is sent as an int here, while makeOrder sends it as
                                // a string.
                                jb.put("paymentType", payType);
                                jb.put("phone", SharePreferencesUtil
                                        .getLoginPhone(getApplicationContext()));
                                jb.put("password", mInputPayPass);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHttpClient.postData2("order/payment.html", jb,
                                    new AppAjaxCallback.onResultListener() {

                                        @Override
                                        public void onResult(String data,
                                                             String msg, int errorCode) {
                                            cancelProgressDialog();
                                            // On success, a bundle with cashbackStatus 1 goes to
                                            // OrderSuccessfulActivity with INTENT_TYPE 0. Any
                                            // other bundle opens NormalWebViewActivity with a
                                            // fixed page and the order id.
                                            if (mCourseStatus == 1) {
                                                Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                                intent.putExtra("INTENT_NAME", courseName);
                                                intent.putExtra("INTENT_PRICE", payPrice);
                                                intent.putExtra("INTENT_TYPE", 0);
                                                intent.putExtra("INTENT_ID", 1);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent();
                                                intent.setClass(self, NormalWebViewActivity.class);
                                                intent.putExtra("INTENT_NAME", "推广使者");
                                                intent.putExtra("INTENT_ID",
                                                        "https://shop.example/user/getUserAgentInfoPage.html");
                                                intent.putExtra("INTENT_ORDER_ID", mOrderId);
                                                startActivity(intent);
                                            }
                                            // The checkout screen closes after either destination
                                            // is started.
                                            mPopupWindowsBuy.dismiss();
                                            finish();
                                        }

                                        @Override
                                        public void onError(String msg,
                                                            int errorCode) {
                                            // Failure also goes to OrderSuccessfulActivity, with
                                            // the server message as the name and INTENT_ID 0, and
                                            // then closes this screen.
                                            cancelProgressDialog();
                                            Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                            intent.putExtra("INTENT_NAME", msg);
                                            intent.putExtra("INTENT_PRICE", payPrice);
                                            intent.putExtra("INTENT_TYPE", 0);
                                            intent.putExtra("INTENT_ID", 0);
                                            startActivity(intent);
                                            mPopupWindowsBuy.dismiss();
                                            finish();
                                        }
                                    });
                        } else {
                            showToast("请先设置交易密码");
                            setInputTextEmpty();
                            mPopupWindowsBuy.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(self, UpdateTransactionActivity.class);
                            intent.putExtra("INTENT_TYPE", 1);
                            startActivityForResult(intent, 7106);
                        }
                    }
                }
            }
        }

    }

    private void aliPay() { //支付宝支付

    }

    /**
     * Copies the WeChat prepay fields from mWxPay into a PayReq and sends it through
     * AppContext.WX_API. Nothing is sent when the reply could not be parsed into mWxPay.
     */
    private void wechatPay() { //微信支付
        if (mWxPay != null) {
            if (mReq == null)
                mReq = new PayReq();
            mReq.appId = mWxPay.getAppid();
            mReq.partnerId = mWxPay.getPartnerid();
            mReq.prepayId = mWxPay.getPrepayid();
            mReq.nonceStr = mWxPay.getNoncestr();
            mReq.timeStamp = mWxPay.getTimestamp();
            // "Sign=WXPay" is the fixed package value that the WeChat app-pay request expects.
            mReq.packageValue = "Sign=WXPay";
            mReq.sign = mWxPay.getPaySign();
            mReq.extData = "app data";
            IWXAPI WXapi = AppContext.WX_API;
            // Set before sendReq so that the onResume following the return from WeChat evaluates
            // the outcome.
            isPay = true;
            WXapi.sendReq(mReq);
        }
    }

    /**
     * Acts only after a WeChat hand-off, and reads AppContext.IS_PAY_OK to choose the result
     * screen. Both outcomes finish this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPay) {
            isPay = false;
            if (AppContext.IS_PAY_OK) {
                // 成功
                if (mCourseStatus == 1) {
                    Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                    intent.putExtra("INTENT_NAME", courseName);
                    intent.putExtra("INTENT_PRICE", payPrice);
                    intent.putExtra("INTENT_TYPE", 2);
                    intent.putExtra("INTENT_ID", 1);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(self, NormalWebViewActivity.class);
                    intent.putExtra("INTENT_NAME", "推广使者");
                    intent.putExtra("INTENT_ID", "https://shop.example/user/getUserAgentInfoPage.html");
                    intent.putExtra("INTENT_ORDER_ID", mOrderId);
                    startActivity(intent);

                }
                finish();
            } else {
                // A failed or cancelled payment shows "支付失败" with INTENT_ID 0.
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
     * Inflates the full-screen password keypad, rebinds tv1 to tv6, wires keys 0 to 9 plus delete
     * (-1) to PayTvClickListener, and writes payPrice into the price label.
     */
    private void initBuyPopupWindows() {
        View popWindView = getLayoutInflater()
                .inflate(R.layout.view_pay, null);
        TextView price = popWindView.findViewById(R.id.price);


        tv1 = popWindView
                .findViewById(R.id.et1);
        tv2 = popWindView
                .findViewById(R.id.et2);
        tv3 = popWindView
                .findViewById(R.id.et3);
        tv4 = popWindView
                .findViewById(R.id.et4);
        tv5 = popWindView
                .findViewById(R.id.et5);
        tv6 = popWindView
                .findViewById(R.id.et6);
        TextView num0 = popWindView
                .findViewById(R.id.num0);
        TextView num1 = popWindView
                .findViewById(R.id.num1);
        TextView num2 = popWindView
                .findViewById(R.id.num2);
        TextView num3 = popWindView
                .findViewById(R.id.num3);
        TextView num4 = popWindView
                .findViewById(R.id.num4);
        TextView num5 = popWindView
                .findViewById(R.id.num5);
        TextView num6 = popWindView
                .findViewById(R.id.num6);
        TextView num7 = popWindView
                .findViewById(R.id.num7);
        TextView num8 = popWindView
                .findViewById(R.id.num8);
        TextView num9 = popWindView
                .findViewById(R.id.num9);
        ImageView numDelete = popWindView
                .findViewById(R.id.num_delete);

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

        // The formatted amount is parsed back into a Double, so the label shows Double's own text
        // form of that number.
        price.setText("¥" + Double.valueOf(NumberUtil.doubleToString(payPrice)));


        // Passing true as the last argument makes the popup focusable, so it receives key and
        // touch input while it is shown.
        mPopupWindowsBuy = new PopupWindow(popWindView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置PopupWindow可触摸
        mPopupWindowsBuy.setTouchable(true);
        // 设置非PopupWindow区域可触摸
        mPopupWindowsBuy.setOutsideTouchable(true);
        mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
//        PopupWindow会默认创建一个背景，导致PopupWindow无法全屏展示。要让其展示全屏，需让其background为null（或者透明），进而让整个window不显示。

        mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
        // The interceptor returns false, so touches continue to the popup's normal handling.
        mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

    }

    /**
     * Removes this activity from SysApplication's list, matching the addActivity call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(self);
    }

    /**
     * Clears only the six cells; callers reset mInputPayPass themselves when needed.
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
     * Keypad key handler. position holds the digit 0 to 9 or -1 for delete, and it edits the
     * shared mInputPayPass before redrawing the masked cells.
     */
    public class PayTvClickListener implements View.OnClickListener {
        int position;

        public PayTvClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (position != -1) {

                // The first digit starts a new string.
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                    mInputPayPass = mInputPayPass + position;
                } else {
                    // Example: after "12345", pressing 6 makes "123456" and calls pay(). Once six
                    // digits are held, further digits are ignored until delete is pressed.
                    if (mInputPayPass.length() < 5) {
                        mInputPayPass = mInputPayPass + position;
                    } else if (mInputPayPass.length() == 5) {
                        mInputPayPass = mInputPayPass + position;
                        pay();
                    }
                }
            } else {
                // Delete on an empty string does nothing; otherwise it drops the last digit.
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                } else {
                    mInputPayPass = mInputPayPass.substring(0,
                            mInputPayPass.length() - 1);
                }

            }

            // Redraws from scratch by clearing all cells and then starring the first numLength
            // cells, so "1234" shows four stars.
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
                        default:
                            break;
                    }
                }
            } else {
                // After the last digit is deleted, only the first cell could still hold a star,
                // and this clears it.
                tv1.setText("");
            }

        }

    }

    /**
     * Overridden with an empty body and no super call, so this activity adds nothing to outState.
     * After recreation, onCreate reads everything again from DataHolder2 and the server.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
