/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching Intent, starting at
 * a chosen index. onCreate reads the "data" list and the "pos" index, then builds a pager whose
 * pages are zoomable PhotoViews loaded through Universal Image Loader. The title keeps a
 * "current/total" form as pages change. The activity registers with SysApplication on create and
 * unregisters on destroy.
 */
package com.sydara.app.client.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.view.ViewPagerFixed;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class LargeImageActivity extends BaseActivity {
    private int     position    = 0;  // 当前用户选择的要查看的位置
    private Activity self;

    private ArrayList<String> data = new ArrayList<>();


    private ViewPagerFixed vpImage;
    private   ArrayList<ImageView> viewList = new ArrayList<>();
    private ImagePageAdapter       mAdapter;
    /**
     * Title pattern filled with the one-based index and the list size, e.g. index 2 of 5 images
     * gives "3/5".
     */
    private String                 format   = "%s/%s";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.large_image);
        SysApplication.getInstance().addActivity(this);
        this.self = this;
        // Falls back to the first image when the caller sends no "pos" extra.
        this.position = getIntent().getIntExtra("pos", 0);
        this.data = getIntent().getStringArrayListExtra("data");

        initView();
        initListener();
    }

    private void initView() {
        // position + 1 because the pager index is zero-based.
        setTitleText(String.format(format, (position + 1), data.size()));
        setBack();
        vpImage = (ViewPagerFixed) findViewById(R.id.vp_image);
        mAdapter = new ImagePageAdapter(self, data);
        vpImage.setAdapter(mAdapter);
        // Must follow setAdapter so the pager has pages to jump to.
        vpImage.setCurrentItem(position);
    }


    private void initListener() {
        vpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // This position parameter shadows the field, so the field keeps the starting index
                // while the title follows the page now shown.
                setTitleText(String.format(format, (position + 1), data.size()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }


    /**
     * Creates a fresh PhotoView for each page and returns it as the page key. isViewFromObject
     * therefore compares the view itself, and destroyItem removes that view from the container.
     */
    private class ImagePageAdapter extends PagerAdapter {
        private List<String> image = new ArrayList<>();
        private Context      context;

        public void setData(List<String> data) {
            this.image = data;
        }


        public ImagePageAdapter(Context context, List<String> image) {
            this.context = context;
            this.image = image;
            // The image loader is set up here, before any page asks ImageLoader.getInstance to
            // display an image.
            ImageUtils.initImageLoader(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(context);
            ImageLoader.getInstance()
                    .displayImage(data.get(position), photoView,
                            ImageUtils.getOpintions(R.mipmap.bg_default));
            container.addView(photoView);
            return photoView;
        }

        @Override
        public int getCount() {
            return image.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called, instead of keeping cached pages.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
