/*
 * Runs a vendor application form: it collects a logo, a licence image, text details, course
 * categories and a region, then posts them for review. The fragment arguments choose between a
 * blank form and an existing application, which getVender loads. The loaded values are kept as
 * snapshots, and the text watchers compare each edit against them to re-enable submitting.
 * Pictures go through ImagePicker after camera and storage permission, are uploaded, and the
 * server's image name replaces the old one, which is deleted first. On every resume the storage
 * permission check leads to loadAreaDB, which builds the region popup that feeds submit.
 */
package com.sydara.app.client.fragment;

import android.Manifest;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.sydara.app.client.bean.IntoVenderInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.imageloader.GlideImageLoader;
import com.sydara.app.client.util.DBUtil;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.SystemSettingIntent;
import com.sydara.app.client.util.VerifiedUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.view.CircleImageView;
import dev.mirror.library.android.view.FlowLayout;
import dev.mirror.library.android.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself to setOnClickListener for each tappable view, so the base class must
 * be a View.OnClickListener. Taps are routed through onClick below.
 */
public class VenderIntoFragment extends BaseFragment {


    /**
     * The category placeholder text, the button that opens the region picker, and the text that
     * shows the chosen region, in that order.
     */
    private TextView mTvType, mTvAddressSelect, mTvAddress;

    private EditText mEtIntro, mEtIntro2, mEtComName, mEtCode, mEtApplicantName, mEtApplicanPhone, mEtVenderName;
    private Button mBtn;
    private CircleImageView mImgHeader;
    private ImageView mImgZZ;
    private FlowLayout mViewCategory;
    /**
     * Holds the camera permission and then the storage permission. These are requested together
     * under code 124 when an image is picked.
     */
    private final List<String> permissionsList = new ArrayList<>();
    /**
     * Set after the first camera or storage request, so that a later refusal without rationale
     * opens the settings prompt instead of asking again.
     */
    private boolean isCameraPermissionAsked = false;
    private boolean isStoragePermissionAsked = false;
    /**
     * Set in onClick just before the picker opens. onActivityResult and both upload callbacks read
     * it to decide whether a result belongs to the logo or to the licence image. The callbacks run
     * asynchronously, so they see the value current at callback time.
     */
    private boolean isImageSelectHeader = false;
    /**
     * Filled from the server's venCateMap or from the category screen, and shown as chips. It must
     * not be empty to submit, and it is sent as comma-joined ids.
     */
    private List<Catagory> mListCategory = new ArrayList<>();

    /**
     * Server-side names of the uploaded logo and licence images, returned by uploadImage. Both
     * must be non-empty for submit to proceed, and the previous name is deleted on the server
     * before a replacement upload.
     */
    private String ImageHeader, ImageZZ;

    private String VenderId;

    /**
     * Stays "0" for a new application. Otherwise it comes from the arguments, where "1", "2" and
     * "3" each set a button label. Only "0" lets category chips be removed.
     */
    private String VStatus = "0";

    /**
     * Non-null only after getVender succeeds. submit then falls back to its stored region when no
     * region was picked in the popup.
     */
    private IntoVenderInfo mIntoInfo;


    /**
     * Local file path of the last picked image, shown as a preview and uploaded by uploadImage.
     */
    private String mPath;

    /**
     * Snapshots of the loaded application, empty until getVender fills them. Each text watcher
     * compares against one of them, so on a new form any non-empty typing enables the button.
     */
    private String venderName = "";
    private String venderDis = "";
    private String venderDisShort = "";
    private String companyName = "";
    private String companyCode = "";
    private String personName = "";
    private String personPhone = "";


    @Override
    public int setLayoutId() {
        return R.layout.fragment_vender_into;
    }

    /**
     * 省
     */
    private static List<BaiduArea> mListProvince;
    /**
     * Current province choice. It defaults to the first province in loadAreaDB and changes with
     * the first wheel.
     */
    private BaiduArea mAreaP;

    /**
     * 市
     */
    private static List<BaiduArea> mListCity;
    /**
     * Current city choice. When the chosen city has no districts, the wheel listeners move the
     * province here and the city into mAreaD.
     */
    private BaiduArea mAreaC;

    /**
     * 县
     */
    private static List<BaiduArea> mListDrit;
    /**
     * Current district choice, or the city when the city has no districts. Its area code is sent
     * as regionCode.
     */
    private BaiduArea mAreaD;

