/*
 * Stand-in for androidtvwidget's OpenPresenter: the item source and view binder that GeneralAdapter
 * hands to a RecyclerView.
 */
package com.open.androidtvwidget.leanback.mode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class OpenPresenter {

	public abstract int getItemCount();

	public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindViewHolder(ViewHolder viewHolder, int position);

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View view) {
			super(view);
		}
	}
}
