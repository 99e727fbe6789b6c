/*
 * Drives the distribution screens, logged in as user u1, and checks them against the rows in
 * server.store. The poster tests read the referral QR code. They check that a confirmed long press
 * saves a screen capture under external storage and that the menu's share writes a second one, or
 * that both show a failure toast when storage is unmounted. The course tests tick a course in
 * DistributionCenterActivity and remove courses by long press in MyDistributionActivity.
 * distributed() reads the store's distributionCourses rows for u1 back. Each step waits with
 * waitFor on a toast or shown text before asserting.
 */
package com.sydara.app.client.earnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.DistributionActivity;
import com.sydara.app.client.activity.DistributionCenterActivity;
import com.sydara.app.client.activity.DistributionMainActivity;
import com.sydara.app.client.activity.MyDistributionActivity;
import com.sydara.backend.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The poster, the user's distribution courses and the course picker. */
public class DistributionTest extends AppTestCase {

	/**
	 * Presses the positive button of the most recent dialog. It must be a support AlertDialog, so
	 * the call fails if the screen showed another kind of dialog or none at all.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The list row (the RecyclerView's child) that shows the text. */
	private static View row(android.app.Activity screen, String text) {
		// The text must sit somewhere inside a RecyclerView item. Otherwise the climb runs past
		// the list to the top of the view tree and the cast fails.
		View view = find(screen, text);
		// Stops at the view whose parent is the list, so the caller gets the whole row and can
		// look up its CheckBox or long-press it.
		while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private List<String> distributed() {
		List<String> ids = new ArrayList<>();
		// Keeps the order in which the store's filter returns the rows, so the tests' ordered
		// lists (k1, k3, k4, then k3, k4) depend on the table's row order.
		server.store.filter("distributionCourses", "userId", "u1").forEach(row -> ids.add(Store.str(row, "courseId")));
		return ids;
	}

	@Test
	public void posterCarriesTheReferralQrAndIsSaved() throws Exception {
		login("13800000001");
		// Mounted storage gives the save somewhere to write. posterIsNotSavedWithoutStorage covers
		// the unmounted case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DistributionMainActivity main = start(DistributionMainActivity.class, new Intent());
		// the screen keeps its own size here: the saved image is a capture of it
		assertEquals("我是小明\n我为知识代言", ((TextView) main.findViewById(R.id.tv)).getText().toString());
		ImageView qr = main.findViewById(R.id.img_ewm);
		// Decodes the QR bitmap. The link must carry the logged-in user's id, u1, as its
		// referralId.
		String url = decodeQr(qr);
		assertTrue(url, url.endsWith("?referralId=u1"));

		// A long press on the poster asks for confirmation first, so nothing is written until
		// confirm() presses OK.
		main.findViewById(R.id.img).performLongClick();
		confirm();
		waitFor("the saved poster", () -> "截屏文件已保存至SDCard/yanbaba/ScreenImage/下".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one non-empty file must exist in the capture folder after one save.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "yanbaba/ScreenImage").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		// the menu's share captures the screen again and offers it to the share targets
		main.findViewById(R.id.right_icon).performClick();
		// tv1 is the popup menu's share entry. The next wait passes once the share popup with its
		// share targets has replaced the menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv1).performClick();
		waitFor("the share targets", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_wechat) != null);
		// A second file shows that sharing took a fresh capture instead of reusing the saved one.
		assertEquals(2, new File(Environment.getExternalStorageDirectory(), "yanbaba/ScreenImage").listFiles().length);
	}

