/*
 * Main screen with five fragment tabs; the middle tab has a blank title, a transparent icon and
 * reuses IndexFragment. The titles, icons and fragment classes are matched by array index, so all
 * three arrays must stay in the same order. Tapping the already-selected first or second tab sends
 * a local broadcast, "showPro" or "Refresh", and switching away resets that tab's tap counter.
 * Back returns to the first tab, and then needs two presses within two seconds to leave.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.fragment.CourseFragment;
import com.sydara.app.client.fragment.IndexFragment;
import com.sydara.app.client.fragment.MyCenterFragment;
import com.sydara.app.client.fragment.NewBagFragment;

public class MainTabActivity extends BaseTabActivity {

    private String[] mTabs = new String[]{"首页", "课程表", " ", "新书包", "我的"};
    /**
     * Tap counter for tab 0. It starts at 1 because tab 0 is selected at launch, so the very first
     * tap on it already counts as a repeat tap.
     */
    private int isClickTab1 = 1;
    /**
     * Tap counter for tab 1. It starts at 0 because tab 1 is not selected at launch.
     */
    private int isClickTab2 = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long last = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addMainActivity(this);

        // Replacing the tab view's click listener means this code must switch tabs itself. The
        // counter is bumped before setCurrentTab, and onTabChanged leaves the counter of the
        // selected tab untouched. Worked example: from another tab the counter is 0. The first tap
        // makes it 1 and only switches tabs; a second tap makes it 2 and sends the broadcast.
        mFragmentTabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickTab1 = isClickTab1 + 1;
                if (isClickTab1 >= 2) {
                    Intent intent = new Intent("showPro");
                    intent.putExtra("name", "heheh");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
                mFragmentTabHost.setCurrentTab(0);
            }
        });
        mFragmentTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickTab2 = isClickTab2 + 1;
                if (isClickTab2 >= 2) {
                    Intent intent = new Intent("Refresh");
                    intent.putExtra("name", "heheh");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
                mFragmentTabHost.setCurrentTab(1);
            }
        });
        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are compared with the mTabs titles. Any tab other than the first or
                // second resets that tab's counter, so returning to it needs two taps before a
                // broadcast is sent.
                if (!tabId.equals(mTabs[0])) {
                    isClickTab1 = 0;
                }
                if (!tabId.equals(mTabs[1])) {
                    isClickTab2 = 0;
                }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either AppContext flag opens the schedule tab once and is cleared here, so a later
        // resume does not switch tabs again. If both are set, only isUserStudyCard is cleared on
        // this pass.
        if (AppContext.isUserStudyCard) {
            AppContext.isUserStudyCard = false;
            setCurrentTab(1);
        } else if (AppContext.isFromTip) {
            AppContext.isFromTip = false;
            setCurrentTab(1);
        }
    }

    public void setCurrentTab(int postion) {
        mFragmentTabHost.setCurrentTab(postion);
    }

    @Override
    public String[] setTabTitles() {
        return mTabs;
    }

    @Override
    public int[] setTabIcons() {
        return new int[]{R.drawable.tab1, R.drawable.tab2, R.drawable.bg_transparent, R.drawable.tab6, R.drawable.tab4};
    }

    @SuppressWarnings("rawtypes")
    private Class fragmentArray[] = {IndexFragment.class, CourseFragment.class, IndexFragment.class, NewBagFragment.class, MyCenterFragment.class};

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Fragment> Class<T>[] setFragment() {
        return fragmentArray;
    }

    @Override
    public Bundle setFragmentArgment(int position) {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (mFragmentTabHost.getCurrentTab() != 0) {
            mFragmentTabHost.setCurrentTab(0);
        } else {
            // Worked example: with last at 0, a press at time 10000 shows the toast and sets last
            // to 10000. A press at 11500 is 1500 ms later, within 2000 ms, so music playback is
            // stopped if the service exists and the activity closes.
            if (System.currentTimeMillis() - last > 2000) {
                showToast("再按一次返回键退出");
                last = System.currentTimeMillis();
            } else {
                if (AudioActivity.musicService != null) {
                    AudioActivity.musicService.stopMusic();
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeMainActivity(this);
    }

}
