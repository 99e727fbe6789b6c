/*
 * Turns each finished xUtils request into one listener call. onSuccess parses the envelope, and
 * both parse failures and transport errors go through error(), which picks whichever listener the
 * constructor set. Cancellation and completion report nothing.
 */
package com.sydara.app.client.util.net;

import org.json.JSONObject;
import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

import dev.mirror.library.android.util.JsonUtils;

/**
 * Reads the server's answer {"errorCode":..,"msg":..,"data":..} and hands it to the listener on
 * the main thread: errorCode 0 is success, any other code is the server's error; a network or
 * parse failure is reported with a readable message and code -1. data and msg are never null.
 */
public class AppAjaxCallback<T> implements Callback.CommonCallback<String> {

    public static final String NET_ERROR = "网络异常,请稍后重试";
    public static final int CODE_NET_ERROR = -1;

    /**
     * Each constructor sets one of these two fields and leaves the other null.
     */
    private onResultListener mResultListener;
    private onRecevierDataListener<T> mDataListener;

    public AppAjaxCallback(onRecevierDataListener<T> listener) {
        mDataListener = listener;
    }

    public AppAjaxCallback(onResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void onSuccess(String result) {
        int code;
        String msg;
        String data;
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("errorCode");
            msg = json.optString("msg");
            // optString returns an object or array under data as its JSON text, so list data
            // reaches parseList as a string.
            data = json.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
            error(NET_ERROR, CODE_NET_ERROR);
            return;
        }
        // For example, {"errorCode":3,"msg":"x"} gives error("x", 3). errorCode 0 goes to
        // whichever listener is set, and the result listener is checked first.
        if (code != 0) {
            error(msg, code);
        } else if (mResultListener != null) {
            mResultListener.onResult(data, msg, code);
        } else if (mDataListener != null) {
            List<T> list = JsonUtils.parseList(data, mDataListener.dataTypeClass());
            // A null from parseList becomes an empty list, so receivers never need a null check.
            mDataListener.onReceiverData(list == null ? new ArrayList<T>() : list, msg, code);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
        // Every transport failure is reported with the same message and code as an unreadable
        // answer.
        error(NET_ERROR, CODE_NET_ERROR);
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    private void error(String msg, int code) {
        if (mResultListener != null) {
            mResultListener.onError(msg, code);
        } else if (mDataListener != null) {
            mDataListener.onReceiverError(msg, code);
        }
    }

    public interface onResultListener {
        void onResult(String data, String msg, int errorCode);

        void onError(String msg, int errorCode);
    }

    public interface onRecevierDataListener<T> {
        void onReceiverData(List<T> data, String msg, int errorCode);

        void onReceiverError(String msg, int errorCode);

        Class<T> dataTypeClass();
    }
}
