package com.sydara.app.client.model;

import android.content.Context;

/**
 * <p>类介绍：网络连接接口</p>
 */
public interface INetConnect {
    /**
     * 判断网络是否连接
     */
    boolean isNetConnect(Context context);
}
