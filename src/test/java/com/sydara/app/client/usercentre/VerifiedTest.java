/*
 * Runs VerifiedActivity's real-name flow against the in-process server. The back photo is refused
 * before a front one is picked. Both card photos are then fed back as picker results, and the test
 * waits for recognition to rewrite the fields. After a blank-name refusal it fills every field,
 * submits, and checks the users row. Reopening the screen must show the saved record read-only.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.VerifiedActivity;
import com.sydara.backend.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** VerifiedActivity: two card photos from the picker, recognition, then the real-name record. */
public class VerifiedTest extends UserCentreTestCase {

	/**
	 * Taps a card side, takes the picker request that tap started, and answers it with RESULT_OK
	 * and one copied PNG. The camera and storage permissions must already be granted, since
	 * otherwise there is no picker request to answer.
	 */
	private static void pick(VerifiedActivity screen, int side, String name) throws Exception {
		screen.findViewById(side).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.copy(new File("stubs/com/sydara/backend/media/cover.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ArrayList<ImageItem> items = new ArrayList<>();
		items.add(new ImageItem(file.getPath()));
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void cardPhotosAndDetailsMakeTheRealNameRecord() throws Exception {
		login("13800000001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		VerifiedActivity screen = start(VerifiedActivity.class, new Intent());
		// The click listener on view1 is only present once the empty record has loaded, so it
		// marks when taps can start.
		waitFor("the empty record", () -> screen.findViewById(R.id.view1).hasOnClickListeners());
		// Picking the back side before the front gives a toast and starts nothing.
		screen.findViewById(R.id.view2).performClick();
		assertEquals("请选上传正面图", ShadowToast.getTextOfLatestToast());

		pick(screen, R.id.view1, "front.png");
		pick(screen, R.id.view2, "back.png");
		// The name is typed before recognition answers; once the field is empty again, recognition
		// has rewritten the form.
		type(screen, R.id.name, "王晓");
		waitFor("the recognition", () -> text(screen, R.id.name).isEmpty());
		assertTrue(((RadioButton) screen.findViewById(R.id.rb1)).isChecked());
		// The name is blank after recognition, so submitting is refused with a toast.
		screen.findViewById(R.id.btn).performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.name, "王小明");
		type(screen, R.id.no, "110105199506120031");
		type(screen, R.id.address, "北京市朝阳区");
		type(screen, R.id.start_time, "2020-01-01");
		type(screen, R.id.end_time, "2040-01-01");
		screen.findViewById(R.id.btn).performClick();
		// The screen finishes only after the record is saved, which orders the store reads after
		// the write.
		waitFor("the screen to close", screen::isFinishing);
		JsonObject user = server.store.find("users", "userId", "u1");
		assertEquals("1", Store.str(user, "cardStatus"));
		assertEquals("王小明", Store.str(user, "realName"));
		assertEquals("北京市朝阳区", Store.str(user, "cardAddress"));

		// A second screen loads the saved record (cardStatus 1) and hides rb2 and the submit
		// button, leaving it read-only.
		VerifiedActivity again = start(VerifiedActivity.class, new Intent());
		waitFor("the record", () -> text(again, R.id.name).equals("王小明"));
		assertEquals("2040-01-01", text(again, R.id.end_time));
		assertEquals(View.GONE, again.findViewById(R.id.rb2).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn).getVisibility());
	}
}
