package com.sydara.app.client.view;

/**
 * Callbacks a splash screen implements for a progress bar, moving to the next activity and
 * reporting a network error.
 */
public interface ISplashView {
    //弹出进度条
    void showProcessBar();
    //隐藏进度条
    void hideProcessBar();
    //执行下一个Activity
    void startNextActivity();
    //弹出网络错误
    void showNetError();
}
