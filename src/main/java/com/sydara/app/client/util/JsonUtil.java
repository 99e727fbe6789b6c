/*
 * Removes one element from an org.json JSONArray in place by reaching into the array's private
 * values list through reflection.
 */
package com.sydara.app.client.util;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;

public class JsonUtil {

	public static void removeJsonArray(JSONArray mJsonArray,int indexToRemove) throws Exception {
		// A null array or negative index is a no-op, and an index at or past the size is ignored
		// below, so removeJsonArray(arr, 5) on a 3-element array changes nothing.
		if(mJsonArray!=null && indexToRemove>=0){
			// getDeclaredField throws NoSuchFieldException if the JSONArray implementation has no
			// field named values, and that reaches the caller through the throws clause.
			Field valuesField = JSONArray.class.getDeclaredField("values");
			valuesField.setAccessible(true);
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) valuesField.get(mJsonArray);
			if (indexToRemove < list.size()) {
				list.remove(indexToRemove);
			}
		}
	}
}
