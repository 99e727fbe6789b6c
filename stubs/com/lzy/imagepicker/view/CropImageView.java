/*
 * Stand-in for the lzy ImagePicker library's crop view. The callers use only its crop-frame Style;
 * ImageGridActivity crops to that shape without an interactive frame.
 */
package com.lzy.imagepicker.view;

public class CropImageView {
	public enum Style {
		RECTANGLE, CIRCLE
	}
}
