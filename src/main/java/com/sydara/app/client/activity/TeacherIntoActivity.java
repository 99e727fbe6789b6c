/*
 * Shows the "apply to settle in" screen, which offers a teacher application page and a vendor
 * application page in a two-page ViewPager switched by a pair of radio buttons. onCreate binds the
 * views and then asks the server for the user's current teacher and vendor entry state. The pager
 * and its listeners are built only after that answer has been parsed, so each fragment receives
 * the flags, ids and statuses as arguments when it is created. On a failed request the pager is
 * never set up, and on an expired login the stored login info is cleared.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydara.app.client.R;
import com.sydara.app.client.adapter.BaseViewpagerAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.fragment.TeacherIntoFragment;
import com.sydara.app.client.fragment.VenderIntoFragment;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherIntoActivity extends BaseActivity {

    public RadioGroup mRG;
    public RadioButton mRb1;
    public RadioButton mRb2;
    public ViewPager mViewPager;
    /**
     * Used both as the adapter's page count and as the offscreen limit, so both pages stay alive
     * together.
     */
    private int mViewPagerCount = 2;

    /**
     * Defaults of "0" remain in place when the response lacks these keys, so the fragments then
     * receive "0" as INTENT_ID.
     */
    private String mIsVender = "0";
    private String mIsTeacher = "0";
    /**
     * Id and status fields are only filled when the matching flag is not "0"; otherwise they stay
     * null.
     */
    private String mTeacherId;
    private String mTeacherStatus;
    private String mVenderId;
    private String mVenderStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_into);
        setBack();
        setTitleText("申请入驻");
        SysApplication.getInstance().addActivity(this);
        hideSoftInputView();
        mRG = (RadioGroup) findViewById(R.id.view_select);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mRb1 = (RadioButton) findViewById(R.id.rb1);
        mRb2 = (RadioButton) findViewById(R.id.rb2);

        // Views are looked up before this call because the response callback later uses them in
        // initView.
        getUserEnterInfo();
    }

    private void getUserEnterInfo() {
        showProgressDialog("正在加载数据");

        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        // The request body carries the user token and user id. If building it throws, the dialog
        // is dismissed, but the post below is still sent with whatever keys were added.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserEnterInfo.html", jb,
                new AppAjaxCallback.onResultListener() {

                    @Override
                    public void onResult(String data, String msg, int errorCode) {
                        cancelProgressDialog();

                        // A JSONException here only prints the trace. Fields assigned before the
                        // failing key keep their new values, and initView still runs.
                        try {
                            JSONObject jbData = new JSONObject(data);
                            mIsVender = jbData.getString("isVender");
                            mIsTeacher = jbData.getString("isTeacher");
                            // For example, with isTeacher "1" both teacherId and teacherStatus
                            // must be present. A missing one throws, which skips the vendor block.
                            if(!mIsTeacher.equals("0")) {
                                mTeacherId = jbData.getString("teacherId");
                                mTeacherStatus = jbData.getString("teacherStatus");
                            }

                            if(!mIsVender.equals("0")) {
                                mVenderId = jbData.getString("venderId");
                                mVenderStatus = jbData.getString("venderStatus");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This is the only place the pager gets its adapter, so the pages show
                        // only after a successful response.
                        initView();
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        // Error 100001 opens a dialog. The left button exits the whole app, and
                        // the right one starts CodeLoginActivity with request code 7001.
                        if (errorCode == 100001) {
                            UpdateDialog dialog = AppContext
                                    .initDialog(self);
                            dialog.setCallback(new UpdateDialog.Callback() {

                                @Override
                                public void leftCallBack() {
                                    SysApplication.getInstance().exit();
                                }

                                @Override
                                public void rightCallBack() {
                                    Intent intent = new Intent();
                                    intent.setClass(
                                            self,
                                            CodeLoginActivity.class);
                                    startActivityForResult(
                                            intent, 7001);
                                }
                            });
                            dialog.show();
                        } else {
                            showToast(msg);
                        }
                        cancelProgressDialog();
                        // For error code 100001 only, the login flag is set to -1 and
                        // the saved preferences info is deleted.
                        if (errorCode == 100001) {
                            AppContext.isUserLogin = -1;
                            SharePreferencesUtil
                                    .deleteInfo(getApplicationContext());
                        }

                    }
                });
    }

    private void initView() {
        // Checking a radio button moves the pager to the matching page.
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
                }
            }
        });

        mViewPager.setOffscreenPageLimit(mViewPagerCount);
        // Fragments are created on demand by position, with arguments built from the fields as
        // they are at that moment.
        mViewPager.setAdapter(new BaseViewpagerAdapter(getSupportFragmentManager(), mViewPagerCount) {
            @Override
            public Fragment setViewPagerFragment(int position) {
                Fragment fragment = null;
                Bundle b;
                switch (position) {
                    case 0:
                        fragment = new TeacherIntoFragment();
                        b = new Bundle();
                        // INTENT_ID always carries the flag, while INTENT_NAME and INTENT_TYPE are
                        // added only when an id was received. For example, isTeacher "0" yields a
                        // bundle with only INTENT_ID "0".
                        b.putString("INTENT_ID", mIsTeacher);

                        if(!TextUtils.isEmpty(mTeacherId)) {
                            b.putString("INTENT_NAME", mTeacherId);
                            b.putString("INTENT_TYPE", mTeacherStatus);
                        }
                        fragment.setArguments(b);
                        break;
                    case 1:
                        fragment = new VenderIntoFragment();
                        b = new Bundle();
                        b.putString("INTENT_ID", mIsVender);

                        if(!TextUtils.isEmpty(mVenderId)) {
                            b.putString("INTENT_NAME", mVenderId);
                            b.putString("INTENT_TYPE", mVenderStatus);
                        }
                        fragment.setArguments(b);
                        break;
                }
                return fragment;
            }
        });
        // Swiping keeps the radio group in step by checking the button for the selected page.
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
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the app-wide activity list that onCreate added it to.
        SysApplication.getInstance().removeActivity(this);
        hideSoftInputView();
    }
}
