/*
 * Stand-in for the tyrantgit HeartLayout library: addHeart(color) adds a heart of that colour at
 * the bottom centre that floats up with a sway, fades and is removed.
 */
package tyrantgit.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class HeartLayout extends FrameLayout {
	private final Random mRandom = new Random();

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeart(int color) {
		Path path = new Path();
		path.moveTo(12, 21);
		path.cubicTo(4, 15, 0, 11, 0, 6.5f);
		path.cubicTo(0, 3, 2.5f, 0.5f, 6, 0.5f);
		path.cubicTo(8.5f, 0.5f, 11, 2, 12, 4);
		path.cubicTo(13, 2, 15.5f, 0.5f, 18, 0.5f);
		path.cubicTo(21.5f, 0.5f, 24, 3, 24, 6.5f);
		path.cubicTo(24, 11, 20, 15, 12, 21);
		path.close();
		ShapeDrawable heart = new ShapeDrawable(new PathShape(path, 24, 22));
		heart.getPaint().setColor(color);

		final ImageView view = new ImageView(getContext());
		view.setImageDrawable(heart);
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		addView(view, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		// The heart travels in a straight line to a random sideways offset, whereas the library's
		// HeartLayout floats it along a randomly curved path.
		float rise = Math.max(getHeight() - size, size);
		float sway = (mRandom.nextFloat() - 0.5f) * Math.max(getWidth() - size, size) / 2;
		view.animate().translationY(-rise).translationX(sway).alpha(0).scaleX(1.3f).scaleY(1.3f)
				.setDuration(2500 + mRandom.nextInt(1000))
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						removeView(view);
					}
				}).start();
	}
}
