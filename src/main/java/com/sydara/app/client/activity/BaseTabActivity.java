package com.sydara.app.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.Toast;

import com.sydara.app.client.R;

/**
 * Tab screen base: one tab per title, with the icon and fragment class of the same index; the tab
 * id is the title.
 */
public abstract class BaseTabActivity extends FragmentActivity {

    public FragmentTabHost mFragmentTabHost;

    public abstract String[] setTabTitles();

    public abstract int[] setTabIcons();

    public abstract <T extends Fragment> Class<T>[] setFragment();

    /**
     * Arguments of the tab at position, or null.
     */
    public abstract Bundle setFragmentArgment(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);
        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        String[] titles = setTabTitles();
        int[] icons = setTabIcons();
        Class[] fragments = setFragment();
        for (int i = 0; i < titles.length; i++) {
            mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(titles[i])
                    .setIndicator(titles[i], getResources().getDrawable(icons[i])), fragments[i], setFragmentArgment(i));
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
