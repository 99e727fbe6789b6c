/*
 * Checks the settings screen: the wifi-only switches for play and download, clearing the cache,
 * choosing a clarity, the entries that need a login, and logout. network() sets the active
 * connection through the shadow ConnectivityManager, and the play and download checks follow
 * whichever network is active when they are read. A switch's state carries over to the next
 * SettingActivity opened.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.AccountOtherActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.SettingActivity;
import com.sydara.app.client.activity.UpdatePasswordActivity;
import com.sydara.app.client.activity.WithdrawActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** SettingActivity as the host opens it. */
public class SettingTest extends UserCentreTestCase {

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Installs a connected, available network of the given type, with subtype 0, as the active
		// one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	@Test
	public void wifiOnlySwitchesStopPlayAndDownloadOnMobileData() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		SettingActivity screen = start(SettingActivity.class, new Intent());
		ToggleButton play = screen.findViewById(R.id.toggle_play);
		ToggleButton download = screen.findViewById(R.id.toggle_download);
		// The play switch starts off, so play is allowed even on mobile data.
		assertFalse(play.isChecked());
		assertTrue(AppContext.isAllowPlay());

		play.performClick();
		download.performClick();
		// With both switches on and mobile data active, neither play nor download is allowed.
		assertFalse(AppContext.isAllowPlay());
		assertFalse(AppContext.isAllowDownload());
		network(ConnectivityManager.TYPE_WIFI);
		// Switching to wifi lifts both limits without touching the switches.
		assertTrue(AppContext.isAllowPlay());
		assertTrue(AppContext.isAllowDownload());

		SettingActivity again = start(SettingActivity.class, new Intent());
		// A new screen shows both switches on, so their state is kept between screens.
		assertTrue(((ToggleButton) again.findViewById(R.id.toggle_play)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.toggle_download)).isChecked());
	}

	@Test
	public void cacheIsClearedAndClarityChosen() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
		// A 3 × 1024-byte file in the cache directory is what the screen reports as 3.00KB.
		Files.write(cached.toPath(), new byte[3 * 1024]);
		SettingActivity screen = start(SettingActivity.class, new Intent());
		assertEquals("3.00KB", text(screen, R.id.tv_cache));
		screen.findViewById(R.id.view_clean_cache).performClick();
		confirm();
		// After clearing, the size reads 0K and the file itself is gone.
		waitFor("the cache to clear", () -> "0K".equals(text(screen, R.id.tv_cache)));
		assertEquals("已经清除所有缓存", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		screen.findViewById(R.id.view_qingxi).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 1 of the clarity dialog is 高清.
		shadowOf(items).performItemClick(1);
		assertEquals("高清", text(screen, R.id.tv_qingxi));
		assertTrue(text(screen, R.id.version_code).startsWith("当前版本 "));
	}

	@Test
	public void accountEntriesNeedALogin() throws Exception {
		SettingActivity screen = start(SettingActivity.class, new Intent());
		screen.findViewById(R.id.update_password).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CodeLoginActivity.class.getName(), request.intent.getComponent().getClassName());
		// Without a login, the password entry starts login for result with request code 7001.
		assertEquals(7001, request.requestCode);

		login("13800000001");
		screen = start(SettingActivity.class, new Intent());
		// Drains intents already started, so each call below returns the screen its own tap
		// opened.
		nextStarted();
		Class<?>[] opened = {UpdatePasswordActivity.class, AccountOtherActivity.class, WithdrawActivity.class};
		int[] entries = {R.id.update_password, R.id.other_login, R.id.tixian};
		for (int i = 0; i < entries.length; i++) {
			screen.findViewById(entries[i]).performClick();
			assertEquals(opened[i].getName(), nextStarted().getComponent().getClassName());
		}
		screen.findViewById(R.id.shiming).performClick();
		// The shiming entry starts no screen.
		assertNull(nextStarted());
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		login("13800000001");
		SettingActivity screen = start(SettingActivity.class, new Intent());
		screen.findViewById(R.id.logout).performClick();
		confirm();
		assertTrue(screen.isFinishing());
		assertEquals(-1, AppContext.isUserLogin);
		// Logout finishes the screen with a result whose data is "logout", sets isUserLogin to -1
		// and empties the stored token.
		assertEquals("logout", shadowOf(screen).getResultIntent().getData().toString());
		assertTrue(android.text.TextUtils.isEmpty(SharePreferencesUtil.getToken(screen)));
	}
}
