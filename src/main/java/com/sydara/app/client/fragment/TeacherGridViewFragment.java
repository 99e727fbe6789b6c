/*
 * Shows the teachers of one institution as a card list. setLayoutById reads the launch arguments
 * and prepares the HTTP client and list. loadData posts the institution id and fills mList from
 * the reply. setItemView binds each UserInfo to a card that opens that teacher's center page.
 * setLayoutById must run before loadData, because it creates mHttpClient and mList and picks the
 * request path and id.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>类介绍：教师列表</p>
 */
public class TeacherGridViewFragment extends BaseGridRecyclerViewFragment{
    /**
     * Request path posted by loadData; it is reassigned only when INTENT_TYPE is 1.
     */
    private String mFName = "user/getTeacherByVender.html";// 请求地址
    /**
     * Sent as "userId" in the request body; it stays null unless INTENT_TYPE is 1.
     */
    private String mVenderId;// 传递机构id
    private int mIntentType;// 类型启动

    @Override
    public int setLayoutById() {
        if (getArguments()!=null){
            // getInt returns 0 when the key is absent, which matches no case, so the default path
            // is kept with a null id.
            mIntentType = getArguments().getInt("INTENT_TYPE");
            switch (mIntentType){
                case 1:
                    mVenderId = getArguments().getString("INTENT_ID");
                    mFName = "user/getTeacherByVender.html";
                    break;
            }
        }
        // Keeps a client that already exists instead of replacing it.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        // Replaced on every call, so rows from any earlier load are dropped.
        mList = new ArrayList<>();
        return 0;
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            // With Android's org.json, putting a null value removes the key, so a missing id sends
            // an empty object.
            jb.put("userId",mVenderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData(mFName, jb, new AppAjaxCallback.onRecevierDataListener<UserInfo>() {
            @Override
            public void onReceiverData(List<UserInfo> data, String msg, int errorCode) {
                // An empty result leaves mList untouched and only ends the refresh and load-more
                // indicators, so rows already shown stay.
                if (data.isEmpty()) {
                    setAdapter();
                    mRecyclerView.refreshComplete();//刷新方法调用
                    mRecyclerView.loadMoreComplete();//加载更多
                } else {
                    // Only the default page replaces the list; any other page appends, so page 2
                    // adds its rows after those of page 1.
                    if (pageNo == mDefaultPage) mList.clear();
                    mList.addAll(data);
                    setAdapter();
                    mRecyclerView.refreshComplete();//刷新方法调用
                    mRecyclerView.loadMoreComplete();//加载更多
                    // After the first non-empty result both gestures are switched off, so the list
                    // cannot be refreshed or paged further from the view.
                    mRecyclerView.setPullRefreshEnabled(false);//禁用下拉刷新
                    mRecyclerView.setLoadingMoreEnabled(false);//禁用上拉加载更多
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only error code 100001 shows the dialog; every error still resets the adapter
                // and stops the indicators below.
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
                            // Request code 7001 identifies the login result when it comes back to
                            // this fragment.
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }
                setAdapter();
                mRecyclerView.refreshComplete();//刷新方法调用
                mRecyclerView.loadMoreComplete();//加载更多
            }

            @Override
            public Class<UserInfo> dataTypeClass() {
                // Tells the callback which class to parse each list element into.
                return UserInfo.class;
            }
        });
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_teacher_card};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        ImageView header = holder.getView(R.id.header);
        TextView name = holder.getView(R.id.name);
        TextView hg = holder.getView(R.id.hangan);
        TextView stuNum = holder.getView(R.id.stu_num);

        // Items come from mList, which loadData fills only with UserInfo, so the cast holds.
        final UserInfo user = (UserInfo) item;
        AppContext.displayHeaderImageByGlide(header, user.getLegalUrl());
        name.setText(user.getNickName());
        // A high-praise value of 95, for example, shows as 好感度:95%.
        hg.setText("好感度:"+ user.getHighPraise() + "%");
        stuNum.setText("学生数:" + user.getStudentCount());

        //item点击进入教师中心
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),TeacherCentersActivity.class);
                // The teacher's user id goes under the same INTENT_ID key that this fragment reads
                // for its own id.
                intent.putExtra("INTENT_ID",user.getUserId());
                startActivity(intent);
            }
        });
    }
}