    /**
     * Binds the views, registers clicks, and fills the permission list. It then uses the arguments
     * to decide whether to show a blank form or lock and load an existing application. Last, it
     * installs one text watcher per editable field.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImgHeader = (CircleImageView) view.findViewById(R.id.img_header);
        mImgZZ = (ImageView) view.findViewById(R.id.img_zz);
        mTvType = (TextView) view.findViewById(R.id.tv_type);
        mEtIntro = (EditText) view.findViewById(R.id.intro);
        mEtIntro2 = (EditText) view.findViewById(R.id.et_intro2);
        mEtComName = (EditText) view.findViewById(R.id.com_name);
        mEtCode = (EditText) view.findViewById(R.id.et_code);
        mEtApplicantName = (EditText) view.findViewById(R.id.applicant_name);
        mEtApplicanPhone = (EditText) view.findViewById(R.id.phone_);
        mTvAddressSelect = (TextView) view.findViewById(R.id.tv_select_area);
        mViewCategory = (FlowLayout) view.findViewById(R.id.view_category);
        mTvAddress = (TextView) view.findViewById(R.id.address);
        mEtVenderName = (EditText) view.findViewById(R.id.vender_name_);
        mBtn = (Button) view.findViewById(R.id.btn);
        hideSoftInputView();

        mImgHeader.setOnClickListener(this);
        mImgZZ.setOnClickListener(this);
        mTvType.setOnClickListener(this);
        mTvAddressSelect.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mViewCategory.setOnClickListener(this);


        permissionsList.add(Manifest.permission.CAMERA);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


        // The region lists are static, so clearing them makes loadAreaDB query the database again
        // for this instance instead of reusing lists left by an earlier one.
        mListProvince = null;
        mListCity = null;
        mListDrit = null;

        // The arguments must hold INTENT_ID; a missing bundle or key throws here. The value "0"
        // means a first application, and any other value means an existing one.
        if (getArguments().getString("INTENT_ID").equals("0")) {
            //true，表示初次进入，false表示处于审核期re_audit
            mBtn.setEnabled(true);
        } else {
            VenderId = getArguments().getString("INTENT_NAME"); //当前传值使用的是INTENT_NAME
            // The review status of the existing application. An empty value skips both the label
            // change and the server load below.
            VStatus = getArguments().getString("INTENT_TYPE");
            mBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            if (!TextUtils.isEmpty(VStatus)) {
                if (VStatus.equals("1")) {
                    mBtn.setEnabled(false);
                    // Status "1" disables the button and makes every input unclickable and
                    // unfocusable.
                    initViewClickStatus(false);
                    mBtn.setText("审核成功");
                } else if (VStatus.equals("2")) {
                    mBtn.setText("正在审核中");
                    mBtn.setEnabled(false);
                    initViewClickStatus(false);
                } else if (VStatus.equals("3")) {
                    mBtn.setText("审核失败");
                    // Status "3" keeps the inputs editable but disables the button until an edit,
                    // an image upload, a category choice or a region choice enables it again.
                    initViewClickStatus(true);
                    mBtn.setEnabled(false);
                }
                // Loads the saved application only when a status was passed.
                getVender();
            }
        }

        // Any text that differs from the loaded snapshot relabels and enables the button. The
        // setText calls in bindIsIntoView run after the snapshots are set, so loading alone leaves
        // the button as the status set it.
        mEtVenderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!venderName.equals(s.toString())) {
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                }
            }
        });

        mEtApplicanPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!personPhone.equals(s.toString())) {
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                }
            }
        });

        mEtApplicantName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!personName.equals(s.toString())) {
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                }
            }
        });

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!companyCode.equals(s.toString())) {
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                }
            }
        });

        mEtComName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!companyName.equals(s.toString())) {
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                }
            }
        });

        mEtIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!venderDis.equals(s.toString())) {
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                }
            }
        });

        // This field is compared with venderDisShort, which holds the server's userRemark and is
        // sent back as remark.
        mEtIntro2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!venderDisShort.equals(s.toString())) {
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Toggles input on the form. EditTexts also lose or regain focusability, so false blocks
     * typing. The image views, the category views and the address text only change clickability.
     */
    private void initViewClickStatus(boolean bool) {
        mImgHeader.setClickable(bool);
        mEtVenderName.setClickable(bool);
        mEtVenderName.setFocusable(bool);
        mTvType.setClickable(bool);
        mViewCategory.setClickable(bool);
        mEtIntro.setClickable(bool);
        mEtIntro.setFocusable(bool);
        mEtIntro2.setClickable(bool);
        mEtIntro2.setFocusable(bool);
        mEtComName.setClickable(bool);
        mEtComName.setFocusable(bool);
        mImgZZ.setClickable(bool);
        mEtCode.setClickable(bool);
        mEtCode.setFocusable(bool);
        mEtApplicantName.setClickable(bool);
        mEtApplicantName.setFocusable(bool);
        mEtApplicanPhone.setClickable(bool);
        mEtApplicanPhone.setFocusable(bool);
        mTvAddressSelect.setClickable(bool);
        mTvAddressSelect.setFocusable(bool);
        mTvAddress.setClickable(bool);
    }

