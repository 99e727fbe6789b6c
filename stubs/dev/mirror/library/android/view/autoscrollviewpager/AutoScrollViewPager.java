// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a ViewPager that
// turns its pages by itself.
package dev.mirror.library.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Once started, moves to the next page (wrapping to the first) every interval, pausing while it
 * is touched or off screen. A tap reports the current page to the page click listener.
 */
public class AutoScrollViewPager extends ViewPager {

	public interface OnPageClickListener {
		void onPageClick(AutoScrollViewPager pager, int position);
	}

	private int mInterval = 5000;
	private boolean mAutoScroll;
	private OnPageClickListener mPageClickListener;
	private float mDownX, mDownY;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		removeCallbacks(mNext);
		postDelayed(mNext, mInterval);
	}

	public void startAutoScroll(int delayMs) {
		mInterval = delayMs;
		startAutoScroll();
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		mPageClickListener = listener;
	}

	/** Makes the page-change animation last factor times as long. */
	public void setScrollFactgor(final double factor) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			field.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
				}
			});
		} catch (Exception e) {
			// the pager keeps its own speed
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				removeCallbacks(mNext);
				break;
			case MotionEvent.ACTION_UP:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (mPageClickListener != null && getAdapter() != null && getAdapter().getCount() > 0
						&& Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
					mPageClickListener.onPageClick(this, getCurrentItem());
				}
			case MotionEvent.ACTION_CANCEL:
				if (mAutoScroll) {
					startAutoScroll();
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
