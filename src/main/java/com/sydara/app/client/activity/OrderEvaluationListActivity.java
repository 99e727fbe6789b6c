/*
 * Lists the evaluations for one order in a paged list built on BaseRecyclerViewActivity.
 * setLayoutById reads the extras and prepares the client, the list and the paging cursor
 * updateDate. loadData posts the order id and token, adding the cursor once a page has arrived.
 * Each reply either replaces or extends mList, moves the cursor to the last item's date and
 * rebinds through setAdapter; setItemView fills each row from an EvaluationInfo.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.EvaluationInfo;
import com.sydara.app.client.bean.Order;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluationListActivity extends BaseRecyclerViewActivity {
    /**
     * The INTENT_TYPE extra: 1 sends the teacher token, and any other value (default 0) sends the
     * user token.
     */
    private int mIntentType;
    private Order mOrder;

    @Override
    public int setLayoutById() {
        if (getIntent() == null) {
            showToast("暂无评论数据");
            finish();
        }
        mIntentType = getIntent().getIntExtra("INTENT_TYPE", 0);
        mOrder = getIntent().getParcelableExtra("INTENT_ID");
        mHttpClient = new AppHttpClient();
        mList = new ArrayList<>();
        // The cursor starts at mDefaultUpdateDate, which marks the next request as the first page.
        updateDate = mDefaultUpdateDate;
        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_order_evaluation_list;
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("订单评价");
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            // type 1: opened from the teacher side
            if (mIntentType == 1) {
                jb.put("token", AppContext.getTeacherToken());
            } else {
                jb.put("token", AppContext.getUserToken());
            }
            jb.put("orderId", mOrder.getId());
            // The cursor is sent only after a page has arrived; while it is at its default, the
            // server is asked for the first page.
            if (!updateDate.equals(mDefaultUpdateDate)) {
                jb.put("updateDateStr", updateDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("course/getAssessList.html", jb, new AppAjaxCallback.onRecevierDataListener<EvaluationInfo>() {

            @Override
            public void onReceiverData(List<EvaluationInfo> data, String msg, int errorCode) {
                // With the cursor still at its default, this reply is the first page, so old rows
                // are cleared first; later pages are appended.
                if (updateDate.equals(mDefaultUpdateDate) && mList != null) {
                    mList.clear();
                }
                // Null or empty data turns off load-more, which ends paging and keeps the list as
                // it stands.
                if (data == null) {
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(false);
                } else if (data.isEmpty()) {
                    mRecyclerView.setLoadingMoreEnabled(false);
                    setAdapter();
                } else {
                    mList.addAll(data);
                    // The last item's update date becomes the cursor: after items dated A, B, C,
                    // the next request sends C.
                    updateDate = data.get(data.size() - 1).getUpdateDate();
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(true);
                    mRecyclerView.setPullRefreshEnabled(true);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // 100001 opens the exit/login dialog; other error codes show no message.
                if (errorCode == 100001) {
                    final UpdateDialog dialog = AppContext.initDialog(OrderEvaluationListActivity.this);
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
                // setAdapter runs on every error, so the list is drawn with whatever rows it
                // already holds.
                setAdapter();
            }

            @Override
            public Class<EvaluationInfo> dataTypeClass() {
                return EvaluationInfo.class;
            }
        });
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_evaluation};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object obj) {
        TextView name = (TextView) holder.getView(R.id.name);
        ImageView header = (ImageView) holder.getView(R.id.header);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        TextView content = (TextView) holder.getView(R.id.content);
        // Indicator mode makes the rating bar display-only, so the user cannot change it.
        ratingBar.setIsIndicator(true);
        EvaluationInfo item = (EvaluationInfo) obj;
        AppContext.displayHeaderImageByGlide(header, item.getUserHeadImg());
        name.setText(item.getUserName());
        // The score string is parsed to a float, so "4.5" shows four and a half stars.
        ratingBar.setRating(Float.parseFloat(item.getServiceScore()));
        content.setText(item.getAssessContent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