    /**
     * Posts the token and the application id. On success it fills mIntoInfo, the category list and
     * the snapshots, then binds them into the views.
     */
    private void getVender() {
        showProgressDialog("正在加载数据");
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("id", VenderId);
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
        mHttpClient.postData2("user/getUserAuditVenderInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                if (!TextUtils.isEmpty(data)) {
                    // The response is read twice: once into IntoVenderInfo, and once as raw JSON
                    // for the category map.
                    mIntoInfo = JsonUtils.parse(data, IntoVenderInfo.class);
                    if (mIntoInfo != null) {
                        try {
                            JSONObject jb = new JSONObject(data);
                            // Turns the category map into Catagory items by stripping braces and
                            // quotes, then splitting on commas and colons. For example,
                            // {"12":"Art","15":"Math"} becomes "12:Art,15:Math", which gives ids
                            // 12 and 15. Ids and names must therefore contain no comma, colon,
                            // brace or quote. Items are appended without clearing the list.
                            String category = jb.getString("venCateMap");
                            category = category.replace("{", "");
                            category = category.replace("}", "");
                            category = category.replace("\"", "");
                            String[] list = category.split(",");
                            for (int i = 0; i < list.length; i++) {
                                String data1 = list[i];
                                String[] da = data1.split(":");
                                Catagory mCategory = new Catagory();
                                mCategory.setCategoryId(da[0]);
                                mCategory.setCategoryName(da[1]);
                                mListCategory.add(mCategory);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The snapshots are assigned before bindIsIntoView on purpose, so the
                        // watchers fired by its setText calls find equal text.
                        ImageHeader = mIntoInfo.getVenderLogoUrl();
                        ImageZZ = mIntoInfo.getBusinessLicenseUrl();
                        venderName = mIntoInfo.getVenderName();
                        venderDis = mIntoInfo.getVenderRemark();
                        venderDisShort = mIntoInfo.getUserRemark();

                        companyName = mIntoInfo.getCompanyName();
                        companyCode = mIntoInfo.getBusinessLicenseCode();

                        personName = mIntoInfo.getProposerName();
                        personPhone = mIntoInfo.getProposerPhone();

                        bindIsIntoView();
                    }
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Code 100001 opens a dialog: the left choice exits the app, and the right one
                // opens CodeLoginActivity under code 7001. The switch in onActivityResult does not
                // handle 7001.
                if (errorCode == 100001) {//未登录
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
                // Also clears the stored login flag and the saved preferences for code 100001.
                if (errorCode == 100001) {
                    //用户登录状态失效
                    AppContext.isUserLogin = -1;
                    SharePreferencesUtil.deleteInfo(getActivity());
                }
            }
        });

    }

    /**
     * Copies the loaded application into the form. It swaps the region selector for the address
     * text, which shows only "province/city", and then rebuilds the category chips.
     */
    private void bindIsIntoView() {
        AppContext.displayHeaderImageByGlide(mImgHeader, mIntoInfo.getVenderLogoUrl());
        mEtVenderName.setText(mIntoInfo.getVenderName());
        mEtIntro.setText(mIntoInfo.getVenderRemark());

        mEtIntro2.setText(mIntoInfo.getUserRemark());
        mEtComName.setText(mIntoInfo.getCompanyName());
        AppContext.displayImage(mImgZZ, mIntoInfo.getBusinessLicenseUrl());
        mEtCode.setText(mIntoInfo.getBusinessLicenseCode());
        mEtApplicantName.setText(mIntoInfo.getProposerName());
        mEtApplicanPhone.setText(mIntoInfo.getProposerPhone());
        mTvAddressSelect.setVisibility(View.GONE);
        mTvAddress.setVisibility(View.VISIBLE);
        // mTvAddress keeps its click listener, so tapping it reopens the region popup once that
        // popup exists.
        mTvAddress.setText(mIntoInfo.getProvince() + "/" + mIntoInfo.getCity());

        bindCategoryView();
    }

    /**
     * Configures the shared ImagePicker for one image with a rectangular crop, then goes through
     * the permission flow before opening the grid.
     */
    private void startPickerImg() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        takePicture();
    }

