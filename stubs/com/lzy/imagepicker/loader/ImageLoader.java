/*
 * Stand-in for the lzy ImagePicker library's image loader interface, which the app implements with
 * Glide (imageloader.GlideImageLoader); the picker's grid shows its thumbnails through it.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
	void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

	void clearMemoryCache();
}
