/*
 * Runs the teacher application screen. The form covers real-name verification status, an avatar,
 * four certificate slots (each an image plus a code), course categories, a region and an
 * introduction, and it loads from and posts to the server through AppHttpClient. onViewCreated
 * reads the fragment arguments to choose between a new application and an existing one. For an
 * existing one, getTeacher fills the certificate arrays, categories and address, and the review
 * status in VStatus decides which inputs stay editable. Picked images return through
 * onActivityResult, which deletes the old server image and uploads the new one into the slot
 * chosen by isImageSelectHeader and ZSTypeId. onResume checks storage permission and then rebuilds
 * the three-level region popup from the local area database, while any edit re-enables the submit
 * button that posts everything.
 */
package com.sydara.app.client.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CategorySelectActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.BaiduArea;
import com.sydara.app.client.bean.Catagory;
import com.sydara.app.client.bean.IntoInfo;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.imageloader.GlideImageLoader;
import com.sydara.app.client.util.DBUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.SystemSettingIntent;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.view.CircleImageView;
import dev.mirror.library.android.view.FlowLayout;
import dev.mirror.library.android.view.MultiLineRadioGroup;
import dev.mirror.library.android.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师入驻
 */
public class TeacherIntoFragment extends BaseFragment implements MultiLineRadioGroup.OnCheckedChangedListener {

    /**
     * Runtime permissions requested together before image picking; onViewCreated fills it with
     * camera and external storage, in that order.
     */
    private final List<String> permissionsList = new ArrayList<>();
    /**
     * Set once checkPermission has requested storage access; after that, a denial with no
     * rationale to show leads to the settings prompt instead of asking again.
     */
    private boolean isStoragePermissionAsked = false;

    //头像
    private CircleImageView mImgHeader;
    /**
     * Value returned by the avatar upload; it is sent as legalUrl, required by submit, and passed
     * to deleteImage before a replacement avatar is uploaded.
     */
    private String ImageHeader;//头像图片
    private String ImageZS;
    /**
     * Chooses where the next picked image and its upload result go: true for the avatar, false for
     * the certificate at ZSTypeId. onClick sets it before the picker opens.
     */
    private boolean isImageSelectHeader = false;
    /**
     * Local file path of the most recently picked image, read by uploadImage.
     */
    private String mPath;

