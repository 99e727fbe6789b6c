package com.sydara.app.client.catalogue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydara.app.client.AppTestCase;

import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Base of the catalogue tests: the framework's own TabHost (see RealTabHost) and the texts a screen shows. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class CatalogueTestCase extends AppTestCase {

	/** The texts of the shown TextViews under the view, in order, laid out on a tall screen so every row is bound. */
	protected static List<String> texts(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 8000);
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	/** Taps the nearest view that listens for clicks around the shown text under the root, as a user taps a row. */
	protected static void tap(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The shown TextView with the text under the root, laid out as texts() does. */
	protected static TextView find(View root, String text) {
		texts(root);
		List<View> found = new ArrayList<>();
		root.findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
				return (TextView) view;
			}
		}
		throw new AssertionError("not shown: " + text + " in " + texts(root));
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
