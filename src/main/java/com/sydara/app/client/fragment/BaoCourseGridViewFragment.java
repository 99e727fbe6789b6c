/*
 * Shows a grid of recommended courses, filled in one of two ways chosen by the INTENT_TYPE
 * argument. Type 0 copies the related courses of a BaoCourse held in DataHolder2 under
 * "INTENT_ID". Type 1 posts the vender id from the "INTENT_ID" argument, with the current page
 * number, to user/getVenderRecommendCourses.html and parses the reply as BaoCourse.Related. Either
 * way the items land in the inherited mList, setAdapter() redraws the grid, and setItemView binds
 * each card and opens CourseDetailsActivity on tap. setLayoutById creates mList and stores the
 * mode that loadData and setItemView switch on, so it has to run before them.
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

public class BaoCourseGridViewFragment extends BaseGridRecyclerViewFragment{
    /**
     * Source of the related list in mode 0; only mode 0 assigns it.
     */
    private BaoCourse mCourse;
    /**
     * Vender id sent in the body of each mode-1 request.
     */
    private String mVenderId;
    /**
     * 0 reads the held course, 1 sends the vender request; for any other value loadData adds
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
                    // A missing course, or one with no related list, still calls setAdapter, so
                    // the grid is drawn with whatever mList holds.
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
                    // The client is made lazily and then reused for every later page request.
                    if (mHttpClient == null) {
                        mHttpClient = new AppHttpClient();
                    }
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("venderId", mVenderId);
                        // pageNo is the inherited page counter, read once here while the request
                        // body is built.
                        jb.put("pageNumber", pageNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHttpClient.postData("user/getVenderRecommendCourses.html", jb, new AppAjaxCallback.onRecevierDataListener<BaoCourse.Related>() {
                        @Override
                        public void onReceiverData(List<BaoCourse.Related> data, String msg, int errorCode) {
                            // A reply for the default page replaces the list and any later page is
                            // appended: a default-page reply of 10 items leaves 10, and a
                            // following page of 10 brings it to 20.
                            if (pageNo == mDefaultPage) {
                                if (BaoCourseGridViewFragment.this.mList != null) {
                                    BaoCourseGridViewFragment.this.mList.clear();
                                }
                            }
                            // A null or empty page turns load-more off; only a non-empty page
                            // switches it back on after adding its items.
                            if (data == null) {
                                setAdapter();
                                mRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                if (data.isEmpty()) {
                                    setAdapter();
                                    mRecyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    BaoCourseGridViewFragment.this.mList.addAll(data);
                                    setAdapter();
                                    mRecyclerView.setLoadingMoreEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void onReceiverError(String msg, int errorCode) {
                            // Only error code 100001 shows the dialog. Its left button exits the
                            // app through SysApplication, and its right button opens
                            // CodeLoginActivity for a result with request code 7001. Every error,
                            // this one included, still redraws the grid from the current list.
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
        // Both gestures start off, so in mode 1 load-more becomes active only once a non-empty
        // page has arrived.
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
        // Both modes fill the list with BaoCourse.Related items: the remote page is parsed as them.
        final BaoCourse.Related related = (BaoCourse.Related) item;
        // The price view shows getSalePrice: 0 gives the free label 免费, and any other value gives
        // ¥ followed by NumberUtil.doubleToString of it.
        double p = related.getSalePrice();
        title.setText(related.getCourseName());
        price.setText(TextUtils.isEmpty(String.valueOf(p)) || p == 0 ?  "免费" : "¥" + NumberUtil.doubleToString(p));
        int num = related.getStudyCount();
        // The study count is followed by the 人学习 suffix, so a count of 120 reads 120人学习.
        playNum.setText((TextUtils.isEmpty(String.valueOf(num)) ? 0 : num) + "人学习");

        // Both modes load the image the same way; any other mode leaves the ImageView untouched.
        switch (mIntentType) {
            case 0:
                AppContext.displayImage(img, related.getImg());
                break;
            case 1:
                AppContext.displayImage(img, related.getImg());
                break;
        }

        // The sale_price view shows getPrice under the same zero rule and is then struck through.
        // OR-ing the flag keeps the paint's other flags.
        double sp = related.getPrice();
        salePrice.setText(TextUtils.isEmpty(String.valueOf(sp)) || sp == 0 ?  "免费" : "¥" + NumberUtil.doubleToString(sp));
        salePrice.getPaint().setFlags(salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card always passes the course id and name. Only in mode 1 does it add
                // INTENT_TYPE 1 and the vender id, read again from the arguments, as
                // INTENT_DISTRBUTION.
                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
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
