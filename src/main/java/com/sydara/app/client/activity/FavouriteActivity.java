/*
 * Lets the user choose taste sub-categories. loadData posts the token and user id, keeps the
 * returned category tree in mList and builds mListSelect, a per-page map of selection flags.
 * initCategory then makes one radio button per top-level category, and initViewPager makes one
 * FavouriteFragment page per category. The radio group and the pager drive each other: checking a
 * button switches the page, and swiping a page checks its button and scrolls the strip. submit
 * reads mListSelect back, joins the selected children as "id-name" pairs and posts them; rbs must
 * exist before either listener runs.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Favourite;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.fragment.FavouriteFragment;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喜好选择
 */
public class FavouriteActivity extends BaseActivity {
    /**
     * Holds the generated category buttons; initCategory empties and refills it on every
     * successful load.
     */
    private RadioGroup mRG;
    private Button mBtnSub;
    private TextView mTvSkip;
    // 水平滚动条
    private HorizontalScrollView mHView;
    // ViewPager
    public ViewPager mViewPager;
    // ViewPager数量
    private int mViewPagerCount;
    private List<Favourite> mList; // ViewPager数据

    /**
     * Outer key is the category index in mList, inner key the child index within that category's
     * getChildCategory list, and true means selected. submit reads whatever flags the map holds
     * when it is called.
     */
    public Map<Integer, Map<Integer, Boolean>> mListSelect;
    // 颜色
    private int RBSelectColor, RBDefaultColor;

    // 每一次滑动一格的偏移量
    private int offset = 0, scrollViewWidth = 0;
    /**
     * Indexed by category position, which also matches the view id given to each button in
     * initCategory.
     */
    private RadioButton[] rbs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        SysApplication.getInstance().addActivity(this);

        mRG = (RadioGroup) findViewById(R.id.rg);
        mHView = (HorizontalScrollView) findViewById(R.id.h_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvSkip = (TextView) findViewById(R.id.skip);
        mBtnSub = (Button) findViewById(R.id.button);

        mTvSkip.setOnClickListener(this);
        mBtnSub.setOnClickListener(this);
        loadData();
    }

    private void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId",AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only non-empty data builds the UI. On a first load with null or empty data, mListSelect
        // stays null and submit shows the error toast.
        mHttpClient.postData("user/getUserTasteCategory.html", jb, new AppAjaxCallback.onRecevierDataListener<Favourite>() {
            @Override
            public void onReceiverData(List<Favourite> data, String msg, int errorCode) {
                if (data != null && !data.isEmpty()) {
                    if (mList == null) {
                        mList = new ArrayList<Favourite>();
                    }
                    // Data replaces any list already held, and mListSelect is then rebuilt
                    // from the whole list.
                    mList.clear();
                    mList.addAll(data);

                    HashMap<Integer, Boolean> mIsSelected;

                    mListSelect = new HashMap<Integer, Map<Integer, Boolean>>();
                    for (int i = 0; i < mList.size(); i++) {
                        Favourite item1 = mList.get(i);
                        //按服务端返回的状态设置各标签是否选中
                        mIsSelected = new HashMap<Integer, Boolean>();

                        for (int j = 0; j < item1.getChildCategory().size(); j++) {
                            Favourite item2 = item1.getChildCategory().get(j);
                            // Status 0 means unselected and any other value selected; children
                            // with statuses 1, 0, 2 give {0:true, 1:false, 2:true}.
                            mIsSelected.put(j, item2.getStatus() != 0);
                        }
                        mListSelect.put(i, mIsSelected);
                    }
                    // The count is set before initCategory and initViewPager because both size
                    // themselves from it. Checking rbs[0] fires the group listener, which shows
                    // page 0 and styles button 0 large and blue.
                    mViewPagerCount = mList.size();
                    initCategory();

                    initViewPager();
                    rbs[0].setChecked(true);

                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only error code 100001 gets a response here; other errors are ignored. Its
                // dialog's left button exits the whole app through SysApplication, and its right
                // button opens CodeLoginActivity with request code 7001, which onActivityResult
                // handles.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public Class<Favourite> dataTypeClass() {
                return Favourite.class;
            }
        });
    }

