/*
 * Shows a single, non-paged list of hot courses from "course/hotCourses.html", choosing the
 * ranking by the "INTENT_ID" argument read in setLayoutById. loadData posts the chosen type,
 * appends the result to mList and redraws. After a non-empty result it turns off pull-to-refresh
 * and load-more. setItemView renders each Course with its prices, term, lesson and study counts
 * and image, and on tap opens CourseDetailsActivity with the course id and name.
 */
package com.sydara.app.client.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行
 */
public class RankingCourseFragment extends BaseRecyclerViewFragment {

    private String mFName;

    private int mType;

    @Override
    public int setLayoutById() {
        // Needs an arguments bundle; if none was set, getArguments() returns null and this line
        // throws.
        mType = getArguments().getInt("INTENT_ID");
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        return R.layout.fragment_ranking;
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        mFName = "course/hotCourses.html";
        try {
            // The argument maps to the request type inversely. INTENT_ID 1 sends type "2", and any
            // other value sends type "1"; that includes 0, which getInt returns when the key is
            // missing.
            if (mType == 1)
                jb.put("type", "2");
            else {
                jb.put("type", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData(mFName, jb, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // An empty result just redraws mList and leaves the refresh and load-more settings
                // unchanged.
                if (data.isEmpty()) {
                    setAdapter();
                } else {
                    mList.addAll(data);
                    setAdapter();
                    // Ends any running refresh or load-more indicator, then turns both gestures
                    // off once the one page is shown.
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.setPullRefreshEnabled(false);
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Error code 100001 shows the dialog: the left button exits the app, and the right
                // button opens the login screen with request code 7001. Every error redraws the
                // current list.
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
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_course};
    }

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

        // INVISIBLE, rather than GONE, keeps the row's space when there is no term name. Otherwise
        // the line reads, for example, "Term A  (共12节)" for a course with 12 lessons.
        if (TextUtils.isEmpty(teamName)) {
            intor.setVisibility(View.INVISIBLE);
        } else {
            intor.setVisibility(View.VISIBLE);
            intor.setText(teamName + "  (共" + course.getLessonCount() + "节)");
        }
        String salePrice = course.getSalePrice();
        // An empty or "0" value shows "免费"; for example, "99" shows "¥99". The sale price goes to
        // the price view, and the list price goes to the sale_price view, which is struck through.
        p.setText(!TextUtils.isEmpty(salePrice) && !salePrice.equals("0") ? "¥" + salePrice : "免费");
        String price = course.getPrice();
        sp.setText(!TextUtils.isEmpty(price) && !price.equals("0") ? "¥" + price : "免费");
        // Strike-through is added to the existing paint flags; the same paint is used each
        // time the row is bound.
        sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The study count is concatenated as is; for example, 250 gives "250人学习".
        c.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(img, course.getImg());
        // The listener is set on the whole row and replaced on each bind, so a recycled row opens
        // the course it currently shows.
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