	@Test
	public void chooseThenRemoveADistributionCourse() throws Exception {
		login("13800000001");
		// Course names sit next to the user's name, 小明, in the list. The course 硬笔书法 (k4) is not
		// distributed yet, so it is absent from the list.
		DistributionActivity mine = start(DistributionActivity.class, new Intent());
		waitFor("my courses", () -> texts(mine).contains("英语口语入门|"));
		assertTrue(texts(mine).contains("小明|") && texts(mine).contains("钢琴基础|"));
		assertFalse(texts(mine).contains("硬笔书法"));
		mine.findViewById(R.id.btn_add_lesion).performClick();
		// The add button starts the center for a result. Replaying that same intent gives the
		// center whatever extras the caller put in it.
		DistributionCenterActivity center = start(DistributionCenterActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent);
		waitFor("every course", () -> texts(center).contains("硬笔书法|"));
		// right_icon switches the list into edit mode, where each row shows a CheckBox.
		center.findViewById(R.id.right_icon).performClick();
		CheckBox k4 = row(center, "硬笔书法").findViewById(R.id.ck);
		// Courses u1 already distributes come in ticked, such as k3 (钢琴基础), while k4 does not.
		assertTrue(((CheckBox) row(center, "钢琴基础").findViewById(R.id.ck)).isChecked());
		assertFalse(k4.isChecked());
		k4.performClick();
		// right_text saves the ticked set. The store then holds k1 and k3 plus the newly ticked
		// k4.
		center.findViewById(R.id.right_text).performClick();
		waitFor("the saving", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(java.util.Arrays.asList("k1", "k3", "k4"), distributed());

		MyDistributionActivity manage = start(MyDistributionActivity.class, new Intent());
		waitFor("the managed courses", () -> texts(manage).contains("硬笔书法|"));
		// A long press on a managed row asks to remove it. After confirming, both the list and the
		// store lose k1.
		row(manage, "英语口语入门").performLongClick();
		confirm();
		waitFor("the removal", () -> !texts(manage).contains("英语口语入门|"));
		assertTrue(texts(manage).contains("钢琴基础|") && texts(manage).contains("硬笔书法|"));
		assertEquals(java.util.Arrays.asList("k3", "k4"), distributed());
	}

	@Test
	public void posterIsNotSavedWithoutStorage() throws Exception {
		login("13800000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		DistributionMainActivity main = start(DistributionMainActivity.class, new Intent());
		main.findViewById(R.id.img).performLongClick();
		confirm();
		waitFor("the failed save", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the failed-save toast. Without this, the next wait would pass on that stale toast
		// even if the share never reported its own failure.
		ShadowToast.reset();
		main.findViewById(R.id.right_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv1).performClick();
		waitFor("the failed share", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void removingTheLastDistributionCourseEmptiesTheList() throws Exception {
		login("13800000001");
		// Leaves only k3 distributed, so removing the one row shown empties both the list and u1's
		// store rows.
		server.store.table("distributionCourses").remove(server.store.find("distributionCourses", "courseId", "k1"));
		MyDistributionActivity manage = start(MyDistributionActivity.class, new Intent());
		waitFor("the managed course", () -> texts(manage).contains("钢琴基础|"));
		row(manage, "钢琴基础").performLongClick();
		confirm();
		waitFor("the removal", () -> !texts(manage).contains("钢琴基础|"));
		assertTrue(distributed().isEmpty());
	}

	@Test
	public void editingWithNoCourseToChooseFrom() throws Exception {
		login("13800000001");
		JsonArray courses = server.store.table("courses");
		// Empties the shared courses table in place. The server reads this same JsonArray, so the
		// center gets no courses.
		while (courses.size() > 0) {
			courses.remove(0);
		}
		DistributionCenterActivity center = start(DistributionCenterActivity.class, new Intent());
		waitFor("the empty list", () -> center.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		center.findViewById(R.id.right_icon).performClick();
		// Select all on an empty list still selects nothing. Saving then shows the prompt to
		// choose a course instead of sending a request.
		center.findViewById(R.id.btn_select_all).performClick();
		center.findViewById(R.id.right_text).performClick();
		// Read straight after the click, without waiting: the empty selection is reported at once.
		assertEquals("请选择您添加课程", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void courseFiltersNarrowTheChoice() throws Exception {
		login("13800000001");
		DistributionCenterActivity center = start(DistributionCenterActivity.class, new Intent());
		waitFor("every course", () -> texts(center).contains("硬笔书法|"));
		// ck3 opens the filter panel. A price range and a course type are tapped, and ok applies
		// them.
		center.findViewById(R.id.ck3).performClick();
		tap(center, "50-100元");
		tap(center, "图文课");
		center.findViewById(R.id.ok).performClick();
		// Waits for a course outside the filter to disappear. The header must then name both
		// chosen filters, separated by a space, and only 硬笔书法 of the seeded courses may remain.
		waitFor("the filtered courses", () -> !texts(center).contains("英语口语入门|"));
		String shown = texts(center);
		assertTrue(shown, shown.contains("在\"50-100元 图文课\"中查找|") && shown.contains("硬笔书法|"));
		assertFalse(shown.contains("钢琴基础|") || shown.contains("日语五十音|"));
	}
}
