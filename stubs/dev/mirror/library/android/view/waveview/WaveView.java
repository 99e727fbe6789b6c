// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a water wave view.
package dev.mirror.library.android.view.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills a circle to half height with two sine waves, the front one shifted from the one behind,
 * and draws an optional border. WaveHelper moves the waves.
 */
public class WaveView extends View {

	public enum ShapeType {
		CIRCLE
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private int mBehindColor;
	private int mFrontColor;
	private int mBorderWidth;
	private int mBorderColor;
	private float mShift;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBorder(int width, int color) {
		mBorderWidth = width;
		mBorderColor = color;
		invalidate();
	}

	/** The circle is the one shape there is. */
	public void setShapeType(ShapeType shapeType) {
	}

	public void setWaveColor(int behindColor, int frontColor) {
		mBehindColor = behindColor;
		mFrontColor = frontColor;
		invalidate();
	}

	/** Moves the waves by the given part (0..1) of the view's width. */
	void setWaveShift(float shift) {
		mShift = shift;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float r = Math.min(w, h) / 2f;
		canvas.save();
		mPath.reset();
		mPath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
		canvas.clipPath(mPath);
		drawWave(canvas, w, h, mShift, mBehindColor);
		drawWave(canvas, w, h, mShift + 0.25f, mFrontColor);
		canvas.restore();
		if (mBorderWidth > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderWidth);
			mPaint.setColor(mBorderColor);
			canvas.drawCircle(w / 2f, h / 2f, r - mBorderWidth / 2f, mPaint);
		}
	}

	private void drawWave(Canvas canvas, int w, int h, float shift, int color) {
		mPath.reset();
		mPath.moveTo(0, h);
		float amplitude = h * 0.05f;
		for (int x = 0; x <= w; x += 4) {
			mPath.lineTo(x, (float) (h * 0.5f + amplitude * Math.sin(2 * Math.PI * ((float) x / w + shift))));
		}
		mPath.lineTo(w, h);
		mPath.close();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
		canvas.drawPath(mPath, mPaint);
	}
}
