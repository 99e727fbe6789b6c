/*
 * Base for fragments that show a paged, pull-to-refresh vertical list of Parcelable items,
 * following the same flow as the grid base with a single column. onViewCreated finds the loading,
 * empty and list views, calls the initView hook, then either loads through loadData or shows an
 * already filled mList. Paging state is pageNo, starting at mDefaultPage 0, and updateDate,
 * starting at mDefaultUpdateDate; a refresh resets both, while load-more only advances pageNo. A
 * subclass's loadData fills mList and calls setAdapter, which creates the adapter and listeners
 * the first time and only notifies the adapter afterwards.
 */
package com.sydara.app.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.adapter.DevRecycerViewAdapter;
import dev.mirror.library.android.xrecyclerview.XRecyclerView;

import java.util.List;

public abstract class BaseRecyclerViewFragment<T extends Parcelable> extends BaseFragment {
    public XRecyclerView mRecyclerView;
    public List<T> mList;
    public MyAdapter mAdapter;
    public View mViewLoading, mViewEmpty, mImgEmpty;
    public TextView mTvEmptyData;
    public int pageNo;
    public int mDefaultPage = 0;
    /**
     * updateDate is paging state a subclass can send with its request. The first load and each
     * refresh reset it, and load-more leaves it unchanged.
     */
    public String mDefaultUpdateDate = "";
    public String updateDate = "";
    private boolean isLoadData = false;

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
        // A result of 0 picks base_recyclerview. A nonzero result comes from a second call to
        // setLayoutById, so subclass work inside it runs twice; CourseCircleFragment creates its
        // list and HTTP client there.
        return setLayoutById() == 0 ? R.layout.base_recyclerview : setLayoutById();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewLoading = view.findViewById(R.id.loading);
        mViewEmpty = view.findViewById(R.id.empty);
        mImgEmpty = view.findViewById(R.id.empty_loading_img);
        AppContext.displayLocGif((ImageView) mImgEmpty, "http://cdn.example/gif_no_data.gif");
        mTvEmptyData = (TextView) view.findViewById(R.id.empty_list_tv);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        // initView runs before any loading starts, so a subclass can set up its own views first
        // (CourseCircleFragment sets its title here).
        initView(view);
        // Only an empty or null list triggers a load; both pageNo and updateDate go back to their
        // defaults first.
        // A recreated view gets its own adapter, built against the new list view.
        mAdapter = null;
        if (mList == null || mList.isEmpty()) {
            pageNo = mDefaultPage;
            updateDate = mDefaultUpdateDate;
            loadData();
        } else {
            setAdapter();
        }
        if (!isLoadData) {
            isLoadData = true;
        }
    }


    /**
     * Hook called from onViewCreated once the base views are found; it does nothing here.
     */
    public void initView(View view) {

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
     * A null or empty list shows the empty view; an existing adapter is told that its list was
     * emptied, so no rows drawn before stay on screen.
     */
    public void setAdapter() {
        if (mList == null) {
            showEmptyView();
        } else {
            if (mList.size() == 0) {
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
                // Spinners are stopped only when there are rows; in the empty branch only the
                // adapter is notified.
                mRecyclerView.loadMoreComplete();
                mRecyclerView.refreshComplete();
            }
        }
    }


    /**
     * 添加头部
     */
    public void addHeaderView() {

    }


    private void newAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getActivity(), mList, setItemLayoutId());
            // A new LinearLayoutManager is made for each adapter, so a recreated view never shares
            // a layout manager with the old list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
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
                    // Example with CourseCircleFragment: the first load asks for page 0, and each
                    // load-more sends 1, then 2, while updateDate stays as it was.
                    pageNo++;
                    loadData();
                }
            });
        }
    }

    /**
     * Hides the empty and loading views so only the list shows.
     */
    public void showList() {
        mViewEmpty.setVisibility(View.GONE);
        mViewLoading.setVisibility(View.GONE);
    }

    /**
     * Shows the empty view and hides the loading view.
     */
    public void showEmptyView() {
        mViewEmpty.setVisibility(View.VISIBLE);
        mViewLoading.setVisibility(View.GONE);
    }



}
