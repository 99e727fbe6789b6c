package com.sydara.app.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydara.app.client.R;

import java.util.List;

public class ImageViewerAdapter extends PagerAdapter {
    private List<String> mImgage;
    private Context mContext;

    public ImageViewerAdapter(Context context, List<String> images){
        mImgage = images;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mImgage.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is its own view, so the pager matches them by identity.
        return arg0 == arg1;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Every page shows the same bundled logo; the URL strings in the list only set the page
        // count.
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.mipmap.bg_logo_l_s);
        // destroyItem below removes this view when the pager discards the page.
        container.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
