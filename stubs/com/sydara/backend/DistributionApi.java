/*
 * Backend stand-in (see BackendServer): earnings and distribution: brokerage, referrals, distribution courses.
 */
package com.sydara.backend;

public class DistributionApi {
	private final Store store;

	public DistributionApi(Router router) {
		store = router.store;
	}
}
