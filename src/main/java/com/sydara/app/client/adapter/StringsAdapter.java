/*
 * Base adapter over a String array held by reference; getCount and getItem read the array, and
 * getView hands every row, recycled view included, to the subclass's getItemView.
 */
package com.sydara.app.client.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List over a fixed array of texts; the screen builds each row in getItemView.
 */
public abstract class StringsAdapter extends BaseAdapter {
    private String[] mData;

    public StringsAdapter(String[] data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list.
        return mData == null ? 0 : mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * Holds one row's title TextView.
     */
    public static class ViewHolder {
        public TextView title;
    }
}
