/*
 * Tests MainTabActivity, the phone home. home() opens it as the push handler does and returns once
 * the index shows a known section title. The index, the buttons, the timetable tab and the bundle
 * tab are all driven through the realtabcontent container and the activity's mFragmentTabHost. The
 * tab views exist only because CatalogueTestCase runs the framework's TabHost. Rows added to the
 * store (tastes, enrollments) decide what the screens show. AppContext.isUserLogin is set directly
 * to act as a logged-out user.
 */
package com.sydara.app.client.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity;
import com.sydara.app.client.activity.CategoryActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.CourseHotActivity;
import com.sydara.app.client.activity.DownLoadsActivity;
import com.sydara.app.client.activity.MainTabActivity;
import com.sydara.app.client.activity.PlateLessonActivity;
import com.sydara.app.client.activity.PlayHistoryActivity;
import com.sydara.app.client.activity.RankingActivity;
import com.sydara.app.client.activity.SearchActivity;
import com.sydara.app.client.activity.TeacherIntoActivity;
import com.sydara.app.client.app.AppContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PhoneHomeTest extends CatalogueTestCase {

	/** The phone home as the push handler's default branch opens it, its index loaded. */
	private MainTabActivity home() throws Exception {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(RuntimeEnvironment.getApplication(), MainTabActivity.class);
		MainTabActivity home = start(MainTabActivity.class, intent);
		// A fixed section title of the index is the sign that its first load finished.
		waitFor("the index", () -> texts(content(home)).contains("课程专题"));
		return home;
	}

	private static View content(MainTabActivity home) {
		return home.findViewById(R.id.realtabcontent);
	}

	/** Recommended courses best score first, the plates with their learners, the liked categories with their courses; the banner opens its course. */
	@Test
	public void indexShowsRecommendPlatesFavourBanners() throws Exception {
		login("13800000001");
		// The taste is stored before home() starts, so the first index load already includes
		// category c21 among the user's liked categories.
		server.store.table("tastes").add(taste("u1", "c21"));
		MainTabActivity home = home();
		// Joining with "|" makes each contains check below match an exact run of adjacent texts,
		// so any reordering or a missing text fails it.
		String shown = String.join("|", texts(content(home)));
		assertTrue(shown, shown.contains("搜索|课程分类|课程排行|教师入驻|热门课程|钢琴基础|¥399.00|45人学习|¥599.00|英语口语入门"));
		assertTrue(shown, shown.contains("精选好课|名师口语与钢琴|165人学习|免费专区|零元学日语|301人学习|钢琴|更多|钢琴基础|"));
		// A top category that is not in the user's tastes must have no section of its own.
		assertFalse(shown, shown.contains("语言"));

		ViewPager banner = home.findViewById(R.id.scroll_pager);
		// The banner adapter is set only after its data arrives, so the test waits before counting
		// pages.
		waitFor("the banners", () -> banner.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());
		// Page 0 is selected without animation so it lies under the touch. A down and an up at the
		// same point and time make a tap and not a swipe.
		banner.setCurrentItem(0, false);
		long now = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent opened = nextStarted();
		assertEquals(CourseDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("k1", opened.getStringExtra("INTENT_ID"));

		// Each nextStarted() takes the next recorded intent, so every tap is checked against its
		// own start.
		tap(content(home), "免费专区");
		opened = nextStarted();
		assertEquals(PlateLessonActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("p2", opened.getStringExtra("INTENT_ID"));
		tap(content(home), "硬笔书法");
		assertEquals("k4", nextStarted().getStringExtra("INTENT_ID"));
	}

	/** Each of the home's buttons opens its screen; downloads and teacher entry ask a logged-out user to log in first. */
	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		login("13800000001");
		MainTabActivity home = home();
		Object[][] buttons = {{"搜索", SearchActivity.class}, {"课程分类", CategoryActivity.class}, {"课程排行", RankingActivity.class},
				{"教师入驻", TeacherIntoActivity.class}, {"热门课程", CourseHotActivity.class}};
		// Each button must start exactly one screen, of the class paired with its text.
		for (Object[] button : buttons) {
			tap(content(home), (String) button[0]);
			assertEquals(((Class<?>) button[1]).getName(), nextStarted().getComponent().getClassName());
		}
		home.findViewById(R.id.btn_clock).performClick();
		assertEquals(PlayHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.btn_download).performClick();
		assertEquals(DownLoadsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Setting the flag to -1 makes the app treat the user as logged out without any server
		// call. The same buttons then start the login screen instead.
		AppContext.isUserLogin = -1;
		home.findViewById(R.id.btn_download).performClick();
		assertEquals(CodeLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(content(home), "教师入驻");
		assertEquals(CodeLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The timetable tab lists the user's courses; a long press deletes one on the server; a second tap on the tab reloads. */
	@Test
	public void timetableTabDeletesAndRefreshes() throws Exception {
		login("13800000001");
		MainTabActivity home = home();
		// Tab index 1 is the timetable. The click goes through the real tab view that RealTabHost
		// makes available.
		home.mFragmentTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		waitFor("the timetable", () -> texts(content(home)).contains("100%"));
		assertEquals("[日语五十音, 1, 已学习, 100%]", texts(content(home)).toString());

		View row = find(content(home), "日语五十音");
		// The long-click listener sits on a row container and not on the text, so the loop climbs
		// to the first long-clickable ancestor. One such ancestor must exist.
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		// tv_left is the dialog button that confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
		waitFor("the delete", () -> server.store.filter("enrollments", "userId", "u1").isEmpty());
		waitFor("the empty timetable", () -> texts(content(home)).contains("立即报名上课"));

		// The enrolment goes straight into the store, so only a reload can show it. Tapping the
		// tab that is already current is what triggers that reload.
		enrol("u1", "k4").addProperty("courseBelong", "1");
		home.mFragmentTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		waitFor("the refreshed timetable", () -> texts(content(home)).contains("硬笔书法"));
	}

	/** The new-bundle tab lists the bundles; a bundle opens its detail screen. */
	@Test
	public void newBagTabOpensBundle() throws Exception {
		login("13800000001");
		MainTabActivity home = home();
		// The bundle tab is selected through setCurrentTab() rather than by clicking its view.
		home.mFragmentTabHost.setCurrentTab(3);
		waitFor("the bundles", () -> texts(content(home)).contains("艺术启蒙套餐"));
		assertTrue(texts(content(home)).contains("钢琴加书法"));
		tap(content(home), "查看详情");
		Intent opened = nextStarted();
		assertEquals(BaoCourseDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("b1", opened.getStringExtra("INTENT_ID"));
	}

	/**
	 * A tastes row holds only the user and category ids.
	 */
	private static JsonObject taste(String userId, String categoryId) {
		JsonObject row = new JsonObject();
		row.addProperty("userId", userId);
		row.addProperty("categoryId", categoryId);
		return row;
	}
}
