/*
 * Checks how a session ends: an explicit logout, a profile refresh when the app starts, and a
 * login on another device. Each test logs in as u1, then checks the cached user info, the saved
 * token and the static AppContext.isUserLogin flag. In these tests the flag reads 1 while logged
 * in and -1 once the session is dropped. The home and profile screens are driven through
 * controllers or start, so one screen can be paused while another runs and then resumed.
 */
package com.sydara.app.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.MainTabActivity2;
import com.sydara.app.client.activity.UserInfoActivity2;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends AccountTestCase {

	@Test
	public void logoutFromTheProfileLeavesTheHomeLoggedOut() throws Exception {
		login("13800000001");
		// Home is built with a controller so it can be paused while the profile runs, then resumed
		// to show its refreshed name.
		ActivityController<MainTabActivity2> home = Robolectric.buildActivity(MainTabActivity2.class, new Intent()).setup();
		TextView name = (TextView) home.get().findViewById(R.id.user_name_tv);
		assertEquals("小明", name.getText().toString());
		home.get().findViewById(R.id.user_lay).performClick();
		Intent profile = nextStarted();
		assertEquals(UserInfoActivity2.class.getName(), profile.getComponent().getClassName());
		home.pause();

		UserInfoActivity2 screen = start(UserInfoActivity2.class, profile);
		// The phone is shown masked: 13800000001 is displayed as 138****0001, which means the
		// profile has loaded.
		waitFor("the loaded profile", () -> "138****0001".equals(text(screen, R.id.phone)));
		screen.findViewById(R.id.logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the logout", screen::isFinishing);
		// The result intent carries the data string logout for the screen that started the
		// profile.
		assertEquals("logout", shadowOf(screen).getResultIntent().getDataString());
		assertNull(SharePreferencesUtil.getUserInfo(screen));
		assertNull(SharePreferencesUtil.getToken(screen));
		assertEquals(-1, AppContext.isUserLogin);

		// The same name view, after home resumes, must show the logged-out label.
		home.resume();
		assertEquals("未登录", name.getText().toString());
	}

	@Test
	public void startRefreshesTheProfileAndDropsASupersededLogin() throws Exception {
		login("13800000001");
		JsonObject user = server.store.find("users", "userId", "u1");
		user.addProperty("nickName", "小明同学");
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// onCreate is called again on the live application to rerun the start-up profile refresh.
		app.onCreate();
		waitFor("the refreshed profile", () -> "小明同学".equals(SharePreferencesUtil.getUserInfo(app).getNickName()));
		assertEquals(1, AppContext.isUserLogin);

		server.store.login(user); // the same user logs in on another device
		app.onCreate();
		// After the user logs in elsewhere, the start-up refresh must clear the cached user info
		// and the flag.
		waitFor("the dropped login", () -> SharePreferencesUtil.getUserInfo(app) == null);
		assertEquals(-1, AppContext.isUserLogin);
	}

	@Test
	public void aSecondLoginElsewhereShowsTheOfflineNotice() throws Exception {
		login("13800000001");
		server.store.login(server.store.find("users", "userId", "u1")); // the same user logs in on another device
		start(UserInfoActivity2.class, new Intent());
		// Waiting on the dialog type skips any other dialog that opened first.
		waitFor("the offline notice", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(((TextView) notice.findViewById(R.id.tv_msg)).getText().toString().contains("在另一设备登录"));
		// The notice's right button leads to the QR login screen.
		notice.findViewById(R.id.tv_right).performClick();
		assertEquals(CodeLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
