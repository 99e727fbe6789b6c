/*
 * Shows the item_posts layout with no behaviour of its own.
 */
package com.sydara.app.client.fragment;

import com.sydara.app.client.R;

public class MyPostsFragment extends BaseFragment {
    @Override
    public int setLayoutId() {
        return R.layout.item_posts;
    }
}
