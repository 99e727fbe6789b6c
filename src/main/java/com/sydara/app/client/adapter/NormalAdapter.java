/*
 * RecyclerView adapter that reports a fixed ten rows, each a freshly inflated item_home view.
 * Binding only casts the holder and sets no data.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydara.app.client.R;

/*********************************
 * 正常版
 *********************************/
public class NormalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context mContext;

    public NormalAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View.inflate with a null root, so the item root's layout_ attributes have no parent to
        // resolve against.
        holder = new RecyclerViewHolder(View.inflate(mContext, R.layout.item_home, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder holder1 = (RecyclerViewHolder) holder;
    }

    @Override
    public int getItemCount() {
        // Always ten, whatever data exists.
        return 10;
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        FrameLayout mFrameLayout;

        RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
