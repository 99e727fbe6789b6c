/*
 * Opens the vendor page for v1 as a logged-in user. In one flow it checks the header, a coupon, a
 * course and a teacher, the intent a teacher row starts, and both states of the follow button.
 */
package com.sydara.app.client.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.TeacherCentersActivity;
import com.sydara.app.client.activity.VenderCenterActivity;

import org.junit.Test;

public class VenderPageTest extends AppTestCase {

	/** The page shows the vendor, its coupons and its three tabs (courses, teachers); follow and unfollow toggle the user's follows. */
	@Test
	public void venderPageShowsTabsAndTogglesFollow() throws Exception {
		login("13800000001");
		VenderCenterActivity screen = start(VenderCenterActivity.class, new Intent().putExtra("INTENT_ID", "v1"));
		// All four texts are awaited together so the later taps and the course count do not depend
		// on which load finishes first.
		waitFor("the vendor, its coupon, courses and teachers", () -> find(screen, "启明教育") != null
				&& find(screen, "直播课可用") != null && find(screen, "硬笔书法") != null && find(screen, "李老师") != null);
		assertEquals("课程数:2", ((TextView) screen.findViewById(R.id.course_num)).getText().toString());
		tap(screen, "李老师");
		Intent teacher = nextStarted();
		assertEquals(TeacherCentersActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("u3", teacher.getStringExtra("INTENT_ID"));

		screen.findViewById(R.id.img_collect).performClick();
		ImageView collect = screen.findViewById(R.id.img_collect);
		// The follow is confirmed by the button's drawable switching to the selected icon
		// resource, and only after that is the store read.
		waitFor("the follow", () -> collect.getDrawable() != null
				&& shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.ic_collect_round_s);
		JsonObject follow = server.store.find("attentions", "userId", "u1");
		// The follow row stores toType as a string, so it is compared as "3", not as a number.
		assertEquals("3", follow.get("toType").getAsString());
		assertEquals("v1", follow.get("toAttentionId").getAsString());
		// A second click on the same button must delete the row the first click created.
		screen.findViewById(R.id.img_collect).performClick();
		waitFor("the unfollow", () -> server.store.find("attentions", "userId", "u1") == null);
	}
}
