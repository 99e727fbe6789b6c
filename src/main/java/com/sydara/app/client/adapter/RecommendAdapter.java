/*
 * Generic adapter on the library's DevRecycerViewAdapter whose convert is empty, so rows show
 * their layouts without bound data unless convert is overridden.
 */
package com.sydara.app.client.adapter;

import android.content.Context;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.adapter.DevRecycerViewAdapter;

import java.util.List;

public class RecommendAdapter<T> extends DevRecycerViewAdapter<T> {


    public RecommendAdapter(Context context, List<T> list, int layoutId[]) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(DevRecyclerViewHolder holder, int position, T entity) {

    }


}
