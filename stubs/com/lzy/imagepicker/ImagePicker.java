/*
 * Stand-in for the lzy ImagePicker library's settings holder: one shared instance holding what the
 * callers set, read by ImageGridActivity.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
	public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

	private static ImagePicker sInstance;

	private ImageLoader imageLoader;
	private boolean multiMode;
	/**
	 * Crop is on unless a caller turns it off.
	 */
	private boolean crop = true;
	private CropImageView.Style style;
	private int outPutX;
	private int outPutY;

	public static synchronized ImagePicker getInstance() {
		if (sInstance == null) {
			sInstance = new ImagePicker();
		}
		return sInstance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public boolean isMultiMode() {
		return multiMode;
	}

	public void setMultiMode(boolean multiMode) {
		this.multiMode = multiMode;
	}

	public boolean isCrop() {
		return crop;
	}

	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	public CropImageView.Style getStyle() {
		return style;
	}

	public void setStyle(CropImageView.Style style) {
		this.style = style;
	}

	// The on-screen crop frame's size; this picker crops without a frame, so it changes nothing.
	public void setFocusWidth(int focusWidth) {
	}

	public void setFocusHeight(int focusHeight) {
	}

	public int getOutPutX() {
		return outPutX;
	}

	public void setOutPutX(int outPutX) {
		this.outPutX = outPutX;
	}

	public int getOutPutY() {
		return outPutY;
	}

	public void setOutPutY(int outPutY) {
		this.outPutY = outPutY;
	}
}
