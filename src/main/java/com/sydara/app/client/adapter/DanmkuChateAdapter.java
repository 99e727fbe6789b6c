/*
 * Feeds a list view with one line of text per list entry, inflating item_danmku_chat through the
 * activity's inflater and writing the string into R.id.tv. The list is kept by reference and a
 * null list shows nothing, so the owner appends lines and calls notifyDataSetChanged.
 */
package com.sydara.app.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.app.client.R;

import java.util.List;

/**
 * Chat lines of a live lesson, each "name:text".
 */
public class DanmkuChateAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<String> mList;

    public DanmkuChateAdapter(Activity activity, List<String> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so the layout params from the
            // row XML take effect.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_danmku_chat, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv)).setText(mList.get(position));
        return convertView;
    }
}
