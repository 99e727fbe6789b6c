/*
 * Shows the activity_main_streaming layout with no logic of its own.
 */
package com.sydara.app.client.fragment;

import com.sydara.app.client.R;

public class MyFollowOrganizationFragment extends BaseFragment {
    @Override
    public int setLayoutId() {
        return R.layout.activity_main_streaming;
    }
}
