/*
 * Builds the lesson list for a course shown in CourseDetailsActivity2. setLayoutId reads the
 * course and the starting highlighted position from the arguments before the view exists.
 * onViewCreated binds the views and calls initLessionView, which sorts the lessons, adds one
 * focusable row per lesson, highlights the row at index and scrolls to it. A tap on a playable row
 * records its position, sets the activity's static isClick flag, asks the activity to start that
 * lesson and rebuilds the list.
 */
package com.sydara.app.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.util.CourseUtil;

import dev.mirror.library.android.util.DpUtil;

import java.util.Collections;
import java.util.List;

/**
 * 课程目录/列表
 */

public class CourseTableFragment2 extends BaseFragment {

    private Course mCourse;
    private LinearLayout mViewClass;
    private TextView mTvSelect;
    private ScrollView svCourse;
    private LayoutInflater mInflater;
    /**
     * Highlighted row position within the sorted lessons; it comes from the int argument (default
     * 0), is replaced on each row tap and feeds both the row background choice and the scroll
     * offset.
     */
    private int index = 0;

    @Override
    public int setLayoutId() {
        if (getArguments() != null) {
            mCourse = (Course) getArguments().getParcelable("INTENT_ID");
            index = getArguments().getInt("INTENT_NAME");
        }
        return R.layout.fragment_course_table;
    }

    @Override
    public void onViewCreated(View contentview, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentview, savedInstanceState);
        mViewClass = (LinearLayout) contentview.findViewById(R.id.view_class);
        mTvSelect = (TextView) contentview.findViewById(R.id.tv_select);
        svCourse = (ScrollView) contentview.findViewById(R.id.sv_course);

        mTvSelect.setOnClickListener(this);

        mInflater = LayoutInflater.from(getActivity());

