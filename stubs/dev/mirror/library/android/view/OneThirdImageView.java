// Stand-in for the maker's unserved widget library (dev.mirror.library.android): an ImageView a
// third as high as it is wide.
package dev.mirror.library.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OneThirdImageView extends ImageView {

	public OneThirdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY));
	}
}
