/*
 * Reports a payment outcome: success, error, or still awaiting confirmation.
 */
package com.sydara.app.client.iface;

public interface AliPayListener {
    void  success(String vale);
    void  error(String msg);
    void  waitForComfrim(String msg);
}
