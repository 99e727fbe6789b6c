/*
 * Callback that receives the position of the tapped course menu item.
 */
package com.sydara.app.client.iface;

/**
 * <p>类介绍：点击进入相对应的详情页面</p>
 */
public interface CourseMenuClickListener {
    void onItmeClick(int position);
}
