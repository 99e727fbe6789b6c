/*
 * Exercises the course and bundle checkouts from start to finish against the backend store. Tests
 * that pay from the balance first set up u1 with payer() and then open a checkout. pay() taps pay,
 * types the digits on the keypad popup and returns the intent of the screen that follows, which a
 * test may start to read its text. Assertions then read the store directly: u1's accBalance, the
 * latest order's sysStatus (2 once paid, 1 when left unpaid) and whether OrderApi.bought records
 * the lesson.
 */
package com.sydara.app.client.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity;
import com.sydara.app.client.activity.BaoOrderPlaceActivity;
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.activity.MyCouponActivity;
import com.sydara.app.client.activity.NormalWebViewActivity;
import com.sydara.app.client.activity.OrderPlaceActivity3;
import com.sydara.app.client.activity.OrderSuccessfulActivity;
import com.sydara.backend.OrderApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Buying lessons and bundles: the checkout, the coupon, the trade-password keypad and the result screen. */
public class OrderPlaceTest extends OrdersTestCase {

	@Test
	public void balancePaymentBuysTheLessons() throws Exception {
		JsonObject user = payer();
		// 123456 is the trade password payer() sets, so this payment goes through and the returned
		// intent is for OrderSuccessfulActivity.
		Intent result = pay(checkout(), "123456");
		OrderSuccessfulActivity screen = start(OrderSuccessfulActivity.class, result);
		assertEquals("支付成功", text(screen, R.id.order_status));
		assertEquals("英语口语入门", text(screen, R.id.name));
		assertEquals("余额支付", text(screen, R.id.pay_type));
		// The balance starts at 100.00 and the checkout's real price is 99.0, so 100.00 - 99.00
		// leaves 1.00.
		assertEquals("1.00", user.get("accBalance").getAsString());
		assertEquals(2, order().get("sysStatus").getAsInt());
		assertTrue(OrderApi.bought(server.store, "u1", "k1", "l2"));
	}

	@Test
	public void wrongTradePasswordLeavesTheOrderUnpaid() throws Exception {
		JsonObject user = payer();
		// A wrong password still leads to OrderSuccessfulActivity, which then shows the failure
		// and its reason.
		OrderSuccessfulActivity screen = start(OrderSuccessfulActivity.class, pay(checkout(), "654321"));
		assertEquals("支付失败", text(screen, R.id.order_status));
		assertEquals("交易密码错误", text(screen, R.id.name));
		// Nothing was charged: the balance stays at the starting 100.00 and the order keeps status
		// 1.
		assertEquals("100.00", user.get("accBalance").getAsString());
		assertEquals(1, order().get("sysStatus").getAsInt());
		assertFalse(OrderApi.bought(server.store, "u1", "k1", "l2"));
	}

	@Test
	public void couponLowersTheAmount() throws Exception {
		JsonObject user = payer();
		OrderPlaceActivity3 checkout = checkout();
		// One of u1's coupons is usable for this checkout before any is picked.
		assertEquals("1张可用", text(checkout, R.id.tv_coupon_num));
		pickTheCoupon(checkout);
		assertEquals("-¥10.00", text(checkout, R.id.tv_coupon));
		OrderSuccessfulActivity screen = start(OrderSuccessfulActivity.class, pay(checkout, "123456"));
		// The coupon takes 10.00 off the real price: 99.00 - 10.00 = 89.00, and 100.00 - 89.00
		// leaves the 11.00 checked below.
		assertEquals("¥89.00", text(screen, R.id.price));
		assertEquals("11.00", user.get("accBalance").getAsString());
		assertEquals("10.00", order().get("couponAmount").getAsString());
		// Once the order is paid, the picked coupon uc1 is marked used in the store.
		assertEquals("1", server.store.find("userCoupons", "id", "uc1").get("used").getAsString());
	}

