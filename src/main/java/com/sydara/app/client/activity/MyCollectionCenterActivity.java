/*
 * Shows the logged-in user's collected courses in a list and lets the user remove one. loadData
 * posts the user token and id to user/getUserCollection.html, and its callback refills mList and
 * redraws through setAdapter. setItemView binds each Course row and opens CourseDetailsActivity on
 * tap. On long press it asks for confirmation before cancelCollect posts the removal and calls
 * loadData again. setLayoutById registers the activity with SysApplication in two lists and
 * onDestroy removes it from both, so the two must stay paired.
 */
package com.sydara.app.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.VibratorUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionCenterActivity extends BaseRecyclerViewActivity {

    @SuppressWarnings("unchecked")
    @Override
    public int setLayoutById() {
        // Besides returning the layout id, this sets up the row list and sets updateDate to
        // mDefaultUpdateDate, which the reply handler in loadData reads to decide whether to
        // replace the list.
        mList = new ArrayList<Course>();
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        updateDate = mDefaultUpdateDate;
        return R.layout.activity_my_collection;
    }

    @Override
    public void loadData() {
        // Created lazily because either loadData or cancelCollect may be the first to need the
        // client.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            // A JSONException here is only printed, so the request is still sent with whatever
            // fields were put.
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("user/getUserCollection.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // While updateDate still equals mDefaultUpdateDate, each reply replaces the list
                // instead of appending, so reloading after a removal does not duplicate rows.
                if (updateDate.equals(mDefaultUpdateDate)) {
                    if (mList != null)
                        mList.clear();
                }
                // Null and empty replies both fall through to setAdapter with the possibly just
                // cleared list, so every branch redraws the view.
                if (data == null) {
                    setAdapter();
                } else {
                    if (data.isEmpty()) {
                        setAdapter();
                    } else {
                        mList.addAll(data);
                        setAdapter();
                        // Pull-to-refresh is turned on only after a non-empty reply; load-more
                        // stays off, as the request carries no paging fields.
                        mRecyclerView.setPullRefreshEnabled(true);
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                }

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onReceiverError(String msg, int errorCode) {
                showToast(msg);
                // Only error code 100001 opens the dialog: the left button exits the app through
                // SysApplication, and the right opens CodeLoginActivity with request code 7001.
                // Every error still ends in setAdapter, so the list is redrawn.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(MyCollectionCenterActivity.this);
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
            public Class<Course> dataTypeClass() {
                return Course.class;
            }
        });
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("我的收藏");
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[] { R.layout.item_course };
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        TextView t = holder.getView(R.id.title);
        TextView intor = holder.getView(R.id.intro);
        TextView p = holder.getView(R.id.price);
        TextView sp = holder.getView(R.id.sale_price);
        TextView c = holder.getView(R.id.count);
        ImageView img = holder.getView(R.id.img);
        final Course course = (Course) item;
        t.setText(course.getCourseName());
        // The intro line is hidden with INVISIBLE rather than GONE, so the row keeps the height
        // item_course gives it.
        intor.setVisibility(View.INVISIBLE);
        {
            String salePrice = course.getCourseSalePrice();
            // An empty or "0" sale price shows as free; otherwise it is prefixed with ¥, so "29.9"
            // becomes "¥29.9". The price field gets the sale price, and sale_price gets the list
            // price.
            p.setText(TextUtils.isEmpty(salePrice) || salePrice.equals("0") ? "免费" : "¥" + salePrice);
        }

        {
            String price = course.getCoursePrice();
            sp.setText(TextUtils.isEmpty(price) || price.equals("0") ? "免费" : "¥" + price);
        }
        // The list price is struck through; OR-ing keeps the paint's other flags. Rows are reused
        // and the flag is never cleared here, so every row bound by this method keeps the strike.
        sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        c.setVisibility(View.GONE);
        AppContext.displayImage(img, course.getCourseImgUrl());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectionCenterActivity.this, CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                startActivity(intent);

            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Vibrates as feedback; the removal runs only if the user confirms the dialog.
                VibratorUtil.helper(MyCollectionCenterActivity.this, 0);
                showNormalDialog("删除收藏", "是否删除该收藏？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelCollect(course);
                        dialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the tap handler on the item does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Removes one course from the collection. When not logged in (isUserLogin == -1), it only
     * shows a toast and sends nothing.
     */
    private void cancelCollect(Course course) {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("userId", AppContext.getUserInfo().getUserId());
                jb.put("courseId", course.getCourseId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("正在提交数据");
            // On success the progress dialog closes, the server message is shown, and loadData
            // re-fetches the list so the removed course disappears. On error the list is left as
            // it was.
            mHttpClient.postData2("user/cancelUserCollection.html", jb, new AppAjaxCallback.onResultListener() {

                @Override
                public void onResult(String data, String msg, int errorCode) {
                    cancelProgressDialog();
                    showToast(msg);
                    loadData();
                }

                @Override
                public void onError(String msg, int errorCode) {
                    {
                        showToast(msg);

                    }
                    cancelProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in setLayoutById.
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
