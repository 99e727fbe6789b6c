/*
 * Builds the app's home screen as a pull-to-refresh list with one row, filled from a single
 * home-page response. loadData posts to the home index endpoint, parses the reply into mIndex and
 * calls setAdapter. setItemView, the bind hook, then fetches the banner list separately and
 * rebuilds the recommended, topic and per-category course sections from mIndex. Scrolling fades in
 * the search bar's background, a local "showPro" broadcast scrolls back to the top and reloads,
 * and header buttons open search, downloads, history and course screens. Downloads and teacher
 * sign-up first go through login, and onActivityResult continues to them once the user is logged
 * in.
 */
package com.sydara.app.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity;
import com.sydara.app.client.activity.CategoryActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.CourseHotActivity;
import com.sydara.app.client.activity.DownLoadsActivity;
import com.sydara.app.client.activity.LoginAccountActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.NormalWebViewActivity;
import com.sydara.app.client.activity.PlateLessonActivity;
import com.sydara.app.client.activity.PlayHistoryActivity;
import com.sydara.app.client.activity.RankingActivity;
import com.sydara.app.client.activity.SearchActivity;
import com.sydara.app.client.activity.TeacherIntoActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ActivityInfo;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.Index;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.ImageUtils;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.view.FlowLayout;
import dev.mirror.library.android.view.autoscrollviewpager.AutoScrollViewPager;
import dev.mirror.library.android.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on base class members used below: mRecyclerView, mList, mHttpClient, pageNo,
 * mDefaultPage, self, showToast and setAdapter.
 */
