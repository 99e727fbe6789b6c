/*
 * Simulates taps on push notifications. click() uses reflection to pull the click handler out of
 * the private mNotificationClickHandler field of AppContext.mPushAgent. It calls that handler's
 * dealWithCustomAction with a UMessage whose extra JSON carries a numeric type. opened() clicks,
 * then checks the class and FLAG_ACTIVITY_NEW_TASK of the next started activity. When logged in,
 * each type opens its screen. When logged out, no type starts anything. The static
 * AppContext.isFromTip is cleared after every test.
 */
package com.sydara.app.client.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.activity.BalanceActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.MainTabActivity;
import com.sydara.app.client.activity.MainTabActivity2;
import com.sydara.app.client.activity.MyCouponActivity;
import com.sydara.app.client.activity.MyOrderActivity;
import com.sydara.app.client.activity.TeacherIntoActivity;
import com.sydara.app.client.app.AppContext;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A click on a push notification, handed to the handler AppContext registers as the push service does. */
public class PushRoutingTest extends AppTestCase {

	@After
	public void clearTip() {
		// isFromTip is a static field, so a value set by the type-10 click would otherwise carry
		// into later tests in the same run.
		AppContext.isFromTip = false;
	}

	private static void click(String extra) throws Exception {
		// The handler is the one AppContext registered on its static push agent, so the
		// application must already be created before this lookup succeeds.
		Field handler = PushAgent.class.getDeclaredField("mNotificationClickHandler");
		handler.setAccessible(true);
		UMessage msg = new UMessage();
		msg.extra = new JSONObject(extra);
		((UmengNotificationClickHandler) handler.get(AppContext.mPushAgent))
				.dealWithCustomAction(RuntimeEnvironment.getApplication(), msg);
	}

	private static Intent opened(String extra, Class<? extends Activity> screen) throws Exception {
		click(extra);
		Intent intent = nextStarted();
		assertEquals(extra, screen.getName(), intent.getComponent().getClassName());
		// The handler starts screens from the application context, where Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}

	@Test
	public void eachPushTypeOpensItsScreenWhenLoggedIn() throws Exception {
		login("13800000001");
		opened("{\"type\":1}", MyOrderActivity.class);
		opened("{\"type\":2}", MyOrderActivity.class);
		// Type 9 passes the message's courseId on as the INTENT_ID extra of CourseDetailsActivity.
		assertEquals("k1", opened("{\"type\":9,\"courseId\":\"k1\"}", CourseDetailsActivity.class).getStringExtra("INTENT_ID"));
		opened("{\"type\":11}", MyCouponActivity.class);
		opened("{\"type\":12}", BalanceActivity.class);
		opened("{\"type\":5}", MainTabActivity.class);
		// Type 13 has no route, so no activity follows the click.
		click("{\"type\":13}");
		assertNull(nextStarted());

		// 7 opens the teacher entry; 10 closes it again, back to the TV home, which then opens the balance
		MainTabActivity2 home = start(MainTabActivity2.class, new Intent());
		TeacherIntoActivity entry = start(TeacherIntoActivity.class, opened("{\"type\":7}", TeacherIntoActivity.class));
		click("{\"type\":10}");
		assertTrue(entry.isFinishing());
		assertFalse(home.isFinishing());
		assertTrue(AppContext.isFromTip);
	}

	@Test
	public void pushClicksOpenNothingWhenLoggedOut() throws Exception {
		for (int type : new int[]{1, 2, 7, 9, 10, 11, 12, 5}) {
			// Every message carries a courseId, so type 9 is refused for being logged out and not
			// for a missing id.
			click("{\"type\":" + type + ",\"courseId\":\"k1\"}");
			assertNull("type " + type, nextStarted());
		}
		assertFalse(AppContext.isFromTip);
	}
}
