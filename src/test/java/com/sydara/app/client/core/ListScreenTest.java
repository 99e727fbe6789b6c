/*
 * CourseHotActivity stands in for any list screen: the test changes the store's courses table and
 * reads the screen's public fields (mList, pageNo, mDefaultPage, mRecyclerView, mViewEmpty).
 * SysApplication's stacks are checked through a splash screen and a list screen.
 */
package com.sydara.app.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.activity.CourseHotActivity;
import com.sydara.app.client.activity.SplashActivity;
import com.sydara.app.client.app.SysApplication;

import org.junit.Test;

/** The list screens' base (paging, empty view) and the activity stacks, through real screens. */
public class ListScreenTest extends AppTestCase {

	@Test
	public void refreshReloadsFromTheFirstPageAndAnEmptyAnswerShowsTheEmptyView() throws Exception {
		CourseHotActivity hot = start(CourseHotActivity.class, null);
		int courses = server.store.table("courses").size();
		waitFor("the rows", () -> hot.mList.size() == courses);
		assertEquals(View.GONE, hot.mViewEmpty.getVisibility());

		// Setting pageNo away from the default means the reset below proves that a refresh starts
		// over at the first page.
		hot.pageNo = 3;
		// With one course removed, the reloaded size of courses - 1 can come only from replacing
		// the list, not from appending to it.
		server.store.table("courses").remove(0);
		hot.mRecyclerView.setLoading();
		waitFor("the reload", () -> hot.mList.size() == courses - 1);
		assertEquals(hot.mDefaultPage, hot.pageNo);

		// An empty table makes the server's answer empty, which must show the empty view.
		while (server.store.table("courses").size() > 0) {
			server.store.table("courses").remove(0);
		}
		hot.mRecyclerView.setLoading();
		waitFor("the empty view", () -> hot.mViewEmpty.getVisibility() == View.VISIBLE);
		assertTrue(hot.mList.isEmpty());
	}

	@Test
	public void studyCardStackAndExitFinishTheirScreens() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		CourseHotActivity hot = start(CourseHotActivity.class, null);

		// The hot list is finished and the splash is not, so only the hot list is on the
		// study-card stack. exit() finishes the splash as well.
		SysApplication.getInstance().clearStudyCardActivity();
		assertTrue(hot.isFinishing());
		assertFalse(splash.isFinishing());

		SysApplication.getInstance().exit();
		assertTrue(splash.isFinishing());
	}
}
