// Stand-in for the maker's unserved utility library (dev.mirror.library.android): JSON text to
// beans and back through Gson, JSON keys equal to field names; null for empty or invalid text.
package dev.mirror.library.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static <T> T parse(String json, Class<T> clazz) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static <T> List<T> parseList(String jsonArray, Class<T> clazz) {
		if (jsonArray == null || jsonArray.trim().isEmpty()) {
			return null;
		}
		try {
			JsonElement root = JsonParser.parseString(jsonArray);
			if (!root.isJsonArray()) {
				return null;
			}
			List<T> list = new ArrayList<>();
			for (JsonElement item : root.getAsJsonArray()) {
				list.add(GSON.fromJson(item, clazz));
			}
			return list;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String beanToString(Object bean, Class<?> clazz) {
		return GSON.toJson(bean, clazz);
	}

	public static String listToString(List<?> list, Class<?> clazz) {
		return GSON.toJson(list, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
