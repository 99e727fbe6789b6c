/*
 * Reads the area database through DBUtil and checks its three levels are linked by code: provinces
 * give their cities, and cities give their districts.
 */
package com.sydara.app.client.model;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sydara.app.client.bean.BaiduArea;
import com.sydara.app.client.util.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The area wheels of the address and application screens read the shipped area database. */
@RunWith(RobolectricTestRunner.class)
public class AreaDatabaseTest {

	@Test
	public void provincesHoldTheirCitiesAndCitiesTheirDistricts() {
		Context context = RuntimeEnvironment.getApplication();
		// At least two provinces are needed so that two city lists can be compared.
		List<BaiduArea> provinces = new ArrayList<>(DBUtil.getProvinceList(context));
		assertTrue(provinces.size() > 1);
		List<BaiduArea> cities = new ArrayList<>(DBUtil.getCityList(context, provinces.get(0).getCode()));
		assertFalse(cities.isEmpty());
		List<BaiduArea> others = DBUtil.getCityList(context, provinces.get(1).getCode());
		assertFalse(others.isEmpty());
		// Different first cities for two provinces show the city query is filtered by province
		// code rather than returning every city.
		assertNotEquals(cities.get(0).getArea_name(), others.get(0).getArea_name());
		assertFalse(DBUtil.getDistrictList(context, cities.get(0).getCode()).isEmpty());
	}
}