    /**
     * Runtime permissions exist only from API 23. Below that the grid opens at once; from 23 on,
     * both camera and storage must be granted first.
     */
    private void takePicture() {
        if (Build.VERSION.SDK_INT < 23) {
            showImageSelectDialog();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                for (String p : permissionsList) {
                    // Once asked, if any permission will no longer show a rationale, the user is
                    // sent to system settings instead of getting a request dialog.
                    if (isCameraPermissionAsked && !shouldShowRequestPermissionRationale(p)) {
                        showSettingDialog();
                        return;
                    }
                }
                // Marks that a request has been made before sending it under code 124.
                // onRequestPermissionsResult handles the answer.
                isCameraPermissionAsked = true;
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            } else {
                showImageSelectDialog();
            }
        }
    }

    /**
     * Shared by the camera and storage denial paths. Confirming opens system settings through
     * SystemSettingIntent.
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
     * Opens the picker grid under code 7110, which onActivityResult handles.
     */
    private void showImageSelectDialog() {
        startActivityForResult(new Intent(getActivity(), ImageGridActivity.class), 7110);
    }

    /**
     * Handles two request codes: 7110 for a picked image and 7114 for chosen categories.
     * resultCode is not checked, so only a null Intent skips the work.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7110:
                if (data != null) {
                    // Single-select mode is set in startPickerImg, so the first item of the
                    // returned list is the chosen image.
                    mPath = ((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS)).get(0).path;
                    if (isImageSelectHeader) {
                        // Removes the previous server image for the slot being replaced. The old
                        // name stays in the field until the upload callback overwrites or clears
                        // it.
                        if (!TextUtils.isEmpty(ImageHeader)) {
                            deleteImage(ImageHeader);
                        }
                    } else {
                        if (!TextUtils.isEmpty(ImageZZ)) {
                            deleteImage(ImageZZ);
                        }
                    }
                    // Shows the local file as a preview right away, then uploads it. The slot's
                    // name is set only when the server replies.
                    if (!TextUtils.isEmpty(mPath)) {
                        if (isImageSelectHeader)
                            AppContext.displayHeaderImageByFileUseGlide(mImgHeader, mPath);
                        else
                            AppContext.displayLocImage(mImgZZ, mPath);
                        uploadImage();
                    }
                }
                break;
            case 7114:
                if (data != null) {
                    mListCategory.clear();
                    // Replaces the whole category list with the parcelables returned under
                    // INTENT_ID, then enables submitting.
                    mListCategory.addAll(data.getParcelableArrayListExtra("INTENT_ID"));
                    mBtn.setText("提交审核");
                    mBtn.setEnabled(true);
                    bindCategoryView();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 绑定select数据
     */
    private void bindCategoryView() {
        // An empty list shows the placeholder text. Otherwise the chips are rebuilt from scratch
        // on every call, so earlier views never linger.
        int listSize = mListCategory.size();
        if (listSize == 0) {
            mTvType.setVisibility(View.VISIBLE);
            mViewCategory.setVisibility(View.GONE);
        } else {
            mTvType.setVisibility(View.GONE);
            mViewCategory.setVisibility(View.VISIBLE);
            mViewCategory.removeAllViews();
            for (int i = 0; i < mListCategory.size(); i++) {
                Catagory item = mListCategory.get(i);
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_teacher_into_category, null);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                ImageView img = (ImageView) view.findViewById(R.id.delete);
                textView.setText(item.getCategoryName());

                // A delete icon works only for a new application. It removes by the captured index
                // and then rebuilds, which realigns the indices. For example, deleting B at index
                // 1 from [A,B,C] leaves [A,C], and C is rebound at index 1. For other statuses the
                // icon is hidden but keeps its space.
                if (VStatus.equals("0")) {
                    final int finalI = i;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * Uploads the file at mPath. The returned data string becomes ImageHeader or ImageZZ according
     * to isImageSelectHeader, and submitting is enabled.
     */
    private void uploadImage() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        showProgressDialog("正在上传图片");
        mHttpClient.postUploadImg("user/updateImage.html", mPath, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                if (isImageSelectHeader) {
                    ImageHeader = data;
                } else {
                    ImageZZ = data;
                }
                mBtn.setText("提交审核");
                mBtn.setEnabled(true);
            }

            @Override
            public void onError(String msg, int errorCode) {
                // A failed upload clears the slot's name, so submit asks for the image again even
                // though the local preview is still shown.
                if (isImageSelectHeader) {
                    ImageHeader = null;
                } else {
                    ImageZZ = null;
                }
                if (errorCode == 100001) {//未登录
                    UpdateDialog dialog = AppContext.initDialog(getActivity());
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

    /**
     * Asks the server to delete an image by name. Success is ignored, and among errors only code
     * 100001 gets a response: the login dialog. Other errors pass silently.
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
            public void onResult(String data, String msg, int errorCode) {
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 100001) {//未登录
                    UpdateDialog dialog = AppContext.initDialog(getActivity());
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
                }
            }
        });
    }

    /**
     * Code 124 comes from the image flow and leads to the picker. Code 125 comes from
     * checkPermission and leads to loadAreaDB. Any refusal opens the settings prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124://相机拍照权限
                if (verifyPermissions(grantResults)) {
                    showImageSelectDialog();
                } else {
                    showSettingDialog();
                }
                break;
            case 125://文件读写权限
                if (verifyPermissions(grantResults)) {
                    loadAreaDB();
                } else {
                    showSettingDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the region popup is rebuilt each time the fragment comes back,
        // once storage access is granted.
        checkPermission();

    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Each pass ends in loadAreaDB, the settings prompt, or a storage request whose answer
        // arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            //低于6.0的手机自动检测
            loadAreaDB();
        } else {
            //检测读写权限
            int hasWriteStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // Once asked and without a rationale, the user is sent to settings. Otherwise
                // storage access is requested with code 125, which leads to loadAreaDB.
                if (isStoragePermissionAsked && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSettingDialog();
                } else {
                    isStoragePermissionAsked = true;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            125);
                }
            } else {
                loadAreaDB();
            }
        }
    }

    /**
     * Loads the region lists once per instance, since onViewCreated nulls them. By default it
     * picks the first province, its first city and that city's first district. The popup is
     * rebuilt on every call.
     */
    private void loadAreaDB() {
        if (mListProvince == null) {
            mListProvince = new ArrayList<>();
            mListCity = new ArrayList<>();
            mListDrit = new ArrayList<>();

            // If the province list is missing, the lists are left null and no popup is built.
            // mPopupWindowsArea then stays null and region taps do nothing until a later resume
            // succeeds.
            if (DBUtil.getProvinceList(getActivity()) == null) {
                mListProvince = null;
                return;
            }
            mListProvince = DBUtil.getProvinceList(getActivity());
            // Assumes the first province has at least one city and that city at least one
            // district; get(0) on an empty list throws.
            mListCity = DBUtil.getCityList(getActivity(), mListProvince.get(0).getCode());
            mListDrit = DBUtil.getDistrictList(getActivity(), mListCity.get(0).getCode());
            //默认选择第一个
            mAreaP = mListProvince.get(0);
            mAreaC = mListCity.get(0);
            mAreaD = mListDrit.get(0);
        }
        initAddressWheelViewPopupWindows();
    }

    /**
     * 选择地址窗体
     */
    private PopupWindow mPopupWindowsArea;

    /**
     * Builds the region popup from the current lists with three chained wheels for province, city
     * and district. It does not show the popup; onClick does that.
     */
    private void initAddressWheelViewPopupWindows() {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.view_poup_address, null);

        LinearLayout viewNo = (LinearLayout) popupView.findViewById(R.id.view_no);
        viewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowsArea.dismiss();
            }
        });

        final WheelView wheelView1 = (WheelView) popupView.findViewById(R.id.wheelview1);
        final WheelView wheelView2 = (WheelView) popupView.findViewById(R.id.wheelview2);
        final WheelView wheelView3 = (WheelView) popupView.findViewById(R.id.wheelview3);
        Button button = (Button) popupView.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the popup marks the region as edited, so submit sends the picked
                // codes. It shows "province/city/district" and enables submitting.
                mTvAddress.setVisibility(View.VISIBLE);
                isEditAddress = true;
                mTvAddress.setText(mAreaP.getArea_name() + "/" + mAreaC.getArea_name() + "/" + mAreaD.getArea_name());
                mTvAddressSelect.setVisibility(View.GONE);

                mPopupWindowsArea.dismiss();
                mBtn.setEnabled(true);
                mBtn.setText("提交审核");
            }
        });
        // Each wheel gets one third of the screen width and a height of 100dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpUtil.getScreenWidth(getActivity()) / 3,
                DpUtil.dip2px(getActivity(), 100));
        wheelView1.setLayoutParams(params);
        wheelView2.setLayoutParams(params);
        wheelView3.setLayoutParams(params);

        List<String> data1 = new ArrayList<>();
        for (BaiduArea item : mListProvince) {
            data1.add(item.getArea_name());
        }
        wheelView1.setItems(data1);
        wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                super.onSelected(position, item);
                // The listener's position is one more than the list index, so position 1 selects
                // the first province. It then reloads cities and selects the first one, and
                // reloads that city's districts.
                mAreaP = mListProvince.get(position - 1);
                mListCity.clear();
                mListCity.addAll(DBUtil.getCityList(getActivity(), mAreaP.getCode()));
                List<String> data1 = new ArrayList<String>();
                for (BaiduArea item1 : mListCity) {
                    data1.add(item1.getArea_name());
                }
                wheelView2.setItems(data1);

                wheelView2.setSeletion(0);
                mAreaC = mListCity.get(0);
                mListDrit.clear();
                mListDrit.addAll(DBUtil.getDistrictList(getActivity(), mListCity.get(0).getCode()));

                // When a city has no districts, the levels shift: mAreaD takes the city and mAreaC
                // takes the province. For example, with province P and city C, confirming shows
                // "P/P/C", and submit sends P as both province and city and C's code as
                // regionCode.
                if (mListDrit.isEmpty()) {
                    mAreaD = mAreaC;
                    mAreaC = mAreaP;
                } else {
                    mAreaD = mListDrit.get(0);
                }
                List<String> data2 = new ArrayList<>();
                for (BaiduArea item12 : mListDrit) {
                    data2.add(item12.getArea_name());
                }
                wheelView3.setItems(data2);
                wheelView3.setSeletion(0);

            }
        });
        List<String> data2 = new ArrayList<>();
        for (BaiduArea item : mListCity) {
            data2.add(item.getArea_name());
        }
        wheelView2.setItems(data2);
        wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                super.onSelected(position, item);
                // mListCity and mListDrit are changed in place with clear and addAll, so every
                // wheel listener reads the same current contents.
                mAreaC = mListCity.get(position - 1);

                mListDrit.clear();
                mListDrit.addAll(DBUtil.getDistrictList(getActivity(), mAreaC.getCode()));
                if (mListDrit.isEmpty()) {
                    mAreaD = mAreaC;
                    mAreaC = mAreaP;
                } else {
                    mAreaD = mListDrit.get(0);
                }
                List<String> data1 = new ArrayList<String>();
                for (BaiduArea item1 : mListDrit) {
                    data1.add(item1.getArea_name());
                }
                wheelView3.setItems(data1);
                wheelView3.setSeletion(0);
            }
        });

        List<String> data3 = new ArrayList<>();
        for (BaiduArea item : mListDrit) {
            data3.add(item.getArea_name());
        }
        wheelView3.setItems(data3);
        wheelView3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                super.onSelected(position, item);
                // The same position-minus-one mapping picks the district.
                mAreaD = mListDrit.get(position - 1);
            }
        });

        // A full-screen, focusable popup. Because the touch interceptor returns false, touches are
        // not consumed there and reach the popup's own views.
        mPopupWindowsArea = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindowsArea.setTouchable(true);
        mPopupWindowsArea.setOutsideTouchable(true);
        mPopupWindowsArea.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        mPopupWindowsArea.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_transparent2));

        // 设置好参数之后再show
        mPopupWindowsArea.setAnimationStyle(R.style.AnimPopupSearch);

        mPopupWindowsArea.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * The address text and the selector both toggle the region popup, and do nothing while it is
     * null. The two image views set isImageSelectHeader before picking. Both category views open
     * CategorySelectActivity under code 7114.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.address:
                if (mPopupWindowsArea != null) {
                    if (mPopupWindowsArea.isShowing()) {
                        mPopupWindowsArea.dismiss();
                    } else {
                        mPopupWindowsArea.showAtLocation(v, Gravity.BOTTOM, 0, 0);  //需要指定Gravity
                    }
                }
                break;
            case R.id.btn:
                submit();
                break;
            case R.id.img_header:
                isImageSelectHeader = true;
                startPickerImg();
                break;
            case R.id.img_zz:
                isImageSelectHeader = false;
                startPickerImg();
                break;
            case R.id.tv_select_area:
                if (mPopupWindowsArea != null) {
                    if (mPopupWindowsArea.isShowing()) {
                        mPopupWindowsArea.dismiss();
                    } else {
                        mPopupWindowsArea.showAtLocation(v, Gravity.BOTTOM, 0, 0);  //需要指定Gravity
                    }
                }
                break;
            case R.id.tv_type:
                startActivityForResult(new Intent(getActivity(), CategorySelectActivity.class),
                        7114);
                break;
            case R.id.view_category:
                startActivityForResult(new Intent(getActivity(), CategorySelectActivity.class),
                        7114);
                break;

            default:
                break;
        }
    }

    /**
     * Becomes true only when the region popup is confirmed. submit then sends the popup's choice
     * instead of mIntoInfo's stored region.
     */
    private boolean isEditAddress;

    /**
     * Checks the fields in a fixed order: images, licence code, both descriptions, categories,
     * names, phone, region. The first failure shows a toast and returns. On success it posts the
     * whole form, using AppContext.getUserInfo(), which must be non-null.
     */
    private void submit() {
        if (TextUtils.isEmpty(ImageHeader)) {
            showToast("请上传机构头像！");
            return;
        }
        if (TextUtils.isEmpty(ImageZZ)) {
            showToast("请上传执照图片！");
            return;
        }
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入营业执照");
            return;
        }
        // The licence code must pass VerifiedUtil.isValidEntpCode, not just be non-empty.
        if (!VerifiedUtil.isValidEntpCode(code)) {
            showToast("请输入正确的营业执照");
            return;
        }
        String intro = mEtIntro.getText().toString();
        if (TextUtils.isEmpty(intro)) {
            showToast("请输入机构概述");
            return;
        }
        String intro2 = mEtIntro2.getText().toString();
        if (TextUtils.isEmpty(intro2)) {
            showToast("请输入机构一句话描述");
            return;
        }
        if (mListCategory.isEmpty()) {
            showToast("请选择课程分类");
            return;
        }
        String comName = mEtComName.getText().toString();
        if (TextUtils.isEmpty(comName)) {
            showToast("请输入公司名称");
            return;
        }
        String venderName = mEtVenderName.getText().toString();
        if (TextUtils.isEmpty(venderName)) {
            showToast("请输入机构名称");
            return;
        }
        String aName = mEtApplicantName.getText().toString();
        if (TextUtils.isEmpty(aName)) {
            showToast("请输入申请人姓名");
            return;
        }
        String aPhone = mEtApplicanPhone.getText().toString();
        if (TextUtils.isEmpty(aPhone)) {
            showToast("请输入申请人手机号码");
            return;
        }

        // A region is required unless an existing application was loaded, whose stored region is
        // then reused.
        if (!isEditAddress && mIntoInfo == null) {
            showToast("请选择所在地区");
            return;
        }

        showProgressDialog("正在上传数据");
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            jb.put("venderName", venderName);
            jb.put("companyName", comName);
            jb.put("venderLogoUrl", ImageHeader);
            jb.put("businessLicenseUrl", ImageZZ);
            jb.put("businessLicenseCode", code);
            jb.put("proposerName", aName);
            jb.put("proposerPhone", aPhone);
            jb.put("venderRemark", intro);
            jb.put("remark", intro2);
            // busStatus is always sent as 1.
            jb.put("busStatus", 1);

            // Joins the category ids with commas; for example, ids 12 and 15 give "12,15".
            String categoryIds = null;
            for (int i = 0; i < mListCategory.size(); i++) {
                Catagory item = mListCategory.get(i);
                if (TextUtils.isEmpty(categoryIds))
                    categoryIds = item.getCategoryId();
                else
                    categoryIds += ("," + item.getCategoryId());
            }

            jb.put("categoryIds", categoryIds);

            // Picked regions send getArea_code values, while the database lookups above use
            // getCode.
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

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success it shows the server's message and finishes the host activity. On error the
        // form stays filled so it can be submitted again.
        mHttpClient.postData2("user/saveUserVenderInfo.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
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
}
