/*
 * Covers three profile screens against the in-process server, logged in as the same phone number.
 * The TV profile, UserInfoActivity2, edits the nickname through UpdateUserInfoActivity and uploads
 * an avatar; on a first tap it asks for permissions before the picker. The phone profile,
 * UserInfoActivity, uploads a picked avatar fed straight back as a picker result.
 * TuiJianInfoActivity shows a referrer's verified details. Each upload is checked in the server's
 * users row and in the saved local profile.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.TuiJianInfoActivity;
import com.sydara.app.client.activity.UpdateUserInfoActivity;
import com.sydara.app.client.activity.UserInfoActivity;
import com.sydara.app.client.activity.UserInfoActivity2;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.backend.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** The profile screens: the TV one from the main tab, the phone one with the avatar picker, a referrer's. */
public class UserInfoTest extends UserCentreTestCase {

	@Test
	public void nicknameIsChangedFromTheTvProfile() throws Exception {
		login("13800000001");
		UserInfoActivity2 profile = start(UserInfoActivity2.class, new Intent());
		// The nickname arrives from the server after start, so every test waits for it before
		// tapping.
		waitFor("the profile", () -> text(profile, R.id.nick_name).equals("小明"));
		assertEquals(View.GONE, profile.findViewById(R.id.view_sm).getVisibility());

		profile.findViewById(R.id.nick_name).performClick();
		// The tap starts the editor for a result; 7108 is the request code under which the profile
		// will receive it.
		ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(7108, request.requestCode);
		// The editor is started with the profile's own intent, so it gets the current nickname the
		// profile passed.
		UpdateUserInfoActivity edit = start(UpdateUserInfoActivity.class, request.intent);
		EditText name = edit.findViewById(R.id.et);
		assertEquals("小明", name.getText().toString());
		// An empty name is refused with a toast and the editor stays open.
		name.setText("");
		edit.findViewById(R.id.btn).performClick();
		assertEquals("请输入用户昵称", ShadowToast.getTextOfLatestToast());
		name.setText("明明");
		edit.findViewById(R.id.btn).performClick();
		waitFor("the editor to close", edit::isFinishing);
		// The server row already holds the new name by the time the editor finishes.
		assertEquals("明明", Store.str(server.store.find("users", "userId", "u1"), "nickName"));

		// Robolectric does not deliver results by itself; the editor's result intent is handed to
		// the profile, matched by the original request intent.
		shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		waitFor("the new name", () -> text(profile, R.id.nick_name).equals("明明"));
	}

	@Test
	public void tvProfileAvatarIsPickedAndUploaded() throws Exception {
		login("13800000001");
		// With both permissions granted beforehand, the avatar tap skips the permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		imagesOnDevice(1);
		UserInfoActivity2 profile = start(UserInfoActivity2.class, new Intent());
		waitFor("the profile", () -> text(profile, R.id.nick_name).equals("小明"));
		ImageView header = profile.findViewById(R.id.header);
		// The header is not a GlideDrawable before the upload, so the final wait shows the
		// uploaded picture was loaded through Glide.
		assertFalse(header.getDrawable() instanceof GlideDrawable);
		profile.findViewById(R.id.view_header).performClick();
		pickImage(profile, 0);
		// The upload runs asynchronously; the users row is polled until userLogoUrl is no longer
		// empty.
		waitFor("the upload", () -> !Store.str(server.store.find("users", "userId", "u1"), "userLogoUrl").isEmpty());
		String url = Store.str(server.store.find("users", "userId", "u1"), "userLogoUrl");
		assertTrue(url, url.startsWith(Store.BASE_URL + "media/upload"));
		// The locally saved profile is updated after the server, so it needs its own wait.
		waitFor("the saved profile", () -> url.equals(SharePreferencesUtil.getUserInfo(profile).getUserLogoUrl()));
		waitFor("the picture on the screen", () -> header.getDrawable() instanceof GlideDrawable);
	}

	@Test
	public void firstAvatarTapAsksForThePermissionsThenOpensThePicker() throws Exception {
		login("13800000001");
		UserInfoActivity2 profile = start(UserInfoActivity2.class, new Intent());
		waitFor("the profile", () -> text(profile, R.id.nick_name).equals("小明"));
		profile.findViewById(R.id.view_header).performClick();
		// No permissions are granted here, so the tap must have asked for them.
		ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
		assertNotNull(asked);
		// Consumes the activity started for the permission request, so the next started activity
		// read below is the one opened after the grant.
		nextStarted(); // the system's permission screen
		// The result is delivered by hand, with two grants, one for each entry in the two-element
		// array.
		profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(ImageGridActivity.class.getName(),
				shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void pickedAvatarIsUploaded() throws Exception {
		login("13800000001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		UserInfoActivity profile = start(UserInfoActivity.class, new Intent());
		waitFor("the profile", () -> text(profile, R.id.nick_name).equals("小明"));
		profile.findViewById(R.id.view_header).performClick();
		ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(ImageGridActivity.class.getName(), request.intent.getComponent().getClassName());

		// Returns a picker result directly instead of driving ImageGridActivity, using a real PNG
		// copied into the cache directory.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		// REPLACE_EXISTING keeps the copy from failing when the file is left from an earlier run.
		Files.copy(new File("stubs/com/sydara/backend/media/cover.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ArrayList<ImageItem> items = new ArrayList<>();
		items.add(new ImageItem(picked.getPath()));
		shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
		waitFor("the upload", () -> !Store.str(server.store.find("users", "userId", "u1"), "userLogoUrl").isEmpty());
		String url = Store.str(server.store.find("users", "userId", "u1"), "userLogoUrl");
		assertTrue(url, url.startsWith(Store.BASE_URL + "media/upload"));
		waitFor("the saved profile", () -> url.equals(SharePreferencesUtil.getUserInfo(profile).getUserLogoUrl()));
	}

	@Test
	public void referrerProfileShowsTheirVerifiedDetails() throws Exception {
		login("13800000001");
		// The type and tuijianId extras select the record for user u2.
		Intent intent = new Intent().putExtra("type", 2).putExtra("tuijianId", "u2");
		TuiJianInfoActivity profile = start(TuiJianInfoActivity.class, intent);
		waitFor("the referrer", () -> text(profile, R.id.nick_name).equals("王老师"));
		assertEquals("王芳", text(profile, R.id.real_name));
		assertEquals("女", text(profile, R.id.sex));
		assertEquals("1986-03-02", text(profile, R.id.birthday));
		assertEquals("北京市海淀区", text(profile, R.id.address));
	}
}
