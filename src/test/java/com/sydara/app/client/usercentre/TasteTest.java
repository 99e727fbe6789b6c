/*
 * Drives FavouriteActivity against the in-process server and checks that the user's chosen
 * categories are saved and shown again. The test first stores one taste row and checks that it
 * shows as marked. It then toggles drops on both tabs, saves, and compares the server's tastes
 * table. Finally it reopens the screen to see the new set marked. drop() searches every page's
 * list, because each tab is its own fragment and a row may sit on either.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.FavouriteActivity;
import com.sydara.app.client.fragment.FavouriteFragment;
import com.sydara.backend.Store;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** FavouriteActivity: one page of drops per top category; the chosen children are the user's taste. */
public class TasteTest extends UserCentreTestCase {

	/**
	 * Returns the first row, across all attached FavouriteFragment pages, whose subtree shows the
	 * text, or null. Pages whose view is not created yet are skipped, so callers poll through
	 * waitFor until both pages have loaded.
	 */
	private static View drop(FavouriteActivity screen, String name) {
		for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
			View view = page instanceof FavouriteFragment && page.getView() != null ? page.getView().findViewById(R.id.view) : null;
			if (view != null && row((ViewGroup) view, name) != null) {
				return row((ViewGroup) view, name);
			}
		}
		return null;
	}

	@Test
	public void chosenCategoriesAreKeptAndShownAgain() throws Exception {
		login("13800000001");
		// A stored c22 row for u1 exists before the screen opens, so the first load has a choice
		// to mark.
		JsonObject old = new JsonObject();
		old.addProperty("userId", "u1");
		old.addProperty("categoryId", "c22");
		server.store.table("tastes").add(old);
		FavouriteActivity screen = start(FavouriteActivity.class, new Intent());
		RadioGroup tabs = screen.findViewById(R.id.rg);
		// Pages load their drops asynchronously, so this waits for both tabs and a drop from each
		// page.
		waitFor("the drops", () -> tabs.getChildCount() == 2 && drop(screen, "英语") != null && drop(screen, "书法") != null);
		// The stored choice shows img_s; later asserts rely on img_s being the mark of a chosen
		// drop.
		assertEquals(View.VISIBLE, drop(screen, "书法").findViewById(R.id.img_s).getVisibility());

		// 英语 is chosen on page 0, then 钢琴 is chosen on page 1 and 书法, already chosen, is tapped
		// again to unchoose it.
		drop(screen, "英语").performClick();
		tabs.getChildAt(1).performClick();
		assertEquals(1, screen.mViewPager.getCurrentItem());
		drop(screen, "钢琴").performClick();
		drop(screen, "书法").performClick();
		// The screen finishes only after the save, so waiting for isFinishing orders the store
		// read after the write.
		screen.findViewById(R.id.button).performClick();
		waitFor("the screen to close", screen::isFinishing);
		List<String> chosen = new ArrayList<>();
		for (JsonObject row : server.store.filter("tastes", "userId", "u1")) {
			chosen.add(Store.str(row, "categoryId"));
		}
		// The seeded c22 is gone and the two new choices remain: two added and one removed gives
		// exactly [c11, c21], in store order.
		assertEquals("[c11, c21]", chosen.toString());

		// A fresh activity reads the choices back from the server, not from the first screen's
		// state.
		FavouriteActivity again = start(FavouriteActivity.class, new Intent());
		waitFor("the drops", () -> drop(again, "钢琴") != null && drop(again, "书法") != null);
		assertEquals(View.VISIBLE, drop(again, "钢琴").findViewById(R.id.img_s).getVisibility());
		assertEquals(View.GONE, drop(again, "书法").findViewById(R.id.img_s).getVisibility());
	}
}
