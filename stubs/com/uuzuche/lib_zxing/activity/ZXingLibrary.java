/*
 * Stand-in for lib_zxing's set-up call. It sizes the camera preview; the camera is a device that is
 * not here, so there is nothing to set up.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
	public static void initDisplayOpinion(Context context) {
	}
}
