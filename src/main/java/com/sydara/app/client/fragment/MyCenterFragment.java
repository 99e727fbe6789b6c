/*
 * Supplies the layout of the "我的" tab and sets its title-bar text once the view has been created.
 */
package com.sydara.app.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sydara.app.client.R;

/**
 * The "我的" tab of MainTabActivity.
 */
public class MyCenterFragment extends BaseFragment {

    @Override
    public int setLayoutId() {
        return R.layout.fragment_my_center;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setTitleText looks up title_text in this fragment's inflated layout, so
        // fragment_my_center must contain that id.
        setTitleText("我的");
    }
}
