/*
 * Backs a grid or list of picked image paths. Each non-null path is shown as a thumbnail loaded by
 * AppContext.displayLocImage, and a null entry is drawn as the add cell instead. Both views live
 * in one item_image_add row, and getView toggles which one is visible.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;

import java.util.List;

/**
 * Picked image files as thumbnails; a null entry (the last one) is the cell that adds an image.
 */
public class ImageAddsAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;

    public ImageAddsAdapter(Context context, List<String> list) {
        this.mContext = context;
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
            convertView = View.inflate(mContext, R.layout.item_image_add, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        View add = convertView.findViewById(R.id.add);
        String path = mList.get(position);
        // Both visibilities are set on every call, because a recycled row may have shown the other
        // kind. For example, the list [a, b, null] shows two thumbnails and then the add cell.
        if (path == null) {
            img.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            AppContext.displayLocImage(img, path);
        }
        return convertView;
    }
}
