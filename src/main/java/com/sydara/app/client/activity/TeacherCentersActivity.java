/*
 * Shows one teacher's profile page. The top is a header with avatar, name, organisation, intro,
 * follow and share buttons and coupons; below it is a paged list of that teacher's courses. The
 * teacher id comes from the launching intent's INTENT_ID extra, and loadData fetches the teacher
 * record first while mTeacher is still null; its success callback then fetches courses, which need
 * the teacher's userId. Course pages go into the shared mList and are drawn by setItemView, where
 * a Course flagged as no-data marks an empty result. Following and unfollowing flip mTeacher's
 * attention status and the follow icon only after the server confirms. Error code 100001 from
 * every request opens the same login dialog.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.CouponInfo;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.ShareUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师主页
 */
public class TeacherCentersActivity extends BaseRecyclerViewActivity {

    /**
     * Teacher record parsed from user/getTeacherInfo.html; stays null until that request succeeds.
     * The header, share link, follow requests and course request all read it.
     */
    private UserInfo mTeacher;

    /**
     * Header views, assigned in addHeaderView; the coupon and follow callbacks write to them
     * later, so they must exist before those responses arrive.
     */
    private ImageView mImgHeader;
    private ImageView mImgCollect;
    private ImageView mImgShare;
    private TextView mTvName;
    private TextView mTvVender;
    private TextView mTvIntro;
    private LinearLayout mViewCoupon;
    private View mViewLine;

