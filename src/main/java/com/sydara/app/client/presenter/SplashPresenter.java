/*
 * The splash presenter's didFinihsLoading shows the progress bar and asks NetConnect whether there
 * is a connection. It then either starts the next screen or shows a network error, and hides the
 * bar. NetConnect always answers true, so the next screen is always started.
 */
package com.sydara.app.client.presenter;

import android.content.Context;

import com.sydara.app.client.model.INetConnect;
import com.sydara.app.client.model.impl.NetConnect;
import com.sydara.app.client.view.ISplashView;

/**
 * <p>类介绍：启动页控制器</p>
 */
public class SplashPresenter {
    private ISplashView iSplashView;
    private INetConnect mNetConnect;

    public SplashPresenter(ISplashView splashView) {
        this.iSplashView = splashView;
        mNetConnect = new NetConnect();
    }

    public void didFinihsLoading(Context context) {
        iSplashView.showProcessBar();
        if (mNetConnect.isNetConnect(context)) {
            iSplashView.startNextActivity();
        } else {
            iSplashView.showNetError();
        }
        iSplashView.hideProcessBar();
    }
}
