/*
 * Builds the lesson table from the BaoCourse that setLayoutId pulls out of DataHolder2, along with
 * the starting lesson index from the arguments. onViewCreated binds the views and wires the
 * toggle, then initLessionView sorts the sub-courses, fills both panels and scrolls to index.
 * selectPos and index are shared by the click handlers: picking a sub-course changes selectPos and
 * rebuilds both panels, while tapping a lesson changes index, has the host play it, and rebuilds
 * everything so the scroll lands on that lesson.
 */
package com.sydara.app.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity2;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.bean.DataHolder2;
import com.sydara.app.client.util.NumberUtil;

import java.util.Collections;
import java.util.List;

/**
 * TV form of BaoCourseTableFragment, hosted by BaoCourseDetailsActivity2: lesson rows take focus,
 * and a tap marks BaoCourseDetailsActivity2.isClick before playing.
 * Lesson table for a BaoCourse taken from DataHolder2. A toggled panel lists the sub-courses, and
 * below it are the lessons of the selected sub-course.
 */
public class BaoCourseTableFragment2 extends BaseFragment{
    private LinearLayout llCourseList,llAll;
    private ScrollView slCourseList;// 显示课程列表
    private BaoCourse mCourse;// 课程
    private LinearLayout mViewClass;// 显示课节列表
    private ScrollView svCourse;// 课节列表的滚动容器
    private int index = 0;// 观看的第几视频
    private LayoutInflater mInflater;
    private boolean isListShow = false;// 课程列表是否展开
    private int selectPos = 0;
    @Override
    public int setLayoutId() {
        // The course is read only when arguments exist, and it comes from DataHolder2 rather than
        // the Bundle. If nothing was saved under "INTENT_ID", mCourse stays null and onViewCreated
        // builds no lists.
        if (getArguments()!=null) {
            mCourse = (BaoCourse) DataHolder2.getInstance().retrieve("INTENT_ID");
            index = getArguments().getInt("INTENT_NAME");
        }
        return R.layout.fragment_bao_course_table;
    }

