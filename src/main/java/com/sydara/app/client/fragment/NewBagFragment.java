/*
 * Shows a paged list of course bundles fetched from "course/bundle/list.html". Each row shows an
 * image, a name and a description, and opens BaoCourseDetailsActivity when tapped. The inherited
 * updateDate field is the paging cursor: setLayoutById sets it to mDefaultUpdateDate, loadData
 * sends it as "limitCount", and each non-empty response moves it to the last item's limit count.
 * mList accumulates the pages, and setAdapter redraws after every response. Login screens are
 * opened with request code 7001, and onActivityResult resets the cursor and reloads once a login
 * is recorded.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBagFragment extends BaseRecyclerViewFragment {

    @Override
    public int setLayoutById() {
        // Runs before any load, so mList, the client and the cursor are ready when loadData's
        // callback first uses them. Resetting updateDate here makes the first request a first-page
        // request.
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        updateDate = mDefaultUpdateDate;
        return R.layout.fragment_new_bag;
    }

    @Override
    public void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            // An empty cursor is not sent, so the request then carries no "limitCount" key at all.
            if (!TextUtils.isEmpty(updateDate)) {
                jb.put("limitCount", updateDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("course/bundle/list.html", jb, new AppAjaxCallback.onRecevierDataListener<BaoCourse>() {
            @Override
            public void onReceiverData(List<BaoCourse> data, String msg, int errorCode) {
                // This is an identity comparison. It is true only while updateDate still holds the
                // mDefaultUpdateDate object assigned in setLayoutById or onActivityResult. A
                // first-page response therefore replaces the list, while later pages append to it.
                if (updateDate == mDefaultUpdateDate) {
                    if (mList != null) {
                        mList.clear();
                    }
                }
                // A null result still redraws, since the list may just have been cleared, and it
                // turns load-more off.
                if (data == null) {
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(false);
                    return;
                }
                if (data.isEmpty()) {
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(false);
                } else {
                    // Moves the cursor to the last received item. For example, if a page ends with
                    // a bundle whose limit count is "40", the next loadData posts limitCount "40"
                    // and its results are appended.
                    updateDate = data.get(data.size() - 1).getLimitCount();
                    mList.addAll(data);
                    setAdapter();
                    // Load-more stays off while the whole list holds exactly one bundle; any
                    // larger list turns it on.
                    if (mList.size() == 1) {
                        mRecyclerView.setLoadingMoreEnabled(false);
                    } else {
                        mRecyclerView.setLoadingMoreEnabled(true);
                    }
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only error code 100001 shows the dialog. Its left button exits the app, and its
                // right button opens the login screen with request code 7001, which
                // onActivityResult handles. Every error, this one included, redraws and stops
                // load-more.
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
                mRecyclerView.setLoadingMoreEnabled(false);
            }

            @Override
            public Class<BaoCourse> dataTypeClass() {
                return BaoCourse.class;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleText("新书包");
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_new_bag};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        ImageView imgShow = (ImageView) holder.getView(R.id.img_show);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        LinearLayout llDetail = (LinearLayout) holder.getView(R.id.ll_detail);
        final BaoCourse baoCourse = (BaoCourse) item;

        // bg_default shows while the bundle image loads and stays if loading fails.
        Glide.with(getActivity())
                .load(baoCourse.getBundleImg())
                .centerCrop()
                .placeholder(R.mipmap.bg_default)
                .error(R.mipmap.bg_default)
                .into(imgShow);
        tvTitle.setText(baoCourse.getBundleName());
        String str = baoCourse.getDesc();
        // A null or empty description falls back to "暂无内容".
        if (TextUtils.isEmpty(str)) {
            str = "暂无内容";
        }
        tvContent.setText(str);
        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, BaoCourseDetailsActivity.class);
                // Only the bundle id identifies the bundle; the name extra is sent empty.
                intent.putExtra("INTENT_ID", baoCourse.getBundleId());
                intent.putExtra("INTENT_NAME", "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn:
                // Uses the same request code as the dialog's login path, so both reach the reload
                // in onActivityResult.
                startActivityForResult(new Intent(getActivity(), CodeLoginActivity.class), 7001);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7001:
                // resultCode is ignored. The list reloads from the first page whenever
                // AppContext.isUserLogin is not -1 after the login screen returns; otherwise it
                // stays as it was.
                if (AppContext.isUserLogin != -1) {
                    updateDate = mDefaultUpdateDate;
                    loadData();
                }
                break;
        }
    }
}
