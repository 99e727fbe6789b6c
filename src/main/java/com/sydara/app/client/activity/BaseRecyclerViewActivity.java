package com.sydara.app.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.sydara.app.client.R;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.adapter.DevRecycerViewAdapter;
import dev.mirror.library.android.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * Activity form of BaseRecyclerViewFragment: setLayoutById runs first (0 gives base_recyclerview),
 * then the loading, empty and list views are bound; when the list is still empty, paging is reset
 * and loadData runs; then initOtherView. Pages start at 1 here.
 */
public abstract class BaseRecyclerViewActivity<T extends Parcelable> extends BaseActivity {
    public XRecyclerView mRecyclerView;
    public List<T> mList;
    public MyAdapter mAdapter;
    public View mViewLoading, mViewEmpty;
    public int pageNo;
    public int mDefaultPage = 1;
    public String mDefaultUpdateDate = "";
    public String updateDate = "";

    /**
     * item布局文件
     */
    public abstract int[] setItemLayoutId();

    /**
     * 绑定布局, 0 for the default one
     */
    public abstract int setLayoutById();

    /**
     * 加载数据
     */
    public abstract void loadData();

    /**
     * 设置数据
     */
    public abstract void setItemView(DevRecyclerViewHolder holder, int position, Object item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = setLayoutById();
        setContentView(layoutId == 0 ? R.layout.base_recyclerview : layoutId);
        mViewLoading = findViewById(R.id.loading);
        mViewEmpty = findViewById(R.id.empty);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        if (mList == null || mList.isEmpty()) {
            pageNo = mDefaultPage;
            updateDate = mDefaultUpdateDate;
            loadData();
        } else {
            setAdapter();
        }
        initOtherView();
    }

    /**
     * Runs after the views are bound and the first loadData has started (PlayHistoryActivity shows
     * its edit icon only when its history, loaded at once, is there).
     */
    public void initOtherView() {

    }

    public class MyAdapter<T> extends DevRecycerViewAdapter<T> {

        public MyAdapter(Context context, List<T> data, int[] layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(DevRecyclerViewHolder holder, int position, T item) {
            setItemView(holder, position, item);
        }
    }

    /**
     * An empty or missing list shows the empty view; otherwise the adapter is built once and then
     * only notified, and refresh and load-more end.
     */
    public void setAdapter() {
        if (mList == null || mList.size() == 0) {
            showEmptyView();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            showList();
            if (mAdapter == null) {
                newAdapter();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mRecyclerView.loadMoreComplete();
            mRecyclerView.refreshComplete();
        }
    }

    /**
     * 添加头部
     */
    public void addHeaderView() {

    }

    private void newAdapter() {
        mAdapter = new MyAdapter(self, mList, setItemLayoutId());
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.mipmap.ic_downgrey);
        addHeaderView();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                pageNo = mDefaultPage;
                updateDate = mDefaultUpdateDate;
                loadData();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                loadData();
            }
        });
    }

    public void showList() {
        mViewEmpty.setVisibility(View.GONE);
        mViewLoading.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mViewEmpty.setVisibility(View.VISIBLE);
        mViewLoading.setVisibility(View.GONE);
    }
}
