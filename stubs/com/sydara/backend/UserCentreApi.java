/*
 * Backend stand-in (see BackendServer): the user centre: profile, addresses, balance and withdraw, real-name check, taste, messages, feedback, uploads.
 */
package com.sydara.backend;

public class UserCentreApi {
	private final Store store;

	public UserCentreApi(Router router) {
		store = router.store;
	}
}
