/*
 * Shows a fixed list under a title with a back button; loadData fills the list locally and sends
 * no request.
 */
package com.sydara.app.client.activity;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Index;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;

public class CommonProblemActivity extends BaseRecyclerViewActivity {

    @Override
    public int setLayoutById() {
         mList = new ArrayList<>();
        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_problem;
    }

    @Override
    public void loadData() {
        // Only the default page clears the list, so a refresh replaces the entries instead of
        // appending to them.
        if (pageNo == mDefaultPage) {
            mList.clear();
        }

        // Adds three Index items named name0 to name2.
        for (int i = 0; i < 3; i++) {
            Index index=new Index();
            index.setName("name" + i);
            mList.add(index);
        }

        setAdapter();
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        mRecyclerView.loadMoreComplete();
        // Load-more is switched off after the first fill, so the list stays at one page.
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setTitleText("常见问题");
        setBack();
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_base_tv};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder recyclerViewHolder, int position, Object item) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
