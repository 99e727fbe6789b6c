/*
 * Shows a paged list of courses from "course/search.html", filtered by one criterion at a time
 * that the user picks from three drop-down panels anchored under three check boxes. mSearchType
 * chooses which criterion loadData puts in the request: the keyword from the arguments (0), a sort
 * order (1), a category id (2), or price and course-type codes (3). Every panel selection writes
 * its fields, sets mSearchType and calls bindHintText, which shows the chosen label, resets pageNo
 * to mDefaultPage and reloads. The category panel is built only after "course/getCategories.html"
 * answers, so mPopupWindow2 stays null until then. Tapping a row opens CourseDetailsActivity for
 * that course.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.adapter.CategoryAdapter;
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

/**
 * Implements CompoundButton.OnCheckedChangeListener so that the three menu check boxes share one
 * handler, which keeps at most one panel open.
 */
public class SearchListOneTypeFragment extends BaseRecyclerViewFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * One radio button per top-level category, filled by the category response; the index is both
     * the button id and the position in mListCategoryAll.
     */
    public android.widget.RadioButton[] Rbs;
    /**
     * Sort labels; the chosen index plus one is sent as sortType, so the first label sends 1 and
     * the third sends 3.
     */
    String[] Types1 = new String[]{"人气排序", "价格最高", "价格最低"};
    /**
     * Price labels; the chosen index plus one becomes priceType, giving codes 1 to 6.
     */
    String[] TypesPrice = new String[]{"免费", "50元以下", "50-100元", "100-500元", "500-1000元", "1000元以上"};
    /**
     * Course-type labels; (index + 1) * 10 becomes courseType, so the third label gives 30.
     */
    String[] TypesCourse = new String[]{"视频课程", "直播授课", "线下课程", "一对一课", "图文课"};
    private CheckBox mCk1;
    private CheckBox mCk2;
    private CheckBox mCk3;
    private PopupWindow mPopupWindow1;
    private PopupWindow mPopupWindow2;
    private PopupWindow mPopupWindow3;
    private com.sydara.app.client.adapter.StringsAdapter mAdapterType1;
    private com.sydara.app.client.adapter.CategoryAdapter mAdapterType2;
    /**
     * Subcategories of the top-level category that is checked now; the category adapter's rows and
     * its item click both read this field.
     */
    private List<Catagory> mListCategory;
    /**
     * Top-level categories; each category response is appended here, so the list must exist before
     * the response arrives.
     */
    private List<Catagory> mListCategoryAll;
    /**
     * 48dp in pixels, the height of each top-level category radio button.
     */
    private int mMenuHeight;
    private String mSearchKey;
    /**
     * 0 keyword, 1 sort, 2 category, 3 price and type; it starts from the INTENT_ID argument and
     * changes with each panel selection.
     */
    private int mSearchType = 0;
    /**
     * Sort code sent when mSearchType is 1; 1 until the user picks a sort.
     */
    private int mSeachType1Value = 1;
    private String mSearchCategoryId;
    /**
     * -1 means no course type is chosen, and loadData then leaves courseType out of the request.
     */
    private int mSearchCourseType = -1;
    /**
     * -1 means no price range is chosen, and loadData then leaves priceType out of the request.
     */
    private int mSearchPriceType = -1;
    private TextView mTvHint;
    /**
     * 36dp in pixels, the height of each price and course-type button in panel 3.
     */
    private int mMenuHeight3;

    @Override
    public int setLayoutById() {
        if (getArguments() != null) {
            mSearchKey = getArguments().getString("INTENT_NAME");
            mSearchType = getArguments().getInt("INTENT_ID");
        }
        mMenuHeight = DpUtil.dip2px(getActivity(), 48);
        mMenuHeight3 = DpUtil.dip2px(getActivity(), 36);
        mHttpClient = new AppHttpClient();
        mListCategoryAll = new ArrayList<>();
        mList = new ArrayList<>();
        return R.layout.fragment_search;
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            switch (mSearchType) {
                case 0://关键词
                    jb.put("courseName", mSearchKey);
                    break;
                case 1://排序
                    jb.put("sortType", mSeachType1Value);
                    break;
                case 2://分类ID
                    jb.put("categoryId", mSearchCategoryId);
                    break;
                case 3://类型和价格
                    if (mSearchPriceType != -1) {
                        jb.put("priceType", mSearchPriceType);
                    }
                    if (mSearchCourseType != -1) {
                        jb.put("courseType", mSearchCourseType);
                    }
                    break;
            }
            // pageNumber is added for every search type, after the switch.
            jb.put("pageNumber", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("course/search.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // An empty first page clears mList. An empty later page leaves it untouched.
                if (data.isEmpty()) {
                    // On the first page an empty result also wipes old results. On later pages the
                    // list is only redrawn and the load-more and refresh indicators are stopped.
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                    }
                    setAdapter();
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.refreshComplete();
                } else {
                    // A non-empty first page replaces the list and later pages append. For
                    // example, 10 items on the default page leave 10 rows, and 10 more on the next
                    // page make 20.
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                        mRecyclerView.refreshComplete();
                    }
                    mList.addAll(data);
                    setAdapter();
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Error code 100001 opens a dialog: its left button exits the app through
                // SysApplication, and its right button starts CodeLoginActivity with request code
                // 7001.
                if (errorCode == 100001) {//未登陆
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
                // For every error the list is redrawn with its current content and load-more is
                // turned off, so scrolling down no longer asks for further pages.
                setAdapter();
                mRecyclerView.setLoadingMoreEnabled(false);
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
        mCk1.setOnCheckedChangeListener(this);
        mCk2.setOnCheckedChangeListener(this);
        mCk3.setOnCheckedChangeListener(this);
        initType1PopupWindows();
        initType2PopupWindows();
        initType3PopupWindows();
    }

    /**
     * Shows the chosen label inside coloured quotes; on API 24 and later it uses the fromHtml
     * overload that takes flags. The label is joined into the HTML as it is. Every panel selection
     * starts its new search through this method.
     */
    private void bindHintText(String result) {
        mTvHint.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvHint.setText(Html.fromHtml("在\"<font color='#f17b6a'>" + result + "\"</font>中查找", Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTvHint.setText(Html.fromHtml("在\"<font color='#f17b6a'>" + result + "\"</font>中查找"));
        }
        // Going back to the default page first makes loadData replace the old results instead of
        // appending to them.
        pageNo = mDefaultPage;
        loadData();
    }

    /**
     * 初始化pop1
     */
    private void initType1PopupWindows() {
        // Builds the sort panel: a list of the Types1 labels in a popup that is focusable and
        // closes when touched outside.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.item_search_type1, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        // The adapter is created only once and is attached to every new ListView.
        if (mAdapterType1 == null) {
            mAdapterType1 = new com.sydara.app.client.adapter.StringsAdapter(Types1) {
                @Override
                public View getItemView(int position, View convertView, ViewGroup parent) {
                    com.sydara.app.client.adapter.StringsAdapter.ViewHolder holder = null;
                    if (convertView == null) {
                        holder = new com.sydara.app.client.adapter.StringsAdapter.ViewHolder();
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_base_tv2, null);
                        holder.title = (TextView) convertView.findViewById(R.id.tv);
                        convertView.setTag(holder);
                    } else {
                        holder = (com.sydara.app.client.adapter.StringsAdapter.ViewHolder) convertView.getTag();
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
                mCk1.setChecked(false);
                mCk2.setChecked(false);
                mCk3.setChecked(false);
                mSearchType = 1;
                // Maps the list position to the sort code: position 0 sends 1 and position 2 sends
                // 3.
                mSeachType1Value = position + 1;
                String val = Types1[position];
                bindHintText(val);
                // The first box then shows the chosen sort label in place of its own text.
                mCk1.setText(val);
                mPopupWindow1.dismiss();
            }
        });
        // 创建弹出窗口
        mPopupWindow1 = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is focusable through its constructor argument; touchable and outside-touchable
        // let it take taps and react to taps outside it.
        mPopupWindow1.setTouchable(true);
        mPopupWindow1.setOutsideTouchable(true);
        // The interceptor returns false, so it consumes no touch and the popup handles every event
        // normally.
        mPopupWindow1.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return false;
            }
        });
    }

    /**
     * 初始化pop2
     */
    private void initType2PopupWindows() {
        // Creates a client, and a new result list, only if none exists yet; setLayoutById normally
        // creates both.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
            mList = new ArrayList<>();
        }
        // Sends no body; the response is a list of top-level categories, each with its own
        // subcategory list.
        mHttpClient.postData("course/getCategories.html", null, new AppAjaxCallback.onRecevierDataListener<Catagory>() {
            @Override
            public void onReceiverData(List<Catagory> data, String msg, int errorCode) {
                // Data is appended before the check. If the result is empty or the fragment has no
                // activity, the method returns without creating mPopupWindow2, and the second box
                // then opens nothing.
                mListCategoryAll.addAll(data);
                if (mListCategoryAll.isEmpty() || getActivity() == null) return;
                View popupView = getActivity().getLayoutInflater().inflate(R.layout.item_search_type2, null);
                RadioGroup mRG = (RadioGroup) popupView.findViewById(R.id.rg);
                int typeLength = mListCategoryAll.size();
                if (typeLength == 0) return;
                Rbs = new android.widget.RadioButton[typeLength];
                // At first the subcategories of the first top-level category are shown.
                mListCategory = mListCategoryAll.get(0).getCategoryList();
                for (int i = 0; i < typeLength; i++) {
                    RadioButton tempButton = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.view_rb_category, null).findViewById(R.id.rb1);
                    tempButton.setText(mListCategoryAll.get(i).getCategoryName());
                    // The button id is set to the index so that the group's listener can use
                    // checkedId directly as a position in mListCategoryAll.
                    tempButton.setId(i);//id标识
                    Rbs[i] = tempButton;
                    mRG.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, mMenuHeight);
                }
                mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Switching the top-level category replaces mListCategory and gives the
                        // new list to the adapter, which then shows its subcategories.
                        mListCategory = mListCategoryAll.get(checkedId).getCategoryList();
                        mAdapterType2.setData(mListCategory);
                    }
                });
                ListView listView = (ListView) popupView.findViewById(R.id.listview);
                if (mAdapterType2 == null) {
                    // Created only once; its rows read the mListCategory field, so they follow
                    // each switch of the top-level category.
                    mAdapterType2 = new CategoryAdapter(mListCategory) {
                        @Override
                        public View getItemView(int position, View convertView, ViewGroup parent) {
                            CategoryAdapter.ViewHolder holder = null;
                            if (convertView == null) {
                                holder = new CategoryAdapter.ViewHolder();
                                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_base_tv2, null);
                                holder.title = (TextView) convertView.findViewById(R.id.tv);
                                convertView.setTag(holder);
                            } else {
                                holder = (CategoryAdapter.ViewHolder) convertView.getTag();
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
                        // Shows the picked category name as a toast, closes the panel, stores the
                        // category id, switches to search type 2 and reloads through bindHintText.
                        showToast(mListCategory.get(position).getCategoryName());
                        mCk2.setChecked(false);
                        mPopupWindow2.dismiss();
                        mSearchType = 2;
                        mSearchCategoryId = mListCategory.get(position).getCategoryId();
                        String val = mListCategory.get(position).getCategoryName();
                        bindHintText(val);
                        mCk2.setText(val);
                    }
                });
                // Must come after mAdapterType2 exists, because checking the button runs the group
                // listener, which calls setData on it.
                Rbs[0].setChecked(true);//设置默认点击第一项
                // 创建弹出窗口
                mPopupWindow2 = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow2.setTouchable(true);
                mPopupWindow2.setOutsideTouchable(true);
                mPopupWindow2.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Same login dialog as in loadData for code 100001; any other error shows the
                // server message as a toast.
                if (errorCode == 100001) {//未登陆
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
     * 初始化pop3
     */
    private void initType3PopupWindows() {
        // Builds panel 3 with two single-choice groups, price and course type, laid out in
        // FlowLayouts, plus a clear button and a done button. Each button is one third of the
        // screen width less 12dp, 36dp tall, with 8dp left and top margins. On a 1080px-wide
        // screen at density 3 that makes 360 - 36 = 324px.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.item_search_type3, null);
        android.widget.TextView tv = (android.widget.TextView) popupView.findViewById(R.id.clear);//清空
        android.widget.Button btn = (android.widget.Button) popupView.findViewById(R.id.ok);//完成
        int typePriceLength = TypesPrice.length;
        final android.widget.RadioButton[] RbPrices = new android.widget.RadioButton[typePriceLength];
        FlowLayout view1 = (FlowLayout) popupView.findViewById(R.id.view1);
        for (int i = 0; i < typePriceLength; i++) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.view_rb_search_category, null);
            android.widget.RadioButton rb = (android.widget.RadioButton) v.findViewById(R.id.rb1);
            rb.setText(TypesPrice[i]);
            ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams((DpUtil.getScreenWidth(getActivity()) / 3) - DpUtil.dip2px(getActivity(), 12), mMenuHeight3);
            lp1.setMargins(DpUtil.dip2px(getActivity(), 8), DpUtil.dip2px(getActivity(), 8), 0, 0);
            RbPrices[i] = rb;
            // The buttons sit in a FlowLayout rather than a RadioGroup, so this listener unchecks
            // the whole group and then sets this button back to its new state, to keep one choice
            // per group.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int r = 0; r < RbPrices.length; r++) {
                        RbPrices[r].setChecked(false);
                    }
                    rb.setChecked(isChecked);
                }
            });
            view1.addView(v, lp1);
        }
        int typeCourseLength = TypesCourse.length;
        final android.widget.RadioButton[] RbCourses = new android.widget.RadioButton[typeCourseLength];
        FlowLayout view2 = (FlowLayout) popupView.findViewById(R.id.view2);
        for (int i = 0; i < typeCourseLength; i++) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.view_rb_search_category, null);
            android.widget.RadioButton rb = (android.widget.RadioButton) v.findViewById(R.id.rb1);
            rb.setText(TypesCourse[i]);
            ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams((DpUtil.getScreenWidth(getActivity()) / 3) - DpUtil.dip2px(getActivity(), 12), mMenuHeight3);
            lp1.setMargins(DpUtil.dip2px(getActivity(), 8), DpUtil.dip2px(getActivity(), 8), 0, 0);
            RbCourses[i] = rb;
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int r = 0; r < RbCourses.length; r++) {
                        RbCourses[r].setChecked(false);
                    }
                    rb.setChecked(isChecked);
                }
            });
            view2.addView(v, lp1);
        }
        // Clears both codes to -1 and unchecks every button. It does not reload the list or close
        // the panel.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int p = 0; p < RbPrices.length; p++) {
                    mSearchPriceType = -1;
                    RbPrices[p].setChecked(false);
                }
                for (int c = 0; c < RbCourses.length; c++) {
                    mSearchCourseType = -1;
                    RbCourses[c].setChecked(false);
                }
            }
        });
        // Finds the checked button in each group; if more than one is checked, the last one wins.
        // The labels are joined into the hint text, for example a price and a type separated by a
        // space.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = null;
                int pricePosition = 0;
                String course = null;
                int coursePosition = 0;
                for (int p = 0; p < RbPrices.length; p++) {
                    if (RbPrices[p].isChecked()) {
                        price = (String) RbPrices[p].getText();
                        pricePosition = p;
                    }
                }
                for (int c = 0; c < RbCourses.length; c++) {
                    if (RbCourses[c].isChecked()) {
                        course = (String) RbCourses[c].getText();
                        coursePosition = c;
                    }
                }
                String val = null;
                if (!android.text.TextUtils.isEmpty(price)) {//价格
                    val = price;
                    // Price position 0 gives priceType 1, and position 5 gives 6.
                    mSearchPriceType = pricePosition + 1;
                }
                if (!android.text.TextUtils.isEmpty(course)) {//课程
                    if (android.text.TextUtils.isEmpty(val)) {
                        val = course;
                    } else {
                        val += " " + course;
                    }
                    // Course position 1 gives courseType 20. A group with no checked button leaves
                    // its stored code as it was.
                    mSearchCourseType = (coursePosition + 1) * 10;
                }
                // With nothing checked, the search type and the list stay as they are; only the
                // panel is closed.
                if (!android.text.TextUtils.isEmpty(val)) {
                    mSearchType = 3;
                    bindHintText(val);
                }
                // Unchecking the third box runs onCheckedChanged, which closes mPopupWindow3.
                mCk3.setChecked(false);
            }
        });
        // 创建弹出窗口
        mPopupWindow3 = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow3.setTouchable(true);
        mPopupWindow3.setOutsideTouchable(true);
        mPopupWindow3.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCk1.setChecked(false);
        mCk2.setChecked(false);
        mCk3.setChecked(false);
        if (mPopupWindow1 != null && mPopupWindow1.isShowing()) {
            mPopupWindow1.dismiss();
        }
        if (mPopupWindow3 != null && mPopupWindow3.isShowing()) {
            mPopupWindow3.dismiss();
        }
        buttonView.setChecked(isChecked);
        switch (buttonView.getId()) {
            case R.id.ck1:
                if (isChecked) {
                    mTvHint.setVisibility(View.GONE);
                    mPopupWindow1.showAsDropDown(buttonView);
                }
                break;
            case R.id.ck2:
                // Panel 2 is null until the category response has built it, so until then the
                // second box only toggles. This panel is closed here rather than with the other
                // two above.
                if (mPopupWindow2 != null) {
                    if (mPopupWindow2.isShowing()) {
                        mPopupWindow2.dismiss();
                    }
                    if (isChecked) {
                        mTvHint.setVisibility(View.GONE);
                        mPopupWindow2.showAsDropDown(buttonView);
                    }
                }
                break;
            case R.id.ck3:
                if (isChecked) {
                    mTvHint.setVisibility(View.GONE);
                    mPopupWindow3.showAsDropDown(buttonView);
                }
                break;
        }
    }


    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_course};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        final Course course = (Course) item;
        // The hint view is hidden with INVISIBLE when there is no term name. Because rows are
        // reused, it is made visible again when a later item has a term name.
        TextView t = (TextView) holder.getView(R.id.title);
        TextView intor = (TextView) holder.getView(R.id.intro);
        TextView p = (TextView) holder.getView(R.id.price);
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
        // The price is shown as the currency sign followed by the sale price, and the count as the
        // number of learners.
        p.setText("￥" + course.getSalePrice());
        c.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(img, course.getImg());
        // The click listener is set again on each bind, so a reused row always opens the course it
        // shows now.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                // The course id and name travel as the INTENT_ID and INTENT_NAME extras.
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                startActivity(intent);
            }
        });
    }
}
