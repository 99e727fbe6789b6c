/*
 * Shows the hot-course list from the server and opens a course's details when its row is tapped.
 * setLayoutById prepares the HTTP client and the list and registers the activity with
 * SysApplication in both its general and study-card lists, which onDestroy undoes. loadData
 * requests the courses, and the callback parses the reply into a list of the type it returns from
 * dataTypeClass. setItemView binds each course's title, term, prices, learner count and image.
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

public class CourseHotActivity extends BaseRecyclerViewActivity  {


    @Override
    public int setLayoutById() {
        mHttpClient = new AppHttpClient();
        mList = new ArrayList();
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        return R.layout.activity_course_hot;
    }

    @Override
    public void loadData() {
        // The request carries no parameters, and the reply arrives as a list of Course built from
        // dataTypeClass.
        mHttpClient.postData("course/hotCourses.html", null, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // The list is cleared only when updateDate still equals its default, that is on a
                // fresh load; otherwise new data is appended.
                if (updateDate.equals(mDefaultUpdateDate)){
                    mList.clear();
                }
                // A null or empty reply only rebinds the current list, which after a fresh-load
                // clear is empty.
                if (data == null) {
                    setAdapter();
                } else if (data.isEmpty()) {
                    setAdapter();
                } else {
                    mList.addAll(data);
                    setAdapter();
                    // The whole list comes in one reply, so load-more is turned off and pull
                    // refresh stays on for reloading.
                    mRecyclerView.setLoadingMoreEnabled(false);
                    mRecyclerView.setPullRefreshEnabled(true);
                }

            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(CourseHotActivity.this);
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
                // Any error, including 100001 after its exit-or-login dialog, still rebinds the
                // list and keeps pull refresh on so the user can retry.
                setAdapter();
                mRecyclerView.setPullRefreshEnabled(true);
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
        setTitleText("最火课程");
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_course_hot};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        final Course course = (Course) item;
        TextView t = (TextView) holder.getView(R.id.title);
        TextView intor = (TextView) holder.getView(R.id.intro);
        TextView mTextView = (TextView) holder.getView(R.id.price);
        TextView mSalePrice = (TextView) holder.getView(R.id.sale_price);
        TextView mCount = (TextView) holder.getView(R.id.count);
        ImageView img = (ImageView) holder.getView(R.id.img);
        t.setText(course.getCourseName());
        String teamName=course.getTermName();
        if (TextUtils.isEmpty(teamName)) {
            // INVISIBLE rather than GONE keeps the row's layout unchanged when a course has no
            // term name; otherwise the term is shown with its lesson count.
            intor.setVisibility(View.INVISIBLE);
        } else {
            intor.setVisibility(View.VISIBLE);
            intor.setText(teamName + "  (共" + course.getLessonCount() + "节" + ")");
        }
        String salePrice = course.getSalePrice();
        // The sale price is the headline price and the list price is struck through beside it. An
        // empty or "0" value shows the free label, so salePrice "99" and price "199" give ¥99 and
        // a crossed-out ¥199.
        mTextView.setText(TextUtils.isEmpty(salePrice) || salePrice.equals("0") ? "免费" : "¥" + salePrice);

        String price = course.getPrice();
        mSalePrice.setText(TextUtils.isEmpty(price) || price.equals("0") ? "免费" : "¥" + price);
        mSalePrice.getPaint().setFlags(mSalePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mCount.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(img, course.getImg());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseHotActivity.this, CourseDetailsActivity.class);
                // The course id and name go to CourseDetailsActivity as the INTENT_ID and
                // INTENT_NAME extras.
                intent.putExtra("INTENT_ID",course.getCourseId());
                intent.putExtra("INTENT_NAME",course.getCourseName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
