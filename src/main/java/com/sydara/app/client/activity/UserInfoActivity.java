/*
 * Shows a user's profile: the signed-in user's own, or, when launched with type 2, the profile
 * whose id arrives as tuijianId. onCreate sets up the shared image picker, reads the extras, wires
 * the clicks and calls loadData. loadData posts the token and id, caches the reply, parses it into
 * mUserInfo and hands it to bindView. Clicks and permission results open child screens whose
 * results come back through onActivityResult, where most codes reload the profile and the picker
 * code triggers uploadHeader. Both network calls share one error path that offers exit or login
 * when the server returns 100001.
 */
package com.sydara.app.client.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.imageloader.GlideImageLoader;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.SystemSettingIntent;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */

public class UserInfoActivity extends BaseActivity {

    /**
     * Request code for the login screen; a result without data finishes this screen, and a result
     * with data may reload the profile.
     */
    private static final int LOGIN_REQUEST_CODE = 7001;
    //头像
    private ImageView mImgHeader;
    //昵称
    private TextView mTvNickName;
    //实名信息
    private TextView mTvRealName;
    //电话
    private TextView mTvPhone;
    //性别
    private TextView mTvSex;
    //生日
    private TextView mTvBrithday;
    //住址
    private TextView mTvAddress;
    //身份证信息布局
    private LinearLayout mViewSM;
    //电话布局
    private LinearLayout mViewPhone;
    //头像布局
    private LinearLayout mViewHeader;
    private UserInfo mUserInfo;
    /**
     * Read from the type extra and left at 0 when it is absent, so any value other than 2 means
     * the signed-in user's own profile.
     */
    private int mType;//2:推荐
    //推荐人ID
    private String mTuiJianId;
    //推荐电话号码
    private String mTuiJianPhone;
    /**
     * Filled in onCreate with the camera and external-storage permissions; takePicture checks each
     * one for a rationale and then requests them together.
     */
    private final List<String> permissionsList = new ArrayList<>();
    private boolean mPermissionsRequested;
    //上传图片
    private ImagePicker mImagePicker;

