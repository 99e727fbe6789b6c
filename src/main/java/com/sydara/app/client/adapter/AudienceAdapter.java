/*
 * Feeds a list view with one row per name in a string array, inflating item_audience and putting
 * the name in its R.id.tv text view. A null array counts as empty. The array is kept by reference,
 * so rows change only when the caller edits it and notifies.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.app.client.R;

/**
 * Names of the audience of a live room.
 */
public class AudienceAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mData;

    public AudienceAdapter(Context context, String[] data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            // Inflated without a parent; a recycled row is reused and only its text is replaced.
            convertView = View.inflate(mContext, R.layout.item_audience, null);
        }
        ((TextView) convertView.findViewById(R.id.tv)).setText(mData[position]);
        return convertView;
    }
}
