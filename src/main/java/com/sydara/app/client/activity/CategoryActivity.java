/*
 * Loads the course category tree from the server and shows it as two linked panels. The left
 * RadioGroup gets one button per top-level category, with thin dividers between buttons. The right
 * FlowLayout, inside mScrollView, lists each category as a full-width header followed by its
 * sub-category cells. Checking a left button scrolls the right panel to the matching header by
 * adding up the heights of the sections above it. Tapping a sub-category opens SearchActivity with
 * its id and name; the search button opens SearchActivity with no extras. The activity joins
 * SysApplication both as an ordinary activity and as a study-card activity.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Catagory;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目类型界面
 */
public class CategoryActivity extends BaseActivity {

    public Button mBtnSearch;
    public RadioButton[] Rbs;
    private RadioGroup mRG;
    private FlowLayout mViewMenu;
    private ScrollView mScrollView;
    /**
     * Given in dp and converted to pixels in onCreate. It is used as the left button height, the
     * header height and, at two thirds, the sub-category cell height.
     */
    private int mMenuHeight = 48;
    /**
     * The margin in pixels around each sub-category cell, also counted in the scroll offset.
     */
    private int mMarginTop = 4;
    private List<Catagory> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        setBack();
        mRG = (RadioGroup) findViewById(R.id.rg);
        mViewMenu = (FlowLayout) findViewById(R.id.view_menu);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mBtnSearch = (Button) findViewById(R.id.btn_search);
        mBtnSearch.setOnClickListener(this);

        // Both sizes are converted once here, so all code after onCreate works in pixels.
        mMenuHeight = DpUtil.dip2px(getApplicationContext(), mMenuHeight);
        mMarginTop = DpUtil.dip2px(getApplicationContext(), 4);
        loadData();
    }

    private void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
            // mList is created together with the client; later code expects it to hold the
            // server's top-level categories in order.
            mList = new ArrayList<>();
        }
        mHttpClient.postData("course/getCategories.html", null, new AppAjaxCallback.onRecevierDataListener<Catagory>() {
            @Override
            public void onReceiverData(List<Catagory> data, String msg, int errorCode) {
                // The list is appended to, and then the left menu and the right grid are both
                // built from it.
                mList.addAll(data);
                initRadioGroup();
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                showToast(msg);
                // On failure the screen shows the message and closes, because it has nothing to
                // display.
                finish();
            }

            @Override
            public Class<Catagory> dataTypeClass() {
                return Catagory.class;
            }
        });
    }

    private void initRadioGroup() {
        // With an empty list neither panel is built, and Rbs stays null.
        int typeLength = mList.size();
        if (typeLength == 0) {
            return;
        }
        Rbs = new RadioButton[typeLength];// 填充科目一菜单
        for (int i = 0; i < typeLength; i++) {
            View commentView = getLayoutInflater().inflate(
                    R.layout.view_rb_category2, null);
            RadioButton tempButton = (RadioButton) commentView
                    .findViewById(R.id.rb1);
            tempButton.setText(mList.get(i).getCategoryName());
            // Ids equal list indexes, so the listener below can use checkedId directly as an index
            // into mList.
            tempButton.setId(i);
            Rbs[i] = tempButton;
            mRG.addView(tempButton, RadioGroup.LayoutParams.MATCH_PARENT,
                    mMenuHeight);
            // A divider goes between buttons but not after the last one. Dividers are plain Views,
            // so only the RadioButtons are checkable.
            if (i < typeLength - 1) {
                View view = new View(getApplicationContext());
                int driverHeight = DpUtil.dip2px(getApplicationContext(), 1) / 2;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, driverHeight);
                view.setLayoutParams(lp);
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.category_driver));
                mRG.addView(view);
            }
        }


        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override// 策略菜单菜单点击事件，滑动视图显示相应控件
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // The scroll is posted so it runs after the current work finishes, by which time
                // bindMenu has filled the right panel.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Adds up every section before the checked one: a header of mMenuHeight
                        // plus rows of (mMenuHeight / 3 * 2 + mMarginTop * 2). Example: with
                        // mMenuHeight 96 px, mMarginTop 8 px and a first section of 7 items,
                        // checking index 1 gives 96 + 80 × 3 = 336.
                        int position = 0;
                        for (int i = 0; i < checkedId; i++) {
                            if (checkedId > 0) {
                                if (i == checkedId) {
                                    break;
                                }
                                position += mMenuHeight;
                                int positionListSize = mList.get(i).getCategoryList().size();
                                // Row count: a multiple of three gives size / 3, so 0 items gives
                                // 0 rows; fewer than three gives one row; anything else rounds up,
                                // so 7 items give 3 rows.
                                if (positionListSize % 3 == 0) {
                                    position += (mMenuHeight / 3 * 2 + mMarginTop * 2)
                                            * (positionListSize / 3);
                                } else if (positionListSize < 3) {
                                    position += (mMenuHeight / 3 * 2 + mMarginTop * 2);
                                } else {
                                    position += (mMenuHeight / 3 * 2 + mMarginTop * 2)
                                            * ((positionListSize / 3) + 1);
                                }
                            }
                        }
                        mScrollView.smoothScrollTo(0, position);
                    }
                });
            }
        });
        // Checking the first button fires the listener, and its posted scroll to 0 runs after
        // bindMenu below.
        Rbs[0].setChecked(true);
        bindMenu();
    }


    private void bindMenu() {
        int dataSize = mList.size();
        if (dataSize == 0) {
            return;
        }
        for (int i = 0; i < dataSize; i++) {
            final Catagory catagory = mList.get(i);
            List<Catagory> datas = catagory.getCategoryList();
            // Each category header is one screen width wide, so the FlowLayout starts its
            // sub-categories on the next line.
            TextView tv = new TextView(getApplicationContext());
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_1));
            tv.setText(catagory.getCategoryName());
            tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_main));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(16);
            tv.setPadding(DpUtil.dip2px(getApplicationContext(), 8), 0, 0, 0);
            ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(
                    DpUtil.getScreenWidth(getApplicationContext()), mMenuHeight
            );
            mViewMenu.addView(tv, lp1);

            for (final Catagory item : datas) {
                // Integer math: on a 1080 px screen, 1080 / 3 * 2 / 3 = 240, and 8 dp is then
                // subtracted so three cells with margins fit in two thirds of the width.
                int width = DpUtil.getScreenWidth(getApplicationContext()) / 3 * 2 / 3 -
                        DpUtil.dip2px(getApplicationContext(), 8);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        width, mMenuHeight / 3 * 2);
                lp.setMargins(mMarginTop, mMarginTop, mMarginTop, mMarginTop);
                View view = getLayoutInflater().inflate(R.layout.item_category, null);
                TextView name = (TextView) view.findViewById(R.id.tv);
                name.setText(item.getCategoryName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes INTENT_TYPE 1 plus the sub-category id and name; the search
                        // button in onClick starts SearchActivity with no extras.
                        Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                        intent.putExtra("INTENT_TYPE", 1);
                        intent.putExtra("INTENT_ID", item.getCategoryId());
                        intent.putExtra("INTENT_NAME", item.getCategoryName());
                        startActivity(intent);
                    }
                });
                mViewMenu.addView(view, lp);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both SysApplication lists that onCreate joined.
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);

    }

}
