/*
 * Callback that takes whether camera permission was granted and returns a boolean.
 */
package com.sydara.app.client.iface;

/**
 * <p>类介绍：打开相机权限</p>
 */
public interface CameraPermissionListener {
    boolean isAllow(boolean ok);
}
