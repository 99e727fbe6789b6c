/*
 * Parses the JSON answer of a cacheable xUtils request and reports it to one listener, either as
 * data and message or as an error message. The cache decision is passed straight through to that
 * listener.
 */
package com.sydara.app.client.util.net;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Like AppAjaxCallback, for requests whose earlier answer xUtils may hold in its cache: onCache
 * gets the cached text and decides whether it is used; errors carry only a message.
 */
public class AppAjaxCacheCallback implements Callback.CacheCallback<String> {

    private onCacheResultListener mListener;

    public AppAjaxCacheCallback(onCacheResultListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onCache(String result) {
        return mListener.onCache(result);
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // getInt throws when errorCode is missing or is not a number, which lands in the catch
            // below as a network error.
            int code = json.getInt("errorCode");
            String msg = json.optString("msg");
            if (code == 0) {
                mListener.onResult(json.optString("data"), msg);
            } else {
                mListener.onError(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onError(AppAjaxCallback.NET_ERROR);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
        mListener.onError(AppAjaxCallback.NET_ERROR);
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    public interface onCacheResultListener {
        void onResult(String data, String msg);

        void onError(String msg);

        boolean onCache(String result);
    }
}
