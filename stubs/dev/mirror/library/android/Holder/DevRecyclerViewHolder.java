// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a list row holder.
package dev.mirror.library.android.Holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holds one list row and caches the child views looked up in it.
 */
public class DevRecyclerViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<>();

	public DevRecyclerViewHolder(View itemView) {
		super(itemView);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return itemView;
	}
}
