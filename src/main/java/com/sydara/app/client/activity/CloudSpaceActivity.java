/*
 * Shows the teacher's cloud storage usage and lets the teacher buy more. onCreate fills the header
 * from AppContext's teacher info. getData then posts the teacher token to the storage-count
 * endpoint and draws used against total as text and as a round progress percentage. The buy popup
 * turns an entered count into an order JSON that is passed to OrderConfirmActivity. When that
 * activity returns (request 4096) the usage is fetched again; when a login started from the error
 * dialog returns (request 7001) this screen closes.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.CloudSpaceInfo;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.DateUtil;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.view.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSpaceActivity extends BaseActivity {

    private TextView mTvAbout, mTvTeacherName, mTvRL;
    private ImageView mImgHeader;
    private Button mBtnBuy;
    private RoundProgressBar mRPBar;

    private PopupWindow mPopupWindow;

    private UserInfo mUserInfo;

    private CloudSpaceInfo mCloudSpaceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_space);

        SysApplication.getInstance().addActivity(this);

        setBack();
        setTitleText("云空间");

        mRPBar = (RoundProgressBar) findViewById(R.id.roundProgressBar01_id);
        mRPBar.setProgress(0);

        mBtnBuy = (Button) findViewById(R.id.btn_buy);
        mBtnBuy.setOnClickListener(this);

        mTvAbout = (TextView) findViewById(R.id.about);
        mTvAbout.setOnClickListener(this);

        mUserInfo = AppContext.getTeacherInfo();

        mTvTeacherName = (TextView) findViewById(R.id.teacher_name);
        mTvTeacherName.setText(mUserInfo.getNickName());

        mImgHeader = (ImageView) findViewById(R.id.img_header);
        AppContext.displayHeaderImage(mImgHeader, mUserInfo.getLegalUrl());

        mTvRL = (TextView) findViewById(R.id.rl);

        getData();
        initPopupWindows();
    }

    private void getData() {
        // The client is created only when missing, so repeated refreshes reuse it.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }

        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getTeacherToken());
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }

        showProgressDialog("获取数据中");

        mHttpClient.postData2("user/getUserStorageSpaceCount.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String info, int status) {
                cancelProgressDialog();
                // An empty data string leaves the previous display as it was.
                if (!TextUtils.isEmpty(data)) {
                    mCloudSpaceInfo = JsonUtils.parse(data, CloudSpaceInfo.class);
                    mTvRL.setText("云盘容量\n" + mCloudSpaceInfo.getUsedCount() + "GB/" + mCloudSpaceInfo.getTotalCount() + "GB");

                    // The percentage is used/total*100, truncated toward zero when cast to int.
                    // For example, 2.37 of 10 gives 23.7, which is shown as 23.
                    double use = Double.valueOf(mCloudSpaceInfo.getUsedCount());
                    double all = Double.valueOf(mCloudSpaceInfo.getTotalCount());

                    mRPBar.setProgress((int) (use / all * 100));

                    // The bar's own text is made transparent, leaving the numbers to mTvRL.
                    mRPBar.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                }
            }

            @Override
            public void onError(String info, int status) {
                // Status 100001 opens a dialog. Its left action exits the whole app through
                // SysApplication. Its right action opens CodeLoginActivity with request 7001, and
                // onActivityResult answers that by finishing. Any other error status is shown as a
                // toast.
                if (status == 100001) {
                    UpdateDialog updateDialog = AppContext.initDialog(CloudSpaceActivity.this);
                    updateDialog.setCallback(new UpdateDialog.Callback() {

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
                    updateDialog.show();
                } else {
                    showToast(info);
                }
                cancelProgressDialog();
            }
        });
    }

    private void initPopupWindows() {
        // Builds the purchase popup. The buy button rebuilds it each time it opens, so the name,
        // the one-year expiry date and the input field start fresh.
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_buy_cloud_space, null);

        final TextView tvName, tvYear;
        final EditText et;

        et = (EditText) popupView.findViewById(R.id.et);

        tvName = (TextView) popupView.findViewById(R.id.open_name);
        tvYear = (TextView) popupView.findViewById(R.id.use_time);

        tvName.setText(AppContext.getTeacherInfo().getNickName());
        tvYear.setText("一年 有效期至" + DateUtil.getStringDateForAfterOneYear());

        Button btn = (Button) popupView.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = et.getText().toString().trim();

                if (TextUtils.isEmpty(num)) {
                    showToast("请输入购买数量");
                } else {
                    final int numbers;
                    try {
                        numbers = Integer.valueOf(num);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Counts below 1 reset the field to 1 with a toast, and no order is made.
                    if (numbers < 1) {
                        et.setText("1");
                        showToast("最小购买数为1GB");
                    } else {
                        // The price is the count times 42, and courseNum is the count times
                        // 1024*1024. For example, 3 gives a price of 126.0 and a courseNum of
                        // 3145728. The JSON holding these values, orderType 5 and the token
                        // travels to OrderConfirmActivity as the INTENT_ID string.
                        final double finalRealPrice = numbers * 42;

                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("token", AppContext.getTeacherToken());
                            jb.put("payAmount", finalRealPrice);
                            jb.put("orderAmount", finalRealPrice);
                            jb.put("orderType", 5);
                            jb.put("courseNum", numbers * 1024 * 1024);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(CloudSpaceActivity.this, OrderConfirmActivity.class);
                        intent.putExtra("INTENT_NAME", "云空间购买");
                        intent.putExtra("INTENT_ID", jb.toString());
                        intent.putExtra("INTENT_PRICE", finalRealPrice);
                        intent.putExtra("INTENT_TYPE", 0);
                        // Request 4096 makes onActivityResult fetch usage again whatever the
                        // result code.
                        startActivityForResult(intent, 4096);
                        mPopupWindow.dismiss();
                    }
                }
            }
        });

        ImageView close = (ImageView) popupView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // The popup is full-screen and focusable. Outside touches are enabled together with a
        // background drawable, so a tap outside the content can dismiss it.
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
        mPopupWindow.setAnimationStyle(R.style.AnimPopupSearch);
        // The interceptor returns false, so touches pass through to the popup as usual.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_buy:
                // The button toggles the popup: if it is absent or hidden, it is rebuilt and
                // centred on screen; otherwise it is dismissed.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    initPopupWindows();
                    mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.about:
                // Opens a help page in NormalWebViewActivity; the page address travels in
                // INTENT_ID and the title in INTENT_NAME.
                Intent intent = new Intent(this, NormalWebViewActivity.class);
                intent.putExtra("INTENT_ID", "https://learning-portal.example/resources/helpCenter/about-cloud-sapce.html");
                intent.putExtra("INTENT_NAME", "关于云空间");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 comes from the login route in the error dialog and closes this screen; 4096 comes
        // from the order confirmation and reloads usage.
        if (requestCode == 7001) {
            finish();
        } else if (requestCode == 4096) {
            getData();
        }
    }
}
