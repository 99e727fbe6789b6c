/*
 * Tests the phone course detail screen: collecting, consulting the teacher, the lesson picker
 * popup, and opening a live lesson. open starts the screen for a course id and waits until its
 * lesson list has rows. collection() finds u1's collection by user alone, so it returns null once
 * the course is taken out again. Popups are read as the application's latest popup window, so each
 * read must follow the click that opened that popup.
 */
package com.sydara.app.client.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.ChatActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.DanmkuVideoActivity;
import com.sydara.app.client.activity.OrderPlaceActivity;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CourseDetailsPhoneTest extends AppTestCase {

	private static CourseDetailsActivity open(String courseId) throws InterruptedException {
		CourseDetailsActivity screen = start(CourseDetailsActivity.class, new Intent().putExtra("INTENT_ID", courseId));
		waitFor("the lessons", () -> screen.findViewById(R.id.view_class) != null
				&& ((LinearLayout) screen.findViewById(R.id.view_class)).getChildCount() > 0);
		return screen;
	}

	private JsonObject collection() {
		// The lookup is by userId only, so it matches a collection of any course for u1.
		return server.store.find("collections", "userId", "u1");
	}

	/** Collect adds the course to the user's collections and a second tap takes it out; consult opens a chat with the teacher. */
	@Test
	public void collectToggleAndConsult() throws Exception {
		login("13800000001");
		CourseDetailsActivity screen = open("k1");
		screen.findViewById(R.id.ll_collect).performClick();
		waitFor("the collection", () -> collection() != null);
		// The stored collection names the course that was collected, k1.
		assertEquals("k1", collection().get("courseId").getAsString());
		waitFor("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.ll_collect).performClick();
		// The second tap on the same control removes the row.
		waitFor("the collection removed", () -> collection() == null);

		screen.findViewById(R.id.ll_consult).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the teacher's userId, u2 for course k1.
		assertEquals("u2", chat.getStringExtra("INTENT_ID"));
	}

	/** Logged out, collecting asks for a login with 7001 and stores nothing. */
	@Test
	public void loggedOutCollectOpensLogin() throws Exception {
		CourseDetailsActivity screen = open("k1");
		screen.findViewById(R.id.ll_collect).performClick();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CodeLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(7001, login.requestCode);
		// The click only launches the login, so the store gets no collection.
		assertNull(collection());
	}

	/** The picker shows the rule tip (which can be turned off); ordering only the paid lesson opens the order screen for it. */
	@Test
	public void lessonPickerOrdersTheSelectedLessons() throws Exception {
		login("13800000001");
		CourseDetailsActivity screen = open("k1");
		// The first tap shows the rule tip popup, because the tip setting is still on.
		screen.findViewById(R.id.tv_select).performClick();
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The tip's ll_left control turns the tip off, and the setting is saved in preferences.
		tip.getContentView().findViewById(R.id.ll_left).performClick();
		assertFalse(SharePreferencesUtil.getTipUp(screen));
		screen.findViewById(R.id.tv_select).performClick();
		screen.findViewById(R.id.tv_select).performClick();
		// The picker is read again as the latest popup after the taps, not from the earlier tip
		// reference.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lessons = picker.getContentView().findViewById(R.id.listview);
		assertNotNull(lessons.getAdapter());
		// The row view is built through the adapter and clicked directly. Row 0 selects the paid
		// lesson l2, which is the only one ordered.
		lessons.getAdapter().getView(0, null, lessons).performClick();
		picker.getContentView().findViewById(R.id.ok).performClick();
		Intent order = nextStarted();
		assertEquals(OrderPlaceActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("l2", order.getStringExtra("lessionId"));
		// The order gets the selected lesson's price, 20.0, as a double extra.
		assertEquals(20.0, order.getDoubleExtra("courseRealPrice", 0), 0.001);
	}

	/** A picture-and-text course (type 50) lists its lessons in the picker. */
	@Test
	public void lessonPickerListsPictureTextLessons() throws Exception {
		login("13800000001");
		// With the tip turned off first, the first tap opens the picker directly.
		SharePreferencesUtil.saveTipUp(RuntimeEnvironment.getApplication(), false);
		CourseDetailsActivity screen = open("k4");
		screen.findViewById(R.id.tv_select).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lessons = picker.getContentView().findViewById(R.id.listview);
		// The expected name is the label the picker builds for a lesson of this type-50 course.
		assertEquals("【图文】握笔姿势", text(lessons.getAdapter().getView(0, null, lessons), R.id.name));
	}

	/** A tapped live lesson opens the live room with that lesson's date. */
	@Test
	public void liveLessonOpensTheRoomWithItsDate() throws Exception {
		login("13800000001");
		// u1 is enrolled in k3 before the screen opens, so the tap on row 1 starts the live room.
		enrol("u1", "k3");
		CourseDetailsActivity screen = open("k3");
		((LinearLayout) screen.findViewById(R.id.view_class)).getChildAt(1).performClick();
		Intent live = nextStarted();
		assertEquals(DanmkuVideoActivity.class.getName(), live.getComponent().getClassName());
		// The lesson's date is passed to the room as a formatted string extra.
		assertEquals("2024-03-22 19:30:00", live.getStringExtra("lessonDate"));
	}
}