public class IndexFragment extends BaseRecyclerViewFragment {
    /**
     * Banner adapter, assigned only after a banner request returns data. setItemView compares it
     * with the bound pager's adapter to decide whether to request the banners again.
     */
    private PagerAdapter mAdapter;
    private ImageView mImgDownLoad, mImgClock;
    private Button mBtnSearch;
    private Index mIndex;
    private LinearLayout mViewSearchBar;
    /**
     * Pixel height of 48 dp. It is the scroll distance over which the search bar background goes
     * from transparent to opaque.
     */
    private int SearchBarHeight;
    /**
     * Running sum of vertical scroll deltas, used as the list's offset from the top for the fade.
     */
    private int mDistanceY;
    /**
     * First-run help overlay. It is created by initHelpPopupWindows and dismissed by its own image
     * and close listeners.
     */
    private PopupWindow mPopupWindow;
    /**
     * Receiver for the "showPro" action, kept in a field so onDestroyView can unregister it.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public int setLayoutById() {
        // These are created before the layout is inflated, so initView, loadData and setItemView
        // find a client and a list ready. loadData recreates the client if it is null.
        mHttpClient = new AppHttpClient();
        mList = new ArrayList<>();
        // The image loader is set up here, before any row or banner displays an image.
        ImageUtils.initImageLoader(self);
        return R.layout.fragment_index;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The overlay appears when the stored flag reports it has not been shown yet.
        // initHelpPopupWindows has to run first, because it is what assigns mPopupWindow.
        if (!SharePreferencesUtil.isShowHelpAnim(getActivity())) {
            initHelpPopupWindows();
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        mBtnSearch = (Button) view.findViewById(R.id.search_);
        mImgDownLoad = (ImageView) view.findViewById(R.id.btn_download);
        mImgClock = (ImageView) view.findViewById(R.id.btn_clock);
        mBtnSearch.setOnClickListener(this);
        mImgDownLoad.setOnClickListener(this);
        mImgClock.setOnClickListener(this);
        mViewSearchBar = (LinearLayout) view.findViewById(R.id.view_search_bar);
        // 48 dp converted to pixels; for example, at a density of 3 this is 144.
        SearchBarHeight = DpUtil.dip2px(getActivity(), 48);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling toward later items and negative when scrolling
                // back, so the sum follows the offset from the top.
                mDistanceY += dy;
                if (mDistanceY <= SearchBarHeight) {
                    // Example: with a bar height of 144 and an offset of 72, scale is 0.5 and
                    // alpha is 127.5, which is cast to 127, giving a half-transparent green
                    // background.
                    float scale = (float) mDistanceY / SearchBarHeight;
                    float alpha = (255 * scale);
                    mViewSearchBar.setBackgroundColor(Color.argb((int) alpha, 21, 193, 130));
                } else {
                    // Past the bar height the fixed color resource is used instead of the computed
                    // alpha.
                    mViewSearchBar.setBackgroundResource(R.color.bg_blue);
                }
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh resets to the first page, so loadData clears mList before adding the
                // new response.
                pageNo = mDefaultPage;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Each load-more asks for the next page. loadData switches load-more off after
                // every successful reply.
                pageNo++;
                loadData();
            }
        });

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // The receiver below reacts only to this action name, sent through the local broadcast
        // manager.
        intentFilter.addAction("showPro");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On the broadcast, the list scrolls to the top, refreshView starts a reload, and
                // the bar background is set transparent to match the top-of-list state.
                mRecyclerView.smoothScrollToPosition(0);
                refreshView();
                if(mViewSearchBar!=null){
                    mViewSearchBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        };
        // The receiver is registered on every initView call, and it is unregistered in
        // onDestroyView.
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void loadData() {
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        // An isUserLogin of -1 means logged out. Token and user id are added only for any other
        // value, and a logged-out request passes null instead of the object.
        if (AppContext.isUserLogin != -1) {
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("userId", AppContext.getUserInfo().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mHttpClient.postData2("home/index.html", AppContext.isUserLogin == -1 ? null : jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // An empty data string skips parsing and only redraws the current list through
                // setAdapter.
                if (!TextUtils.isEmpty(data)) {
                    mIndex = JsonUtils.parse(data, Index.class);
                    // Looked up from the fragment's view when initView has not assigned it.
                    if (mViewSearchBar == null)
                        mViewSearchBar = (LinearLayout) getView().findViewById(R.id.view_search_bar);
                    // The bar is hidden while the list is rebuilt, and the posted runnable shows
                    // it again 1000 ms later.
                    mViewSearchBar.setVisibility(View.GONE);
                    // On the first page the previous Index is dropped, so a refresh leaves exactly
                    // one entry. Any other page appends the new Index.
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                    }
                    mList.add(mIndex);
                    setAdapter();
                    // Both spinners are ended, since either a refresh or a load-more may have
                    // started this call. Load-more is then switched off, so only pull-to-refresh
                    // can start the next load.
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.setLoadingMoreEnabled(false);
                    mRecyclerView.setPullRefreshEnabled(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewSearchBar.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                } else {
                    setAdapter();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 opens the update/login dialog: the left button exits the app,
                // and the right one opens login. Any other error code only
                // shows the message.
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
                            // Started without a request code, so a successful login here does
                            // not open TeacherIntoActivity in onActivityResult.
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
                // setAdapter runs after both error branches, so the list is redrawn even when the
                // request fails.
                setAdapter();
            }
        });
    }


    @Override
    public int[] setItemLayoutId() {
        // A single row type: every entry in mList is drawn with item_index.
        return new int[]{R.layout.item_index};
    }


    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, final Object item) {
        final RadioGroup mRG = (RadioGroup) holder.getView(R.id.layout_dot);
        AutoScrollViewPager mAutoScrollViewPager = (AutoScrollViewPager) holder.getView(R.id.scroll_pager);
        TextView mTvCategory = (TextView) holder.getView(R.id.tv_category);
        TextView mTvRanking = (TextView) holder.getView(R.id.tv_ranking);
        TextView mTvEnter = (TextView) holder.getView(R.id.tv_enter);
        TextView mTvHot = (TextView) holder.getView(R.id.tv_hot);
        // The four header shortcuts are dispatched by id in onClick.
        mTvCategory.setOnClickListener(this);
        mTvRanking.setOnClickListener(this);
        mTvEnter.setOnClickListener(this);
        mTvHot.setOnClickListener(this);
        // The banner pager and its indicator buttons are built when the bound pager does not yet
        // hold mAdapter. Later binds of the same pager only restart auto scroll and do not
        // refetch the banner list.
        if (mAdapter == null || mAutoScrollViewPager.getAdapter() != mAdapter) {
            JSONObject jb = new JSONObject();
            try {
                // The banner request always sends usePage set to 1.
                jb.put("usePage", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData("home/getAllActivity.html", jb, new AppAjaxCallback.onRecevierDataListener<ActivityInfo>() {
                @Override
                public void onReceiverData(List<ActivityInfo> data, String msg, int errorCode) {
                    // Null or empty data builds nothing and leaves mAdapter null, so the next bind
                    // requests the banners again.
                    if (data != null && !data.isEmpty()) {
                        final List<ActivityInfo> list = data;
                        // indicator button ids start at 147 so a page index maps to its button
                        for (int i = 0; i < list.size(); i++) {
                            // One indicator button is added per banner, with its id offset as the
                            // existing comment describes.
                            RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.view_pager_rb, null);
                            rb.setId(i + 147);
                            mRG.addView(rb, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // The adapter serves the captured banner list, so its page count stays at
                        // that list's size.
                        mAdapter = new PagerAdapter() {
                            @Override
                            public int getCount() {
                                return list.size();
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object o) {
                                return view == o;
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, final int position) {
                                // Each page is a new ImageView cropped to fill, added to the
                                // container and returned as its own key. isViewFromObject matches
                                // it by identity, and destroyItem removes that same view.
                                ImageView view = new ImageView(container.getContext());
                                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                AppContext.displayImage(view, list.get(position).getImage());
                                container.addView(view);
                                return view;
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView((View) object);
                            }

                        };
                        AutoScrollViewPager pager = mAutoScrollViewPager;
                        pager.setAdapter(mAdapter);
                        pager.setScrollFactgor(5.0);
                        // ViewPager keeps up to three pages on each side of the current one, so
                        // nearby banners are not rebuilt on every swipe; auto scroll advances
                        // every 5000 ms.
                        pager.setOffscreenPageLimit(3);
                        pager.startAutoScroll(5 * 1000);
                        pager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
                            @Override
                            public void onPageClick(AutoScrollViewPager autoScrollPager, int position) {
                            }
                        });
                        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Page 0 checks button 147 and page 2 checks button 149, matching
                                // the ids assigned above.
                                mRG.check(position + 147);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                        pager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
                            @Override
                            public void onPageClick(AutoScrollViewPager autoScrollPager, int position) {
                                // The clicked position indexes the captured banner list.
                                ActivityInfo info = list.get(position);
                                String detail = info.getDetailPage();
                                int type = info.getType();
                                Intent intent = new Intent();
                                // An empty detail page does nothing. Type 1 opens a web view only
                                // when the detail starts with "http". Types 2 and 3 pass the
                                // detail as the course id, with an empty name, to the two course
                                // detail screens. Any other type is ignored.
                                if (!TextUtils.isEmpty(detail)) {
                                    switch (type) {
                                        case 1:
                                            if (detail.startsWith("http") || detail.startsWith("https")) {
                                                intent.setClass(getActivity(), NormalWebViewActivity.class);
                                                intent.putExtra("INTENT_NAME", info.getName());
                                                intent.putExtra("INTENT_ID", info.getDetailPage());
                                                startActivity(intent);
                                            }
                                            break;
                                        case 2:
                                            intent.setClass(getActivity(), CourseDetailsActivity.class);
                                            intent.putExtra("INTENT_ID", detail);
                                            intent.putExtra("INTENT_NAME", "");
                                            startActivity(intent);
                                            break;
                                        case 3:
                                            intent.setClass(getActivity(), BaoCourseDetailsActivity.class);
                                            intent.putExtra("INTENT_ID", detail);
                                            intent.putExtra("INTENT_NAME", "");
                                            startActivity(intent);
                                            break;
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onReceiverError(String msg, int errorCode) {
                    // Only code 100001 is handled. Other banner errors show nothing and leave
                    // mAdapter null, so the next bind retries.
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
                                // The right button of this dialog opens LoginAccountActivity,
                                // while the main load's dialog opens CodeLoginActivity. Neither
                                // uses a request code.
                                intent.setClass(self, LoginAccountActivity.class);
                                // Started without a request code, so onActivityResult does not
                                // continue anything after this login.
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public Class<ActivityInfo> dataTypeClass() {
                    return ActivityInfo.class;
                }
            });
        } else {
            // The pager already holds mAdapter, so only auto scroll is restarted and no new
            // request is sent.
            mAutoScrollViewPager.startAutoScroll();
        }
        FlowLayout viewRecommend = (FlowLayout) holder.getView(R.id.view_recommend);
        // Each section is emptied before it is refilled, so binding the row again does not stack
        // duplicate cards.
        viewRecommend.removeAllViews();
        final List<Course> listRecommend = mIndex.getRecommend();
        if (listRecommend != null) {
            for (Course course : listRecommend) {
                // Two cards per row. On a 1080 px screen at density 3 the width is 540 minus 24,
                // which is 516 px, and the 140 dp height is 420 px.
                int width = DpUtil.getScreenWidth(getActivity()) / 2 - DpUtil.dip2px(getActivity(), 8);
                int height = DpUtil.dip2px(getActivity(), 140);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_index_card, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView price = (TextView) view.findViewById(R.id.price);
                TextView playNum = (TextView) view.findViewById(R.id.count);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView salePrice = (TextView) view.findViewById(R.id.sale_price);
                final String p = course.getSalePrice();
                title.setText(course.getCourseName());
                // Sale price: null, empty or "0" shows the free label; anything else gets the yuan
                // sign, so "9.9" shows ¥9.9.
                price.setText(!TextUtils.isEmpty(p) ? !p.equals("0") ? "¥" + p : "免费" : "免费");
                playNum.setText(course.getStudyCount() + "人学习");
                // With an empty image URL nothing is loaded and the layout's own image stays.
                if (!TextUtils.isEmpty(course.getImg())) {
                    AppContext.displayRadiusImageCustomer(img, course.getImg(), 2);
                }
                // The list price is struck through in both branches: "0" or empty shows as free,
                // and any other value gets the yuan sign.
                if (!TextUtils.isEmpty(course.getPrice())) {
                    salePrice.setText(course.getPrice().equals("0") ? "免费" : "¥" + course.getPrice());
                    salePrice.getPaint().setFlags(salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间画线
                } else {
                    salePrice.setText("免费");
                    salePrice.getPaint().setFlags(salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                        intent.putExtra("INTENT_ID", course.getCourseId());
                        intent.putExtra("INTENT_NAME", course.getCourseName());
                        startActivity(intent);
                    }
                });
                viewRecommend.addView(view, lp);
            }
        }

        LinearLayout llLessonPart = (LinearLayout) holder.getView(R.id.ll_lesson_part);
        llLessonPart.removeAllViews();
        List<Index.Plate> listPlates = mIndex.getPlates();
        // A null or empty plate list leaves the topic section empty, with no header.
        if (listPlates != null && listPlates.size() != 0) {
            View viewLessonPart = getActivity().getLayoutInflater().inflate(R.layout.item_index_tltle, null);
            llLessonPart.addView(viewLessonPart);
            // These lookups run on llLessonPart just after the header became its only child, so
            // they find the header's views and not a card's.
            ImageView imgLessonPartType = (ImageView) llLessonPart.findViewById(R.id.img_type);
            TextView tvLessonPartTitle = (TextView) llLessonPart.findViewById(R.id.title);
            tvLessonPartTitle.setText("课程专题");
            for (final Index.Plate plate : listPlates) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_course_plate, null);
                FrameLayout flAll = (FrameLayout) view.findViewById(R.id.fl_all);
                ImageView imgType = (ImageView)view.findViewById(R.id.img_type);
                TextView tvType = (TextView) view.findViewById(R.id.tv_type);
                TextView tvAd = (TextView) view.findViewById(R.id.tv_ad);
                TextView tvStudyCount = (TextView) view.findViewById(R.id.tv_study_count);
                tvAd.setText(plate.getAD());
                String format = "%d人学习";
                // Formatted with %d, so the count is shown as a whole number followed by the
                // learner suffix.
                tvStudyCount.setText(String.format(format, plate.getCount()));
                tvType.setText(plate.getName());
                AppContext.displayRadiusImageCustomer(imgType, plate.getImg(), 10);
                // Tapping anywhere on the card frame opens the plate's lesson list, passing its id
                // and name.
                flAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(self, PlateLessonActivity.class);
                        intent.putExtra("INTENT_ID", plate.getId());
                        intent.putExtra("INTENT_NAME", plate.getName());
                        startActivity(intent);
                    }
                });
                llLessonPart.addView(view);
            }
        }

        LinearLayout mViewLike = (LinearLayout) holder.getView(R.id.view_like);
        mViewLike.removeAllViews();
        List<Index.Like> listLike = mIndex.getFavor();
        // Each favourite category adds its own title row followed by its course rows. A null
        // favourite list leaves the section empty.
        if (listLike != null) {
            for (final Index.Like like : listLike) {
                View viewTitle = getActivity().getLayoutInflater().inflate(R.layout.item_index_tltle, null);
                mViewLike.addView(viewTitle);
                ImageView imgType = (ImageView) viewTitle.findViewById(R.id.img_type);
                TextView title = (TextView) viewTitle.findViewById(R.id.title);
                String titleStr = like.getCategoryName();
                // A missing category name falls back to a fixed placeholder title.
                titleStr = titleStr == null ? "暂无类目名称" : titleStr;
                title.setText(titleStr);
                String titleImage = like.getCategoryImg();
                // The category icon loads through the shared ImageLoader, with the display options
                // ImageUtils builds from ic_class.
                ImageLoader.getInstance().displayImage(titleImage, imgType, ImageUtils.getOpintions(R.mipmap.ic_class));
                TextView more = (TextView) viewTitle.findViewById(R.id.more);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String attrId = like.getCategoryId();
                    }
                });
                // A category with a null course list keeps only its title row.
                final List<Course> datas = like.getCourseList();
                if (datas != null) {
                    for (final Course course : datas) {
                        View view = getActivity().getLayoutInflater().inflate(R.layout.item_course, null);
                        TextView t = (TextView) view.findViewById(R.id.title);
                        TextView intor = (TextView) view.findViewById(R.id.intro);
                        TextView p = (TextView) view.findViewById(R.id.price);
                        TextView c = (TextView) view.findViewById(R.id.count);
                        TextView sp = (TextView) view.findViewById(R.id.sale_price);
                        ImageView img = (ImageView) view.findViewById(R.id.img);
                        t.setText(course.getCourseName());
                        // INVISIBLE hides the intro but keeps its space in the row layout.
                        intor.setVisibility(View.INVISIBLE);
                        String salePrice = course.getSalePrice();
                        // Both prices follow the same rule as the recommended cards: null, empty
                        // or "0" shows as free, and anything else gets the yuan sign.
                        p.setText(!TextUtils.isEmpty(salePrice) ? !salePrice.equals("0") ? "¥" + salePrice : "免费" : "免费");
                        c.setText(course.getStudyCount() + "人学习");
                        AppContext.displayRadiusImageCustomer(img, course.getImg(), 2);
                        String price = course.getPrice();
                        sp.setText(!TextUtils.isEmpty(price) ? !price.equals("0") ? "¥" + price : "免费" : "免费");
                        sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                                intent.putExtra("INTENT_ID", course.getCourseId());
                                intent.putExtra("INTENT_NAME", course.getCourseName());
                                startActivity(intent);
                            }
                        });
                        // Course rows go directly under their category title, in list order.
                        mViewLike.addView(view);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler runs first. The header buttons and the row shortcuts then share this
        // switch.
        switch (v.getId()) {
            case R.id.search_:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.btn_download:
                // A logged-in user goes straight to downloads. Otherwise login opens with request
                // code 111, which onActivityResult uses to continue.
                if (AppContext.isUserLogin != -1) {
                    startActivity(new Intent(getActivity(), DownLoadsActivity.class));
                } else {
                    startActivityForResult(new Intent(getActivity(), CodeLoginActivity.class), 111);
                }
                break;
            case R.id.btn_clock:
                startActivity(new Intent(getActivity(), PlayHistoryActivity.class));
                break;
            case R.id.tv_category:  // 课程分类
                startActivity(new Intent(getActivity(), CategoryActivity.class));
                break;
            case R.id.tv_ranking:   // 课程排行
                startActivity(new Intent(getActivity(), RankingActivity.class));
                break;
            case R.id.tv_enter:     // 教师入驻
                if (AppContext.isUserLogin != -1) {
                    startActivity(new Intent(getActivity(), TeacherIntoActivity.class));
                } else {
                    // Request code 7001 lets onActivityResult open teacher sign-up after a
                    // successful login.
                    startActivityForResult(new Intent(getActivity(), CodeLoginActivity.class), 7001);
                }
                break;
            case R.id.tv_hot:       // 热门课程
                startActivity(new Intent(getActivity(), CourseHotActivity.class));
                break;
        }
    }

    /**
     * Puts the recycler view into its loading state. The showPro receiver calls this after
     * scrolling to the top.
     */
    public void refreshView() {
        mRecyclerView.setLoading();
    }

