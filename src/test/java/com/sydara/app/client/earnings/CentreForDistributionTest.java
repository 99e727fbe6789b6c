/*
 * Covers the distribution earnings screens. centre() logs in and opens the centre on its earnings
 * tab, and pick() runs the date picker the centre starts for a result, then hands the result back
 * by hand. The tests check records by month or range, the detail screens, the referral lists and
 * the settled and pending earnings. Each screen is read through texts(), whose "|"-separated
 * string lets one contains check pin down adjacent values.
 */
package com.sydara.app.client.earnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CentreForDistributionActivity;
import com.sydara.app.client.activity.DistributionInfoActivity;
import com.sydara.app.client.activity.DistributionInfoActivity2;
import com.sydara.app.client.activity.EarnActivity;
import com.sydara.app.client.activity.LowerLevelUserActivity;
import com.sydara.app.client.activity.TimeSelectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CentreForDistributionTest extends AppTestCase {

	/** The earnings centre as the balance screen opens it (earnings tab). */
	private CentreForDistributionActivity centre() throws Exception {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CentreForDistributionActivity.class);
		intent.putExtra("type", 2);
		CentreForDistributionActivity centre = start(CentreForDistributionActivity.class, intent);
		// The settled total beside its label is the sign that the centre's first load finished.
		waitFor("the settled total", () -> texts(centre).contains("全部收益|68.60|"));
		return centre;
	}

	/** Picks in TimeSelectActivity as the centre starts it and hands its answer back. */
	private void pick(CentreForDistributionActivity centre, boolean days, int[]... dates) {
		// The picker is started for a result. nextStarted() drops the matching plain start record,
		// so later calls to it see only later screens.
		centre.findViewById(R.id.img_search_type).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(centre).getNextStartedActivityForResult();
		nextStarted();
		// Robolectric records the start without launching anything, so the picker is started here
		// from the recorded intent.
		TimeSelectActivity select = start(TimeSelectActivity.class, asked.intent);
		DatePicker picker = select.findViewById(R.id.date_picker);
		// ll_time_select switches the picker to a start and end range. Without it a single month
		// is picked.
		if (days) {
			select.findViewById(R.id.ll_time_select).performClick();
		}
		for (int i = 0; i < dates.length; i++) {
			if (i == 1) {
				// The second date goes to the end field, so ll_end must be selected before it is
				// set.
				select.findViewById(R.id.ll_end).performClick();
			}
			// DatePicker months are zero-based: {2024, 4, 1} becomes updateDate(2024, 3, 1).
			picker.updateDate(dates[i][0], dates[i][1] - 1, dates[i][2]);
		}
		select.findViewById(R.id.right_text).performClick();
		// The picker must accept the choice and finish before its result is read.
		assertTrue(select.isFinishing());
		// The result is delivered by hand with the code and intent the picker set, because nothing
		// else passes it back to the centre.
		shadowOf(centre).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void monthListAndRecordDetail() throws Exception {
		CentreForDistributionActivity centre = centre();
		// the current month has no settled commission; April 2024 has two
		assertFalse(texts(centre).contains("2024-"));
		pick(centre, false, new int[]{2024, 4, 1});
		waitFor("April's records", () -> texts(centre).contains("2024-04-20 09:00:00|"));
		String shown = texts(centre);
		assertTrue(shown, shown.contains("2024-04|") && shown.contains("一级分销佣金|2024-04-12 15:30:00|19.80|"));
		// Month mode must leave out a March record while April is shown.
		assertFalse(shown.contains("2024-03-05"));

		tap(centre, "2024-04-12 15:30:00");
		Intent detail = nextStarted();
		assertEquals(DistributionInfoActivity.class.getName(), detail.getComponent().getClassName());
		DistributionInfoActivity info = start(DistributionInfoActivity.class, detail);
		waitFor("the record", () -> texts(info).contains("+19.80|"));
		assertTrue(texts(info), texts(info).contains("李老师|+19.80|交易成功|一级分销佣金|13800000001|英语口语入门|99.0元|2024-04-12 15:30:00|202404120001|"));
	}

	@Test
	public void dateRangeFilter() throws Exception {
		CentreForDistributionActivity centre = centre();
		// Range 2024-03-01 to 2024-04-15: records on 03-05 and 04-12 fall inside it, while 04-20
		// is after the end and must not show.
		pick(centre, true, new int[]{2024, 3, 1}, new int[]{2024, 4, 15});
		waitFor("the range's records", () -> texts(centre).contains("2024-04-12 15:30:00|"));
		String shown = texts(centre);
		assertTrue(shown, shown.contains("2024-03-01至2024-04-15|") && shown.contains("2024-03-05 10:00:00|"));
		assertFalse(shown.contains("2024-04-20"));
	}

	/** The text of the app's own toast view. */
	private static String toast() {
		// The app's toast puts its message in a custom view, so the text is read from tv_toast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	@Test
	public void rangeNeedsAnEndNotBeforeItsStart() throws Exception {
		TimeSelectActivity select = start(TimeSelectActivity.class, new Intent());
		select.findViewById(R.id.ll_time_select).performClick();
		// In range mode, confirming with no end chosen is refused.
		select.findViewById(R.id.right_text).performClick();
		assertEquals("请选择结束时间", toast());
		select.findViewById(R.id.ll_end).performClick();
		((DatePicker) select.findViewById(R.id.date_picker)).updateDate(2024, 0, 1);
		select.findViewById(R.id.right_text).performClick();
		assertEquals("结束时间不能小于开始时间", toast());
		assertFalse(select.isFinishing());
	}

	@Test
	public void referralsDirectAndIndirect() throws Exception {
		CentreForDistributionActivity centre = centre();
		tap(centre, "用户中心");
		// The count of 2 matches one direct and one indirect referral listed below.
		assertTrue(texts(centre).contains("分销人数|2|"));
		tap(centre, "查看明细");
		LowerLevelUserActivity users = start(LowerLevelUserActivity.class, nextStarted());
		waitFor("the direct referrals", () -> texts(users).contains("王老师|13800000002|2023-09-01 09:00:00|推荐1人|"));
		assertFalse(texts(users).contains("李老师"));
		// The indirect tab replaces the direct rows, so the teacher listed before must be gone.
		tap(users, "间接分享");
		waitFor("the indirect referrals", () -> texts(users).contains("李老师|13800000003|2023-09-02 09:00:00|推荐0人|"));
		assertFalse(texts(users).contains("王老师"));
	}

	@Test
	public void settledAndPendingEarnings() throws Exception {
		CentreForDistributionActivity centre = centre();
		// On the earnings tab this link opens EarnActivity. On the user tab, in the referral test,
		// it opens LowerLevelUserActivity.
		tap(centre, "查看明细");
		EarnActivity earn = start(EarnActivity.class, nextStarted());
		waitFor("the settled records", () -> texts(earn).contains("2024-03-05 10:00:00|"));
		String shown = texts(earn);
		assertTrue(shown, shown.contains("68.60|") && shown.contains("推荐人分佣|2024-04-20 09:00:00|8.90|"));
		// A pending record must not appear among the settled ones.
		assertFalse(shown.contains("2024-04-28"));

		tap(earn, "待结算");
		// The pending total equals its only record, 79.80.
		waitFor("the pending total and record", () -> texts(earn).contains("收益(元)|79.80|一级分销佣金|2024-04-28 20:00:00|79.80|"));
		assertFalse(texts(earn).contains("2024-03-05"));
		tap(earn, "2024-04-28 20:00:00");
		// A pending record opens DistributionInfoActivity2, not the screen used for settled
		// records.
		DistributionInfoActivity2 info = start(DistributionInfoActivity2.class, nextStarted());
		waitFor("the pending record's order", () -> texts(info).contains("+79.80|"));
		assertTrue(texts(info), texts(info).contains("李老师|+79.80|交易成功|一级分销佣金|13800000001|钢琴基础|399.0元|"));
	}
}
