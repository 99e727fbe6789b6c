/*
 * Shows one organization's profile page. The vender id comes from the launching intent, and two
 * requests then run independently: one for the profile and one for its coupon list. The profile
 * reply is stored in mVender, and only after it is stored does initView run. initView wires the
 * share, collect and tab listeners and builds the pager fragments from mVender, so none of those
 * paths can run before the profile has loaded. Collect toggling keeps the attention flag in
 * mVender and the icon in step with each server reply. Every request treats error code 100001 the
 * same way, with a dialog offering to exit the app or open the login screen.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.adapter.BaseViewpagerAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.CouponInfo;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.fragment.CourseGridViewFragment;
import com.sydara.app.client.fragment.CourseListFragment;
import com.sydara.app.client.fragment.TeacherGridViewFragment;
import com.sydara.app.client.util.ShareUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构界面
 */

public class VenderCenterActivity extends BaseActivity {
    /**
     * Read from the "INTENT_ID" extra. It is sent as "id" for the profile request and as
     * "marketingUserId" for the coupon request.
     */
    private String mVenderId;
    /**
     * Null until the profile response has been parsed in loadData. The click handlers and pager
     * fragments read it, and all of them are wired only after it is set.
     */
    private UserInfo mVender;
    private ImageView mImgHeader;
    private TextView mTvName;
    private TextView mTvHG;
    private TextView mTvCourseNum;
    private TextView mTvStuNum;
    /**
     * Receives at most two coupon rows, built by getCouponList.
     */
    private LinearLayout mViewCoupon;
    public RadioButton mRb1;
    public RadioButton mRb2;
    public RadioButton mRb3;
    public RadioGroup mRG;
    public ViewPager mViewPager;
    /**
     * Number of pager pages. It is also used as the offscreen limit, so all three fragments are
     * kept alive once created.
     */
    private int mViewPagerCount = 3;
    private ImageView mImgShare;
    private ImageView mImgCollect;
    /**
     * Made visible only when the coupon list comes back non-empty.
     */
    private View mViewLine;

