/*
 * Shows two tabs that swap a new fragment into R.id.earn_container. Tab 0 gets an EarnListFragment
 * whose arguments carry the "money" extra of the starting intent, and tab 1 gets an
 * EarnListFragment2 built with "0". The screen registers with SysApplication in onCreate and
 * unregisters in onDestroy. Taps on the tabs reach the onClick inherited from BaseActivity, which
 * also handles the back icon.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.fragment.EarnListFragment;
import com.sydara.app.client.fragment.EarnListFragment2;

/**
 * Earnings: the settled commission list with the total passed as "money", and the pending one.
 */
public class EarnActivity extends BaseActivity {

    private TextView[] mTabs;
    /**
     * Read once in onCreate; it is null when the intent has no "money" extra, and is then passed
     * on as null.
     */
    private String mMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("我的收益");
        mMoney = getIntent().getStringExtra("money");
        mTabs = new TextView[]{(TextView) findViewById(R.id.tab_earn), (TextView) findViewById(R.id.tab_pending)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // Must run after mTabs is filled, because showTab recolours every tab in the array.
        showTab(0);
    }

    private void showTab(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new EarnListFragment();
            Bundle b = new Bundle();
            b.putString("money", mMoney);
            fragment.setArguments(b);
        } else {
            fragment = new EarnListFragment2("0");
        }
        // replace drops whichever fragment was shown before, so each tap, even on the tab already
        // shown, builds and shows a new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.earn_container, fragment).commit();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(getResources().getColor(i == position ? R.color.tv_blue : R.color.tv_3));
        }
    }

    @Override
    public void onClick(View v) {
        // Keeps BaseActivity's handling of R.id.left_icon; the loop then matches the tapped view
        // against the tabs by identity.
        super.onClick(v);
        for (int i = 0; i < mTabs.length; i++) {
            if (v == mTabs[i]) {
                showTab(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
