/*
 * Follows orders after checkout through MyOrderActivity, using OrdersTestCase helpers that set up
 * a payer, place an order at checkout, pay it and read the stored order back. Payments leave the
 * order's sysStatus in the test server's store, and these tests read 1 as unpaid, 11 as timed out
 * and 13 as evaluated; the order list shows each of these as a status text. Top-ups are also
 * orders, of orderType 2, and the list does not show them.
 */
package com.sydara.app.client.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.EvaluationActivity;
import com.sydara.app.client.activity.MyOrderActivity;
import com.sydara.app.client.activity.MyStudyCardActivity;
import com.sydara.app.client.activity.OrderEvaluationListActivity;
import com.sydara.app.client.activity.OrderPlaceActivity3;
import com.sydara.app.client.activity.OrderPlaceDetailActivity;
import com.sydara.app.client.activity.OrderSuccessfulActivity;
import com.sydara.app.client.activity.RechargeActivity;
import com.sydara.backend.OrderApi;

import dev.mirror.library.android.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders and what they lead to: paying a pending order, evaluating; study cards; top-ups. */
public class OrderListTest extends OrdersTestCase {

	/**
	 * This returns only once the first row is bound and its status text matches, so callers can
	 * read its buttons at once.
	 */
	private MyOrderActivity myOrders(String status) throws InterruptedException {
		MyOrderActivity screen = start(MyOrderActivity.class, new Intent());
		waitFor("the order row", () -> screen.findViewById(R.id.status) != null && status.equals(text(screen, R.id.status)));
		return screen;
	}

