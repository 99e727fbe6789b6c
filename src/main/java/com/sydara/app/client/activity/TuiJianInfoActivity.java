/*
 * Shows a user's profile, either the signed-in user's own or, when launched with type 2 and a
 * tuijianId, another user's, and lets the own avatar be replaced. onCreate sets up the picker,
 * reads the mode and calls loadData, whose response fills mUserInfo and drives bindView. A header
 * tap runs takePicture, which checks permissions before opening the picker. The picked file comes
 * back in onActivityResult and goes to uploadHeader, which writes the new token and logo URL to
 * preferences. Request codes 7001, 7108, 7109, 7110 and 124 tie each launch to its result branch.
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

public class TuiJianInfoActivity extends com.sydara.app.client.activity.BaseActivity {

    private ImageView mImgHeader;
    private LinearLayout mViewHeader;
    private TextView mTvNickName;
    private TextView mTvRealName;
    private TextView mTvPhone;
    private TextView mTvSex;
    private TextView mTvBrithday;
    private TextView mTvAddress;
    private LinearLayout mViewSM;
    /**
     * Set only by a non-empty loadData response; bindView and uploadHeader both read it, so they
     * must run after a load has succeeded.
     */
    private UserInfo mUserInfo;

    private ImagePicker mImagePicker;
    private LinearLayout mViewPhone;
    private final List<String> permissionsList = new ArrayList<>();
    private boolean mPermissionRequested;
    /**
     * Placeholder text shown for any profile field that arrives empty.
     */
    private String mStr = "未设置";
    /**
     * Stays 0 when the launching intent has no "type" extra; only the value 2 switches to tuijian
     * mode and the tuijian title.
     */
    private int mType;
    private String mTuiJianId;
    private String mTuiJianPhone;
    /**
     * Local file path of the last picked image, set in onActivityResult and read by uploadHeader.
     */
    String mPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        SysApplication.getInstance().addActivity(this);
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new GlideImageLoader());
        mImagePicker.setMultiMode(false);
        mImagePicker.setStyle(CropImageView.Style.RECTANGLE);
        int size = DpUtil.getScreenWidth(getApplicationContext());
        // Crop frame and output are a square three quarters of the screen width; the division runs
        // first, so a width of 1080 gives 270 * 3 = 810 px.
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
                // The caller receives RESULT_OK with an intent whose data Uri is "userinfo".
                Uri datas = Uri.parse("userinfo");
                Intent intent = new Intent(null, datas);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The tuijianId extra is read only in type 2 mode, so in any other mode mTuiJianId stays
        // null.
        if(bundle!=null && bundle.containsKey("type")){
            mType = bundle.getInt("type");
            if(mType==2) {
                mTuiJianId = bundle.getString("tuijianId");
            }
        }
        if(mType==2) {
            setTitleText("推荐人资料");
        }else {
            setTitleText("个人资料");
        }

        // Both permissions are requested together in takePicture, and the order here is the order
        // they are checked there.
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

        loadData();
    }

    private void loadData() {
        showProgressDialog("正在加载数据");
        // The client is created lazily and shared with uploadHeader, so whichever runs first
        // creates it.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            // Type 2 queries the id passed in the intent; every other mode queries the signed-in
            // user's own id. The token is sent in both cases.
            if(mType==2){
                jb.put("id", mTuiJianId);
            }else {
                jb.put("id", AppContext.getUserInfo().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }

        // The request is posted even if building the JSON failed, in which case the body may lack
        // the token or id.
        mHttpClient.postData2("user/getUserBaseInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // The dialog is always cancelled; the views are bound only when data is non-empty.
                cancelProgressDialog();
                if (!TextUtils.isEmpty(data)) {
                    mUserInfo = JsonUtils.parse(data, UserInfo.class);
                    bindView();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error code 100001 gets a two-button dialog: the left button exits the whole
                // application, and the right one opens CodeLoginActivity under 7001, whose result
                // either finishes this screen or reloads.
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
                            intent.setClass(self, com.sydara.app.client.activity.CodeLoginActivity.class);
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

    private void bindView() {
        AppContext.displayHeaderImage(mImgHeader, mUserInfo.getUserLogoUrl());
        mTvNickName.setText(TextUtils.isEmpty(mUserInfo.getNickName()) ? mStr : mUserInfo.getNickName());
        String realName = mUserInfo.getRealName();
        // The phone line is filled before the real-name check, so it shows in both branches,
        // passed through PhoneUtil.hidenMiddleNum when present.
        mTvPhone.setText(TextUtils.isEmpty(mUserInfo.getPhoneName()) ? mStr : PhoneUtil.hidenMiddleNum(mUserInfo.getPhoneName()));
        if (TextUtils.isEmpty(realName)) {
            // An empty real name hides the whole mViewSM section, and sex, birthday and address
            // are left untouched.
            mViewSM.setVisibility(View.GONE);
        } else {
            mTvRealName.setText(realName);
            // Sex "1" shows 男; any other non-empty value shows 女.
            mTvSex.setText(TextUtils.isEmpty(mUserInfo.getSex()) ? mStr : (mUserInfo.getSex().equals("1") ? "男" : "女"));
            String birth;
            if(TextUtils.isEmpty(mUserInfo.getBirthday())) {
                birth = mStr;
            }else {
                // Birthday is read as a compact eight-character value and split at fixed
                // positions, so "19900215" becomes "1990-02-15"; a shorter non-empty value would
                // make substring throw.
                birth = mUserInfo.getBirthday().substring(0, 4) + "-" + mUserInfo.getBirthday().substring(4, 6) + "-" + mUserInfo.getBirthday().substring(6, 8);
            }
            mTvBrithday.setText(birth);
            mTvAddress.setText(TextUtils.isEmpty(mUserInfo.getCardAddress()) ? mStr : mUserInfo.getCardAddress());
            // The phone tap handler is attached only in this branch, where a real name exists.
            mTvPhone.setOnClickListener(this);
		}
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each case fires only for views that have this activity as their click listener.
            case R.id.view_header:
                takePicture();
                break;
            case R.id.nick_name:
                Intent intent = new Intent(this, UpdateUserInfoActivity.class);
                intent.putExtra("INTENT_ID", 0);
                startActivityForResult(intent, 7108);
                break;
            case R.id.phone: {
                // BindingPhoneActivity opens only when no phone is stored; tapping a known number
                // does nothing.
                if (TextUtils.isEmpty(mUserInfo.getPhoneName())) {
                    startActivityForResult(new Intent(this, BindingPhoneActivity.class), 7109);
                }
            }
            break;
        }
    }

    private void takePicture() {
        // Before Android 6.0 permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showImageSelectDialog();
        } else {
            //检查是否获得了权限（Android6.0运行时权限）
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||  ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //检查权限是否已经拒绝
                //如果用户勾选了“不再提示”，shouldShowRequestPermissionRationale返回false
                for(String p : permissionsList){
                    // After a request has been made, if either permission returns false here, the
                    // user is sent to the settings dialog and no request is made.
                    if(mPermissionRequested && !shouldShowRequestPermissionRationale(p)){
                        showSettingDialog();
                        return;
                    }
                }
                //这里调用requestPermissions全部权限一起申请。
                mPermissionRequested = true;
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            } else {
                //获得权限
                showImageSelectDialog();
            }
        }
    }

    private void showSettingDialog(){
        showNormalDialog("打开相机权限", "是否设置打开相机权限？", "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // SystemSettingIntent is started so the user can grant the permission there;
                // nothing is rechecked on return.
                startActivity(new SystemSettingIntent());
            }
        });
    }

    private void showImageSelectDialog() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        // The previous selection, null on first use, is handed back to the picker.
        intent.putExtra("IMAGES", images);
        startActivityForResult(intent, 7110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7001: {
                // Returning from the login screen without data closes this screen; with data it
                // reloads only if AppContext.isUserLogin is not -1.
                if (data == null) {
                    finish();
                } else {
                    if (AppContext.isUserLogin != -1) {
                        loadData();
                    }
                }
            }
            break;
            case 7108: {
                // The nickname and phone editors trigger a fresh load only when they return a
                // result intent; resultCode is not checked.
                if (data != null) {
                    loadData();
                }
            }
            break;
            case 7109:
                if (data != null) {
                    loadData();
                }
                break;
            case 7110:
                if (data != null) {
                    // Only the first picked item is used, since the picker is in single mode. The
                    // file is displayed locally before the upload finishes.
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    mPath = images.get(0).path;
                    AppContext.displayHeaderImageByFileUseGlide(mImgHeader, mPath);
                    if (!TextUtils.isEmpty(mPath)) {
                        uploadHeader();
                    }
                }
                break;
        }
        // The base class also sees every result, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadHeader() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        showProgressDialog("正在上传图片");
        mHttpClient.postUploadImg("user/updateUserLegal.html", mPath, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    // A response without a token or not parsed as JSON lands in the catch, which
                    // shows the exception message as a toast.
                    String token = new JSONObject(data).getString("token");
                    SharePreferencesUtil.saveToken(getApplicationContext(), token);
                    // This save is overwritten two lines later: mUserInfo is changed in place to
                    // carry only the new logo URL, then serialised and saved again.
                    SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);
                    UserInfo info = mUserInfo;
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
                // Same 100001 handling as in loadData, except the right button opens
                // LoginAccountActivity; its 7001 result is handled the same way.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(TuiJianInfoActivity.this);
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

    /**
     * Shared between the picker launch and its result, so a later pick starts from the previous
     * selection.
     */
    ArrayList<ImageItem> images = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Whatever verifyPermissions reports for the grant results decides between opening
                // the picker and showing the settings dialog.
                if (verifyPermissions(grantResults)) {
                    showImageSelectDialog();
                }else {
                    showSettingDialog();
                }
            }
            break;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate so the application-wide list drops this
		// finished screen.
		SysApplication.getInstance().removeActivity(this);
	}

}
