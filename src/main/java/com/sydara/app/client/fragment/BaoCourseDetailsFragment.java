/*
 * Fills a course-bundle detail page from a BaoCourse object: name, two prices, buyer count and
 * score, an HTML description in a WebView, and up to two student reviews. The course is fetched
 * from the shared DataHolder2 store when the layout id is requested. onViewCreated then binds the
 * views and runs the three fill steps, each of which does nothing when no course was found.
 * Tapping the "see all reviews" link opens EvaluationListActivity for the bundle.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.EvaluationListActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.bean.DataHolder2;
import com.sydara.app.client.util.NumberUtil;

import dev.mirror.library.android.view.CircleImageView;

import java.util.List;

public class BaoCourseDetailsFragment extends BaseFragment {

    /**
     * Null when DataHolder2 returns nothing for the key; every method that reads it checks for
     * null first.
     */
    private BaoCourse mCourse;
    /**
     * Inflater for the review rows, created from the activity in onViewCreated before initEvaluate
     * uses it.
     */
    private LayoutInflater mInflater;

    private TextView mTvCourseName;
    private TextView mTvPrice;
    private TextView mTvSalePrice;
    private TextView mTvStudyCountAndComment;
    private LinearLayout mLlTeacher;
    private CircleImageView mImgTeacherHeader;
    private TextView mTvTeacherName;
    private TextView mTvTeacherDes;
    private TextView mTvDesDo;
    private LinearLayout mLlCourse;
    private WebView mWbCourseDes;
    private LinearLayout mLlEvaluate;
    private TextView mTvEvaluateTitle;
    private TextView mTvMoreEvalute;
    private LinearLayout mLlEvaluateItem;
    private LinearLayout mLlVender;
    private ImageView mImgVenderHeader;
    private TextView mTvVenderName;
    private TextView mTvCourseCount;
    private TextView mTvStudents;
    private TextView mTvVenderDesc;

    private ListView mLvEvaluate;


    @Override
    public int setLayoutId() {
        Bundle mBundle = getArguments();
        // mCourse is assigned only here, and the fill steps in onViewCreated read it.
        mCourse = (BaoCourse) DataHolder2.getInstance().retrieve("INTENT_ID");
        return R.layout.fragment_bao_course_details_new;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());

        // initView must come first because the fill steps write into the views it looks up;
        // initEvaluate also needs mInflater from the line above.
        initView(view);
        initData();
        initEvaluate();
        initCourse();

    }

    private void initView(View view) {
        mTvCourseName = (TextView) view.findViewById(R.id.tv_course_name);
        mTvPrice = (TextView) view.findViewById(R.id.tv_price);
        mTvSalePrice = (TextView) view.findViewById(R.id.tv_sale_price);
        mTvStudyCountAndComment = (TextView) view.findViewById(R.id.tv_study_count_and_comment);

        mLlTeacher = (LinearLayout) view.findViewById(R.id.ll_teacher);
        mImgTeacherHeader = (CircleImageView) view.findViewById(R.id.img_teacher_header);
        mTvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
        mTvTeacherDes = (TextView) view.findViewById(R.id.tv_teacher_des);
        mTvDesDo = (TextView) view.findViewById(R.id.tv_des_do);

        mLlCourse = (LinearLayout) view.findViewById(R.id.ll_course);
        mWbCourseDes = (WebView) view.findViewById(R.id.wb_course_des);

        mLlEvaluate = (LinearLayout) view.findViewById(R.id.ll_evaluate);
        mTvMoreEvalute = (TextView) view.findViewById(R.id.tv_more_evalute);
        mTvEvaluateTitle = (TextView) view.findViewById(R.id.tv_evaluate_title);

        mLlVender = (LinearLayout) view.findViewById(R.id.ll_vender);
        mLlEvaluateItem  = (LinearLayout) view.findViewById(R.id.ll_evaluate_item);


        mImgVenderHeader = (ImageView) view.findViewById(R.id.img_vender_header);
        mTvVenderName = (TextView) view.findViewById(R.id.tv_vender_name);
        mTvCourseCount = (TextView) view.findViewById(R.id.tv_course_count);
        mTvStudents = (TextView) view.findViewById(R.id.tv_students);
        mTvVenderDesc = (TextView) view.findViewById(R.id.tv_vender_desc);

        mTvMoreEvalute.setOnClickListener(this);

    }

    private void initData() {
        if (null != mCourse) {
            mTvCourseName.setText(mCourse.getBundleName());
            // Struck-through price, built from getPrice through NumberUtil and shown as the free
            // label when the text is empty or exactly "0".
            String price = NumberUtil.doubleToString(mCourse.getPrice());
            mTvSalePrice.setText(TextUtils.isEmpty(price) || price.equals("0") ? "免费" : "¥" + price);
            mTvSalePrice.getPaint().setFlags(mTvSalePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中间横线
            // String.valueOf never returns an empty string here, so the texts "0" and "0.0" switch
            // to the free label.
            String price2 = String.valueOf(mCourse.getBundlePrice());
            // For example, a bundle price of 0.0 gives "0.0" and the free label, while 199.0 gives
            // "¥199.0".
            mTvPrice.setText(TextUtils.isEmpty(price2) || price2.equals("0") || price2.equals("0.0") ? "免费" : "¥" + price2);
            String studentCount = mCourse.getSaleCount();
            // A missing buyer count shows as 0. For example, an empty count and a score of 95 give
            // "购买人数0", four tabs, then "好评度95%".
            studentCount = TextUtils.isEmpty(studentCount) ?"0":studentCount;
            mTvStudyCountAndComment.setText("购买人数" + studentCount+ "\t\t\t\t" + "好评度" + mCourse.getCourseScore() + "%");
        }
    }


    private void initCourse() {
        if (null == mCourse)
            return;
        String detail = mCourse.getBundleRemark();
        // An empty or missing description leaves the WebView as the layout defines it.
        if (!TextUtils.isEmpty(detail))
            mWbCourseDes.loadDataWithBaseURL(null, getHtmlData(detail), "text/html", "UTF-8", null);

    }


    private void initEvaluate() {
        if (null != mCourse) {
            List<BaoCourse.Assess> datas = mCourse.getAssess();
            // A null list and an empty list are handled the same way: the title shows the
            // no-reviews text, and both the link and the review block are hidden.
            if (null == datas) {
                mTvEvaluateTitle.setText("学员评价(暂无)");
                mTvMoreEvalute.setText("");
                mTvMoreEvalute.setVisibility(View.GONE);
                mLlEvaluate.setVisibility(View.GONE);
            } else if (datas.isEmpty()) {
                mTvEvaluateTitle.setText("学员评价(暂无)");
                mTvMoreEvalute.setText("");
                mTvMoreEvalute.setVisibility(View.GONE);
                mLlEvaluate.setVisibility(View.GONE);
            } else {
                mLlEvaluate.setVisibility(View.VISIBLE);

                int dataSize = datas.size();
                mTvEvaluateTitle.setText("学员评价");
                // The link counts every review, while only the first two are drawn. For example, 5
                // reviews give "查看全部5人评价" and two rows.
                mTvMoreEvalute.setText("查看全部" + dataSize+ "人评价");

                //最多显示2条测评信息
                if (dataSize > 2) {
                    dataSize = 2;
                }

                // Clearing first keeps rows from piling up if this runs more than once on the same
                // view.
                if (mLlEvaluateItem.getChildCount() > 0) {
                    mLlEvaluateItem.removeAllViews();
                }

                for (int i = 0; i < dataSize; i++) {
                    View view = mInflater.inflate(R.layout.item_evaluation, null);
                    TextView name = (TextView) view.findViewById(R.id.name);
                    CircleImageView header = (CircleImageView) view.findViewById(R.id.header);

                    RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
                    TextView content = (TextView) view.findViewById(R.id.content);
                    // Indicator mode makes the stars display-only, so a tap cannot change the
                    // shown score.
                    ratingBar.setIsIndicator(true);

                    BaoCourse.Assess item = datas.get(i);
                    name.setText(item.getAssessUser());

                    AppContext.displayHeaderImage(header, item.getAssessUserHead());
                    // The score string must be a number in text form; for example, "4.5" shows
                    // four and a half stars.
                    ratingBar.setRating(Float.parseFloat(item.getAssessScore()));
                    content.setText(item.getAssessContent());

                    mLlEvaluateItem.addView(view);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_more_evalute:
                // The link stays visible when no course was loaded, so the tap is ignored then.
                if (null == mCourse)
                    break;
                Intent intent2 = new Intent(getActivity(), EvaluationListActivity.class);
                // The bundle id travels as an intent extra under the same "INTENT_ID" key this
                // fragment reads from DataHolder2.
                intent2.putExtra("INTENT_ID", mCourse.getBundleId());
                startActivity(intent2);
                break;
        }
    }
    private String getHtmlData(String bodyHTML) {
        // The viewport fixes the page to device width with zoom off, and the img rule caps images
        // at the WebView width while keeping their proportions.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

}
