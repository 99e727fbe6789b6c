/*
 * Passes the WeChat SDK's intent to the shared AppContext.WX_API, which calls back onReq or onResp
 * here. The response is stored and the activity closes.
 */
package com.sydara.app.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydara.app.client.app.AppContext;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's answer to a sign-in request and leaves it in AppContext.RESP for the screen
 * that asked.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.WX_API.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new intent here instead of in onCreate, so it is set and
        // handled again.
        setIntent(intent);
        AppContext.WX_API.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        AppContext.RESP = resp;
        // Closing at once returns the user to the screen that started the sign-in.
        finish();
    }
}
