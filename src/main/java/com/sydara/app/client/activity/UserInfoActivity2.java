/*
 * Shows a profile fetched from "user/getUserInfo.html", either the signed-in user's own or, when
 * the "type" extra is 2, a recommender's, and binds it into the text views. Each response is
 * stored through SharePreferencesUtil and parsed into mUserInfo, which bindView and the click
 * handlers then read, so they rely on a load having succeeded first. Taps on the nickname, phone,
 * header and logout open an editor, a phone-binding screen, a permission flow or a logout
 * confirmation. Results from those screens come back through onActivityResult and trigger a
 * reload. Leaving through the back icon or through logout returns RESULT_OK with a data Uri of
 * "userinfo" or "logout", so the caller can tell the two apart.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.message.UTrack;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.imageloader.GlideImageLoader;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.SystemSettingIntent;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity2 extends BaseActivity {

    private Button mLogoutBut;
    private LinearLayout mViewPhone;
    private LinearLayout mViewHeader;
    private TextView mTvNickName;
    private TextView mTvPhone;
    private TextView mTvRealName;
    private TextView mTvSex;
    private TextView mTvBrithday;
    private TextView mTvAddress;
    private LinearLayout mViewSM;
    private ImageView mImgHeader;

    private int mType;      //页面类型
    private String mTuiJianId;  //推荐者id
    private String mTuiJianPhone;  //推荐者手机号码

    /**
     * Placeholder text shown in place of any profile field that comes back empty.
     */
    private String mStr = "请先实名认证";

    String mPath;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info2);
        SysApplication.getInstance().addActivity(this);
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        mImgBack = (ImageView) findViewById(R.id.left_icon);
        mImgBack.setImageResource(R.mipmap.ic_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Uri string is the only data the caller gets back; logout sends "logout" the
                // same way.
                Uri datas = Uri.parse("userinfo");
                Intent intent = new Intent(null, datas);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // mType stays 0 when the extra is missing, and only the value 2 reads a target id, so
        // every other value shows the signed-in user.
        if (bundle != null && bundle.containsKey("type")) {
            mType = bundle.getInt("type");
            if (mType == 2) {
                mTuiJianId = bundle.getString("tuijianId");
            }
        }

        if (mType == 2) {
            setTitleText("推荐人资料");
        } else
            setTitleText("个人资料");
        // The request and the rationale check in takePicture both walk this list, so adding a
        // permission here makes it part of both.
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
        mLogoutBut = (Button) findViewById(R.id.logout);
        mLogoutBut.setOnClickListener(this);
        mViewPhone.setOnClickListener(this);
        mViewHeader.setOnClickListener(this);
        mTvNickName.setOnClickListener(this);
        loadData();
    }

    /**
     * Builds the request from the stored token plus an id, which is the recommender's id for type
     * 2 and the signed-in user's id otherwise. It creates mHttpClient on first use and reuses it
     * after that. It runs on create and again after the login, nickname or phone screens return.
     */
    private void loadData() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            if (mType == 2)
                jb.put("id", mTuiJianId);
            else
                jb.put("id", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                if (!TextUtils.isEmpty(data)) {
                    //保存用户信息
                    if (mType != 2)
                        SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);
                    // mUserInfo is replaced only here, and bindView runs only after it is set, so
                    // the views never read a stale or null object on this path.
                    mUserInfo=JsonUtils.parse(data, UserInfo.class);
                    //更新界面
                    bindView();
                }
                cancelProgressDialog();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // For error code 100001, a dialog offers two choices. The left button exits every
                // registered activity through SysApplication. The right button opens
                // CodeLoginActivity with request 7001, and its result is handled in
                // onActivityResult. Any other error code only shows a toast, and the progress
                // dialog is closed in both cases.
                if (errorCode == 100001) {
                    UpdateDialog dialog=  AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent,7001);
                        }
                    });
                    dialog.show();
                } else
                    showToast(msg);
                cancelProgressDialog();
            }
        });
    }

    /**
     * Needs mUserInfo to be non-null. When the real name is empty, the whole mViewSM block is
     * hidden and the phone view gets no click listener. The phone is tappable only in the else
     * branch.
     */
    private void bindView() {
        AppContext.displayHeaderImage(mImgHeader,mUserInfo.getUserLogoUrl());
        mTvNickName.setText(TextUtils.isEmpty(mUserInfo.getNickName()) ? mStr:mUserInfo.getNickName());
        String realName = mUserInfo.getRealName();
        mTvPhone.setText(TextUtils.isEmpty(mUserInfo.getPhoneName())?mStr:PhoneUtil.hidenMiddleNum(mUserInfo.getPhoneName()));
        if (TextUtils.isEmpty(realName))
            mViewSM.setVisibility(View.GONE);
        else {
            mTvRealName.setText(realName);
            // Sex "1" shows 男, any other non-empty value shows 女, and an empty value shows the
            // placeholder.
            mTvSex.setText(TextUtils.isEmpty(mUserInfo.getSex()) ? mStr :( mUserInfo.getSex().equals("1") ? "男" : "女"));
            String birth = "";
            if (TextUtils.isEmpty(mUserInfo.getBirthday()))
                birth = mStr;
            else
                birth = mUserInfo.getBirthday().substring(0, 4) + "-" + mUserInfo.getBirthday().substring(4, 6) + "-" + mUserInfo.getBirthday().substring(6, 8);
            mTvBrithday.setText(birth);
            mTvAddress.setText(TextUtils.isEmpty(mUserInfo.getCardAddress()) ? mStr : mUserInfo.getCardAddress());
            mTvPhone.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.logout:
                // Nothing changes until the user confirms; declining leaves the session as it was.
                showNormalDialog("退出登录",
                        "确认退出登录?",
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //移除默认的别名
                                AppContext.mPushAgent.removeAlias(AppContext.getUserInfo().getUserId(), "yanbaba", new UTrack.ICallBack() {
                                    @Override
                                    public void onMessage(boolean b, String s) {
                                    }
                                });
                                SharePreferencesUtil.deleteInfo(UserInfoActivity2.this);
                                // Setting isUserLogin to -1 is what onActivityResult checks for
                                // request 7001 before it reloads, so a logged-out session is never
                                // reloaded.
                                AppContext.isUserLogin = -1;
                                Uri datas = Uri.parse("logout");
                                Intent intent = new Intent(null, datas);
                                setResult(RESULT_OK, intent);
                                // Playback is stopped only when the static service exists, and
                                // PLAY_AUDIO_STATUS is reset to 0 together with it.
                                if(AudioActivity.musicService!=null) {
                                    AudioActivity.musicService.stopMusic();
                                    ConstansStr.PLAY_AUDIO_STATUS=0;
                                }
                                AppContext.logoutHuanXin();
                                finish();
                            }
                        });
                break;
            case R.id.nick_name:
                // Opens the editor with INTENT_ID 0 under request 7108; a non-null result reloads
                // the profile.
                Intent intent = new Intent(this,UpdateUserInfoActivity.class);
                intent.putExtra("INTENT_ID",0);
                startActivityForResult(intent,7108);
                break;
            case R.id.phone:
                // Only a missing phone number leads to the binding screen; tapping a phone number
                // that is already set does nothing.
                if(TextUtils.isEmpty(mUserInfo.getPhoneName())){
                    Intent intent1 = new Intent(this, BindingPhoneActivity.class);
                    startActivityForResult(intent1,7109);
                }
                break;
            case R.id.view_header:
                takePicture();
                break;
        }

    }

    private void takePicture() {
        // Below API 23 permissions are granted at install time, so the picker is shown without any
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showImageSelectDialog();
            return;
        }
        int checkCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int checkFilePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkCameraPermission != PackageManager.PERMISSION_GRANTED || checkFilePermission != PackageManager.PERMISSION_GRANTED) {
            // Once asked, any missing permission without a rationale sends the user to the system settings
            for (String p : permissionsList) {
                if (mPermissionsRequested && ContextCompat.checkSelfPermission(getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED
                        && !shouldShowRequestPermissionRationale(p)) {
                    showSettingDialog();
                    return;
                }
            }
            // Request code 124 is the one matched in onRequestPermissionsResult.
            mPermissionsRequested = true;
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
        } else {
            showImageSelectDialog();
        }
    }

    private void showSettingDialog() {
        showNormalDialog("打开相机权限",
                "是否设置打开相机权限？",
                "设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the user to the system settings, where the permissions can be
                        // granted by hand.
                        startActivity(new SystemSettingIntent());
                    }
                });
    }

    private void showImageSelectDialog() {
        startActivityForResult(new Intent(this, ImageGridActivity.class), 7110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 7001 is the login screen opened from the 100001 dialogs. A null result closes this
            // screen; otherwise the profile is reloaded only while the user is still logged in.
            case 7001:
                if(data==null)
                    finish();
                else{
                    if (AppContext.isUserLogin != -1) {
                        loadData();
                    }
                }
                break;
            case 7108:
                if(data!=null)
                    //重新调取数据
                    loadData();
                break;
            case 7109:
                if(data!=null)
                    //重新调取数据
                    loadData();
                break;
            case 7110:
                if(data!=null){
                    mPath = ((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS)).get(0).path;
                    AppContext.displayHeaderImageByFileUseGlide(mImgHeader, mPath);
                    if (!TextUtils.isEmpty(mPath))
                        uploadHeader();
                }
                break;
        }
        // The base class sees every result after the local handling, including request codes not
        // matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the image file at mPath.
     */
    private void uploadHeader() {
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        showProgressDialog("正在上传图片");
        mHttpClient.postUploadImg("user/updateUserLegal.html", mPath, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    //更新token
                    String token = new JSONObject(data).getString("token");
                    // The response carries a new token, which is stored before anything else is
                    // read from it.
                    SharePreferencesUtil.saveToken(getApplicationContext(), token);
                    SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);
                    // info is the same object as mUserInfo when a profile is loaded, so setting the
                    // logo URL updates the field too; otherwise the response itself is used. The
                    // second saveUserInfo call overwrites the raw response stored just before with
                    // the profile plus the new logo.
                    UserInfo info=mUserInfo!=null?mUserInfo:JsonUtils.parse(data,UserInfo.class);
                    info.setUserLogoUrl(JsonUtils.parse(data,UserInfo.class).getUserLogoUrl());
                    String objectStr=JsonUtils.beanToString(info,UserInfo.class);
                    SharePreferencesUtil.saveUserInfo(getApplicationContext(),objectStr);
                    AppContext.displayHeaderImage(mImgHeader,info.getUserLogoUrl());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getLocalizedMessage());
                }
                cancelProgressDialog();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Handles error code 100001 the same way as loadData, except the right button
                // opens LoginAccountActivity. Its request code 7001 goes through the same
                // onActivityResult branch.
                if (errorCode == 100001) {
                    UpdateDialog dialog=  AppContext.initDialog(UserInfoActivity2.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, LoginAccountActivity.class);
                            startActivityForResult(intent,7001);
                        }
                    });
                    dialog.show();
                } else
                    showToast(msg);
                cancelProgressDialog();
            }
        });
    }

    /**
     * Filled in onCreate before any click can reach takePicture.
     */
    private final List<String> permissionsList = new ArrayList<String>();

    private boolean mPermissionsRequested;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124:
                // When verifyPermissions accepts the grant results the picker opens; otherwise the
                // user is offered the settings screen.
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
        // Pairs with addActivity in onCreate.
        SysApplication.getInstance().removeActivity(this);
    }

}
