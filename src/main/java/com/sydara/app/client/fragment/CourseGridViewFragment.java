/*
 * Shows a grid of courses in one of two modes chosen by the "INTENT_TYPE" argument. Mode 0 lists
 * the related courses carried by a Course passed as "INTENT_ID". Mode 1 posts a vender id and page
 * number to the recommended-courses endpoint and fills the grid from the reply. loadData and
 * setItemView both switch on mIntentType, which only setLayoutById sets, so setLayoutById has to
 * run first. Each network reply either replaces the shared mList (on the default page) or appends
 * to it, then rebinds through setAdapter and turns load-more on or off; tapping a row opens the
 * course details screen.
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
 * @Description:学生热门课程
 *
 */
public class CourseGridViewFragment extends BaseGridRecyclerViewFragment {
    /**
     * Mode read from "INTENT_TYPE": 0 shows related courses, 1 shows vender recommendations. It
     * also picks which image field a row uses and which extras a click sends.
     */
    private int mIntentType;
    /**
     * Vender id read from "INTENT_ID" in mode 1 and sent as "venderId".
     */
    private String mVenderId;
    /**
     * Course read from "INTENT_ID" in mode 0; its related list is the grid's only data in that
     * mode.
     */
    private Course mCourse;

    /**
     * Creates the empty list and reads the mode before returning the layout, so loadData and
     * setItemView find both set.
     */
    @Override
    public int setLayoutById() {
        mList = new ArrayList<>();
        mIntentType = getArguments().getInt("INTENT_TYPE");
        return R.layout.fragment_course_recommend;
    }

    @Override
    public void loadData() {
        // With no arguments nothing is loaded and setAdapter is never called.
        if (null != getArguments()) {
            // A mode other than 0 or 1 falls through without loading data or calling setAdapter.
            switch (mIntentType) {
                case 0://课程详情相关课程
                    mCourse = getArguments().getParcelable("INTENT_ID");
                    // A missing course or a missing related list still calls setAdapter, so the
                    // grid binds to the empty list.
                    if (null == mCourse) {
                        setAdapter();
                        return;
                    }
                    if (null == mCourse.getRelated()) {
                        setAdapter();
                        return;
                    }
                    // Mode 0 makes no request; the related courses are appended once and bound.
                    mList.addAll(mCourse.getRelated());
                    setAdapter();

                    break;
                case 1://学生端校区推荐课程列表
                    mVenderId = getArguments().getString("INTENT_ID");
                    // The client is created on the first load and reused for later pages.
                    if (null == mHttpClient) {
                        mHttpClient = new AppHttpClient();
                    }
                    // The body is {"venderId": id, "pageNumber": pageNo}; a failed put is only
                    // logged and the request is still sent.
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("venderId", mVenderId);
                        jb.put("pageNumber", pageNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHttpClient.postData("user/getVenderRecommendCourses.html", jb,
                            new AppAjaxCallback.onRecevierDataListener<Course>() {
                                @Override
                                public void onReceiverData(List<Course> data, String msg, int errorCode) {
                                    // On the default page the old rows are cleared, so a reload
                                    // replaces them. On later pages rows are appended: 10 shown
                                    // plus a reply of 8 gives 18.
                                    if (pageNo == mDefaultPage && null != mList) {
                                        mList.clear();
                                    }
                                    // A null or empty reply is treated as the last page and turns
                                    // load-more off. A non-empty page turns it back on.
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
                                    // Error code 100001 shows a dialog. Its left button calls the
                                    // application's exit. Its right button starts the code login
                                    // screen with request code 7001.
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
                                    // setAdapter runs on every error, so the grid stays bound to
                                    // whatever the list already holds.
                                    setAdapter();
                                }

                                @Override
                                public Class<Course> dataTypeClass() {
                                    return Course.class;
                                }
                            });
                    break;
            }
        }
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        // Pull refresh and load-more both start off. Only a non-empty page in mode 1 turns
        // load-more on, so mode 0 never pages.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_course_recommend};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        TextView title = holder.getView(R.id.title);
        TextView price = holder.getView(R.id.price);
        TextView salePrice = holder.getView(R.id.sale_price);
        TextView playNum = holder.getView(R.id.count);
        ImageView img = holder.getView(R.id.img);
        final Course course = (Course) item;
        // The price view shows getSalePrice and the sale_price view shows getPrice. Empty or
        // "0.00" becomes "免费", so "0.00" shows "免费" and "39.90" shows "¥39.90".
        String p = course.getSalePrice();
        title.setText(course.getCourseName());
        price.setText(TextUtils.isEmpty(p) || p.equals("0.00") ? "免费" : "¥" + p);
        // An empty count falls back to "0": "" shows "0人学习", "25" shows "25人学习".
        String num = course.getStudyCount();
        playNum.setText(new StringBuilder().append(TextUtils.isEmpty(num) ? "0" : num).append("人学习").toString());
        // Mode 0 courses take their picture from getImg and mode 1 courses from getImgUrl. Any
        // other mode sets no image.
        switch (mIntentType) {
            case 0:
                AppContext.displayImage(img, course.getImg());
                break;
            case 1:
                AppContext.displayImage(img, course.getImgUrl());
                break;
        }
        String sp = course.getPrice();
        salePrice.setText(TextUtils.isEmpty(sp) || sp.equals("0.00") ? "免费" : "¥" + sp);
        // The strike-through flag is added to the existing paint flags, so anti-aliasing is kept.
        salePrice.getPaint().setFlags(salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The click opens details with the course id and name. Mode 1 also passes INTENT_TYPE 1
        // and the vender id as "INTENT_DISTRBUTION".
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                if (mIntentType == 1) {
                    intent.putExtra("INTENT_TYPE", 1);
                    intent.putExtra("INTENT_DISTRBUTION", getArguments().getString("INTENT_ID"));
                }
                startActivity(intent);
            }
        });
    }
}
