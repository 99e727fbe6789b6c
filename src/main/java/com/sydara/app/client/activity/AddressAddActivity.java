/*
 * Lets the user create a new shipping address or edit or delete an existing one, then posts it to
 * the server and returns a result to the calling screen. onCreate reads INTENT_ID: zero means a
 * new address, anything else means edit mode, where the passed Address fills the form and a delete
 * icon appears. Picking an area needs the write-storage permission: checkPermission gates
 * loadAreaDB, which fills the static province, city and district lists from DBUtil and then builds
 * a three-wheel popup. The popup's confirm button copies the chosen areas into the string fields
 * that submit sends. submit and deleteAddress both end with finish() and RESULT_OK on success.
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
import android.view.Gravity;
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
import android.widget.ToggleButton;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Address;
import com.sydara.app.client.bean.BaiduArea;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.DBUtil;
import com.sydara.app.client.util.SystemSettingIntent;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址activity
 */
public class AddressAddActivity extends BaseActivity {
    /**
     * Zero means a new address and any other value switches onCreate into edit mode, but submit
     * only adds the address id when the value is exactly 1.
     */
    private int mEditType = 0;
    private boolean isEditAddress = false;
    private Button mBtnSubmit;
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtAddress;
    private Address mAddress;
    private TextView mTvSelectArea;
    /**
     * Current wheel selection for province, city and district; the popup's confirm button copies
     * their names and codes into the string fields below.
     */
    private BaiduArea mAreaP, mAreaC, mAreaD;
    private ToggleButton mTBtn;
    private PopupWindow mPopupWindowsArea;
    private InputMethodManager imm;
    /**
     * These are the values submit sends; they start empty for a new address and are filled from
     * the passed Address in edit mode or by the popup's confirm button.
     */
    private String name = "", phone = "", province = "", provinceCode = "", city = "", cityCode = "", area = "", areaCode = "", address = "";
    /**
     * Builds the area label, for example province "A", city "B", district "C" gives "A/B/C".
     */
    private String format = "%s/%s/%s";
    /**
     * Coordinates stay "0.0" for a new address and are only replaced from the Address being
     * edited; submit sends them as strings.
     */
    private String lat = "0.0";
    private String lng = "0.0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        SysApplication.getInstance().addActivity(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mImgBack = (ImageView) findViewById(R.id.left_icon);
        mImgBack.setImageResource(R.mipmap.ic_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button always reports RESULT_OK with the fixed Uri "address", even when
                // nothing was saved.
                Uri datas = Uri.parse("address");
                Intent intent = new Intent(null, datas);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        if (getIntent() != null) {
            setTitleText("新增地址");
            mEditType = getIntent().getIntExtra("INTENT_ID", 0);
        }
        mEtName = (EditText) findViewById(R.id.name);
        mEtPhone = (EditText) findViewById(R.id.phone);
        mTvSelectArea = (TextView) findViewById(R.id.select_area);
        mEtAddress = (EditText) findViewById(R.id.details);
        mBtnSubmit = (Button) findViewById(R.id.submit);
        mTBtn = (ToggleButton) findViewById(R.id.toggle);
        if (mEditType != 0) {
            setTitleText("编辑地址");
            setRightIcon(R.mipmap.ic_delete_gray);
            // In edit mode the Address parcelable under INTENT_NAME must be present, because every
            // field below is read from it.
            mAddress = getIntent().getParcelableExtra("INTENT_NAME");
            province = mAddress.getProvince();
            provinceCode = mAddress.getProvinceCode();
            city = mAddress.getCity();
            cityCode = mAddress.getCityCode();
            area = mAddress.getArea();
            areaCode = mAddress.getAreaCode();
            name = mAddress.getName();
            phone = mAddress.getPhoneNumber();
            address = mAddress.getAddress();
            mEtName.setText(name);
            mEtPhone.setText(phone);
            lat = mAddress.getLat();
            lng = mAddress.getLng();
            mTvSelectArea.setText(String.format(format, province, city, area));
            mEtAddress.setText(address);
            // The server marks the default address with the string "1"; any other value leaves the
            // toggle off.
            if (mAddress.getIsDefalt().equals("1")) {
                mTBtn.setChecked(true);
            } else {
                mTBtn.setChecked(false);
            }
        }
        // The area lists are static, so nulling them here makes loadAreaDB reload from the
        // database for each new instance instead of reusing lists a previous instance changed.
        mListProvince = null;
        mListCity = null;
        mListDrit = null;
        // The activity itself handles these clicks; onClick dispatches on the view id.
        mTvSelectArea.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        //检查权限
        checkPermission();
    }

