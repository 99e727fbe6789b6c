/*
 * Network check that returns true for every context, so callers always see a connection.
 */
package com.sydara.app.client.model.impl;

import android.content.Context;

import com.sydara.app.client.model.INetConnect;

/**
 * <p>类介绍：判断网络</p>
 */
public class NetConnect implements INetConnect {
    @Override
    public boolean isNetConnect(Context context) {
        return true;
    }
}
