/*
 * Base for fragments that show a paged list of Parcelable items in a two-column pull-to-refresh
 * grid. onViewCreated finds the loading, empty and list views, then either calls the subclass's
 * loadData or, when mList already holds items, shows them at once. setAdapter, called after mList
 * changes, builds the adapter, layout manager and loading listener the first time and afterwards
 * only notifies the adapter. Pulling down resets pageNo to mDefaultPage and loading more
 * increments it; both call loadData again, and setItemView binds each row.
 */
package com.sydara.app.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.adapter.DevRecycerViewAdapter;
import dev.mirror.library.android.xrecyclerview.XRecyclerView;

import java.util.List;

public abstract class BaseGridRecyclerViewFragment<T extends Parcelable> extends BaseFragment {
    public XRecyclerView mRecyclerView;
    public List<T> mList;
    public MyAdapter mAdapter;
    public View mViewLoading, mViewEmpty, mImgEmpty;
    /**
     * One GridLayoutManager with a span count of 2 is kept for the fragment's whole life and
     * handed to every list view the fragment creates.
     */
    public GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    public int pageNo;
    /**
     * First page number: the first load and each refresh reset pageNo to it, and load-more counts
     * up from it.
     */
    public int mDefaultPage = 1;

    /**
     * item布局文件
     *
     * @return
     */
    public abstract int[] setItemLayoutId();

    /**
     * 绑定布局
     *
     * @return
     */
    public abstract int setLayoutById();

    /**
     * 加载数据
     */
    public abstract void loadData();

    /**
     * 设置数据
     *
     * @param holder
     * @param position
     * @param item
     */
    public abstract void setItemView(DevRecyclerViewHolder holder, int position, Object item);

    @Override
    public int setLayoutId() {
        // A result of 0 from setLayoutById selects the shared base_recyclerview layout; a nonzero
        // result comes from a second call, so any work inside setLayoutById runs twice.
        return setLayoutById() == 0 ? R.layout.base_recyclerview : setLayoutById();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The kept layoutManager is detached from the previous view's list before the new list is
        // found, because RecyclerView rejects a LayoutManager that is still attached to another
        // RecyclerView.
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(null);
        }
        mViewLoading = view.findViewById(R.id.loading);
        mViewEmpty = view.findViewById(R.id.empty);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        mImgEmpty = view.findViewById(R.id.empty_loading_img);
        AppContext.displayLocGif((ImageView) mImgEmpty, "http://cdn.example/gif_no_data.gif");
        // A list kept from an earlier view is shown again without reloading; otherwise paging
        // restarts at mDefaultPage (1 here) and loadData runs. A recreated view gets its own
        // adapter, built against the new list view.
        mAdapter = null;
        if (mList == null || mList.isEmpty()) {
            pageNo = mDefaultPage;
            loadData();
        } else {
            setAdapter();
        }
        initOtherView();
    }

    /**
     * 初始化其他View
     */
    public void initOtherView() {

    }


    protected class MyAdapter<T> extends DevRecycerViewAdapter<T> {


        public MyAdapter(Context context, List<T> data, int[] layoutId) {
            super(context, data, layoutId);
        }


        @Override
        public void convert(DevRecyclerViewHolder holder, int position, T item) {
            setItemView(holder, position, item);
        }
    }

    /**
     * A null list only shows the empty view. An empty list shows the empty view and, if an adapter
     * exists, notifies it and ends both spinners. A non-empty list is shown, the adapter is built
     * or notified, and both spinners end.
     */
    public void setAdapter() {
        if (mList == null) {
            showEmptyView();
        } else {
            if (mList.size() == 0) {
                showEmptyView();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                }
            } else {
                if (mAdapter == null) {
                    newAdapter();
                    showList();
                } else {
                    mAdapter.notifyDataSetChanged();
                    showList();
                }
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();
            }
        }
    }


    /**
     * 添加头部
     */
    public void addHeaderView() {

    }


    /**
     * Runs only while mAdapter is null. addHeaderView is called before setAdapter, so headers a
     * subclass adds are in place when the adapter is attached.
     */
    private void newAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getActivity(), mList, setItemLayoutId());
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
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
                    loadData();
                }

                @Override
                public void onLoadMore() {
                    // Example: after the first load pageNo is 1, and each load-more makes it 2,
                    // then 3, before loadData reads it.
                    pageNo++;
                    loadData();
                }
            });
        }
    }

    /**
     * Hides both the empty and loading views, leaving the list visible.
     */
    public void showList() {
        mViewEmpty.setVisibility(View.GONE);
        mViewLoading.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mViewEmpty.setVisibility(View.VISIBLE);
        mViewLoading.setVisibility(View.GONE);
    }





}
