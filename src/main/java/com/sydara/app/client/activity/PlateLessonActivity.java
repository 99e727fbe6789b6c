/*
 * Lists the courses of one plate in the list screen supplied by BaseRecyclerViewActivity; the
 * plate id and title arrive as Intent extras. setLayoutById reads the extras and resets the list
 * and page. loadData posts the plate id to the server and refills mList, and setItemView binds
 * each Course to a card that opens CourseDetailsActivity. For one error code, a dialog lets the
 * user exit the app or log in again.
 */
package com.sydara.app.client.activity;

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
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlateLessonActivity extends BaseRecyclerViewActivity {

    /**
     * Empty by default, then overwritten in setLayoutById; getStringExtra yields null when an
     * extra is absent.
     */
    private String plateId = "";
    private String plateName = "";

    @Override
    public int setLayoutById() {
        // plateName is read here and later shown as the title by initOtherView.
        plateId = getIntent().getStringExtra("INTENT_ID");
        plateName = getIntent().getStringExtra("INTENT_NAME");
        // A fresh list and the default page make the next loadData replace rows rather than append
        // them.
        mList = new ArrayList<>();
        pageNo = mDefaultPage;
        return R.layout.activity_plate;
    }

    @Override
    public void loadData() {
        // The client is created lazily and reused on later reloads.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        // The body carries only plateId and no page number, which is why load-more is switched off
        // once data arrives.
        JSONObject json = new JSONObject();
        try {
            json.put("plateId", plateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("course/getCourseByPlate.html",
                json, new AppAjaxCallback.onRecevierDataListener<Course>() {
                    @Override
                    public void onReceiverData(List<Course> data, String msg, int errorCode) {
                        // Old rows are cleared only on the default page; pageNo is never advanced
                        // here, so every response replaces the list.
                        if (pageNo == mDefaultPage && mList != null) {
                            mList.clear();
                        }
                        // setAdapter runs on both branches so an empty response still renders the
                        // empty list.
                        if (data.isEmpty()) {
                            setAdapter();
                        } else {
                            mList.addAll(data);
                            setAdapter();
                            // Pull-to-refresh stays on to reload the whole plate, while load-more
                            // is disabled because the request sends no page.
                            mRecyclerView.setLoadingMoreEnabled(false);
                            mRecyclerView.setPullRefreshEnabled(true);
                        }
                    }

                    @Override
                    public void onReceiverError(String msg, int errorCode) {
                        // leftCallBack calls SysApplication.exit(); rightCallBack starts
                        // CodeLoginActivity for a result with request code 7001.
                        if (errorCode == 100001) {
                            //提示退出应用或重新登录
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

                        // The adapter is rebound for every error code, not only 100001.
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
        final Course course = (Course) item;
        TextView t = (TextView) holder.getView(R.id.title);
        TextView intor = (TextView) holder.getView(R.id.intro);
        TextView p = (TextView) holder.getView(R.id.price);
        TextView sp = (TextView) holder.getView(R.id.sale_price);
        TextView c = (TextView) holder.getView(R.id.count);

        ImageView img = (ImageView) holder.getView(R.id.img);

        t.setText(course.getCourseName());

        String teamName = course.getTermName();

        // INVISIBLE rather than GONE keeps the intro's space, so cards without a term keep the
        // same height.
        if (TextUtils.isEmpty(teamName)) {
            intor.setVisibility(View.INVISIBLE);
        } else {
            intor.setVisibility(View.VISIBLE);
            // For example, a term of "A" with 12 lessons reads "A  (共12节)".
            intor.setText(teamName + "  (共" + course.getLessonCount() + "节)");
        }

        String salePrice = course.getSalePrice();

        // The sale price fills the price view and the list price fills sale_price; either one that
        // is empty or exactly "0" shows the free label, and otherwise "¥" is prefixed, e.g. "99"
        // becomes "¥99".
        p.setText(TextUtils.isEmpty(salePrice) || salePrice.equals("0") ? "免费" : "¥" + salePrice);

        String price = course.getPrice();

        sp.setText(TextUtils.isEmpty(price) || price.equals("0") ? "免费" : "¥" + price);

        sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        c.setText(course.getStudyCount() + "人学习");

        AppContext.displayImage(img, course.getImg());

        // The listener is reset on every bind so a recycled card opens the course it currently
        // shows, held in the final course.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initOtherView() {
        // The base setup runs first, then the back button and the plate name as title.
        super.initOtherView();
        setBack();
        setTitleText(plateName);
    }
}
