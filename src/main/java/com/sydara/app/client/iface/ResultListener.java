/*
 * Callback that judges from a string whether an operation succeeded.
 */
package com.sydara.app.client.iface;

/**
 * 判断是否成功
 */

public interface ResultListener {
    boolean isSuccess(String s);
}
