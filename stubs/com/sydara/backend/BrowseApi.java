/*
 * Backend stand-in (see BackendServer): course and bundle details, teacher and vendor pages, collections and follows, evaluations, coupons to claim.
 */
package com.sydara.backend;

public class BrowseApi {
	private final Store store;

	public BrowseApi(Router router) {
		store = router.store;
	}
}
