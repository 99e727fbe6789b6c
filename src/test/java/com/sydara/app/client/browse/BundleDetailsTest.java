/*
 * Exercises the bundle detail screens in their TV and phone forms, and the course grids in vendor
 * mode. open starts a screen for a bundle id and waits until its lesson list has rows, so a test
 * can tap them at once. The tests rely on the store's data: bundle b1 with courses k1 and k2,
 * vendor v1 with course k3, and user u1 at phone 13800000001. An action that needs a login starts
 * CodeLoginActivity with request code 7001. One test feeds back RESULT_OK for it and expects the
 * screen to reload.
 */
package com.sydara.app.client.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity;
import com.sydara.app.client.activity.BaoCourseDetailsActivity2;
import com.sydara.app.client.activity.BaoOrderPlaceActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.fragment.BaoCourseGridViewFragment;
import com.sydara.app.client.fragment.BaoCourseGridViewFragment2;
import com.sydara.app.client.fragment.BaoCourseTableFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dev.mirror.gsy.video.video.LandLayoutVideo;

public class BundleDetailsTest extends AppTestCase {

	/**
	 * Generic over FragmentActivity so the phone and TV screens share it. The null check covers
	 * the time before the layout contains view_class.
	 */
	private static <T extends FragmentActivity> T open(Class<T> screen, String bundleId) throws InterruptedException {
		T activity = start(screen, new Intent().putExtra("INTENT_ID", bundleId));
		waitFor("the lessons", () -> activity.findViewById(R.id.view_class) != null
				&& ((LinearLayout) activity.findViewById(R.id.view_class)).getChildCount() > 0);
		return activity;
	}

	/** TV: a free lesson plays, collecting stores the bundle (type "0"), buying shows the payment QR code. */
	@Test
	public void tvBundlePlaysCollectsAndShowsTheBuyQrCode() throws Exception {
		login("13800000001");
		BaoCourseDetailsActivity2 screen = open(BaoCourseDetailsActivity2.class, "b1");
		LinearLayout lessons = screen.findViewById(R.id.view_class);
		// b1's first course lists two lessons on the TV screen, and row 0 is a lesson that plays
		// without buying.
		assertEquals(2, lessons.getChildCount());
		lessons.getChildAt(0).performClick();
		LandLayoutVideo player = screen.findViewById(R.id.detail_player);
		waitFor("the free lesson", () -> playing(player));
		assertEquals("问候与介绍", player.getTitleTextView().getText().toString());

		screen.findViewById(R.id.ll_collect).performClick();
		// The collection is stored under the bundle id b1, and its type "0" marks it as a bundle.
		waitFor("the collection", () -> server.store.find("collections", "courseId", "b1") != null);
		assertEquals("0", server.store.find("collections", "courseId", "b1").get("type").getAsString());

		screen.findViewById(R.id.tv_buy).performClick();
		// Waiting for a dialog that holds img_code keeps any earlier, unrelated dialog from
		// counting.
		waitFor("the QR dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.img_code) != null);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertEquals("支付说明", ((TextView) qr.findViewById(R.id.tv_one)).getText().toString());
	}

	/** TV, logged out: buying asks for a login (7001); back with RESULT_OK the bundle reloads as bought by the user. */
	@Test
	public void tvLoggedOutBuyLogsInAndReloads() throws Exception {
		BaoCourseDetailsActivity2 screen = open(BaoCourseDetailsActivity2.class, "b1");
		TextView buy = screen.findViewById(R.id.tv_buy);
		buy.performClick();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CodeLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(7001, login.requestCode);
		// u1 is enrolled in k1 before the login result arrives, so the reload finds the bundle
		// bought and changes the button text.
		enrol("u1", "k1");
		login("13800000001");
		// Delivering RESULT_OK for request 7001 makes the screen reload the bundle.
		shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitFor("the bundle reloaded as bought", () -> "开始学习".equals(buy.getText().toString()));
	}

	/** Phone: the table switches to another course of the bundle and plays its lesson; buy opens the bundle order screen. */
	@Test
	public void phoneBundleSwitchesCourseAndBuys() throws Exception {
		login("13800000001");
		BaoCourseDetailsActivity screen = open(BaoCourseDetailsActivity.class, "b1");
		View table = null;
		// The table fragment is found by type among the attached fragments, and its view holds the
		// course list.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof BaoCourseTableFragment) {
				table = f.getView();
			}
		}
		// Opening the full list shows both courses of b1. Picking the second one shows its single
		// lesson.
		table.findViewById(R.id.ll_all).performClick();
		LinearLayout courses = table.findViewById(R.id.ll_course_list);
		assertEquals(2, courses.getChildCount());
		courses.getChildAt(1).findViewById(R.id.ll_all).performClick();
		LinearLayout lessons = table.findViewById(R.id.view_class);
		assertEquals(1, lessons.getChildCount());
		lessons.getChildAt(0).performClick();
		LandLayoutVideo player = screen.findViewById(R.id.detail_player);
		waitFor("the lesson", () -> playing(player));
		assertEquals("清音", player.getTitleTextView().getText().toString());

		screen.findViewById(R.id.tv_buy).performClick();
		Intent order = nextStarted();
		assertEquals(BaoOrderPlaceActivity.class.getName(), order.getComponent().getClassName());
	}

	/** Phone: a bundle whose courses have no lessons yet opens with its tabs and no error. */
	@Test
	public void phoneBundleWithoutLessonsOpens() throws Exception {
		// Both courses of b1 get empty lesson arrays, so the bundle has no lessons to list.
		server.store.find("courses", "courseId", "k1").add("lessons", new JsonArray());
		server.store.find("courses", "courseId", "k2").add("lessons", new JsonArray());
		// open is not used here, because it waits for lesson rows that never appear. The three tab
		// fragments are waited for instead.
		BaoCourseDetailsActivity screen = start(BaoCourseDetailsActivity.class, new Intent().putExtra("INTENT_ID", "b1"));
		waitFor("the tabs", () -> screen.getSupportFragmentManager().getFragments().size() == 3);
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.view_class)).getChildCount());
		// A null latest toast means no error toast was shown while loading.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** The course grid in vendor mode (phone and TV) lists the vendor's courses, and a course opens with the vendor. */
	@Test
	public void vendorGridsListTheVendorsCourses() throws Exception {
		// Both grid variants go through the same steps, each in its own host activity.
		for (Fragment grid : new Fragment[]{new BaoCourseGridViewFragment(), new BaoCourseGridViewFragment2()}) {
			Bundle args = new Bundle();
			// INTENT_TYPE 1 together with INTENT_ID v1 puts the grid in vendor mode for vendor v1.
			args.putInt("INTENT_TYPE", 1);
			args.putString("INTENT_ID", "v1");
			grid.setArguments(args);
			FragmentActivity host = start(FragmentActivity.class, new Intent());
			// commitNow attaches the fragment at once, so grid.getView() is ready for the wait
			// that follows.
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
			waitFor("the vendor's courses", () -> find(grid.getView(), "钢琴基础") != null);
			assertTrue(texts(grid.getView()).contains("¥399.00"));
			tap(grid.getView(), "钢琴基础");
			Intent course = nextStarted();
			assertEquals("k3", course.getStringExtra("INTENT_ID"));
			// The opened course carries the vendor id in the INTENT_DISTRBUTION extra as well as
			// its own id.
			assertEquals("v1", course.getStringExtra("INTENT_DISTRBUTION"));
		}
	}
}
