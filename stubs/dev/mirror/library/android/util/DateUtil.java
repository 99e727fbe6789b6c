// Stand-in for the maker's unserved utility library (dev.mirror.library.android): date texts,
// "not after" comparisons of day/month texts, and DatePicker column and divider tweaks.
package dev.mirror.library.android.util;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getStringDateForAfterOneYear() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** True when day a ("yyyy-MM-dd") is not after day b. */
	public static boolean compareDateDay(String a, String b) {
		return notAfter("yyyy-MM-dd", a, b);
	}

	/** True when month a ("yyyy-MM") is not after month b. */
	public static boolean compareDateMonth(String a, String b) {
		return notAfter("yyyy-MM", a, b);
	}

	private static boolean notAfter(String pattern, String a, String b) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			return !f.parse(a).after(f.parse(b));
		} catch (ParseException | NullPointerException e) {
			return false;
		}
	}

	/** Shows or hides the day column of a spinner-mode picker; no-op if it has none. */
	public static void showDay(DatePicker picker, boolean show) {
		int id = Resources.getSystem().getIdentifier("day", "id", "android");
		View day = id == 0 ? null : picker.findViewById(id);
		if (day != null) {
			day.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public static void setDatePickerDividerColor(DatePicker picker, int color) {
		setDividerColor(picker, color);
	}

	private static void setDividerColor(View view, int color) {
		if (view instanceof NumberPicker) {
			try {
				Field f = NumberPicker.class.getDeclaredField("mSelectionDivider");
				f.setAccessible(true);
				f.set(view, new ColorDrawable(color));
				view.invalidate();
			} catch (Exception e) {
				// this platform's picker keeps its own divider
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setDividerColor(group.getChildAt(i), color);
			}
		}
	}
}
