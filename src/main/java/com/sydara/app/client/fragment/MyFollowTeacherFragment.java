/*
 * Lists the UserInfo records that user/getUserAttention.html returns for toType 2, using the
 * inherited mHttpClient and mList. loadData sends the stored token, appends results to mList and
 * rebuilds the adapter. setItemView binds each record's avatar, name, 好感度 percentage and student
 * count, and opens TeacherCentersActivity on tap. Error 100001 offers either exit or a code login.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.TeacherCentersActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowTeacherFragment extends BaseGridRecyclerViewFragment {
    /**
     * Acts as a setup hook: it creates the client if absent and gives mList a fresh empty list
     * before any load, then returns 0 instead of a layout resource.
     */
    @Override
    public int setLayoutById() {
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        mList = new ArrayList<>();
        return 0;
    }

    @Override
    public void loadData() {

        // The token is read from AppContext at load time; this fragment sends toType 2 where
        // MyFollowVenderFragment sends 3, and the request is otherwise the same.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("toType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("user/getUserAttention.html", jb, new AppAjaxCallback.onRecevierDataListener<UserInfo>() {
            @Override
            public void onReceiverData(List<UserInfo> data, String msg, int errorCode) {
                // Null and empty results only refresh the adapter and complete refresh and
                // load-more. Refresh and load-more are disabled only when items arrive. Items are
                // appended to mList, so a second load adds them again.
                if (data == null) {
                    setAdapter();
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                } else if (data.isEmpty()) {
                    setAdapter();
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                } else {

                    mList.addAll(data);
                    setAdapter();
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.setPullRefreshEnabled(false);
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only 100001 is handled: the left button exits the app and the right opens
                // CodeLoginActivity with request code 7001. Other errors show nothing.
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
                // Both indicators are completed for every error code, so a failure never leaves
                // the list refreshing.
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();

            }

            @Override
            public Class<UserInfo> dataTypeClass() {
                return UserInfo.class;
            }
        });
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_teacher_card_white};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        // Views come from item_teacher_card_white, the only layout in setItemLayoutId, so every
        // position uses it.
        CircleImageView header = (CircleImageView) holder.getView(R.id.header);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView hg = (TextView) holder.getView(R.id.hangan);
        TextView stuNum = (TextView) holder.getView(R.id.stu_num);

        // The cast relies on mList holding only UserInfo, and loadData appends nothing else.
        final UserInfo user = (UserInfo) item;
        AppContext.displayHeaderImage(header, user.getToLegalUrl());
        name.setText(user.getToNiceName());
        // Empty or null values show 0, e.g. an empty praise value gives 好感度:0% and 87 gives
        // 好感度:87%.
        hg.setText("好感度:" + (TextUtils.isEmpty(user.getToHighPraise()) ? "0" : user.getToHighPraise()) + "%");
        stuNum.setText("学生数:" + (TextUtils.isEmpty(user.getToStudentCount()) ? "0" : user.getToStudentCount()));

        // Each bind attaches a new listener that captures this position's final user, so a
        // recycled view opens the right record, passing getToAttenId as INTENT_ID.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TeacherCentersActivity.class);
                intent.putExtra("INTENT_ID", user.getToAttenId());
                startActivity(intent);
            }
        });

    }
}