        if (mCourse != null) {
            //直播课程
            if (mCourse.getCourseType() == 20) {
                // For live courses (type 20) the picker button is hidden, so selectLessionPoup can
                // only be triggered for other types.
                mTvSelect.setVisibility(View.GONE);
            }
            initLessionView();
        }
    }

    /**
     * Clears and recreates all rows from mCourse on every call: it sorts the lessons, inflates and
     * fills one row each, then posts a scroll to the row at index. No rows are added when the
     * lesson list is empty.
     */
    private void initLessionView() {
        // Clearing first lets repeated calls after taps replace the rows instead of appending
        // duplicates.
        if (mViewClass.getChildCount() != 0) {
            mViewClass.removeAllViews();
        }
        if (mCourse != null) {
            List<Course.Lession> datas = mCourse.getLessons();
            if (datas != null) {
                final int dataSize = datas.size();
                if (datas.size() == 0) {
                    return;
                }

                final int videoType = mCourse.getCourseType();
                // The sort reorders the course's own lesson list in place, so the numbering and
                // index use sorted positions.
                Collections.sort(datas);

                int itemHeight = 0;

                for (int i = 0; i < dataSize; i++) {
                    final Course.Lession item = datas.get(i);
                    View view = null;

                    // Type 10 gets the 56 dp recorded row and any other type gets the 51 dp live
                    // row; itemHeight keeps the last value, which is the same for every row of one
                    // course.
                    if (videoType == 10) {
                        view = mInflater.inflate(R.layout.item_course_lession, null);
                        itemHeight = DpUtil.dip2px(self, 56);
                    } else {
                        view = mInflater.inflate(R.layout.item_course_lession_live, null);
                        itemHeight = DpUtil.dip2px(self, 51);
                    }

                    LinearLayout llAll = (LinearLayout) view.findViewById(R.id.ll_all);
                    TextView tvTime = (TextView) view.findViewById(R.id.time);
                    TextView tvTitle = (TextView) view.findViewById(R.id.title);
                    TextView tvName = (TextView) view.findViewById(R.id.name);
                    TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);

                    String classFormat = "第%d节";
                    String typeFormat = "【%s】%s";

                    //当前选中跳转的小节
                    if (index == i) {
                        llAll.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_normal));
                    } else {
                        llAll.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_normal_press));
                    }

                    tvTitle.setText(String.format(classFormat, i + 1));
                    tvName.setText(String.format(typeFormat, CourseUtil.getCourseType(mCourse.getCourseType()), item.getLessonName()));
                    if (item.getLessonPrice() == 0) {
                        tvMoney.setText("免费");
                    } else {
                        tvMoney.setText("¥" + item.getLessonPrice());
                    }

                    //录播显示视频时长
                    if (videoType == 10) {
                        int time = item.getDuration();
                        String formatWithHour = "%02d:%02d:%02d";
                        String format = "%02d:%02d";
                        int hour = 0;
                        int minute = 0;
                        int second = 0;
                        // Zero or negative durations hide the time view, but its text is still set
                        // to 00:00 because all three parts stay 0.
                        if (time <= 0) {
                            tvTime.setVisibility(View.GONE);
                        } else {
                            tvTime.setVisibility(View.VISIBLE);
                            // For 3725 seconds: hour 1, minute 125 / 60 = 2, second 5, giving
                            // 01:02:05. Under an hour, e.g. 125 seconds, only 02:05 is shown.
                            hour = time / 3600;
                            minute = time % 3600 / 60;
                            second = time % 3600 % 60;
                        }

                        if (hour == 0) {
                            tvTime.setText(String.format(format, minute, second));
                        } else {
                            tvTime.setText(String.format(formatWithHour, hour, minute, second));
                        }
                    } else if (videoType == 20) {
                        //直播显示播放时间状态
                        String liveFormat = "%s-%s-%s\t\t%s:%s\t\t直播开始";
                        // lessonDate needs a space between date and time, three dash-separated
                        // date parts and at least two colon-separated time parts, or the indexing
                        // throws. Seconds are not shown.
                        String[] date = item.getLessonDate().split(" ");
                        String[] dateStr = date[0].split("-");
                        String[] timeStr = date[1].split(":");
                        tvTime.setText(String.format(liveFormat, dateStr[0], dateStr[1], dateStr[2], timeStr[0], timeStr[1]));
                    }

                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before the purchase check, so tapping an unbought paid lesson
                            // still updates index without rebuilding the rows.
                            index = finalI;
                            //当前收费课程是否已购买
                            if (item.getIsBuy() == 0) {
                                //未购买时仅价格为0的小节可播放
                                if (item.getLessonPrice() == 0) {
                                    // The host must be CourseDetailsActivity2, or the cast throws.
                                    // The static isClick flag is set to true before
                                    // lessionVideoStart in both the free and the purchased branch.
                                    // The rebuild afterwards moves the highlight to the tapped
                                    // row.
                                    CourseDetailsActivity2 activity = (CourseDetailsActivity2) getActivity();
                                    CourseDetailsActivity2.isClick = true;
                                    activity.lessionVideoStart(item, true);
                                    initLessionView();
                                } else {
                                    showToast("您还未购买课程");
                                }
                            } else {
                                CourseDetailsActivity2 activity = (CourseDetailsActivity2) getActivity();
                                CourseDetailsActivity2.isClick = true;
                                activity.lessionVideoStart(item, true);
                                initLessionView();
                            }
                        }
                    });
                    // Each row root gets the selector_home_apps2 background and is made focusable,
                    // so it can hold focus as well as receive taps.
                    view.setBackground(getResources().getDrawable(R.drawable.selector_home_apps2));
                    view.setFocusable(true);
                    mViewClass.addView(view);
                }

                final int finalItemHeight = itemHeight;
                // Runs after layout so the rows exist when scrolling. The target is itemHeight
                // times index, e.g. 102 px rows with index 3 give 306 px.
                svCourse.post(new Runnable() {
                    @Override
                    public void run() {
                        svCourse.smoothScrollTo(0, finalItemHeight * index);
                    }
                });
            }

        }
    }

    /**
     * Handles only the picker button, which asks CourseDetailsActivity2 to show its lesson
     * selection popup.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_select:
                CourseDetailsActivity2 activity = (CourseDetailsActivity2) getActivity();
                activity.selectLessionPoup();
                break;
        }
    }
}
