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
public class HomeAdapter3<T> extends DevRecycerViewAdapter<T> {


    private int mWidth;
    private int mHeight;

    private int divdeH;


    public HomeAdapter3(Context context, List<T> list, int layoutId[]) {
        super(context, list, layoutId);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        divdeH = context.getResources().getDimensionPixelOffset(R.dimen.d10) * 3 + context.getResources().getDimensionPixelOffset(R.dimen.d4);
    }

    /**
     * The library's bind hook only delegates, so row filling lives entirely in setItemView.
     */
    @Override
    public void convert(DevRecyclerViewHolder holder, int position, Object entity) {
        setItemView(holder, position, entity);
    }

    /**
     * Has an empty body; a subclass that overrides it decides what each row shows.
     */
    public void setItemView(DevRecyclerViewHolder holder, int position, Object entity) {

    }
}