    /**
     * Teacher id from the INTENT_ID extra. It is sent as the id for the teacher lookup and as
     * marketingUserId for coupons, while courses and following use mTeacher's userId instead.
     */
    private String mTeacherId;

    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);

        // Registers this activity in both SysApplication lists; onDestroy removes it from the same
        // two, so the calls must stay paired.
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        if (getIntent() != null) {
            mTeacherId = getIntent().getStringExtra("INTENT_ID");
        }
        // The client is also created lazily in each request method except loadCourseData, which
        // relies on it already existing.
        if (mHttpClient == null) mHttpClient = new AppHttpClient();
        // Starts empty; loadCourseData appends pages to it and setItemView renders each entry.
        mList = new ArrayList<>();
    }

    @Override
    public void addHeaderView() {
        super.addHeaderView();
        View v = mInflater.inflate(R.layout.activity_teachers_header, null);
        mViewLine = v.findViewById(R.id.line);
        mViewCoupon = (LinearLayout) v.findViewById(R.id.view_coupon);
        mImgHeader = (ImageView) v.findViewById(R.id.header);
        mTvName = (TextView) v.findViewById(R.id.name);
        mTvIntro = (TextView) v.findViewById(R.id.intro);
        mTvVender = (TextView) v.findViewById(R.id.vender);
        mImgShare = (ImageView) v.findViewById(R.id.img_share);
        mImgCollect = (ImageView) v.findViewById(R.id.img_collect);

        // Reads mTeacher directly, so mTeacher must already be set when this runs. A blank
        // organisation or intro falls back to fixed placeholder text.
        AppContext.displayHeaderImage(mImgHeader, mTeacher.getLeaglUrl());
        mTvName.setText(mTeacher.getNickName());
        mTvVender.setText(TextUtils.isEmpty(mTeacher.getVenderName()) ? "暂无所属机构信息" : mTeacher.getVenderName());
        mTvIntro.setText(TextUtils.isEmpty(mTeacher.getRemark()) ? "暂无教师简介" : mTeacher.getRemark());
        // Only status "1" switches to the filled follow icon; any other value keeps the layout's
        // default. onClick reads the same field to choose follow or unfollow.
        if (mTeacher.getAttenStatus().equals("1")) {
            mImgCollect.setImageResource(R.mipmap.ic_collect_round_s);
        }

        // Both buttons route to this activity's onClick, which dispatches on view id.
        mImgShare.setOnClickListener(this);
        mImgCollect.setOnClickListener(this);

        mRecyclerView.addHeaderView(v);
        getCouponList();
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("教师主页");
    }

    @Override
    public int setLayoutById() {
        return R.layout.activity_teachers;
    }

    /**
     * Re-reads the teacher id, then takes one of two paths. If the teacher is unknown, it fetches
     * the teacher, whose callback chains into courses; otherwise it goes straight to the course
     * page for the current pageNo.
     */
    @Override
    public void loadData() {

        mTeacherId = getIntent().getStringExtra("INTENT_ID");
        if (mTeacher == null) {
            loadTeacherData();
        } else {
            loadCourseData();
        }
    }

    private void loadTeacherData() {
        if (mHttpClient == null) mHttpClient = new AppHttpClient();

        JSONObject jb = new JSONObject();
        try {
            jb.put("id", mTeacherId);
            // The token is added only when isUserLogin is not -1; otherwise the request goes
            // without one.
            if (AppContext.isUserLogin != -1) {
                jb.put("token", AppContext.getUserToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postData2 delivers the raw data string, which the callback parses into UserInfo with
        // JsonUtils.
        mHttpClient.postData2("user/getTeacherInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // Courses are requested only after mTeacher is set, because loadCourseData needs
                // the teacher's userId; coupons follow once the header they fill exists.
                mTeacher = JsonUtils.parse(data, UserInfo.class);
                loadCourseData();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 opens the login dialog. The right button starts CodeLoginActivity
                // with request code 7001, and the left button exits the whole app. Other errors
                // only show the server message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(TeacherCentersActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }

                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Requests one page of the teacher's courses; mTeacher must be non-null for its userId.
     */
    private void loadCourseData() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("userId", mTeacher.getUserId());
            // The server's page number is one lower than pageNo: with pageNo 3 the request sends
            // pageNumber 2.
            jb.put("pageNumber", pageNo - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("user/getTeacherCourses.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {


            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // An empty page appends one Course flagged as no-data rather than clearing mList;
                // setItemView then hides that row and turns off refresh and load-more.
                if (data.isEmpty()) {
                    Course course = new Course();
                    course.setNoData(true);
                    mList.add(course);
                    setAdapter();
                } else {
                    // Only the default page replaces the list; later pages append, so with 10
                    // courses shown, a further page of 10 grows mList to 20.
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                    }
                    mList.addAll(data);
                    setAdapter();
                    // Ends both the pull-to-refresh and the load-more indicators of the recycler.
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                }

            }


            @Override
            public void onReceiverError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    // Same login handling as loadTeacherData: the right button opens
                    // CodeLoginActivity for result 7001, and the left button exits the app.
                    UpdateDialog dialog = AppContext.initDialog(TeacherCentersActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }

                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }
                    });
                    dialog.show();
                }
                // setAdapter runs for every error code, not only after the 100001 dialog.
                setAdapter();
            }

            @Override
            public Class<Course> dataTypeClass() {
                return Course.class;
            }
        });

    }

    /**
     * Loads the teacher's coupons into the header; addHeaderView calls it once it has created
     * mViewLine and mViewCoupon.
     */
    private void getCouponList() {
        if (mHttpClient == null) mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            // Coupons are keyed by the intent's teacher id rather than mTeacher's userId, and
            // marketingType is sent as the string "1".
            jb.put("marketingUserId", mTeacherId);
            jb.put("marketingType", String.valueOf(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("marketingInfo/getMarketingInfoList.html", jb, new AppAjaxCallback.onRecevierDataListener<CouponInfo>() {
            @Override
            public void onReceiverData(final List<CouponInfo> data, String msg, int errorCode) {
                // A null or empty list returns early, leaving mViewLine and mViewCoupon as the
                // layout set them.
                if (data == null || data.isEmpty()) {
                    return;
                }
                mViewLine.setVisibility(View.VISIBLE);

                // Only the first two coupons are shown in the header
                if (data.size() > 2) {
                    for (int i = 0; i < 2; i++) {
                        CouponInfo info = data.get(i);
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_coupon_user, null);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        // The title is built as 满<salePrice>减<marketingPrice>; salePrice 100 and
                        // marketingPrice 20 give "满100减20".
                        title.setText("满" + info.getSalePrice() + "减" + info.getMarketingPrice());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every coupon row opens CouponCenterActivity with the whole
                                // received list, not just its own entry; with five coupons, two
                                // rows show and each passes all five. A logged-out user goes to
                                // CodeLoginActivity with request code 7001 instead.
                                if (AppContext.isUserLogin != -1) {
                                    Intent intent = new Intent(TeacherCentersActivity.this, CouponCenterActivity.class);
                                    intent.putParcelableArrayListExtra("INTENT_ID", (ArrayList) data);
                                    startActivity(intent);
                                } else {
                                    startActivityForResult(new Intent(TeacherCentersActivity.this, CodeLoginActivity.class), 7001);
                                }
                            }
                        });
                        mViewCoupon.addView(view);
                    }
                } else {
                    // Two or fewer coupons are all shown, with the same row layout and click
                    // handling as the branch above.
                    for (final CouponInfo info : data) {
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_coupon_user, null);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        title.setText("满" + info.getSalePrice() + "减" + info.getMarketingPrice());

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppContext.isUserLogin != -1) {
                                    Intent intent = new Intent(TeacherCentersActivity.this, CouponCenterActivity.class);
                                    intent.putParcelableArrayListExtra("INTENT_ID", (ArrayList) data);
                                    startActivity(intent);
                                } else {
                                    startActivityForResult(new Intent(TeacherCentersActivity.this, CodeLoginActivity.class), 7001);
                                }
                            }
                        });
                        mViewCoupon.addView(view);
                    }

                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                }

            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only 100001 is handled; any other coupon error leaves the header without coupons
                // and shows no message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(TeacherCentersActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }

                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public Class<CouponInfo> dataTypeClass() {
                return CouponInfo.class;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then share and follow are dispatched by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_share:

                String title = mTeacher.getNickName();
                String desc = mTeacher.getRemark();
                // The share link carries mTeacher's userId as its id parameter, and the nickname
                // and remark become the share title and description.
                String url = "https://edu-share.example/share/getShareTeacherInfo.html?id=" + mTeacher.getUserId();
                ShareUtil.showSharePoup(this, v, url, title, desc);
                break;
            case R.id.img_collect:
                // Only status "0" counts as not followed; any other value, including "1", triggers
                // unfollow.
                if (mTeacher.getAttenStatus().equals("0")) {
                    addCollect();
                } else {
                    cancelCollect();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public int[] setItemLayoutId() {
        // A single view type: every row, including the no-data marker, uses item_course.
        return new int[]{R.layout.item_course};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        final Course course = (Course) item;
        // Real courses show the row and re-enable refresh and load-more, which a marker bound
        // earlier may have turned off. These switches act on the whole recycler, not on this row.
        if (!course.isNoData()) {
            holder.getView(R.id.ll_all).setVisibility(View.VISIBLE);
            mRecyclerView.setLoadingMoreEnabled(true);
            mRecyclerView.setPullRefreshEnabled(true);
            TextView t = (TextView) holder.getView(R.id.title);
            TextView intor = (TextView) holder.getView(R.id.intro);
            TextView p = (TextView) holder.getView(R.id.price);
            TextView sp = (TextView) holder.getView(R.id.sale_price);
            TextView c = (TextView) holder.getView(R.id.count);
            ImageView img = (ImageView) holder.getView(R.id.img);
            t.setText(course.getCourseName());
            intor.setVisibility(View.INVISIBLE);
            String salePrice = course.getSalePrice();
            // p shows the sale price and sp the list price. An empty or "0" value shows 免费;
            // otherwise the ¥ sign is prefixed, so "49" becomes ¥49.
            p.setText(TextUtils.isEmpty(salePrice) || (salePrice.equals("0")) ? "免费" : "¥" + salePrice);
            String price = course.getPrice();
            sp.setText(TextUtils.isEmpty(price) || (price.equals("0")) ? "免费" : "¥" + price);
            // OR-ing keeps the paint's other flags, and setting the bit again when a recycled row
            // is rebound changes nothing.
            sp.getPaint().setFlags(sp.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            String saleCount = course.getSaleCount();
            // An empty sale count shows as "0人学习" instead of a bare suffix.
            if (TextUtils.isEmpty(saleCount)) {
                c.setText("0人学习");
            } else {
                c.setText(saleCount + "人学习");
            }
            AppContext.displayImage(img, course.getImgUrl());
            // The listener captures this row's course, so each rebind replaces it with the current
            // item's id and name.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeacherCentersActivity.this, CourseDetailsActivity.class);
                    intent.putExtra("INTENT_ID", course.getCourseId());
                    intent.putExtra("INTENT_NAME", course.getCourseName());
                    intent.putExtra("INTENT_TYPE", 1);
                    intent.putExtra("INTENT_DISTRBUTION", "INTENT_ID");
                    startActivity(intent);
                }
            });
        } else {
            // The no-data marker hides its row content and disables refresh and load-more for the
            // whole list.
            holder.getView(R.id.ll_all).setVisibility(View.GONE);
            mRecyclerView.setLoadingMoreEnabled(false);
            mRecyclerView.setPullRefreshEnabled(false);
        }
    }

    /**
     * Follows the teacher with toType 2 for a logged-in user. When isUserLogin is -1, it only
     * shows a toast and sends no request.
     */
    private void addCollect() {
        if (mHttpClient == null) mHttpClient = new AppHttpClient();
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("toType", 2);
                jb.put("toAttentionId", mTeacher.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/setUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // Status and icon change only after the server succeeds, so the next onClick
                    // chooses according to the confirmed state.
                    mTeacher.setAttenStatus("1");
                    mImgCollect.setImageResource(R.mipmap.ic_collect_round_s);
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(TeacherCentersActivity.this);
                        dialog.setCallback(new UpdateDialog.Callback() {

                            @Override
                            public void rightCallBack() {
                                Intent intent = new Intent();
                                intent.setClass(self, CodeLoginActivity.class);
                                startActivityForResult(intent, 7001);
                            }

                            @Override
                            public void leftCallBack() {
                                SysApplication.getInstance().exit();
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Mirrors addCollect against user/cancelUserAttention.html with the same request body. On
     * success it sets status "0" and shows the ic_collect_round_d icon.
     */
    private void cancelCollect() {
        if (mHttpClient == null) mHttpClient = new AppHttpClient();
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("toType", 2);
                jb.put("toAttentionId", mTeacher.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/cancelUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    mTeacher.setAttenStatus("0");
                    mImgCollect.setImageResource(R.mipmap.ic_collect_round_d);
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(TeacherCentersActivity.this);
                        dialog.setCallback(new UpdateDialog.Callback() {

                            @Override
                            public void rightCallBack() {
                                Intent intent = new Intent();
                                intent.setClass(self, CodeLoginActivity.class);
                                startActivityForResult(intent, 7001);
                            }

                            @Override
                            public void leftCallBack() {
                                SysApplication.getInstance().exit();
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
