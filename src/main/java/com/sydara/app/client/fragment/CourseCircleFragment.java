/*
 * Shows the learning-circle feed of courses as a paged list, or a login prompt when no user is
 * logged in. loadData posts the token and pageNumber to course/learningCircle.html. A reply for
 * the first page replaces mList, later pages append to it, and every reply ends in setAdapter,
 * with load-more turned on only when data arrived. Error code 100001 brings up a dialog to exit or
 * log in. Logging in, from that dialog or from the prompt's button, returns through
 * onActivityResult with request code 7001, which reloads from the first page. Tapping a row opens
 * CourseDetailsActivity for its course.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import dev.mirror.library.android.view.OneThirdImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCircleFragment extends BaseRecyclerViewFragment {
    private Button mBtn;
    private ImageView mImg;
    private LinearLayout mViewLogin;

    @Override
    public int setLayoutById() {
        // Each call replaces mList with a new empty list and mHttpClient with a new client, so
        // later setAdapter and loadData calls work on non-null objects.
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        return R.layout.fragment_learning_circle;
    }

    @Override
    public void loadData() {
        // When logged out (isUserLogin == -1), no request is sent: setAdapter shows the list as it
        // stands, and load-more is turned off.
        if (AppContext.isUserLogin == -1) {
            pageNo = mDefaultPage;
            setAdapter();
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {

            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                // pageNumber is sent as a string, so with mDefaultPage 0 the first request carries
                // "0".
                jb.put("pageNumber", String.valueOf(pageNo));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mHttpClient.postData("course/learningCircle.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {

                @Override
                public void onReceiverData(List<Course> data, String msg, int errorCode) {

                    // Example: a refresh sets pageNo to 0, so the old rows are cleared before the
                    // reply is added. A load-more reply for page 2 is appended after pages 0 and
                    // 1.
                    if (pageNo == mDefaultPage && mList != null) {
                        mList.clear();
                    }
                    // A null or empty reply ends paging. Earlier rows stay, and the empty view
                    // appears only when the first page is empty. Load-more is turned off so pageNo
                    // stops rising.
                    if (data == null) {
                        setAdapter();
                        mRecyclerView.setLoadingMoreEnabled(false);
                    } else {
                        if (data.isEmpty()) {
                            setAdapter();
                            mRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            mList.addAll(data);
                            setAdapter();
                            // A non-empty page turns load-more back on, which matters after a
                            // refresh when an earlier last page had turned it off.
                            mRecyclerView.setLoadingMoreEnabled(true);
                        }
                    }
                }

                @Override
                public void onReceiverError(String msg, int errorCode) {
                    // Only error code 100001 shows the dialog. Its left button exits the whole
                    // app; its right button opens CodeLoginActivity with request code 7001.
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
                    // Every error still runs setAdapter, which hides the loading view and, when
                    // rows are present, stops the spinners. Load-more is then turned off.
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(false);
                }

                @Override
                public Class<Course> dataTypeClass() {
                    return Course.class;
                }
            });
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated has already called initView and started the first load, so the login
        // prompt is set up after that request.
        super.onViewCreated(view, savedInstanceState);
        mViewLogin = (LinearLayout) view.findViewById(R.id.view_login);
        mImg = (ImageView) view.findViewById(R.id.img);
        // The prompt's button gets its click listener only when logged out.
        if (AppContext.isUserLogin == -1) {
            AppContext.displayLocGif(mImg, "http://cdn.example/gif_no_data.gif");
            mViewLogin.setVisibility(View.VISIBLE);
            mBtn = (Button) view.findViewById(R.id.btn);
            mBtn.setOnClickListener(this);
        } else {
            mViewLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleText("学习圈");
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_learning_circle};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {

        ImageView header = holder.getView(R.id.header);
        OneThirdImageView img = holder.getView(R.id.img);
        TextView name = holder.getView(R.id.name);
        TextView content = holder.getView(R.id.content);
        TextView count = holder.getView(R.id.count);
        TextView time = holder.getView(R.id.time);
        final Course course = (Course) item;
        // The header image is only loaded for a non-empty URL; otherwise it is cleared so a
        // recycled row does not keep the image from a previous course.
        if (!TextUtils.isEmpty(course.getVenderImg())) {
            AppContext.displayHeaderImageByGlide(header, course.getVenderImg());
        } else {
            header.setImageDrawable(null);
        }
        AppContext.displayImage(img, course.getImg());
        name.setText(TextUtils.isEmpty(course.getVenderName()) ? "" : course.getVenderName());
        content.setText(course.getCourseName());
        count.setText(course.getStudyCount() + "人观看");
        time.setText(course.getUpdateDate());
        // A new listener is set at each bind and captures this row's course, so a recycled row
        // opens the course it now shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn:
                startActivityForResult(new Intent(getActivity(), CodeLoginActivity.class), 7001);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7001:
                // Success is judged by isUserLogin, not by resultCode. When the user is logged in,
                // the prompt is hidden and the feed reloads from page 0, whose reply clears mList
                // first.
                if (AppContext.isUserLogin != -1) {
                    mViewLogin.setVisibility(View.GONE);
                    pageNo = mDefaultPage;
                    loadData();
                }
                break;
        }
    }
}
