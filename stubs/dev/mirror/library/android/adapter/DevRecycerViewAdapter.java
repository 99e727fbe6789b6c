// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a list adapter.
package dev.mirror.library.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

/**
 * Binds the caller's list (kept by reference) to item layouts. The view type is an index into the
 * layout ids; it is 0 unless a subclass overrides getItemViewType.
 */
public abstract class DevRecycerViewAdapter<T> extends RecyclerView.Adapter<DevRecyclerViewHolder> {
	protected Context mContext;
	protected List<T> mDatas;
	protected int[] mLayoutIds;

	public DevRecycerViewAdapter(Context context, List<T> data, int[] layoutIds) {
		mContext = context;
		mDatas = data;
		mLayoutIds = layoutIds;
	}

	public abstract void convert(DevRecyclerViewHolder holder, int position, T item);

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public DevRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DevRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutIds[viewType], parent, false));
	}

	@Override
	public void onBindViewHolder(DevRecyclerViewHolder holder, int position) {
		convert(holder, position, mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}
}
