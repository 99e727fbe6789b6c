/*
 * Lists recommended courses in a grid whose cards open CourseDetailsActivity2. The INTENT_TYPE
 * argument picks the source. Type 0 takes a BaoCourse stored in DataHolder2 under "INTENT_ID" and
 * copies its related courses. Type 1 requests one page of the vender's courses from
 * user/getVenderRecommendCourses.html. Results go into the inherited mList, setAdapter() rebuilds
 * the grid, and setItemView binds each BaoCourse.Related card. setLayoutById fills mList and
 * mIntentType, so it must come before loadData and item binding.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.bean.DataHolder2;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.NumberUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoCourseGridViewFragment2 extends BaseGridRecyclerViewFragment{
    /**
     * Assigned only in mode 0, where its related list becomes the grid content.
     */
    private BaoCourse mCourse;
    /**
     * Vender id put into each mode-1 request body.
     */
    private String mVenderId;
    /**
     * Selects the data source: 0 held course, 1 network request; other values make loadData add
     * nothing.
     */
    private int mIntentType;
    @Override
    public int setLayoutById() {
        mList = new ArrayList<>();
        mIntentType = getArguments().getInt("INTENT_TYPE");
        return R.layout.fragment_course_recommend;
    }

    @Override
    public void loadData() {
        if (getArguments()!=null) {
            switch (mIntentType){
                case 0:
                    // With no held course, or a course whose related list is null, the grid is
                    // still drawn from the empty list.
                    mCourse = (BaoCourse) DataHolder2.getInstance().retrieve("INTENT_ID");
                    if (mCourse==null){
                        setAdapter();
                        return;
                    }
                    if (mCourse.getRelated()==null){
                        setAdapter();
                        return;
                    }
                    mList.addAll(mCourse.getRelated());
                    setAdapter();
                    break;
                case 1:
                    mVenderId = getArguments().getString("INTENT_ID");
                    // One client is created on first use and kept for subsequent pages.
                    if (mHttpClient == null) {
                        mHttpClient = new AppHttpClient();
                    }
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("venderId", mVenderId);
                        // Sends the inherited pageNo, so the server reply matches the page the
                        // base class is on.
                        jb.put("pageNumber", pageNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHttpClient.postData("user/getVenderRecommendCourses.html", jb, new AppAjaxCallback.onRecevierDataListener<BaoCourse.Related>() {
                        @Override
                        public void onReceiverData(List<BaoCourse.Related> data, String msg, int errorCode) {
                            // A default-page reply clears the old items first; later pages are
                            // appended. For example, 10 items on the default page followed by 8 on
                            // the next leaves 18.
                            if (pageNo == mDefaultPage) {
                                if (BaoCourseGridViewFragment2.this.mList != null) {
                                    BaoCourseGridViewFragment2.this.mList.clear();
                                }
                            }
                            // An absent or empty page disables load-more; a page with items adds
                            // them and enables it again.
                            if (data == null) {
                                setAdapter();
                                mRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                if (data.isEmpty()) {
                                    setAdapter();
                                    mRecyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    BaoCourseGridViewFragment2.this.mList.addAll(data);
                                    setAdapter();
                                    mRecyclerView.setLoadingMoreEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void onReceiverError(String msg, int errorCode) {
                            // Error code 100001 alone opens the dialog: left exits through
                            // SysApplication, right starts CodeLoginActivity with request code
                            // 7001. After any error, setAdapter redraws the existing list.
                            if (errorCode == 100001) {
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
                            }
                            setAdapter();
                        }

                        @Override
                        public Class<BaoCourse.Related> dataTypeClass() {
                            return BaoCourse.Related.class;
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initOtherView() {
        // Paging and pull-refresh start disabled; mode 1 turns paging on only after a page with
        // items arrives.
        super.initOtherView();
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[] {R.layout.item_course_recommend};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        TextView title = (TextView) holder.getView(R.id.title);
        TextView price = (TextView) holder.getView(R.id.price);
        TextView salePrice = (TextView) holder.getView(R.id.sale_price);
        TextView playNum = (TextView) holder.getView(R.id.count);
        ImageView img = (ImageView) holder.getView(R.id.img);
        final BaoCourse.Related related = (BaoCourse.Related) item;
        // The price view shows getSalePrice. Zero shows 免费, and anything else shows ¥ plus
        // NumberUtil.doubleToString of the value.
        double p = related.getSalePrice();
        title.setText(related.getCourseName());
        price.setText(TextUtils.isEmpty(String.valueOf(p)) || p == 0 ?  "免费" : "¥" + NumberUtil.doubleToString(p));
        int num = related.getStudyCount();
        // Shows the study count with the 人学习 suffix, so 45 reads 45人学习.
        playNum.setText((TextUtils.isEmpty(String.valueOf(num)) ? 0 : num) + "人学习");

        // Both modes load the same image field; an unknown mode loads none.
        switch (mIntentType) {
            case 0:
                AppContext.displayImage(img, related.getImg());
                break;
            case 1:
                AppContext.displayImage(img, related.getImg());
                break;
        }

        // The sale_price view shows getPrice with the same zero rule and gets a strike-through.
        // OR-ing with the current flags preserves the others.
        double sp = related.getPrice();
        salePrice.setText(TextUtils.isEmpty(String.valueOf(sp)) || sp == 0 ?  "免费" : "¥" + NumberUtil.doubleToString(sp));
        salePrice.getPaint().setFlags(salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Course id and name always go to CourseDetailsActivity2. Mode 1 also passes
                // INTENT_TYPE 1 and, as INTENT_DISTRBUTION, the vender id taken again from the
                // arguments.
                Intent intent = new Intent(getActivity(), CourseDetailsActivity2.class);
                intent.putExtra("INTENT_ID", related.getCourseId());
                intent.putExtra("INTENT_NAME",related.getCourseName());
                if (mIntentType == 1) {
                    intent.putExtra("INTENT_TYPE", 1);
                    intent.putExtra("INTENT_DISTRBUTION",getArguments().getString("INTENT_ID"));
                }
                startActivity(intent);
            }
        });
    }

}
