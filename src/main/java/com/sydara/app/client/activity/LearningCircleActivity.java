/*
 * A learning-circle list on the shared recycler-view base. setLayoutById creates mList and
 * registers with SysApplication. loadData fills three named Index items, binds the adapter and
 * closes the refresh and load-more states.
 */
package com.sydara.app.client.activity;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Index;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;

/**
 * 学习圈
 */
public class LearningCircleActivity extends BaseRecyclerViewActivity {
    @Override
    public int setLayoutById() {
        // mList is created here, the first hook shown, so loadData can add to it.
        mList = new ArrayList<>();
        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_learning_circle;
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("学习圈");
    }

    @Override
    public void loadData() {
        // Adds items named "name0" to "name2".
        for (int i=0;i<3;i++){
            Index index=new Index();
            index.setName("name"+i);
            mList.add(index);
        }
        setAdapter();
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        mRecyclerView.loadMoreComplete();
        // Turning load-more off after completing it stops further page requests.
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_learning_circle};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
