/*
 * Lists coupons passed in through the intent and lets the user claim one by tapping its row.
 * setLayoutById copies the parcelable list from the INTENT_ID extra into mList, loadData only
 * binds that list, and setItemView formats each CouponInfo. A tap calls addCoupon, which posts the
 * user token and the coupon id and closes the screen after a successful claim.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCenterActivity extends BaseRecyclerViewActivity {

    @Override
    public int setLayoutById() {
        mList=new ArrayList<>();
        // The extra is read once, when the layout is chosen; no request refreshes the list later.
        if (getIntent()!=null){
            mList.addAll(getIntent().getParcelableArrayListExtra("INTENT_ID"));
        }
        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_coupon_center;
    }

    @Override
    public void loadData() {
        // Every branch binds the adapter, so an absent or empty list is still bound; only a
        // non-empty list also ends the refresh and load-more indicators.
        if(mList==null){
            setAdapter();
        }else if(mList.isEmpty()){
            setAdapter();
        }else {
            setAdapter();
            mRecyclerView.refreshComplete();
            mRecyclerView.loadMoreComplete();
        }
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("领券中心");

        // Pull refresh and load-more are both off because the whole list already arrived with the
        // intent.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_coupon_center};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder viewHolder, int position, Object item) {
        TextView mTextView=(TextView)viewHolder.getView(R.id.price);
        TextView mTitle=(TextView)viewHolder.getView(R.id.title);
        TextView mTime=(TextView)viewHolder.getView(R.id.end_time);
        TextView mReceiver=(TextView)viewHolder.getView(R.id.tv_touch);
        TextView mLimit=(TextView)viewHolder.getView(R.id.tv_limit);
        final CouponInfo info=(CouponInfo)item;
        mTextView.setText("￥"+info.getMarketingPrice());
        mTitle.setText(info.getMarketingTitle());
        // Only the first ten characters of each time are shown, which keeps a yyyy-MM-dd prefix
        // and drops the rest; both strings must be at least ten characters long or substring
        // throws.
        mTime.setText("有效期:"+info.getStartTime().substring(0,10)+"至"+ info.getEndTime().substring(0,10));
        // The sale price is shown as the minimum spend the coupon needs.
        mLimit.setText("满"+info.getSalePrice()+"元可用");
        mReceiver.setText("点击\n领取");

        // The whole row, not just the claim label, triggers the claim.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCoupon(info);
            }
        });
    }

    private void addCoupon(final CouponInfo info){
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb=new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("marketingId",info.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the server message is toasted and the activity finishes. Error 100001 offers
        // either exiting the app or going to CodeLoginActivity; other errors are only toasted.
        mHttpClient.postData2("marketingInfo/addUserMarketingInfo.html",jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                showToast(msg);
                CouponCenterActivity.this.finish();
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(CouponCenterActivity.this);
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
                }else {
                    showToast(msg);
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