    //删除地址
    private void deleteAddress(String addressId) {
        // The request body carries the session token, the user id and the id of the address to
        // delete.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            jb.put("id", addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在删除");
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        // onResult shows the server message and finishes with RESULT_OK without checking
        // errorCode, so the progress dialog is left to close with the activity.
        mHttpClient.postData2("user/delUserAddress.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                showToast(msg);
                Uri datas = Uri.parse("address");
                Intent intent = new Intent(null, datas);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // For error code 100001 a dialog offers two paths: the left button exits the whole
                // app and the right one opens CodeLoginActivity with request code 7001. Any other
                // error only shows the message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(AddressAddActivity.this);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check again on resume lets the lists load after the user comes back from the
        // settings screen. Because onCreate also calls it, a first launch runs it twice, and each
        // run that reaches loadAreaDB builds a new popup.
        checkPermission();
    }

    /**
     * mPermissionAsked records that the storage permission has been requested at least once, and
     * mPermissionPending that a request is waiting for its answer.
     */
    private boolean mPermissionAsked = false;
    private boolean mPermissionPending = false;

    private void checkPermission() {
        // Below Android M permissions are granted at install, so the lists load straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadAreaDB();
        } else {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // While a request is waiting for its answer nothing more is done. When the
                // permission was asked before and the system says no rationale is needed, the user
                // is sent to the settings dialog and no request is made. Otherwise request code 124
                // is used, and onRequestPermissionsResult handles the answer.
                if (mPermissionPending) {
                    return;
                }
                if (mPermissionAsked && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSettingDialog();
                    return;
                }
                mPermissionAsked = true;
                mPermissionPending = true;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 124);
            } else {
                loadAreaDB();
            }
        }
    }

    /**
     * Shared by all instances of this activity. The wheel listeners clear and refill mListCity and
     * mListDrit in place rather than replacing them.
     */
    private static List<BaiduArea> mListProvince, mListCity, mListDrit;

    /**
     * Loads only while mListProvince is null. The first city of the first province and that city's
     * first district become the starting selection, and the popup is rebuilt on every call.
     */
    private void loadAreaDB() {
        if (mListProvince == null) {
            mListProvince = new ArrayList<>();
            mListCity = new ArrayList<>();
            mListDrit = new ArrayList<>();
            // If the database gives no provinces, the lists are left unset, so the next call
            // loads them again instead of building the popup with empty wheels.
            if (DBUtil.getProvinceList(getApplicationContext()) == null) {
                mListProvince = null;
                return;
            }
            mListProvince = DBUtil.getProvinceList(getApplicationContext());
            // The get(0) calls need at least one province and at least one city in the first
            // province.
            mListCity = DBUtil.getCityList(getApplicationContext(), mListProvince.get(0).getCode());
            mListDrit = DBUtil.getDistrictList(getApplicationContext(), mListCity.get(0).getCode());
            mAreaP = mListProvince.get(0);
            mAreaC = mListCity.get(0);
            mAreaD = mListDrit.get(0);
        }
        initAddressWheelViewPopupWindows();
    }

    //显示跳转到设置的对话框
    private void showSettingDialog() {
        showNormalDialogByTwoButton("打开权限", "是否打开设置权限？", "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system settings so the permission can be granted; onResume then checks
                // again when the user returns.
                startActivity(new SystemSettingIntent());
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without the permission the screen cannot work, so cancelling closes it.
                showToast("权限未设置无法进行下一步操作");
                finish();
            }
        });
    }

    /**
     * 提交收货地址
     */
    private void submit() {
        // onClick has already shown a progress dialog, which is why every early return below
        // closes it.
        name = mEtName.getText().toString();
        phone = mEtPhone.getText().toString();
        String address1 = mTvSelectArea.getText().toString();
        address = mEtAddress.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入收货人姓名");
            cancelProgressDialog();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入收货人电话");
            cancelProgressDialog();
            return;
        }
        // Accepts an optional leading 0 and then an 11-digit mobile number starting with 13x, 15x
        // (not 154), 17x, 18x, 145 or 147. For example "13812345678" passes and "15412345678"
        // fails.
        String regex = "^0?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            showToast("请输入正确的手机号码");
            cancelProgressDialog();
            return;
        }
        // Checks the area label text, not the province, city and area fields that are actually
        // sent.
        if (TextUtils.isEmpty(address1)) {
            showToast("请选择所在地区");
            cancelProgressDialog();
            return;
        }
        if (TextUtils.isEmpty(address)) {
            showToast("请输入详细地址");
            cancelProgressDialog();
            return;
        }

        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            // The default toggle is sent as the number 1 or 0.
            if (mTBtn.isChecked()) {
                jb.put("isDefalt", 1);
            } else {
                jb.put("isDefalt", 0);
            }
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            jb.put("province", province);
            jb.put("provinceCode", provinceCode);
            jb.put("city", city);
            jb.put("cityCode", cityCode);
            jb.put("area", area);
            jb.put("areaCode", areaCode);
            jb.put("address", address);
            jb.put("name", name);
            jb.put("phoneNumber", phone);
            // The id is added only for mEditType 1; without it the request carries no address id.
            if (mEditType == 1) {
                jb.put("id", mAddress.getAddressId());
            }
            jb.put("lat", String.valueOf(lat));
            jb.put("lng", String.valueOf(lng));
        } catch (JSONException e) {
            // On a JSON error the dialog is closed, but the request below is still posted with
            // whatever fields were added.
            e.printStackTrace();
            cancelProgressDialog();
        }
        // The same endpoint serves both new and edited addresses.
        mHttpClient.postData2("user/editUserAddress.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                // The screen closes only when the server returns non-empty data, which is passed
                // back as the result Uri; with empty data it stays open and shows nothing.
                if (!TextUtils.isEmpty(data)) {
                    Uri datas = Uri.parse(data);
                    Intent intent = new Intent(null, datas);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                // Same handling as in deleteAddress: error 100001 offers exit or login, and any
                // other error shows the message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(AddressAddActivity.this);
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

    private void initAddressWheelViewPopupWindows() {
        // Builds the area picker from the static lists. It must run after loadAreaDB has filled
        // them, and it reads mListProvince, mListCity and mListDrit as they are at that moment.
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_address, null);
        LinearLayout viewNo = (LinearLayout) popupView.findViewById(R.id.view_no);
        viewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the blank part of the popup closes it without applying the selection.
                mPopupWindowsArea.dismiss();
            }
        });
        WheelView wheelView1 = (WheelView) popupView.findViewById(R.id.wheelview1);
        final WheelView wheelView2 = (WheelView) popupView.findViewById(R.id.wheelview2);
        final WheelView wheelView3 = (WheelView) popupView.findViewById(R.id.wheelview3);
        Button button = (Button) popupView.findViewById(R.id.ok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm copies the current selection into the fields submit sends and updates
                // the label. The wheels change only mAreaP, mAreaC and mAreaD, so nothing is
                // applied without this button.
                isEditAddress = true;
                province = mAreaP.getArea_name();
                provinceCode = mAreaP.getArea_code();
                city = mAreaC.getArea_name();
                cityCode = mAreaC.getArea_code();
                area = mAreaD.getArea_name();
                areaCode = mAreaD.getArea_code();
                mTvSelectArea.setText(String.format(format, province, city, area));
                mPopupWindowsArea.dismiss();
            }
        });
        // All three wheels share one params object: a third of the screen width each, and 100dp
        // high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpUtil.getScreenWidth(getApplicationContext()) / 3, DpUtil.dip2px(getApplicationContext(), 100));
        wheelView1.setLayoutParams(params);
        wheelView2.setLayoutParams(params);
        wheelView3.setLayoutParams(params);
        List<String> data = new ArrayList<>();
        for (BaiduArea item : mListProvince) {
            data.add(item.getArea_name());
        }
        wheelView1.setItems(data);
        wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                super.onSelected(position, item);
                // The listener's position is one-based: position 1 maps to list index 0.
                mAreaP = mListProvince.get(position - 1);

                // Refilling the list in place keeps the city wheel's listener reading the same
                // list object that now holds the new province's cities.
                mListCity.clear();
                mListCity.addAll(DBUtil.getCityList(getApplicationContext(), mAreaP.getCode()));

                List<String> data = new ArrayList<>();
                for (BaiduArea item1 : mListCity) {
                    data.add(item1.getArea_name());
                }
                wheelView2.setItems(data);
                // Picking a province resets the city wheel to its first entry and reloads the
                // districts for that city.
                wheelView2.setSeletion(0);
                mAreaC = mListCity.get(0);

                mListDrit.clear();
                mListDrit.addAll(DBUtil.getDistrictList(getApplicationContext(), mListCity.get(0).getCode()));
                // When the city has no districts, the city takes the district slot and the
                // province takes the city slot. For province P and city X, confirming then gives
                // "P/P/X", and the third wheel is empty.
                if (mListDrit.isEmpty()) {
                    mAreaD = mAreaC;
                    mAreaC = mAreaP;
                } else {
                    mAreaD = mListDrit.get(0);
                }

                List<String> data1 = new ArrayList<>();
                for (BaiduArea item2 : mListDrit) {
                    data1.add(item2.getArea_name());
                }
                wheelView3.setItems(data1);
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
                // The same one-based position mapping as the province wheel; picking a city
                // reloads only the district wheel.
                mAreaC = mListCity.get(position - 1);
                mListDrit.clear();
                mListDrit.addAll(DBUtil.getDistrictList(getApplicationContext(), mAreaC.getCode()));
                // The same fallback as in the province wheel: a city with no districts fills the
                // district slot, and the province fills the city slot.
                if (mListDrit.isEmpty()) {
                    mAreaD = mAreaC;
                    mAreaC = mAreaP;
                } else {
                    mAreaD = mListDrit.get(0);
                }

                List<String> data = new ArrayList<>();
                for (BaiduArea item1 : mListDrit) {
                    data.add(item1.getArea_name());
                }
                wheelView3.setItems(data);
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
                // Only the district changes here; the province and city selections stay as they
                // were.
                mAreaD = mListDrit.get(position - 1);
            }
        });

        // The popup is full-screen and focusable, so it gets touch and key events while it is
        // shown.
        mPopupWindowsArea = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindowsArea.setTouchable(true);
        mPopupWindowsArea.setOutsideTouchable(true);
        mPopupWindowsArea.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        // A background drawable is set because outside-touch dismissal of a PopupWindow relies on
        // it on older Android versions.
        mPopupWindowsArea.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        mPopupWindowsArea.setAnimationStyle(R.style.AnimPopupSearch);
        mPopupWindowsArea.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The delete icon is only set in edit mode, so mAddress has been filled from the
            // intent when this runs.
            case R.id.right_icon:
                showNormalDialog("删除地址", "确定删除该收货地址?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(mAddress.getAddressId());
                    }
                });
                break;
            case R.id.select_area:
                // The popup stays null until the area lists load, which needs the permission, so
                // tapping the label does nothing before then.
                if (mPopupWindowsArea != null) {
                    if (mPopupWindowsArea.isShowing()) {
                        mPopupWindowsArea.dismiss();
                    } else {
                        // The keyboard is hidden first so it does not cover the popup at the
                        // bottom of the screen.
                        imm.hideSoftInputFromWindow(mEtName.getWindowToken(), 0);
                        mPopupWindowsArea.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.submit:
                // The dialog is shown before submit, and submit closes it on every path that does
                // not post.
                showProgressDialog("正在提交");
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124:
                // 124 matches the request code in checkPermission; a denial sends the user to the
                // settings dialog.
                mPermissionPending = false;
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so SysApplication's exit() no longer
        // reaches this finished screen.
        SysApplication.getInstance().removeActivity(this);
    }

}
