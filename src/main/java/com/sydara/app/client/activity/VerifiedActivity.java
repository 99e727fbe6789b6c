/*
 * Runs identity verification: on open it asks the server for the user's saved ID-card record, and
 * if one exists it fills a read-only form, shows both card photos and hides the submit button.
 * Otherwise it enables the two photo areas so the user can pick the front, then the back image
 * through ImagePicker. Picking the back photo uploads both for recognition, and the reply
 * pre-fills the form. Submitting checks the fields, uploads both images with the form values,
 * stores the reply and finishes with RESULT_OK. mFilePath (front at index 0, back at 1) and
 * file_position carry state between the tap handlers and onActivityResult.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.CardInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.imageloader.GlideImageLoader;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.SystemSettingIntent;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedActivity extends BaseActivity {

    private ImageView mImg1, mImg2;
    private Button mBtn;
    private EditText mEtName, mEtAddress, mEtNo, mEtEndTime, mEtStartTime;
    private LinearLayout mView1, mView2, mViewSex;
    private ImagePicker mImagePicker;
    /**
     * Filled only in the no-record branch of getUserCardInfo, so takePicture's permission loop and
     * request see an empty list unless that branch has run.
     */
    private final List<String> permissionsList = new ArrayList<String>();
    private boolean mPermissionsRequested = false;
    /**
     * Index 0 is the front photo and index 1 the back; getIDByImgs and submit both need at least
     * two entries and send only the first two.
     */
    private List<String> mFilePath = new ArrayList<>();
    private int file_position = 0;// 选择的是身份证正面还是反面
    /**
     * Last picker result, handed back to the picker as the "IMAGES" extra so it can show the
     * previous selection.
     */
    private ArrayList<ImageItem> images = null;
    private RadioGroup mRG;
    private RadioButton mRb1, mRb2;
    /**
     * Record returned by getUserCardInfo; its non-empty cardSex is what marks the user as already
     * verified.
     */
    private CardInfo mCardInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verified);
        // Paired with removeActivity in onDestroy so the application-wide list only holds live
        // screens.
        SysApplication.getInstance().addActivity(this);

        setBack();
        setTitleText("实名认证");

        initImagePicker();
        mView1 = (LinearLayout) findViewById(R.id.view1);
        mView2 = (LinearLayout) findViewById(R.id.view2);
        mViewSex = (LinearLayout) findViewById(R.id.view_sex);
        mImg1 = (ImageView) findViewById(R.id.img1);
        mImg2 = (ImageView) findViewById(R.id.img2);
        mBtn = (Button) findViewById(R.id.btn);
        mEtName = (EditText) findViewById(R.id.name);
        mEtAddress = (EditText) findViewById(R.id.address);
        mEtNo = (EditText) findViewById(R.id.no);
        mEtStartTime = (EditText) findViewById(R.id.start_time);
        mEtEndTime = (EditText) findViewById(R.id.end_time);
        mRG = (RadioGroup) findViewById(R.id.rg);
        mRb1 = (RadioButton) findViewById(R.id.rb1);
        mRb2 = (RadioButton) findViewById(R.id.rb2);
        // Default sex choice before any server data arrives; later responses may override it.
        mRb1.setChecked(true);


        // Only the button is wired here; view1 and view2 get click listeners later, and only when
        // the server has no record, so verified users cannot start a new photo pick.
        mBtn.setOnClickListener(this);
        getUserCardInfo();
    }

    //获取用户实名信息
    private void getUserCardInfo() {
        // mHttpClient is created lazily; every request method repeats this check so any of them
        // can safely be the first to run.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();

        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", AppContext.getUserInfo().getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getUserIDCard.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                mCardInfo = JsonUtils.parse(data, CardInfo.class);
                // A non-empty cardSex is taken to mean a record already exists, which switches the
                // whole screen into display-only mode.
                if (!TextUtils.isEmpty(mCardInfo.getCardSex())) {
                    mEtName.setText(mCardInfo.getRealName());
                    mEtNo.setText(mCardInfo.getCardNumber());
                    mEtAddress.setText(mCardInfo.getCardAddress());
                    String birthStart = mCardInfo.getCardStartDate();
                    // Turns a compact date into a dashed one, e.g. "20150301" becomes
                    // "2015-03-01"; the string must have at least 8 characters or substring
                    // throws.
                    birthStart = birthStart.substring(0, 4) + "-" + birthStart.substring(4, 6) + "-" + birthStart.substring(6, 8);
                    mEtStartTime.setText(birthStart);

                    String birthEnd = mCardInfo.getCardEndDate();
                    birthEnd = birthEnd.substring(0, 4) + "-" + birthEnd.substring(4, 6) + "-" + birthEnd.substring(6, 8);
                    mEtEndTime.setText(birthEnd);

                    String sex = mCardInfo.getCardSex();
                    mViewSex.setVisibility(View.VISIBLE);
                    // "2" checks rb2 and hides rb1, and any other value checks rb1 and hides rb2,
                    // so only the stored sex stays visible.
                    if (sex.equals("2")) {
                        mRb2.setChecked(true);
                        mRb1.setVisibility(View.GONE);
                    } else {
                        mRb1.setChecked(true);
                        mRb2.setVisibility(View.GONE);

                    }
                    AppContext.displayImage(mImg1, mCardInfo.getCardImgUrl());
                    AppContext.displayImage(mImg2, mCardInfo.getCardSideImgUrl());
                    // Removing the key listeners stops keyboard input, leaving the displayed
                    // record uneditable.
                    mEtStartTime.setKeyListener(null);
                    mEtAddress.setKeyListener(null);
                    mEtName.setKeyListener(null);
                    mEtEndTime.setKeyListener(null);
                    mEtNo.setKeyListener(null);
                    mBtn.setVisibility(View.GONE);

                } else {
                    // No record yet: enable both photo areas and queue the two permissions that
                    // takePicture will check before opening the picker.
                    mView1.setOnClickListener(VerifiedActivity.this);
                    mView2.setOnClickListener(VerifiedActivity.this);
                    permissionsList.add(Manifest.permission.CAMERA);
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            // Errors show the server message; the form stays empty and the photo areas stay
            // without click listeners.
            @Override
            public void onError(String msg, int errorCode) {
                showToast(msg);
            }

        });

    }


    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings apply wherever it is used next.
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        mImagePicker.setMultiMode(false);
        mImagePicker.setStyle(CropImageView.Style.CIRCLE);
        //保存文件的高宽
        int size = DpUtil.getScreenWidth(getApplicationContext());

        // Divides before multiplying, e.g. a 1080-pixel screen gives 1080 / 4 * 3 = 810; integer
        // division drops any remainder first.
        size = size / 4 * 3;
        mImagePicker.setFocusWidth(size);   //裁剪框的宽度。单位像素
        mImagePicker.setFocusHeight(size);  //裁剪框的高度。单位像素
        mImagePicker.setOutPutX(size);      //保存文件的宽度。单位像素
        mImagePicker.setOutPutY(size);      //保存文件的高度。单位像素

        mImagePicker.setCrop(false);        //不进行裁剪
    }

    /**
     * Uploads the front and back photos to the recognition endpoint and copies the recognized
     * fields into the form, which the user can still edit before submitting.
     */
    private void getIDByImgs() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());

        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        // Guards against starting recognition with fewer than two photos.
        if (mFilePath.size() < 2) {
            showToast("请选择图片");
        } else {
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                imgs.add(mFilePath.get(i));
            }
            showProgressDialog("正在提交数据");
            mHttpClient.postUploadImgs("user/recogUserIDCard.html", jb, imgs, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // Hidden on every success reply, before the data is parsed.
                    cancelProgressDialog();

                    if (TextUtils.isEmpty(data)) {
                        showToast("未获取到身份信息");
                    } else {
                        try {
                            // getString throws when a key is missing, so parsing stops at the
                            // first absent field; fields set before it keep their new values and
                            // the exception message is shown.
                            JSONObject jb = new JSONObject(data);
                            String address = jb.getString("cardAddress");
                            mEtAddress.setText(address);
                            String name = jb.getString("realName");
                            mEtName.setText(name);
                            String startTime = jb.getString("cardStartDate");
                            mEtStartTime.setText(startTime);
                            String endTime = jb.getString("cardEndDate");
                            mEtEndTime.setText(endTime);
                            String sex = jb.getString("cardSex");
                            // Here "1" checks rb1 and "0" checks rb2; any other value leaves the
                            // current choice unchanged.
                            if (sex.equals("1")) {
                                mRb1.setChecked(true);
                            } else if (sex.equals("0")) {
                                mRb2.setChecked(true);
                            }
                            String no = jb.getString("cardNumber");
                            mEtNo.setText(no);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(e.getLocalizedMessage());
                        }
                    }

                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Error code 100001 shows a dialog whose left button calls
                    // SysApplication.exit() and whose right button opens LoginAccountActivity with
                    // request code 7001; any other error just shows the server message.
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(VerifiedActivity.this);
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
                    // Runs after either branch, so the spinner is hidden whatever the error.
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
                submit();
                break;
            case R.id.view1:
                // Front photo goes into slot 0 of mFilePath.
                file_position = 0;
                takePicture();
                break;
            case R.id.view2:
                // The back photo can only be picked after a front photo exists, which keeps slot 0
                // for the front.
                if (mFilePath.isEmpty()) {
                    showToast("请选上传正面图");
                } else {
                    file_position = 1;
                    takePicture();
                }

                break;
        }
    }

    private void submit() {
        String name = mEtName.getText().toString().trim();
        String endtime = mEtEndTime.getText().toString();
        String startTime = mEtStartTime.getText().toString();
        String no = mEtNo.getText().toString();
        String address = mEtAddress.getText().toString();
        // Fields are checked in order and only the first missing one is reported; only the name is
        // trimmed, so whitespace-only values pass the other checks.
        if (TextUtils.isEmpty(name)) {
            showToast("请填写真实姓名");
        } else if ((TextUtils.isEmpty(endtime) || TextUtils.isEmpty(startTime))) {
            showToast("请填写正确有效期");
        } else if (TextUtils.isEmpty(no)) {
            showToast("请填写身份证号码");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请填写住址");
        } else if (mFilePath.size() < 2) {
            showToast("请选择图片");
        } else {
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                imgs.add(mFilePath.get(i));
            }
            if (mHttpClient == null) {
                mHttpClient = new AppHttpClient();
            }
            JSONObject jb = new JSONObject();
            try {
                jb.put("realName", name);
                jb.put("cardNumber", no);
                jb.put("cardAddress", address);
                jb.put("token", AppContext.getUserToken());
                // Dates are sent exactly as shown in the fields, either typed or filled by
                // recognition.
                jb.put("cardStartDateStr", startTime);
                jb.put("cardEndDateStr", endtime);
                jb.put("id", AppContext.getUserInfo().getUserId());

            } catch (JSONException e) {
                e.printStackTrace();
                cancelProgressDialog();
            }
            showProgressDialog("正在提交数据");
            mHttpClient.postUploadImgs("user/updateUserIDCard.html", jb, imgs, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // Success path: hide the spinner, show the server message, then store the raw
                    // reply string for later reads.
                    cancelProgressDialog();
                    showToast(msg);
                    SharePreferencesUtil.saveCardInfo(getApplicationContext(), data);
                    //存放返回结果的
                    Uri datas = Uri.parse("实名认证");
                    //创建一个intent
                    Intent intent = new Intent(null, datas);
                    // Returns RESULT_OK with an intent whose data Uri holds the fixed page label,
                    // so the caller can tell the verification finished.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Same session handling as in getIDByImgs: code 100001 gives the exit-or-login
                    // dialog, other errors show the message.
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(VerifiedActivity.this);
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

    }

    private void takePicture() {
        // Before Android M, permissions are granted at install time, so the picker opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showImageSelectDialog();
        } else {
            // Both camera and storage must be granted; if either is missing the picker is not
            // opened on this tap.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 有权限不再提示时引导用户去设置页
                for (String p : permissionsList) {
                    // After an earlier request, if any missing permission has no rationale to
                    // show, the settings dialog is shown instead of a request and the loop stops.
                    if (mPermissionsRequested && ContextCompat.checkSelfPermission(getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED
                            && !shouldShowRequestPermissionRationale(p)) {
                        showSettingDialog();
                        return;
                    }
                }
                // Asks for the permissions with request code 124 and returns; the picker opens on
                // a later tap once both checks pass.
                mPermissionsRequested = true;
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                return;
            } else {
                showImageSelectDialog();
            }
        }
    }


    private void showSettingDialog() {
        showNormalDialog("打开相机权限", "是否设置打开相机权限？", "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system settings screen through SystemSettingIntent.
                startActivity(new SystemSettingIntent());
            }
        });
    }

    private void showImageSelectDialog() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("IMAGES", images);
        // Request code 7110 matches the case in onActivityResult that stores the picked image.
        startActivityForResult(intent, 7110);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7110://图片选择的结果
                // data is null when the picker returns nothing, and then mFilePath stays
                // unchanged.
                if (data != null) {
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // Multi mode is off, so only the first returned item is used.
                    String path = images.get(0).path;

                    // Picking the front again replaces slot 0 rather than adding, so the front
                    // path never moves.
                    if (file_position == 0) {
                        if (mFilePath.isEmpty()) {
                            mFilePath.add(path);
                        } else {
                            mFilePath.set(0, path);
                        }
                        AppContext.displayImage(mImg1, path);
                    } else {
                        // With only the front stored, add(1, path) makes the list [front, back],
                        // size 2, and recognition starts at once; picking the back again inserts
                        // at index 1 and shifts the older back to index 2, and only the first two
                        // entries are sent.
                        AppContext.displayImage(mImg2, path);
                        if (mFilePath.isEmpty()) {
                            mFilePath.add(path);

                        } else {
                            mFilePath.add(1, path);
                            getIDByImgs();
                        }
                    }
                }

                break;


        }
        // Passed to the superclass for every request code, including ones this switch does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity that onCreate registered, so SysApplication holds no finished
        // screens.
        SysApplication.getInstance().removeActivity(this);
    }
}
