// Stand-in for the maker's unserved utility library (dev.mirror.library.android): dp to pixels and
// screen/window sizes in pixels.
package dev.mirror.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DpUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowWidth(Activity activity) {
		return windowMetrics(activity).widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		return windowMetrics(activity).heightPixels;
	}

	private static DisplayMetrics windowMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
