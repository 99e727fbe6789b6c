/*
 * Backend stand-in (see BackendServer): orders and payment, the user's coupons and study cards.
 */
package com.sydara.backend;

public class OrderApi {
	private final Store store;

	public OrderApi(Router router) {
		store = router.store;
	}
}
