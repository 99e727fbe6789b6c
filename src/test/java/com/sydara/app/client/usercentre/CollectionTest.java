/*
 * Seeds u1's collections and follows straight into the store with add(), then checks each list
 * against those rows. The collection list shows a course's prices, opens its details on a tap and
 * cancels the collection on a confirmed long press. The follow lists are fragments, each hosted in
 * a bare FragmentActivity, and a follow appears in the teacher list or the vendor list according
 * to its toType.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.MyCollectionCenterActivity;
import com.sydara.app.client.activity.TeacherCentersActivity;
import com.sydara.app.client.activity.VenderCenterActivity;
import com.sydara.app.client.fragment.MyFollowTeacherFragment;
import com.sydara.app.client.fragment.MyFollowVenderFragment;

import org.junit.Test;

/** The collected courses, and the followed teachers and vendors. */
public class CollectionTest extends UserCentreTestCase {

	/**
	 * Builds one row for u1 from field/value pairs; an odd number of fields throws
	 * ArrayIndexOutOfBoundsException on the missing value.
	 */
	private void add(String table, String... fields) {
		JsonObject row = new JsonObject();
		row.addProperty("userId", "u1");
		for (int i = 0; i < fields.length; i += 2) {
			row.addProperty(fields[i], fields[i + 1]);
		}
		server.store.table(table).add(row);
	}

	@Test
	public void collectedCourseOpensAndLongPressCancelsIt() throws Exception {
		login("13800000001");
		add("collections", "courseId", "k1", "type", "1");
		// A second collection, of b1 with type 0, sits beside k1; only the k1 row is checked.
		add("collections", "courseId", "b1", "type", "0");
		MyCollectionCenterActivity screen = start(MyCollectionCenterActivity.class, new Intent());
		ViewGroup list = screen.findViewById(R.id.recyclerview);
		waitFor("the course", () -> row(list, "英语口语入门") != null);
		// price shows the real price 99.00 and sale_price the list price 199.00.
		assertEquals("¥99.00", text(row(list, "英语口语入门"), R.id.price));
		assertEquals("¥199.00", text(row(list, "英语口语入门"), R.id.sale_price));

		// Drains any intent already started, so the next call returns the one from this tap.
		nextStarted();
		row(list, "英语口语入门").performClick();
		Intent details = nextStarted();
		assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("k1", details.getStringExtra("INTENT_ID"));

		row(list, "英语口语入门").performLongClick();
		confirm();
		waitFor("the list to empty", () -> row(list, "英语口语入门") == null);
		// The confirmed cancel removes the collection row from the store, not only from the list.
		assertNull(server.store.find("collections", "courseId", "k1"));
	}

	private static <T extends Fragment> T host(T page) {
		FragmentActivity host = start(FragmentActivity.class, new Intent());
		// commitNow runs the transaction at once, so getView() is non-null as soon as host
		// returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return page;
	}

	@Test
	public void followedTeachersAndVendorsAreListedApart() throws Exception {
		login("13800000001");
		// toType 2 is a followed teacher and toType 3 a followed vendor, as the two lists below
		// show.
		add("attentions", "toType", "2", "toAttentionId", "t1");
		add("attentions", "toType", "3", "toAttentionId", "v1");
		MyFollowTeacherFragment teachers = host(new MyFollowTeacherFragment());
		ViewGroup list = teachers.getView().findViewById(R.id.recyclerview);
		waitFor("the teacher", () -> row(list, "王老师") != null);
		// The followed vendor stays out of the teacher list.
		assertNull(row(list, "启明教育"));
		assertEquals("好感度:97%", text(row(list, "王老师"), R.id.hangan));
		nextStarted();
		row(list, "王老师").performClick();
		Intent page = nextStarted();
		assertEquals(TeacherCentersActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("t1", page.getStringExtra("INTENT_ID"));

		MyFollowVenderFragment venders = host(new MyFollowVenderFragment());
		ViewGroup list2 = venders.getView().findViewById(R.id.recyclerview);
		waitFor("the vendor", () -> row(list2, "启明教育") != null);
		row(list2, "启明教育").performClick();
		page = nextStarted();
		assertEquals(VenderCenterActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("v1", page.getStringExtra("INTENT_ID"));
	}
}
