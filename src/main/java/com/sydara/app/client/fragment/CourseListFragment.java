/*
 * Shows a paged list of courses for either a vender (mode 1) or a teacher (mode 2), chosen by the
 * "INTENT_TYPE" argument. setLayoutById reads the mode and id, picks the endpoint in mFName,
 * creates the client and resets the page and list. loadData posts the id and page to that
 * endpoint; the callback replaces mList on the default page, appends otherwise, rebinds and
 * toggles load-more. setItemView formats prices and, in teacher mode, the sale count, and onClick
 * opens the evaluation screen when the title is tapped.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.EvaluationActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @Description:学生端课程列表
 *
 */
public class CourseListFragment extends BaseRecyclerViewFragment {
    /**
     * 1 means vender courses, 2 means teacher courses. With any other value only "pageNumber" is
     * sent, to the default endpoint.
     */
    private int mIntentType;
    private String mVenderId;
    /**
     * Teacher id from "INTENT_ID" in mode 2, sent as "userId".
     */
    private String mUserId;
    /**
     * Endpoint used by loadData. It starts as the vender endpoint, so a mode with no match still
     * posts there.
     */
    private String mFName = "user/getVenderCourses.html";

    @Override
    public int setLayoutById() {
        if (null != getArguments()) {
            mIntentType = getArguments().getInt("INTENT_TYPE");
            switch (mIntentType) {
                case 1:
                    mVenderId = getArguments().getString("INTENT_ID");
                    mFName = "user/getVenderCourses.html";
                    break;
                case 2:
                    mUserId = getArguments().getString("INTENT_ID");
                    mFName = "user/getTeacherCourses.html";
                    break;
            }
        }
        // Created once here, so every loadData call can post through it.
        if (null == mHttpClient) {
            mHttpClient = new AppHttpClient();
        }
        // Starting at the default page makes the first reply clear the list instead of appending.
        pageNo = mDefaultPage;
        mList = new ArrayList<>();
        return 0;
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            // Only the chosen mode's id is sent: mode 2 with id "7" sends
            // {"userId":"7","pageNumber":pageNo}.
            switch (mIntentType) {
                case 1:
                    jb.put("venderId", mVenderId);
                    break;
                case 2:
                    jb.put("userId", mUserId);
                    break;
            }
            jb.put("pageNumber", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData(mFName, jb,
                new AppAjaxCallback.onRecevierDataListener<Course>() {
                    @Override
                    public void onReceiverData(final List<Course> data, String msg, int errorCode) {
                        // The default page replaces the rows; later pages append to them.
                        if (pageNo == mDefaultPage && null != mList) {
                            mList.clear();
                        }
                        // A null or empty reply ends paging by turning load-more off; a non-empty
                        // one keeps it on.
                        if (data == null) {
                            setAdapter();
                            mRecyclerView.setLoadingMoreEnabled(false);
                        } else if (data.isEmpty()) {
                            setAdapter();
                            mRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            mList.addAll(data);
                            setAdapter();
                            mRecyclerView.setLoadingMoreEnabled(true);
                        }
                    }

                    @Override
                    public void onReceiverError(String msg, int errorCode) {
                        // Code 100001 shows a dialog whose left button calls the application's
                        // exit and whose right button starts CodeLoginActivity for request code
                        // 7001.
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
                        }
                        // The adapter is bound after any error, keeping the current rows.
                        setAdapter();
                    }

                    @Override
                    public Class<Course> dataTypeClass() {
                        return Course.class;
                    }
                });

    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_course};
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
        // INVISIBLE hides the intro but keeps its space in the row.
        intor.setVisibility(View.INVISIBLE);
        String salePrice = course.getSalePrice();
        // Empty or exactly "0" shows "免费": "0" shows "免费" and "19.9" shows "¥19.9".
        p.setText((TextUtils.isEmpty(salePrice) || salePrice.equals("0")) ? "免费" : "¥" + salePrice);
        String price = course.getPrice();
        sp.setText((TextUtils.isEmpty(price) || price.equals("0")) ? "免费" : "¥" + price);
        // OR-ing in the strike flag keeps the paint's other flags.
        sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Vender rows remove the count view entirely. Teacher rows show getSaleCount with "人学习",
        // falling back to "0人学习" when empty.
        switch (mIntentType) {
            case 1:
                c.setVisibility(View.GONE);
                break;
            case 2:
                String saleCount = course.getSaleCount();
                if (TextUtils.isEmpty(saleCount)) {
                    c.setText("0人学习");
                } else {
                    c.setText(saleCount + "人学习");
                }
                break;
        }
        // Every row uses getImgUrl whatever the mode.
        AppContext.displayImage(img, course.getImgUrl());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                // Both modes send INTENT_TYPE 1 and the argument id as "INTENT_DISTRBUTION", so in
                // teacher mode that extra holds the teacher id.
                intent.putExtra("INTENT_TYPE", 1);
                intent.putExtra("INTENT_DISTRBUTION", getArguments().getString("INTENT_ID"));
                startActivity(intent);
            }
        });
    }

    /**
     * The base handling runs first. A tap on the title view then opens EvaluationActivity, and
     * other ids get only the base handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title:
                startActivity(new Intent(getActivity(), EvaluationActivity.class));
                break;
        }
    }
}
