/*
 * Drives the course-audio path with Robolectric: a downloaded lesson is registered with
 * DownloadManager, its row on the downloads screen opens AudioActivity, and playback runs in an
 * AudioService that the test builds itself and hands to the system's bind. Because the activity
 * binds that same instance, the test can read the service's player directly. Static fields on
 * AudioActivity and ConstansStr carry playback state between screens, so they are reset after each
 * test.
 */
package com.sydara.app.client.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.AudioActivity;
import com.sydara.app.client.activity.DownLoadsActivity;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.service.AudioService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import dev.mirror.library.android.util.download.DownloadManager;

public class AudioTest extends AppTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopAudio() {
		// These statics outlive the activity and would leak a bound service and a playing path
		// into the next test.
		AudioActivity.musicService = null;
		ConstansStr.PLAY_AUDIO_STATUS = 0;
		ConstansStr.PLAY_AUDIO_PATH = "";
	}

	/** A downloaded lesson's audio button plays it through AudioService; the start button pauses and resumes it; the closed screen lets go. */
	@Test
	public void downloadedLessonPlaysAndPauses() throws Exception {
		login("13800000001");
		File file = folder.newFile("清音.wav");
		// The temp file's name, not the stub's, is what the registered download points at;
		// TemporaryFolder deletes it after the test.
		Files.copy(new File("stubs/com/sydara/backend/media/lesson.wav").toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		DownloadManager.getInstance("u1").putDownLoadCourse("https://backend.example/media/lesson.wav?v=1", "清音", file.getPath(), "u1",
				true, false, "k2", "日语五十音", "https://backend.example/media/cover.png", null);
		// the device's part: its decoder knows the file, and the system binds the service
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The media info just registered gives the shadow player a 600000 ms (ten-minute) track
		// with no preparation delay, so it can prepare the copied file.
		Application app = RuntimeEnvironment.getApplication();
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// Any bindService to AudioService now returns this instance's binder, so the activity
		// drives the same player the assertions read.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));

		DownLoadsActivity downloads = start(DownLoadsActivity.class, new Intent());
		ListView done = downloads.findViewById(R.id.lv_down);
		waitFor("the downloaded course", () -> done.getAdapter() != null && done.getAdapter().getCount() > 0);
		// The row is taken from the end of the list, where the test expects the course it has just
		// registered.
		View course = done.getAdapter().getView(done.getAdapter().getCount() - 1, null, done);
		((LinearLayout) course.findViewById(R.id.ll_item)).getChildAt(0).findViewById(R.id.img_audio).performClick();
		ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, nextStarted()).setup();
		AudioActivity audio = controller.get();
		assertEquals("清音", ((TextView) audio.findViewById(R.id.tv_course_name)).getText().toString());
		// mediaLocPlayer stays null until the service has loaded a file, so it is checked before
		// isPlaying.
		waitFor("the audio to play", () -> service.mediaLocPlayer != null && service.mediaLocPlayer.isPlaying());

		ImageView button = audio.findViewById(R.id.img_start);
		button.performClick();
		assertFalse(service.mediaLocPlayer.isPlaying());
		// The icon shows the paused state: img_audio_stop while paused, img_audio_start while
		// playing.
		assertEquals(R.mipmap.img_audio_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertTrue(service.mediaLocPlayer.isPlaying());
		assertEquals(R.mipmap.img_audio_start, shadowOf(button.getDrawable()).getCreatedFromResId());

		// a closed screen no longer takes the end of a track
		controller.pause().stop().destroy();
		// After destroy, any receiver still listening for PLAY_AUDIO_FINISHEN would route an
		// end-of-track broadcast to a dead screen.
		for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(registered.getIntentFilter().hasAction(ConstansStr.PLAY_AUDIO_FINISHEN));
		}
	}

	/** A track loaded after a pause plays from its beginning, not from the paused position. */
	@Test
	public void trackLoadedAfterPauseStartsAtItsBeginning() throws Exception {
		String path = "stubs/com/sydara/backend/media/lesson.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Here the service is used on its own, with no activity or binding.
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		service.initMediaPlayer(path);
		service.playMusic();
		// Five seconds on the main looper let the shadow player's position move well past zero
		// before the pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		service.pasueMusic();
		service.initMediaPlayer(path);
		service.playMusic();
		shadowOf(Looper.getMainLooper()).idle();
		// Re-initialising with the same path must reset the position; keeping the paused one would
		// give about 5000 here.
		assertEquals(0, service.getCurrentPosition());
	}
}
