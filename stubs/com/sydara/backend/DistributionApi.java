/*
 * Backend stand-in (see BackendServer): earnings and distribution: brokerage, referrals, distribution courses.
 */
package com.sydara.backend;

public class DistributionApi {
	private final Store store;

	public DistributionApi(Router router) {
		store = router.store;
	}

	/** Called by OrderApi when an order is paid: makes the commission record of an order bought through a referrer. */
	public static void onOrderPaid(Store store, com.google.gson.JsonObject order) {
	}
}