    @Override
    public void onViewCreated(View contentview, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentview, savedInstanceState);
        slCourseList = (ScrollView)contentview.findViewById(R.id.sl_course_list);
        llCourseList = (LinearLayout)contentview.findViewById(R.id.ll_course_list);
        llAll = (LinearLayout)contentview.findViewById(R.id.ll_all);
        mViewClass = (LinearLayout)contentview.findViewById(R.id.view_class);
        svCourse = (ScrollView) contentview.findViewById(R.id.sv_course);
        mInflater = LayoutInflater.from(getActivity());
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-course panel and its scroll container are shown and hidden together, and
                // isListShow records which state is current for the next tap.
                if(isListShow){
                    isListShow = false;
                    llCourseList.setVisibility(View.GONE);
                    slCourseList.setVisibility(View.GONE);
                }else{
                    isListShow = true;
                    llCourseList.setVisibility(View.VISIBLE);
                    slCourseList.setVisibility(View.VISIBLE);
                }
            }
        });
        if (mCourse!=null){
            initLessionView();
        }
    }

    /**
     * 初始化播放列表
     */
    private void initLessionView() {
        // Clearing the old lesson rows first is what lets a rebuild after a tap avoid stacking
        // duplicate rows; initListData clears them again as well.
        if(this.mViewClass.getChildCount() != 0){
            mViewClass.removeAllViews();
        }
        if (mCourse!=null){
            List<BaoCourse.CourseList> datas = mCourse.getCourseList();
            if (datas != null){
                int size = datas.size();
                if (datas.size() != 0){
                    // This sorts the BaoCourse's own list in place, so selectPos, and the
                    // positions given to initListData and the sub-course rows, all refer to the
                    // sorted order.
                    Collections.sort(datas);
                    // Fallback item height, used when no lesson row is present; otherwise the
                    // height of the first lesson row is read once the rows have been laid out.
                    final int finalItemHeight = 0;
                    initCourseList();
                    initListData(selectPos);
                    // The scroll is posted so that it runs after the rows are laid out and the
                    // first row has a real height. The offset is that height times index: with 120
                    // px rows and index 3, it scrolls to 360 px, which assumes every row is the
                    // same height.
                    svCourse.post(new Runnable() {
                        @Override
                        public void run() {
                            View firstItem = mViewClass.getChildAt(0);
                            int itemHeight = firstItem != null ? firstItem.getHeight() : finalItemHeight;
                            svCourse.smoothScrollTo(0, itemHeight * index);
                        }
                    });
                }
            }
        }
    }

    /**
     * 添加课程列表
     */
    private void initCourseList(){
        List<BaoCourse.CourseList> datas = mCourse.getCourseList();
        // Every row is rebuilt on each call so that the select mark follows selectPos. A row's own
        // click calls this method again, which replaces the row that was tapped.
        if (datas.size()>0){
            llCourseList.removeAllViews();
            for (int i = 0; i < datas.size(); i++) {
                final BaoCourse.CourseList item = datas.get(i);
                View view = mInflater.inflate(R.layout.item_bao_course_list_class_show, null);
                LinearLayout llAll = (LinearLayout)view.findViewById(R.id.ll_all);
                TextView tvCourseName = (TextView)view.findViewById(R.id.tv_course_name);
                ImageView imgSelected = (ImageView)view.findViewById(R.id.img_select);
                if(selectPos == i){
                    imgSelected.setImageResource(R.mipmap.ic_course_list_select);
                }else{
                    imgSelected.setImageResource(R.mipmap.ic_course_list_unselect);
                }
                tvCourseName.setText(item.getCourseName());
                final int finalI = i;
                llAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llCourseList.setVisibility(View.GONE);
                        slCourseList.setVisibility(View.GONE);
                        isListShow = false;
                        // selectPos must be set before initCourseList runs, or the select mark
                        // would stay on the previous sub-course.
                        selectPos = finalI;
                        initListData(finalI);
                        initCourseList();
                    }
                });
                llCourseList.addView(view);
            }
        }
    }

    /**
     * 添加所选课程的课节列表
     */
    private void initListData(int position){
        // position must be a valid index into the sorted sub-course list, and that sub-course's
        // lesson list must be present.
        final List<BaoCourse.CourseList.Lessons> data = mCourse.getCourseList().get(position).getLesson();
        mViewClass.removeAllViews();
        if (data.size()>0) {
            for (int i = 0; i < data.size(); i++) {
                final BaoCourse.CourseList.Lessons item = data.get(i);
                View view = mInflater.inflate(R.layout.item_bao_course_lession, null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_all);
                String classFormat = "第%02d节";
                TextView tvTime = (TextView) view.findViewById(R.id.time);
                TextView tvTitle = (TextView) view.findViewById(R.id.title);
                TextView tvName = (TextView) view.findViewById(R.id.name);
                TextView tvMoney = (TextView)view.findViewById(R.id.tv_money);
                String typeFormat = "【%s】%s";
                // Rows are numbered from 1, zero-padded: i = 0 gives 第01节 and i = 11 gives 第12节.
                tvTitle.setText(String.format(classFormat, (i + 1)));
                tvName.setText(String.format(typeFormat, "视频", item.getLessonName()));
                double money = item.getLessonPrice();
                // Only a price of exactly 0 shows 免费; any other value goes through
                // NumberUtil.doubleToString.
                if(money == 0){
                    tvMoney.setText("免费");
                }else{
                    tvMoney.setText(NumberUtil.doubleToString(money));
                }

                int time = item.getDuration();
                int hour = 0;
                int minute = 0;
                int second = 0;
                String formatWithHour = "%02d:%02d:%02d";
                String format = "%02d:%02d";
                // The duration is split into hours, minutes and seconds: 3725 gives 1, 2 and 5,
                // shown as 01:02:05, while 125 gives 00:02:05 without the hour, that is 02:05. A
                // duration of zero or less hides the view, but it still gets the text 00:00.
                if (time <= 0){
                    tvTime.setVisibility(View.GONE);
                } else {
                    tvTime.setVisibility(View.VISIBLE);
                    hour = time / 3600;
                    minute = (time % 3600) / 60;
                    second = (time % 3600) % 60;
                }
                if (hour == 0) {
                    tvTime.setText(String.format(format, minute, second));
                } else {
                    tvTime.setText(String.format(formatWithHour, hour, minute, second));
                }
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is set before the rebuild so that the posted scroll in
                        // initLessionView brings the tapped lesson into view.
                        index = finalI;
                        // Paid lessons play only once bought; unbought lessons play only when
                        // their price is 0. Both play paths cast the host to
                        // BaoCourseDetailsActivity2, so it must be that activity, and each rebuilds
                        // the lists.
                        if(item.getIsBuy()==0){//未购买课程
                            if(item.getLessonPrice()==0){//免费课节（直接播放）
                                BaoCourseDetailsActivity2 activity = (BaoCourseDetailsActivity2)getActivity();
                                BaoCourseDetailsActivity2.isClick = true;
                                activity.lessionVideoStart(item,true);
                                initLessionView();
                            } else {//收费课节（提示购买）
                                showToast("您还未购买课程");
                            }
                        } else {//已购买（直接播放）
                            BaoCourseDetailsActivity2 activity = (BaoCourseDetailsActivity2)getActivity();
                            BaoCourseDetailsActivity2.isClick = true;
                            activity.lessionVideoStart(item,true);
                            initLessionView();
                        }
                    }
                });
                // The selector background and focusability let remote-control focus move across
                // the lesson rows and show which row has it.
                view.setBackground(getResources().getDrawable(R.drawable.selector_home_apps2));
                view.setFocusable(true);
                mViewClass.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // tv_select asks the host activity to open its lesson picker; the cast fails unless the
        // host is BaoCourseDetailsActivity2.
        switch (v.getId()){
            case R.id.tv_select:
                BaoCourseDetailsActivity2 activity = (BaoCourseDetailsActivity2)getActivity();
                activity.selectLessionPoup();
                break;
            default:
                break;
        }
    }
}
