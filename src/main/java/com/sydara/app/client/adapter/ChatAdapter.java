/*
 * Backs a list view of chat messages, all drawn with the item_chat_left layout, which holds both a
 * left and a right bubble with avatar. For each row, getView decides whether the sender is the
 * logged-in user by comparing the message's sender with AppContext's user id. It then shows that
 * side and hides the other. The list is kept by reference, so the owning screen adds messages and
 * then notifies.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.UserInfo;

import java.util.List;

/**
 * Text messages of a live room: the user's own on the right with the user's logo, the others on
 * the left with the logo the sender put in "ybb_user_logo".
 */
public class ChatAdapter extends BaseAdapter {
    private Context mContext;
    private List<EMMessage> mList;

    public ChatAdapter(Context context, List<EMMessage> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_chat_left, null);
        }
        TextView tvLeft = (TextView) convertView.findViewById(R.id.content_left);
        TextView tvRight = (TextView) convertView.findViewById(R.id.content_right);
        ImageView imgLeft = (ImageView) convertView.findViewById(R.id.header_left);
        ImageView imgRight = (ImageView) convertView.findViewById(R.id.header_right);
        // The progress bar is hidden on every row, new or recycled.
        convertView.findViewById(R.id.progressbar).setVisibility(View.GONE);

        EMMessage msg = mList.get(position);
        // Every message is cast to a text body, so the list must hold text messages only; any
        // other body type throws ClassCastException here.
        String content = ((EMTextMessageBody) msg.getBody()).getMessage();
        UserInfo user = AppContext.getUserInfo();
        // When no user is logged in, every message is drawn on the left.
        boolean mine = user != null && msg.getFrom().equals(user.getUserId());
        // All four views are set each time, because a recycled row may have been drawn for the
        // other side.
        tvLeft.setVisibility(mine ? View.GONE : View.VISIBLE);
        imgLeft.setVisibility(mine ? View.GONE : View.VISIBLE);
        tvRight.setVisibility(mine ? View.VISIBLE : View.GONE);
        imgRight.setVisibility(mine ? View.VISIBLE : View.GONE);
        if (mine) {
            tvRight.setText(content);
            AppContext.displayHeaderImage(imgRight, user.getUserLogoUrl());
        } else {
            tvLeft.setText(content);
            // The sender's logo comes from the message's "ybb_user_logo" attribute; a message
            // without it passes null to displayHeaderImage.
            AppContext.displayHeaderImage(imgLeft, (String) msg.ext().get("ybb_user_logo"));
        }
        return convertView;
    }
}