    /**
     * Each button is inflated from its own layout and taken out by R.id.rb1. Its id is set to the
     * category index, so the checked id the group reports is also the page index. Each button is
     * 80dp wide, converted to pixels, and as tall as the group.
     */
    private void initCategory() {
        RBSelectColor = ContextCompat.getColor(getApplicationContext(), R.color.tv_blue);
        RBDefaultColor = ContextCompat.getColor(getApplicationContext(), R.color.tv_2);

        rbs = new RadioButton[mViewPagerCount];

        // Clearing first keeps a repeated load from adding a second row of buttons.
        mRG.removeAllViews();

        for (int i = 0; i < mViewPagerCount; i++) {
            RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_favourite, null).findViewById(R.id.rb1);
            tempButton.setText(mList.get(i).getCategoryName());
            tempButton.setId(i);
            rbs[i] = tempButton;
            mRG.addView(tempButton, DpUtil.dip2px(getApplicationContext(), 80), ViewGroup.LayoutParams.MATCH_PARENT);
        }

        //设置单选框状态改变监听事件
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the page fires onPageSelected, which checks this same button again. The
                // button is already checked, so the group does not fire again.
                mViewPager.setCurrentItem(checkedId);
                bindRadioGroup(checkedId);
            }
        });

        mHView.setSmoothScrollingEnabled(true);
        // HorizontalScrollView clamps a negative x, so this brings the strip back to its left
        // edge.
        mHView.smoothScrollTo(-200, 0);
    }

    /**
     * The button at position is set to 20sp in the selected colour and every other button to 12sp
     * in the default colour; setTextSize(float) uses sp units.
     */
    private void bindRadioGroup(int position) {
        int rbLength = rbs.length;
        for (int i = 0; i < rbLength; i++) {
            if (i == position) {
                rbs[position].setTextColor(RBSelectColor);
                rbs[position].setTextSize(20f);
            } else {
                rbs[i].setTextColor(RBDefaultColor);
                rbs[i].setTextSize(12f);
            }
        }
    }

    private void initViewPager() {
        // A limit equal to the page count keeps every category fragment alive, so swiping never
        // rebuilds a page.
        mViewPager.setOffscreenPageLimit(mViewPagerCount);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                rbs[position].setChecked(true);

                scrollViewWidth = mHView.getWidth();

                if (scrollViewWidth + offset < rbs[position].getRight()) {
                    mHView.smoothScrollBy(rbs[position].getRight() - (scrollViewWidth + offset), 0);
                    offset += (rbs[position].getRight() - (scrollViewWidth + offset));
                }

                if (offset > rbs[position].getLeft()) {
                    mHView.smoothScrollBy(rbs[position].getLeft() - offset, 0);
                    offset += (rbs[position].getLeft() - offset);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A state adapter: getItem builds a fresh fragment each time the pager asks for a page.
     */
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

    /**
     * 设置 ViewPage Fragment
     */
    public Fragment setViewPagerFragment(int position) {
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INTENT_ID", position);
        bundle.putParcelable("INTENT_NAME", mList.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button:
                submit();
                break;
            case R.id.skip:
                finish();
                break;
        }
    }

    /**
     * Joins every selected child as "id-name" with commas; selected children 3 "A" and 7 "B" give
     * "3-A,7-B". If nothing is selected, ids stays null, and JSONObject.put with a null value
     * drops the "addTasteCateIds" key.
     */
    private void submit() {
        if (mListSelect == null) {
            showToast("获取标签错误");
            return;
        }
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        if (mListSelect.isEmpty()) {
            showToast("获取标签错误");
            return;
        }
        String ids = null;
        for (int i = 0; i < mList.size(); i++) {
            Favourite favourite = mList.get(i);
            // The inner loop runs over the flag map's size, which loadData made equal to that
            // category's child count.
            HashMap<Integer, Boolean> list = (HashMap<Integer, Boolean>) mListSelect.get(i);
            for (int j = 0; j < list.size(); j++) {
                Favourite item = favourite.getChildCategory().get(j);
                if (list.get(j)) {
                    if (TextUtils.isEmpty(ids)) {
                        ids = item.getCategoryId() + "-" + item.getCategoryName();
                    } else {
                        ids = ids + "," + item.getCategoryId() + "-" + item.getCategoryName();
                    }
                }
            }
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("addTasteCateIds", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/updateUserTasteCategory.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // Any success shows the server message and closes the screen.
                showToast(msg);
                finish();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error 100001 offers the same exit-or-login dialog as loadData; every other error
                // is shown as a toast.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7001:
                if (data == null) {
                    finish();
                } else {
                    //登录成功
                    if (AppContext.isUserLogin != -1) {
                        loadData();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
