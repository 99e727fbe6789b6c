/*
 * Shows the checkout screen for a course bundle taken from DataHolder2. The user picks a payment
 * row and a delivery address, then the screen creates the order on the server and completes
 * payment. onCreate must run initView before initData and getData, because initView copies the
 * bundle id and prices into the fields those two read. getData loads the saved address and account
 * balance and picks a default payType. makeOrder posts the order; for a balance payment it opens a
 * six-digit password popup whose keypad drives pay(), and for WeChat it sends a pay request whose
 * outcome onResume picks up through isPay. addressId, payType, mOrderId and mInputPayPass carry
 * state between these steps.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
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

/**
 * 礼包订单详情
 */
public class BaoOrderPlaceActivity extends BaseActivity {

    private LinearLayout llAccount, llAalipay, llWeChat, llGoodsDetail, llAddressAll, llAddressDetail;
    private RelativeLayout mViewTitleBar;
    private ImageView imgAccountSelect, imgAlipaySelect, imgWeChatSelect;
    private TextView tvAccountTip,tvOrderPrice,tvOrderPriceReduce,tvAddressName, tvAddressPhone,tvAddressDetail, tvNoAddress, tvPay, tvPayPrice;

    /**
     * Request code for AddressCenterActivity; onActivityResult reads the chosen address only when
     * this code comes back.
     */
    private final int INTO_ADDRESS = 222;                   //进入地址页面标识
    private String courseLogo,courseId,courseName,mOrderId;          //课程相关
    private String addressId;                               //地址id
    /**
     * payPrice starts equal to courseRealPrice in initView; couponPrice holds mCourse.getPrice(),
     * and its difference from courseRealPrice is the reduction shown on screen.
     */
    private double payPrice,couponPrice;
    private Double courseRealPrice,coursePrice;                //价格
    /**
     * payType is 1 at start, and getData changes it to 2 when the balance is too small; FROM_TYPE
     * 1 makes makeOrder add a counterId from the launching intent.
     */
    private int payType = 1,isIncludeTextBook,FROM_TYPE = 0;//支付类型标识 0支付宝 1余额 2微信支付; 是否包含教材 0不包含 1包含; 进入页面来源标识
    private String couponId;                                //可用优惠卷ID
    /**
     * Response of the orderDataInit request; only its address, balance, name and image fields are
     * read.
     */
    private JSONObject orderData;                           //下订单页面数据
    private WxPay mWxPay;                                   //微信支付相关
    private PayReq mReq;                                    //微信支付参数
    private PopupWindow mPopupWindowsBuy;
    /**
     * The six password cells of the pay popup; initBuyPopupWindows rebinds them each time it
     * builds a new popup, so they always point at the current popup.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6;

    private BaoCourse mCourse;
    /**
     * Set just before the WeChat request is sent, so that only the first onResume after that
     * attempt acts on the payment result.
     */
    private boolean isPay = false;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_order_place);
        SysApplication.getInstance().addActivity(self);
        // mCourse must be non-null here, because initView and initData dereference it right away.
        mCourse = (BaoCourse) DataHolder2.getInstance().retrieve("INTENT_ID");
        initView();
        initData();
        getData();
        initBuyPopupWindows();
    }

    /**
     * Sends the course id, user token, user id and bundle price to the order-init endpoint and
     * fills the address and payment rows from the reply. AppContext.getUserInfo() must be non-null
     * here, since its user id is read unconditionally.
     */
    private void getData(){
        JSONObject jb = new JSONObject();
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        // A JSONException while filling the request is only printed, and the request is still sent
        // with whatever keys were added.
        try {
            jb.put("courseId", courseId);
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            // courseRealPrice is a boxed Double, so a price of 149 is sent as the string "149.0".
            jb.put("orderAmount", String.valueOf(courseRealPrice));
            jb.put("courseType", String.valueOf(2));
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
                    // optString returns an empty string when addressId is missing, so a reply
                    // without an address shows the "no address" hint and leaves addressId empty,
                    // which makeOrder later refuses.
                    if(TextUtils.isEmpty(orderData.optString("addressId"))){
                        llAddressDetail.setVisibility(View.GONE);
                        tvNoAddress.setVisibility(View.VISIBLE);
                    }else{
                        llAddressDetail.setVisibility(View.VISIBLE);
                        tvNoAddress.setVisibility(View.GONE);
                        tvAddressName.setText("收货人:" + orderData.optString("addressName"));
                        tvAddressPhone.setText(orderData.optString("addressPhone"));
                        tvAddressDetail.setText("收货地址:" + orderData.optString("addressProvince") + orderData.optString("addressCity") + orderData.optString("addressArea") + orderData.optString("addressInfo") + orderData.optString("addressHouse") );
                    }
                    // Example: price 149 and accBalance 50 give 149 > 50, so the balance row is
                    // made unclickable, its tip shows and WeChat becomes the default (payType 2).
                    // A missing accBalance yields NaN from optDouble, the comparison is false, and
                    // the balance row stays selected.
                    if (courseRealPrice > orderData.optDouble("accBalance")) {
                        llAccount.setClickable(false);
                        tvAccountTip.setVisibility(View.VISIBLE);
                        imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_selected);
                        payType = 2;
                    } else {
                        llAccount.setClickable(true);
                        tvAccountTip.setVisibility(View.INVISIBLE);
                        imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
                        imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
                        payType = 1;
                    }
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
                // Error 100001 offers a dialog: the left button exits the whole app through
                // SysApplication, and the right button opens CodeLoginActivity for result 7001. Any
                // other error code is silently ignored here.
                if(errorCode == 100001){
                    final UpdateDialog dialog = AppContext.initDialog(self);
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
     * Binds views and click listeners, then copies the bundle id and prices from mCourse into the
     * fields used by initData, getData and makeOrder.
     */
    private void initView() {
        mInflater = LayoutInflater.from(self);
        llAccount = findViewById(R.id.ll_account);
        imgAccountSelect = findViewById(R.id.img_account_select);
        tvAccountTip = findViewById(R.id.tv_account_tip);
        llAalipay = findViewById(R.id.ll_alipay);
        imgAlipaySelect = findViewById(R.id.img_alipay_select);
        llWeChat = findViewById(R.id.ll_we_chat);
        imgWeChatSelect = findViewById(R.id.img_we_chat_select);
        tvOrderPrice = findViewById(R.id.tv_order_price);
        tvOrderPriceReduce = findViewById(R.id.tv_order_price_reduce);
        llAddressAll = findViewById(R.id.ll_address_all);
        llAddressDetail = findViewById(R.id.ll_address_detail);
        tvAddressName = findViewById(R.id.tv_address_name);
        tvAddressPhone = findViewById(R.id.tv_address_phone);
        tvAddressDetail = findViewById(R.id.tv_address_detail);
        tvNoAddress = findViewById(R.id.tv_no_address);
        tvPay = findViewById(R.id.tv_pay);
        tvPayPrice = findViewById(R.id.tv_pay_price);
        mViewTitleBar =   findViewById(R.id.view_base_title_bar);
        llGoodsDetail = findViewById(R.id.ll_goods_detail);

        tvPay.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llAalipay.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llAddressAll.setOnClickListener(this);

        setBack();
        setTitleText("订单详情");
        FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
        courseId=   mCourse.getBundleId();
        couponPrice = mCourse.getPrice();
        courseRealPrice = mCourse.getBundlePrice();
        // The bundle is always treated as including a textbook, so the address row is shown and
        // addressId is always sent with the order.
        isIncludeTextBook = 1;
        payPrice = courseRealPrice;
        // Example: list price 199 and bundle price 149 show a reduction of 50, formatted by
        // NumberUtil; equal prices hide the reduction line.
        if (couponPrice - courseRealPrice == 0) {
            tvOrderPriceReduce.setVisibility(View.GONE);
        } else {
            tvOrderPriceReduce.setVisibility(View.VISIBLE);
            tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(couponPrice - courseRealPrice));
        }
    }

    /**
     * Shows the order and pay totals and inflates one row per course in the bundle with its image,
     * price and lesson count.
     */
    private void initData(){
        tvOrderPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));
        if (isIncludeTextBook == 1) {
            llAddressAll.setVisibility(View.VISIBLE);
        } else {
            llAddressAll.setVisibility(View.GONE);
        }
        tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥" + NumberUtil.doubleToString(courseRealPrice) + "</font>"));
        // Old rows are cleared first, so calling this again does not duplicate the course list.
        llGoodsDetail.removeAllViews();
        List<BaoCourse.CourseList> courseList = mCourse.getCourseList();
        for(int i=0;i<courseList.size();i++){
            View view = mInflater.inflate(R.layout.item_bao_goods_detail, null);
            BaoCourse.CourseList item = courseList.get(i);
            ImageView imgGoodsPic = view.findViewById(R.id.img_goods_pic);
            TextView tvGoodsName = view.findViewById(R.id.tv_goods_name);
            TextView tvGoodsPrice = view.findViewById(R.id.tv_goods_price);
            TextView tvGoodsNum = view.findViewById(R.id.tv_lesson_num);

            AppContext.displayHeaderImage(imgGoodsPic,item.getImg());
            // A sale price of exactly 0 shows the free label instead of a formatted amount.
            if(item.getSalePrice() == 0){
                tvGoodsPrice.setText("免费");
            }else{
                tvGoodsPrice.setText("¥"+ NumberUtil.doubleToString(item.getSalePrice()));
            }
            tvGoodsName.setText(item.getCourseName());
            // getLesson() must be non-null for every course, since its size is used as the lesson
            // count.
            tvGoodsNum.setText("共" + String.valueOf(item.getLesson().size()) + "节课");
            llGoodsDetail.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; only this screen's ids are matched below.
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_account:           //余额
                // The three payment rows only set payType and the check icons; nothing is sent
                // until tv_pay calls makeOrder.
                payType = 1;
                orderClickStatus(true, false, false);
                break;
            case R.id.ll_alipay:            //支付宝
                payType = 0;
                orderClickStatus(false, true, false);
                break;
            case R.id.ll_we_chat:           //微信
                payType = 2;
                orderClickStatus(false, false, true);
                break;
            case R.id.ll_address_all:       //选择地址
                intent = new Intent(self, AddressCenterActivity.class);
                intent.putExtra("INTENT_ID", 1);
                startActivityForResult(intent, INTO_ADDRESS);
                break;
            case R.id.tv_pay:               //确认支付
                makeOrder();
                break;
            default:

                break;
        }
    }

    /**
     * Exactly one of the flags is passed as true by onClick, so one check icon is selected and the
     * other two are cleared.
     */
    private void orderClickStatus(boolean isAccount, boolean isAlipay, boolean isWeChat) {
        if (isAccount) {
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgAccountSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (isAlipay) {
            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgAlipaySelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
        if (isWeChat) {
            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_selected);
        } else {
            imgWeChatSelect.setImageResource(R.mipmap.ic_order_place_un_select);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any non-null data returned for INTO_ADDRESS replaces the
        // shown address and addressId.
        switch (requestCode) {
            case INTO_ADDRESS:               //从收货地址页面跳转回来时数据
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
     * Refuses to continue while addressId is empty. Otherwise it posts the order and, once the
     * server returns an orderId, branches on payType to the matching payment step. It relies on
     * mHttpClient having been created by getData.
     */
    private void makeOrder() {
        JSONObject json = new JSONObject();
        if (TextUtils.isEmpty(addressId)) {
            showToast("请添加地址");
        } else {
            try {
                json.put("token", AppContext.getUserToken());
                json.put("courseId", courseId);
                json.put("payAmount", String.valueOf(payPrice));
                json.put("orderAmount", String.valueOf(courseRealPrice));
                json.put("couponAmount", String.valueOf(couponPrice));
                if (couponPrice > 0 && !TextUtils.isEmpty(couponId)) {
                    json.put("userMarketingId", couponId);
                }
                // A later paymentType put replaces this value, so the request carries the selected
                // payType.
                json.put("paymentType", String.valueOf(1));
                json.put("orderType", String.valueOf(6));
                if (isIncludeTextBook == 1) {
                    json.put("addressId", addressId);
                }
                if (FROM_TYPE == 1) {
                    json.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
                }
                json.put("paymentType", String.valueOf(payType));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("正在加载数据");
            // postData2 receives this path without a leading slash, unlike the
            // "/order/orderDataInit.html" path used by getData.
            mHttpClient.postData2("order/saveOrder.html", json, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    cancelProgressDialog();
                    try {
                        // getString throws when orderId is absent; the catch below then skips
                        // every payment step and mOrderId keeps its old value.
                        String orderId = new JSONObject(data).getString("orderId");
                        mOrderId = orderId;
                        switch (payType) {
                            case 0:
                                aliPay();
                                break;
                            case 1:
                                // A balance payment of 0 needs no password and goes straight to
                                // OrderSuccessfulActivity.
                                if (payPrice == 0) {
                                    Intent intent = new Intent(self, OrderSuccessfulActivity.class);
                                    intent.putExtra("INTENT_NAME", courseName);
                                    intent.putExtra("INTENT_PRICE", 0);
                                    intent.putExtra("INTENT_TYPE", 8);
                                    intent.putExtra("INTENT_ID", 1);
                                    startActivityForResult(intent, 7111);
                                } else {
                                    // The popup is rebuilt so its price reflects the current
                                    // payPrice. The new cells are cleared and the typed digits
                                    // reset before the popup drops below the title bar.
                                    initBuyPopupWindows();
                                    setInputTextEmpty();
                                    mInputPayPass = "";
                                    mPopupWindowsBuy.showAsDropDown(mViewTitleBar);
                                }
                                break;
                            case 2:
                                // For WeChat, the same reply body is parsed as WxPay to get the
                                // prepay fields for wechatPay.
                                mWxPay = JsonUtils.parse(data, WxPay.class);
                                wechatPay();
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
                        final UpdateDialog dialog = AppContext.initDialog(self);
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
                    // Every order error also clears the password cells and dismisses the pay
                    // popup.
                    setInputTextEmpty();
                    mPopupWindowsBuy.dismiss();
                }
            });
        }
    }

    /**
     * Called by the keypad once six digits are typed. It checks the stored pay status before
     * submitting a balance payment with the password. An empty status sends the user to login only
     * when AppContext.isUserLogin is -1; any status other than "1" opens BindingPhoneActivity.
     */
    private void pay(){
        String status = SharePreferencesUtil.getPayStatus(self);
        if (TextUtils.isEmpty(status)) {
            if (AppContext.isUserLogin == -1) {
                startActivityForResult(new Intent(self, CodeLoginActivity.class), 7001);
            } else {
                showToast("用户信息异常");
                setInputTextEmpty();
                mPopupWindowsBuy.dismiss();
            }
        } else if (!status.equals("1")) {
            startActivity(new Intent(self, BindingPhoneActivity.class));
        } else {
            // Only balance payments (payType 1) are submitted here; other pay types fall through
            // with no action.
            if (payType == 1) {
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
                        // A status that is not "1" at this point clears the input and opens
                        // UpdateTransactionActivity for result 7106.
                        if (!SharePreferencesUtil.getPayStatus(self).equals("1")) {
                            showToast("请先设置交易密码");
                            setInputTextEmpty();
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
                            JSONObject jb = new JSONObject();
                            try {
                                jb.put("userId", AppContext.getUserInfo().getUserId());
                                jb.put("token", AppContext.getUserToken());
                                // mOrderId comes from the saveOrder reply in makeOrder, which must
                                // have succeeded before the popup could be shown.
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
                                    cancelProgressDialog();
                                    mPopupWindowsBuy.dismiss();
                                    // On failure, the server message is passed to
                                    // OrderSuccessfulActivity as its name extra, with INTENT_TYPE
                                    // 0, and this screen finishes.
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

    //以下是在线支付方式相关方法
    private void aliPay() {
    }

    /**
     * Copies the prepay fields from mWxPay into a reused PayReq and sends it through
     * AppContext.WX_API. A null mWxPay sends nothing and leaves isPay false.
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
            // Fixed package value the WeChat app-pay request expects, unlike the other fields,
            // which come from the server.
            mReq.packageValue = "Sign=WXPay";
            mReq.sign = mWxPay.getPaySign();
            mReq.extData = "app data";
            // isPay is set before sendReq so the onResume that follows the return from WeChat
            // handles the result.
            isPay = true;
            AppContext.WX_API.sendReq(mReq);
        }
    }

    /**
     * After a WeChat attempt, reads the shared AppContext.IS_PAY_OK flag once. It opens the web
     * page with the order id on success or OrderSuccessfulActivity with INTENT_TYPE 2 on failure,
     * and finishes either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPay) {
            // Cleared first so later resumes, for example returning from another screen, do not
            // repeat the navigation.
            isPay = false;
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

    /**
     * Builds a new full-screen, focusable password popup. Each keypad key gets a
     * PayTvClickListener with its digit, and delete gets -1. Calling it again replaces
     * mPopupWindowsBuy and tv1 to tv6.
     */
    private void initBuyPopupWindows() {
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
        // The formatted price is parsed back into a Double, so the popup shows Double's string
        // form; for example, a formatted "149.00" appears as 149.0.
        price.setText("¥" + Double.valueOf(NumberUtil.doubleToString(payPrice)));
        mPopupWindowsBuy = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindowsBuy.setTouchable(true);
        // With a background drawable set, a tap outside the content dismisses the popup.
        mPopupWindowsBuy.setOutsideTouchable(true);
        mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
        // Returning false lets every touch reach the popup's own views unchanged.
        mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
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
     * Clears all six password cells; it only touches views, so callers that need a fresh password
     * also reset mInputPayPass.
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
     * Digits typed so far on the keypad, at most six; makeOrder resets it before showing the
     * popup.
     */
    private String mInputPayPass = "";

    /**
     * super is not called, so no view state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Keypad key handler: position is the digit 0 to 9, or -1 for delete. It updates mInputPayPass
     * and redraws the masked cells.
     */
    public class PayTvClickListener implements View.OnClickListener {

        int position;

        public PayTvClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position != -1) {
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                    mInputPayPass = mInputPayPass + position;
                } else {
                    // Example: with "12345" typed, pressing 6 makes "123456" and calls pay(). With
                    // six digits already typed, neither branch matches, so further digits are
                    // ignored until a delete.
                    if (mInputPayPass.length() < 5) {
                        mInputPayPass = mInputPayPass + position;
                    } else if (mInputPayPass.length() == 5) {
                        mInputPayPass = mInputPayPass + position;
                        pay();
                    }
                }
            } else {
                if (TextUtils.isEmpty(mInputPayPass)) {
                    mInputPayPass = "";
                } else {
                    // Delete drops the last digit, so "1234" becomes "123"; on empty input it does
                    // nothing.
                    mInputPayPass = mInputPayPass.substring(0, mInputPayPass.length() - 1);
                }
            }
            if (!TextUtils.isEmpty(mInputPayPass)) {
                int numLength = mInputPayPass.length();
                // All cells are cleared before redrawing, so after a delete the cell for the
                // removed digit is blank and the first numLength cells show a star.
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
                // Empty input after a delete only needs the first cell cleared, since the others
                // were already cleared by the last redraw.
                tv1.setText("");
            }
        }
    }

}
