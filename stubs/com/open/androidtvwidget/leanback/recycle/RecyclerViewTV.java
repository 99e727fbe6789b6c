/*
 * Stand-in for androidtvwidget's RecyclerViewTV: a RecyclerView that reports focus moving between
 * its items (the item losing it, then the item gaining it), optionally scrolls the focused item to
 * the centre, and when a scroll settles reports the focused item again so a focus frame can follow.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewTV extends RecyclerView {

	public interface OnItemListener {
		void onItemPreSelected(RecyclerViewTV parent, View itemView, int position);

		void onItemSelected(RecyclerViewTV parent, View itemView, int position);

		void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position);
	}

	private OnItemListener mOnItemListener;
	private boolean mSelectedItemCentered;
	private View mSelectedItem;

	public RecyclerViewTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemListener(OnItemListener listener) {
		mOnItemListener = listener;
	}

	public void setSelectedItemAtCentered(boolean centered) {
		mSelectedItemCentered = centered;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		View old = mSelectedItem;
		boolean moved = child != old || !hasFocus();
		mSelectedItem = child;
		super.requestChildFocus(child, focused);
		if (mOnItemListener != null && moved) {
			if (old != null) {
				mOnItemListener.onItemPreSelected(this, old, getChildAdapterPosition(old));
			}
			mOnItemListener.onItemSelected(this, child, getChildAdapterPosition(child));
		}
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
		if (!mSelectedItemCentered) {
			return super.requestChildRectangleOnScreen(child, rect, immediate);
		}
		int dx = 0, dy = 0;
		if (getLayoutManager() != null && getLayoutManager().canScrollHorizontally()) {
			dx = (child.getLeft() + child.getWidth() / 2) - getWidth() / 2;
		} else {
			dy = (child.getTop() + child.getHeight() / 2) - getHeight() / 2;
		}
		if (dx == 0 && dy == 0) {
			return false;
		}
		if (immediate) {
			scrollBy(dx, dy);
		} else {
			smoothScrollBy(dx, dy);
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE && mOnItemListener != null && mSelectedItem != null
				&& mSelectedItem.getParent() == this) {
			mOnItemListener.onReviseFocusFollow(this, mSelectedItem, getChildAdapterPosition(mSelectedItem));
		}
	}
}
