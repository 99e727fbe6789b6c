/*
 * Feeds a ListView of notices from a JSONArray held by reference. getCount sizes the list from the
 * array, and getView fills each recycled row from the object at that position. Taps and long
 * presses are forwarded as the row's position to the listeners set through setOnClick and
 * setOnLongClick, and either listener may be left unset. The array is read again on every call, so
 * a caller that changes it has to call notifyDataSetChanged for the list to redraw.
 */
package com.sydara.app.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.app.client.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * System notices: the text, its date and an unread mark (noticeStatus 2 is read). A tap and a long
 * press hand the position to the screen.
 */
public class MessagePushListAdapter extends BaseAdapter {
    private Activity mActivity;
    private JSONArray mData;
    private OnClick mOnClick;
    private OnLongClick mOnLongClick;

    public MessagePushListAdapter(Activity activity, JSONArray data) {
        this.mActivity = activity;
        this.mData = data;
    }

    public void setOnClick(OnClick onClick) {
        this.mOnClick = onClick;
    }

    public void setOnLongClick(OnLongClick onLongClick) {
        this.mOnLongClick = onLongClick;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows and getView is not asked for
        // one.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_message_push, parent, false);
        }
        JSONObject item = mData.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.content)).setText(item.optString("noticeText"));
        ((TextView) convertView.findViewById(R.id.time)).setText(item.optString("createDate"));
        // optInt gives 0 when noticeStatus is missing, so only the value 2 hides the unread mark;
        // 0, 1 or an absent field all show it.
        convertView.findViewById(R.id.status).setVisibility(item.optInt("noticeStatus") == 2 ? View.GONE : View.VISIBLE);
        // The listeners are set again on every bind because a recycled row would otherwise keep
        // reporting the position it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClick != null) {
                    mOnClick.onClick(position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnLongClick != null) {
                    mOnLongClick.onLongClick(position);
                }
                // Returning true consumes the long press, so the tap listener does not also fire
                // when the finger lifts.
                return true;
            }
        });
        return convertView;
    }

    public interface OnClick {
        void onClick(int pos);
    }

    public interface OnLongClick {
        void onLongClick(int pos);
    }
}
