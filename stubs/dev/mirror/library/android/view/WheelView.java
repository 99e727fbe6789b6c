// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a scrolling
// single-choice wheel.
package dev.mirror.library.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows three rows with the chosen item in the middle; one blank row pads each end, so the
 * position reported to the listener counts from 1 for the first item. A drag that comes to rest
 * snaps to the nearest item, and a tap on a row chooses it; either reports a changed choice.
 * setSeletion takes a 0-based index and reports nothing.
 */
public class WheelView extends ScrollView {
	private static final int OFFSET = 1;
	private static final int ROWS = OFFSET * 2 + 1;

	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	private final LinearLayout mColumn;
	private final List<String> mItems = new ArrayList<>();
	private OnWheelViewListener mListener;
	private int mItemHeight;
	private int mSelectedIndex = OFFSET;
	private int mLastScrollY = -1;

	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != mLastScrollY) {
				mLastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			mLastScrollY = -1;
			choose(Math.round((float) getScrollY() / mItemHeight));
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
		mColumn = new LinearLayout(context);
		mColumn.setOrientation(LinearLayout.VERTICAL);
		addView(mColumn);
	}

	public void setItems(List<String> items) {
		mItems.clear();
		mItems.addAll(items);
		mColumn.removeAllViews();
		for (int i = 0; i < mItems.size() + OFFSET * 2; i++) {
			int index = i - OFFSET;
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER);
			row.setSingleLine(true);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (index >= 0 && index < mItems.size()) {
				row.setText(mItems.get(index));
				final int itemIndex = index;
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						choose(itemIndex);
					}
				});
			}
			mColumn.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
		}
		mSelectedIndex = OFFSET;
		highlight();
		scrollTo(0, 0);
	}

	public void setSeletion(int index) {
		mSelectedIndex = index + OFFSET;
		highlight();
		final int y = index * mItemHeight;
		scrollTo(0, y);
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, y);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	private void choose(int index) {
		if (mItems.isEmpty()) {
			return;
		}
		index = Math.max(0, Math.min(mItems.size() - 1, index));
		smoothScrollTo(0, index * mItemHeight);
		if (index + OFFSET != mSelectedIndex) {
			mSelectedIndex = index + OFFSET;
			highlight();
			if (mListener != null) {
				mListener.onSelected(mSelectedIndex, mItems.get(index));
			}
		}
	}

	private void highlight() {
		for (int i = 0; i < mColumn.getChildCount(); i++) {
			((TextView) mColumn.getChildAt(i)).setTextColor(i == mSelectedIndex ? Color.parseColor("#15c182") : Color.GRAY);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0 && h / ROWS != mItemHeight) {
			mItemHeight = h / ROWS;
			for (int i = 0; i < mColumn.getChildCount(); i++) {
				mColumn.getChildAt(i).getLayoutParams().height = mItemHeight;
			}
			mColumn.requestLayout();
			final int y = (mSelectedIndex - OFFSET) * mItemHeight;
			post(new Runnable() {
				@Override
				public void run() {
					scrollTo(0, y);
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mLastScrollY = getScrollY();
			removeCallbacks(mSettle);
			postDelayed(mSettle, 50);
		}
		return super.onTouchEvent(ev);
	}
}
