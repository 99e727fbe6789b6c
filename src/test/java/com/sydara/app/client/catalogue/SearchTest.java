/*
 * Drives SearchActivity through its entry page and its result list. The search history lives in
 * SharePreferencesUtil and is seeded or read there directly, while hot keywords and results come
 * from the test server. The three filter headers ck1 to ck3 each open a list or panel, and a pick
 * there narrows the current rows. rows() returns nothing while the result list is hidden, which is
 * how the empty state is checked.
 */
package com.sydara.app.client.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.SearchActivity;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class SearchTest extends CatalogueTestCase {

	/** The entry page lists the stored history and the hot keywords; a key searches; clearing asks and empties the history. */
	@Test
	public void historyAndHotKeywords() throws Exception {
		// The history is one comma-separated string, shown in stored order ahead of the hot
		// keywords.
		SharePreferencesUtil.saveSearchHistory(RuntimeEnvironment.getApplication(), "钢琴,口语");
		SearchActivity search = start(SearchActivity.class, new Intent());
		View page = search.findViewById(R.id.fragment);
		waitFor("the hot keywords", () -> texts(page).contains("日语五十音"));
		assertEquals(Arrays.asList("钢琴", "口语", "日语五十音", "英语口语入门", "硬笔书法", "钢琴基础", "清空"), texts(page));

		// Tapping a history entry fills the search field and runs the search.
		find(page, "口语").performClick();
		assertEquals("口语", search.mEtSearch.getText().toString());
		waitFor("the results", () -> rows(search).equals(Arrays.asList("英语口语入门")));

		// A fresh screen reads the same preferences, so it shows the history saved above.
		SearchActivity again = start(SearchActivity.class, new Intent());
		again.findViewById(R.id.clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Nothing on screen changes in a way a condition could wait on, so the test idles for a
		// fixed time.
		idle(50);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(TextUtils.isEmpty(SharePreferencesUtil.getSearchHistory(again)));
		assertFalse(texts(again.findViewById(R.id.fragment)).contains("口语"));
	}

	/** A typed query lists the matching courses and joins the history; sort, category, price and course type narrow the rows down to none, shown as the empty view. */
	@Test
	public void filtersNarrowTheRows() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent());
		search.findViewById(R.id.search_bar).performClick();
		// An empty query only shows this toast and runs no search.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		search.mEtSearch.setText("语");
		search.findViewById(R.id.search_bar).performClick();
		// The history becomes exactly the typed query, which shows that a search saves its query.
		assertEquals("语", SharePreferencesUtil.getSearchHistory(search));
		waitFor("the results", () -> rows(search).equals(Arrays.asList("英语口语入门", "日语五十音")));

		search.findViewById(R.id.ck1).performClick();
		pick(search.findViewById(R.id.listview_search1), "价格最低");
		// Sorting by lowest price reverses the two rows, so the first search returned them in the
		// other order.
		waitFor("the sorted rows", () -> rows(search).equals(Arrays.asList("日语五十音", "英语口语入门")));

		search.findViewById(R.id.ck2).performClick();
		// The category list fills only when its data arrives, so pick() waits for an adapter.
		waitFor("the categories", () -> ((ListView) search.findViewById(R.id.listview_search2)).getAdapter() != null);
		pick(search.findViewById(R.id.listview_search2), "英语");
		waitFor("the category's rows", () -> rows(search).equals(Arrays.asList("英语口语入门")));

		search.findViewById(R.id.ck3).performClick();
		find(search.findViewById(R.id.view3), "视频课程").performClick();
		search.findViewById(R.id.ok).performClick();
		// The rows already equal the expected one before this filter, so a wait would pass at
		// once. The fixed idle gives the reload time to finish.
		idle(300);
		assertEquals(Arrays.asList("英语口语入门"), rows(search));
		search.findViewById(R.id.ck3).performClick();
		find(search.findViewById(R.id.view3), "免费").performClick();
		search.findViewById(R.id.ok).performClick();
		waitFor("the empty view", () -> search.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(rows(search).isEmpty());
	}

	/** The course names of the result rows. */
	private static List<String> rows(SearchActivity search) {
		View list = search.findViewById(R.id.recyclerview);
		List<String> names = new java.util.ArrayList<>();
		// A missing or hidden list yields an empty result, which is how the empty state reads as
		// no rows.
		if (list != null && list.isShown()) {
			List<String> texts = texts(list);
			for (int i = 0; i + 1 < texts.size(); i++) {
				// Same pairing as names() in BrowseScreensTest, with the looser marker that this
				// screen's term line carries.
				if (texts.get(i + 1).contains("共")) {
					names.add(texts.get(i));
				}
			}
		}
		return names;
	}

	/** Taps the row of the filter list that shows the text. */
	private static void pick(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView() with a null convertView builds a fresh row, and performItemClick() passes
			// position and id the way a real click would.
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// A filter text with no row fails the test with its name.
		throw new AssertionError("no filter " + text);
	}
}
