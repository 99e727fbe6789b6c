/*
 * Reads the default display's DisplayMetrics through a Window and returns single fields of it:
 * pixel width and height, dots per inch and the density scale factor.
 */
package com.sydara.app.client.util;

import android.util.DisplayMetrics;
import android.view.Window;

public class WindowUtils {

    public static DisplayMetrics getDisplayMetrics(Window window){
        // A fresh DisplayMetrics is filled on every call and nothing is cached, so each getter
        // reports the display as it is at that moment.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenWidth(Window window){
        DisplayMetrics dm=getDisplayMetrics(window);
        return dm.widthPixels;//(pixels)即像素
    }
    public static int getScreenHeight(Window window){
        DisplayMetrics dm=getDisplayMetrics(window);
        return dm.heightPixels;//(pixels)即像素
    }


    /**
     * 每英寸的点的数量 densityDpi
     */
    public static int getScreenDensityDpi(Window window){
        DisplayMetrics dm=getDisplayMetrics(window);
        return dm.densityDpi;
    }
    /**
     * 这是密度因子，在160像素/英寸密度的屏幕上为1
     */
    public static float getScreenDensity(Window window){
        DisplayMetrics dm=getDisplayMetrics(window);
        return dm.density;
    }
}
