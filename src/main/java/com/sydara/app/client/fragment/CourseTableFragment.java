/*
 * Builds the scrollable lesson list for a course shown inside CourseDetailsActivity. setLayoutId
 * reads the course and the initially highlighted position from the arguments before the view
 * exists. onViewCreated binds the views and calls initLessionView, which sorts the lessons, adds
 * one row per lesson, highlights the row at index and scrolls to it. Tapping a playable row
 * records its position, asks the host activity to start that lesson and rebuilds the whole list.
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
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.util.CourseUtil;

import dev.mirror.library.android.util.DpUtil;

import java.util.Collections;
import java.util.List;

/**
 * 课程目录/列表
 */

public class CourseTableFragment extends BaseFragment {

    /**
     * Course taken from the Parcelable argument; without arguments it stays null and no rows are
     * ever built.
     */
    private Course mCourse;
    private LinearLayout mViewClass;
    private TextView mTvSelect;
    private ScrollView svCourse;
    private LayoutInflater mInflater;
    /**
     * Position of the highlighted row in the sorted lesson list, seeded from the int argument (0
     * if absent). Each row tap reassigns it, and it drives both the row backgrounds and the scroll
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
                // Live courses (type 20) hide the lesson picker button, so selectLessionPoup is
                // only reachable for other course types.
                mTvSelect.setVisibility(View.GONE);
            }
            initLessionView();
        }
    }

    /**
     * Rebuilds every row from mCourse: it clears the old rows, sorts the lessons, inflates one row
     * each and schedules a scroll to the row at index. An empty lesson list returns early and
     * leaves the container empty.
     */
    private void initLessionView() {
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
                // Sorts the course's own list in place by Lession's natural order, so row numbers
                // and index refer to sorted positions, not the order received.
                Collections.sort(datas);

                int itemHeight = 0;

                for (int i = 0; i < dataSize; i++) {
                    final Course.Lession item = datas.get(i);
                    View view = null;

                    // Recorded courses (10) use the 56 dp row and every other type, not only live,
                    // uses the 51 dp live row. itemHeight therefore ends up as the height of this
                    // course's single row type.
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
                        // A duration of 0 or less hides the time view; hour, minute and second
                        // stay 0, so its text is still set to 00:00 while hidden.
                        if (time <= 0) {
                            tvTime.setVisibility(View.GONE);
                        } else {
                            tvTime.setVisibility(View.VISIBLE);
                            // 3725 seconds gives hour 1, minute 2 (125 / 60) and second 5, shown
                            // as 01:02:05; 125 seconds gives hour 0 and shows 02:05 without an
                            // hour field.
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
                        // lessonDate must hold a date and a time separated by a space, with the
                        // date in three dash-separated parts and the time in at least two
                        // colon-separated parts. Seconds are dropped, and fewer parts make the
                        // array indexing throw.
                        String[] date = item.getLessonDate().split(" ");
                        String[] dateStr = date[0].split("-");
                        String[] timeStr = date[1].split(":");
                        tvTime.setText(String.format(liveFormat, dateStr[0], dateStr[1], dateStr[2], timeStr[0], timeStr[1]));
                    }

                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is stored before the purchase check, so a refused tap
                            // on a paid lesson still changes index, although the list is not
                            // rebuilt then.
                            index = finalI;
                            //当前收费课程是否已购买
                            if (item.getIsBuy() == 0) {
                                //未购买时仅价格为0的小节可播放
                                if (item.getLessonPrice() == 0) {
                                    // The host must be CourseDetailsActivity, or this cast throws.
                                    // Rebuilding right after starting the lesson moves the
                                    // highlight and the scroll to the new index.
                                    CourseDetailsActivity activity = (CourseDetailsActivity) getActivity();
                                    activity.lessionVideoStart(item, true);
                                    initLessionView();
                                } else {
                                    showToast("您还未购买课程");
                                }
                            } else {
                                CourseDetailsActivity activity = (CourseDetailsActivity) getActivity();
                                activity.lessionVideoStart(item, true);
                                initLessionView();
                            }
                        }
                    });

                    mViewClass.addView(view);
                }

                final int finalItemHeight = itemHeight;
                // Posted so that the scroll runs after the new rows are laid out. The offset is
                // row height times index: with 112 px rows and index 2 it scrolls to 224 px. index
                // is read when the Runnable runs, not when it is posted.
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
     * Only the picker button is handled here; it asks the host activity to show its lesson
     * selection popup.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_select:
                CourseDetailsActivity activity = (CourseDetailsActivity) getActivity();
                activity.selectLessionPoup();
                break;
        }
    }
}
