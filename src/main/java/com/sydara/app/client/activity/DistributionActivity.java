/*
 * Shows the logged-in user's distribution courses as a list under a header with the user's name
 * and avatar. It also offers a button to DistributionCenterActivity and a title-bar share icon.
 * loadData posts the token and user id, refills mList and calls setAdapter. An empty or missing
 * result becomes a single Course flagged noData, which setItemView hides while disabling refresh
 * and load-more. Coming back from DistributionCenterActivity (request 10001) reloads the list. The
 * activity registers itself with SysApplication in setLayoutById and unregisters in onDestroy.
 */
package com.sydara.app.client.activity;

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
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.ShareUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionActivity extends BaseRecyclerViewActivity {

    /**
     * Filled by addHeaderView and reused as the share title suffix in GetandSaveCurrentImage; if
     * no name is found it stays empty, and the share title is then just the fixed prefix.
     */
    private String teacherName = "";

    @Override
    public int setLayoutById() {
        // Besides returning the layout, this prepares mList and the HTTP client that loadData and
        // the adapter rely on, and adds the activity to both SysApplication lists that onDestroy
        // removes it from.
        mList = new ArrayList<>();
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        pageNo = mDefaultPage;
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        return R.layout.activity_distribution;
    }

    @Override
    public void loadData() {
        // Resetting to the default page on every load makes the callback clear mList first, so a
        // reload replaces the list rather than appending to it.
        pageNo = mDefaultPage;
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The response is turned into Course objects using the class returned by dataTypeClass
        // below.
        mHttpClient.postData("course/getUserDistributionCourse.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                if (pageNo == mDefaultPage) {
                    if (mList != null)
                        mList.clear();
                }
                // A null result and an empty result are handled the same way: one placeholder
                // Course with noData set, so the adapter binds a single hidden row. The share icon
                // is not shown in either case.
                if (data == null) {
                    if (mList != null) {
                        Course course = new Course();
                        course.setNoData(true);
                        mList.add(course);
                    }
                    setAdapter();
                    return;
                }
                if (data.isEmpty()) {
                    if (mList != null) {
                        Course course = new Course();
                        course.setNoData(true);
                        mList.add(course);
                    }
                    setAdapter();
                    return;
                } else {
                    // Only a non-empty result shows the share icon. Load-more is switched off
                    // because the request carries no page number. setItemView switches it back on
                    // each time it binds a real row.
                    mList.addAll(data);
                    setRightIcon(R.mipmap.ic_share_title);
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(false);
                    mRecyclerView.setPullRefreshEnabled(true);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only error code 100001 opens the dialog. Its left button exits the whole app
                // through SysApplication, and its right button opens CodeLoginActivity with request
                // 7001, which onActivityResult here ignores. setAdapter runs for every error, so
                // the list redraws with whatever mList already held, because clearing only happens
                // on success.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(DistributionActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent,
                                    7001);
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
        setTitleText(getResources().getString(R.string.distribution));
        // Clicks on this button reach onClick below, because the activity itself is the listener.
        Button btnAddLesion = (Button) findViewById(R.id.btn_add_lesion);
        btnAddLesion.setOnClickListener(this);
    }

    @Override
    public void addHeaderView() {
        super.addHeaderView();
        // The header is inflated without a parent and added to the recycler. Its content depends
        // on AppContext.isUserLogin: 1 reads the stored UserInfo (nickname, logo loaded through
        // Glide), and 0 parses the JSON from SharePreferencesUtil.getLoginWechat for nickname and
        // headimgurl. Any other value leaves the header blank, and a parse failure only logs.
        View view = getLayoutInflater().inflate(R.layout.view_distibution_header, null);
        ImageView header = (ImageView) view.findViewById(R.id.header);
        TextView name = (TextView) view.findViewById(R.id.name);
        mRecyclerView.addHeaderView(view);
        if (AppContext.isUserLogin == 1) {
            UserInfo mUserInfo = AppContext.getUserInfo();
            if (mUserInfo != null) {
                teacherName = mUserInfo.getNickName();
                name.setText(teacherName);
                AppContext.displayHeaderImageByGlide(header, mUserInfo.getUserLogoUrl());
            }
        } else if (AppContext.isUserLogin == 0) {
            String json = SharePreferencesUtil.getLoginWechat(getApplicationContext());
            try {
                JSONObject json1 = new JSONObject(json);
                teacherName = json1.optString("nickname");
                String headimgurl = json1.optString("headimgurl");
                AppContext.displayHeaderImage(header, headimgurl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Applies the name for the 0 branch, which never sets the text itself; for branch 1 it
        // repeats the same value.
        name.setText(teacherName);

    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_course};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        // Real rows show ll_all and re-enable both gestures. The intro becomes INVISIBLE, keeping
        // its space, when the term name is empty; otherwise it reads the term name followed by the
        // lesson count, e.g. term "Spring" with 12 lessons gives "Spring  (共12节)". A tap opens
        // CourseDetailsActivity with INTENT_ID and INTENT_NAME.
        final Course course = (Course) item;
        if (!course.isNoData()) {
            holder.getView(R.id.ll_all).setVisibility(View.VISIBLE);
            mRecyclerView.setLoadingMoreEnabled(true);
            mRecyclerView.setPullRefreshEnabled(true);
            TextView t = (TextView) holder.getView(R.id.title);
            TextView intor = (TextView) holder.getView(R.id.intro);
            TextView p = (TextView) holder.getView(R.id.price);
            TextView c = (TextView) holder.getView(R.id.count);
            ImageView img = (ImageView) holder.getView(R.id.img);
            t.setText(course.getCourseName());
            String teamName = course.getTermName();
            if (TextUtils.isEmpty(teamName))
                intor.setVisibility(View.INVISIBLE);
            else {
                intor.setVisibility(View.VISIBLE);
                intor.setText(teamName + "  (" + "共" + course.getLessonCount() + "节" + ")");
            }
            p.setText("￥" + course.getSalePrice());
            c.setText(course.getStudyCount() + "人学习");
            AppContext.displayImage(img, course.getImg());

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DistributionActivity.this, CourseDetailsActivity.class);
                    intent.putExtra("INTENT_ID", course.getCourseId());
                    intent.putExtra("INTENT_NAME", course.getCourseName());
                    startActivity(intent);
                }
            });
        } else {
            // For the noData placeholder the row content is removed, and both pull-to-refresh and
            // load-more are disabled while it is bound.
            holder.getView(R.id.ll_all).setVisibility(View.GONE);
            mRecyclerView.setLoadingMoreEnabled(false);
            mRecyclerView.setPullRefreshEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_lesion:
                Intent intent = new Intent();
                intent.setClass(self, DistributionCenterActivity.class);
                // Request code 10001 is the one onActivityResult reloads on, whatever the result
                // code.
                startActivityForResult(intent, 10001);
                break;
            // This is the share icon that loadData puts in the title bar after a non-empty result.
            case R.id.right_icon:
                GetandSaveCurrentImage();
                break;
        }
    }

    /**
     * Builds the share link from the user id and opens the share popup anchored to mImgRight, with
     * a title made of a fixed prefix plus teacherName. When isUserLogin is not -1 the id comes
     * from getUserInfo, and a null UserInfo leaves url null; when it is -1 the AppContext.userInfo
     * field is read directly. The progress dialog is cancelled as soon as showSharePoup returns.
     */
    private void GetandSaveCurrentImage() {
        showProgressDialog("正在启用分享");
        String url = null;
        if (AppContext.isUserLogin != -1) {
            UserInfo userInfo = AppContext.getUserInfo();
            if (userInfo != null) {
                url = "https://app.example/share/getDistribution.html?userId=" + userInfo.getUserId();
            }
        } else {
            url = "https://app.example/share/getDistribution.html?userId=" + AppContext.userInfo.getUserId();
        }

        ShareUtil.showSharePoup(DistributionActivity.this,
                mImgRight,
                url,
                "我是课代表" + teacherName,
                "好好学习,天天想上");
        cancelProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 triggers a reload, regardless of resultCode; the 7001 login request
        // is passed to the superclass only.
        if (requestCode == 10001)
            loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in setLayoutById.
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }


}
