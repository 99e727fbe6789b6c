/*
 * Shows whether the signed-in user's account is bound to WeChat and starts the binding when it is
 * not. loadData asks the server for the user record. An openId of "1" marks the account as bound;
 * otherwise bindView lets a tap on the row send a SendAuth request through the SDK from a
 * background thread. The SDK response reaches this screen through AppContext.RESP, which onResume
 * reads to take the code and post it with the user token in sub. Error code 100001 from either
 * request opens a dialog that either exits the app or opens CodeLoginActivity.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号绑定
 */
public class AccountOtherActivity extends BaseActivity {

  /**
   * Static, and set from AppContext.WX_API in WXLogin each time binding starts.
   */
  public static IWXAPI   WXapi;
  private static  String get_access_token = "";

  public static String GetCodeRequest =
      "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
  public static String GetUserInfo    =
      "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";


  /**
   * Lets the background thread in onClick hand cancelProgressDialog back to the thread whose
   * Looper was current when this class was initialised.
   */
  private static Handler handler = new Handler();


  private LinearLayout mViewWechat;
  private TextView     mTvWechat;
  private TextView     mTvWechatBuild;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_other);
    // Paired with removeActivity in onDestroy.
    SysApplication.getInstance().addActivity(this);
    setBack();
    setTitleText("第三方绑定");
    mTvWechat = (TextView) findViewById(R.id.wechat);
    mTvWechatBuild = (TextView) findViewById(R.id.wechat_build);
    mViewWechat = (LinearLayout) findViewById(R.id.view_wechat);
    loadData();
  }

  private void loadData () {
    showProgressDialog("正在加载数据");
    if(mHttpClient == null){
      mHttpClient = new AppHttpClient();
    }
    JSONObject jb = new JSONObject();
    // If building the body fails, the dialog is cancelled but the request below is still sent with
    // whatever fields were already put.
    try {
      jb.put("token", AppContext.getUserToken());
      jb.put("id", AppContext.getUserInfo().getUserId());
    } catch (JSONException e) {
      e.printStackTrace();
      cancelProgressDialog();
    }

    mHttpClient.postData2("user/getUserInfo.html", jb, new AppAjaxCallback.onResultListener() {
      @Override
      public void onResult(String data, String msg, int errorCode) {
        cancelProgressDialog();
        // An empty reply counts as unbound, so the row becomes tappable.
        if (TextUtils.isEmpty(data)) {
          bindView();
        } else {
          UserInfo user = JsonUtils.parse(data, UserInfo.class);
          //1:已绑定
          if (user.getOpenId().equals("1")) {
            mTvWechat.setText("微信已绑定");
            mTvWechatBuild.setVisibility(View.GONE);
          }else {
            //未绑定
            bindView();
          }
        }
      }

      @Override
      public void onError(String msg, int errorCode) {
        if(errorCode == 100001){
          UpdateDialog dialog = AppContext.initDialog(AccountOtherActivity.this);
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
        // Runs after any error, including 100001, so the row stays usable after a failed lookup.
        bindView();
      }
    });
  }

  private void bindView () {
    // Until this runs the row has no listener from this class, so binding cannot start before the
    // lookup answers.
    mViewWechat.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.view_wechat://微信绑定
        showProgressDialog("正在获取登录信息！", true);
        // WXLogin runs off the main thread, and the progress dialog is dismissed through handler
        // once sendReq returns, not when the user finishes authorising.
        new Thread(new Runnable() {
          @Override public void run() {
            WXLogin();
            handler.post(new Runnable() {
              @Override public void run() {
                cancelProgressDialog();
              }
            });
          }
        }).start();

        break;
    }
  }


  private String weixinCode;

  private void WXLogin() {
    WXapi = AppContext.WX_API;
    WXapi.registerApp("YOUR_WECHAT_APP_ID");

    final SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    // The SDK returns state unchanged in the response; the scope snsapi_userinfo asks for access
    // to the user's profile.
    req.state = "wechat_sdk_demo";
    AppContext.WECHAT_LOGIN = true;
    WXapi.sendReq(req);
  }

  @Override public void onResume() {
    super.onResume();
    // This also runs on first display, but it acts only when AppContext holds a response and
    // WECHAT_LOGIN is set.
    if(AppContext.RESP != null && AppContext.WECHAT_LOGIN) {
      showProgressDialog("正在提交登陆信息", true);
      AppContext.WECHAT_LOGIN = false;
      // Type 1 is the SDK's auth command, which makes the cast to SendAuth.Resp below valid.
      if (AppContext.RESP.getType() == 1) {
        weixinCode = ((SendAuth.Resp) AppContext.RESP).code;
        AppContext.RESP = null;
        sub();
      }
    }
  }

  private void sub () {
    showProgressDialog("正在登录");
    JSONObject jb = new JSONObject();
    try {
      jb.put("weiXinCode", weixinCode);
      jb.put("token", AppContext.getUserToken());
    } catch (JSONException e) {
      e.printStackTrace();
      cancelProgressDialog();
    }
    if(mHttpClient == null){
      mHttpClient = new AppHttpClient();
    }

    mHttpClient.postData2("user/bindWechat.html", jb, new AppAjaxCallback.onResultListener() {
      @Override public void onResult(String data, String msg, int errorCode) {
        // Here the login-expired case is detected by msg equalling "100001", while onError
        // compares errorCode; every other msg, success included, is shown as a toast.
        if (msg.equals("100001")) {
          UpdateDialog dialog = AppContext.initDialog(AccountOtherActivity.this);
          dialog.setCallback(new UpdateDialog.Callback() {
            @Override public void leftCallBack() {
              SysApplication.getInstance().exit();
            }

            @Override public void rightCallBack() {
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

      @Override public void onError(String msg, int errorCode) {
        if(errorCode == 100001){
          UpdateDialog dialog = AppContext.initDialog(AccountOtherActivity.this);
          dialog.setCallback(new UpdateDialog.Callback() {
            @Override public void leftCallBack() {
              SysApplication.getInstance().exit();
            }

            @Override public void rightCallBack() {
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

    // Runs as soon as postData2 returns, whatever the callbacks do, and the callbacks may cancel
    // the dialog again.
    cancelProgressDialog();

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    SysApplication.getInstance().removeActivity(this);
  }
}
