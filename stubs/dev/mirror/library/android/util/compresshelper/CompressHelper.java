// Stand-in for the maker's unserved utility library (dev.mirror.library.android): re-encodes an
// image as a JPEG of at most 720x960 (quality 80) in the app's cache folder.
package dev.mirror.library.android.util.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {

	private static final int MAX_WIDTH = 720;
	private static final int MAX_HEIGHT = 960;
	private static volatile CompressHelper sInstance;

	private final File mDir;

	private CompressHelper(Context context) {
		mDir = new File(context.getApplicationContext().getCacheDir(), "compress");
	}

	public static CompressHelper getDefault(Context context) {
		if (sInstance == null) {
			synchronized (CompressHelper.class) {
				if (sInstance == null) {
					sInstance = new CompressHelper(context);
				}
			}
		}
		return sInstance;
	}

	public File compressToFile(File src) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			throw new IOException("not an image: " + src);
		}
		int sample = 1;
		while (o.outWidth / (sample * 2) >= MAX_WIDTH || o.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), o);
		if (bitmap == null) {
			throw new IOException("cannot decode " + src);
		}
		float scale = Math.min(1f, Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		if (!mDir.isDirectory() && !mDir.mkdirs()) {
			throw new IOException("cannot create " + mDir);
		}
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		File out = new File(mDir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} finally {
			bitmap.recycle();
		}
		return out;
	}
}
