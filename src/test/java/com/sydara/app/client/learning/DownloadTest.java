package com.sydara.app.client.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.ClassScheduleDetailsActivity2;
import com.sydara.app.client.activity.DownLoadsActivity;
import com.sydara.app.client.activity.MediaPlayForLocActivity;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class DownloadTest extends AppTestCase {

	/** The path DownLoadsActivity builds for user u1's lesson 问候与介绍 served as lesson.wav?v=1. */
	private static final File SAVED = new File("/sdcard/yanbaba/video/u1/问候与介绍.wav");

	@After
	public void removeDownload() {
		SAVED.delete();
	}

	/** A lesson picked on the study screen downloads into the file the code names; its row opens the local player. */
	@Test
	public void lessonDownloadsAndOpensTheLocalPlayer() throws Exception {
		SAVED.delete();
		login("13800000001");
		JsonObject enrollment = new JsonObject();
		enrollment.addProperty("userId", "u1");
		enrollment.addProperty("courseId", "k1");
		server.store.table("enrollments").add(enrollment);
		ClassScheduleDetailsActivity2 study = start(ClassScheduleDetailsActivity2.class, new Intent().putExtra("INTENT_ID", "k1"));
		LinearLayout rows = study.findViewById(R.id.view_class);
		waitFor("the lessons", () -> rows.getChildCount() == 2);
		study.findViewById(R.id.tv_download).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lessons = picker.getContentView().findViewById(R.id.listview);
		lessons.getAdapter().getView(0, null, lessons).performClick();
		picker.getContentView().findViewById(R.id.btn_download).performClick();
		Intent downloads = nextStarted();
		assertEquals(DownLoadsActivity.class.getName(), downloads.getComponent().getClassName());

		DownLoadsActivity screen = start(DownLoadsActivity.class, downloads);
		ListView done = screen.findViewById(R.id.lv_down);
		waitFor("the finished download", () -> done.getAdapter() != null && done.getAdapter().getCount() == 1);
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
		assertEquals(SAVED.getPath(), StudyCourseTest.url(video));
	}
}
