/*
 * Decides where the app goes after launch and, on one path, shows an ad with a countdown before
 * opening the main tab screen. onCreate builds the views and the permission list, then
 * jumpIntoOther branches on API level, SharePreferencesUtil.isFirstLoad and the static
 * ConstansStr.IS_LOAD_SPLASH_LOGO flag. When that flag is already set it always goes straight to
 * the main tab. Otherwise a true isFirstLoad fetches the ad and a false one opens the boot page.
 * The ad response fills detailPage, detailName and type, which the handler messages and the ad
 * click listener then read.
 */
package com.sydara.app.client.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private ImageView mImgLogo, mImgAd, mImgCode;//logo 广告
    private TextView mTvJump;//跳过
    /**
     * Delay in milliseconds (3000) before the main tab opens when the ad request returns no entry
     * or fails.
     */
    private int StartTime = 3 * 1000;

    /**
     * Opens the main tab after the default splash time. Unlike startMainTab, this leaves
     * IS_LOAD_SPLASH_LOGO unchanged.
     */
    private final Runnable mOpenMainTab = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainTabActivity2.class));
            finish();
        }
    };


    /**
     * Requested together with code 124 on API 23 and above. CALL_PHONE is requested but never
     * checked beforehand.
     */
    private final List<String> permissionsList = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SysApplication.getInstance().addActivity(this);
        initView();

        permissionsList.add(Manifest.permission.CAMERA);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsList.add(Manifest.permission.CALL_PHONE);
        // Must follow initView, because the ad path later uses the views and the listeners set up
        // there.
        jumpIntoOther();
        //去跳过获取焦点
        mTvJump.requestFocus();
    }

    /**
     * 权限检测 启动页
     */
    private void jumpIntoOther() {
        // Below API 23 permissions are granted at install time, so only the two flags decide the
        // route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//有些比较旧的手机版本<23
            if (SharePreferencesUtil.isFirstLoad(getApplicationContext())) {
                if (ConstansStr.IS_LOAD_SPLASH_LOGO)
                    startMainTab();
                else
                    getStartLogo();
            } else {
                if (ConstansStr.IS_LOAD_SPLASH_LOGO)
                    startMainTab();
                else
                    startBootPage();
            }
        } else {//>=23
            if (SharePreferencesUtil.isFirstLoad(getApplicationContext())) {
                // Only camera and storage are checked. If either is missing, all three permissions
                // are requested, and the answer goes to onRequestPermissionsResult, which opens
                // the boot page instead of the ad.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (ConstansStr.IS_LOAD_SPLASH_LOGO) {
                        startMainTab();
                    } else {
                        getStartLogo();
                    }
                } else {
                    //申请相机、存储、电话权限
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                }
            } else {
                if (ConstansStr.IS_LOAD_SPLASH_LOGO)
                    startMainTab();
                else
                    startBootPage();
            }
        }
    }

    private void initView() {
        mImgLogo = (ImageView) findViewById(R.id.img_logo);//图片
        mTvJump = (TextView) findViewById(R.id.tv_jump);//跳过
        mImgAd = (ImageView) findViewById(R.id.img_ad);//广告图片
        mImgCode = (ImageView) findViewById(R.id.img_code);//二维码
        mflAd = (FrameLayout) findViewById(R.id.fl_ad);//广告 整体区域
        mTvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                startMainTab();
            }
        });
        // The ad area stays hidden and unclickable until SHOW_AD arrives, so taps before the ad is
        // fetched do nothing.
        mflAd.setVisibility(View.GONE);
        mflAd.setClickable(false);
        mflAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // For type 1, detailPage is a URL and opens only if it starts with "http". Types 2
                // and 3 treat it as an id. Any other type, including 0 and -1, does nothing on
                // click.
                if (type == 1) {
                    if (!TextUtils.isEmpty(detailPage) && (detailPage.startsWith("http") || detailPage.startsWith("https"))) {
                        intent.setClass(self, NormalWebViewActivity.class);
                        intent.putExtra("INTENT_ID", detailPage);
                        intent.putExtra("INTENT_NAME", detailName);
                        // Uses request code 1001, so coming back from the web page reaches
                        // onActivityResult and continues to the main tab. Types 2 and 3 do the same.
                        startActivityForResult(intent, 1001);
                        // Removing both messages stops a pending SHOW_AD and the countdown, so the
                        // splash does not move on while the linked screen is open.
                        handler.removeMessages(PLAY_AD);
                        handler.removeMessages(SHOW_AD);
                    }
                } else if (type == 2) {
                    if (!TextUtils.isEmpty(detailPage)) {
                        intent.setClass(self, CourseDetailsActivity.class);
                        intent.putExtra("INTENT_ID", detailPage);
                        intent.putExtra("INTENT_NAME", "");
                        startActivityForResult(intent, 1001);

                        handler.removeMessages(PLAY_AD);
                        handler.removeMessages(SHOW_AD);
                    }
                } else if (type == 3) {//宝贝 课程详情
                    if (!TextUtils.isEmpty(detailPage)) {
                        intent.setClass(self, BaoCourseDetailsActivity.class);
                        intent.putExtra("INTENT_ID", detailPage);
                        intent.putExtra("INTENT_NAME", "");
                        startActivityForResult(intent, 1001);

                        handler.removeMessages(PLAY_AD);
                        handler.removeMessages(SHOW_AD);
                    }
                }
            }
        });
    }

    /**
     * 启动页,图片广告
     */
    private FrameLayout mflAd;//图
    private String detailPage;
    private String detailName;
    private final int SHOW_AD = 1;
    private final int PLAY_AD = 2;
    /**
     * Countdown seconds shown on the skip label. PLAY_AD decrements it once per second.
     */
    private int time = 3;
    /**
     * Stays -1 until the ad response is parsed. Any other value makes the ad area clickable in
     * SHOW_AD.
     */
    private int type = -1;

    private void getStartLogo() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("usePage", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onResult parses data as a JSON array and uses only its first element.
        mHttpClient.postData2("home/getAllActivity.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject object = jsonArray.optJSONObject(0);
                    // An empty array makes optJSONObject(0) return null, which leads to the
                    // default 3 s delay before the main tab.
                    if (object != null) {
                        object.optString("image");
                        detailPage = object.optString("detailPage");
                        detailName = object.optString("启动页测试");
                        // optInt returns 0 when the key is missing. type then becomes 0 rather
                        // than -1, so the area becomes clickable but a click does nothing.
                        type = object.optInt("type");
                        // The ad picture is a bundled resource, not loaded from the response.
                        mImgAd.setImageResource(R.mipmap.guide3);
                        // The ad appears one second after the response arrives.
                        handler.sendEmptyMessageDelayed(SHOW_AD, 1 * 1000);
                    } else {
                        //默认启动页显示3s
                        handler.postDelayed(mOpenMainTab, StartTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //默认启动页显示3s
                    handler.postDelayed(mOpenMainTab, StartTime);
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                //默认启动页显示3s
                handler.postDelayed(mOpenMainTab, StartTime);
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled there and views can be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_AD:
                    mflAd.setVisibility(View.VISIBLE);
                    mImgLogo.setVisibility(View.GONE);
                    mImgCode.setVisibility(View.GONE);
                    // Starts the countdown at once. With time 3 the label reads 跳过(3), then (2),
                    // then (1) one second apart, and startMainTab runs one second after the last
                    // label, about three seconds after the ad shows.
                    handler.sendEmptyMessage(PLAY_AD);
                    if (type != -1) {
                        mflAd.setClickable(true);
                    }
                    break;
                case PLAY_AD:
                    String format = "跳过(%d)";
                    mTvJump.setText(String.format(format, time));
                    if (time > 1) {
                        time = time - 1;
                        handler.sendEmptyMessageDelayed(PLAY_AD, 1 * 1000);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startMainTab();
                            }
                        }, 1 * 1000);
                    }

                    break;
            }
        }
    };

    /**
     * 进入主页
     */
    private void startMainTab() {
        // Set before navigating. Because the field is static it lasts for the process, so a later
        // pass through jumpIntoOther goes straight to the main tab.
        ConstansStr.IS_LOAD_SPLASH_LOGO = true;
        // A zero delay still defers the start and the finish until the current message, such as
        // onCreate, has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainTabActivity2.class));
                finish();
            }
        }, 0);
    }

    private void startBootPage() {
        ConstansStr.IS_LOAD_SPLASH_LOGO = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, BootPageActivity.class));
                finish();
            }
        }, 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // A denial only shows a toast. The boot page opens whether or not the permissions
                // were granted.
                if (!verifyPermissions(grantResults)) {
                    showToast("有些权限未被允许，您将无法正常使用某些功能！");
                }
                startBootPage();
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Pairs with addActivity in onCreate, removing this activity from the application's list.
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // Any result from the ad's linked page continues to the main tab.
                startMainTab();
                break;
        }
    }
}
