package com.sydara.app.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import dev.mirror.library.android.util.JsonUtils;

/**
 * Base of the job tests: the app as the manifest starts it (AppContext), the backend stand-in
 * running in-process on the app's address, a login stored as the login screens store it, and the
 * main looper run until a condition holds; helpers read and tap what a screen shows. After each
 * test the app's own static state is cleared, since Robolectric keeps a class's statics from one
 * test to the next.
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

	/** Enrols the user in the whole course on the server, as a bought course with no lesson list. */
	protected JsonObject enrol(String userId, String courseId) {
		JsonObject enrollment = new JsonObject();
		enrollment.addProperty("userId", userId);
		enrollment.addProperty("courseId", courseId);
		server.store.table("enrollments").add(enrollment);
		return enrollment;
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

	/** The shown TextViews under the view, in order, the window laid out on a tall screen so that every list row is bound. */
	private static List<TextView> textViews(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 8000);
		List<TextView> found = new ArrayList<>();
		collect(view, found);
		return found;
	}

	private static void collect(View view, List<TextView> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), found);
		}
	}

	/** The texts shown under the view, in order, the empty ones left out. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		for (TextView shown : textViews(view)) {
			if (shown.length() > 0) {
				texts.add(shown.getText().toString());
			}
		}
		return texts;
	}

	/** Every text the screen shows, the empty ones too, each followed by '|'. */
	protected static String texts(Activity screen) {
		StringBuilder out = new StringBuilder();
		for (TextView shown : textViews(screen.getWindow().getDecorView())) {
			out.append(shown.getText()).append('|');
		}
		return out.toString();
	}

	/** The first shown TextView under the view whose text is exactly this, or null. */
	protected static TextView find(View view, String text) {
		for (TextView shown : textViews(view)) {
			if (shown.isShown() && text.equals(shown.getText().toString())) {
				return shown;
			}
		}
		return null;
	}

	protected static TextView find(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(), text);
	}

	/** Taps the shown text as a user would: the nearest clickable view around it gets the click. */
	protected static void tap(View view, String text) {
		View target = find(view, text);
		assertNotNull("not shown: " + text, target);
		while (!target.isClickable()) {
			target = (View) target.getParent();
		}
		target.performClick();
	}

	protected static void tap(Activity screen, String text) {
		tap(screen.getWindow().getDecorView(), text);
	}

	/** The text of the TextView with this id under the view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The player shows its pause button, as it does while its video plays. */
	protected static boolean playing(StandardGSYVideoPlayer player) {
		return shadowOf(((ImageView) player.getStartButton()).getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause;
	}

	/** What a phone reads from the QR code an image view shows. */
	protected static String decodeQr(ImageView qr) {
		Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
					Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Puts this many pictures on the device: image files that the media provider lists, as the picker reads MediaStore. */
	protected static void imagesOnDevice(int count) throws IOException {
		List<Object[]> images = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			File image = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "photo" + i + ".png");
			Files.copy(new File("stubs/com/sydara/backend/media/cover.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
			images.add(new Object[]{image.getPath()});
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
				images.forEach(cursor::addRow);
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
	}

	/** Taps the item at this position of a list or grid, as a user would. */
	protected static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** In the image picker the screen opened last, taps the picture at this position; the picker's answer goes back to the screen. */
	protected static void pickImage(Activity screen, int position) {
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ImageGridActivity picker = start(ImageGridActivity.class, request.intent);
		tapItem((GridView) picker.findViewById(R.id.stub_image_grid), position);
		shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
