// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a RecyclerView with
// pull-to-refresh and load-more.
package dev.mirror.library.android.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 is always the refresh header (no height while idle), then the added header views, the
 * caller's items and the load-more footer. A pull down at the top past the header's height, or
 * setLoading(), calls onRefresh; coming to rest with the last item in view calls onLoadMore. A
 * load-more that brings no new items marks the list "no more" until a refresh or setIsnomore(false).
 */
public class XRecyclerView extends RecyclerView {
	private static final int TYPE_REFRESH = -1000;
	private static final int TYPE_HEADER = -2000;
	private static final int TYPE_FOOTER = -3000;

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	private LoadingListener mListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mLoadingMoreEnabled = true;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mNoMore;
	private int mPreviousTotal;
	private float mLastY = -1;
	private final int mRefreshHeight;
	private final List<View> mHeaders = new ArrayList<>();
	private final LinearLayout mRefreshView, mFooterView;
	private final ImageView mArrow;
	private final ProgressBar mRefreshProgress, mFooterProgress;
	private final TextView mRefreshText, mFooterText;
	private WrapAdapter mWrapAdapter;

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
		mRefreshView = row(context);
		mArrow = new ImageView(context);
		mRefreshProgress = new ProgressBar(context);
		mRefreshText = new TextView(context);
		mRefreshView.addView(mArrow);
		mRefreshView.addView(mRefreshProgress);
		mRefreshView.addView(mRefreshText);
		mRefreshProgress.setVisibility(GONE);
		setRefreshHeight(0);
		mFooterView = row(context);
		mFooterProgress = new ProgressBar(context);
		mFooterText = new TextView(context);
		mFooterView.addView(mFooterProgress);
		mFooterView.addView(mFooterText);
		mFooterView.setVisibility(GONE);
	}

	private static LinearLayout row(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	public void setLoadingListener(LoadingListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		mLoadingMoreEnabled = enabled;
		if (!enabled) {
			mLoadingMore = false;
			mFooterView.setVisibility(GONE);
		}
	}

	/** The spinner style is decoration only; the plain ProgressBar stands for every style. */
	public void setRefreshProgressStyle(int style) {
	}

	/**
	 * The style is ignored here as well, so the load-more footer always shows the plain
	 * ProgressBar.
	 */
	public void setLoadingMoreProgressStyle(int style) {
	}

	public void setArrowImageView(int resId) {
		mArrow.setImageResource(resId);
	}

	public void addHeaderView(View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mHeaders.add(view);
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	public boolean isAddHeader() {
		return !mHeaders.isEmpty();
	}

	/** Starts a refresh as a pull would: shows the header and calls onRefresh. */
	public void setLoading() {
		if (mRefreshing || mListener == null) {
			return;
		}
		mRefreshing = true;
		mNoMore = false;
		mPreviousTotal = 0;
		mArrow.setVisibility(GONE);
		mRefreshProgress.setVisibility(VISIBLE);
		mRefreshText.setText("正在刷新...");
		setRefreshHeight(mRefreshHeight);
		mFooterView.setVisibility(GONE);
		mListener.onRefresh();
	}

	public void refreshComplete() {
		mRefreshing = false;
		mRefreshProgress.setVisibility(GONE);
		setRefreshHeight(0);
	}

	public void loadMoreComplete() {
		if (!mLoadingMore) {
			return;
		}
		mLoadingMore = false;
		mNoMore = getAdapter() != null && getAdapter().getItemCount() <= mPreviousTotal;
		setIsnomore(mNoMore);
	}

	public void setIsnomore(boolean noMore) {
		mNoMore = noMore;
		mFooterProgress.setVisibility(GONE);
		mFooterText.setText("没有更多了");
		mFooterView.setVisibility(noMore ? VISIBLE : GONE);
	}

	public void setPreviousTotal(int total) {
		mPreviousTotal = total;
	}

	private void setRefreshHeight(int height) {
		ViewGroup.LayoutParams lp = mRefreshView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mRefreshView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mLastY == -1 || e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = e.getRawY();
		}
		boolean pulling = mPullRefreshEnabled && !mRefreshing && mListener != null && mRefreshView.getParent() != null;
		switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float dy = e.getRawY() - mLastY;
				mLastY = e.getRawY();
				if (pulling) {
					int height = mRefreshView.getLayoutParams().height + (int) (dy / 2);
					if (height > 0) {
						mArrow.setVisibility(VISIBLE);
						mRefreshProgress.setVisibility(GONE);
						mRefreshText.setText(height > mRefreshHeight ? "释放立即刷新" : "下拉刷新");
					}
					setRefreshHeight(height);
					if (height > 0) {
						return false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (pulling && mRefreshView.getLayoutParams().height > mRefreshHeight) {
					setLoading();
				} else if (!mRefreshing) {
					setRefreshHeight(0);
				}
				break;
		}
		return super.onTouchEvent(e);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state != SCROLL_STATE_IDLE || mListener == null || !mLoadingMoreEnabled || mLoadingMore || mRefreshing || mNoMore
				|| !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
			return;
		}
		int count = getAdapter().getItemCount();
		if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= count - 2) {
			mLoadingMore = true;
			mPreviousTotal = count;
			mFooterProgress.setVisibility(VISIBLE);
			mFooterText.setText("正在加载...");
			mFooterView.setVisibility(VISIBLE);
			mListener.onLoadMore();
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(mWrapAdapter);
		spanHeaders();
	}

	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		spanHeaders();
	}

	/** Header and footer rows take a whole row of a grid. */
	private void spanHeaders() {
		if (mWrapAdapter == null || !(getLayoutManager() instanceof GridLayoutManager)) {
			return;
		}
		final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
		final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
		if (inner instanceof FullRowLookup) {
			return;
		}
		grid.setSpanSizeLookup(new FullRowLookup() {
			@Override
			public int getSpanSize(int position) {
				int offset = position - 1 - mHeaders.size();
				return offset < 0 || offset >= mWrapAdapter.mInner.getItemCount() ? grid.getSpanCount() : inner.getSpanSize(offset);
			}
		});
	}

	private abstract static class FullRowLookup extends GridLayoutManager.SpanSizeLookup {
	}

	private class WrapAdapter extends Adapter<ViewHolder> {
		final Adapter mInner;

		WrapAdapter(Adapter inner) {
			mInner = inner;
			inner.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int start, int count) {
					notifyItemRangeChanged(start + offset(), count);
				}

				@Override
				public void onItemRangeInserted(int start, int count) {
					notifyItemRangeInserted(start + offset(), count);
				}

				@Override
				public void onItemRangeRemoved(int start, int count) {
					notifyItemRangeRemoved(start + offset(), count);
				}

				@Override
				public void onItemRangeMoved(int from, int to, int count) {
					notifyDataSetChanged();
				}
			});
		}

		int offset() {
			return 1 + mHeaders.size();
		}

		@Override
		public int getItemCount() {
			return offset() + mInner.getItemCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_REFRESH;
			}
			if (position < offset()) {
				return TYPE_HEADER - position;
			}
			if (position == getItemCount() - 1) {
				return TYPE_FOOTER;
			}
			return mInner.getItemViewType(position - offset());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			if (viewType == TYPE_REFRESH) {
				view = mRefreshView;
			} else if (viewType == TYPE_FOOTER) {
				view = mFooterView;
			} else if (viewType <= TYPE_HEADER - 1 && viewType > TYPE_FOOTER) {
				view = mHeaders.get(TYPE_HEADER - viewType - 1);
			} else {
				return mInner.onCreateViewHolder(parent, viewType);
			}
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return new ViewHolder(view) {
			};
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onBindViewHolder(ViewHolder holder, int position) {
			int inner = position - offset();
			if (inner >= 0 && inner < mInner.getItemCount()) {
				mInner.onBindViewHolder(holder, inner);
			}
		}
	}
}
