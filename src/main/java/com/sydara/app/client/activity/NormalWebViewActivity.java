/*
 * Shows a web page whose URL comes from the INTENT_ID extra and handles a few kinds of link from
 * it natively. onCreate reads the extras, configures the ProgressWebView settings and installs
 * MyWebViewClient. Its shouldOverrideUrlLoading sends bundle-detail links of type 3 to
 * BaoCourseDetailsActivity, apply links to applyBeElchee and tel: links to callPhone.
 * applyBeElchee posts the INTENT_ORDER_ID extra with the user id and token, and shows either reply
 * through showDialog. onDestroy blanks the WebView and detaches it before destroying it.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalWebViewActivity extends BaseActivity {

    private ProgressWebView webview;
    private LinearLayout rootView;
    private String url;
    private String mIntent;
    private String mTitle;
    private String orderId;
    /**
     * Permissions requested by callPhone; onCreate fills it with CALL_PHONE.
     */
    private final List<String> permissionsList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        SysApplication.getInstance().addActivity(this);
        permissionsList.add("android.permission.CALL_PHONE");
        setBack();
        // INTENT_ID carries the page URL, INTENT_NAME the title, and INTENT_ORDER_ID the order
        // that applyBeElchee sends.
        mIntent = getIntent().getStringExtra("INTENT_ID");
        mTitle = getIntent().getStringExtra("INTENT_NAME");
        orderId = getIntent().getStringExtra("INTENT_ORDER_ID");
        setTitleText(mTitle);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        url = mIntent;
        webview = (ProgressWebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        // The mixed content mode is set only for SDK levels above 21.
        if (Build.VERSION.SDK_INT > 21) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);   //dom storage
        webSettings.setUseWideViewPort(true);//加载并显示整个屏幕
        webSettings.setLoadWithOverviewMode(true);   //缩放至屏幕的大小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        // With LOAD_CACHE_ELSE_NETWORK a cached copy is used even when it is stale; the network is
        // used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //優先使用緩存
        webSettings.setAllowFileAccess(true);  //設置可以訪問文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //允許JS自動打開窗口
        webSettings.setLoadsImagesAutomatically(true);  //支持自動加載圖片
        webSettings.setDefaultTextEncodingName("utf-8");//設置編碼格式
        // Any download the page starts is handed to the system as an ACTION_VIEW intent for its
        // URL instead of being saved by the WebView.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        //webview一定要在activity退出的时候释放
        SysApplication.getInstance().removeActivity(this);
        // The WebView is loaded with an empty page, its history is cleared, and it is removed from
        // its parent before destroy, so it is no longer in the view tree when destroyed;
        // super.onDestroy runs only after this.
        if (webview != null) {
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory();

            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    /**
     * Decides for each URL whether the WebView loads it or the activity handles it; returning true
     * keeps the WebView from loading it.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOver = true;
            // Example: "…/share/bundleDetail.html?id=42&type=3" splits on "id=" into "42&type=3",
            // then on "type=" into ["42&", "3"], so type becomes 3 and the course id becomes "42".
            if (url != null && url.contains("share/bundleDetail.html?id=")) {
                String[] id = url.split("id=");
                String[] ids = id[1].split("type=");
                int type = 0;
                // A missing or non-numeric type stays 0, which falls to the else branch and lets
                // the WebView load the link itself.
                if (ids.length > 1) {
                    try {
                        type = Integer.parseInt(ids[1].split("&")[0]);
                    } catch (NumberFormatException e) {
                        type = 0;
                    }
                }
                if (type == 3) {
                    // Drops the last character before "type=", the "&" in the example above.
                    String intentUrl = ids[0].substring(0, ids[0].length() - 1);
                    Intent intent = new Intent();
                    intent.setClass(self, BaoCourseDetailsActivity.class);
                    intent.putExtra("INTENT_ID", intentUrl);
                    startActivity(intent);
                    // finish closes this page, so going back skips it.
                    finish();
                } else {
                    isOver = false;
                }
            } else if (url != null && url.contains("apply://applyButton")) {
                applyBeElchee();
            } else if (url != null && url.contains("tel:")) {
                // tel: links go to callPhone and are not loaded in the WebView.
                callPhone(url);
            } else {
                isOver = super.shouldOverrideUrlLoading(view, url);
            }
            return isOver;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns JavaScript on again after each page, matching the setting from onCreate.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

    }

    /**
     * Posts to user/setUserAgentInfo.html; success and error both show the server message in the
     * same dialog.
     */
    private void applyBeElchee() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("userId", AppContext.getUserInfo().getUserId());
            json.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/setUserAgentInfo.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                showDialog(msg);
            }

            @Override
            public void onError(String msg, int errorCode) {
                showDialog(msg);
            }
        });
    }

    private void showDialog(String msg) {
        // Dialog with a title, the message, an empty left label and a "got it" right label; only
        // the right button acts, and it dismisses the dialog.
        final UpdateDialog dialog = AppContext.initDialog(self, "温馨提示", msg, "", "我知道了");
        dialog.setCallback(new UpdateDialog.Callback() {
            @Override
            public void leftCallBack() {

            }

            @Override
            public void rightCallBack() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callPhone(String url) {
        // Below API 23, permissions are granted at install time, so the dialer opens directly with
        // the tel: URI.
        if (Build.VERSION.SDK_INT < 23) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse(url);
            intent.setData(data);
            startActivity(intent);
        } else {
            // On API 23 and up, a missing CALL_PHONE permission triggers a request with code 124,
            // and the dialer opens in the same call without waiting for the answer; ACTION_DIAL
            // only fills in the number and needs no permission.
            if (ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse(url);
                intent.setData(data);
                startActivity(intent);
            }
        }
    }
}
