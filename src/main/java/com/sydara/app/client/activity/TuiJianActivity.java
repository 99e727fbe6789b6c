/*
 * Collects a referrer's phone number and posts it with the current session token to the server.
 * onCreate reads the role from the "type" extra, which picks the teacher or the user token both
 * for the request and for saving the token returned. The button runs loadData, which validates the
 * input locally before posting; a reply with data shows the server message, stores a usable new
 * token and closes the screen. The activity registers with SysApplication on create and removes
 * itself on destroy.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.StringUtils;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交推荐人的手机号
 */
public class TuiJianActivity extends BaseActivity {
    private EditText mTuijianPhone;
    private Button mSureBut;

    private final List<String> permissionsList = new ArrayList<>();

    /**
     * 区分是教师还是家长,默认是家长
     * 1 家长
     * 2 老师
     */
    private int mType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian_phone);

        // Paired with removeActivity in onDestroy.
        SysApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without a "type" extra the default of 1 stays.
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                mType = bundle.getInt("type");
            }
        }

        mImgBack = (ImageView) findViewById(R.id.left_icon);
        mImgBack.setImageResource(R.mipmap.ic_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_OK with an intent whose data is the Uri "userinfo", instead
                // of finishing without a result.
                final Uri datas = Uri.parse("userinfo");
                Intent intent = new Intent(null, datas);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setTitleText("推荐人手机号");

        permissionsList.add("android.permission.CAMERA");
        permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        mTuijianPhone = (EditText) findViewById(R.id.et_phone);
        mSureBut = (Button) findViewById(R.id.btn);
        mSureBut.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        String tuijianPhone = mTuijianPhone.getText().toString().trim();
        String myPhone = SharePreferencesUtil.getLoginPhone(this);
        // Checks run in order: the format check from StringUtils.isPhone, then that the number
        // differs from the logged-in phone stored in SharePreferencesUtil; only when both pass is
        // a request sent.
        if (!StringUtils.isPhone(tuijianPhone)) {
            ToastUtils.showToast(self, "请输入正确的手机号");
        } else if (tuijianPhone.equals(myPhone)) {
            ToastUtils.showToast(self, "推荐人手机号不能是自己手机号");
        } else {
            showProgressDialog("正在加载数据");
            // The client field is created on first use and reused for later submits.
            if (mHttpClient == null) {
                mHttpClient = new AppHttpClient();
            }
            JSONObject jb = new JSONObject();
            try {
                // The token source follows mType, 2 for the teacher token and 1 for the user
                // token; referee carries the trimmed input.
                if (mType == 2) {
                    jb.put("token", AppContext.getTeacherToken());
                } else if (mType == 1) {
                    jb.put("token", AppContext.getUserToken());
                }
                jb.put("referee", tuijianPhone);
            } catch (JSONException e) {
                e.printStackTrace();
                cancelProgressDialog();
            }
            mHttpClient.postData2("user/updateUseReferee.html", jb, new AppAjaxCallback.onResultListener() {

                @Override
                public void onResult(String data, String msg, int errorCode) {

                    // Only a non-empty data string shows the server message and finishes the
                    // screen.
                    if (!TextUtils.isEmpty(data)) {
                        showToast(msg);
                        try {
                            JSONObject json = new JSONObject(data);
                            // getString throws when "token" is absent, and the catch still lets
                            // finish run; a token is saved only when it is non-empty and not the
                            // literal text null or NULL, into the store matching mType.
                            String token = json.getString("token");
                            if (token != null && !token.equals("") && !token.equals("null") && !token.equals("NULL")) {
                                if (mType == 2) {
                                    SharePreferencesUtil.saveTeacherToken(getApplicationContext(), token);
                                } else if (mType == 1) {
                                    SharePreferencesUtil.saveToken(getApplicationContext(), token);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        finish();
                    }
                    cancelProgressDialog();

                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Code 100001 shows the dialog from AppContext.initDialog, whose left button
                    // exits through SysApplication and right button opens CodeLoginActivity with
                    // request code 7001; other codes only toast, and the progress dialog is closed
                    // in both cases.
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
                    } else {
                        showToast(msg);
                    }
                    cancelProgressDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn:
                loadData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of addActivity in onCreate.
        SysApplication.getInstance().removeActivity(this);
    }
}
