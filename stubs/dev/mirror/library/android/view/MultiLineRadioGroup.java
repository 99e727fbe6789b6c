// Stand-in for the maker's unserved widget library (dev.mirror.library.android): a single-choice
// group whose buttons wrap onto several lines.
package dev.mirror.library.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The items are the CompoundButtons (RadioButton, CheckBox...) declared inside it in XML, in
 * order, at any depth. Checking one unchecks the others and reports its position.
 */
public class MultiLineRadioGroup extends FlowLayout implements CompoundButton.OnCheckedChangeListener {
	private final List<CompoundButton> mItems = new ArrayList<>();
	private OnCheckedChangedListener mListener;

	public interface OnCheckedChangedListener {
		void onItemChecked(MultiLineRadioGroup group, int position, boolean checked);
	}

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		collect(this);
	}

	private void collect(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CompoundButton) {
				mItems.add((CompoundButton) child);
				((CompoundButton) child).setOnCheckedChangeListener(this);
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked) {
			return;
		}
		for (CompoundButton item : mItems) {
			if (item != button) {
				item.setChecked(false);
			}
		}
		if (mListener != null) {
			mListener.onItemChecked(this, mItems.indexOf(button), true);
		}
	}
}