    /**
     * Registers this activity in both SysApplication lists, which onDestroy undoes, then binds
     * views and starts both requests.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vender);
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        setBack();
        setTitleText("机构详情");

        mViewLine = findViewById(R.id.line);
        mImgHeader = (ImageView) findViewById(R.id.header);
        mTvName = (TextView) findViewById(R.id.name);
        mTvHG = (TextView) findViewById(R.id.f_degree);
        mTvCourseNum = (TextView) findViewById(R.id.course_num);
        mTvStuNum = (TextView) findViewById(R.id.stu_num);
        mViewCoupon = (LinearLayout) findViewById(R.id.view_coupon);
        mRG = (RadioGroup) findViewById(R.id.view_select);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mRb1 = (RadioButton) findViewById(R.id.rb1);
        mRb2 = (RadioButton) findViewById(R.id.rb2);
        mRb3 = (RadioButton) findViewById(R.id.rb3);
        mImgShare = (ImageView) findViewById(R.id.img_share);
        mImgCollect = (ImageView) findViewById(R.id.img_collect);
        // Both requests start only when there is an intent. If the extra is absent, mVenderId
        // stays null and is sent as such.
        if (getIntent() != null) {
            mVenderId = getIntent().getStringExtra("INTENT_ID");
            loadData();
            getCouponList();
        }
    }

    /**
     * Requests marketing entries of type "1" for this vender. The type is sent as a string, and
     * dataTypeClass tells the callback to parse each entry as a CouponInfo.
     */
    private void getCouponList() {
        // The HTTP client is created lazily and shared by every request in this activity, so
        // whichever method runs first creates it.
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            jb.put("marketingUserId", mVenderId);
            jb.put("marketingType", String.valueOf(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("marketingInfo/getMarketingInfoList.html", jb, new AppAjaxCallback.onRecevierDataListener<CouponInfo>() {
            @Override
            public void onReceiverData(final List<CouponInfo> data, String msg, int errorCode) {
                // A null or empty list leaves the coupon container empty and the divider
                // untouched.
                if (data != null && !data.isEmpty()) {
                    mViewLine.setVisibility(View.VISIBLE);
                    int dataCount = data.size();
                    // Caps the displayed rows at two. For example, with five coupons dataCount
                    // becomes 2, so rows for entries 0 and 1 are added, yet tapping either row
                    // passes the full five-item list on.
                    if (dataCount > 2)
                        dataCount = 2;
                    for (int i = 0; i < dataCount; i++) {
                        final CouponInfo info = data.get(i);
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_coupon_user,null);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        // Each row shows only the coupon's remark text.
                        title.setText(info.getRemark());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every check in this activity treats -1 as not logged in. Such
                                // users are sent to CodeLoginActivity with request code 7001 instead
                                // of the coupon center.
                                if (AppContext.isUserLogin != -1) {
                                    Intent intent = new Intent(VenderCenterActivity.this, CouponCenterActivity.class);
                                    intent.putParcelableArrayListExtra("INTENT_ID", (ArrayList<? extends Parcelable>) data);
                                    startActivity(intent);
                                } else {
                                    startActivityForResult(new Intent(VenderCenterActivity.this,CodeLoginActivity.class),7001);
                                }
                            }
                        });
                        mViewCoupon.addView(view);
                    }
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Only code 100001 gets a response here. Any other coupon error is ignored
                // silently, whereas the profile request shows a toast for other errors.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(VenderCenterActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            // Left button exits the whole app through SysApplication.
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            // Right button opens the login screen with the same request code 7001
                            // used elsewhere in this activity.
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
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

    /**
     * The collect and share icons get this activity as their listener only in initView, which runs
     * after mVender is assigned, so mVender is non-null in these branches.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_collect:
                // An attention status of "0" means not yet collected, so the click adds it. Any
                // other value makes the click cancel.
                if (mVender.getAttenStatus().equals("0")) {
                    addCollect();
                } else {
                    cancelCollect();
                }
                break;
            case R.id.img_share:
                String title = mVender.getVenderName();
                String desc = "让每一个学校都有自己的网校";
                // The share link appends the vender id from the loaded profile, not the id taken
                // from the intent.
                String url = "https://share.example/share/getShareVenderInfo.html?id=" + mVender.getVenderId();
                ShareUtil.showSharePoup(this, v, url, title, desc);
                break;
        }
    }

    /**
     * Fetches the profile and, on success, fills the header and builds the rest of the page.
     */
    private void loadData() {
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            jb.put("id", mVenderId);
            // The token is included only for a logged-in user, so an anonymous request carries
            // just the id. This is presumably why attention status can only reflect a collected
            // state for logged-in users.
            if (AppContext.isUserLogin != -1)
                jb.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This call uses the raw-string callback, so the JSON body is parsed by hand into UserInfo
        // below.
        mHttpClient.postData2("user/getUserVenderInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                mVender = JsonUtils.parse(data, UserInfo.class);
                AppContext.displayRadiusImage(mImgHeader, mVender.getVenderLogo());
                mTvName.setText(mVender.getVenderName());
                // For example, a high-praise value of 98 is shown as "好评度:98%".
                mTvHG.setText("好评度:" + mVender.getHighPraise() + "%");
                mTvCourseNum.setText("课程数:" + mVender.getCourseCount());
                mTvStuNum.setText("学生数:" + mVender.getStudentCount());
                // Only "1" swaps in the selected icon. Otherwise the icon from the layout stays.
                if (mVender.getAttenStatus().equals("1")) {
                    mImgCollect.setImageResource(R.mipmap.ic_collect_round_s);
                }
                // Runs once per successful profile load. loadData is called only from onCreate, so
                // the listeners and adapter are set up once.
                initView();
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(VenderCenterActivity.this);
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
        });
    }

    /**
     * Keeps the tab buttons and the pager in sync in both directions. Checking rb1 to rb3 moves to
     * page 0 to 2, and swiping to a page checks its button. The loop settles because the follow-up
     * call targets the button or page that is already current.
     */
    private void initView() {
        mImgShare.setOnClickListener(this);
        mImgCollect.setOnClickListener(this);
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb2:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb3:
                        mViewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });

        // A limit of 3 with three pages means no fragment is ever destroyed for being offscreen.
        mViewPager.setOffscreenPageLimit(mViewPagerCount);
        // Creates a new fragment for each position. Pages 0 and 1 show courses in grid and list
        // form, and page 2 shows teachers.
        mViewPager.setAdapter(new BaseViewpagerAdapter(getSupportFragmentManager(), mViewPagerCount) {
            @Override
            public Fragment setViewPagerFragment(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new CourseGridViewFragment();
                        break;
                    case 1:
                        fragment = new CourseListFragment();
                        break;
                    case 2:
                        fragment = new TeacherGridViewFragment();
                        break;
                    default:
                        break;
                }
                // Every page receives the same arguments: INTENT_TYPE 1 and the vender id from the
                // parsed profile.
                Bundle bundle = new Bundle();
                bundle.putInt("INTENT_TYPE", 1);
                bundle.putString("INTENT_ID", mVender.getVenderId());
                fragment.setArguments(bundle);
                return fragment;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mRb1.setChecked(true);
                        break;
                    case 1:
                        mRb2.setChecked(true);
                        break;
                    case 2:
                        mRb3.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A logged-out user gets a toast and no request is sent.
     */
    private void addCollect() {
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("toAttentionId", mVender.getVenderId());
                // Adding an attention sends toType 3.
                jb.put("toType", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/setUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // Updating mVender as well as the icon means the next tap on the icon takes
                    // the cancel path.
                    mVender.setAttenStatus("1");
                    mImgCollect.setImageResource(R.mipmap.ic_collect_round_s);
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Same 100001 handling as the other requests. Other errors show the server
                    // message.
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(VenderCenterActivity.this);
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
            });
        }
    }

    /**
     * The mirror of addCollect, with the same login check and error handling.
     */
    private void cancelCollect() {
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        if (AppContext.isUserLogin == -1) {
            showToast("您还未登录");
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("toAttentionId", mVender.getVenderId());
                // Cancelling sends toType 2.
                jb.put("toType", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/cancelUserAttention.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // Resetting the status to "0" makes the next tap add the attention again.
                    mVender.setAttenStatus("0");
                    mImgCollect.setImageResource(R.mipmap.ic_collect_round_d);
                    showToast(msg);
                }

                @Override
                public void onError(String msg, int errorCode) {
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(VenderCenterActivity.this);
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
            });
        }
    }

    /**
     * Removes this activity from the same two SysApplication lists that onCreate added it to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
