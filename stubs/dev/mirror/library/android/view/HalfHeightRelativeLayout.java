// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a RelativeLayout
// half as high as it is wide.
package dev.mirror.library.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HalfHeightRelativeLayout extends RelativeLayout {

	public HalfHeightRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY));
	}
}
