/*
 * Shows the detail screen for one course, taken as a Parcelable Course from the fragment
 * arguments. It shows the name and prices, the teacher card, up to two reviews, the vendor card
 * and an HTML description in a WebView. onViewCreated binds the views in initView, then fills each
 * section from mCourse, so every init method depends on the fields initView sets and on the
 * inflater. Taps on the teacher card, the vendor card and the review count open other activities
 * with ids from the Course. The share row builds a share link that carries a referral id when a
 * user is logged in.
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
import com.sydara.app.client.activity.TeacherCentersActivity;
import com.sydara.app.client.activity.VenderCenterActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.util.ShareUtil;

import dev.mirror.library.android.view.CircleImageView;

import java.util.List;

public class CourseDetailsFragment extends BaseFragment {

	private TextView mTvCourseName, mTvStudyCountAndComment, mTvPrice, mTvSalePrice, mTvTeacherName, mTvTeacherDes,
			mTvDesDo;
	private TextView mTvEvaluateTitle, mTvMoreEvalute, mTvCourseCount, mTvStudents, mTvVenderName, mTvVenderDesc;
	private CircleImageView mImgTeacherHeader;
	private LinearLayout mLlCourse, mLlTeacher, mLlVender, mLlEvaluate, mLlEvaluateItem, mLlShare;
	private WebView mWbCourseDes;
	private ListView mLvEvaluate;
	private LayoutInflater mInflater;
	private ImageView mImgVenderHeader;
	/**
	 * Read from the arguments in setLayoutId. initTeacher, initVender, initCourse and onClick
	 * dereference it directly, so the arguments must carry it under INTENT_ID.
	 */
	private Course mCourse;

	@Override
	public int setLayoutId() {

		// The Course is taken here, so the caller must put it as a Parcelable under INTENT_ID
		// before this fragment is used.
		mCourse = getArguments().getParcelable("INTENT_ID");

		return R.layout.fragment_course_details_new;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Kept in a field because initEvaluate inflates one review row for each assessment it
		// shows.
		mInflater = LayoutInflater.from(getActivity());

		// initView has to run first: the other init methods write into the views it binds and use
		// the listeners it sets.
		initView(view);
		initData();
		initTeacher();
		initEvaluate();
		initVender();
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
		mLlEvaluateItem = (LinearLayout) view.findViewById(R.id.ll_evaluate_item);
		mImgVenderHeader = (ImageView) view.findViewById(R.id.img_vender_header);
		mTvVenderName = (TextView) view.findViewById(R.id.tv_vender_name);
		mTvCourseCount = (TextView) view.findViewById(R.id.tv_course_count);
		mTvStudents = (TextView) view.findViewById(R.id.tv_students);
		mTvVenderDesc = (TextView) view.findViewById(R.id.tv_vender_desc);
        mLlShare = (LinearLayout) view.findViewById(R.id.ll_share);
        mLlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is shared when the fragment has no Course.
                if(mCourse != null){
                    String title = mCourse.getCourseName();
                    String desc = mCourse.getContent();
                    String url = null;
                    // A logged-in state (isUserLogin not -1) adds the user id as referralId, but
                    // only if UserInfo is available. Otherwise url stays null and is still handed
                    // to the share popup. The logged-out branch builds the link from the course id
                    // alone.
                    if(AppContext.isUserLogin != -1){
                        UserInfo userInfo = AppContext.getUserInfo();
                        if(userInfo != null){
                            url = "https://courses.example/share/courseDetail.html?id=" + mCourse.getCourseId() + "&referralId=" + userInfo.getUserId();
                        }
                    }else{
                        url = "https://courses.example/share/courseDetail.html?id=" + mCourse.getCourseId();
                    }
                    ShareUtil.showSharePoup(getActivity(), mLlShare, url, title, desc);
                }
            }
        });
		
		// Handled by this fragment's onClick override, which switches on the tv_more_evalute id.
		mTvMoreEvalute.setOnClickListener(this);
	}

	private void initData() {
		if (mCourse != null) {
			mTvCourseName.setText(mCourse.getCourseName());

			// Course type 40 shows only the sale price, as an hourly rate in mTvPrice, and leaves
			// mTvSalePrice unset. Other types show the list price struck through and the sale
			// price beside it. An empty or "0" string shows the fixed free text instead. For
			// example, price "199" and salePrice "0" give a struck "¥199" and the free text.
			if (mCourse.getCourseType() == 40) {
				mTvPrice.setText("每小时:¥" + mCourse.getSalePrice());
			} else {
				String price = mCourse.getPrice();
				mTvSalePrice.setText(TextUtils.isEmpty(price) || price.equals("0") ? "免费" : "¥" + price);
				// OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags, such as
				// antialiasing.
				mTvSalePrice.getPaint().setFlags(mTvSalePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				String salePrice = mCourse.getSalePrice();
				mTvPrice.setText(TextUtils.isEmpty(salePrice) || salePrice.equals("0") ? "免费" : "¥" + salePrice);
			}

			// The course score is shown followed by a percent sign, next to the buyer count.
			mTvStudyCountAndComment
					.setText("购买人数" + mCourse.getStudyCount() + "\t\t\t\t好评度" + mCourse.getCourseScore() + "%");

		}
	}

	private void initCourse() {
		// The short content is used when there is no detail HTML.
		String detail = mCourse.getDetail();
		if (TextUtils.isEmpty(detail)) {
			detail = mCourse.getContent();
		}
		// The HTML is passed as-is, not URL-encoded or base64. The UTF-8 encoding covers
		// non-ASCII text.
		mWbCourseDes.loadDataWithBaseURL(null, getHtmlData(detail), "text/html", "UTF-8", null);

	}

	private void initVender() {
		final UserInfo vender = mCourse.getVenderInfo();

		// The vendor card is hidden both when there is no vendor and when the vendor has an empty
		// name. Only a named vendor gets data and a click handler.
		if (vender == null) {
			mLlVender.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(vender.getVenderName())) {
				mLlVender.setVisibility(View.GONE);
			} else {

				AppContext.displayRadiusImage(mImgVenderHeader, vender.getVenderLogo(), 8);
				mTvVenderName.setText(vender.getVenderName());
				mTvCourseCount.setText("课程数\n" + vender.getCourseNum());
				mTvStudents.setText("学生数\n" + vender.getStuNum());
				mTvVenderDesc.setText(vender.getVenderDesc());

				mLlVender.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), VenderCenterActivity.class);
						// The vendor logo value is sent under INTENT_NAME and the vendor id under
						// INTENT_ID.
						intent.putExtra("INTENT_NAME", vender.getVenderLogo());
						intent.putExtra("INTENT_ID", vender.getVenderId());
						startActivity(intent);
					}
				});
			}
		}

	}

	private void initEvaluate() {
		if (mCourse != null) {
			List<Course.Assess> datas = mCourse.getAssess();
			// A null list and an empty list get the same result: the no-reviews title, and both
			// the "see all" link and the review block hidden.
			if (datas == null) {
				mTvEvaluateTitle.setText("学员评价(暂无)");
				mTvMoreEvalute.setText("");
				mTvMoreEvalute.setVisibility(View.GONE);
				mLlEvaluate.setVisibility(View.GONE);
			} else {
				if (datas.isEmpty()) {
					mTvEvaluateTitle.setText("学员评价(暂无)");
					mTvMoreEvalute.setText("");
					mTvMoreEvalute.setVisibility(View.GONE);
					mLlEvaluate.setVisibility(View.GONE);

				} else {
					mLlEvaluate.setVisibility(View.VISIBLE);
					int dataSize = datas.size();
					mTvEvaluateTitle.setText("学员评价");
					// The count in the "see all" text is the full list size, taken before the cap
					// below. For example, 5 assessments show 5 here but only 2 rows.
					mTvMoreEvalute.setText("查看全部" + dataSize + "人评价");

					// At most two reviews are rendered inline. The rest are reached through
					// EvaluationListActivity.
					if (dataSize > 2) {
						dataSize = 2;
					}

					// Clearing first stops rows from stacking up if this runs again on the same
					// view.
					if (mLlEvaluateItem.getChildCount() > 0) {
						mLlEvaluateItem.removeAllViews();
					}

					for (int i = 0; i < dataSize; i++) {
						// The row is inflated without a parent, then added to mLlEvaluateItem
						// below.
						View view = mInflater.inflate(R.layout.item_evaluation, null);

						TextView name = (TextView) view.findViewById(R.id.name);
						CircleImageView header = (CircleImageView) view.findViewById(R.id.header);
						RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
						TextView content = (TextView) view.findViewById(R.id.content);

						// Makes the bar display-only, so the user cannot change a shown rating by
						// touch.
						ratingBar.setIsIndicator(true);

						Course.Assess item = datas.get(i);
						name.setText(item.getAssessUser());
						AppContext.displayHeaderImage(header, item.getAssessUserHead());
						// The score string must parse as a float. Float.parseFloat throws on null
						// or non-numeric text.
						ratingBar.setRating(Float.parseFloat(item.getAssessScore()));
						content.setText(item.getAssessContent());
						mLlEvaluateItem.addView(view);
					}

				}
			}
		}
	}

	private void initTeacher() {
		final UserInfo teacher = mCourse.getTeacher();

		// With no teacher, nothing here changes the teacher card, so its visibility stays whatever
		// the layout sets.
		if (teacher != null) {
			mLlTeacher.setVisibility(View.VISIBLE);

			mTvTeacherName.setText(teacher.getUserName());

			AppContext.displayHeaderImage(mImgTeacherHeader, teacher.getTeacherHead());

			String des = teacher.getTeacherDesc();

			if (TextUtils.isEmpty(des)) {
				des = "暂无介绍";
			}

			mTvTeacherDes.setText(des);
			// The description text is set, but mTvDesDo is always hidden in this path.
			mTvDesDo.setVisibility(View.GONE);

			mLlTeacher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TeacherCentersActivity.class);
					intent.putExtra("INTENT_ID", teacher.getTeacherId());
					startActivity(intent);
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; this switch adds only the "see all reviews"
		// case.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_more_evalute://查看全部评价
			Intent intent2 = new Intent(getActivity(), EvaluationListActivity.class);
			// EvaluationListActivity gets the course id under INTENT_ID to list every review.
			intent2.putExtra("INTENT_ID", mCourse.getCourseId());
			startActivity(intent2);
			break;
		}

	}

	/**
	 * Wraps a body fragment in a full page. The viewport meta fits the page to the device width
	 * and disables zoom. The img rule caps each image at 100% width, so large images scale down
	 * instead of scrolling sideways.
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";

	}

}
