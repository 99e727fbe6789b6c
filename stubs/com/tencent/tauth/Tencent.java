/*
 * Stand-in for the QQ SDK's Tencent entry point. Sharing goes through the QQ app, which is not
 * here, so every share reports an error through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		noQQ(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		noQQ(listener);
	}

	private void noQQ(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError());
		}
	}
}
