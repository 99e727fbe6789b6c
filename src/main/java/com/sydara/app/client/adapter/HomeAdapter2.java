/*
 * Home-page option adapter built on the library's DevRecycerViewAdapter, which receives the
 * context, item list and layout id array. The constructor also reads screen metrics and dimension
 * resources into private fields.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sydara.app.client.R;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.adapter.DevRecycerViewAdapter;

import java.util.List;

/**
 * 首页选项适配器
 */
public class HomeAdapter2<T> extends DevRecycerViewAdapter<T> {


    private int mWidth;
    private int mHeight;

    private int divdeH;


    public HomeAdapter2(Context context, List<T> list, int layoutId[]) {
        super(context, list, layoutId);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        divdeH = context.getResources().getDimensionPixelOffset(R.dimen.d10) * 3 + context.getResources().getDimensionPixelOffset(R.dimen.d4);
    }

    /**
     * Every bind goes through setItemView unchanged, passing the holder, position and entity.
     */
    @Override
    public void convert(DevRecyclerViewHolder holder, int position, Object entity) {
        setItemView(holder, position, entity);
    }


    /**
     * Does nothing here, so a row stays as inflated unless a subclass overrides this.
     */
    public void setItemView(DevRecyclerViewHolder holder, int position, Object entity) {
    }


}
