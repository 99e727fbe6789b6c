/*
 * Backend stand-in (see BackendServer): the phone home and catalogue: index, plates, categories, search, rankings, learning circle.
 */
package com.sydara.backend;

public class CatalogueApi {
	private final Store store;

	public CatalogueApi(Router router) {
		store = router.store;
	}
}
