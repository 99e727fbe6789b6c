/*
 * Lists the teacher's live courses in a recycler view and opens a course's live screen when a row
 * is tapped. setLayoutById also prepares the HTTP client and the backing list. loadData posts the
 * teacher token, appends the returned courses to that list and installs the adapter. Each row is
 * bound in setItemView. If the session has expired, a dialog can start a login screen, and this
 * screen closes when that screen returns.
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

public class TeacherLiveListActivity extends BaseRecyclerViewActivity {

    @Override
    public int setLayoutById() {
        // Client and list are created here, so they exist before loadData and the adapter use
        // them.
        mHttpClient = new AppHttpClient();
        mList = new ArrayList<Object>();
        SysApplication.getInstance().addActivity(this);

        return R.layout.activity_teacher_live_list;
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getTeacherToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback parses the response into Course objects, using the class returned by
        // dataTypeClass.
        mHttpClient.postData("course/liveCourses.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {

            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // The adapter is set in both branches. Refresh and load-more are turned off only
                // when courses arrived, so the whole list comes from this single request.
                if (data.isEmpty()) {
                    setAdapter();
                } else {
                    mList.addAll(data);
                    setAdapter();
                    //禁止上啦加载更多
                    mRecyclerView.setLoadingMoreEnabled(false);
                    //禁止下拉刷新
                    mRecyclerView.setPullRefreshEnabled(false);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only error 100001 shows the exit-or-login dialog. Other errors fall through to
                // showing the list, which may be empty.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(TeacherLiveListActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {

                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self,
                                    CodeLoginActivity.class);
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
        setTitleText("我的直播列表");
    }

    @Override
    public int[] setItemLayoutId() {
        // Every row uses the same item layout, so no per-position view type is needed.
        return new int[]{R.layout.item_course};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        final Course course = (Course)item;

        TextView t = (TextView) holder.getView(R.id.title);
        TextView intor = (TextView) holder.getView(R.id.intro);
        TextView p = (TextView) holder.getView(R.id.price);
        TextView sp = (TextView) holder.getView(R.id.sale_price);
        TextView c = (TextView) holder.getView(R.id.count);
        ImageView img = (ImageView) holder.getView(R.id.img);

        t.setText(course.getCourseName());

        String teamName = course.getTermName();
        // INVISIBLE hides an empty term name but keeps its space in the row layout. Otherwise the
        // row reads as the term name plus the lesson count.
        if (TextUtils.isEmpty(teamName)) {
            intor.setVisibility(View.INVISIBLE);
        } else {
            intor.setVisibility(View.VISIBLE);
            intor.setText(teamName + "  (共" + course.getLessonCount() + "节)");
        }

        String salePrice = course.getSalePrice();
        // The price field shows the sale price and the sale_price field shows the list price with
        // a strike-through. For example, salePrice "0" and price "99" give "免费" and a struck
        // "¥99".
        p.setText(TextUtils.isEmpty(salePrice) || salePrice.equals("0") ?  "免费" : "¥" + salePrice);

        String price = course.getPrice();
        sp.setText(TextUtils.isEmpty(price) || price.equals("0") ?  "免费" : "¥" + price);
        sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        c.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(img, course.getImg());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherLiveListActivity.this, TeacherLiveActivity.class);
                // The whole Course object is passed to TeacherLiveActivity under INTENT_ID.
                intent.putExtra("INTENT_ID", course);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7001 comes from the login screen started by the expired-session dialog. Whatever
        // the result code, this list closes.
        if (requestCode == 7001) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
