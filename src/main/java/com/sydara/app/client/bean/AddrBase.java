/*
 * Lets unrelated types be handled alike through one String-returning accessor.
 */
package com.sydara.app.client.bean;

public interface AddrBase {
    public String getAddrName();
}
