package com.sydara.app.client.earnings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.EarnActivity;
import com.sydara.app.client.activity.OrderPlaceActivity3;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An order paid by a referred user gives the referrer a pending commission. */
public class CommissionTest extends AppTestCase {

	@Test
	public void paidOrderOfAReferredUserEarnsTheReferrer() throws Exception {
		// 王老师 was referred by 小明; he buys 硬笔书法 (89.00) from his balance with his trade password
		login("13800000002");
		server.store.find("users", "userId", "u2").addProperty("accBalance", "100.00");
		server.store.find("users", "userId", "u2").addProperty("payPassword", "123456");
		SharePreferencesUtil.savePayStatus(RuntimeEnvironment.getApplication(), "1");
		OrderPlaceActivity3 checkout = start(OrderPlaceActivity3.class, new Intent().putExtra("courseId", "k4")
				.putExtra("coursePrice", 129.0).putExtra("courseRealPrice", 89.0).putExtra("selectLength", 1)
				.putExtra("lessionId", "l6").putExtra("lessionsCount", 1).putExtra("courseType", 50)
				.putExtra("isIncludeTextBook", 0));
		waitFor("the checkout", () -> texts(checkout).contains("硬笔书法|"));
		checkout.findViewById(R.id.tv_pay).performClick();
		waitFor("the keypad", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int[] keys = {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6};
		for (int key : keys) {
			keypad.findViewById(key).performClick();
		}
		waitFor("the payment", () -> nextStarted() != null);
		assertEquals("11.00", server.store.find("users", "userId", "u2").get("accBalance").getAsString());

		login("13800000001");
		EarnActivity earn = start(EarnActivity.class, new Intent().putExtra("money", "68.60"));
		waitFor("the settled records", () -> texts(earn).contains("推荐人分佣|"));
		tap(earn, "待结算");
		String order = server.store.find("orders", "buyerUserId", "u2").get("id").getAsString();
		String made = server.store.find("brokerages", "orderId", order).get("createDate").getAsString();
		waitFor("the new commission", () -> texts(earn).contains("收益(元)|88.70|推荐人分佣|" + made + "|8.90|"));
	}
}
