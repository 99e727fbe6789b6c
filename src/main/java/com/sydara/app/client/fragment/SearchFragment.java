/*
 * Fills the search screen's default page with two groups of tappable keywords. mView1 holds up to
 * five entries from the saved comma-separated search history, and mView2 holds hot course names
 * fetched from "course/hotSearch.html". Tapping any keyword casts the host to SearchActivity,
 * starts a search through initSearchView with the keyword and 0, and puts the keyword in its
 * mEtSearch box, so the host must be a SearchActivity. The clear button deletes the stored history
 * after confirmation and empties mView1.
 */
package com.sydara.app.client.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.SearchActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import java.util.List;

/**
 * 搜索默认页展示
 */
public class SearchFragment extends BaseFragment {

    /**
     * 搜索记录
     */
    private LinearLayout mView1;

    /**
     * 默认展示
     */
    private LinearLayout mView2;

    private TextView mTvClear;


    private LayoutInflater mInflater;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_search_default;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView1 = (LinearLayout) view.findViewById(R.id.view1);
        mView2 = (LinearLayout) view.findViewById(R.id.view2);
        mTvClear = (TextView) view.findViewById(R.id.clear);
        // The inflater must exist before bindHistoryKey and loadHotSearch run, because both
        // inflate keyword rows with it.
        mInflater = LayoutInflater.from(getActivity());
        mTvClear.setOnClickListener(this);
        // 绑定搜索历史key
        bindHistoryKey();
        // 加载热点关键字
        loadHotSearch();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clear:
                // When the stored history is missing or empty, only a toast is shown and no dialog
                // opens.
                String keys = SharePreferencesUtil.getSearchHistory(getActivity());
                if(TextUtils.isEmpty(keys)){
                    showToast("您还没有搜索记录");
                    return;
                }
                showNormalDialog("删除搜索记录", "是否删除搜索记录？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the stored keys and the shown rows together. mView1 stays
                        // without the placeholder row until bindHistoryKey runs again.
                        SharePreferencesUtil.deleteSearchKey(getActivity());
                        mView1.removeAllViews();
                        showToast("删除成功");
                    }
                });
                break;
        }
    }


    private void bindHistoryKey(){
        String keys = SharePreferencesUtil.getSearchHistory(getActivity());
        if(!TextUtils.isEmpty(keys)){
            // The history is one comma-separated string. For example, "a,b,c,d,e,f,g" gives seven
            // keys, of which only a to e are shown, in stored order.
            String[] strs = keys.split(",");
            int strLength = strs.length;
            if(strLength > 5){
                strLength = 5;
            }
            for (int i = 0; i < strLength; i++) {
                final String str = strs[i];
                // Inflated with a null parent, so the row root's own layout attributes are not
                // applied when it is added to mView1.
                View view = mInflater.inflate(R.layout.item_search_key,null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                tv.setText(str);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchActivity activity = (SearchActivity)getActivity();
                        activity.initSearchView(str, 0);
                        activity.mEtSearch.setText(str);
                    }
                });
                mView1.addView(view);
            }
        }else{
            // An empty history shows a single placeholder row with no click listener, so tapping
            // it starts no search.
            View view = mInflater.inflate(R.layout.item_search_key,null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText("暂无搜索记录");
            mView1.addView(view);
        }
    }

    // 加载热点关键字
    private void loadHotSearch() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        // Sends no body. Rows are appended to mView2 without clearing it first, and a null or
        // empty result leaves mView2 unchanged.
        mHttpClient.postData("course/hotSearch.html", null, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                if(data != null && !data.isEmpty()){
                    for (final Course item:data){
                        View view = mInflater.inflate(R.layout.item_search_key,null);
                        TextView tv = (TextView) view.findViewById(R.id.tv);
                        tv.setText(item.getCourseName());
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SearchActivity activity = (SearchActivity)getActivity();
                                activity.initSearchView(item.getCourseName(), 0);
                                activity.mEtSearch.setText(item.getCourseName());
                            }
                        });
                        mView2.addView(view);
                    }
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only error code 100001 triggers a response: the exit/login dialog, whose login
                // button uses request code 7001. Other errors leave mView2 as it is.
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
            }

            @Override
            public Class<Course> dataTypeClass() {
                return Course.class;
            }
        });
    }


}
