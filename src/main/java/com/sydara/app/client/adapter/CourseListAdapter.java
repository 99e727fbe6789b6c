/*
 * Holds the lessons of a course and leaves row building to a subclass's getItemView, answering
 * count, item and id (the position) from the stored list. A null list gives no rows. The list is
 * kept by reference, so edits by its owner show after a notify.
 */
package com.sydara.app.client.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydara.app.client.bean.Course;

import java.util.List;

/**
 * Lesson list of a course; the screen builds each row in getItemView.
 */
public abstract class CourseListAdapter extends BaseAdapter {
    private List<Course.Lession> mList;

    public CourseListAdapter(List<Course.Lession> list) {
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
     * Row view cache for subclasses, which create and fill it themselves.
     */
    public static class ViewHolder {
        public TextView time, title, name, tvMoney;
        public CheckBox ck;
    }
}
