/*
 * Stand-in for the Qiniu (PLDroid) streaming SDK's environment set-up. Streaming needs the camera,
 * the encoder and a native library: none of them is here, and the app calls only init.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
	public static void init(Context appContext) {
	}
}
