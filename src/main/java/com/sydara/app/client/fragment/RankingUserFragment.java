/*
 * Shows a ranking of teachers or schools, chosen by the "INTENT_ID" argument stored in mType.
 * loadData posts with no body: to the school ranking endpoint when mType is 2, and to the teacher
 * endpoint otherwise. It appends the results to mList and, after a non-empty page, disables
 * refresh and load-more. setItemView uses the same mType to choose between vendor and teacher
 * fields, and also to choose which center screen a tap opens.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.TeacherCentersActivity;
import com.sydara.app.client.activity.VenderCenterActivity;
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

/**
 * 排行
 */
public class RankingUserFragment extends BaseRecyclerViewFragment {

    private String mFName;

    private int mType;

    @Override
    public int setLayoutById() {
        // Read once here; loadData, setItemView and the click handler all branch on this value.
        mType = getArguments().getInt("INTENT_ID");
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        return R.layout.fragment_ranking;
    }

    @Override
    public void loadData() {
        mFName = "home/getTeacherRankingList.html";
        // Only mType 2 picks the school list; every other value, 0 included, loads the teacher
        // list.
        if (mType == 2) {
            mFName = "home/getSchoolRankingList.html";
        } else {
            mFName = "home/getTeacherRankingList.html";
        }

        mHttpClient.postData(mFName, null, new AppAjaxCallback.onRecevierDataListener<UserInfo>() {
            @Override
            public void onReceiverData(List<UserInfo> data, String msg, int errorCode) {
                // An empty result redraws without touching the gestures. A non-empty result is
                // appended, and then both gestures are turned off.
                if (data.isEmpty()) {
                    setAdapter();
                } else {
                    mList.addAll(data);
                    setAdapter();
                    mRecyclerView.setPullRefreshEnabled(false);
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Error code 100001 opens the exit/login dialog, whose login button uses request
                // code 7001; every error then redraws mList.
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
        final UserInfo user = (UserInfo) item;
        CircleImageView img = (CircleImageView) holder.getView(R.id.img);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView hangan = (TextView) holder.getView(R.id.hangan);
        TextView count = (TextView) holder.getView(R.id.count);
        // Mirrors the endpoint choice in loadData. Type 2 rows show the vendor logo and name; all
        // others show the leage URL image and the nickname.
        if (mType == 2) {
            AppContext.displayHeaderImage(img, user.getVenderLogo());
            name.setText(user.getVenderName());
        } else {
            AppContext.displayHeaderImage(img,user.getLeageUrl());
            name.setText(user.getNickName());
        }

        // Praise is shown as a percentage; for example, 98 gives "好评度:98%".
        hangan.setText("好评度:" + user.getHighPraise() + "%");
        count.setText("学生数:" + user.getStudentCount() + "人");
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mType 3 opens TeacherCentersActivity with the user id. Every other value, 1
                // and 2 included, opens VenderCenterActivity with the user id and with the leage
                // URL as INTENT_NAME.
                if (mType == 3) {
                    Intent intent = new Intent(getActivity(), TeacherCentersActivity.class);
                    intent.putExtra("INTENT_ID", user.getUserId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), VenderCenterActivity.class);
                    intent.putExtra("INTENT_NAME", user.getLeageUrl());
                    intent.putExtra("INTENT_ID", user.getUserId());
                    startActivity(intent);
                }
            }
        });
    }
}
