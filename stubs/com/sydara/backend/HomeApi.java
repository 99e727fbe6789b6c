/*
 * Backend stand-in (see BackendServer): home endpoints (home/...): banners and activities.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class HomeApi {
	private final Store store;

	public HomeApi(Router router) {
		store = router.store;
		router.add("home/getAllActivity.html", this::getAllActivity);
	}

	/** The activities shown on a page (usePage 1 home banners, 4 splash); all without usePage. */
	private Object getAllActivity(Request req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.table("activities")) {
			if (req.str("usePage").isEmpty() || req.str("usePage").equals(Store.str(e.getAsJsonObject(), "usePage"))) {
				list.add(e.deepCopy());
			}
		}
		return list;
	}
}
