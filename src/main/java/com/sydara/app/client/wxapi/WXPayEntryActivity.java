/*
 * Hands the WeChat SDK's intent to AppContext.WX_API. When the payment response comes back, it
 * records only whether the payment succeeded and closes.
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
 * Receives WeChat's answer to a payment; AppContext.IS_PAY_OK tells the paying screen whether it
 * succeeded.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.WX_API.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this instance is reused, the new intent arrives here and not in onCreate, so it
        // must be handled here too.
        setIntent(intent);
        AppContext.WX_API.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than ERR_OK, such as a cancel, sets the flag to false and overwrites an
        // earlier success.
        AppContext.IS_PAY_OK = resp.errCode == BaseResp.ErrCode.ERR_OK;
        finish();
    }
}
