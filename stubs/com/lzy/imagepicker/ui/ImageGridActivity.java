/*
 * Stand-in for the lzy ImagePicker library's picker screen: a grid of the device's images from
 * MediaStore. In single mode a tap returns that image (cropped to the ImagePicker output size and
 * style when crop is on); in multi mode taps toggle and the button returns the chosen ones. The
 * result is RESULT_OK with ImagePicker.EXTRA_RESULT_ITEMS = ArrayList<ImageItem>; back returns no
 * data.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;
import com.sydara.app.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which sends a single-mode pick with crop on to a crop screen where the user
 * moves the frame, this screen crops the middle of the tapped image with no further step.
 */
public class ImageGridActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ImagePicker mPicker;
	private final List<String> mPaths = new ArrayList<String>();
	private final ArrayList<ImageItem> mSelected = new ArrayList<ImageItem>();
	private BaseAdapter mAdapter;
	private int mCellSize;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stub_image_grid);
		setTitle(R.string.stub_image_grid_title);
		mPicker = ImagePicker.getInstance();
		ArrayList<ImageItem> previous = (ArrayList<ImageItem>) getIntent().getSerializableExtra("IMAGES");
		if (mPicker.isMultiMode() && previous != null) {
			mSelected.addAll(previous);
		}
		loadImages();
		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;

		GridView grid = (GridView) findViewById(R.id.stub_image_grid);
		grid.setEmptyView(findViewById(R.id.stub_image_grid_empty));
		mAdapter = new GridAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		Button done = (Button) findViewById(R.id.stub_image_grid_done);
		done.setVisibility(mPicker.isMultiMode() ? View.VISIBLE : View.GONE);
		done.setOnClickListener(this);
	}

	private void loadImages() {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					mPaths.add(path);
				}
			}
		} catch (SecurityException e) {
			// Without the storage permission the grid stays empty.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = new ImageItem(mPaths.get(position));
		if (!mPicker.isMultiMode()) {
			if (mPicker.isCrop()) {
				item.path = crop(item.path);
			}
			ArrayList<ImageItem> one = new ArrayList<ImageItem>();
			one.add(item);
			deliver(one);
		} else {
			if (!mSelected.remove(item)) {
				mSelected.add(item);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (mSelected.isEmpty()) {
			finish();
		} else {
			deliver(mSelected);
		}
	}

	private void deliver(ArrayList<ImageItem> items) {
		Intent data = new Intent();
		data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Cuts the middle of the image to the output aspect, scales it to the output size and, for the
	 * circle style, clears the corners. Returns the saved file's path, or the source path when the
	 * image cannot be read or written.
	 */
	private String crop(String path) {
		int outX = mPicker.getOutPutX(), outY = mPicker.getOutPutY();
		if (outX <= 0 || outY <= 0) {
			return path;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (bounds.outWidth / (opts.inSampleSize * 2) >= outX && bounds.outHeight / (opts.inSampleSize * 2) >= outY) {
			opts.inSampleSize *= 2;
		}
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return path;
		}
		int w = src.getWidth(), h = src.getHeight();
		int cw = Math.min(w, h * outX / outY), ch = Math.min(h, w * outY / outX);
		Rect from = new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
		Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		boolean circle = mPicker.getStyle() == CropImageView.Style.CIRCLE;
		if (circle) {
			Bitmap square = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
			new Canvas(square).drawBitmap(src, from, new Rect(0, 0, outX, outY), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			canvas.drawOval(new RectF(0, 0, outX, outY), paint);
		} else {
			canvas.drawBitmap(src, from, new Rect(0, 0, outX, outY), null);
		}
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
		try (FileOutputStream os = new FileOutputStream(file)) {
			out.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
		return file.getAbsolutePath();
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(ImageGridActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new GridView.LayoutParams(mCellSize, mCellSize));
			}
			String path = mPaths.get(position);
			view.setAlpha(mSelected.contains(new ImageItem(path)) ? 0.4f : 1f);
			if (mPicker.getImageLoader() != null) {
				mPicker.getImageLoader().displayImage(ImageGridActivity.this, path, view, mCellSize, mCellSize);
			}
			return view;
		}
	}
}
