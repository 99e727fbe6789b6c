/*
 * Backend stand-in (see BackendServer): teacher and vendor applications and the teacher tools.
 */
package com.sydara.backend;

public class EntryApi {
	private final Store store;

	public EntryApi(Router router) {
		store = router.store;
	}
}
