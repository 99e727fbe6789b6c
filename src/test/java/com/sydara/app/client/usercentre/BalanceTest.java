/*
 * Checks withdrawals from u1's balance, which starts at 100.00. open() starts the screen and waits
 * for that figure. withdraw() taps the withdraw entry, types the amount into the newest popup and
 * submits. A user row with thirdPayAccount set can withdraw up to the balance; one without is sent
 * to WithdrawActivity for result instead.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BalanceActivity;
import com.sydara.app.client.activity.WithdrawActivity;
import com.sydara.backend.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BalanceActivity as the balance push opens it, its withdraw popup and the account binding screen. */
public class BalanceTest extends UserCentreTestCase {

	private BalanceActivity open() throws InterruptedException {
		BalanceActivity screen = start(BalanceActivity.class, new Intent());
		waitFor("the balance", () -> text(screen, R.id.balance_all).equals("¥100.00"));
		return screen;
	}

	private void withdraw(BalanceActivity screen, String amount) {
		screen.findViewById(R.id.withdrawals).performClick();
		// The withdraw popup is the newest popup the application has shown.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.money)).setText(amount);
		popup.findViewById(R.id.submit).performClick();
	}

	@Test
	public void boundAccountWithdrawsUpToTheBalance() throws Exception {
		login("13800000001");
		JsonObject user = server.store.find("users", "userId", "u1");
		// With thirdPayAccount set on the user row, the account counts as bound, so the
		// withdrawals below are allowed.
		user.addProperty("thirdPayAccount", "xiaoming@alipay.example");
		user.addProperty("cardAddress", "广东省深圳市");
		BalanceActivity screen = open();
		idle(300);

		// 150 is above the 100.00 balance, so it is refused and the balance is untouched.
		withdraw(screen, "150");
		waitFor("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("100.00", Store.str(user, "accBalance"));

		withdraw(screen, "30.5");
		// 100.00 - 30.50 leaves 69.50, both on screen and in the store.
		waitFor("the new balance", () -> text(screen, R.id.balance_all).equals("¥69.50"));
		assertEquals("69.50", Store.str(user, "accBalance"));
		JsonObject withdrawal = server.store.find("withdrawals", "userId", "u1");
		// The withdrawal row stores the amount with two decimals, together with the bound account.
		assertEquals("30.50", Store.str(withdrawal, "amount"));
		assertEquals("xiaoming@alipay.example", Store.str(withdrawal, "account"));
	}

	@Test
	public void unboundAccountIsSentToBindingWhichSavesAnOrder() throws Exception {
		login("13800000001");
		BalanceActivity screen = open();
		idle(300);
		withdraw(screen, "10");
		// Without a bound account the submit is refused and the binding screen is started for
		// result; no withdrawal is stored.
		assertEquals("请先绑定提现账户", ShadowToast.getTextOfLatestToast());
		Intent binding = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(WithdrawActivity.class.getName(), binding.getComponent().getClassName());
		assertEquals(0, server.store.table("withdrawals").size());

		WithdrawActivity bind = start(WithdrawActivity.class, binding);
		waitFor("the account state", () -> text(bind, R.id.tv2).equals("点击绑定"));
		bind.findViewById(R.id.view_alipay).performClick();
		// Tapping the view_alipay entry creates an order of type 3 for u1, while the account stays
		// unbound.
		waitFor("the order", () -> server.store.find("orders", "buyerUserId", "u1") != null);
		JsonObject order = server.store.find("orders", "buyerUserId", "u1");
		assertEquals("3", Store.str(order, "orderType"));
		assertTrue(Store.str(server.store.find("users", "userId", "u1"), "thirdPayAccount").isEmpty());
	}
}