	/** Opens the coupon list from the checkout, takes the first coupon and brings it back. */
	private static void pickTheCoupon(OrderPlaceActivity3 checkout) throws InterruptedException {
		checkout.findViewById(R.id.ll_coupon).performClick();
		// Tapping the coupon row starts MyCouponActivity, and receiveResult below matches the
		// request by this same intent.
		Intent pick = started();
		MyCouponActivity coupons = start(MyCouponActivity.class, pick);
		// The coupon rows load asynchronously, so tv_touch exists only once the list is filled.
		waitFor("the coupons", () -> coupons.findViewById(R.id.tv_touch) != null);
		coupons.findViewById(R.id.tv_touch).performClick();
		// Robolectric does not hand results back by itself, so the coupon screen's result is
		// delivered to the checkout against the same request intent.
		shadowOf(checkout).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
	}

	/** A coupon worth the whole price leaves nothing to pay: no keypad, the order is paid at once. */
	@Test
	public void couponWorthThePriceLeavesNothingToPay() throws Exception {
		JsonObject user = payer();
		// Raising m1's marketingPrice to 99.0 makes the picked coupon cover the whole 99.00 real
		// price, so 0.00 is due.
		server.store.find("marketings", "id", "m1").addProperty("marketingPrice", 99.0);
		OrderPlaceActivity3 checkout = checkout();
		pickTheCoupon(checkout);
		assertEquals("实付¥0.00", text(checkout, R.id.tv_pay_price));
		checkout.findViewById(R.id.tv_pay).performClick();
		// The pay tap starts the result screen directly, with no keypad in between, and the
		// balance is left untouched.
		assertEquals(OrderSuccessfulActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("100.00", user.get("accBalance").getAsString());
		assertEquals(2, order().get("sysStatus").getAsInt());
	}

	/** A free course is ordered from its details at once, paid at zero, and shows the free result. */
	@Test
	public void freeCourseIsOrderedFromItsDetails() throws Exception {
		login("13800000003");
		// Logging in as 13800000003 makes the buyer u3, as the order lookup below shows.
		CourseDetailsActivity2 details = start(CourseDetailsActivity2.class, new Intent().putExtra("INTENT_ID", "k2").putExtra("INTENT_NAME", "x"));
		// The buy tap waits until the lesson rows are built inside view_class.
		waitFor("the lessons", () -> details.findViewById(R.id.view_class) != null
				&& ((android.view.ViewGroup) details.findViewById(R.id.view_class)).getChildCount() > 0);
		details.findViewById(R.id.tv_buy).performClick();
		Intent result = started();
		assertEquals(OrderSuccessfulActivity.class.getName(), result.getComponent().getClassName());
		// A free course's result shows its own pay type instead of the balance.
		assertEquals("免费课程", text(start(OrderSuccessfulActivity.class, result), R.id.pay_type));
		JsonObject order = server.store.find("orders", "buyerUserId", "u3");
		assertEquals(2, order.get("sysStatus").getAsInt());
		assertTrue(OrderApi.bought(server.store, "u3", "k2", "l3"));
	}

	/** A bundle from its details page: paid from the balance, its courses bought, then the ambassador page. */
	@Test
	public void bundleIsPaidAndOpensTheAmbassadorPage() throws Exception {
		JsonObject user = payer();
		// The bundle costs 149.00: 200.00 - 149.00 leaves the 51.00 asserted below.
		user.addProperty("accBalance", "200.00");
		BaoCourseDetailsActivity details = start(BaoCourseDetailsActivity.class, new Intent().putExtra("INTENT_ID", "b1"));
		waitFor("the bundle", () -> "立即购买".equals(text(details, R.id.tv_buy)));
		details.findViewById(R.id.tv_buy).performClick();
		BaoOrderPlaceActivity checkout = start(BaoOrderPlaceActivity.class, started());
		// The address detail row turning visible marks that the bundle checkout's prefill has
		// arrived.
		waitFor("the prefill", () -> checkout.findViewById(R.id.ll_address_detail).getVisibility() == View.VISIBLE);
		Intent page = pay(checkout, "123456");
		// After a bundle is paid, the next screen is the web page titled 推广使者 rather than the
		// order result.
		assertEquals(NormalWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("推广使者", page.getStringExtra("INTENT_NAME"));
		assertEquals("51.00", user.get("accBalance").getAsString());
		// Buying the bundle records lesson l2 of course k1 as bought for u1.
		assertTrue(OrderApi.bought(server.store, "u1", "k1", "l2"));
	}
}