    /**
     * Placeholder text shown in place of any empty profile field.
     */
    private String mStr = "请先实名认证";
    /**
     * Passed to the picker under IMAGES each time it opens and replaced by each picker result; the
     * first item's path becomes mPath.
     */
    ArrayList<ImageItem> images = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Registered with SysApplication here and removed again in onDestroy.
        SysApplication.getInstance().addActivity(this);
        // The picker allows a single selection with a rectangular crop frame.
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new GlideImageLoader());//设置图片加载器
        mImagePicker.setMultiMode(false);//是否多选
        mImagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        int size = DpUtil.getScreenWidth(getApplicationContext());
        // Crop frame and output are a square three quarters of the screen width. The division runs
        // first, so a width of 1080 gives 1080/4 = 270, and 270 * 3 = 810.
        size = size / 4 * 3;
        mImagePicker.setFocusWidth(size);
        mImagePicker.setFocusHeight(size);
        mImagePicker.setOutPutX(size);
        mImagePicker.setOutPutY(size);
        mImgBack = (ImageView) findViewById(R.id.left_icon);
        mImgBack.setImageResource(R.mipmap.ic_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_OK with an intent whose data is the userinfo URI, so the
                // caller gets non-null data when the user leaves by this button.
                Uri data = Uri.parse("userinfo");
                Intent intent = new Intent(null, data);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // tuijianId is read only for type 2; for other types it stays null and is never sent.
        if (bundle != null && bundle.containsKey("type")) {
            mType = bundle.getInt("type");
            if (mType == 2) {
                mTuiJianId = bundle.getString("tuijianId");
            }
        }

        if (mType == 2) {
            setTitleText("推荐人资料");
        } else {
            setTitleText("个人资料");
        }
        //===================动态权限====================//

        permissionsList.add(Manifest.permission.CAMERA);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        mViewPhone = (LinearLayout) findViewById(R.id.view_phone);
        mViewHeader = (LinearLayout) findViewById(R.id.view_header);

        mImgHeader = (ImageView) findViewById(R.id.header);

        mTvNickName = (TextView) findViewById(R.id.nick_name);
        mTvRealName = (TextView) findViewById(R.id.real_name);
        mTvPhone = (TextView) findViewById(R.id.phone);
        mTvSex = (TextView) findViewById(R.id.sex);
        mTvBrithday = (TextView) findViewById(R.id.birthday);
        mTvAddress = (TextView) findViewById(R.id.address);

        mViewSM = (LinearLayout) findViewById(R.id.view_sm);

        // The header row, nickname and phone row use this activity's onClick; the phone text
        // itself is wired only in bindView, and only when a real name exists.
        mViewPhone.setOnClickListener(this);
        mViewHeader.setOnClickListener(this);
        mTvNickName.setOnClickListener(this);

        loadData();
    }

    /**
     * Requests a profile with the token, using the recommender id for type 2 and the signed-in
     * user's id otherwise, while a progress dialog is shown. It runs again after login, nickname
     * editing or phone binding returns data.
     */
    private void loadData() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            if (mType == 2) {
                jb.put("id", mTuiJianId);
            } else {
                jb.put("id", AppContext.getUserInfo().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // Only a non-empty payload is parsed and bound; the raw JSON replaces the stored
                // user info only when the signed-in user's own profile was requested.
                if (!TextUtils.isEmpty(data)) {
                    if (mType != 2) {
                        SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);
                    }
                    mUserInfo = JsonUtils.parse(data, UserInfo.class);
                    bindView();
                }
                cancelProgressDialog();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error 100001 shows a dialog: left exits through SysApplication, right opens
                // login with LOGIN_REQUEST_CODE, handled in onActivityResult. Any other error
                // appears as a toast, and the progress dialog closes in both cases.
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
                            startActivityForResult(intent, LOGIN_REQUEST_CODE);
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

    /**
     * Fills the views from mUserInfo, showing mStr wherever a value is empty.
     */
    private void bindView() {
        AppContext.displayHeaderImage(mImgHeader, mUserInfo.getUserLogoUrl());

        mTvNickName.setText(TextUtils.isEmpty(mUserInfo.getNickName()) ? mStr : mUserInfo.getNickName());
        String realName = mUserInfo.getRealName();

        // The phone number is masked by PhoneUtil.hidenMiddleNum before display.
        mTvPhone.setText(TextUtils.isEmpty(mUserInfo.getPhoneName()) ? mStr : PhoneUtil.hidenMiddleNum(mUserInfo.getPhoneName()));
        // Without a real name the whole identity block is hidden and sex, birthday and address
        // stay unset. The phone text then gets no click listener, so binding a phone from it works
        // only when a real name exists.
        if (TextUtils.isEmpty(realName)) {
            //没有实名信息
            mViewSM.setVisibility(View.GONE);
        } else {
            mTvRealName.setText(realName);
            // Sex "1" shows 男; any other non-empty value shows 女.
            mTvSex.setText(TextUtils.isEmpty(mUserInfo.getSex()) ? mStr : (mUserInfo.getSex().equals("1") ? "男" : "女"));
            // Birthday is taken as yyyyMMdd and split into yyyy-MM-dd, so 19900521 becomes
            // 1990-05-21; only characters 0 to 7 are used.
            String birth = TextUtils.isEmpty(mUserInfo.getBirthday()) ? mStr : mUserInfo.getBirthday().substring(0, 4) + "-" + mUserInfo.getBirthday().substring(4, 6) + "-" + mUserInfo.getBirthday().substring(6, 8);
            mTvBrithday.setText(birth);
            mTvAddress.setText(TextUtils.isEmpty(mUserInfo.getCardAddress()) ? mStr : mUserInfo.getCardAddress());
            mTvPhone.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The base onClick runs first, then the ids this screen owns.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_header:
                takePicture();
                break;
            case R.id.nick_name:
                Intent intent = new Intent(this, UpdateUserInfoActivity.class);
                // INTENT_ID 0 is passed to the update screen; its result, code 7108, reloads the
                // profile when it carries data.
                intent.putExtra("INTENT_ID", 0);
                startActivityForResult(intent, 7108);
                break;
            case R.id.phone:
                // A phone click opens binding only when no phone is stored; with a phone stored it
                // does nothing.
                if (TextUtils.isEmpty(mUserInfo.getPhoneName())) {
                    //绑定手机
                    startActivityForResult(new Intent(this, BindingPhoneActivity.class), 7109);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Below API 23 the picker opens at once. Otherwise, if either permission is missing and the
     * permissions were already requested, any permission with no rationale to show sends the user
     * to the settings dialog. Otherwise the runtime request, code 124, is made.
     */
    private void takePicture() {

        if (Build.VERSION.SDK_INT < 23) {
            showImageSelectDialog();
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                for (String p : permissionsList) {
                    if (mPermissionsRequested && !shouldShowRequestPermissionRationale(p)) {
                        showSettingDialog();
                        return;
                    }
                }
                mPermissionsRequested = true;
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            } else {
                showImageSelectDialog();
            }
        }
    }

    /**
     * Offers to open system settings through SystemSettingIntent; after granting there, the user
     * must tap the header again.
     */
    private void showSettingDialog() {
        showNormalDialog("打开相机权限", "是否设置打开相机权限？", "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new SystemSettingIntent());
            }
        });
    }

    /**
     * Opens the picker grid with request code 7110, which onActivityResult turns into a display
     * and an upload.
     */
    private void showImageSelectDialog() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("IMAGES", images);
        startActivityForResult(intent, 7110);
    }

    /**
     * Path of the chosen picture, set from the first picker result and read by uploadHeader.
     */
    String mPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request is matched by its code and acted on only according to whether data is
        // non-null; resultCode is not checked.
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                // Leaving login without data closes this screen; with data, the profile reloads
                // only if AppContext.isUserLogin is not -1.
                if (data == null) {
                    finish();
                } else {
                    if (AppContext.isUserLogin != -1)
                        loadData();
                }
                break;
            case 7108:
                if (data != null) {
                    loadData();
                }
                break;
            case 7109:
                if (data != null) {
                    loadData();
                }
                break;
            case 7110:
                if (data != null) {
                    // In single-select mode only the first item is used; it is shown locally at
                    // once, before the upload finishes.
                    images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    mPath = images.get(0).path;
                    AppContext.displayHeaderImageByFileUseGlide(mImgHeader, mPath);
                    if (!TextUtils.isEmpty(mPath))
                        uploadHeader();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads mPath under a progress dialog; the reply carries a new token, which is saved first,
     * and a logo URL.
     */
    private void uploadHeader() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        showProgressDialog("正在上传图片");
        mHttpClient.postUploadImg("user/updateUserLegal.html", mPath, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    JSONObject json = new JSONObject(data);
                    String token = json.getString("token");
                    SharePreferencesUtil.saveToken(getApplicationContext(), token);
                    // The raw reply is saved as user info and then overwritten by mUserInfo with
                    // only the logo URL replaced. The stored profile therefore keeps its other
                    // fields from the last load.
                    SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);

                    UserInfo info = mUserInfo != null ? mUserInfo : JsonUtils.parse(data, UserInfo.class);

                    info.setUserLogoUrl(JsonUtils.parse(data, UserInfo.class).getUserLogoUrl());
                    String objectStr = JsonUtils.beanToString(info, UserInfo.class);
                    SharePreferencesUtil.saveUserInfo(getApplicationContext(), objectStr);
                    AppContext.displayHeaderImage(mImgHeader, info.getUserLogoUrl());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getLocalizedMessage());
                }
                cancelProgressDialog();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Same 100001 handling as loadData, except the right button opens
                // LoginAccountActivity; its result still arrives under LOGIN_REQUEST_CODE.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(UserInfoActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, LoginAccountActivity.class);
                            startActivityForResult(intent, LOGIN_REQUEST_CODE);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 0x7c is 124, the code used by takePicture's request.
            case 0x7c:
                // The picker opens if verifyPermissions accepts the results; otherwise the
                // settings dialog is offered.
                if (verifyPermissions(grantResults)) {
                    showImageSelectDialog();
                } else {
                    showSettingDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so SysApplication's list drops this screen.
        SysApplication.getInstance().removeActivity(this);
    }
}
