/*
 * Lists the user's coupons and, when opened for picking, lets the user return one to the caller.
 * FROM_TYPE, read from the INTENT_ID extra, selects the mode: 0 just displays coupons. Any other
 * value adds filter fields to the request and shows a use button on rows whose threshold fits
 * INTENT_PRICE. In that mode a tap checks the category before returning the coupon's price and id
 * with RESULT_OK.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.CouponInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseRecyclerViewActivity {

	/**
	 * 0 means plain listing; any other value is picking mode. It is set in setLayoutById.
	 */
	private int FROM_TYPE = 0;
	private String startDateStr;

	@SuppressWarnings("unchecked")
	@Override
	public int setLayoutById() {
		if (getIntent() != null) {
			FROM_TYPE = getIntent().getIntExtra("INTENT_ID", 0);
		}
		mHttpClient = new AppHttpClient();
		mList = new ArrayList<CouponInfo>();
		updateDate = mDefaultUpdateDate;
		startDateStr = getIntent().getStringExtra("startDateStr");
		SysApplication.getInstance().addActivity(this);
		return R.layout.activity_my_coupon;
	}

	@Override
	public void loadData() {
		JSONObject jb = new JSONObject();
		try {
			// When not logged in, the body stays empty and is still posted.
			if (AppContext.isUserLogin != -1) {
				jb.put("token", AppContext.getUserToken());
				if (FROM_TYPE != 0) {
					// In picking mode the request carries the course category from INTENT_TYPE
					// (default 10), an empty userId, and startDateStr and marketingUserId, both
					// defaulted to empty strings. venderId from the INTENTN_VENDER extra is added
					// only when present.
					int type = getIntent().getIntExtra("INTENT_TYPE", 10);
					jb.put("categoryNo", type);
					jb.put("userId", "");
					String marketingUserId;
					if (TextUtils.isEmpty(getIntent().getStringExtra(
							"marketingUserId"))) {
						marketingUserId = "";
					} else {
						marketingUserId = getIntent().getStringExtra(
								"marketingUserId");
					}
					if (TextUtils.isEmpty(startDateStr)) {
						startDateStr = "";
					}
					jb.put("startDateStr", startDateStr);
					jb.put("marketingUserId", marketingUserId);
					String venderId = getIntent().getStringExtra(
							"INTENTN_VENDER");
					if (!TextUtils.isEmpty(venderId)) {
						jb.put("venderId", venderId);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpClient.postData("marketingInfo/getUserMarketingInfoList.html", jb,
				new AppAjaxCallback.onRecevierDataListener<CouponInfo>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onReceiverData(List<CouponInfo> data,
							String msg, int errorCode) {
						// As in the collection list, the reply replaces mList while updateDate
						// equals mDefaultUpdateDate, and every branch ends in setAdapter.
						if (updateDate.equals(mDefaultUpdateDate)) {
							if (mList != null)
								mList.clear();
						}
						if (data == null) {
							setAdapter();
						} else {
							if (data.isEmpty()) {
								setAdapter();
							} else {
								mList.addAll(data);
								setAdapter();
								// initOtherView turned pull-to-refresh off; it is turned on only
								// once coupons have arrived.
								mRecyclerView.setLoadingMoreEnabled(false);
								mRecyclerView.setPullRefreshEnabled(true);
							}
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onReceiverError(String msg, int errorCode) {
						// Error code 100001 opens the dialog offering exit or CodeLoginActivity
						// (request code 7001); other errors only redraw the list.
						if (errorCode == 100001) {
							UpdateDialog dialog = AppContext.initDialog(MyCouponActivity.this);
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
						setAdapter();
					}

					@Override
					public Class<CouponInfo> dataTypeClass() {
						return CouponInfo.class;
					}
				});
	}

	@Override
	public void initOtherView() {
		super.initOtherView();
		setBack();
		setTitleText("优惠券");
		mRecyclerView.setLoadingMoreEnabled(false);
		mRecyclerView.setPullRefreshEnabled(false);
	}

	@Override
	public int[] setItemLayoutId() {
		return new int[] { R.layout.item_coupon_center };
	}

	@Override
	public void setItemView(DevRecyclerViewHolder holder, int position,
			Object item) {
		TextView price = holder.getView(R.id.price);
		TextView title = holder.getView(R.id.title);
		TextView time = holder.getView(R.id.end_time);
		TextView reciver = holder.getView(R.id.tv_touch);
		TextView tvLimit = holder.getView(R.id.tv_limit);
		final CouponInfo info = (CouponInfo) item;
		price.setText("￥" + info.getMarketingPrice());
		title.setText(info.getMarketingTitle());
		// Only the first ten characters of the start and end times are shown.
		time.setText("有效期:" + info.getStartTime().substring(0, 10) + "至"
				+ info.getEndTime().substring(0, 10));
		tvLimit.setText("满" + info.getPaymentPrice() + "元可用");
		if (FROM_TYPE == 0) {
			reciver.setVisibility(View.GONE);
		} else {
			// The use button appears only if the coupon's minimum spend is at most the course
			// price from INTENT_PRICE. A threshold of 100 against a price of 80 hides it; 80
			// against 100 shows it.
			double paymentPrice = info.getPaymentPrice();
			double coursePrice = Double.valueOf(getIntent().getStringExtra(
					"INTENT_PRICE"));
			if (paymentPrice > coursePrice) {
				reciver.setVisibility(View.GONE);
				reciver.setClickable(false);
			} else {
				reciver.setVisibility(View.VISIBLE);
				reciver.setClickable(false);
				reciver.setText("点击\n使用");
			}

		}
		// Attaching a listener makes the view clickable again, so the setClickable(false) calls
		// above do not stop taps on a visible button. In mode 0 the button is hidden and the
		// handler does nothing.
		reciver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FROM_TYPE != 0) {
					int type = getIntent().getIntExtra("INTENT_TYPE", 10);
					String categoryNo = info.getCategoryNo();
					// Category "00" fits any course; otherwise it must equal INTENT_TYPE as text.
					// For example, type 10 accepts "10" but rejects "11" with a toast.
					if (!categoryNo.equals("00")
							&& !categoryNo.equals("" + type)) {
						showToast("优惠券不可用");
					} else {
						Intent i = new Intent(MyCouponActivity.this,
								CourseDetailsActivity.class);
						// The chosen coupon's price and id go back to the starting activity
						// through setResult, then this screen closes.
						i.putExtra("PRICE", info.getMarketingPrice());
						i.putExtra("ID", info.getId());
						setResult(RESULT_OK, i);
						finish();
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
}
