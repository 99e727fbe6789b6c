/*
 * Shows a JSON array of entries as a list in which one row, chosen by index at construction, is
 * highlighted. Each row shows its "label" text. The highlighted row shows ll_status and tints its
 * name with bg_blue, while every other row hides ll_status and uses tv_2. A tap anywhere on a
 * row's ll_all passes that row's position to the listener set through setItemOnClickListener.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 章节列表
 */

public class AudioListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray data = new JSONArray();
    /**
     * Position of the highlighted row, set only by the constructor; a value outside 0..length-1
     * highlights no row.
     */
    private int index = 0;

    private ItemOnClickListener itemOnClickListener;


    public AudioListAdapter(Context context, JSONArray data, int pos) {
        this.context = context;
        this.data = data;
        this.index = pos;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return data == null ? null : data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates only when the list has no view to recycle, caching the three child views in the
        // tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_poup_course_audio_item, null);

            holder = new ViewHolder();
            holder.llStatus = (LinearLayout) convertView.findViewById(R.id.ll_status);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.llAll = (LinearLayout) convertView.findViewById(R.id.ll_all);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility and color because a recycled view may still carry the
        // highlight from the position it showed before.
        if (index == position) {
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.bg_blue));
        } else {
            holder.llStatus.setVisibility(View.GONE);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.tv_2));
        }
        holder.tvName.setText(getItem(position).optString("label"));
        // The listener is attached again on every bind so a recycled row reports its current
        // position, not the one it was first built for.
        holder.llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.OnClick(position);
                }
            }
        });
        return convertView;
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * Callback for row taps; the argument is the tapped row's position in the array.
     */
    public interface ItemOnClickListener {
        void OnClick(int index);
    }

    class ViewHolder {
        LinearLayout llAll;
        LinearLayout llStatus;
        TextView tvName;

    }
}
