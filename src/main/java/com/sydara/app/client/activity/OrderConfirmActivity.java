/*
 * Confirms a course order and runs its payment by account balance, WeChat or Alipay. onCreate
 * reads the course name, price and INTENT_TYPE from the launching intent, then loadUserBalance
 * fetches the balance, preselects a payment method and builds the six-digit password popup. The
 * submit button either opens that popup (balance) or goes straight to the server: with INTENT_TYPE
 * 1 the intent already carries an order id, otherwise makeOrder first saves a new order from the
 * intent's JSON. PayTvClickListener collects the password and calls pay or makeOrder once six
 * digits are entered. WeChat results are picked up in onResume through isPay and
 * AppContext.IS_PAY_OK.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.sydara.app.client.util.InstallUtil;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

//订单确认界面
public class OrderConfirmActivity extends BaseActivity
{
	/**
	 * Shown in the header, sent on to the result screen, and compared with two fixed course names
	 * to pick the teacher token over the user token in every request.
	 */
	private String mCourseName;
	/**
	 * Set from the intent when IN_TYPE is 1, or from the orderId returned by order/saveOrder.html;
	 * pay and markWechatOrderByOrderId send it as "id".
	 */
	private String mOrderId;
	/**
	 * Any value other than 1 means INTENT_ID holds a JSON object of order fields that makeOrder
	 * posts to create the order.
	 */
	private int IN_TYPE;// 为1时INTENT_ID为订单号

	private RelativeLayout mViewTitleBar;
	private TextView mTvName;
	private TextView mTvPrice;
	private TextView mTvBalance;
	private LinearLayout mView1;
	private LinearLayout mView2;
	private LinearLayout mView3;
	private CheckBox mCk1;
	private CheckBox mCk2;
	private CheckBox mCk3;
	private Button mBtn;

	/**
	 * Read from the intent with 0.00 as the default; compared with the balance and passed on to
	 * the result screen.
	 */
	private double mRealPrice;
	/**
	 * Filled only from a successful getAccountInfo reply; 0 until then.
	 */
	private double mBlance;

	private WxPay mWxPay;
	private PayReq mReq;

	private PopupWindow mPopupWindowsBuy;

	/**
	 * 0 means nothing is chosen, and submitting then only shows the "choose a payment method"
	 * toast.
	 */
	private int mPayType = 0;
	private final int PAY_BALANCE = 1;
	private final int PAY_ALIPAY = 2;
	private final int PAY_WECHAT = 3;

	/**
	 * Set just before the WeChat request is sent and cleared on the next onResume, so the result
	 * check runs once per request.
	 */
	private boolean isPay = false;// 判断是否去微信支付（返回付款界面需要验证）

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		SysApplication.getInstance().addActivity(this);

		setBack();
		setTitleText("确认订单");

		// Without an intent there is no course or price, so the activity closes before any view is
		// bound.
		if (getIntent() == null)
		{
			finish();
		} else
		{
			mCourseName = getIntent().getStringExtra("INTENT_NAME");
			IN_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
			if (IN_TYPE == 1)
			{
				mOrderId = getIntent().getStringExtra("INTENT_ID");
			}

			mRealPrice = getIntent().getDoubleExtra("INTENT_PRICE", 0.00);

			mViewTitleBar = (RelativeLayout) findViewById(R.id.view_base_title_bar);
			mTvName = (TextView) findViewById(R.id.name);
			mTvPrice = (TextView) findViewById(R.id.price);
			mTvBalance = (TextView) findViewById(R.id.balance);

			mView1 = (LinearLayout) findViewById(R.id.view1);
			mView2 = (LinearLayout) findViewById(R.id.view2);
			mView3 = (LinearLayout) findViewById(R.id.view3);
			mCk1 = (CheckBox) findViewById(R.id.ck1);
			mCk2 = (CheckBox) findViewById(R.id.ck2);
			mCk3 = (CheckBox) findViewById(R.id.ck3);
			mBtn = (Button) findViewById(R.id.btn);
			mBtn.setOnClickListener(this);

			// A click on a CheckBox has already toggled it before this listener runs, so each
			// handler sets its own box back to checked and clears the other two, keeping exactly
			// one selected. For example, tapping ck1 while it is checked still leaves it checked
			// and mPayType at PAY_BALANCE.
			mCk1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCk1.setChecked(true);
					mPayType = PAY_BALANCE;
					mCk2.setChecked(false);
					mCk3.setChecked(false);
				}
			});

			mCk2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCk2.setChecked(true);
					mPayType = PAY_ALIPAY;
					mCk1.setChecked(false);
					mCk3.setChecked(false);
				}
			});

			mCk3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// When WeChat is not installed, all three boxes are cleared and mPayType goes
					// back to 0, so submit asks the user to pick a method.
					if (InstallUtil.isWeixinAvilible(getApplicationContext()))
					{
						mCk3.setChecked(true);
						mPayType = PAY_WECHAT;
						mCk1.setChecked(false);
						mCk2.setChecked(false);
					} else
					{
						showToast("检测到您未安装微信!");
						mPayType = 0;
						mCk3.setChecked(false);
						mCk1.setChecked(false);
						mCk2.setChecked(false);
					}
				}
			});

			mTvPrice.setText("¥" + NumberUtil.doubleToString(mRealPrice));
			mTvName.setText(mCourseName);

			// This also creates mHttpClient, which makeOrder uses without checking it.
			loadUserBalance();
		}
	}

	/**
	 * Posts the token to withdraw/getAccountInfo.html and reads accBalance from the reply. It also
	 * chooses the default payment method and builds the password popup. It runs again after a
	 * login started with request code 7001.
	 */
	private void loadUserBalance()
	{
		if (mHttpClient == null)
		{
			mHttpClient = new AppHttpClient();
		}

		JSONObject jb = new JSONObject();

		try
		{
			// Same token rule as markWechatOrderByOrderId and makeOrder: the two listed course
			// names use the teacher token.
			if (mCourseName.equals("短信充值") || mCourseName.equals("云空间购买"))
			{
				jb.put("token", AppContext.getTeacherToken());
			} else
			{
				jb.put("token", AppContext.getUserToken());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		mHttpClient.postData2("withdraw/getAccountInfo.html", jb,
				new AppAjaxCallback.onResultListener()
				{
					@Override
					public void onResult(String data, String msg, int errorCode)
					{
						// An empty reply leaves the method unchosen and the popup unbuilt, so
						// mPopupWindowsBuy stays null.
						if (!TextUtils.isEmpty(data))
						{
							try
							{
								JSONObject jb = new JSONObject(data);
								mBlance = jb.getDouble("accBalance");
								// Balance is offered only when it covers the full price. For
								// example, a balance of 80 with a price of 99 hides ck1 and
								// selects Alipay, while a balance of 120 selects balance and shows
								// "账户余额¥120.0" in red.
								if (mBlance > 0 && mBlance >= mRealPrice)
								{
									mTvBalance
											.setText("账户余额¥" + mBlance);
									mTvBalance
											.setTextColor(ContextCompat
													.getColor(
															getApplicationContext(),
															R.color.tv_price_red));
									mPayType = PAY_BALANCE;
									mCk1.setChecked(true);
								} else
								{
									mCk1.setVisibility(View.GONE);
									mPayType = PAY_ALIPAY;
									mCk2.setChecked(true);
								}

								// The popup and the tv1..tv6 boxes are built here, or on the first
								// balance submit if no successful balance reply has arrived.
								initBuyPopupWindows();
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(String msg, int errorCode)
					{
						// For this error code a dialog offers to exit the app or open
						// CodeLoginActivity with request code 7001; any other code only shows the
						// server message.
						if(errorCode == 100001){
							final UpdateDialog dialog = AppContext.initDialog(OrderConfirmActivity.this);
							dialog.setCallback(new UpdateDialog.Callback() {
								@Override
								public void leftCallBack() {
									SysApplication.getInstance().exit();
								}

								@Override
								public void rightCallBack() {
									Intent intent = new Intent();
									intent.setClass(self, CodeLoginActivity.class);
									startActivityForResult(intent,7001);
								}
							});
							dialog.show();
						}else{
							showToast(msg);
						}
					}
				});
	}

	/**
	 * Handles the submit button by mPayType. Balance payment needs a stored login phone and a pay
	 * status of "1" before the password popup opens. WeChat and Alipay either pay the existing
	 * order (IN_TYPE 1) or create one first through makeOrder.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			case R.id.btn:// 提交订单
				switch (mPayType)
				{
					case PAY_BALANCE:// 余额
						String phoneNum = SharePreferencesUtil
								.getLoginPhone(getApplicationContext());
						// With no login phone, the user is sent to bind a phone instead of seeing
						// the popup.
						if (TextUtils.isEmpty(phoneNum))
						{
							startActivity(new Intent(this,
									BindingPhoneActivity.class));
						} else
						{
							String status = AppContext.getUserInfo()
									.getPayStatus();
							Intent intent = new Intent();
							// An empty pay status leads to login when AppContext.isUserLogin is
							// -1, or otherwise to UpdateTransactionActivity with type 1. The same
							// screen opens for any status other than "1".
							if(TextUtils.isEmpty(status)){
								if (AppContext.isUserLogin == -1)
								{
									startActivityForResult(new Intent(this,
											CodeLoginActivity.class), 7001);
								}else{
									intent.setClass(self, UpdateTransactionActivity.class);
									intent.putExtra("INTENT_TYPE", 1);
									startActivity(intent);
								}
							}else if (status.equals("1"))
							{
								if (mPopupWindowsBuy == null)
								{
									initBuyPopupWindows();
								}
								// The boxes and the typed password are cleared before each
								// showing, so a new entry always starts from zero digits.
								tv1.setText("");
								tv2.setText("");
								tv3.setText("");
								tv4.setText("");
								tv5.setText("");
								tv6.setText("");
								mInputPayPass = "";
								mPopupWindowsBuy.showAsDropDown(mViewTitleBar);
							} else
							{
								intent.setClass(self, UpdateTransactionActivity.class);
								intent.putExtra("INTENT_TYPE", 1);
								startActivity(intent);
							}
						}
						break;
					case PAY_ALIPAY:// 支付宝支付
						if (IN_TYPE == 1)
						{
							aliPay();
						} else
						{
							makeOrder();
						}
						break;
					case PAY_WECHAT:// 微信支付
						if (IN_TYPE == 1)
						{
							markWechatOrderByOrderId();
						} else
						{
							makeOrder();
						}
						break;
					default:
						showToast("请选择支付方式");
						break;
				}
				break;
		}
	}

	/**
	 * Asks order/wechatPayment.html to prepare a WeChat payment for an existing order. The reply
	 * is parsed into mWxPay and passed straight to wechatPay.
	 */
	private void markWechatOrderByOrderId()
	{
		if (mHttpClient == null)
		{
			mHttpClient = new AppHttpClient();
		}

		JSONObject jb = new JSONObject();

		try
		{
			jb.put("id", mOrderId);
			// paymentType 2 matches the WeChat value that makeOrder sends.
			jb.put("paymentType", 2);
			jb.put("orderType", 1);
			if (mCourseName.equals("短信充值") || mCourseName.equals("云空间购买"))
			{
				jb.put("token", AppContext.getTeacherToken());
			} else
			{
				jb.put("token", AppContext.getUserToken());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		mHttpClient.postData2("order/wechatPayment.html", jb,
				new AppAjaxCallback.onResultListener()
				{
					@Override
					public void onResult(String data, String msg, int errorCode)
					{
						// If parsing yields null, wechatPay does nothing and no result screen
						// appears.
						mWxPay = JsonUtils.parse(data, WxPay.class);
						wechatPay();
					}

					@Override
					public void onError(String msg, int errorCode)
					{
						if(errorCode == 100001){
							final UpdateDialog dialog = AppContext.initDialog(OrderConfirmActivity.this);
							dialog.setCallback(new UpdateDialog.Callback() {
								@Override
								public void leftCallBack() {
									SysApplication.getInstance().exit();
								}

								@Override
								public void rightCallBack() {
									Intent intent = new Intent();
									intent.setClass(self, CodeLoginActivity.class);
									startActivityForResult(intent,7001);
								}
							});
							dialog.show();
						}else{
							showToast(msg);
						}
					}
				});
	}

	// 提交订单
	private void makeOrder()
	{
		// The JSON order fields come from INTENT_ID, and the token and paymentType are added to
		// them. Here balance is 1, Alipay 0 and WeChat 2.
		String jsonStr = getIntent().getStringExtra("INTENT_ID");

		JSONObject jb = null;
		try
		{
			jb = new JSONObject(jsonStr);
			if (mCourseName.equals("短信充值") || mCourseName.equals("云空间购买"))
			{
				jb.put("token", AppContext.getTeacherToken());
			} else
			{
				jb.put("token", AppContext.getUserToken());
			}

			switch (mPayType)
			{
				case PAY_BALANCE:
					jb.put("paymentType", 1);
					break;
				case PAY_ALIPAY:
					jb.put("paymentType", 0);
					break;
				case PAY_WECHAT:
					jb.put("paymentType", 2);
					break;
			}
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		// Relies on mHttpClient already created by loadUserBalance in onCreate.
		mHttpClient.postData2("order/saveOrder.html", jb,
				new AppAjaxCallback.onResultListener()
				{
					@Override
					public void onResult(String data, String msg, int errorCode)
					{
						try
						{
							JSONObject jb = new JSONObject(data);
							String orderId = jb.getString("orderId");
							// The new order id must be stored before pay or aliPay runs, because
							// they send mOrderId as the order to pay.
							mOrderId = orderId;
							switch (mPayType)
							{
								case PAY_BALANCE:
									pay();
									break;
								case PAY_ALIPAY:
									aliPay();
									break;
								case PAY_WECHAT:
									// For WeChat, the same reply that carries orderId is parsed as
									// the WxPay signing data.
									mWxPay = JsonUtils.parse(data, WxPay.class);
									wechatPay();
									break;
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String msg, int errorCode)
					{
						if(errorCode == 100001){
							final UpdateDialog dialog = AppContext.initDialog(OrderConfirmActivity.this);
							dialog.setCallback(new UpdateDialog.Callback() {
								@Override
								public void leftCallBack() {
									SysApplication.getInstance().exit();
								}

								@Override
								public void rightCallBack() {
									Intent intent = new Intent();
									intent.setClass(self, CodeLoginActivity.class);
									startActivityForResult(intent,7001);
								}
							});
							dialog.show();
						}else{
							showToast(msg);
						}
						// On any save failure the password is dismissed with the popup so it is
						// not kept on screen. mInputPayPass itself is not cleared here.
						tv1.setText("");
						tv2.setText("");
						tv3.setText("");
						tv4.setText("");
						tv5.setText("");
						tv6.setText("");
						mPopupWindowsBuy.dismiss();
					}
				});
	}

	// 余额支付
	private void pay()
	{
		// Charges the balance for mOrderId with the six-digit password. The pay status is read
		// from SharePreferencesUtil: empty leads to login when AppContext.isUserLogin is -1, and
		// anything other than "1" leads to phone binding. Only status "1" with user info present
		// reaches the request.
		String status = SharePreferencesUtil.getPayStatus(self);
		if(TextUtils.isEmpty(status)){
			if (AppContext.isUserLogin == -1)
			{
				startActivityForResult(new Intent(this,
						CodeLoginActivity.class), 7001);
			}else{
				showToast("用户信息异常");
				tv1.setText("");
				tv2.setText("");
				tv3.setText("");
				tv4.setText("");
				tv5.setText("");
				tv6.setText("");
				mPopupWindowsBuy.dismiss();
			}
		}else if (!status.equals("1")){
			startActivity(new Intent(this, BindingPhoneActivity.class));
		}else{
			if (mPayType == PAY_BALANCE)
			{
				if(AppContext.getUserInfo() == null){
					mPopupWindowsBuy.dismiss();
					showToast("用户信息异常");
					tv1.setText("");
					tv2.setText("");
					tv3.setText("");
					tv4.setText("");
					tv5.setText("");
					tv6.setText("");
				}else{
					if(TextUtils.isEmpty(SharePreferencesUtil.getPayStatus(self))){
						showToast("用户信息异常");
						tv1.setText("");
						tv2.setText("");
						tv3.setText("");
						tv4.setText("");
						tv5.setText("");
						tv6.setText("");
						mPopupWindowsBuy.dismiss();
					}else{
						if (!SharePreferencesUtil.getPayStatus(self).equals("1"))
						{
							showToast("请先绑定手机号");
							tv1.setText("");
							tv2.setText("");
							tv3.setText("");
							tv4.setText("");
							tv5.setText("");
							tv6.setText("");
							mPopupWindowsBuy.dismiss();
							// Request code 7106 is not handled in onActivityResult, so returning
							// from binding does not reload anything.
							startActivityForResult(new Intent(this, BindingPhoneActivity.class), 7106);
						} else
						{
							showProgressDialog("正在提交订单");
							if (mHttpClient == null)
							{
								mHttpClient = new AppHttpClient();
							}
				
							// The request carries userId, token, order id, login phone and the
							// typed password.
							JSONObject jb = new JSONObject();
				
							try
							{
								jb.put("userId", AppContext.getUserInfo()
										.getUserId());
								jb.put("token", AppContext.getUserToken());
								jb.put("id", mOrderId);
								jb.put("paymentType", 0);
								jb.put("phone", SharePreferencesUtil
										.getLoginPhone(getApplicationContext()));
								jb.put("password", mInputPayPass);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
				
							// Both outcomes open OrderSuccessfulActivity with INTENT_TYPE 0 and
							// close this screen. Success passes the course name and INTENT_ID 1;
							// failure passes the server message as the name and INTENT_ID 0.
							mHttpClient.postData2("order/payment.html", jb,
									new AppAjaxCallback.onResultListener()
									{
										@Override
										public void onResult(String data,
																String msg, int errorCode)
										{
											cancelProgressDialog();
											mPopupWindowsBuy.dismiss();
											Intent intent = new Intent(
													OrderConfirmActivity.this,
													OrderSuccessfulActivity.class);
											intent.putExtra("INTENT_NAME", mCourseName);
											intent.putExtra("INTENT_PRICE", mRealPrice);
											intent.putExtra("INTENT_TYPE", 0);
											intent.putExtra("INTENT_ID", 1);
											startActivity(intent);
											finish();
										}
				
										@Override
										public void onError(String msg, int errorCode)
										{
											cancelProgressDialog();
											mPopupWindowsBuy.dismiss();
											Intent intent = new Intent(
													OrderConfirmActivity.this,
													OrderSuccessfulActivity.class);
											intent.putExtra("INTENT_NAME", msg);
											intent.putExtra("INTENT_PRICE", mRealPrice);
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

	// 支付宝支付
	private void aliPay()
	{
	}

	// 微信支付
	private void wechatPay()
	{
		// mReq is created once and refilled on each call, so a second attempt overwrites every
		// field of the first.
		if (mWxPay != null)
		{
			if (mReq == null)
			{
				mReq = new PayReq();
			}
			mReq.appId = mWxPay.getAppid();
			mReq.partnerId = mWxPay.getPartnerid();
			mReq.prepayId = mWxPay.getPrepayid();
			mReq.nonceStr = mWxPay.getNoncestr();
			mReq.timeStamp = mWxPay.getTimestamp();
			// A fixed value; the other fields are copied from the server's WxPay reply.
			mReq.packageValue = "Sign=WXPay";
			mReq.sign = mWxPay.getPaySign();
			mReq.extData = "app data"; // optional
			IWXAPI WXapi = AppContext.WX_API;
			// Set before sendReq so that the next onResume, after the WeChat app returns, checks
			// the outcome.
			isPay = true;
			WXapi.sendReq(mReq);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs only after a WeChat request and reads AppContext.IS_PAY_OK. Success passes the
		// course name with INTENT_ID 1; failure passes "支付失败" with INTENT_ID 0. Both use
		// INTENT_TYPE 2 and close this screen.
		if (isPay)
		{
			isPay = false;
			if (AppContext.IS_PAY_OK) // 微信支付成功
			{
				Intent intent = new Intent(this, OrderSuccessfulActivity.class);
				intent.putExtra("INTENT_NAME", mCourseName);
				intent.putExtra("INTENT_PRICE", mRealPrice);
				intent.putExtra("INTENT_TYPE", 2);
				intent.putExtra("INTENT_ID", 1);
				startActivity(intent);
				finish();
			} else
			// 微信支付失败
			{
				Intent intent = new Intent(this, OrderSuccessfulActivity.class);
				intent.putExtra("INTENT_NAME", "支付失败");
				intent.putExtra("INTENT_PRICE", mRealPrice);
				intent.putExtra("INTENT_TYPE", 2);
				intent.putExtra("INTENT_ID", 0);
				startActivity(intent);
				finish();
			}
		}
	}

	// 定义弹框输入内容
	private String mInputPayPass = "";
	/**
	 * The six masked boxes of the password popup, bound in initBuyPopupWindows; each shows "*" for
	 * a typed digit.
	 */
	TextView tv1, tv2, tv3, tv4, tv5, tv6;
	// 初始化支付密码弹框
	private void initBuyPopupWindows()
	{
		View view = getLayoutInflater().inflate(R.layout.view_pay, null);

		TextView price = (TextView) view.findViewById(R.id.price);
		tv1 = (TextView) view.findViewById(R.id.et1);
		tv2 = (TextView) view.findViewById(R.id.et2);
		tv3 = (TextView) view.findViewById(R.id.et3);
		tv4 = (TextView) view.findViewById(R.id.et4);
		tv5 = (TextView) view.findViewById(R.id.et5);
		tv6 = (TextView) view.findViewById(R.id.et6);
		TextView num0 = (TextView) view.findViewById(R.id.num0);
		TextView num1 = (TextView) view.findViewById(R.id.num1);
		TextView num2 = (TextView) view.findViewById(R.id.num2);
		TextView num3 = (TextView) view.findViewById(R.id.num3);
		TextView num4 = (TextView) view.findViewById(R.id.num4);
		TextView num5 = (TextView) view.findViewById(R.id.num5);
		TextView num6 = (TextView) view.findViewById(R.id.num6);
		TextView num7 = (TextView) view.findViewById(R.id.num7);
		TextView num8 = (TextView) view.findViewById(R.id.num8);
		TextView num9 = (TextView) view.findViewById(R.id.num9);
		ImageView numDelete = (ImageView) view.findViewById(R.id.num_delete);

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

		// The formatted price is parsed back into a Double, so the popup shows Double's own text.
		// For example, "12.50" would appear as ¥12.5.
		price.setText("¥" + Double.valueOf(NumberUtil.doubleToString(mRealPrice)));

		mPopupWindowsBuy = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindowsBuy.setTouchable(true);
		mPopupWindowsBuy.setOutsideTouchable(true);
		mPopupWindowsBuy.setBackgroundDrawable(ContextCompat.getDrawable(
				getApplicationContext(), R.drawable.bg_transparent2));
		mPopupWindowsBuy.setAnimationStyle(R.style.AnimPopupSearch);
		// Returning false lets every touch continue to the popup's normal handling.
		mPopupWindowsBuy.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
	}

	/**
	 * One instance per keypad key: position holds the digit, or -1 for delete. Each click edits
	 * mInputPayPass and redraws the six boxes.
	 */
	public class PayTvClickListener implements View.OnClickListener
	{

		int position;

		public PayTvClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			if (position != -1)
			{
				if (TextUtils.isEmpty(mInputPayPass))
				{
					mInputPayPass = "";
					mInputPayPass += position;
				} else
				{
					// Digits are appended up to five characters; the sixth triggers payment, and
					// later digits are ignored while the length stays at six.
					if (mInputPayPass.length() < 5)
					{
						mInputPayPass += position;
					} else if (mInputPayPass.length() == 5)
					{
						// Example: "12345" plus a tap on 6 gives "123456". mPayType is forced to
						// balance, then pay runs for an existing order or makeOrder creates one
						// first.
						mInputPayPass += position;
						
						mPayType = 1;
						if(IN_TYPE == 1){
							pay();
						}else{
							makeOrder();
						}
					}
				}
			} else
			{
				// Delete removes the last digit, so "123" becomes "12"; on an empty entry it does
				// nothing.
				if (TextUtils.isEmpty(mInputPayPass))
				{
					mInputPayPass = "";
				} else
				{
					mInputPayPass = mInputPayPass.substring(0,
							mInputPayPass.length() - 1);
				}
			}
			if (!TextUtils.isEmpty(mInputPayPass))
			{
				// All boxes are cleared and then starred up to the length, so after a delete the
				// dropped box goes blank. For example, length 2 stars tv1 and tv2.
				int numLength = mInputPayPass.length();
				tv1.setText("");
				tv2.setText("");
				tv3.setText("");
				tv4.setText("");
				tv5.setText("");
				tv6.setText("");
				for (int i = 0; i < numLength; i++)
				{
					switch (i)
					{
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
			{
				// Reaching empty only happens by deleting the last digit, and at that point tv1
				// was the only starred box.
				tv1.setText("");
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request code 7001 is handled; it reloads the balance and so rebuilds the
		// popup with the new token.
		switch (requestCode){
			case 7001:
				loadUserBalance();
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with addActivity in onCreate so SysApplication's list does not keep this screen.
		SysApplication.getInstance().removeActivity(this);
	}

}
