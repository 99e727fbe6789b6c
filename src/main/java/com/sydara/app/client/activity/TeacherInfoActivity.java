/*
 * Shows and edits a teacher's profile. onCreate configures the shared ImagePicker for a single
 * rectangular crop, binds the views and calls loadData. loadData posts the token and user id to
 * the server, caches the returned UserInfo through SharePreferencesUtil, and fills the views
 * through bindViews. Tapping the nickname opens UpdateUserInfoActivity and reloads on return.
 * Tapping the header row checks camera and storage permissions, opens the image picker, and
 * uploads the chosen file through uploadHeader, which stores the new token and logo URL.
 */
package com.sydara.app.client.activity;

import android.Manifest;
import android.app.Activity;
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
import dev.mirror.library.android.util.ImageTools;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoActivity extends BaseActivity {


    private LinearLayout        mViewPhone;    // 手机号
    private LinearLayout        mViewHeader;    // 头像
    private ImageView           mImgHeader;      // 头像
    private TextView            mTvNickName;    // 昵称
    private TextView            mTvRealName;    // 真实名字
    private TextView            mTvPhone;        // 手机号
    private TextView            mTvSex;            // 性别
    private TextView            mTvBrithday;    // 出生日期
    private TextView            mTvAddress;        // 地址
    private ImageTools          mImageTools;
    private UserInfo            mUserInfo;
    private ImagePicker mImagePicker;
    /**
     * Permissions requested together when the avatar row is tapped; both the rationale loop and
     * the requestPermissions call in takePicture walk this list.
     */
    private final List<String> permissionsList = new ArrayList<>();

    private boolean mPermissionsRequested = false;

    /**
     * Local path of the image last picked, set in onActivityResult and read by uploadHeader.
     */
    String mPath;

    /**
     * Placeholder text shown for every field the server leaves empty.
     */
    private String mStr   = "未设置";

    private JSONObject json  = new JSONObject();


    /**
     * Last picker result, passed back to the picker as "IMAGES" when it is opened again.
     */
    ArrayList<ImageItem> images = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        SysApplication.getInstance().addActivity(this);

            mImagePicker = ImagePicker.getInstance();
            mImagePicker.setImageLoader(new GlideImageLoader());  //设置图片加载器
            mImagePicker.setMultiMode(false);
            mImagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            int size = DpUtil.getScreenWidth(getApplicationContext());
            // Crop box and output are three quarters of the screen width, using integer division,
            // e.g. 1080 px gives 1080/4 = 270, times 3 = 810 px square.
            size = ((size / 4)) * 3;
            mImagePicker.setFocusWidth(size);  //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            mImagePicker.setFocusHeight(size); //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            mImagePicker.setOutPutX(size);//保存文件的宽度。单位像素
            mImagePicker.setOutPutY(size);//保存文件的高度。单位像素
        mImgBack = (ImageView) findViewById(R.id.left_icon);
        mImgBack.setImageResource(R.mipmap.ic_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns RESULT_OK with an Intent whose data Uri is "userinfo",
                // so the caller gets a result even when nothing was edited.
                Uri uri=Uri.parse("userinfo");
                Intent mIntent2 = new Intent(null,uri);
                setResult(Activity.RESULT_OK, mIntent2);
                finish();
            }
        });

        setTitleText("教师资料");
        permissionsList.add(Manifest.permission.CAMERA);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mImageTools = new ImageTools(this);
        mViewPhone = (LinearLayout) findViewById(R.id.view_phone);
        mViewHeader = (LinearLayout) findViewById(R.id.view_header);

        mImgHeader = (ImageView) findViewById(R.id.header);
        mTvNickName = (TextView) findViewById(R.id.nick_name);
        mTvRealName = (TextView) findViewById(R.id.real_name);
        mTvPhone = (TextView) findViewById(R.id.phone);
        mTvSex = (TextView) findViewById(R.id.sex);
        mTvBrithday = (TextView) findViewById(R.id.birthday);
        mTvAddress = (TextView) findViewById(R.id.address);

        // bindViews does not touch the address view, so it keeps this placeholder.
        mTvAddress.setText(mStr);
        // These clicks go to the onClick override below; mViewPhone falls to its default branch.
        mViewPhone.setOnClickListener(this);
        mViewHeader.setOnClickListener(this);
        mTvNickName.setOnClickListener(this);

        loadData();
    }

    // 加载基本信息
    private void loadData() {
        // The dialog is closed in onResult whether or not data is empty, and in onError after
        // either branch.
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }


        JSONObject jb = new JSONObject();
        try {
            // Both values come from AppContext; getTeacherInfo must return a non-null object here.
            jb.put("token", AppContext.getTeacherToken());
            jb.put("id", AppContext.getTeacherInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }

        mHttpClient.postData2("user/getUserBaseInfo.html", jb, new AppAjaxCallback.onResultListener() {

            @Override
            public void onResult(String data, String msg, int errorCode) {
                if (!TextUtils.isEmpty(data)) {
                    mUserInfo = JsonUtils.parse(data, UserInfo.class);
                    // LegalUrl is copied from the logo URL before the bean is serialized and
                    // cached, so the stored copy carries the same image in both fields.
                    mUserInfo.setLegalUrl(mUserInfo.getUserLogoUrl());
                    String objectStr = JsonUtils.beanToString(mUserInfo, UserInfo.class);
                    SharePreferencesUtil.saveTeacherInfo(getApplicationContext(), objectStr);
                    // bindViews parses the raw response string again rather than reading
                    // mUserInfo.
                    bindViews(data);
                }
                cancelProgressDialog();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // For error code 100001 a dialog from AppContext.initDialog offers two choices:
                // the left button exits the whole app through SysApplication, and the right one
                // opens CodeLoginActivity with request code 7001, whose result finishes this screen.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(TeacherInfoActivity.this);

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

    // 绑定控件
    private void bindViews(String data) {
        if (!TextUtils.isEmpty(data)) {

            try {
                // On a parse failure the previous json object is kept and its values are shown.
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppContext.displayHeaderImage(mImgHeader, json.optString("userLogoUrl"));

            // optString returns an empty string for a missing key, so absent and empty fields both
            // show the placeholder.
            mTvNickName.setText(TextUtils.isEmpty(json.optString("nickName")) ? mStr
                    : json.optString("nickName"));
            mTvRealName.setText(TextUtils.isEmpty(json.optString("realName")) ? mStr
                    : json.optString("realName"));
            // Non-empty numbers are masked by PhoneUtil.hidenMiddleNum before display.
            mTvPhone.setText(TextUtils.isEmpty(json.optString("phoneName")) ? mStr
                    : PhoneUtil.hidenMiddleNum(json.optString("phoneName")));
            mTvSex.setText(TextUtils.isEmpty(json.optString("sex")) ? mStr
                    : (json.optString("sex").equals("1")) ? "男" : "女");

            String birth = json.optString("birthday");
            if (TextUtils.isEmpty(birth)) {
                birth = mStr;
            } else {
                // Expects a compact date of at least eight characters, e.g. "19900512" becomes
                // "1990-05-12"; shorter text makes substring throw
                // StringIndexOutOfBoundsException.
                birth = birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-"
                        + birth.substring(6, 8);
            }
            mTvBrithday.setText(birth);
        }
    }



    @Override
    public void onClick(View v) {
        // The base class sees the click first; only the nickname and header rows are handled here.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {

            case R.id.nick_name:// 昵称修改
                intent = new Intent(this, UpdateUserInfoActivity.class);
                // Extra INTENT_ID is set to 1; whatever result the edit screen returns under 7108
                // triggers loadData.
                intent.putExtra("INTENT_ID", 1);
                startActivityForResult(intent, 7108);
                break;
            case R.id.view_header:

                takePicture();

                break;
            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code only and ignores resultCode, so a cancelled edit still
        // reloads and a cancelled login still finishes this screen.
        switch (requestCode) {
            case 7001:
                finish();
                break;
            case 7108:
                // 刷新界面
                loadData();
                break;

            case 7110:
                if (data != null) {


                    images =
                            (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                    mPath = images.get(0).path;
                    // The local file is shown at once, before the upload finishes; on success the
                    // server URL replaces it.
                    AppContext.displayHeaderImageByFileUseGlide(mImgHeader, mPath);
                    if (!TextUtils.isEmpty(mPath)) {
                        uploadHeader();
                    }

                }

                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void takePicture() {
        // Before Android 6.0 permissions are granted at install time, so the picker opens
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showImageSelectDialog();
        } else {
            if (ContextCompat.checkSelfPermission(
                    getApplicationContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showImageSelectDialog();
            } else {
                // 任一权限不再提示说明时，引导用户去设置页
                for (String p : permissionsList) {
                    if (mPermissionsRequested && !shouldShowRequestPermissionRationale(p)) {
                        showSettingDialog();
                        return;
                    }
                }
                mPermissionsRequested = true;
                requestPermissions(permissionsList.toArray(new String[permissionsList
                        .size()]), 124);
            }

        }


    }

    private void showSettingDialog() {
        showNormalDialog("打开相机权限", "是否设置打开相机权限？", "设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new SystemSettingIntent());
                    }
                });
    }

    private void showImageSelectDialog() {
            /*
             * 图片选取器
             */
            Intent intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("IMAGES", images);

            // The picked image comes back in onActivityResult under request code 7110.
            startActivityForResult(intent, 7110);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 124:
                // verifyPermissions from the base class checks the grant results; on denial the
                // settings dialog is offered instead of the picker.
                if (verifyPermissions(grantResults)) {
                    //执行有权限请求
                    showImageSelectDialog();
                } else {
                    showSettingDialog();

                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传头像
     */
    private void uploadHeader() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        showProgressDialog("正在上传图片");
        mHttpClient.postUploadTeacherImg("user/updateUserLegal.html", mPath,
                new AppAjaxCallback.onResultListener() {

                    @Override
                    public void onResult(String data, String msg, int errorCode) {

                        try {
                            // The upload response must contain "token"; a missing token or bad
                            // JSON throws JSONException, shows its message as a toast and skips
                            // the cache update.
                            String token = new JSONObject(data)
                                    .getString("token");
                            SharePreferencesUtil.saveTeacherToken(getApplicationContext(), token);
                            // info is the same object as mUserInfo, so setting the URLs updates
                            // the activity's copy as well as the cached JSON.
                            UserInfo info = mUserInfo;
                            // Both LegalUrl and UserLogoUrl are set to the new logo URL parsed
                            // from the same response.
                            String headerUrl = JsonUtils.parse(data, UserInfo.class).getUserLogoUrl();
                            if (info != null) {
                                info.setLegalUrl(headerUrl);
                                info.setUserLogoUrl(headerUrl);
                                String objectStr = JsonUtils.beanToString(info, UserInfo.class);
                                SharePreferencesUtil.saveTeacherInfo(getApplicationContext(), objectStr);
                            }
                            AppContext.displayHeaderImage(mImgHeader, headerUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(e.getLocalizedMessage());
                        }
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        if (errorCode == 100001) {
                            // Same 100001 handling as in loadData, but the login choice opens
                            // LoginAccountActivity; code 7001 still finishes this screen on
                            // return.
                            UpdateDialog dialog = AppContext.initDialog(self);
                            dialog.setCallback(new UpdateDialog.Callback() {
                                @Override
                                public void leftCallBack() {
                                    SysApplication.getInstance().exit();
                                }

                                @Override
                                public void rightCallBack() {
                                    Intent intent = new Intent();
                                    intent.setClass(self, LoginAccountActivity.class);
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

    @Override
    protected void onResume() {
        super.onResume();
    }
}
