/*
 * Shows a two-level category picker and returns the categories the user picks. onCreate converts
 * the sizes to pixels and calls loadData. When the server answers, initRadioGroup builds one radio
 * button per top-level category, and bindMenu fills the FlowLayout with one header per category
 * followed by a checkbox per subcategory. Checking a radio button scrolls the ScrollView to that
 * category's section, using an offset worked out from the fixed row heights. Checked subcategories
 * are stored in mListSelect, up to four at a time. The button packs them into a result intent and
 * closes the activity.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.HashMap;
import java.util.List;

public class CategorySelectActivity extends BaseActivity {

    /**
     * Holds the buttons in mList order; each button's id equals its index.
     */
    public RadioButton[] Rbs;

    private RadioGroup mRG;

    private FlowLayout mViewMenu;

    /**
     * Starts in dp; onCreate overwrites it with the pixel value before any view is built.
     */
    private int mMenuHeight = 48;

    /**
     * Like mMenuHeight, this is in pixels after onCreate.
     */
    private int mMarginTop = 4;

    private Button mBtn;

    private ScrollView mScrollView;

    private List<Catagory> mList;

    /**
     * Maps a subcategory id to "id==name", the form onClick splits apart again. Putting the same
     * id twice replaces the entry, so the size counts distinct ids.
     */
    private HashMap<String, String> mListSelect = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select);
        // Registers with the app-wide activity list; onDestroy removes it again.
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("全部分类");
        mRG = (RadioGroup) findViewById(R.id.rg);
        mViewMenu = (FlowLayout) findViewById(R.id.view_menu);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mBtn = (Button) findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
        // Both conversions must finish before loadData, because every row height and margin used
        // later expects pixels.
        mMenuHeight = DpUtil.dip2px(getApplicationContext(), mMenuHeight);
        mMarginTop = DpUtil.dip2px(getApplicationContext(), 4);
        loadData();
    }

    private void loadData() {
        // mList is allocated in the same branch, so it exists once this first call has created the
        // client.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
            mList = new ArrayList<>();
        }
        mHttpClient.postData("course/getCategories.html", null, new AppAjaxCallback.onRecevierDataListener<Catagory>() {
            @Override
            public void onReceiverData(List<Catagory> data, String msg, int errorCode) {
                // Server data is appended, then the radio buttons and menu are built from the
                // whole list.
                mList.addAll(data);
                initRadioGroup();
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // On failure the message is shown and the screen closes, because there is nothing
                // to pick from.
                showToast(msg);
                finish();
            }

            @Override
            public Class<Catagory> dataTypeClass() {
                return Catagory.class;
            }
        });
    }

    private void initRadioGroup() {
        int typeLength = mList.size();
        // If the list is empty, no buttons, listener or menu are created.
        if (typeLength != 0) {
            Rbs = new RadioButton[typeLength];
            for (int i = 0; i < typeLength; i++) {
                @SuppressLint("InflateParams")
                RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_category2, null).findViewById(R.id.rb1);
                tempButton.setText(mList.get(i).getCategoryName());
                // Because the id equals the index, the checkedId in the listener below is directly
                // an index into mList.
                tempButton.setId(i);
                Rbs[i] = tempButton;
                mRG.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, mMenuHeight);
                // Adds a divider between neighbouring buttons, none after the last. Its height is
                // half of the pixel value for 1dp, using integer division.
                if (i < typeLength - 1) {
                    View view = new View(getApplicationContext());
                    int height = DpUtil.dip2px(getApplicationContext(), 1) / 2;
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.category_driver));
                    mRG.addView(view);
                }
            }
            mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, final int checkedId) {
                    // Posting puts the scroll in the UI queue. When Rbs[0] is checked before
                    // bindMenu runs, the scroll therefore happens after the menu views are added.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sum the heights of all sections before the checked one:
                            // a header row plus the item rows (three items per row).
                            int position = 0;
                            // Only the sections before checkedId are counted. Item rows are
                            // rounded up: 6 items give 2 rows, 7 give 3, 2 give 1, and 0 give
                            // none, leaving only the header. For example, checkedId 2 with
                            // sections of 4 and 3 items gives h+2r+h+1r, r being one item row.
                            for (int i = 0; i < checkedId; i++) {
                                if (checkedId > 0) {
                                    if (i == checkedId) {
                                        break;
                                    }
                                    position += mMenuHeight;
                                    int positionListSize = mList.get(i).getCategoryList().size();
                                    if ((positionListSize % 3) == 0) {
                                        position += (mMenuHeight / 3 * 2 + mMarginTop * 2) * (positionListSize / 3);
                                    } else if (positionListSize < 3) {
                                        position += (mMenuHeight / 3 * 2 + mMarginTop * 2);
                                    } else {
                                        position += (mMenuHeight / 3 * 2 + mMarginTop * 2) * (positionListSize / 3 + 1);
                                    }
                                }
                            }
                            mScrollView.smoothScrollTo(0, position);
                        }
                    });
                }
            });
            // Checking the first button fires the listener, which scrolls to offset 0, and the
            // menu is built afterwards.
            Rbs[0].setChecked(true);
            bindMenu();
        }
    }

    private void bindMenu() {
        int dataSize = mList.size();
        if (dataSize != 0) {
            for (int i = 0; i < dataSize; i++) {
                Catagory catagory = mList.get(i);
                final List<Catagory> datas = catagory.getCategoryList();
                TextView textView = new TextView(getApplicationContext());
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_1));
                textView.setText(catagory.getCategoryName());
                textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_main));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(16);
                textView.setPadding(DpUtil.dip2px(getApplicationContext(), 8), 0, 0, 0);
                // The header is as wide as the screen, so no subcategory item fits beside it on
                // its row.
                ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(DpUtil.getScreenWidth(getApplicationContext()), mMenuHeight);
                mViewMenu.addView(textView, lp1);
                for (final Catagory item : datas) {
                    // Width is screen/3*2/3 minus 8dp, with integer division at each step. On a
                    // 1080px screen with 8dp equal to 16px: 360, 720, 240, then 224px.
                    int width = DpUtil.getScreenWidth(getApplicationContext()) / 3 * 2 / 3 - DpUtil.dip2px(getApplicationContext(), 8);
                    // Item height is two thirds of the header height.
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, mMenuHeight / 3 * 2);
                    lp.setMargins(mMarginTop, mMarginTop, mMarginTop, mMarginTop);
                    @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_category_select, null);
                    final CheckBox name = (CheckBox) view.findViewById(R.id.tv);
                    final String categoryName = item.getCategoryName();
                    name.setText(categoryName);
                    name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String id = item.getCategoryId();
                            if (isChecked) {
                                // More than three entries means four are already chosen.
                                // Unchecking the fifth box fires this listener again with
                                // isChecked false; that removal finds no entry, and the button
                                // stays enabled.
                                if (mListSelect.size() > 3) {
                                    name.setChecked(false);
                                    showToast("最多可选择四种类别");
                                    return;
                                }
                                // Name and id are kept together in one string so the result can be
                                // rebuilt without searching mList.
                                mListSelect.put(id, id + "==" + categoryName);
                            } else {
                                mListSelect.remove(id);
                            }
                            // The confirm button is enabled exactly while at least one subcategory
                            // is selected.
                            if (mListSelect.size() == 0) {
                                mBtn.setEnabled(false);
                            } else {
                                mBtn.setEnabled(true);
                            }
                        }
                    });
                    mViewMenu.addView(view, lp);
                }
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
            case R.id.btn:
                List<Catagory> lists = new ArrayList<>();
                // HashMap order is unspecified, so the returned list does not follow the order in
                // which items were checked.
                for (String key : mListSelect.keySet()) {
                    // strs[0] is the id and strs[1] the name, in the format written when the box
                    // was checked.
                    String[] strs = mListSelect.get(key).split("==");
                    Catagory catagory = new Catagory();
                    catagory.setCategoryId(strs[0]);
                    catagory.setCategoryName(strs[1]);
                    lists.add(catagory);
                }
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads the chosen categories under the key "INTENT_ID".
                bundle.putParcelableArrayList("INTENT_ID", (ArrayList<? extends Parcelable>) lists);
                resultIntent.putExtras(bundle);
                // RESULT_OK followed by finish hands the selection back to the activity that
                // started this one.
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        SysApplication.getInstance().removeActivity(this);
    }
}
