/*
 * Holds the lessons of a course for the download picker and leaves the row layout to a subclass.
 * getView forwards straight to the abstract getItemView, while the count and items come from the
 * list kept here. A null list counts as empty, and an item's id is its position.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.app.client.bean.Course;

import java.util.List;

/**
 * Lessons to pick for download; the screen builds each row in getItemView.
 */
public abstract class ClassDownloadAdapter extends BaseAdapter {
    protected Context mContext;
    private List<Course.Lession> mList;

    public ClassDownloadAdapter(Context context, List<Course.Lession> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Course.Lession getItem(int position) {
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

    /**
     * Row view cache for subclasses; nothing in this class creates or fills it.
     */
    public static class ViewHolder {
        public RelativeLayout view1;
        public TextView jie, title, time;
    }
}
