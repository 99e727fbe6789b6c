package com.sydara.app.client.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.app.client.bean.Catagory;

import java.util.List;

/**
 * Category list of the search filters; the screen builds each row in getItemView.
 */
public abstract class CategoryAdapter extends BaseAdapter {
    private List<Catagory> mList;

    public CategoryAdapter(List<Catagory> list) {
        this.mList = list;
    }

    /**
     * Shows another category list, e.g. the children of the chosen top category.
     */
    public void setData(List<Catagory> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Catagory getItem(int position) {
        return mList.get(position);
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

    public static class ViewHolder {
        public TextView title;
    }
}
