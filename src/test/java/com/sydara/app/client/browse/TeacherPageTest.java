/*
 * Drives the teacher page through Robolectric against the test server's store. Each test opens the
 * page for id u2 through open(), which returns only once both a course row and a coupon row are on
 * screen. Each test then taps a row and checks the intent the page starts, or the rows the store
 * gains and loses. Follows are read back from the attentions table and coupon claims from
 * userCoupons, both keyed by the logged-in user's id.
 */
package com.sydara.app.client.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.CouponCenterActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.TeacherCentersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class TeacherPageTest extends AppTestCase {

	/**
	 * Waits for both rows because the tests tap one or the other straight after this returns.
	 */
	private TeacherCentersActivity open() throws InterruptedException {
		TeacherCentersActivity screen = start(TeacherCentersActivity.class, new Intent().putExtra("INTENT_ID", "u2"));
		waitFor("the courses and coupons", () -> find(screen, "日语五十音") != null && find(screen, "满50.0减10.0") != null);
		return screen;
	}

	/** The page shows the teacher and the courses (a tap opens one); follow and unfollow toggle the user's follows. */
	@Test
	public void teacherPageShowsCoursesAndTogglesFollow() throws Exception {
		login("13800000001");
		TeacherCentersActivity screen = open();
		assertEquals("王老师", ((TextView) screen.findViewById(R.id.name)).getText().toString());
		assertEquals("暂无所属机构信息", ((TextView) screen.findViewById(R.id.vender)).getText().toString());
		tap(screen, "英语口语入门");
		// Robolectric only records the started intent, so its class and extras are checked instead
		// of a real screen.
		Intent course = nextStarted();
		assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("k1", course.getStringExtra("INTENT_ID"));

		// The same button follows and unfollows, so the second click below must remove the
		// attention row that this click creates.
		screen.findViewById(R.id.img_collect).performClick();
		waitFor("the follow", () -> server.store.find("attentions", "userId", "u1") != null);
		// The page is opened with u2, yet the follow stores t1, so the follow targets that id and
		// not the intent's extra.
		assertEquals("t1", server.store.find("attentions", "userId", "u1").get("toAttentionId").getAsString());
		waitFor("the toast", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.img_collect).performClick();
		waitFor("the unfollow", () -> server.store.find("attentions", "userId", "u1") == null);
	}

	/** A coupon of the page opens the coupon centre; claiming keeps it for the user, a second claim is refused. */
	@Test
	public void couponIsClaimedOnce() throws Exception {
		login("13800000003");
		TeacherCentersActivity screen = open();
		tap(screen, "满50.0减10.0");
		Intent centre = nextStarted();
		assertEquals(CouponCenterActivity.class.getName(), centre.getComponent().getClassName());
		// The coupon centre is started by hand from the recorded intent, so it receives the extras
		// the teacher page put there.
		CouponCenterActivity coupons = start(CouponCenterActivity.class, centre);
		waitFor("the coupon row", () -> find(coupons, "满50.0元可用") != null);
		tap(coupons, "满50.0元可用");
		// A successful claim finishes the coupon centre, so finishing is the sign that the claim
		// went through.
		waitFor("the claim", () -> coupons.isFinishing());
		assertEquals("m1", server.store.find("userCoupons", "userId", "u3").get("marketingId").getAsString());

		// The same intent is reused so the second visit shows the same coupon.
		CouponCenterActivity again = start(CouponCenterActivity.class, centre);
		waitFor("the coupon row", () -> find(again, "满50.0元可用") != null);
		tap(again, "满50.0元可用");
		waitFor("the refusal", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		// A refused claim leaves the centre open, and the store still holds exactly one
		// userCoupons row for u3.
		assertTrue(!again.isFinishing());
		assertEquals(1, server.store.filter("userCoupons", "userId", "u3").size());
	}

	/** Logged out, a coupon tap asks for a login with 7001. */
	@Test
	public void loggedOutCouponTapOpensLogin() throws Exception {
		// No login() call, so the tap runs as a logged-out user.
		TeacherCentersActivity screen = open();
		tap(screen, "满50.0减10.0");
		// The login screen is started for a result, so it is read from the for-result queue and
		// not through nextStarted().
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CodeLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(7001, login.requestCode);
	}
}
