/*
 * Shows a three-page introduction in a ViewPager and then hands off to MainTabActivity2. Each page
 * is a BootPageFragment that learns its index from the "INTENT_ID" argument. Three radio buttons
 * follow the current page, and focusing one of them selects its page. The enter button appears
 * only on the last page, where D-pad keys move focus between it and the third radio button.
 * Clicking the button sets ConstansStr.IS_LOAD_SPLASH_LOGO, starts the main screen and finishes
 * this activity.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.fragment.BootPageFragment;

public class BootPageActivity extends BaseActivity {

    public ViewPager mViewPager;
    /**
     * The page count is shared by the adapter and the off-screen limit. onPageSelected and the
     * three radio buttons only handle indices 0 to 2.
     */
    private int mViewPagerCount = 3;
    public Button mBtn;
    public RadioButton mRb1, mRb2, mRb3;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootpage);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        SysApplication.getInstance().addActivity(this);

        mBtn = (Button) findViewById(R.id.btn);
        mRb1 = (RadioButton) findViewById(R.id.rb1);
        mRb2 = (RadioButton) findViewById(R.id.rb2);
        mRb3 = (RadioButton) findViewById(R.id.rb3);
        // Focus, not clicks, drives the pages, so moving the D-pad onto an indicator turns to its
        // page; losing focus does nothing.
        mRb1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });
        mRb2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus1) {
                if (hasFocus1) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });
        mRb3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus2) {
                if (hasFocus2) {
                    mViewPager.setCurrentItem(2);
                }
            }
        });
        mBtn.setOnClickListener(this);

        // A limit of 3 is at least the page count minus one, so no page is destroyed once it has
        // been built.
        mViewPager.setOffscreenPageLimit(mViewPagerCount);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicators in step with swipes. Only the last page shows the button
                // and gives it focus, so the next D-pad press lands on it.
                switch (position) {
                    case 0:
                        mBtn.setVisibility(View.GONE);
                        mRb1.setChecked(true);
                        break;
                    case 1:
                        mBtn.setVisibility(View.GONE);
                        mRb2.setChecked(true);
                        break;
                    case 2:
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.requestFocus();
                        mRb3.setChecked(true);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected is not called for the page shown at first layout, so the first indicator
        // is checked by hand.
        mRb1.setChecked(true);
    }

    // 向ViewPager中添加Fragment
    public Fragment setViewPagerFragment(int position) {

        Fragment fra = new BootPageFragment();

        Bundle data = new Bundle();
        data.putInt("INTENT_ID", position);
        fra.setArguments(data);

        return fra;
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return setViewPagerFragment(position);
        }

        @Override
        public int getCount() {

            return mViewPagerCount;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        ConstansStr.IS_LOAD_SPLASH_LOGO = true;

        Intent login = new Intent(this, MainTabActivity2.class);
        startActivity(login);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view that currently has focus decides where each D-pad key sends focus next.
        View rootview = getWindow().getDecorView();
        View focusedView = rootview.findFocus();
        if (focusedView != null) {
            focusedView.toString();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP://上
                    // Up from the third indicator goes to the button, and down from the button
                    // goes back to it. Left from either one returns to the second page.
                    if (focusedView.getId() == R.id.rb3) {
                        mBtn.requestFocus();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN://下
                    if (focusedView.getId() == R.id.btn) {
                        mRb3.requestFocus();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT://左
                    if (focusedView.getId() == R.id.btn || focusedView.getId
                            () == R.id.rb3) {
                        mViewPager.setCurrentItem(1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT://右
                    if (focusedView.getId() == R.id.progress) {

                    }
                    break;
                case KeyEvent.KEYCODE_ENTER: //确定键enter
                    if (focusedView.getId() == R.id.top_lay) {

                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER: //确定键
                    if (focusedView.getId() == R.id.top_lay) {

                    }
                    break;
            }
        }
        // The event is always passed on, so default key handling still runs after these moves.
        return super.onKeyDown(keyCode, event);
    }
}
