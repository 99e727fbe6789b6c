/*
 * Shows the teacher's SMS usage and sells more messages. getData posts the teacher token and
 * writes the used and total counts into two text views. It runs from both initOtherView and
 * onResume, so the counts refresh each time the screen returns. The recharge button toggles a
 * full-screen popup where a count of at least 100 is entered. The price is the count times 0.1,
 * and the order JSON is handed as a string to OrderConfirmActivity, after which this screen
 * finishes.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.CloudSpaceInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.view.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSCenterActivity extends BaseRecyclerViewActivity
{
	private CloudSpaceInfo	mCloudSpaceInfo;
	private TextView		mTvNum, mTvName, mTvWarning;
	private CircleImageView mImgHeader;
	private Button			mBtnRecharge;
	private PopupWindow		mPopupWindow;

	/**
	 * Besides returning the layout, this creates the list and the HTTP client that getData uses,
	 * and registers the activity with SysApplication.
	 */
	@Override
	public int setLayoutById()
	{
		mList = new ArrayList<>();
		mHttpClient = new AppHttpClient();
		SysApplication.getInstance().addActivity(this);
		return R.layout.activity_sms;
	}

	private void getData()
	{
		JSONObject jb = new JSONObject();

		try
		{
			jb.put("token", AppContext.getTeacherToken());

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		showProgressDialog("请求数据中");

		mHttpClient.postData2("user/getUserSmsCount.html", jb, new AppAjaxCallback.onResultListener()
		{
			@Override
			public void onResult(String data, String msg, int errorCode)
			{
				cancelProgressDialog();
				// An empty reply leaves the text views unchanged. The progress dialog is closed on
				// both the result and error paths.
				if (!TextUtils.isEmpty(data))
				{
					mCloudSpaceInfo = JsonUtils.parse(data, CloudSpaceInfo.class);

					mTvNum.setText("短信条数:" +
										   mCloudSpaceInfo.getUsedCount() + "条/" + mCloudSpaceInfo.getTotalCount() +
										   "条");

					mTvWarning.setText("短信条数:" +
											   mCloudSpaceInfo.getUsedCount() + "条/" + mCloudSpaceInfo.getTotalCount() +
											   "条");
				}
			}

			@Override
			public void onError(String msg, int errorCode)
			{
				// Same handling as elsewhere: errorCode 100001 offers exit or login with request
				// 7001, which onActivityResult answers by finishing.
				if (errorCode == 100001)
				{
					UpdateDialog dialog = AppContext.initDialog(SMSCenterActivity.this);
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
				cancelProgressDialog();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getData();
	}

	@Override
	public void loadData()
	{
		setAdapter();
	}

	@Override
	public void initOtherView()
	{
		super.initOtherView();
		setTitleText("短信中心");
		setBack();
		mTvNum = (TextView) findViewById(R.id.num);
		mTvWarning = (TextView) findViewById(R.id.warnning);
		mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
		mBtnRecharge.setOnClickListener(this);
		mImgHeader = (CircleImageView) findViewById(R.id.header);
		// The header image and name come from the stored teacher info, not from the SMS request.
		AppContext.displayHeaderImage(mImgHeader, AppContext.getTeacherInfo().getLegalUrl());
		mTvName = (TextView) findViewById(R.id.teacher_name);
		mTvName.setText(AppContext.getTeacherInfo().getNickName());
		getData();
		initPopupWindows();
	}

	@Override
	public int[] setItemLayoutId()
	{
		return new int[]{R.layout.item_sms};
	}

	@Override
	public void setItemView(DevRecyclerViewHolder holder, int position, Object item)
	{
	}

	private void initPopupWindows()
	{
		View popupView = getLayoutInflater().inflate(R.layout.view_poup_sms, null);
		final EditText et = (EditText) popupView.findViewById(R.id.et_num);
		Button btn = (Button) popupView.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String num = et.getText().toString().trim();
				if (TextUtils.isEmpty(num))
				{
					// An empty field only shows the minimum. A count below 100 also resets the
					// field to "100".
					showToast("最小购买数为100");
				}
				else
				{
					int numbers;
					try
					{
						numbers = Integer.valueOf(num);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						return;
					}
					if (numbers < 100)
					{
						et.setText("100");
						showToast("最小购买数为100");
					}
					else
					{
						// For example, 100 messages give 10.0, which is used as both payAmount and
						// orderAmount.
						final double finalRealPrice = numbers / 10.0;

						JSONObject jb = new JSONObject();

						try
						{
							jb.put("token", AppContext.getTeacherToken());
							jb.put("payAmount", finalRealPrice);
							jb.put("orderAmount", finalRealPrice);
							jb.put("orderType", 4);
							jb.put("courseNum", numbers);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						// No order is posted here. The JSON is passed as text in INTENT_ID, with
						// INTENT_TYPE 0, for OrderConfirmActivity to submit.
						Intent intent = new Intent(SMSCenterActivity.this, OrderConfirmActivity.class);
						intent.putExtra("INTENT_NAME", "短信充值");
						intent.putExtra("INTENT_ID", jb.toString());
						intent.putExtra("INTENT_PRICE", finalRealPrice);
						intent.putExtra("INTENT_TYPE", 0);
						mPopupWindow.dismiss();
						startActivity(intent);
						finish();
					}
				}
			}
		});
		ImageView mImgClose = (ImageView) popupView.findViewById(R.id.close);
		mImgClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopupWindow.dismiss();
			}
		});

		// Focusable and full screen. The background drawable together with outside touch lets taps
		// outside the content dismiss it.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		//点击其他地方消失
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
		mPopupWindow.setAnimationStyle(R.style.AnimPopupSearch);
		// Returning false leaves every touch to the popup's normal handling.
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		// The same button shows the popup centered or dismisses it if it is already open.
		case R.id.btn_recharge:
			if (mPopupWindow != null)
			{
				if (mPopupWindow.isShowing())
				{
					mPopupWindow.dismiss();
				}
				else
				{
					mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the login screen started with request 7001 closes this activity,
		// whatever the result code.
		if (requestCode == 7001)
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
}
