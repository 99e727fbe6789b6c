/*
 * Shows a scannable login QR code and polls the server until the scan logs the user in. On
 * creation it sizes the image view, asks the server for a code reply with loadImageData, draws
 * that reply's url as a bitmap and starts the shared runnable on mHandler. Each tick lowers
 * timeLong and, while time remains, calls getUserData with the reply's ticket and token. A
 * successful poll stores the session and finishes the activity. When timeLong runs out or the code
 * request fails, the retry text appears and onClick fetches a fresh code; onDestroy stops the
 * timer.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.UTrack;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeLoginActivity extends BaseActivity{

    private ImageView mImgEWM;
    private ImageView mBackView;
    private TextView mTextView;
    private TextView mDesTv;

    /**
     * Reply of the code request, holding url, ticket and token; it stays null until a code loads
     * and is reset on retry, and while it is null getUserData sends nothing.
     */
    private JSONObject mImageInfo=null;

    /**
     * Budget for the current code. The runnable subtracts 3 per tick, so starting at 130 it polls
     * 43 times and expires on the 44th tick, about 1 + 43 × 3 = 130 seconds after the code
     * appears.
     */
    private int timeLong=130;

    /**
     * Built on the thread that creates the activity, so the runnable and its view updates run
     * there; scheduling and removal both go through this one handler.
     */
    private  Handler mHandler=new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_login_activity);
        SysApplication.getInstance().addActivity(this);

        initView();

        loadImageData();
    }

    private void initView(){
        mImgEWM= (ImageView) findViewById(R.id.img_ewm);
        DisplayMetrics  dm = getResources().getDisplayMetrics();
        LinearLayout .LayoutParams layoutParams= (LinearLayout.LayoutParams) mImgEWM.getLayoutParams();
        // The square side is half the screen height, so a 1920-pixel-high display gives a 960 ×
        // 960 view; the cast requires the image's parent to be a LinearLayout.
        layoutParams.width=dm.heightPixels/2;
        layoutParams.height=dm.heightPixels/2;
        mImgEWM.setLayoutParams(layoutParams);


        mBackView= (ImageView) findViewById(R.id.left_icon);
        mTextView= (TextView) findViewById(R.id.get_again_tv);
        mDesTv= (TextView) findViewById(R.id.code_login_tv);

        // Both clicks are handled by this activity's onClick.
        mTextView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    private void loadImageData(){
        showProgressDialog("正在加载数据");
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        JSONObject jb=new JSONObject();
        try {
            jb.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("saoma/weChatQrcode.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                cancelProgressDialog();
                try {
                    // A reply that is not valid JSON is swallowed by the catch below, leaving the
                    // old image in place and starting no timer.
                    mImageInfo=new JSONObject(data);
                    String imageUrl=mImageInfo.optString("url");
                    // Encodes only the url into a 400 × 400 bitmap, with the launcher icon passed
                    // in as the logo.
                    Bitmap bitmap = CodeUtils.createImage(imageUrl, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    mImgEWM.setImageBitmap(bitmap);
                    // Resetting the budget and scheduling the first tick one second out starts a
                    // fresh countdown for each new code; hiding the retry text keeps it out of
                    // reach while the code is live.
                    timeLong=130;
                    mHandler.postDelayed(runnable,1000);
                    mTextView.setVisibility(View.GONE);
                }catch (Exception e){

                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Any failure shows the retry text. Error 100001 opens a dialog whose left button
                // exits the app and whose right button opens CodeLoginActivity; other errors are only
                // toasted.
                mTextView.setVisibility(View.VISIBLE);
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(CodeLoginActivity.this);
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
                }else {
                    showToast(msg);
                }
                cancelProgressDialog();
            }
        });
    }

    /**
     * Renders a random UUID string as a 400 × 400 code with the same logo, replacing the current
     * image.
     */
    private void getUUID(){
        String uuid= UUID.randomUUID().toString();
        Bitmap bitmap = CodeUtils.createImage(uuid, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        mImgEWM.setImageBitmap(bitmap);
    }

       /**
        * One timer tick. It reschedules itself every 3000 ms before polling, so a slow or failed
        * poll never stops the countdown. Once timeLong reaches zero it removes itself, shows the
        * retry text and tells the user the code has expired.
        */
       Runnable runnable=new Runnable() {
        @Override
        public void run() {
            //定时器 定时读取数据
            System.out.println("请求数据信息");
            timeLong=timeLong-3;
            if(timeLong<=0){
                mHandler.removeCallbacks(runnable);
                mTextView.setVisibility(View.VISIBLE);
                mDesTv.setText("二维码已失效，请重新获取");
            }else {
                mHandler.postDelayed(runnable,3000);
                getUserData();
                mTextView.setVisibility(View.GONE);
                mDesTv.setText("打开微信客户端，扫一扫登录");
            }
        }
    };

    /**
     * Polls the login endpoint with the code's ticket, sending the reply's token as sceneStr.
     */
    private void getUserData(){
        if (mHttpClient == null)
            mHttpClient = new AppHttpClient();
        if(mImageInfo!=null) {
            JSONObject jb= new JSONObject();
            try {
                jb.put("ticket",mImageInfo.optString("ticket"));
                jb.put("sceneStr",mImageInfo.optString("token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("saoma/weChatQrCodeLogin.html",jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    //保存用户信息到本地
                    mHandler.removeCallbacks(runnable);
                    // A success means the code was scanned, so polling stops at once. Removing the
                    // callback drops the pending tick, and zeroing timeLong makes any tick that
                    // still fires expire instead of polling.
                    timeLong=0;
                    SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);
                    String token;
                    // getString throws when token is absent, and the catch then skips saving both
                    // pay status and token; the raw user info above is already stored by then.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        token=jsonObject.getString("token");
                        String payStatus = jsonObject.optString("payStatus");
                        SharePreferencesUtil.savePayStatus(getApplicationContext(), payStatus);
                        SharePreferencesUtil.saveToken(getApplicationContext(),token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The parsed user becomes the app-wide session, its phone number is saved as
                    // the login phone, and isUserLogin is set to 1.
                    AppContext.userInfo = JsonUtils.parse(data, UserInfo.class);
                    SharePreferencesUtil.saveLoginPhone(getApplicationContext(), AppContext.userInfo.getPhoneNumber());
                    AppContext.isUserLogin = 1;
                    // 注册环信
                    new Thread(new Runnable() {
                        // registerHuanXin and the push alias run on a separate thread, so the
                        // toast and finish() below do not wait for them.
                        public void run() {
                            registerHuanXin(AppContext.userInfo.getUserId());
                            AppContext.mPushAgent.addExclusiveAlias(AppContext.getUserInfo().getUserId(), "yanbaba", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean b, String s) {

                                }
                            });
                        }
                    }).start();
                    showToast(msg);
                    finish();
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Other errors show nothing, so the next tick simply polls again while the
                    // code waits to be scanned.
                    if (errorCode == 100001) {
                        mHandler.removeCallbacks(runnable);
                        timeLong=0;
                        UpdateDialog dialog = AppContext.initDialog(CodeLoginActivity.this);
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.get_again_tv:
                // Clearing the old reply makes ticks skip polling until the new code arrives.
                mImageInfo=null;
                loadImageData();
                break;
            case R.id.left_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroing the budget and removing the callback stop the ticks once the views are gone;
        // AppContext.WECHAT_LOGIN is then set back to false.
        timeLong=0;
        if(mHandler!=null && runnable!=null){
            mHandler.removeCallbacks(runnable);
        }
        AppContext.WECHAT_LOGIN=false;
        SysApplication.getInstance().removeActivity(this);
    }
}
