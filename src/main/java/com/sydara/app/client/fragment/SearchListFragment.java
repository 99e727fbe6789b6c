/*
 * Shows a course search screen: a paged course list plus three filter panels for sort order,
 * category, and price with course type. Each panel opens from one of the three check boxes, and a
 * pick from any panel writes into the search fields and calls bindHintText. bindHintText resets to
 * the first page and calls loadData, which posts only the fields still off their -1 default to
 * course/search.html. Results replace or extend mList, and setItemView draws each course. The
 * category panel is built only after a second request to course/getCategories.html returns, so it
 * fills in asynchronously after onViewCreated.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.adapter.CategoryAdapter;
import com.sydara.app.client.adapter.StringsAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Catagory;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListFragment extends BaseRecyclerViewFragment implements CompoundButton.OnCheckedChangeListener {
    private CheckBox mCk1, mCk2, mCk3;
    private LinearLayout mViewSelect1, mViewSelect2, mViewSelect3;

    private CategoryAdapter mAdapterType2;
    private StringsAdapter mAdapterType1;
    String[] Types1 = {"人气排序", "价格最高", "价格最低"};
    String[] TypesPrice = {"免费", "50元以下", "50-100元", "100-500元", "500-1000元", "1000元以上"};
    String[] TypesCourse = {"视频课程", "直播授课", "线下课程", "一对一课", "图文课"};
    private String mSearchKey;
    /**
     * Sort choice sent as sortType; -1 means none, otherwise the Types1 index plus one (1 to 3).
     */
    private int mSeachType1Value = -1;
    /**
     * Category id kept as a string, with the string "-1" meaning no category filter, so loadData
     * compares with equals rather than a number.
     */
    private String mSearchCategoryId = "-1";
    /**
     * -1 means no course-type filter; otherwise the TypesCourse index plus one, times ten (10, 20
     * … 50).
     */
    private int mSearchCourseType = -1;
    private int mSearchPriceType = -1;
    /**
     * mMenuHeight is the 48dp row height of the category radio buttons and mMenuHeight3 the 36dp
     * height of the price and course chips. mSearchType 1 marks a launch into a given category.
     */
    private int mMenuHeight, mMenuHeight3, mSearchType = 0;
    private TextView mTvHint;
    /**
     * mListCategoryAll holds the top-level categories from the server. mListCategory is the
     * sub-list of the currently checked top-level entry, which both the category adapter and its
     * click listener index into.
     */
    private List<Catagory> mListCategory, mListCategoryAll;

    @Override
    public int setLayoutById() {
        // With INTENT_ID 1, INTENT_NAME carries "id,name": for "12,Math" the category id becomes
        // "12" and the key is cleared so no courseName is sent. The name part is read again in
        // onViewCreated. Any other type keeps INTENT_NAME as the search keyword.
        if (getArguments() != null) {
            mSearchKey = getArguments().getString("INTENT_NAME");
            mSearchType = getArguments().getInt("INTENT_ID");
            switch (mSearchType) {
                case 1:
                    mSearchCategoryId = mSearchKey.split(",")[0];
                    mSearchKey = null;
                    break;
            }
        }
        // Pixel sizes are worked out here, before onViewCreated builds the filter rows that use
        // them.
        mMenuHeight = DpUtil.dip2px(getActivity(), 48);
        mMenuHeight3 = DpUtil.dip2px(getActivity(), 36);
        mHttpClient = new AppHttpClient();
        mListCategoryAll = new ArrayList();
        mList = new ArrayList<>();
        // Starts on the first page so the first loadData replaces the list rather than appending.
        pageNo = mDefaultPage;
        return R.layout.fragment_search;
    }

    @Override
    public void loadData() {
        // Builds the request body from whichever filters are set. With only a keyword and sort 2
        // on the first page, it holds courseName, sortType 2 and pageNumber.
        JSONObject jb = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mSearchKey)) {
                jb.put("courseName", mSearchKey);
            }
            if (mSeachType1Value != -1) {
                jb.put("sortType", mSeachType1Value);
            }
            if (!mSearchCategoryId.equals("-1")) {
                jb.put("categoryId", mSearchCategoryId);
            }
            if (mSearchPriceType != -1) {
                jb.put("priceType", mSearchPriceType);
            }
            if (mSearchCourseType != -1) {
                jb.put("courseType", mSearchCourseType);
            }
            jb.put("pageNumber", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("course/search.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // A first-page response means a new search, so old results are dropped before the
                // new ones are added.
                if (pageNo == mDefaultPage) {
                    if (mList != null) {
                        mList.clear();
                    }
                }
                // An empty page is taken as the end of the data. The adapter is refreshed, but
                // load-more and pull-refresh are not re-enabled here.
                if (data.isEmpty()) {
                    //已加载全部数据
                    setAdapter();
                } else {
                    mList.addAll(data);
                    setAdapter();
                    mRecyclerView.setLoadingMoreEnabled(true);
                    mRecyclerView.setPullRefreshEnabled(true);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Error code 100001 opens the dialog from AppContext.initDialog. Its left button
                // exits the app through SysApplication, and its right button opens
                // CodeLoginActivity for a result with request code 7001. Every error still
                // refreshes the adapter so the list leaves its loading state.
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
                setAdapter();
            }

            @Override
            public Class<Course> dataTypeClass() {
                return Course.class;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCk1 = (CheckBox) view.findViewById(R.id.ck1);
        mCk2 = (CheckBox) view.findViewById(R.id.ck2);
        mCk3 = (CheckBox) view.findViewById(R.id.ck3);
        mTvHint = (TextView) view.findViewById(R.id.hint);
        mViewSelect1 = (LinearLayout) view.findViewById(R.id.view1);
        mViewSelect2 = (LinearLayout) view.findViewById(R.id.view2);
        mViewSelect3 = (LinearLayout) view.findViewById(R.id.view3);
        mCk1.setOnCheckedChangeListener(this);
        mCk2.setOnCheckedChangeListener(this);
        mCk3.setOnCheckedChangeListener(this);
        // For a category launch, the category name labels the second box and becomes the hint.
        // bindHintText also starts the first load.
        if (mSearchType == 1) {
            String categoryName = getArguments().getString("INTENT_NAME").split(",")[1];
            mCk2.setText(categoryName);
            bindHintText(categoryName);
        }
        // Order matters only in that all three panels need the check-box fields found above, since
        // their listeners uncheck those boxes.
        initType1PopupWindows(view);
        initType2PopupWindows(view);
        initType3PopupWindows(view);
    }

    /**
     * Shows the chosen filter label, coloured, inside the hint sentence. The API-level branch only
     * picks the Html.fromHtml overload; both give the same text. Every filter change goes through
     * here, so it also resets to the first page and reloads.
     */
    private void bindHintText(String result) {
        mTvHint.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvHint.setText(Html.fromHtml("在\"<font color='#f17b6a'>" + result + "\"</font>中查找", Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTvHint.setText(Html.fromHtml("在\"<font color='#f17b6a'>" + result + "\"</font>中查找"));
        }
        pageNo = mDefaultPage;
        loadData();
    }

    /**
     * Wires the sort panel: tapping the area outside the list closes it, and a row tap applies
     * that sort.
     */
    private void initType1PopupWindows(View view) {
        LinearLayout view1 = (LinearLayout) view.findViewById(R.id.view_no1);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewSelect1.setVisibility(View.GONE);
                mCk1.setChecked(false);
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.listview_search1);
        // The adapter is created only once. If this method runs a second time on a new view, its
        // ListView gets the same adapter and a new click listener.
        if (mAdapterType1 == null) {
            mAdapterType1 = new StringsAdapter(Types1) {
                @Override
                public View getItemView(int position, View convertView, ViewGroup parent) {
                    StringsAdapter.ViewHolder holder;
                    if (convertView == null) {
                        holder = new StringsAdapter.ViewHolder();
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_base_tv2, null);
                        holder.title = (TextView) convertView.findViewById(R.id.tv);
                        convertView.setTag(holder);
                    } else {
                        holder = (StringsAdapter.ViewHolder) convertView.getTag();
                    }
                    holder.title.setText(Types1[position]);
                    return convertView;
                }
            };
        }
        listView.setAdapter(mAdapterType1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecking all three boxes closes every panel through onCheckedChanged. The sort
                // value is the row index plus one, so the third row gives sortType 3. The label
                // replaces the first box's text.
                mViewSelect1.setVisibility(View.GONE);
                mCk1.setChecked(false);
                mCk2.setChecked(false);
                mCk3.setChecked(false);
                mSeachType1Value = position + 1;
                String val = Types1[position];
                bindHintText(val);
                mCk1.setText(val);
            }
        });
    }

    /**
     * Fetches the category tree and builds the category panel from it: one radio button per
     * top-level category on the left, and a list of that category's sub-categories on the right.
     */
    private void initType2PopupWindows(final View view) {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
            mList = new ArrayList<>();
        }
        mHttpClient.postData("course/getCategories.html", null, new AppAjaxCallback.onRecevierDataListener<Catagory>() {
            @Override
            public void onReceiverData(List<Catagory> data, String msg, int errorCode) {
                // Results are appended, not replaced, so each run of this request adds to
                // mListCategoryAll.
                mListCategoryAll.addAll(data);
                if (!mListCategoryAll.isEmpty()) {
                    LinearLayout view2 = (LinearLayout) view.findViewById(R.id.view_no2);
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewSelect2.setVisibility(View.GONE);
                            mCk2.setChecked(false);
                        }
                    });
                    RadioGroup mRG = (RadioGroup) view.findViewById(R.id.rg);
                    int typeLength = mListCategoryAll.size();
                    if (typeLength != 0) {
                        View v1;
                        RadioButton tempButton;
                        // Each radio button's id is set to its index, so the group listener can
                        // use checkedId directly as an index into mListCategoryAll. For example,
                        // checking the third button gives checkedId 2 and shows that entry's
                        // sub-list.
                        Rbs = new RadioButton[typeLength];
                        mListCategory = mListCategoryAll.get(0).getCategoryList();
                        for (int i = 0; i < typeLength; i++) {
                            v1 = getActivity().getLayoutInflater().inflate(R.layout.view_rb_category, null);
                            tempButton = (RadioButton) v1.findViewById(R.id.rb1);
                            tempButton.setText(mListCategoryAll.get(i).getCategoryName());
                            tempButton.setId(i);
                            Rbs[i] = tempButton;
                            mRG.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, mMenuHeight);
                        }
                        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // The adapter draws rows from the mListCategory field, not from
                                // its own copy, so this field and the adapter's data are updated
                                // together.
                                mListCategory = mListCategoryAll.get(checkedId).getCategoryList();
                                mAdapterType2.setData(mListCategory);
                            }
                        });
                        ListView listView = (ListView) view.findViewById(R.id.listview_search2);
                        // The adapter must exist before Rbs[0] is checked below, because that
                        // check fires the group listener, which calls mAdapterType2.setData.
                        if (mAdapterType2 == null) {
                            mAdapterType2 = new CategoryAdapter(mListCategory) {
                                @Override
                                public View getItemView(int position, View convertView, ViewGroup parent) {
                                    ViewHolder holder;
                                    if (convertView == null) {
                                        holder = new ViewHolder();
                                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_base_tv3, null);
                                        holder.title = (TextView) convertView.findViewById(R.id.tv);
                                        convertView.setTag(holder);
                                    } else {
                                        holder = (ViewHolder) convertView.getTag();
                                    }
                                    holder.title.setText(mListCategory.get(position).getCategoryName());
                                    return convertView;
                                }
                            };
                        }
                        listView.setAdapter(mAdapterType2);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mCk2.setChecked(false);
                                mViewSelect2.setVisibility(View.GONE);
                                // A sub-category tap sets the category filter to that entry's id,
                                // closes the panel, labels the second box and reloads through
                                // bindHintText.
                                mSearchCategoryId = mListCategory.get(position).getCategoryId();
                                String val = mListCategory.get(position).getCategoryName();
                                bindHintText(val);
                                mCk2.setText(val);
                            }
                        });
                        // Checking the first top-level category loads its sub-list into the
                        // right-hand list when the panel first appears.
                        Rbs[0].setChecked(true);
                    }
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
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

            @Override
            public Class<Catagory> dataTypeClass() {
                return Catagory.class;
            }
        });
    }

    /**
     * Builds the price and course-type panel. Choices only take effect when the OK button is
     * pressed; the clear button resets them.
     */
    private void initType3PopupWindows(View view) {
        LinearLayout viewSearch = (LinearLayout) view.findViewById(R.id.view_search3);
        viewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewSelect3.setVisibility(View.GONE);
                mCk3.setChecked(false);
            }
        });
        TextView tv = (TextView) view.findViewById(R.id.clear);
        Button btn = (Button) view.findViewById(R.id.ok);
        View v1;
        int i;
        int typePriceLength = TypesPrice.length;
        final RadioButton[] RbPrices = new RadioButton[typePriceLength];
        FlowLayout view1 = (FlowLayout) view.findViewById(R.id.view_flow222);
        for (i = 0; i < typePriceLength; i++) {
            v1 = getActivity().getLayoutInflater().inflate(R.layout.view_rb_search_category, null);
            final RadioButton rb = (RadioButton) v1.findViewById(R.id.rb1);
            rb.setText(TypesPrice[i]);
            // Each chip is a third of the screen width minus 12dp, with an 8dp left margin, so
            // three fit per row. On a 1080px screen at density 3: 360 − 36 = 324px wide plus a
            // 24px margin, and 3 × 348 = 1044px fits.
            ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(DpUtil.getScreenWidth(getActivity()) / 3 -
                    DpUtil.dip2px(getActivity(), 12), mMenuHeight3);
            lp1.setMargins(DpUtil.dip2px(getActivity(), 8), DpUtil.dip2px(getActivity(), 8), 0, 0);
            RbPrices[i] = rb;
            // The chips sit in a FlowLayout, not a RadioGroup, so single choice is done by hand.
            // Every chip in the row is unchecked, then this one is set to the new state.
            // setChecked only calls listeners when the state changes, so the nested calls stop.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i = 0; i < RbPrices.length; i++) {
                        RbPrices[i].setChecked(false);
                    }
                    rb.setChecked(isChecked);
                }
            });
            view1.addView(v1, lp1);
        }


        int typeCourseLength = TypesCourse.length;
        final RadioButton[] RbCourses = new RadioButton[typeCourseLength];
        FlowLayout view2 = (FlowLayout) view.findViewById(R.id.view_flow_2);
        for (i = 0; i < typeCourseLength; i++) {
            v1 = getActivity().getLayoutInflater().inflate(R.layout.view_rb_search_category, null);
            final RadioButton rb = (RadioButton) v1.findViewById(R.id.rb1);
            rb.setText(TypesCourse[i]);
            ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(DpUtil.getScreenWidth(getActivity()) / 3 -
                    DpUtil.dip2px(getActivity(), 12), mMenuHeight3);
            lp1.setMargins(DpUtil.dip2px(getActivity(), 8), DpUtil.dip2px(getActivity(), 8), 0, 0);
            RbCourses[i] = rb;
            // Same hand-made single choice for the course-type row.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i = 0; i < RbCourses.length; i++) {
                        RbCourses[i].setChecked(false);
                    }
                    rb.setChecked(isChecked);
                }
            });
            view2.addView(v1, lp1);
        }


        // Clears both rows and sets both filters back to -1. It does not reload; the next OK or
        // other filter change sends the cleared values.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < RbPrices.length; i++) {
                    mSearchPriceType = -1;
                    RbPrices[i].setChecked(false);
                }
                for (int i = 0; i < RbCourses.length; i++) {
                    mSearchCourseType = -1;
                    RbCourses[i].setChecked(false);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the checked chip in each row; if several were checked, the last one found
                // wins. When none is checked, the label stays null and the position stays 0.
                String price = null;
                int pricePosition = 0;
                for (int i = 0; i < RbPrices.length; i++) {
                    if (RbPrices[i].isChecked()) {
                        price = (String) RbPrices[i].getText();
                        pricePosition = i;
                    }
                }
                String course = null;
                int coursePosition = 0;
                for (int i = 0; i < RbCourses.length; i++) {
                    if (RbCourses[i].isChecked()) {
                        course = (String) RbCourses[i].getText();
                        coursePosition = i;
                    }
                }
                // Builds the hint from whatever was picked: price alone, course alone, or both
                // joined by a space. Price index 2 gives priceType 3. Course index 2 gives
                // courseType 30.
                String val = null;
                if (!TextUtils.isEmpty(price)) {
                    val = price;
                    mSearchPriceType = pricePosition + 1;
                } else {
                    mSearchPriceType = -1;
                }
                if (!TextUtils.isEmpty(course)) {
                    if (TextUtils.isEmpty(val)) {
                        val = course;
                    } else {
                        val = val + " " + course;
                    }
                    mSearchCourseType = (coursePosition + 1) * 10;
                } else {
                    mSearchCourseType = -1;
                }
                // With no chip picked, both filters are -1 and the hint is left as it was. The
                // list is still reloaded from the first page so the cleared filters take effect.
                if (!TextUtils.isEmpty(val)) {
                    bindHintText(val);
                } else {
                    pageNo = mDefaultPage;
                    loadData();
                }
                // Unchecking the third box closes this panel through onCheckedChanged.
                mCk3.setChecked(false);
            }
        });
    }

    /**
     * Keeps at most one filter panel open. Unchecking the other boxes re-enters this method with
     * isChecked false for any box that was checked, which hides its panel. The final setChecked
     * restores the tapped box. Opening any panel hides the hint, and only bindHintText shows it
     * again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCk1.setChecked(false);
        mCk2.setChecked(false);
        mCk3.setChecked(false);
        buttonView.setChecked(isChecked);
        switch (buttonView.getId()) {
            case R.id.ck1:
                if (isChecked) {
                    mTvHint.setVisibility(View.GONE);
                    mViewSelect1.setVisibility(View.VISIBLE);
                } else {
                    mViewSelect1.setVisibility(View.GONE);
                }
                break;
            case R.id.ck2:
                if (isChecked) {
                    mTvHint.setVisibility(View.GONE);
                    mViewSelect2.setVisibility(View.VISIBLE);
                } else {
                    mViewSelect2.setVisibility(View.GONE);
                }
                break;
            case R.id.ck3:
                if (isChecked) {
                    mTvHint.setVisibility(View.GONE);
                    mViewSelect3.setVisibility(View.VISIBLE);
                } else {
                    mViewSelect3.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Top-level category radio buttons in index order, filled when the category response arrives.
     * It stays null until then.
     */
    public RadioButton[] Rbs;


    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_course};
    }

    /**
     * Binds one course row. The term line is made INVISIBLE rather than GONE when there is no term
     * name, so the row height stays the same.
     */
    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        final Course course = (Course) item;
        TextView t = (TextView) holder.getView(R.id.title);
        TextView intor = (TextView) holder.getView(R.id.intro);
        TextView p = (TextView) holder.getView(R.id.price);
        TextView sp = (TextView) holder.getView(R.id.sale_price);
        TextView c = (TextView) holder.getView(R.id.count);
        ImageView img = (ImageView) holder.getView(R.id.img);

        t.setText(course.getCourseName());
        String teamName = course.getTermName();
        if (TextUtils.isEmpty(teamName)) {
            intor.setVisibility(View.INVISIBLE);
        } else {
            intor.setVisibility(View.VISIBLE);
            intor.setText(teamName + "  (共" + course.getLessonCount() + "节)");
        }
        //课程售价
        String salePrice = course.getSalePrice();
        // An empty sale price or "0" shows the free label; anything else is prefixed with ¥.
        p.setText((TextUtils.isEmpty(salePrice) || salePrice.equals("0")) ? "免费" : "¥" + salePrice);
        //课程原价
        String price = course.getPrice();
        sp.setText((TextUtils.isEmpty(price) || price.equals("0")) ? "免费" : "¥" + price);
        // The original price is struck through by adding the flag to the paint's existing flags,
        // so other paint flags are kept.
        sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        c.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(img, course.getImg());
        // Tapping a row opens CourseDetailsActivity with the course id and name under the same
        // INTENT_ID and INTENT_NAME keys this fragment reads from its own arguments.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                startActivity(intent);
            }
        });
    }

}
