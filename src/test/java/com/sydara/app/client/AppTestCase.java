package com.sydara.app.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.backend.AccountApi;
import com.sydara.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dev.mirror.library.android.util.JsonUtils;

/**
 * Base of the job tests: the app as the manifest starts it (AppContext), the backend stand-in
 * running in-process on the app's address, a login stored as the login screens store it, and the
 * main looper run until a condition holds. After each test the app's own static state is cleared,
 * since Robolectric keeps a class's statics from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(443);
		server.start();
	}

	@After
	public void stopBackendAndClearApp() throws Exception {
		server.stop();
		for (String name : new String[]{"mSPreferences", "mSPreferences2"}) {
			Field field = SharePreferencesUtil.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		AppContext.isUserLogin = -1;
		AppContext.userInfo = null;
		AppContext.userId = null;
		AppContext.IS_PAY_OK = false;
		AppContext.RESP = null;
		AppContext.isFromTip = false;
		AppContext.WECHAT_LOGIN = false;
		AppContext.isUserStudyCard = false;
		ConstansStr.IS_LOAD_SPLASH_LOGO = false;
		ConstansStr.HUAN_XIN_LOGIN = false;
		ConstansStr.IS_HUAN_XIN_LOGIN = false;
	}

	/** Logs the seeded user with this phone in on the server and stores the login as CodeLoginActivity does. */
	protected UserInfo login(String phone) {
		JsonObject user = server.store.find("users", "phoneNumber", phone);
		server.store.login(user);
		String data = AccountApi.userInfo(server.store, user).toString();
		android.content.Context context = RuntimeEnvironment.getApplication();
		SharePreferencesUtil.saveUserInfo(context, data);
		SharePreferencesUtil.saveToken(context, AccountApi.userInfo(server.store, user).get("token").getAsString());
		SharePreferencesUtil.saveLoginPhone(context, phone);
		AppContext.userInfo = JsonUtils.parse(data, UserInfo.class);
		AppContext.userId = AppContext.userInfo.getUserId();
		AppContext.isUserLogin = 1;
		return AppContext.userInfo;
	}

	/** Runs the main looper (and lets the network threads work) until the condition holds, 20 s at most. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for a while, for answers that should not come. */
	protected static void idle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
