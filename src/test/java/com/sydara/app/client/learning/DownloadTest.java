/*
 * Covers the download path: a lesson picked in the study screen's popup is fetched into a fixed
 * file under the user's folder, listed on DownLoadsActivity and opened in the local player.
 * Deleting a finished lesson is also tested against another file whose name shares a prefix. Both
 * tests use the SAVED path, so it is cleared before and after each run.
 */
package com.sydara.app.client.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.ClassScheduleDetailsActivity2;
import com.sydara.app.client.activity.DownLoadsActivity;
import com.sydara.app.client.activity.MediaPlayForLocActivity;
import com.sydara.app.client.bean.Course;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * SAVED is a fixed path outside TemporaryFolder, so each test cleans it up itself.
 */
public class DownloadTest extends AppTestCase {

	/** The path DownLoadsActivity builds for user u1's lesson 问候与介绍 served as lesson.wav?v=1. */
	private static final File SAVED = new File("/sdcard/yanbaba/video/u1/问候与介绍.wav");

	@After
	public void removeDownload() {
		// Without this, the next run would start with a finished download already present.
		SAVED.delete();
	}

	/** A lesson picked on the study screen downloads into the file the code names; its row opens the local player. */
	@Test
	public void lessonDownloadsAndOpensTheLocalPlayer() throws Exception {
		// This clears leftovers before the run, so the byte comparison below proves this download
		// wrote the file.
		SAVED.delete();
		login("13800000001");
		enrol("u1", "k1");
		ClassScheduleDetailsActivity2 study = start(ClassScheduleDetailsActivity2.class, new Intent().putExtra("INTENT_ID", "k1"));
		LinearLayout rows = study.findViewById(R.id.view_class);
		// Course k1 has two lessons; the download button is only tapped once both rows are laid
		// out.
		waitFor("the lessons", () -> rows.getChildCount() == 2);
		study.findViewById(R.id.tv_download).performClick();
		// The picker is the popup that tv_download opened, reached through the shadow application.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lessons = picker.getContentView().findViewById(R.id.listview);
		// This selects the first lesson only; btn_download then starts the downloads screen with
		// it.
		lessons.getAdapter().getView(0, null, lessons).performClick();
		picker.getContentView().findViewById(R.id.btn_download).performClick();
		Intent downloads = nextStarted();
		assertEquals(DownLoadsActivity.class.getName(), downloads.getComponent().getClassName());

		// The started intent is reused so the screen receives the lesson extras the picker put in.
		DownLoadsActivity screen = start(DownLoadsActivity.class, downloads);
		ListView done = screen.findViewById(R.id.lv_down);
		waitFor("the finished download", () -> done.getAdapter() != null && done.getAdapter().getCount() == 1);
		// A byte-for-byte match with the stub shows the saved file is the served lesson, not an
		// empty or partial file.
		assertArrayEquals(Files.readAllBytes(new File("stubs/com/sydara/backend/media/lesson.wav").toPath()), Files.readAllBytes(SAVED.toPath()));
		screen.findViewById(R.id.ll_left).performClick();
		View course = done.getAdapter().getView(0, null, done);
		View lesson = ((LinearLayout) course.findViewById(R.id.ll_item)).getChildAt(0);
		assertEquals("问候与介绍", ((TextView) lesson.findViewById(R.id.name)).getText().toString());
		lesson.performClick();
		Intent play = nextStarted();
		assertEquals(MediaPlayForLocActivity.class.getName(), play.getComponent().getClassName());
		MediaPlayForLocActivity player = start(MediaPlayForLocActivity.class, play);
		StandardGSYVideoPlayer video = player.findViewById(R.id.video_player);
		waitFor("the local video", () -> playing(video));
		// The player is given the local file path, not the remote URL.
		assertEquals(SAVED.getPath(), StudyCourseTest.url(video));
	}

	/** Deleting a finished lesson removes its file and leaves another lesson's file whose name starts the same. */
	@Test
	public void deletingALessonKeepsOtherLessonsFiles() throws Exception {
		login("13800000001");
		// The shared prefix 问候与介绍 checks that deletion matches the whole file name, not its start.
		File other = new File(SAVED.getParentFile(), "问候与介绍(复习).wav");
		// @After only removes SAVED, so this file is removed when the JVM exits.
		other.deleteOnExit();
		// The directory may not exist yet when this test runs alone.
		SAVED.getParentFile().mkdirs();
		Files.write(SAVED.toPath(), new byte[]{1});
		Files.write(other.toPath(), new byte[]{2});
		Course.Lession lesson = new Course.Lession();
		lesson.setLessonName("问候与介绍");
		lesson.setLessonUrl("https://backend.example/media/lesson.wav?v=1");
		ArrayList<Course.Lession> lessons = new ArrayList<>();
		lessons.add(lesson);
		Course course = new Course();
		course.setCourseId("k1");
		course.setCourseName("英语口语入门");
		// INTENT_TYPE 1 with a lesson list and a Course lets the screen open straight onto this
		// course, without the study screen.
		DownLoadsActivity screen = start(DownLoadsActivity.class, new Intent().putExtra("INTENT_TYPE", 1)
				.putParcelableArrayListExtra("INTENT_ID", lessons).putExtra("INTENT_NAME", course));
		ListView done = screen.findViewById(R.id.lv_down);
		waitFor("the finished lesson", () -> done.getAdapter() != null && done.getAdapter().getCount() == 1);
		screen.findViewById(R.id.ll_left).performClick();
		screen.findViewById(R.id.right_icon).performClick();
		screen.findViewById(R.id.bt_select_all).performClick();
		// Deletion runs in edit mode (right_icon) after every row has been selected.
		screen.findViewById(R.id.bt_delete).performClick();
		assertFalse(SAVED.exists());
		assertTrue(other.exists());
	}
}
