/*
 * Lets the user top up a balance by choosing a preset amount in a multi-line radio group, or
 * typing one when position 8 is checked, and choosing a payment type. The button posts an order to
 * the server. For the WeChat type, the reply is parsed into a PayReq and sent through the shared
 * API, and isPay is set. The next onResume reads AppContext.IS_PAY_OK once and opens
 * OrderSuccessfulActivity with a success or failure label before finishing. mPayType,
 * SELECT_POSITION, mRealPrice and isPay carry state between these steps.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.WxPay;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.view.MultiLineRadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements MultiLineRadioGroup.OnCheckedChangedListener
{
	private MultiLineRadioGroup mRG;
	/**
	 * Set only by the pay-type group listener. makeOrder adds a paymentType only for PAY_ALIPAY or
	 * PAY_WECHAT.
	 */
	private int				  mPayType     = 0;
	private final int		  PAY_ALIPAY   = 2;
	private final int		  PAY_WECHAT   = 3;
	private Button			  mBtn;
	private LinearLayout	  mViewInput;
	private EditText		  mEt;
	private String			  mOrderId;
	/**
	 * Amount of the last order sent, passed to the result screen in onResume.
	 */
	private Double			  mRealPrice   = 0.0;
	private PayReq			  req;
	private WxPay			  mWxPay;
	/**
	 * Set just before sendReq so that the next onResume reports the outcome exactly once, then
	 * cleared.
	 */
	private boolean			  isPay        = false;
	private RadioButton		  mRb1;
	private RadioGroup		  mRGPay;
	/**
	 * Index of the checked item in mRG. Position 8 means a typed amount; any other value indexes
	 * R.array.pay_values.
	 */
	private int				  SELECT_POSITION = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recharge);

		SysApplication.getInstance().addActivity(this);
		setBack();
		setTitleText("充值");
		mRG = (MultiLineRadioGroup) findViewById(R.id.rg);
		mRG.setOnCheckChangedListener(this);
		mRb1 = (RadioButton) findViewById(R.id.rb_pay1);
		mRGPay = (RadioGroup) findViewById(R.id.rg_pay_type);
		mRGPay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
			{
				// rb_pay1 maps to PAY_WECHAT; any other checked id maps to PAY_ALIPAY.
				if (checkedId == R.id.rb_pay1)
				{
					mPayType = PAY_WECHAT;
				}
				else
				{
					mPayType = PAY_ALIPAY;
				}
			}
		});

		// Checked after the listener is registered, so mPayType already holds PAY_WECHAT before
		// the user touches anything.
		mRb1.setChecked(true);
		mViewInput = (LinearLayout) findViewById(R.id.view_input);
		mBtn = (Button) findViewById(R.id.btn);
		mEt = (EditText) findViewById(R.id.et);

		mEt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Each setText below runs this watcher again with the new text, so every
				// correction is checked again.
				String prevText = "";
				if (!TextUtils.isEmpty(s.toString().trim()))
				{
					if (prevText.length() == 0 && s.toString().equals("."))
					{//第一个字符不能是"."
						// A lone "." becomes "0." with the cursor after it.
						mEt.setText("0.");
						mEt.setSelection(2);

					}
					else if (!NumberUtil.isMoney(s.toString()))//小数点前面必须有数字,默认是2位小数,防止数据越界
					{//判断包含"."的小数位数不能超过2位
						String str = s.toString();
						int index = 0;
						// Finds the last "." in the text. For "12.345" the index is 2 and
						// substring(0, 5) keeps "12.34".
						for (int i = 0; i < str.length(); i++)
						{
							if (".".equals(String.valueOf(str.charAt(i))))
							{
								index = i;
							}
						}
						prevText = str.substring(0, index + 3);
						mEt.setText(prevText);
						mEt.setSelection(prevText.length());
					}
					else if (!s.toString().equals("0."))
					{
						if (s.toString().startsWith("0"))
						{
							if (s.toString().length() == 1)
							{
								return;
							}
							// A leading zero followed by a digit is dropped, e.g. "05" becomes
							// "5". The cursor goes to the old length minus one, which is the new
							// end.
							if (!String.valueOf(s.toString().charAt(1)).equals(".")) //只能是0.
							{
								mEt.setText(s.toString().substring(1, s.toString().length()));
								mEt.setSelection(s.toString().length() - 1);
								return;
							}
						}
						if (s.toString().equals("00"))
						{
							mEt.setText("0");
							mEt.setSelection(1);
						}
						else
						{
							// Six integer digits followed by "." switch the field to a
							// 10-character length filter.
							if (s.toString().length() == 7 && s.toString().endsWith("."))
							{
								mEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
							}
							else if (s.toString().length() == 10 && s.toString().endsWith("."))
							{
								prevText = s.toString().substring(0, s.toString().length() - 1);
								mEt.setText(prevText);
								mEt.setSelection(prevText.length());
							}
							else if (Double.valueOf(s.toString()) == 0)
							{
							}

						}
					}
				}
			}
		});

		mBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btn:
			makeOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the price from the typed field or from the preset array, builds the order JSON and
	 * posts it. The callback stores the order id and starts the chosen payment.
	 */
	private void makeOrder()
	{
		double price;
		// For the typed amount, empty text or a value of zero or less shows a toast and sends
		// nothing.
		if (SELECT_POSITION == 8)
		{
			String etText = mEt.getText().toString().trim();
			if (TextUtils.isEmpty(etText))
			{
				showToast("请输入充值金额");
				return;
			}

			price = Double.valueOf(etText);

			if (price <= 0)
			{
				showToast("请输入正确的金额");
				return;
			}
		}
		else
		{
			String[] prices = getResources().getStringArray(R.array.pay_values);
			price = Double.valueOf(prices[SELECT_POSITION]);
		}

		// The client is created on first use and reused for later orders.
		if (mHttpClient == null)
		{
			mHttpClient = new AppHttpClient();
		}

		JSONObject jb = new JSONObject();

		try
		{
			jb.put("token", AppContext.getUserToken());
			jb.put("payAmount", price);
			jb.put("orderAmount", price);
			// paymentType is 0 for PAY_ALIPAY and 2 for PAY_WECHAT; any other mPayType leaves the
			// key out. orderType is always 2.
			switch (mPayType)
			{
			case PAY_ALIPAY:
				jb.put("paymentType", 0);
				break;
			case PAY_WECHAT:
				jb.put("paymentType", 2);
				break;
			}
			jb.put("orderType", 2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		final double finalPrice = price;
		mHttpClient.postData2("order/saveOrder.html", jb, new AppAjaxCallback.onResultListener()
		{
			@Override
			public void onResult(String data, String msg, int errorCode)
			{
				try
				{
					// Recorded before parsing, so it is set even when the reply has no orderId and
					// the JSONException is caught.
					mRealPrice = finalPrice;
					JSONObject jo1 = new JSONObject(data);
					String orderId = jo1.getString("orderId");
					mOrderId = orderId;

					switch (mPayType)
					{
					case PAY_ALIPAY:
						aliPay();
						break;
					case PAY_WECHAT:
						// The same reply body is parsed again as WxPay to get the signed payment
						// fields.
						mWxPay = JsonUtils.parse(data, WxPay.class);
						wechatPay();
						break;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg, int errorCode)
			{
				// For errorCode 100001, a dialog offers to exit the whole app through
				// SysApplication or to open CodeLoginActivity with request 7001. Any other error shows
				// the server message.
				if (errorCode == 100001)
				{
					UpdateDialog dialog = AppContext.initDialog(RechargeActivity.this);
					dialog.setCallback(new UpdateDialog.Callback()
					{
						@Override
						public void leftCallBack()
						{
							SysApplication.getInstance().exit();
						}

						@Override
						public void rightCallBack()
						{
							Intent intent = new Intent();
							intent.setClass(self, CodeLoginActivity.class);
							startActivityForResult(intent, 7001);
						}
					});
					dialog.show();
				}
				else
				{
					showToast(msg);
				}
			}
		});
	}


	private void aliPay()
	{
	}

	/**
	 * Copies the server-signed fields into a reused PayReq with a fixed packageValue. With mWxPay
	 * null nothing is sent and isPay stays false.
	 */
	private void wechatPay()
	{
		if (mWxPay != null)
		{
			if (req == null)
			{
				req = new PayReq();
			}
			req.appId = mWxPay.getAppid();

			req.partnerId = mWxPay.getPartnerid();

			req.prepayId = mWxPay.getPrepayid();

			req.nonceStr = mWxPay.getNoncestr();

			req.timeStamp = mWxPay.getTimestamp();

			req.packageValue = "Sign=WXPay";

			req.sign = mWxPay.getPaySign();

			req.extData = "app data"; // optional
			IWXAPI wxapi = AppContext.WX_API;
			isPay = true;
			wxapi.sendReq(req);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Both branches open the same screen with INTENT_TYPE 2, differing in the name and in
		// INTENT_ID 1 or 0, then close this activity.
		if (isPay)
		{
			isPay = false;
			if (AppContext.IS_PAY_OK)
			{
				Intent intent = new Intent(this, OrderSuccessfulActivity.class);
				intent.putExtra("INTENT_NAME", "充值");
				intent.putExtra("INTENT_PRICE", mRealPrice);
				intent.putExtra("INTENT_TYPE", 2);
				intent.putExtra("INTENT_ID", 1);
				startActivity(intent);
				finish();
			}
			else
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

	@Override
	public void onItemChecked(MultiLineRadioGroup group, int position, boolean checked)
	{
		SELECT_POSITION = position;
		// The input row is visible only for position 8, matching the check in makeOrder.
		if (position == 8)
		{
			mViewInput.setVisibility(View.VISIBLE);
		}
		else
		{
			mViewInput.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back hides the soft keyboard and finishes, then still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			hideSoftInputView();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onCreate.
		SysApplication.getInstance().removeActivity(this);
	}
}
