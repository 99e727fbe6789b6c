/*
 * Lists courses from "course/getAllDistribution.html" in a recycler list and lets the user narrow
 * them with three header drop-down panels: sort order, category, and a combined price and
 * course-type picker. Each filter choice sets a search field, updates the hint text and calls
 * loadData. loadData sends only the fields that differ from their -1 or "-1" sentinels. In edit
 * mode each row shows a checkbox backed by mIsSelected, a map keyed by row index. That map is
 * rebuilt from each course's selected flag whenever data arrives, and submit walks it to post the
 * ticked course ids to "course/saveUserDistributionCourse.html". Each error callback treats code
 * 100001 the same way: it opens a dialog that either exits the app or opens the code login screen.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Build;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分销管理
 */
public class DistributionCenterActivity extends BaseRecyclerViewActivity<Course> implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Sub-categories of the top-level category whose radio button is checked; the second panel's
     * adapter and its item click handler both index into this list.
     */
    private List<Catagory> mListCategory;
    /**
     * Top-level categories returned by getCategories; each radio button's id is its index here, so
     * a checkedId can be used directly as a list index.
     */
    private List<Catagory> mListCategoryAll;
    /**
     * Pixel heights converted once from dp: 48dp for each category radio button and 36dp for the
     * price and course-type chips.
     */
    private int mMenuHeight,mMenuHeight3;

    /**
     * Header toggles; onCheckedChanged keeps at most one checked, and each one shows or hides the
     * panel with the same number.
     */
    private CheckBox mCk1, mCk2, mCk3;
    private LinearLayout mViewSelect1, mViewSelect2, mViewSelect3;

    /**
     * Adapter for the fixed sort labels in Types1, built once in initType1PopupWindows.
     */
    private StringsAdapter mAdapterType1;
    /**
     * Adapter for the sub-category list, created only after the category request returns.
     */
    private CategoryAdapter mAdapterType2;

    /**
     * One radio button per top-level category, filled in when categories arrive; index 0 is
     * checked after building so the sub-list starts on the first category.
     */
    public RadioButton Rbs[];

    private String mSearchKey;//搜索关键词

    /**
     * Sent as sortType, equal to the chosen position in Types1 plus one, so "价格最低" at index 2
     * gives 3; -1 leaves the key out of the request.
     */
    private int mSeachType1Value = -1;//默认排序
    String[] Types1 = {"人气排序", "价格最高", "价格最低"};

    /**
     * The position of a label in these two arrays is turned into the price and course-type codes
     * when the third panel's OK button is pressed.
     */
    String[] TypesPrice = {"免费", "50元以下", "50-100元", "100-500元", "500-1000元", "1000元以上"};
    String[] TypesCourse = {"视频课程", "直播授课", "线下课程", "一对一课", "图文课"};

    /**
     * The "-1" sentinel leaves categoryId out of the request body.
     */
    private String mSearchCategoryId = "-1";//分类ID
    private int mSearchCourseType = -1;//课程类型  10视频课 20直播课 30线下课程 40一对一课程 50图文课程
    private int mSearchPriceType = -1;//价格类型  1免费 2 50元以下 3 50-100元 4 100-500元 5 500-1000元 6 1000元以上

    private TextView mTvHint;//提示文本
    private TextView mTvRight;

    /**
     * When true, setItemView shows each row's checkbox and the select-all button is visible.
     */
    private boolean isEdit = false;//是否显示CheckBox

    /**
     * Keys are row indexes 0..n-1 into mList, so the map's size matches the number of loaded rows.
     */
    private HashMap<Integer, Boolean> mIsSelected;//列表多选/单选
    /**
     * Flipped on each select-all press and then written to every entry, so the effect does not
     * depend on the current individual ticks.
     */
    private boolean isSelectAll = false;//是否全选

    private Button mBtnSelectAll;//全选

    /**
     * 设置布局文件
     */
    @Override
    public int setLayoutById() {
        // Converted once here so the panel builders can reuse the pixel values.
        mMenuHeight = DpUtil.dip2px(getApplicationContext(),48);
        mMenuHeight3 = DpUtil.dip2px(getApplicationContext(),36);

        // The client is created here; initType2PopupWindows and submit create one only if this
        // field is still null.
        mHttpClient = new AppHttpClient();

        mListCategoryAll = new ArrayList<>();

        mList = new ArrayList<>();
        // Setting updateDate to the default marks the next response as a first page, and that
        // response then clears the list and selection map.
        updateDate = mDefaultUpdateDate;

        // Registers with the app-wide registries; onDestroy removes this activity from both.
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        return R.layout.activity_distribution_center;
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        // Every filter key is optional and is added only when its field is off its sentinel. For
        // example, a sort choice of "价格最低" alone gives {"sortType":3,"token":...}.
        JSONObject jb = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mSearchKey))
                jb.put("courseName", mSearchKey);

            if (mSeachType1Value != -1)
                jb.put("sortType", mSeachType1Value);

            if (!mSearchCategoryId.equals("-1"))
                jb.put("categoryId", mSearchCategoryId);

            if (mSearchPriceType != -1)
                jb.put("priceType", mSearchPriceType);

            if (mSearchCourseType != -1)
                jb.put("courseType", mSearchCourseType);

            // The token is always sent, whatever filters are set.
            jb.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // dataTypeClass below tells the callback to parse each returned element as a Course.
        mHttpClient.postData("course/getAllDistribution.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // A first-page load, marked by updateDate equal to the default, empties the list
                // the adapter shows and clears the selection map before new rows are appended.
                if(updateDate.equals(mDefaultUpdateDate)){
                    if(mList!=null)
                    mList.clear();
                    if (mIsSelected != null)
                        mIsSelected.clear();
                }

                // An empty result still calls setAdapter so the view shows the list as cleared
                // above.
                if (data.isEmpty()) {
                    setAdapter();
                } else {
                    mList.addAll(data);

                    setAdapter();

                    // The loop runs over all of mList, not just the new rows, so every index gets
                    // a value; a course whose selected flag is non-zero starts ticked.
                    if (mIsSelected == null)
                        mIsSelected = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < mList.size(); i++) {
                        Course course = mList.get(i);
                        mIsSelected.put(i, course.getSelected() != 0);
                    }

                    // Loading more is switched off after every response, on both the data and
                    // error paths.
                    mRecyclerView.setLoadingMoreEnabled(false);
                }

            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Code 100001 shows the dialog: the left button exits the whole app and the right
                // button opens CodeLoginActivity with request code 7001.
                if(errorCode==100001){
                    final UpdateDialog dialog = AppContext.initDialog(DistributionCenterActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent,7001);
                        }
                    });
                    dialog.show();
                }
                // The adapter is still reset on error so the list reflects whatever mList holds.
                setAdapter();

                mRecyclerView.setLoadingMoreEnabled(false);
            }

            @Override
            public Class<Course> dataTypeClass() {
                return Course.class;
            }
        });
    }

    /**
     * 初始化其他视图
     */
    @Override
    public void initOtherView() {
        // The base class sets up its shared views first; setRightIcon shows the edit icon whose
        // clicks arrive in onClick as R.id.right_icon.
        super.initOtherView();
        setTitleText("分销课管理");
        setBack();
        setRightIcon(R.mipmap.ic_edit_title);

        // The "完成" text stays hidden until edit mode starts; its click ends edit mode and calls
        // submit.
        mTvRight = (TextView) findViewById(R.id.right_text);
        mTvRight.setVisibility(View.GONE);
        mTvRight.setText("完成");
        mTvRight.setOnClickListener(this);

        mCk1 = (CheckBox) findViewById(R.id.ck1);
        mCk2 = (CheckBox) findViewById(R.id.ck2);
        mCk3 = (CheckBox) findViewById(R.id.ck3);
        mTvHint = (TextView) findViewById(R.id.hint);

        // The activity itself handles all three header toggles in onCheckedChanged.
        mCk1.setOnCheckedChangeListener(this);
        mCk2.setOnCheckedChangeListener(this);
        mCk3.setOnCheckedChangeListener(this);

        mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);
        mBtnSelectAll.setOnClickListener(this);

        mViewSelect1 = (LinearLayout) findViewById(R.id.view1);
        mViewSelect2 = (LinearLayout) findViewById(R.id.view2);
        mViewSelect3 = (LinearLayout) findViewById(R.id.view3);

        /*第一排控制*/
        initType1PopupWindows();
        // The category panel is filled asynchronously, because it waits for the getCategories
        // response.
        initType2PopupWindows();
        initType3PopupWindows();
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; this switch then handles only the ids of this
        // screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_select_all:
                // Because the map keys are 0..size-1, writing those keys covers every row. With 5
                // rows, the first press ticks all five and the second press clears all five.
                isSelectAll = !isSelectAll;
                if (mIsSelected != null)
                for(int i=0;i<mIsSelected.size();i++) {
                    mIsSelected.put(i, isSelectAll);
                }
                if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
                break;
            // The edit icon toggles edit mode; notifyDataSetChanged makes each row bind again so
            // its checkbox is shown or hidden.
            case R.id.right_icon:
                if (!isEdit) {
                    isEdit = true;
                    mTvRight.setVisibility(View.VISIBLE);
                    mImgRight.setVisibility(View.GONE);
                    mBtnSelectAll.setVisibility(View.VISIBLE);
                    if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                } else {
                    isEdit = false;
                    mTvRight.setVisibility(View.GONE);
                    mImgRight.setVisibility(View.VISIBLE);
                    mBtnSelectAll.setVisibility(View.GONE);
                    if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Leaves edit mode and then posts the ticked rows; the selection map is kept, so the
            // ticks remain on the next edit.
            case R.id.right_text:
                isEdit = false;
                mTvRight.setVisibility(View.GONE);
                mImgRight.setVisibility(View.VISIBLE);
                mBtnSelectAll.setVisibility(View.GONE);
                if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

                submit();
                break;
        }

    }

    /**
     * 完成按钮监听保存分销课程
     */
    private void submit() {
        // Each index whose map entry is true adds that row's course id to ja for the request; strs
        // holds the same ids and is used only for the emptiness check.
        JSONArray ja = new JSONArray();
        List<String> strs = new ArrayList<>();
        strs.clear();
        for (int i = 0; mIsSelected != null && i < mIsSelected.size(); i++) {
            if (mIsSelected.get(i)) {
                Course course = mList.get(i);
                ja.put(course.getCourseId());

                strs.add(course.getCourseId());
            }
        }

        // Guards against a null client, in case submit runs before setLayoutById has set one up.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        // When nothing is ticked, only a toast is shown and no request is sent.
        if(strs.isEmpty()){
            showToast("请选择您添加课程");
        }else{
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("courseIds", ja);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // postData2 reports raw results via onResultListener; on success, the server's message
            // is shown as a toast.
            mHttpClient.postData2("course/saveUserDistributionCourse.html", jb,
                    new AppAjaxCallback.onResultListener() {
                        @Override
                        public void onResult(String data, String msg, int errorCode) {
                            showToast(msg);
                        }

                        @Override
                        public void onError(String msg, int errorCode) {
                            // The same 100001 dialog as in loadData; any other error code shows
                            // the server message.
                            if(errorCode==100001){
                                final UpdateDialog dialog = AppContext.initDialog(DistributionCenterActivity.this);
                                dialog.setCallback(new UpdateDialog.Callback() {
                                    @Override
                                    public void leftCallBack() {
                                        SysApplication.getInstance().exit();
                                    }

                                    @Override
                                    public void rightCallBack() {
                                        Intent intent = new Intent();
                                        intent.setClass(self, CodeLoginActivity.class);
                                        startActivityForResult(intent,7001);
                                    }
                                });
                                dialog.show();
                            }else{
                                showToast(msg);
                            }
                        }
                    });
        }

    }

    @SuppressWarnings("deprecation")
    private void bindHintText(String result) {
        // Shows 在"label"中查找 with the label in colour. API 24 and up use the flags overload of
        // fromHtml, and older versions use the single-argument form.
        mTvHint.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvHint.setText(Html.fromHtml("在" + "\"<font color='#f17b6a'>" + result + "\"</font>" + "中查找",Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTvHint.setText(Html.fromHtml("在" + "\"<font color='#f17b6a'>" + result + "\"</font>" + "中查找"));
        }
        // Each labelled filter choice passes through here, so the reload runs with the search
        // fields already updated.
        loadData();
    }

    /**
     * Builds the sort panel: a fixed list of Types1 labels over a shaded area that closes the
     * panel when tapped.
     */
    private void initType1PopupWindows() {
        //分隔部分
        LinearLayout view1 = (LinearLayout) findViewById(R.id.view_no1);
        // Tapping outside the list hides the panel and unchecks mCk1, which onCheckedChanged also
        // handles.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewSelect1.setVisibility(View.GONE);
                mCk1.setChecked(false);
            }
        });
        //列表部分
        ListView listView = (ListView) findViewById(R.id.listview_search1);
        // Built only once; each row view is reused through the ViewHolder stored in its tag.
        if (mAdapterType1 == null) {
            mAdapterType1 = new StringsAdapter(Types1) {
                @Override
                public View getItemView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = getLayoutInflater().inflate(R.layout.item_base_tv2, null);
                        holder.title = (TextView) convertView.findViewById(R.id.tv);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.title.setText(Types1[position]);
                    return convertView;
                }
            };
            listView.setAdapter(mAdapterType1);
        }

        // A choice closes all panels, sets sortType to position plus one (so "价格最高" at index 1
        // gives 2), puts the label on mCk1 and reloads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
     * Builds the category panel only after getCategories responds. The left column holds one radio
     * button per top-level category, and the right column lists the sub-categories of the checked
     * one.
     */
    private void initType2PopupWindows() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
            mList = new ArrayList<>();
        }
        // The category request is posted with a null body.
        mHttpClient.postData("course/getCategories.html", null, new AppAjaxCallback.onRecevierDataListener<Catagory>() {
            @Override
            public void onReceiverData(List<Catagory> data, String msg, int errorCode) {
                // New categories are appended to the list; if it is still empty, no part of the
                // panel is built.
                mListCategoryAll.addAll(data);
                if (!mListCategoryAll.isEmpty()) {
                    //分隔部分
                    LinearLayout view2 = (LinearLayout) findViewById(R.id.view_no2);
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewSelect2.setVisibility(View.GONE);
                            mCk2.setChecked(false);
                        }
                    });

                    RadioGroup mRG = (RadioGroup) findViewById(R.id.rg);
                    int typeLength = mListCategoryAll.size();
                    if (typeLength == 0)
                        return;

                    // Each button's id is set to its index i, so the RadioGroup listener can map
                    // checkedId straight back to mListCategoryAll. Width -1 is MATCH_PARENT and
                    // the height is 48dp.
                    Rbs = new RadioButton[typeLength];
                    // Assigned before the adapter is created, so the adapter starts with the first
                    // category's sub-list.
                    mListCategory = mListCategoryAll.get(0).getCategoryList();

                    for (int i = 0; i < typeLength; i++) {
                        View v = getLayoutInflater().inflate(R.layout.view_rb_category, null);
                        RadioButton tempButton = (RadioButton) v.findViewById(R.id.rb1);
                        tempButton.setText(mListCategoryAll.get(i).getCategoryName());
                        tempButton.setId(i);
                        Rbs[i] = tempButton;
                        mRG.addView(tempButton, -1, mMenuHeight);
                    }


                    // Switching the top-level category replaces mListCategory and pushes it to the
                    // sub-list adapter.
                    mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            mListCategory = mListCategoryAll.get(checkedId).getCategoryList();
                            mAdapterType2.setData(mListCategory);
                        }
                    });

                    //列表部分
                    ListView listView = (ListView) findViewById(R.id.listview_search2);
                    if (mAdapterType2 == null) {
                        // getItemView reads the field mListCategory at bind time, so rows follow
                        // whichever list the radio listener last assigned.
                        mAdapterType2 = new CategoryAdapter(mListCategory) {
                            @Override
                            public View getItemView(int position, View convertView, ViewGroup parent) {
                                ViewHolder holder;
                                if (convertView == null) {
                                    holder = new ViewHolder();
                                    convertView = getLayoutInflater().inflate(R.layout.item_base_tv3, null);
                                    holder.title = (TextView) convertView.findViewById(R.id.tv);
                                    convertView.setTag(holder);
                                } else {
                                    holder = (ViewHolder) convertView.getTag();
                                }
                                holder.title.setText(mListCategory.get(position).getCategoryName());
                                return convertView;
                            }
                        };
                        listView.setAdapter(mAdapterType2);
                    }
                    // Picking a sub-category closes the panel, stores its id as mSearchCategoryId,
                    // labels mCk2 and reloads through bindHintText.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mCk2.setChecked(false);
                            mViewSelect2.setVisibility(View.GONE);

                            mSearchCategoryId = mListCategory.get(position).getCategoryId();
                            String val = mListCategory.get(position).getCategoryName();
                            bindHintText(val);
                            mCk2.setText(val);
                        }
                    });
                    // Checking index 0 comes last, after the adapter exists, because the
                    // RadioGroup listener calls mAdapterType2.setData.
                    Rbs[0].setChecked(true);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                if(errorCode==100001){
                    final UpdateDialog dialog = AppContext.initDialog(DistributionCenterActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent,7001);
                        }
                    });
                    dialog.show();
                }else{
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
     * Builds the third panel. Its price chips and course-type chips sit in two FlowLayouts, and a
     * choice takes effect only when OK is pressed.
     */
    private void initType3PopupWindows() {
        LinearLayout viewSearch = (LinearLayout) findViewById(R.id.view_search3);
        viewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewSelect3.setVisibility(View.GONE);
                mCk3.setChecked(false);
            }
        });

        TextView tv = (TextView) findViewById(R.id.clear);
        Button btn = (Button) findViewById(R.id.ok);

        int typePriceLength = TypesPrice.length;
        final RadioButton[] RbPrices = new RadioButton[typePriceLength];
        FlowLayout view1 = (FlowLayout) findViewById(R.id.view_flow222);
        for (int i = 0; i < typePriceLength; i++) {
            View v = getLayoutInflater().inflate(R.layout.view_rb_search_category, null);
            final RadioButton rb = (RadioButton) v.findViewById(R.id.rb1);
            rb.setText(TypesPrice[i]);
            // Each chip is a third of the screen width minus 12dp, 36dp high, with 8dp left and
            // top margins. On a 1080px screen at density 3, that is 360 - 36 = 324px wide.
            ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(DpUtil.getScreenWidth(getApplicationContext()) / 3 - DpUtil.dip2px(getApplicationContext(),12), mMenuHeight3);
            lp1.setMargins(DpUtil.dip2px(getApplicationContext(),8), DpUtil.dip2px(getApplicationContext(),8), 0, 0);
            RbPrices[i] = rb;
            // The chips act as one single choice per group: every chip in the group is unchecked,
            // then this chip is set back to the state it just received.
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

        // The course-type chips are built the same way, with their own single-choice group.
        int typeCourseLength = TypesCourse.length;
        final RadioButton[] RbCourses = new RadioButton[typeCourseLength];
        FlowLayout view2 = (FlowLayout) findViewById(R.id.view_flow_2);
        for (int i = 0; i < typeCourseLength; i++) {
            View v = getLayoutInflater().inflate(R.layout.view_rb_search_category, null);
            final RadioButton rb = (RadioButton) v.findViewById(R.id.rb1);
            rb.setText(TypesCourse[i]);
            ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(DpUtil.getScreenWidth(getApplicationContext()) / 3 - DpUtil.dip2px(getApplicationContext(),12), mMenuHeight3);
            lp1.setMargins(DpUtil.dip2px(getApplicationContext(),8), DpUtil.dip2px(getApplicationContext(),8), 0, 0);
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

        // Clear resets both codes to -1 and unchecks every chip, but does not reload; the list
        // changes on the next OK.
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

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = null;
                int pricePosition = 0;
                String course = null;
                int coursePosition = 0;
                // Scans every chip; if more than one were checked, the last checked index would
                // win for the label and position.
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
                // The price code is the position plus one, so "50-100元" at index 2 gives 3. With
                // no price chip, the code goes back to -1.
                if (!TextUtils.isEmpty(price)) {
                    val = price;
                    mSearchPriceType = pricePosition + 1;
                }else{
                    mSearchPriceType = -1;
                }
                // When both groups are chosen, the label joins them with a space, for example "免费
                // 视频课程".
                if (!TextUtils.isEmpty(course)) {
                    if (TextUtils.isEmpty(val)) {
                        val = course;
                    } else {
                        val += " " + course;
                    }
                    // The course code is (position + 1) * 10, so "直播授课" at index 1 gives 20,
                    // matching the codes listed beside mSearchCourseType.
                    mSearchCourseType = (coursePosition + 1) * 10;
                }else{
                    mSearchCourseType = -1;
                }

                // A label goes through bindHintText, which also reloads; with nothing chosen, the
                // list reloads directly and the hint text is left as it was.
                if (!TextUtils.isEmpty(val)) {
                    bindHintText(val);
                } else {
                    loadData();
                }

                // Unchecking mCk3 closes the panel through onCheckedChanged.
                mCk3.setChecked(false);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Makes the three toggles exclusive: all are cleared, then the one that fired is restored
        // to its new state.
        mCk1.setChecked(false);
        mCk2.setChecked(false);
        mCk3.setChecked(false);
        buttonView.setChecked(isChecked);

        // Opening any panel hides the hint text; it appears again when bindHintText runs.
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
     * 设置ItemView
     */
    @Override
    public int[] setItemLayoutId() {
        // Every row uses the same item layout.
        return new int[]{R.layout.item_distribution_course};
    }

    /**
     * 设置ItemView 控件
     *
     * @param holder   ViewHolder
     * @param position 位置
     * @param item     数据
     */
    @Override
    public void setItemView(DevRecyclerViewHolder holder, final int position, Object item) {
        // Binds one course row; position also serves as the key into mIsSelected.
        final Course course = (Course) item;
        TextView t = (TextView) holder.getView(R.id.title);
        TextView intor = (TextView) holder.getView(R.id.intro);
        TextView p = (TextView) holder.getView(R.id.price);
        TextView c = (TextView) holder.getView(R.id.count);

        ImageView img = (ImageView) holder.getView(R.id.img);


        CheckBox ck = (CheckBox) holder.getView(R.id.ck);
        // The checkbox is shown only in edit mode, but its checked state is bound either way, so
        // ticks remain across mode switches.
        if(isEdit){
            ck.setVisibility(View.VISIBLE);
        }else{
            ck.setVisibility(View.GONE);
        }
        // The old listener is detached before the checked state is set, so a recycled view's old
        // listener does not write this row's state into another row's slot.
        ck.setOnCheckedChangeListener(null);
        ck.setChecked(mIsSelected.get(position));
        // Writes this row's tick into the map under its index, so ticks survive scrolling and are
        // read later by submit and select-all.
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsSelected.put(position, isChecked);
            }
        });

        t.setText(course.getCourseName());

        String teamName = course.getTermName();
        // INVISIBLE keeps the intro's space so rows stay aligned; otherwise it shows the term name
        // and the lesson count, for example "term  (共12节)".
        if (TextUtils.isEmpty(teamName)) {
            intor.setVisibility(View.INVISIBLE);
        } else {
            intor.setVisibility(View.VISIBLE);
            intor.setText(teamName + "  (共"+course.getLessonCount()+"节)");
        }

        // An empty sale price is shown as ￥0.
        p.setText("￥" + (TextUtils.isEmpty(course.getSalePrice())?"0":course.getSalePrice()));
        c.setText(course.getStudyCount() + "人学习");

        AppContext.displayImage(img, course.getImg());
        // Tapping a row opens CourseDetailsActivity with the course id and name as the INTENT_ID
        // and INTENT_NAME extras.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DistributionCenterActivity.this, CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID",course.getCourseId());
                intent.putExtra("INTENT_NAME",course.getCourseName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from the two registries it joined in setLayoutById.
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