    /**
     * Builds the full-screen help overlay without showing it. Tapping the first image reveals the
     * second, the second reveals the third, and tapping the third or the close button dismisses
     * it. It assigns mPopupWindow, so it must run before that field is used.
     */
    public void initHelpPopupWindows() {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.view_first_open_anim, null);
        ImageView imageView1 = (ImageView) popupView.findViewById(R.id.img1);
        ImageView imageView2 = (ImageView) popupView.findViewById(R.id.img2);
        ImageView imageView3 = (ImageView) popupView.findViewById(R.id.img3);
        ImageView imageViewClose = (ImageView) popupView.findViewById(R.id.close);
        imageView1.setImageResource(R.mipmap.ic_firrt_load_anim1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.VISIBLE);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.VISIBLE);
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Full screen and focusable, so while shown it covers the fragment and takes touch and key
        // input.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_transparent2));
        popupView.setFocusableInTouchMode(true);
        mPopupWindow.setAnimationStyle(R.style.AnimPopupSearch);
        // Returning false lets every touch reach the popup's own views, so the image click
        // listeners still fire.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                if (AppContext.isUserLogin != -1) {
                    startActivity(new Intent(getActivity(), DownLoadsActivity.class));
                }
                break;
            case 7001:
                if (AppContext.isUserLogin != -1) {
                    startActivity(new Intent(getActivity(), TeacherIntoActivity.class));
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the field after unregistering makes a second call skip this block.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the base teardown; the receiver is already released in
        // onDestroyView.
        super.onDestroy();
    }
}
