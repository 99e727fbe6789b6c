/*
 * Lists the UserInfo records that user/getUserAttention.html returns for toType 3 and opens
 * VenderCenterActivity for a tapped one. setLayoutById prepares a new client and an empty mList
 * and selects the fragment_ranking layout. loadData appends results and rebuilds the adapter, and
 * setItemView binds avatar, name, 好评度 percentage and student count into item_teacher. Error 100001
 * offers exit or a code login.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.VenderCenterActivity;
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

public class MyFollowVenderFragment extends BaseRecyclerViewFragment {

    private String mFName;
    private int mType;

    @Override
    public int setLayoutById() {
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        return R.layout.fragment_ranking;
    }

    @Override
    public void loadData() {

        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            // The token is read from AppContext at load time; toType is 3 here and 2 in
            // MyFollowTeacherFragment.
            jb.put("toType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("user/getUserAttention.html", jb, new AppAjaxCallback.onRecevierDataListener<UserInfo>() {
            @Override
            public void onReceiverData(List<UserInfo> data, String msg, int errorCode) {
                // Null and empty results refresh the adapter and end the refresh. Load-more is reset,
                // and both are disabled, only when items arrive. Items are appended to mList.
                if (data == null) {
                    setAdapter();
                    mRecyclerView.refreshComplete();
                } else if (data.isEmpty()) {
                    setAdapter();
                    mRecyclerView.refreshComplete();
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
                // On errors only the pull-to-refresh state is completed here; load-more is left as
                // it is.
                mRecyclerView.refreshComplete();

            }

            @Override
            public Class<UserInfo> dataTypeClass() {
                return UserInfo.class;
            }
        });
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_teacher};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        // Views come from item_teacher, the single item layout, so the same binding runs for every
        // position.
        ImageView img = (ImageView) holder.getView(R.id.img);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView hangan = (TextView) holder.getView(R.id.hangan);
        TextView count = (TextView) holder.getView(R.id.count);

        final UserInfo user = (UserInfo) item;

        AppContext.displayHeaderImage(img, user.getToLegalUrl());
        name.setText(user.getToNiceName());
        // Empty or null values fall back to 0, e.g. 92 gives 好评度:92% and an empty count gives
        // 学生数:0.
        hangan.setText("好评度:" + (TextUtils.isEmpty(user.getToHighPraise()) ? "0" : user.getToHighPraise()) + "%");
        count.setText("学生数:" + (TextUtils.isEmpty(user.getToStudentCount()) ? "0" : user.getToStudentCount()));



        // Each bind attaches a new listener that captures the final user; a tap passes getLeageUrl
        // as INTENT_NAME and getToAttenId as INTENT_ID.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VenderCenterActivity.class);
                intent.putExtra("INTENT_NAME",user.getLeageUrl());
                intent.putExtra("INTENT_ID",user.getToAttenId());
                startActivity(intent);
            }
        });

    }
}
