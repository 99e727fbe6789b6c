package com.sydara.app.client.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.ClassScheduleDetailsActivity2;
import com.sydara.app.client.activity.HistoryCourseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import dev.mirror.gsy.video.video.LandLayoutVideo;

public class StudyCourseTest extends AppTestCase {

	/** A lesson of a bought course plays after its clip, is recorded as watched, and its end starts the next one. */
	@Test
	public void boughtLessonPlaysAndIsRecordedWatched() throws Exception {
		login("13800000001");
		JsonObject enrollment = enrol("u1", "k1");
		Intent intent = new Intent().putExtra("INTENT_ID", "k1");
		ClassScheduleDetailsActivity2 screen = start(ClassScheduleDetailsActivity2.class, intent);
		LinearLayout rows = screen.findViewById(R.id.view_class);
		waitFor("the lessons", () -> rows.getChildCount() == 2);

		rows.getChildAt(0).performClick();
		LandLayoutVideo player = screen.findViewById(R.id.detail_player);
		waitFor("the clip", () -> playing(player));
		ends(player);
		waitFor("the lesson", () -> "https://backend.example/media/lesson.wav?v=1".equals(url(player)) && playing(player));
		waitFor("the watched record", () -> enrollment.has("watchedLessonIds"));
		assertEquals("[\"l1\"]", enrollment.getAsJsonArray("watchedLessonIds").toString());

		ends(player);
		waitFor("the next lesson's clip", () -> url(player).contains("media.example/ad/") && playing(player));
		assertEquals("日常对话", player.getTitleTextView().getText().toString());
	}

	/** On the TV screen the centre key on the player starts a bundle's first (free) lesson after its clip. */
	@Test
	public void tvScreenPlaysTheBundlesFirstLesson() throws Exception {
		HistoryCourseActivity screen = start(HistoryCourseActivity.class, new Intent().putExtra("INTENT_ID", "b1"));
		LandLayoutVideo player = screen.findViewById(R.id.detail_player);
		waitFor("the bundle", () -> url(player) != null);
		assertTrue(screen.findViewById(R.id.top_lay).requestFocus());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		waitFor("the clip", () -> playing(player));
		ends(player);
		waitFor("the lesson", () -> "https://backend.example/media/lesson.wav?v=1".equals(url(player)) && playing(player));
	}

	/** A bundle without courses opens the TV screen without an error, and the centre key then starts nothing. */
	@Test
	public void tvScreenOfAnEmptyBundleStartsNothing() throws Exception {
		server.store.find("bundles", "bundleId", "b1").add("courseIds", new JsonArray());
		HistoryCourseActivity screen = start(HistoryCourseActivity.class, new Intent().putExtra("INTENT_ID", "b1"));
		LandLayoutVideo player = screen.findViewById(R.id.detail_player);
		waitFor("the bundle", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.top_lay).requestFocus());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		idle(200);
		assertNull(url(player));
	}

	/** The video the player has loaded (the stand-in shows no URL). */
	static String url(GSYVideoPlayer player) {
		return (String) field(player, "mUrl");
	}

	/** The video comes to its end: the media player tells the screen's callback, as a player does. */
	private static void ends(GSYVideoPlayer player) {
		((StandardVideoAllCallBack) field(player, "mVideoAllCallBack")).onAutoComplete(url(player));
	}

	private static Object field(GSYVideoPlayer player, String name) {
		try {
			Field field = GSYVideoPlayer.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(player);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
