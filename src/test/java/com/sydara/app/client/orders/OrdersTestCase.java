package com.sydara.app.client.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.OrderPlaceActivity3;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Base of the order tests: a student who can pay, the course checkout, the keypad. */
abstract class OrdersTestCase extends AppTestCase {

	/** The student with trade password 123456, set and stored as the app keeps it. */
	protected JsonObject payer() {
		login("13800000001");
		JsonObject user = server.store.find("users", "userId", "u1");
		user.addProperty("payPassword", "123456");
		SharePreferencesUtil.savePayStatus(RuntimeEnvironment.getApplication(), "1");
		return user;
	}

	/** The checkout of both lessons of k1 as CourseDetailsActivity2 opens it, once its prefill is shown. */
	protected OrderPlaceActivity3 checkout() throws InterruptedException {
		OrderPlaceActivity3 screen = start(OrderPlaceActivity3.class, new Intent().putExtra("courseId", "k1")
				.putExtra("coursePrice", 199.0).putExtra("courseRealPrice", 99.0).putExtra("selectLength", 2)
				.putExtra("lessionId", "l1,l2").putExtra("lessionsCount", 2).putExtra("courseType", 10)
				.putExtra("isIncludeTextBook", 0));
		waitFor("the prefill", () -> "英语口语入门".equals(text(screen, R.id.tv_goods_name)));
		return screen;
	}

	/** Presses pay, types the password on the keypad and answers the result screen's intent. */
	protected Intent pay(Activity screen, String password) throws InterruptedException {
		screen.findViewById(R.id.tv_pay).performClick();
		waitFor("the keypad", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
		for (char c : password.toCharArray()) {
			keypad.findViewById(keys[c - '0']).performClick();
		}
		return started();
	}

	protected static Intent started() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	protected JsonObject order() {
		List<JsonObject> orders = server.store.filter("orders", "buyerUserId", "u1");
		return orders.get(orders.size() - 1);
	}

}