	/** A WeChat order stays unpaid; my orders offers it for payment, where the balance pays it. */
	@Test
	public void pendingOrderIsPaidFromMyOrders() throws Exception {
		JsonObject user = payer();
		OrderPlaceActivity3 checkout = checkout();
		checkout.findViewById(R.id.ll_we_chat).performClick();
		checkout.findViewById(R.id.tv_pay).performClick();
		waitFor("the WeChat order", () -> server.store.find("orders", "buyerUserId", "u1") != null);
		// The idle lets the order request finish before sysStatus is read.
		idle(300);
		assertEquals(1, order().get("sysStatus").getAsInt());

		MyOrderActivity orders = myOrders("待付款");
		// btn3 is the row's main action; for an unpaid order its label is confirm payment.
		assertEquals("确认付款", text(orders, R.id.btn3));
		orders.findViewById(R.id.btn3).performClick();
		OrderPlaceDetailActivity detail = start(OrderPlaceDetailActivity.class, started());
		waitFor("the order", () -> "英语口语入门".equals(text(detail, R.id.tv_goods_name)));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_account_tip).getVisibility());
		detail.findViewById(R.id.ll_order_pay).performClick();
		// The payment-method dialog is the latest one shown; ll_account pays from the balance.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_account).performClick();
		OrderSuccessfulActivity result = start(OrderSuccessfulActivity.class, pay(detail, "123456"));
		assertEquals("支付成功", text(result, R.id.order_status));
		// The payer's balance starts at 100.00 (the top-up test shows it unchanged there), so
		// paying this course took 99.00.
		assertEquals("1.00", user.get("accBalance").getAsString());
		// Paying adds the course's lesson l2 to what u1 owns.
		assertTrue(OrderApi.bought(server.store, "u1", "k1", "l2"));
	}

	/** A pending order that times out offers, after a refresh of my orders, neither payment nor cancelling. */
	@Test
	public void timedOutOrderLosesItsButtons() throws Exception {
		payer();
		OrderPlaceActivity3 checkout = checkout();
		checkout.findViewById(R.id.ll_we_chat).performClick();
		checkout.findViewById(R.id.tv_pay).performClick();
		waitFor("the WeChat order", () -> server.store.find("orders", "buyerUserId", "u1") != null);
		MyOrderActivity orders = myOrders("待付款");
		// The timeout is simulated by changing the stored order directly; the screen only sees it
		// after a reload.
		order().addProperty("sysStatus", 11);
		((XRecyclerView) orders.findViewById(R.id.recyclerview)).setLoading();
		waitFor("the closed order", () -> "超时关闭".equals(text(orders, R.id.status)));
		// A timed-out order hides both the cancel (btn2) and the pay (btn3) buttons.
		assertEquals(View.GONE, orders.findViewById(R.id.btn2).getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.btn3).getVisibility());
	}

	/** A paid order is evaluated from my orders; its evaluation then shows in the order's evaluations. */
	@Test
	public void paidOrderIsEvaluated() throws Exception {
		payer();
		// The order is paid straight from checkout, so it reaches my orders already paid.
		pay(checkout(), "123456");
		MyOrderActivity orders = myOrders("已付款");
		orders.findViewById(R.id.btn3).performClick();
		EvaluationActivity evaluation = start(EvaluationActivity.class, started());
		((RatingBar) evaluation.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) evaluation.findViewById(R.id.et)).setText("老师讲得很好");
		evaluation.findViewById(R.id.btn).performClick();
		// The evaluation screen closes itself once the server has accepted the rating and text.
		waitFor("the evaluation", evaluation::isFinishing);
		// sysStatus 13 is the evaluated state, which the list shows as 已评价.
		assertEquals(13, order().get("sysStatus").getAsInt());

		MyOrderActivity again = myOrders("已评价");
		// On an evaluated order, btn3 opens the order's evaluation list instead of the form.
		again.findViewById(R.id.btn3).performClick();
		OrderEvaluationListActivity list = start(OrderEvaluationListActivity.class, started());
		waitFor("the evaluation row", () -> list.findViewById(R.id.content) != null);
		assertEquals("老师讲得很好", text(list, R.id.content));
	}

	/** A study card adds its course once; the used card is refused. */
	@Test
	public void studyCardIsRedeemedOnce() throws Exception {
		login("13800000001");
		MyStudyCardActivity screen = start(MyStudyCardActivity.class, new Intent());
		((EditText) screen.findViewById(R.id.et)).setText("CARD-2024-0001");
		screen.findViewById(R.id.check).performClick();
		waitFor("the check", () -> "检验成功".equals(text(screen, R.id.check_result)));
		// The card grants course k4, of which lesson l6 is checked.
		assertTrue(OrderApi.bought(server.store, "u1", "k4", "l6"));
		// Checking the same code again is refused by the server, and the toast says the card is
		// already used.
		screen.findViewById(R.id.check).performClick();
		waitFor("the refusal", () -> "检验失败".equals(text(screen, R.id.check_result)));
		assertEquals("学习卡已被使用", ShadowToast.getTextOfLatestToast());
	}

	/** A WeChat top-up makes an unpaid order: there is no WeChat here, the balance stays, the screen says it failed and my orders doesn't list it. */
	@Test
	public void weChatTopUpStaysUnpaid() throws Exception {
		JsonObject user = payer();
		// A controller is kept so the screen can be paused and resumed, as if the user had left
		// for the external payment and come back.
		ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class, new Intent()).setup();
		controller.get().findViewById(R.id.btn).performClick();
		waitFor("the top-up order", () -> server.store.find("orders", "buyerUserId", "u1") != null);
		idle(300);
		// On resume the screen finds the order still unpaid and opens the result screen as failed.
		controller.pause().resume();
		OrderSuccessfulActivity result = start(OrderSuccessfulActivity.class, started());
		assertEquals("支付失败", text(result, R.id.order_status));
		// orderType 2 is a top-up and sysStatus 1 unpaid; the balance stays at 100.00.
		assertEquals(2, order().get("orderType").getAsInt());
		assertEquals(1, order().get("sysStatus").getAsInt());
		assertEquals("100.00", user.get("accBalance").getAsString());
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent());
		// The list shows its empty view, and no row exists: the top-up order is not listed.
		waitFor("the empty list", () -> orders.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertNull(orders.findViewById(R.id.status));
	}
}
