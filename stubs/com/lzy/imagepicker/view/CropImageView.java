/*
 * Stand-in for the lzy ImagePicker library's crop view. The callers use only its crop-frame Style;
 * ImageGridActivity crops to that shape without an interactive frame.
 */
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	public enum Style {
		RECTANGLE, CIRCLE
	}

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
