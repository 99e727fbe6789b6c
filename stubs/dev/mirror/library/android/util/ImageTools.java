// Stand-in for the maker's unserved utility library (dev.mirror.library.android): image helper
// bound to an activity; the app only constructs it.
package dev.mirror.library.android.util;

import android.app.Activity;

public class ImageTools {

	private final Activity mActivity;

	public ImageTools(Activity activity) {
		mActivity = activity;
	}
}
