/*
 * Stand-in for androidtvwidget's GeneralAdapter: a RecyclerView adapter that passes item count,
 * view creation and binding to its OpenPresenter.
 */
package com.open.androidtvwidget.leanback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;

public class GeneralAdapter extends RecyclerView.Adapter<OpenPresenter.ViewHolder> {
	private final OpenPresenter mPresenter;

	public GeneralAdapter(OpenPresenter presenter) {
		mPresenter = presenter;
	}

	public OpenPresenter getPresenter() {
		return mPresenter;
	}

	@Override
	public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return mPresenter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(OpenPresenter.ViewHolder holder, int position) {
		mPresenter.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return mPresenter.getItemCount();
	}
}
