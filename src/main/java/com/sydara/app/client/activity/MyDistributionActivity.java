/*
 * Lists the distribution courses of either the user or the teacher, and lets them delete one or
 * open DistributionCenterActivity from the button. FROM_TYPE, read from the INTENT_ID extra, picks
 * which token and id are sent. loadData runs from onResume, so the list is re-fetched each time
 * the screen comes back into view. deleteDistribution calls loadData again after a successful
 * delete. Each request shows a progress dialog that the matching reply handler cancels.
 */
package com.sydara.app.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class MyDistributionActivity extends BaseRecyclerViewActivity {
    private Button mBtn;

    /**
     * 0 sends the user's token and id; any other value sends the teacher's.
     */
    private int FROM_TYPE;

    @SuppressWarnings("unchecked")
    @Override
    public int setLayoutById() {
        if (getIntent() != null) {
            FROM_TYPE = getIntent().getIntExtra("INTENT_ID", 0);
        }
        // Besides returning the layout, this prepares the row list and the HTTP client used by
        // loadData and deleteDistribution.
        mList = new ArrayList<Course>();
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_my_distribution;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from
        // DistributionCenterActivity or a course detail screen.
        loadData();
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            if (FROM_TYPE == 0) {
                jb.put("token", AppContext.getUserToken());
                jb.put("userId", AppContext.getUserInfo().getUserId());
            } else {
                jb.put("token", AppContext.getTeacherToken());
                jb.put("userId", AppContext.getTeacherInfo().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before posting; both onReceiverData and onReceiverError cancel it.
        showProgressDialog("正在加载数据");
        mHttpClient.postData("course/getUserDistributionCourse.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {

            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                cancelProgressDialog();
                // The list is cleared on every reply, so an empty or null reply shows no rows.
                mList.clear();
                if (data == null) {
                    setAdapter();
                } else {
                    if (data.isEmpty()) {
                        setAdapter();
                    } else {
                        mList.clear();
                        mList.addAll(data);
                        setAdapter();
                        // Load-more is turned off after data arrives, as the request sends no
                        // paging fields.
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Error code 100001 offers exit or CodeLoginActivity with request code 7001;
                // onActivityResult finishes this screen when that request returns.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(MyDistributionActivity.this);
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
                cancelProgressDialog();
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
        setTitleText("分销课管理");
        // The button leads to DistributionCenterActivity; the activity itself is the listener and
        // routes the click in onClick.
        mBtn = (Button) findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click; only R.id.btn is handled here.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn:
            startActivity(new Intent(this, DistributionCenterActivity.class));
            break;
        }
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[] { R.layout.item_course };
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        final Course course = (Course) item;
        TextView t = holder.getView(R.id.title);
        TextView intor = holder.getView(R.id.intro);
        TextView p = holder.getView(R.id.price);
        TextView c = holder.getView(R.id.count);
        ImageView img = holder.getView(R.id.img);
        t.setText(course.getCourseName());
        {
            // Without a term name the intro is hidden but keeps its space. With one it shows the
            // name and lesson count, so term "A" with 12 lessons gives "A  (共12节)".
            String teamName = course.getTermName();
            if (TextUtils.isEmpty(teamName)) {
                intor.setVisibility(View.INVISIBLE);
            } else {
                intor.setVisibility(View.VISIBLE);
                intor.setText(teamName + "  (共" + course.getLessonCount() + "节)");
            }

        }

        {
            // Unlike the collection list, the price is shown as is, with no free label for zero.
            p.setText("￥" + course.getSalePrice());
        }
        // A study count of 35 shows "35人学习".
        c.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(img, course.getImg());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDistributionActivity.this, CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                startActivity(intent);

            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Vibrates; deleteDistribution runs only after the user confirms.
                VibratorUtil.helper(MyDistributionActivity.this, 0);
                showNormalDialog("删除分销课", "是否删除该分销课？", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDistribution(course);
                        dialog.dismiss();
                    }
                });
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    /**
     * The token follows FROM_TYPE as in loadData, but no user id is sent, only the course id.
     */
    private void deleteDistribution(Course course) {
        JSONObject jb = new JSONObject();
        try {
            if (FROM_TYPE == 0) {
                jb.put("token", AppContext.getUserToken());
            } else {
                jb.put("token", AppContext.getTeacherToken());
            }
            jb.put("courseId", course.getCourseId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在删除数据");
        mHttpClient.postData2("course/delUserDistributionCourse.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                // The progress dialog from this request stays up; loadData opens its own, and its
                // reply handler cancels it. On error only the dialog is closed and the list stays
                // unchanged.
                loadData();
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the request code of the login screen started from the error dialog; whatever its
        // result, this screen closes.
        if (requestCode == 7001) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in setLayoutById.
        SysApplication.getInstance().removeActivity(this);
    }
}
