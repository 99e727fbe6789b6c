/*
 * Stand-in for androidtvwidget's GridLayoutManagerTV: a GridLayoutManager for RecyclerViewTV.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class GridLayoutManagerTV extends GridLayoutManager {
	public GridLayoutManagerTV(Context context, int spanCount) {
		super(context, spanCount);
	}
}