    //证书图片
    private ImageView mImgZS;
    /**
     * Index of the selected certificate tab; it is used both as a position in certificateList and
     * as an index into the four certificate arrays.
     */
    private int ZSTypeId = 0;
    /**
     * Whether the verified user's detail panel is expanded; taps on view_next toggle it.
     */
    private boolean isShowUserInfo = false;
    /**
     * True only when the loaded profile reports card status "1"; submit stops at once without it.
     */
    private boolean isRZ = false;
    /**
     * Besides the listed values, "3" is also checked: bindIsIntoView treats it like "-1", and a
     * category change re-enables submit only for "3".
     */
    private String VStatus = "-1";//-1、未提交审核 1、审核成功 2、正在审核中 其他、审核失败
    private TextView mTvType;
    private FlowLayout mViewCategory;
    /**
     * Selected course categories. getTeacher fills it from venCateMap or the category picker
     * result replaces it, and submit joins it into categoryIds.
     */
    private List<Catagory> mListCategory = new ArrayList<>();//分类列表
    /**
     * Static, so shared by every instance of this fragment; onViewCreated nulls all three so that
     * loadAreaDB reads the database again for a new view.
     */
    private static List<BaiduArea> mListProvince;
    private static List<BaiduArea> mListCity;
    private static List<BaiduArea> mListDrit;
    /**
     * Current province, city and district from the wheels. When a city has no districts, the wheel
     * listeners shift them so that mAreaC holds the province and mAreaD holds the city.
     */
    private BaiduArea mAreaP;
    private BaiduArea mAreaC;
    private BaiduArea mAreaD;
    private EditText mEtCode;
    private FlowLayout mFlCertificate;
    private ImageView imgDelete;
    private TextView mTvAddress;
    /**
     * Introduction last loaded from the server; the intro watcher re-enables submit only when the
     * text differs from it, so filling in the loaded text is not counted as an edit.
     */
    private String distribute = "";
    private LinearLayout mViewNext;
    private TextView mTvRealName;
    private TextView mTvPhone;
    private TextView mTvBrithday;
    private TextView mTvRZ;
    private ImageView mImgNext;
    private EditText mEtIntro;
    private LinearLayout mViewUserInfo;
    /**
     * Profile loaded by bindRZView; its card status decides isRZ.
     */
    private UserInfo mUserInfo;
    /**
     * Application loaded by getTeacher. It stays null for a new application, and submit then
     * requires an address confirmed on the wheels.
     */
    private IntoInfo mIntoInfo;
    private InputMethodManager imm;
    //证书图片
    private String[] certificateCodes = {"", "", "", ""};
    /**
     * Image value per certificate type, in the same order as certificateCodes and certificateName:
     * personal, education, professional, other. Empty means no image, and an upload error leaves
     * null in the slot.
     */
    private String[] certificateUrl = {"", "", "", ""};
    private String[] certificateName = {"个人证书", "学历证书", "专业证书", "其他证书"};
    /**
     * Rows drawn as certificate tabs, rebuilt by bindIsIntoView; each map holds the keys type,
     * name, url and code.
     */
    private List<Map<String, String>> certificateList = new ArrayList<>();
    /**
     * Id of an existing application, taken from the INTENT_NAME argument; when set, submit sends
     * it as teacherId.
     */
    private String TeacherId;
    private TextView mTvAddressSelect;
    /**
     * Region popup, rebuilt each time loadAreaDB runs. It is null until area data has loaded, and
     * until then the address taps do nothing.
     */
    private PopupWindow mPopupWindowsArea;
    /**
     * Set by the popup's confirm button; submit then sends mAreaP, mAreaC and mAreaD instead of
     * the address in mIntoInfo.
     */
    private boolean isEditAddress = false;
    private Button mBtnSubmit;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_teacher_into;
    }

    /**
     * Finds the form views and routes their clicks to onClick, then chooses the mode from the
     * arguments. INTENT_ID "0" starts a blank application; anything else loads an existing one,
     * with the status taken from INTENT_TYPE.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 头像
        mImgHeader = (CircleImageView) view.findViewById(R.id.img_header);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //证书
        mImgZS = (ImageView) view.findViewById(R.id.img_zs);
        mTvType = (TextView) view.findViewById(R.id.tv_type);
        mViewCategory = (FlowLayout) view.findViewById(R.id.view_category);
        mTvAddress = (TextView) view.findViewById(R.id.address);
        mTvAddressSelect = (TextView) view.findViewById(R.id.tv_select_area);
        mBtnSubmit = (Button) view.findViewById(R.id.btn);

        //证书信息
        mEtCode = (EditText) view.findViewById(R.id.et_code);
        mEtIntro = (EditText) view.findViewById(R.id.intro);

        //已认证信息
        mViewNext = (LinearLayout) view.findViewById(R.id.view_next);
        mViewUserInfo = (LinearLayout) view.findViewById(R.id.view_user_info);
        mTvRealName = (TextView) view.findViewById(R.id.tv_real_name);
        mTvPhone = (TextView) view.findViewById(R.id.tv_phone);
        mTvBrithday = (TextView) view.findViewById(R.id.tv_brithday);
        mImgNext = (ImageView) view.findViewById(R.id.img_next);
        mTvRZ = (TextView) view.findViewById(R.id.tv_rz);

        //证书选择
        imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        imgDelete.setOnClickListener(this);
        mFlCertificate = (FlowLayout) view.findViewById(R.id.fl_certificate);

        mImgHeader.setOnClickListener(this);
        mImgZS.setOnClickListener(this);
        mTvType.setOnClickListener(this);
        mTvAddressSelect.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mViewCategory.setOnClickListener(this);

        // Clears the shared static region lists so the next loadAreaDB reloads them instead of
        // reusing data from an earlier view.
        mListProvince = null;
        mListCity = null;
        mListDrit = null;

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // bindIsIntoView calls setText on this same field, which fires this watcher again.
                // Comparing with the stored code ends that second pass, so only a real edit stores
                // the code, redraws the tabs and moves the cursor back to the end, where setText
                // would otherwise reset it.
                String code = certificateList.get(ZSTypeId).get("code");
                if (!code.equals(editable.toString())) {
                    certificateCodes[ZSTypeId] = editable.toString();
                    bindIsIntoView();
                    mEtCode.setSelection(editable.toString().length());
                    mBtnSubmit.setEnabled(true);
                    mBtnSubmit.setText("提交审核");
                }
            }
        });

        mEtIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compared with the loaded introduction so that bindAddress setting the same text
                // does not enable submit.
                if (!distribute.equals(editable.toString())) {
                    mBtnSubmit.setEnabled(true);
                    mBtnSubmit.setText("提交审核");
                }
            }
        });
        hideSoftInputView();
        permissionsList.add(Manifest.permission.CAMERA);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // INTENT_ID "0" means a new application: all four certificate tabs are drawn empty,
        // VStatus stays "-1", and no inputs are locked.
        if (getArguments().getString("INTENT_ID").equals("0")) {
            bindIsIntoView();
        } else {
            TeacherId = getArguments().getString("INTENT_NAME");
            VStatus = getArguments().getString("INTENT_TYPE");
            // For an existing application the button starts disabled with a status label, and
            // edits enable it again. Statuses "1" and "2" lock the inputs; any other status leaves
            // them editable.
            mBtnSubmit.setEnabled(false);
            mBtnSubmit.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            if (VStatus.equals("1")) {
                mBtnSubmit.setText("审核成功");
                initViewClickStatus(false);
            } else if (VStatus.equals("2")) {
                mBtnSubmit.setText("正在审核中");
                initViewClickStatus(false);
            } else {
                mBtnSubmit.setText("审核失败");
                initViewClickStatus(true);
            }
            getTeacher();
        }
        // Called in both modes, so the verification section loads whether or not an application
        // exists.
        bindRZView();
    }

    /**
     * Locks or unlocks every editable input and the certificate delete icon. The two EditTexts get
     * focusable as well as clickable, so when locked they take neither taps nor keyboard focus.
     */
    private void initViewClickStatus(boolean status) {
        mEtCode.setClickable(status);
        mEtCode.setFocusable(status);
        mImgHeader.setClickable(status);
        mImgZS.setClickable(status);
        mTvType.setClickable(status);
        mViewCategory.setClickable(status);
        mTvAddressSelect.setClickable(status);
        mTvAddress.setClickable(status);

        mEtIntro.setClickable(status);
        mEtIntro.setFocusable(status);
        if (status) {
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            imgDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the current user's profile to show real-name verification. Card status "1" marks the
     * user verified and fills name, phone and birthday; an empty or other status shows not
     * verified. The view_next toggle is attached only after a non-empty result arrives.
     */
    private void bindRZView() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String result, String msg, int errorCode) {
                cancelProgressDialog();
                if (!TextUtils.isEmpty(result)) {
                    mUserInfo = JsonUtils.parse(result, UserInfo.class);
                    String status = mUserInfo.getCardStatus();
                    if (TextUtils.isEmpty(status)) {
                        isRZ = false;
                        mTvRZ.setText("未认证");
                    } else {
                        if (status.equals("1")) {
                            mTvRZ.setText("已认证");
                            isRZ = true;
                            mImgNext.setImageResource(R.mipmap.ic_down_2);
                            mTvRealName.setText(mUserInfo.getRealName());
                            mTvPhone.setText(mUserInfo.getPhoneName());
                            mTvBrithday.setText(mUserInfo.getBirthday());
                        } else {
                            isRZ = false;
                            mTvRZ.setText("未认证");
                        }
                    }
                    mViewNext.setOnClickListener(TeacherIntoFragment.this);
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // 100001 offers to exit or log in again. For that error the login flag is set to -1
                // and the stored info is cleared, so onActivityResult for 7113 will ignore a later
                // result.
                if (errorCode == 100001) {
                    AppContext.isUserLogin = -1;
                    SharePreferencesUtil.deleteInfo(getActivity());
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            //退出程序
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //重新登录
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

    /**
     * Loads the existing application for TeacherId into the form state: categories from
     * venCateMap, avatar, introduction, and the four certificate codes and image values. It then
     * redraws the certificate tabs and the address, avatar, intro and category views.
     */
    private void getTeacher() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", TeacherId);
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserAuditTeacherInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String result, final String msg, int errorCode) {
                cancelProgressDialog();
                if (!TextUtils.isEmpty(result)) {
                    mIntoInfo = JsonUtils.parse(result, IntoInfo.class);
                    if (mIntoInfo != null) {
                        try {
                            //venCateMap 为 {"id":"name",...}，拆成分类列表
                            JSONObject json = new JSONObject(result);
                            String venCateMap = json.getString("venCateMap");
                            // Example: for {"12":"A","15":"B"} the three replacements leave
                            // 12:A,15:B, which splits into the entries (12, A) and (15, B).
                            venCateMap = venCateMap.replace("{", "");
                            venCateMap = venCateMap.replace("}", "");
                            venCateMap = venCateMap.replace("\"", "");
                            String[] list = venCateMap.split(",");
                            for (int i = 0; i < list.length; i++) {
                                String[] da = list[i].split(":");
                                Catagory catagory = new Catagory();
                                catagory.setCategoryId(da[0]);
                                catagory.setCategoryName(da[1]);
                                mListCategory.add(catagory);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ImageHeader = mIntoInfo.getLegalUrl();
                        distribute = mIntoInfo.getIntroduce();

                        // Nulls become empty strings so that the watcher's equals call and the
                        // isEmpty checks elsewhere treat a missing certificate as empty.
                        certificateCodes[0] = mIntoInfo.getSeniorityCode() == null ? "" : mIntoInfo.getSeniorityCode();
                        certificateCodes[1] = mIntoInfo.getSchoolCode() == null ? "" : mIntoInfo.getSchoolCode();
                        certificateCodes[2] = mIntoInfo.getProfessionalCode() == null ? "" : mIntoInfo.getProfessionalCode();
                        certificateCodes[3] = mIntoInfo.getOtherCode() == null ? "" : mIntoInfo.getOtherCode();
                        certificateUrl[0] = mIntoInfo.getSeniorityImgUrl() == null ? "" : mIntoInfo.getSeniorityImgUrl();
                        certificateUrl[1] = mIntoInfo.getSchoolImgUrl() == null ? "" : mIntoInfo.getSchoolImgUrl();
                        certificateUrl[2] = mIntoInfo.getProfessionalImgUrl() == null ? "" : mIntoInfo.getProfessionalImgUrl();
                        certificateUrl[3] = mIntoInfo.getOtherImgUrl() == null ? "" : mIntoInfo.getOtherImgUrl();
                        // Tabs are redrawn only after the arrays are filled, because
                        // bindIsIntoView reads them; bindAddress needs mIntoInfo, which is set by
                        // this point.
                        bindIsIntoView();
                        bindAddress();
                    }
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Shows the same exit or re-login dialog as bindRZView; here the login flag and
                // stored info are cleared after the dialog is shown.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            //退出程序
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //重新登录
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
                if (errorCode == 100001) {
                    AppContext.isUserLogin = -1;
                    SharePreferencesUtil.deleteInfo(getActivity());
                }
            }
        });
    }

    /**
     * Rebuilds the certificate tabs and the shared editor (image and code field) from the four
     * arrays. Status "-1" or "3" shows all four types so any of them can be filled; other statuses
     * show only types that have an image. Example: with images for types 0 and 2 under status "1",
     * the list holds two rows, at positions 0 and 1.
     */
    private void bindIsIntoView() {
        // A fresh list on every call, so rows from an earlier status or earlier edits never
        // linger.
        certificateList = new ArrayList<>();
        mFlCertificate.removeAllViews();

        int length;
        if ("-1".equals(VStatus) || "3".equals(VStatus)) {
            length = certificateName.length;
            for (int i = 0; i < length; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("type", String.valueOf(i));
                map.put("name", certificateName[i]);
                map.put("url", certificateUrl[i]);
                map.put("code", certificateCodes[i]);
                certificateList.add(map);
            }
        } else {
            length = certificateUrl.length;
            for (int i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(certificateUrl[i])) {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", String.valueOf(i));
                    map.put("name", certificateName[i]);
                    map.put("url", certificateUrl[i]);
                    map.put("code", certificateCodes[i]);
                    certificateList.add(map);
                }
            }
        }

        // One tab per row; the row at ZSTypeId gets the selected background and text colour, and
        // the rest get the plain style.
        length = certificateList.size();
        for (int i = 0; i < length; i++) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.item_teacher_into_certificate, null);
            final TextView textView = (TextView) view.findViewById(R.id.tv);
            textView.setText(certificateList.get(i).get("name"));
            mFlCertificate.addView(view);
            if (i == ZSTypeId) {
                textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_blue_s2));
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tv_blue));
            } else {
                textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_blue_s3));
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.btn_blue_enabled));
            }
            // The delete icon shows only when the selected row has an image and the status is "-1"
            // or "3". It is recomputed on each pass of the loop, with the same result every time.
            if (TextUtils.isEmpty(certificateList.get(ZSTypeId).get("url"))) {
                imgDelete.setVisibility(View.GONE);
            } else {
                if (VStatus.equals("-1") || VStatus.equals("3")) {
                    imgDelete.setVisibility(View.VISIBLE);
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
            }
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving a tab that has an image but no code is refused with a prompt, so
                    // switching tabs cannot leave an uploaded certificate without its number.
                    if (!TextUtils.isEmpty(certificateList.get(ZSTypeId).get("url")) && TextUtils.isEmpty(certificateList.get(ZSTypeId).get("code"))) {
                        showToast("请填写证书编号");
                    } else {
                        // Redrawing after the index changes moves the highlight, image and code to
                        // the new tab; setText resets the cursor, so it is placed back at the end.
                        ZSTypeId = finalI;
                        bindIsIntoView();
                        mEtCode.setSelection(certificateList.get(ZSTypeId).get("code").length());
                    }
                }
            });
        }

        // Guarded because the filtered list is empty when no type has an image under a locked
        // status.
        if (!certificateList.isEmpty()) {
            AppContext.displayImage(mImgZS, certificateList.get(ZSTypeId).get("url"));
            mEtCode.setText(certificateList.get(ZSTypeId).get("code"));
        }
    }

    /**
     * Shows the loaded application's avatar, its address as "province/city" and its introduction.
     * The area-select prompt is hidden because an address already exists, and the categories are
     * redrawn.
     */
    private void bindAddress() {
        AppContext.displayHeaderImageByGlide(mImgHeader, mIntoInfo.getLegalUrl());
        mTvAddressSelect.setVisibility(View.GONE);
        mTvAddress.setVisibility(View.VISIBLE);
        mTvAddress.setText(mIntoInfo.getProvince() + "/" + mIntoInfo.getCity());

        mEtIntro.setText(mIntoInfo.getIntroduce());
        bindCategoryView();
    }

    /**
     * Sets up the shared ImagePicker singleton for single selection with a rectangular crop, then
     * checks permissions before the picker opens.
     */
    private void startPickerImg() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        takePicture();
    }

    /**
     * Before API 23 permissions are granted at install time, so the picker opens directly. From 23
     * on, both camera and storage must be granted; otherwise request code 124 asks for them, and
     * onRequestPermissionsResult opens either the picker or the settings prompt.
     */
    private void takePicture() {
        if (Build.VERSION.SDK_INT < 23) {
            showImageSelectDialog();
        } else {
            int hasWriteContactsPermission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            int hasWriteContactsPermission2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission1 != PackageManager.PERMISSION_GRANTED || hasWriteContactsPermission2 != PackageManager.PERMISSION_GRANTED) {
                // A denial, including a permanent one, leads to system settings from
                // onRequestPermissionsResult.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                return;
            }
            showImageSelectDialog();
        }
    }

    /**
     * Offers to open system settings through SystemSettingIntent; it follows any denied request,
     * both for the camera check and for the storage check.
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
     * Request code 7110 is matched in onActivityResult.
     */
    private void showImageSelectDialog() {
        startActivityForResult(new Intent(getActivity(), ImageGridActivity.class), 7110);
    }

    /**
     * Handles the three results this fragment starts: image pick (7110), real-name verification
     * (7113) and category choice (7114). Each is acted on only when data is not null; resultCode
     * is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7110://图片选择
                if (data != null) {
                    // Only the first picked item is used, matching the single-selection mode set
                    // in startPickerImg.
                    mPath = ((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS)).get(0).path;
                    // The image currently stored for the target slot is deleted on the server
                    // before the new one is uploaded, so replacing an image does not leave the old
                    // one behind.
                    if (isImageSelectHeader) {//头像
                        if (!TextUtils.isEmpty(ImageHeader)) {
                            deleteImage(ImageHeader);
                        }
                    } else {
                        if (!TextUtils.isEmpty(certificateUrl[ZSTypeId])) {
                            deleteImage(certificateUrl[ZSTypeId]);
                        }
                    }
                    // The local file is shown as a preview at once; the slot's value changes only
                    // when uploadImage gets a response.
                    if (!TextUtils.isEmpty(mPath)) {
                        if (isImageSelectHeader) {
                            AppContext.displayHeaderImageByFileUseGlide(mImgHeader, mPath);
                        } else {
                            AppContext.displayLocImage(mImgZS, mPath);
                        }
                        uploadImage();
                    }
                }
                break;
            case 7113://实名认证
                // A session error while loading user info sets isUserLogin to -1, and then the
                // verification result is not reloaded.
                if (AppContext.isUserLogin != -1) {
                    if (data != null) {
                        bindRZView();
                    }
                }
                break;
            case 7114://分类
                if (data != null) {
                    // The picker's list replaces the current categories rather than adding to
                    // them.
                    mListCategory.clear();
                    mListCategory.addAll(data.<Catagory>getParcelableArrayListExtra("INTENT_ID"));
                    bindCategoryView();
                    if ("3".equals(VStatus)) {
                        mBtnSubmit.setEnabled(true);
                        mBtnSubmit.setText("提交审核");
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the select prompt when no category is chosen, and otherwise one chip per category.
     * Delete icons work only under status "-1"; under other statuses they are made invisible but
     * still take their space.
     */
    private void bindCategoryView() {
        int length = mListCategory.size();
        if (length == 0) {
            mTvType.setVisibility(View.VISIBLE);
            mViewCategory.setVisibility(View.GONE);
        } else {
            mTvType.setVisibility(View.GONE);
            mViewCategory.setVisibility(View.VISIBLE);
            mViewCategory.removeAllViews();
            for (int i = 0; i < mListCategory.size(); i++) {
                Catagory item = mListCategory.get(i);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.item_teacher_into_category, null);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                ImageView img = (ImageView) view.findViewById(R.id.delete);
                textView.setText(item.getCategoryName());
                if (VStatus.equals("-1")) {
                    final int finalI = i;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing by the captured index holds because the whole list is
                            // redrawn right after, which gives every chip its new index.
                            mListCategory.remove(finalI);
                            bindCategoryView();
                        }
                    });
                } else {
                    img.setVisibility(View.INVISIBLE);
                }
                mViewCategory.addView(view);
            }
        }
    }

    /**
     * Uploads the file at mPath and stores the returned value in the slot chosen by
     * isImageSelectHeader: the avatar, or certificateUrl at ZSTypeId, whose tabs are then redrawn.
     * Success enables submit. An error sets that slot to null, and error code 100001 opens the
     * exit or re-login dialog.
     */
    private void uploadImage() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        showProgressDialog("正在上传图片");
        mHttpClient.postUploadImg("user/updateImage.html", mPath, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String result, String msg, int errorCode) {
                cancelProgressDialog();
                if (isImageSelectHeader) {
                    ImageHeader = result;
                } else {
                    certificateUrl[ZSTypeId] = result;
                    bindIsIntoView();
                }
                mBtnSubmit.setEnabled(true);
                mBtnSubmit.setText("提交审核");
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (isImageSelectHeader) {
                    ImageHeader = null;
                } else {
                    certificateUrl[ZSTypeId] = null;
                }
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(getActivity());
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            //退出程序
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //重新登录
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

    /**
     * Asks the server to delete an earlier upload, using the value the upload returned. A
     * successful result is ignored; error 100001 shows the exit or re-login dialog, and other
     * errors are not reported.
     */
    private void deleteImage(String imgPath) {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("imageName", imgPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/delImage.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String result, String msg, int errorCode) {

            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(getActivity());
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            //退出程序
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            //重新登录
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Code 124 follows the camera and storage request from takePicture and opens the picker; code
     * 125 follows the storage request from checkPermission and loads the area data. Either one
     * shows the settings prompt when verifyPermissions rejects the results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124:
                if (verifyPermissions(grantResults)) {
                    showImageSelectDialog();
                } else {
                    showSettingDialog();
                }
                break;
            case 125:
                if (verifyPermissions(grantResults)) {
                    loadAreaDB();
                } else {
                    showSettingDialog();
                }
                break;
        }
    }

    /**
     * Runs on each resume, so coming back from settings or another activity checks storage
     * permission again and rebuilds the region popup.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
    }

    /**
     * If storage is not granted, the first check requests it with code 125. After that, a denial
     * with no rationale to show brings up the settings prompt instead of another request. Example:
     * the first resume requests, the user denies with don't-ask-again, and the next resume shows
     * the settings dialog.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            loadAreaDB();
        } else {
            int hasWriteStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                if (isStoragePermissionAsked && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSettingDialog();
                } else {
                    isStoragePermissionAsked = true;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 125);
                }
            } else {
                loadAreaDB();
            }
        }
    }

    /**
     * Reads provinces once per view and selects by default the first province, its first city and
     * that city's first district. When the database returns no province list, mListProvince goes
     * back to null so the next call tries again.
     */
    private void loadAreaDB() {
        if (mListProvince == null) {
            mListProvince = new ArrayList<>();
            mListCity = new ArrayList<>();
            mListDrit = new ArrayList<>();

            //读取数据库
            if (DBUtil.getProvinceList(getActivity()) == null) {
                // Returning here skips building the popup, so on a first load mPopupWindowsArea
                // stays null and the address taps do nothing.
                mListProvince = null;
                return;
            }
            mListProvince = DBUtil.getProvinceList(getActivity());
            mListCity = DBUtil.getCityList(getActivity(), mListProvince.get(0).getCode());
            mListDrit = DBUtil.getDistrictList(getActivity(), mListCity.get(0).getCode());
            mAreaP = mListProvince.get(0);
            mAreaC = mListCity.get(0);
            mAreaD = mListDrit.get(0);
        }
        // Runs even when the lists already exist, so each call makes a new popup from the current
        // lists and selections.
        initAddressWheelViewPopupWindows();
    }

    /**
     * Builds the full-screen region popup with three wheels (province, city, district), each a
     * third of the screen wide and 100dp tall. Picking a province reloads the cities and
     * districts, and picking a city reloads the districts. The wheels write their choices into
     * mAreaP, mAreaC and mAreaD, which the confirm button displays and submit later sends.
     */
    private void initAddressWheelViewPopupWindows() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.view_poup_address, null);
        LinearLayout viewNo = (LinearLayout) view.findViewById(R.id.view_no);
        viewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindowsArea.dismiss();
            }
        });
        final WheelView wheelView1 = (WheelView) view.findViewById(R.id.wheelview1);
        final WheelView wheelView2 = (WheelView) view.findViewById(R.id.wheelview2);
        final WheelView wheelView3 = (WheelView) view.findViewById(R.id.wheelview3);
        Button button = (Button) view.findViewById(R.id.ok);
        // Confirming writes "province/city/district" into the address text, enables submit and
        // sets isEditAddress so that submit uses the wheel selection.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvAddress.setVisibility(View.VISIBLE);
                mTvAddress.setText(mAreaP.getArea_name() + "/" + mAreaC.getArea_name() + "/" + mAreaD.getArea_name());
                mTvAddressSelect.setVisibility(View.GONE);
                mPopupWindowsArea.dismiss();
                mBtnSubmit.setEnabled(true);
                isEditAddress = true;
                mBtnSubmit.setText("提交审核");
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpUtil.getScreenWidth(getActivity()) / 3, DpUtil.dip2px(getActivity(), 100));
        wheelView1.setLayoutParams(params);
        wheelView2.setLayoutParams(params);
        wheelView3.setLayoutParams(params);

        List<String> data = new ArrayList<String>();
        for (BaiduArea item : mListProvince) {
            data.add(item.getArea_name());
        }
        wheelView1.setItems(data);
        wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                // The wheel reports an index one higher than the list position, so subtracting 1
                // maps index 1 to the first province.
                mAreaP = mListProvince.get(selectedIndex - 1);
                mListCity.clear();
                mListCity.addAll(DBUtil.getCityList(getActivity(), mAreaP.getCode()));
                List<String> data = new ArrayList<>();
                for (BaiduArea item2 : mListCity) {
                    data.add(item2.getArea_name());
                }
                wheelView2.setItems(data);
                wheelView2.setSeletion(0);
                // Resets to the first city and its districts so that the three selections stay
                // consistent with the new province.
                mAreaC = mListCity.get(0);

                mListDrit.clear();
                mListDrit.addAll(DBUtil.getDistrictList(getActivity(), mListCity.get(0).getCode()));
                // When the first city has no districts, the levels move up one step. Example:
                // province P with city C and no districts submits P as both province and city, and
                // C's code as regionCode.
                if (mListDrit.isEmpty()) {
                    mAreaD = mAreaC;
                    mAreaC = mAreaP;
                } else {
                    mAreaD = mListDrit.get(0);
                }
                data = new ArrayList<>();
                for (BaiduArea item3 : mListDrit) {
                    data.add(item3.getArea_name());
                }
                wheelView3.setItems(data);
                wheelView3.setSeletion(0);
            }
        });

        data = new ArrayList<String>();
        for (BaiduArea item : mListCity) {
            data.add(item.getArea_name());
        }
        wheelView2.setItems(data);
        wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                // Same index offset and same shift of levels as the province wheel, but only the
                // district list is reloaded.
                mAreaC = mListCity.get(selectedIndex - 1);
                mListDrit.clear();
                mListDrit.addAll(DBUtil.getDistrictList(getActivity(), mAreaC.getCode()));
                if (mListDrit.isEmpty()) {
                    mAreaD = mAreaC;
                    mAreaC = mAreaP;
                } else {
                    mAreaD = mListDrit.get(0);
                }
                List<String> data = new ArrayList<>();
                for (BaiduArea item3 : mListDrit) {
                    data.add(item3.getArea_name());
                }
                wheelView3.setItems(data);
                wheelView3.setSeletion(0);
            }
        });

        data = new ArrayList<String>();
        for (BaiduArea item : mListDrit) {
            data.add(item.getArea_name());
        }
        wheelView3.setItems(data);
        wheelView3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                mAreaD = mListDrit.get(selectedIndex - 1);
            }
        });

        // Focusable and outside-touchable with a background, so a tap outside or the back key can
        // close it; the touch interceptor returns false, so it consumes no touch.
        mPopupWindowsArea = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);// 创建PopupWindow实例
        mPopupWindowsArea.setTouchable(true);
        mPopupWindowsArea.setOutsideTouchable(true);
        mPopupWindowsArea.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mPopupWindowsArea.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_transparent2));
        mPopupWindowsArea.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindowsArea.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Validates and posts the application. Only a missing real-name verification, code, avatar,
     * introduction, category or address stops it. The certificate image and per-type code checks only show
     * a message.
     */
    private void submit() {
        if (!isRZ) {
            showToast("您还没实名认证");
            return;
        }
        // a counts empty certificate images. Example: with images for types 1 and 3 only, a ends
        // at 2 and no prompt appears; the prompt appears only when all four are empty.
        int i, a = 0;
        for (i = 0; i < certificateUrl.length; i++) {
            if (TextUtils.isEmpty(certificateUrl[i])) {
                a++;
            }
        }
        if (a == certificateUrl.length) {
            showToast("请上传证书图片！");
        }

        String toast = "请填写%s证书编号";
        String name = "";
        // Each type with an image but no code gets its own prompt naming that type, so one call
        // can show several prompts.
        for (i = 0; i < certificateUrl.length; i++) {
            if ((!TextUtils.isEmpty(certificateUrl[i])) && (TextUtils.isEmpty(certificateCodes[i]))) {
                switch (i) {
                    case 0:
                        name = "个人资格证书";
                        break;
                    case 1:
                        name = "学历证书";
                        break;
                    case 2:
                        name = "专业证书";
                        break;
                    case 3:
                        name = "其他证书";
                        break;
                }
                showToast(String.format(toast, name));
            }
        }
        // Only the code in the visible field is required here; onClick has already copied it into
        // certificateCodes for the selected tab.
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请填入证书号码");
            return;
        }
        if (TextUtils.isEmpty(ImageHeader)) {
            showToast("请上传用户头像");
            return;
        }
        String intro = mEtIntro.getText().toString();
        if (TextUtils.isEmpty(intro)) {
            showToast("请输入您的个人简介");
            return;
        }
        if (mListCategory.isEmpty()) {
            showToast("请选择课程分类");
            return;
        }
        // An address counts as set when the wheels were confirmed or an existing application
        // supplied one.
        if (!isEditAddress && mIntoInfo == null) {
            showToast("请选择所在地区");
            return;
        }
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        showProgressDialog("正在提交数据");
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            if (!TextUtils.isEmpty(TeacherId)) {
                jb.put("teacherId", TeacherId);
            }

            jb.put("seniorityImgUrl", certificateUrl[0]);
            jb.put("seniorityCode", certificateCodes[0]);
            jb.put("schoolImgUrl", certificateUrl[1]);
            jb.put("schoolCode", certificateCodes[1]);
            jb.put("professionalImgUrl", certificateUrl[2]);
            jb.put("professionalCode", certificateCodes[2]);
            jb.put("otherImgUrl", certificateUrl[3]);
            jb.put("otherCode", certificateCodes[3]);
            jb.put("legalUrl", ImageHeader);
            // Category ids are joined with commas; for ids 12 and 15 the value is "12,15".
            String id = null;
            for (i = 0; i < mListCategory.size(); i++) {
                Catagory item = mListCategory.get(i);
                if (TextUtils.isEmpty(id)) {
                    id = item.getCategoryId();
                } else {
                    id = id + "," + item.getCategoryId();
                }
            }
            jb.put("categoryIds", id);
            // A confirmed wheel selection takes priority over the loaded address. For the
            // district, only its code is sent.
            if (isEditAddress) {
                jb.put("province", mAreaP.getArea_name());
                jb.put("provinceCode", mAreaP.getArea_code());
                jb.put("city", mAreaC.getArea_name());
                jb.put("cityCode", mAreaC.getArea_code());
                jb.put("regionCode", mAreaD.getArea_code());
            } else {
                jb.put("province", mIntoInfo.getProvince());
                jb.put("provinceCode", mIntoInfo.getProvinceCode());
                jb.put("city", mIntoInfo.getCity());
                jb.put("cityCode", mIntoInfo.getCityCode());
                jb.put("regionCode", mIntoInfo.getRegionCode());
            }
            jb.put("introduce", intro);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A server response shows the server's message and closes the activity; an error shows the
        // message and keeps the form open.
        mHttpClient.postData2("user/saveUserTeacherInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String result, final String msg, int errorCode) {
                cancelProgressDialog();
                showToast(msg);
                getActivity().finish();
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                showToast(msg);
            }
        });
    }

    /**
     * One click handler for all the form views registered in onViewCreated; the base class handler
     * runs first.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_header:
                // The flag set here tells onActivityResult and uploadImage which slot the picked
                // image belongs to.
                isImageSelectHeader = true;
                startPickerImg();
                break;
            case R.id.img_zs:
                isImageSelectHeader = false;
                startPickerImg();
                break;
            case R.id.tv_type:
                startActivityForResult(new Intent(getActivity(), CategorySelectActivity.class), 7114);
                break;
            case R.id.tv_select_area:
                // The popup is null until the area data has loaded, so taps before then do
                // nothing; after that, each tap toggles it.
                if (mPopupWindowsArea != null) {
                    if (mPopupWindowsArea.isShowing()) {
                        mPopupWindowsArea.dismiss();
                    } else {
                        mPopupWindowsArea.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.address:
                if (mPopupWindowsArea != null) {
                    if (mPopupWindowsArea.isShowing()) {
                        mPopupWindowsArea.dismiss();
                    } else {
                        mPopupWindowsArea.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.btn:
                // Copies the visible code into its slot before validation so that the payload
                // carries the current text.
                certificateCodes[ZSTypeId] = mEtCode.getText().toString();
                submit();
                break;
            case R.id.view_category:
                startActivityForResult(new Intent(getActivity(), CategorySelectActivity.class), 7114);
                break;
            case R.id.img_delete:
                // Deletes the server copy, empties the code and image for the selected type, and
                // redraws the tabs so the type shows no image.
                deleteImage(certificateUrl[ZSTypeId]);
                certificateCodes[ZSTypeId] = "";
                certificateUrl[ZSTypeId] = "";
                bindIsIntoView();

                mBtnSubmit.setEnabled(true);
                mBtnSubmit.setText("提交审核");
                break;
            case R.id.view_next:
                // The detail panel toggles only for a verified user.
                if (isRZ) {
                    isShowUserInfo = !isShowUserInfo;
                    if (isShowUserInfo) {
                        mImgNext.setImageResource(R.mipmap.ic_up_2);
                        mViewUserInfo.setVisibility(View.VISIBLE);
                    } else {
                        mViewUserInfo.setVisibility(View.GONE);
                        mImgNext.setImageResource(R.mipmap.ic_down_2);
                    }
                }
                break;
        }
    }

    /**
     * Switching through a MultiLineRadioGroup is refused with a prompt while the current slot has
     * no code; otherwise the index moves and that slot's code fills the field. The image shown
     * afterwards belongs to whichever index is selected at the end.
     */
    @Override
    public void onItemChecked(MultiLineRadioGroup group, int index, boolean isChecked) {
        if (TextUtils.isEmpty(certificateCodes[ZSTypeId])) {
            showToast("请输入证书编号");
        } else {
            ZSTypeId = index;
            mEtCode.setText(certificateCodes[ZSTypeId]);
        }
        AppContext.displayImage(mImgZS, certificateUrl[ZSTypeId]);
    }

}
