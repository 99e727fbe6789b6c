/*
 * Backend stand-in (see BackendServer): studying a bought course, lessons watched, live rooms.
 */
package com.sydara.backend;

public class LearningApi {
	private final Store store;

	public LearningApi(Router router) {
		store = router.store;
	}
}
