/*
 * Tests the TV course detail screen: which lesson taps play, toggling a collection, logging in
 * before buying, and the links on the details tab. open starts the screen for a course id and
 * waits until its lesson rows exist. Playback is checked with playing() on the screen's
 * LandLayoutVideo, and the play history is read from preferences. Course k1 has a free lesson on
 * row 0 and a paid lesson l2 on row 1. Course k3 belongs to teacher u3 and vendor v1.
 */
package com.sydara.app.client.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.activity.EvaluationListActivity;
import com.sydara.app.client.activity.TeacherCentersActivity;
import com.sydara.app.client.activity.VenderCenterActivity;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dev.mirror.gsy.video.video.LandLayoutVideo;

public class CourseDetailsTvTest extends AppTestCase {

	/**
	 * Package-private and static, so other classes in this package can call it too.
	 */
	static CourseDetailsActivity2 open(String courseId) throws InterruptedException {
		CourseDetailsActivity2 screen = start(CourseDetailsActivity2.class, new Intent().putExtra("INTENT_ID", courseId));
		waitFor("the lessons", () -> screen.findViewById(R.id.view_class) != null
				&& ((LinearLayout) screen.findViewById(R.id.view_class)).getChildCount() > 0);
		return screen;
	}

	/** A free lesson plays, an unbought paid one is refused, a bought one plays; the course goes first in the play history. */
	@Test
	public void lessonTapsPlayFreeAndBoughtLessonsOnly() throws Exception {
		login("13800000001");
		CourseDetailsActivity2 screen = open("k1");
		LinearLayout rows = screen.findViewById(R.id.view_class);
		LandLayoutVideo player = screen.findViewById(R.id.detail_player);
		// Row 1 is a paid lesson u1 has not bought. The refusal toast is read without waiting, and
		// nothing plays.
		rows.getChildAt(1).performClick();
		assertEquals("您还未购买课程", ShadowToast.getTextOfLatestToast());
		assertFalse(playing(player));
		rows.getChildAt(0).performClick();
		waitFor("the free lesson", () -> playing(player));
		assertEquals("问候与介绍", player.getTitleTextView().getText().toString());
		// The history is stored as a JSON array string, and the course just played is its first
		// entry.
		assertTrue(SharePreferencesUtil.getPlayHistory(RuntimeEnvironment.getApplication()).startsWith("[{\"courseId\":\"k1\""));

		JsonArray bought = new JsonArray();
		bought.add("l2");
		// enrol returns the enrolment record, which gets the list of bought lessons. l2 is the
		// lesson on row 1.
		enrol("u1", "k1").add("boughtLessonIds", bought);
		// A fresh screen is opened so it loads the new enrolment.
		screen = open("k1");
		LandLayoutVideo player2 = screen.findViewById(R.id.detail_player);
		((LinearLayout) screen.findViewById(R.id.view_class)).getChildAt(1).performClick();
		waitFor("the bought lesson", () -> playing(player2));
		assertEquals("日常对话", player2.getTitleTextView().getText().toString());
	}

	/** Collect adds the course to the user's collections and a second tap takes it out. */
	@Test
	public void collectToggles() throws Exception {
		login("13800000001");
		CourseDetailsActivity2 screen = open("k1");
		screen.findViewById(R.id.ll_collect).performClick();
		// The collection is stored under course id k1; a second tap removes it.
		waitFor("the collection", () -> server.store.find("collections", "courseId", "k1") != null);
		waitFor("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.ll_collect).performClick();
		waitFor("the collection removed", () -> server.store.find("collections", "courseId", "k1") == null);
	}

	/** Logged out, buying asks for a login (7001); back with RESULT_OK the course reloads as the user's. */
	@Test
	public void loggedOutBuyOpensLoginAndReloadsAfterIt() throws Exception {
		CourseDetailsActivity2 screen = open("k2");
		TextView buy = screen.findViewById(R.id.tv_buy);
		// While logged out, the buy button shows the purchase label for k2.
		assertEquals("立即购买", buy.getText().toString());
		buy.performClick();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CodeLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(7001, login.requestCode);
		// The login is done directly, and the screen is then sent RESULT_OK for request 7001.
		login("13800000001");
		shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
		// After the reload the course counts as the user's, and the button switches to the start
		// label.
		waitFor("the reload as the enrolled user", () -> "开始学习".equals(buy.getText().toString()));
	}

	/** The details tab opens the teacher's and the vendor's pages and the evaluations, and shares through QQ. */
	@Test
	public void detailsTabOpensTeacherVendorEvaluationsAndShare() throws Exception {
		// One assessment for k3 is added directly to the store, so the count label reads 1.
		server.store.table("assessments").add(JsonParser.parseString("{\"assessId\":\"as9\",\"courseId\":\"k3\",\"userId\":\"u1\","
				+ "\"allScore\":\"4\",\"assessContent\":\"老师很耐心\"}"));
		CourseDetailsActivity2 screen = open("k3");
		screen.findViewById(R.id.ll_teacher).performClick();
		Intent teacher = nextStarted();
		assertEquals(TeacherCentersActivity.class.getName(), teacher.getComponent().getClassName());
		// The teacher page opens with k3's teacher id u3, and the vendor page below with v1.
		assertEquals("u3", teacher.getStringExtra("INTENT_ID"));
		screen.findViewById(R.id.ll_vender).performClick();
		Intent vender = nextStarted();
		assertEquals(VenderCenterActivity.class.getName(), vender.getComponent().getClassName());
		assertEquals("v1", vender.getStringExtra("INTENT_ID"));

		TextView more = screen.findViewById(R.id.tv_more_evalute);
		// The label embeds the number of evaluations, 1 here.
		assertEquals("查看全部1人评价", more.getText().toString());
		more.performClick();
		// The started intent is used to run a real EvaluationListActivity, whose list must show
		// the added assessment.
		EvaluationListActivity list = start(EvaluationListActivity.class, nextStarted());
		ListView rows = list.findViewById(R.id.lv_data);
		waitFor("the evaluations", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		TextView content = rows.getAdapter().getView(0, null, rows).findViewById(R.id.content);
		assertEquals("老师很耐心", content.getText().toString());

		screen.findViewById(R.id.ll_share).performClick();
		// The share control opens a popup, and its QQ option ends with the failure toast.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.share_qq).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}
}
