/*
 * Covers app launch and the TV home. SplashActivity shows an ad with a countdown, can be skipped,
 * opens a course when its ad is tapped, and uses boot pages when permissions were not granted
 * beforehand. MainTabActivity2 is checked for its three lists, the login prompt when logged out,
 * the play-history dialog and the double back press to leave. assertStarts waits for the next
 * started activity, checks its class and returns its intent, so the next screen can be started
 * from it. openFirstRow opens a tab and taps its first row once the list has filled.
 */
package com.sydara.app.client.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity2;
import com.sydara.app.client.activity.BootPageActivity;
import com.sydara.app.client.activity.ClassScheduleDetailsActivity2;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.activity.MainTabActivity2;
import com.sydara.app.client.activity.SplashActivity;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;

public class LaunchTest extends AppTestCase {

	/**
	 * The permissions the splash asks for. Granting them before start lets the splash go straight
	 * to the ad instead of requesting them.
	 */
	private static final String[] START_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Test
	public void splashShowsTheAdWithItsCountdownThenTheTvHome() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(START_PERMISSIONS);
		SplashActivity splash = start(SplashActivity.class, null);

		waitFor("the ad", () -> splash.findViewById(R.id.fl_ad).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) splash.findViewById(R.id.tv_jump)).getText().toString().startsWith("跳过("));
		// After the countdown the home starts with no tap, so this wait covers the countdown's
		// full run.
		assertStarts(MainTabActivity2.class);
	}

	@Test
	public void skippingTheAdOpensTheTvHomeOnce() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(START_PERMISSIONS);
		SplashActivity splash = start(SplashActivity.class, null);

		waitFor("the ad", () -> splash.findViewById(R.id.fl_ad).getVisibility() == View.VISIBLE);
		splash.findViewById(R.id.tv_jump).performClick();
		assertStarts(MainTabActivity2.class);
		// Runs the clock past the countdown. No second start may follow, so skipping must also
		// stop the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(nextStarted());
	}

	@Test
	public void backFromACourseAdGoesOnToTheTvHome() throws Exception {
		// Ad a1 becomes type 2 pointing at course k1, so tapping the ad opens
		// CourseDetailsActivity for a result.
		server.store.find("activities", "id", "a1").addProperty("type", 2);
		server.store.find("activities", "id", "a1").addProperty("detailPage", "k1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(START_PERMISSIONS);
		SplashActivity splash = start(SplashActivity.class, null);

		waitFor("the ad", () -> splash.findViewById(R.id.fl_ad).getVisibility() == View.VISIBLE);
		splash.findViewById(R.id.fl_ad).performClick();
		ShadowActivity.IntentForResult course = shadowOf(splash).getNextStartedActivityForResult();
		assertStarts(CourseDetailsActivity.class);
		// Cancelling back from the course makes the splash continue to the home.
		shadowOf(splash).receiveResult(course.intent, Activity.RESULT_CANCELED, null);
		assertStarts(MainTabActivity2.class);
	}

	@Test
	public void withoutAnAdTheSplashOpensTheTvHome() throws Exception {
		// Drops every activity with usePage 4, the ones the splash shows as ads. Removing through
		// the iterator keeps the loop valid while the array shrinks.
		for (Iterator<JsonElement> it = server.store.table("activities").iterator(); it.hasNext(); ) {
			if (it.next().getAsJsonObject().get("usePage").getAsInt() == 4) {
				it.remove();
			}
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(START_PERMISSIONS);
		SplashActivity splash = start(SplashActivity.class, null);

		assertStarts(MainTabActivity2.class);
		assertEquals(View.GONE, splash.findViewById(R.id.fl_ad).getVisibility());
	}

	@Test
	public void withoutPermissionsTheBootPagesLeadToTheTvHome() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		// Without granted permissions the splash requests them with request code 124. The same
		// code is used below to deliver the grant.
		assertEquals(124, shadowOf(splash).getLastRequestedPermission().requestCode);
		// Drains the intent that the permission request started, so the next assertStarts sees the
		// boot pages.
		nextStarted(); // the system's permission screen
		splash.onRequestPermissionsResult(124, START_PERMISSIONS,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		BootPageActivity boot = start(BootPageActivity.class, assertStarts(BootPageActivity.class));
		View enter = boot.findViewById(R.id.btn);
		assertEquals(View.GONE, enter.getVisibility());
		((ViewPager) boot.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertStarts(MainTabActivity2.class);
	}

	@Test
	public void eachTvHomeListShowsTheStandInRowsAndARowOpensItsScreen() throws Exception {
		login("13800000001");
		MainTabActivity2 home = start(MainTabActivity2.class, null);

		// The bundle list must show one row per bundle in the store. Its first row opens b1.
		openFirstRow(home, R.id.left_lay_view, R.id.recyclerview, server.store.table("bundles").size());
		assertEquals("b1", assertStarts(BaoCourseDetailsActivity2.class).getStringExtra("INTENT_ID"));
		// The second list shows u1's enrollments, so the expected count follows the store's rows
		// for that user.
		openFirstRow(home, R.id.left_lay_view2, R.id.recyclerview2, server.store.filter("enrollments", "userId", "u1").size());
		assertStarts(ClassScheduleDetailsActivity2.class);
		// -1 accepts any row count for the third list.
		openFirstRow(home, R.id.left_lay_view3, R.id.recyclerview3, -1);
		assertStarts(CourseDetailsActivity2.class);
	}

	@Test
	public void loggedOutMyCoursesOffersTheLogin() throws Exception {
		MainTabActivity2 home = start(MainTabActivity2.class, null);
		home.findViewById(R.id.left_lay_view2).performClick();

		// Logged out, the course list stays hidden and a login link shows in its place.
		assertEquals(View.GONE, home.findViewById(R.id.recyclerview2).getVisibility());
		View login = home.findViewById(R.id.login_tv);
		assertTrue(login.isShown());
		login.performClick();
		assertStarts(CodeLoginActivity.class);
	}

	@Test
	public void historyDialogOpensAPlayedCourseAndIsCleared() throws Exception {
		CourseDetailsActivity2 course = start(CourseDetailsActivity2.class, new Intent().putExtra("INTENT_ID", "k1"));
		// Opening course k1 records it in the play history in shared preferences, which the home's
		// history dialog lists.
		waitFor("the course's history entry", () -> SharePreferencesUtil.getPlayHistory(course) != null);
		MainTabActivity2 home = start(MainTabActivity2.class, null);
		home.findViewById(R.id.history_lay).performClick();

		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitFor("the history rows", () -> find(dialog, "英语口语入门") != null);
		tap(dialog, "英语口语入门");
		assertEquals("k1", assertStarts(CourseDetailsActivity2.class).getStringExtra("INTENT_ID"));
		// Clearing shows its toast. A later tap on history finds nothing and only shows the
		// empty-history toast.
		tap(dialog, "清空历史");
		assertEquals("已经清空历史记录", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.history_lay).performClick();
		assertEquals("暂无历史记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondBackWithinTwoSecondsLeavesTheTvHome() {
		MainTabActivity2 home = start(MainTabActivity2.class, null);
		// The first back press only shows the prompt. The second one, straight after, finishes the
		// home.
		home.onBackPressed();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** Taps the tab, waits for its list to show the rows (count, or any when -1) and taps the first. */
	private static void openFirstRow(Activity home, int tab, int list, int count) throws Exception {
		home.findViewById(tab).performClick();
		RecyclerView rows = home.findViewById(list);
		// Needs an adapter, at least one laid-out child and, unless count is -1, exactly count
		// items, so a partly loaded list is not tapped.
		waitFor("the rows", () -> rows.getAdapter() != null && rows.getChildCount() > 0
				&& (count < 0 || rows.getAdapter().getItemCount() == count));
		assertTrue(rows.isShown());
		// Each row's click target is its content_view, not the row itself.
		rows.getChildAt(0).findViewById(R.id.content_view).performClick();
	}

	private static Intent assertStarts(Class<? extends Activity> screen) throws Exception {
		// A one-element array lets the lambda keep the intent it took. nextStarted() is read once
		// per poll, so the value must be stored and not read again.
		Intent[] next = new Intent[1];
		waitFor(screen.getSimpleName(), () -> (next[0] = nextStarted()) != null);
		// The started intent must name its component, which the class name check then compares.
		assertNotNull(next[0].getComponent());
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
