/*
 * Shows an order confirmation screen for buying a course. It reads the course id, prices and
 * lesson selection from the launching intent, then posts to the order init endpoint to fill in the
 * address, coupon count, image and name, and picks a default payment type by comparing the price
 * with the account balance. Coupon and address picks come back through onActivityResult and update
 * payPrice and addressId. Tapping pay posts saveOrder, whose callback either shows a six-digit
 * password keypad popup that calls pay() on the sixth digit, or sends a WeChat payment request
 * whose outcome onResume reads through the isPay flag.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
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
 * 确认订单页
 */
public class OrderPlaceActivity2 extends BaseActivity {

	private ImageView imgGoodsPic;
	private TextView tvGoodsName, tvGoodsPrice, tvOrderPrice, tvOrderPriceReduce;
	private LinearLayout llCoupon, llAddressAll, llAddressDetail;
	private TextView tvCoupon, tvAddressName, tvAddressPhone, tvAddressDetail, tvNoAddress,tvLessionNum;
	private TextView tvPayPrice, tvPay, tvCouponNum;
	/**
	 * Starts empty but is overwritten by the intent extra in initView, which is null when the
	 * extra is absent, so initData checks it with TextUtils.isEmpty.
	 */
	private String courseId,lessionIds="";
	/**
	 * Set from intent extras defaulting to 0.0, so both are non-null after initView;
	 * courseRealPrice is the price before any coupon.
	 */
	private Double coursePrice, courseRealPrice;
	/**
	 * Request codes that let onActivityResult tell a coupon pick from an address pick.
	 */
	private final int INTO_COUPON = 111,INTO_ADDRESS=222;
	private String couponId, addressId;
	private String mOrderId;
	/**
	 * Sent as paymentType: 0 takes the Alipay branch, 1 is account balance, 2 is WeChat;
	 * recomputed from the balance after init and after each coupon pick.
	 */
	private int payType = 1;
	private double couponPrice = 0;
	/**
	 * Copied from the INTENT_TYPE extra; when 1, makeOrder adds a counterId from the
	 * INTENT_DISTRBUTION extra.
	 */
	private int FROM_TYPE = 0;
	private int selectLength ,lessionsCount=0;
	private PopupWindow mPopupWindowsBuy;
	private RelativeLayout mViewTitleBar;
	/**
	 * Set just before the WeChat request is sent so that the next onResume knows to read the
	 * payment result.
	 */
	private boolean isPay = false;
	private WxPay mWxPay;
	private PayReq mReq;
	/**
	 * The six digit slots of the password popup, replaced each time initBuyPopupWindows inflates a
	 * new view.
	 */
	TextView tv1,tv2,tv3,tv4,tv5,tv6;
	/**
	 * Digits typed on the popup keypad so far, at most six.
	 */
	private String mInputPayPass = "";
	private String courseLogo, courseName;
	/**
	 * Amount actually charged: starts equal to courseRealPrice, is lowered by a coupon and is
	 * clamped at 0.
	 */
	private double payPrice;
	private String venderId; //经销商ID
	private int courseType,isIncludeTextBook; //课程类型
	/**
	 * Response of the order init call; stays null until it arrives, so readers check for null.
	 */
	private JSONObject orderData;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_place);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Sizes the window to the screen minus 100 px in width and 60 px in height, e.g. a
		// 1080x1920 screen gives 980x1860.
		getWindow().setLayout(dm.widthPixels - 100, dm.heightPixels - 60);
		// Registers with the app-wide activity list so exit() from the login-expired dialog can
		// close this screen; onDestroy removes it again.
		SysApplication.getInstance().addActivity(self);

		// Order matters: initView loads the intent into the fields that initData and getData read,
		// and initBuyPopupWindows creates tv1..tv6 and mPopupWindowsBuy before any callback clears
		// or dismisses them.
		initView();
		initData();
		getData();
		initBuyPopupWindows();
	}

	private void getData(){
		JSONObject jb = new JSONObject();

		// Created lazily here; makeOrder uses this client without its own null check, so getData
		// has to run first.
		if(mHttpClient == null){
			mHttpClient = new AppHttpClient();
		}

		try {
			jb.put("courseId",courseId);
			jb.put("token", AppContext.getUserToken());
			jb.put("userId", AppContext.getUserInfo().getUserId());
			// Numbers are sent as strings, e.g. a price of 99 is sent as "99.0".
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
					// A body that is not a JSON object throws JSONException, which is only
					// printed, so the views keep their initial state.
					orderData = new JSONObject(data);
					// optString gives "" for a missing key, so both a missing and an empty
					// addressId show the no-address prompt.
					if(TextUtils.isEmpty(orderData.optString("addressId"))){
						llAddressDetail.setVisibility(View.GONE);
						tvNoAddress.setVisibility(View.VISIBLE);
					}else{
						llAddressDetail.setVisibility(View.VISIBLE);
						tvNoAddress.setVisibility(View.GONE);
						tvAddressName.setText("收货人:"+orderData.optString("addressName"));
						tvAddressPhone.setText(orderData.optString("addressPhone"));
						tvAddressDetail.setText("收货地址:"+orderData.optString("addressProvince")+orderData.optString("addressCity")
						+orderData.optString("addressArea")+orderData.optString("addressInfo")+orderData.optString("addressHouse"));
					}
					// optDouble returns NaN when accBalance is missing and any comparison with NaN
					// is false, so payType falls back to 1. E.g. price 99 with balance 50 picks 2;
					// balance 120 picks 1.
					if(courseRealPrice > orderData.optDouble("accBalance")){
						payType = 2;
					}else{
						payType = 1;
					}
					if(orderData.optInt("marketingCount") == 0){ //优惠券个数
						tvCouponNum.setText("暂无可用优惠券");
						tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_cc));
					}else{
						tvCouponNum.setText(orderData.optInt("marketingCount") + "张可用");
						tvCouponNum.setBackground(ContextCompat.getDrawable(self, R.drawable.bg_round_3_blue));
					}
					courseLogo = orderData.optString("courseImgUrl");
					courseName = orderData.optString("courseName");
					// Empty when the user has no saved address; makeOrder sends it only for
					// courses that include a textbook.
					addressId = orderData.optString("addressId");
					AppContext.displayImage(imgGoodsPic, courseLogo);
					tvGoodsName.setText(courseName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg, int errorCode) {
				cancelProgressDialog();
				// Other error codes are ignored here, while makeOrder shows them as a toast.
				if (errorCode == 100001) {
					//登录过期
					UpdateDialog dialog = AppContext.initDialog(self);
					dialog.setCallback(new UpdateDialog.Callback() {
						@Override
						public void leftCallBack() {
							// Left button closes every registered activity; right button opens the
							// code login screen.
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

	private void initView(){
		imgGoodsPic = (ImageView) findViewById(R.id.img_goods_pic);
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
		tvOrderPriceReduce = (TextView)findViewById(R.id.tv_order_price_reduce);

		llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
		tvCoupon = (TextView) findViewById(R.id.tv_coupon);
		tvCouponNum = (TextView) findViewById(R.id.tv_coupon_num);

		llAddressAll = (LinearLayout) findViewById(R.id.ll_address_all);
		llAddressDetail = (LinearLayout) findViewById(R.id.ll_address_detail);
		tvAddressName = (TextView) findViewById(R.id.tv_address_name);
		tvAddressPhone = (TextView) findViewById(R.id.tv_address_phone);
		tvAddressDetail = (TextView) findViewById(R.id.tv_address_detail);
		tvNoAddress = (TextView) findViewById(R.id.tv_no_address);

		tvLessionNum= (TextView)findViewById(R.id.tv_lession_num);
		tvPay = (TextView) findViewById(R.id.tv_pay);
		tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
		mViewTitleBar = (RelativeLayout) findViewById(R.id.view_base_title_bar);

		// The activity itself handles these clicks in onClick.
		tvPay.setOnClickListener(this);
		llCoupon.setOnClickListener(this);
		llAddressDetail.setOnClickListener(this);
		tvNoAddress.setOnClickListener(this);
		setBack();
		setTitleText("订单详情");

		courseId = getIntent().getStringExtra("courseId");
		coursePrice = getIntent().getDoubleExtra("coursePrice", 0.0);
		courseRealPrice = getIntent().getDoubleExtra("courseRealPrice", 0.0);
		selectLength = getIntent().getIntExtra("selectLength",0);
		// Comma-separated ids when several lessons are chosen; sent unchanged as courseLessonIds
		// in makeOrder.
		lessionIds= getIntent().getStringExtra("lessionId");
		lessionsCount = getIntent().getIntExtra("lessionsCount",0);
		// Defaults to 10 when absent; forwarded to the coupon picker as INTENT_TYPE.
		courseType = getIntent().getIntExtra("courseType",10);
		venderId = getIntent().getStringExtra("venderId");
		isIncludeTextBook = getIntent().getIntExtra("isIncludeTextBook",0);

		FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
		// Until a coupon is picked, the amount to pay equals the real price.
		payPrice = courseRealPrice;

	}

	private void initData() {
		tvLessionNum.setText("(共"+selectLength+"节课)");
		tvGoodsPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));
		tvOrderPrice.setText("¥" + NumberUtil.doubleToString(courseRealPrice));

		//判断课程的筛选类型
		int filterType = 1;
		// filterType 1 means the whole course is selected, so the discount is shown; 0 shows
		// ¥0.00. Empty ids give 0; "a,b,c" with lessionsCount 3 gives 1 and with 5 gives 0; a
		// single id counts as whole only when lessionsCount is 1.
		if (TextUtils.isEmpty(lessionIds)) {
			filterType = 0;
		} else if (lessionIds.contains(",") ) {
			if (lessionIds.split(",").length==lessionsCount){
				filterType=1;
			}else {
				filterType=0;
			}
		} else if (!lessionIds.contains(",")) {
			if (lessionsCount==1){
				filterType=1;
			}else {
				filterType=0;
			}
		} if (filterType == 0) { //不显示优惠金额
			tvOrderPriceReduce.setText("¥0.00");
		} else {
			// E.g. coursePrice 120 and courseRealPrice 99 show a discount of 21, formatted by
			// NumberUtil.
			tvOrderPriceReduce.setText("¥" + NumberUtil.doubleToString(coursePrice - courseRealPrice));
		}
		// Re-applies the comma-separated rule from above, so for such ids it sets the same text
		// again.
		if (!TextUtils.isEmpty(lessionIds)&&lessionIds.contains(",")){
			if (lessionIds.split(",").length==lessionsCount){
				tvOrderPriceReduce.setText("¥"+NumberUtil.doubleToString(coursePrice-courseRealPrice));
			}else {
				tvOrderPriceReduce.setText("¥0.00");
			}
		}


		// The address block is shown only for courses with a textbook; makeOrder sends addressId
		// under the same condition.
		if (isIncludeTextBook==1){
			llAddressAll.setVisibility(View.VISIBLE);
		}else {
			llAddressAll.setVisibility(View.GONE);
		}
		// Html.fromHtml renders the amount inside a colored font tag.
		tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥" + NumberUtil.doubleToString(courseRealPrice) + "</font>"));

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_coupon:
				intent.setClass(self, MyCouponActivity.class);
				intent.putExtra("INTENT_ID", 1);
				intent.putExtra("INTENT_TYPE",courseType);
				String marketingUserId;
				// orderData is still null if this is tapped before init returns; an empty
				// marketingUserId is then sent.
				if(orderData == null || TextUtils.isEmpty(orderData.optString("courseTheUserId"))){
					marketingUserId = "";
				}else{
					marketingUserId = orderData.optString("courseTheUserId");
				}
				intent.putExtra("startDateStr",String.valueOf(System.currentTimeMillis()));
				intent.putExtra("marketingUserId",marketingUserId);
				// The coupon picker gets the pre-coupon price, so coupons are judged against
				// courseRealPrice.
				intent.putExtra("INTENT_PRICE", NumberUtil.doubleToString(courseRealPrice));
				if(!TextUtils.isEmpty(venderId)){
					intent.putExtra("INTENTN_VENDER", venderId);
				}

				startActivityForResult(intent, INTO_COUPON);
				break;
			// The empty-address prompt and the filled address block open the same picker.
			case R.id.tv_no_address:
			case R.id.ll_address_detail://选择收货地址
				Intent intent1 = new Intent(self, AddressCenterActivity.class);
				intent1.putExtra("INTENT_ID", 1);
				startActivityForResult(intent1, INTO_ADDRESS);
				break;
			case R.id.ll_account:
				// Each case sets the payType code that makeOrder sends and that its callback
				// branches on.
				payType = 1;
				orderClickStatus(true, false, false);
				break;
			case R.id.ll_alipay:
				payType = 0;
				orderClickStatus(false, true, false);
				break;
			case R.id.ll_we_chat:
				payType = 2;
				orderClickStatus(false, false, true);
				break;
			case R.id.tv_pay: //提交订单
				makeOrder();
				break;
		}
	}

	private void orderClickStatus(boolean isAccount, boolean isAlipay, boolean isWeChat){
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the presence of data decides whether a pick is applied; resultCode is not checked.
		switch (requestCode){
			case INTO_COUPON:
				if(data != null){
					// PRICE defaults to 0 when absent.
					couponPrice = data.getDoubleExtra("PRICE", 0);
					tvCoupon.setText("-¥" + NumberUtil.doubleToString(couponPrice));
					couponId = data.getStringExtra("ID");
					tvCouponNum.setVisibility(View.GONE);
				/*
                    * 实付金额为课程价减优惠，结果小于等于0时实付为0
                    * */
					if(courseRealPrice - couponPrice > 0){//优惠前>优惠后
						payPrice = courseRealPrice - couponPrice;
						if(orderData != null && payPrice > orderData.optDouble("accBalance")){//实际支付大于余额
							payType = 2;
						}else{
							payType = 1;
						}
					}else{
						if(couponPrice-courseRealPrice == 0){
							payPrice = courseRealPrice - couponPrice;
						}else{
							payPrice = 0;
						}
						payType = 1;
					}
					tvPayPrice.setText(Html.fromHtml("实付<font color='#f13b21'>¥" + NumberUtil.doubleToString(payPrice) + "</font>"));
				}
				break;
			case INTO_ADDRESS://地址
				if(data != null){
					String phoneNum = data.getStringExtra("PHONE");
					String addr = data.getStringExtra("ADDRESS");
					String name = data.getStringExtra("NAME");
					String id = data.getStringExtra("ADDRESS_ID");
					llAddressDetail.setVisibility(View.VISIBLE);
					tvNoAddress.setVisibility(View.GONE);
					tvAddressName.setText(name);
					tvAddressPhone.setText(phoneNum);
					tvAddressDetail.setText(addr);
					// Replaces the id from init; makeOrder sends it only for textbook courses.
					addressId = id;
				}
				break;
		}
	}

	//提交订单
	private void makeOrder() {
		JSONObject json = new JSONObject();
		try {
			json.put("token", AppContext.getUserToken());
			json.put("courseId", courseId);
			json.put("payAmount", String.valueOf(payPrice));
			json.put("orderAmount", String.valueOf(courseRealPrice));
			json.put("couponAmount", String.valueOf(couponPrice));
			// The coupon id goes out only when a positive coupon amount was applied.
			if(couponPrice > 0 && !TextUtils.isEmpty(couponId)){
				json.put("userMarketingId", couponId);
			}
			// JSONObject.put replaces an existing key, so the later string paymentType overwrites
			// this value.
			json.put("paymentType", 1);
			json.put("courseLessonIds", lessionIds);
			json.put("orderType", 1);
			if (isIncludeTextBook==1){
				json.put("addressId",addressId);
			}
			if(FROM_TYPE == 1){
				json.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
			}
			json.put("paymentType", String.valueOf(payType));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog("正在加载数据");
		// Relies on the client created in getData.
		mHttpClient.postData2("order/saveOrder.html", json, new AppAjaxCallback.onResultListener() {
			@Override
			public void onResult(String data, String msg, int errorCode) {

				cancelProgressDialog();
				try {
					JSONObject jb = new JSONObject(data);
					// getString throws when orderId is missing; the exception is only printed and
					// no payment step starts.
					String orderId = jb.getString("orderId");
					mOrderId = orderId;
					// Branches on the payType chosen before submitting, not on anything in the
					// response.
					switch(payType){
						case 0:
							aliPay();
							break;
						case 1:
						/*
						* 余额支付：提交订单后判断实际支付金额，
						* 若实际支付为0，则直接跳转支付成功页面，
						* 若支付金额大于0，弹出密码框输入交易密码
						* */
							if(payPrice == 0){
								Intent intent1 = new Intent(self, OrderSuccessfulActivity.class);
								intent1.putExtra("INTENT_NAME", courseName);
								intent1.putExtra("INTENT_PRICE", 0);
								intent1.putExtra("INTENT_TYPE", 8);
								intent1.putExtra("INTENT_ID", 1);
								startActivityForResult(intent1, 7111);
							}else{
								// Rebuilds the popup so its price text shows the current payPrice,
								// then clears any earlier input before showing it.
								initBuyPopupWindows();
								setInputTextEmpty();
								mInputPayPass = "";
								mPopupWindowsBuy.showAsDropDown(mViewTitleBar);
							}
							break;
						case 2:
							// The same response body is parsed as the WeChat prepay parameters.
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
				if (errorCode == 100001) {
					//登录过期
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
				// Runs on every error, relying on the popup and slots created in onCreate even if
				// the popup was never shown.
				setInputTextEmpty();
				mPopupWindowsBuy.dismiss();
			}
		});

	}


	private void pay() {
		// A pay status of "1" is required to go on; empty sends a logged-out user (isUserLogin -1)
		// to login, and any other value opens BindingPhoneActivity.
		String status = SharePreferencesUtil.getPayStatus(self);
		if(TextUtils.isEmpty(status)){
			if (AppContext.isUserLogin == -1) {
				Intent intent = new Intent(self, CodeLoginActivity.class);
				startActivityForResult(intent, 7001);
			} else {
				showToast("用户信息异常");
				mInputPayPass = "";
				setInputTextEmpty();
				mPopupWindowsBuy.dismiss();
			}
			return;
		}else{
			if (!status.equals("1")) {
				startActivity(new Intent(self, BindingPhoneActivity.class));
				return;
			}
		}
		// Only balance payments are handled here; other types return without action.
		if (payType == 1) {
			//余额支付

			if (AppContext.getUserInfo() == null) {
				mPopupWindowsBuy.dismiss();
				showToast("用户信息异常");
				setInputTextEmpty();
			} else {
				if(TextUtils.isEmpty(SharePreferencesUtil.getPayStatus(self))){
					showToast("用户信息异常");
					setInputTextEmpty();
					mPopupWindowsBuy.dismiss();
				}else{
					if(!SharePreferencesUtil.getPayStatus(self).equals("1")){
						showToast("请先设置交易密码");
						setInputTextEmpty();
						mPopupWindowsBuy.dismiss();
						Intent intent = new Intent();
						intent.setClass(self, UpdateTransactionActivity.class);
						intent.putExtra("INTENT_TYPE", 1);
						startActivityForResult(intent, 7106);
					}else{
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
							// The six digits typed on the keypad.
							jb.put("password", mInputPayPass);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mHttpClient.postData2("order/payment.html", jb, new AppAjaxCallback.onResultListener() {
							@Override
							public void onResult(String data, String msg, int errorCode) {
								// Success opens the result screen with INTENT_ID 1 and the course
								// name, then closes this screen.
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
								// Failure opens the same screen with INTENT_ID 0 and the server
								// message as the name, then closes this screen.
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

	private void aliPay(){
		//支付宝支付

	}

	private void wechatPay(){
		// Does nothing if the response did not parse into a WxPay object.
		if(mWxPay != null){
			if(mReq == null){
				mReq = new PayReq();
			}
			mReq.appId = mWxPay.getAppid();
			mReq.partnerId = mWxPay.getPartnerid();
			mReq.prepayId = mWxPay.getPrepayid();
			mReq.nonceStr = mWxPay.getNoncestr();
			mReq.timeStamp = mWxPay.getTimestamp();
			// Fixed package value that the WeChat SDK expects for app payments.
			mReq.packageValue = "Sign=WXPay";
			mReq.sign = mWxPay.getPaySign();
			mReq.extData = "app data";
			// Set before sending so that when the WeChat app returns and this activity resumes,
			// onResume reads the result.
			isPay = true;
			AppContext.WX_API.sendReq(mReq);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first so later resumes don't repeat this. AppContext.IS_PAY_OK
		// decides INTENT_ID 1 or 0, and both branches close this screen.
		if(isPay){
			isPay = false;
			if(AppContext.IS_PAY_OK){
				Intent intent = new Intent(self, OrderSuccessfulActivity.class);
				intent.putExtra("INTENT_NAME", courseName);
				intent.putExtra("INTENT_PRICE", payPrice);
				intent.putExtra("INTENT_TYPE", 2);
				intent.putExtra("INTENT_ID", 1);
				startActivity(intent);
				finish();
			}else{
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
	 * One instance per keypad key: position is the digit 0 to 9, or -1 for delete.
	 */
	public class PayTvClickListener implements View.OnClickListener {

		int position;

		public PayTvClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v){
			if(position != -1){
				// Appends the digit; the sixth digit (length 5 before) calls pay() at once, and
				// once six digits exist, more digits are ignored until the input is reset.
				if (TextUtils.isEmpty(mInputPayPass)) {
					mInputPayPass = "";
					mInputPayPass = mInputPayPass + position;
				} else if (mInputPayPass.length() < 5) {
					mInputPayPass = mInputPayPass + position;
				} else if (mInputPayPass.length() == 5) {
					mInputPayPass = mInputPayPass + position;
					pay();
				}
			}else{
				// Delete removes the last digit; empty input stays empty.
				if (TextUtils.isEmpty(mInputPayPass)) {
					mInputPayPass = "";
				} else {
					mInputPayPass = mInputPayPass.substring(0, mInputPayPass.length() - 1);
				}
			}

			// Clears all slots, then stars the first numLength of them, e.g. "123" fills tv1 to
			// tv3.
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
				// With nothing typed, only tv1 could still hold a star, so only it is cleared.
				tv1.setText("");
			}
		}
	}


	/**
	 * Each call inflates a new view and replaces tv1..tv6 and mPopupWindowsBuy; it runs in
	 * onCreate and again before showing, so the price matches payPrice.
	 */
	private void initBuyPopupWindows() {
		View popupView = getLayoutInflater().inflate(R.layout.view_pay, null);
		TextView price = (TextView) popupView.findViewById(R.id.price);

		tv1 = (TextView) popupView.findViewById(R.id.et1);
		tv2 =(TextView) popupView.findViewById(R.id.et2);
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

		// The formatted string is parsed back into a Double, so the text follows Double.toString,
		// e.g. a payPrice of 79 appears as 79.0.
		price.setText("¥"+Double.valueOf(NumberUtil.doubleToString(payPrice)));
		// The last argument makes the popup focusable, so it takes key and touch input over the
		// activity.
		mPopupWindowsBuy = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		mPopupWindowsBuy.setTouchable(true);
		mPopupWindowsBuy.setOutsideTouchable(true);
		mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),
				R.drawable.bg_transparent2));
		mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
		// Returning false lets every touch go on to the normal view handling.
		mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the activity list that onCreate added it to.
		SysApplication.getInstance().removeActivity(self);
	}

	/**
	 * Clears only the six slots, not mInputPayPass, so callers reset the typed digits separately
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
}
