/*
 * Pager adapter with a page count fixed at construction, whose subclasses supply each page's
 * fragment.
 */
package com.sydara.app.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class BaseViewpagerAdapter extends FragmentStatePagerAdapter {
    private int mPages;

    public BaseViewpagerAdapter(FragmentManager fm, int pages) {
        super(fm);
        mPages = pages;
    }
    @Override
    public Fragment getItem(int position) {
        return setViewPagerFragment(position);
    }

    /**
     * Called by getItem for each position from 0 to the page count minus one.
     */
    public abstract Fragment setViewPagerFragment(int index);

    @Override
    public int getCount() {
        return mPages;
    }
}
