// Stand-in for the maker's unserved utility library (dev.mirror.library.android): a gap of the
// given pixels under each RecyclerView row.
package dev.mirror.library.android.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

	private final int mSpace;

	public VerticalSpaceItemDecoration(int space) {
		mSpace = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.bottom = mSpace;
	}
}
