/*
 * Backend stand-in (see BackendServer): the phone home and catalogue: index, plates, categories, search, rankings, learning circle.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class CatalogueApi {
	private static final int PAGE = 10;
	/** Lower bounds of the sale price bands of priceType 1..6 (1 free, 2 under 50, ... 6 from 1000). */
	private static final double[] BANDS = {0, 0, 0.01, 50, 100, 500, 1000, Double.MAX_VALUE};

	private final Store store;

	public CatalogueApi(Router router) {
		store = router.store;
		router.add("home/index.html", this::index);
		router.add("course/getCourseByPlate.html", this::courseByPlate);
		router.add("course/getCategories.html", req -> categories());
		router.add("course/search.html", this::search);
		router.add("course/hotSearch.html", this::hotSearch);
		router.add("home/getTeacherRankingList.html", req -> teacherRanking());
		router.add("home/getSchoolRankingList.html", req -> schoolRanking());
		router.add("course/delCourseSchedule.html", this::delCourseSchedule);
	}

	/**
	 * The home page: recommended courses (best score first), the plates with their learners, and the
	 * categories the user likes (logged out or no taste: the top categories) with their courses.
	 */
	private Object index(Request req) throws Router.ApiException {
		JsonObject user = req.str("token").isEmpty() ? null : req.user();
		List<JsonObject> courses = courses(c -> true);
		courses.sort(Comparator.comparingDouble((JsonObject c) -> Double.parseDouble(Store.str(c, "courseScore"))).reversed());
		JsonObject index = new JsonObject();
		index.add("recommend", list(courses.subList(0, Math.min(4, courses.size()))));
		JsonArray plates = new JsonArray();
		for (JsonElement e : store.table("plates")) {
			JsonObject plate = e.getAsJsonObject().deepCopy();
			int count = 0;
			for (JsonElement id : plate.remove("courseIds").getAsJsonArray()) {
				count += Integer.parseInt(Store.str(CourseApi.listItem(store, store.find("courses", "courseId", id.getAsString())), "studyCount"));
			}
			plate.addProperty("count", count);
			plates.add(plate);
		}
		index.add("plates", plates);
		List<JsonObject> liked = new ArrayList<>();
		for (JsonObject taste : store.filter("tastes", "userId", user == null ? null : Store.str(user, "userId"))) {
			liked.add(store.find("categories", "categoryId", Store.str(taste, "categoryId")));
		}
		JsonArray favor = new JsonArray();
		for (JsonObject category : liked.isEmpty() ? store.filter("categories", "parentId", "") : liked) {
			JsonObject like = new JsonObject();
			for (String key : new String[]{"categoryId", "categoryName", "categoryImg"}) {
				like.addProperty(key, Store.str(category, key));
			}
			like.add("courseList", list(courses(c -> inCategory(c, Store.str(category, "categoryId")))));
			favor.add(like);
		}
		index.add("favor", favor);
		return index;
	}

	private Object courseByPlate(Request req) throws Router.ApiException {
		JsonObject plate = store.find("plates", "id", req.str("plateId"));
		if (plate == null) {
			throw new Router.ApiException("专题不存在");
		}
		return list(courses(c -> plate.getAsJsonArray("courseIds").toString().contains("\"" + Store.str(c, "courseId") + "\"")));
	}

	/** The top categories, each with its children in categoryList. */
	private Object categories() {
		JsonArray list = new JsonArray();
		for (JsonObject top : store.filter("categories", "parentId", "")) {
			JsonObject item = category(top);
			JsonArray children = new JsonArray();
			for (JsonObject child : store.filter("categories", "parentId", Store.str(top, "categoryId"))) {
				children.add(category(child));
			}
			item.add("categoryList", children);
			list.add(item);
		}
		return list;
	}

	/**
	 * The courses whose name holds courseName, in categoryId (or a child of it), in the priceType band
	 * of the sale price and of the courseType; sorted by sortType (1 learners, 2 price high, 3 price
	 * low); a page of 10 from pageNumber 0. Absent fields don't filter.
	 */
	private Object search(Request req) {
		int priceType = req.num("priceType", -1);
		int courseType = req.num("courseType", -1);
		List<JsonObject> found = courses(c -> Store.str(c, "courseName").contains(req.str("courseName"))
				&& (req.str("categoryId").isEmpty() || inCategory(c, req.str("categoryId")))
				&& (priceType < 1 || priceType > 6 || inBand(price(c), priceType))
				&& (courseType == -1 || courseType == c.get("courseType").getAsInt()));
		switch (req.num("sortType", -1)) {
			case 1:
				found.sort(Comparator.comparingInt((JsonObject c) -> learners(c)).reversed());
				break;
			case 2:
				found.sort(Comparator.comparingDouble(CatalogueApi::price).reversed());
				break;
			case 3:
				found.sort(Comparator.comparingDouble(CatalogueApi::price));
				break;
		}
		int from = Math.max(0, req.num("pageNumber", 0)) * PAGE;
		return list(found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size())));
	}

	/** The most learned courses; the app shows their names as keywords. */
	private Object hotSearch(Request req) {
		List<JsonObject> courses = courses(c -> true);
		courses.sort(Comparator.comparingInt((JsonObject c) -> learners(c)).reversed());
		return list(courses.subList(0, Math.min(5, courses.size())));
	}

	/** Teachers by their courses' learners. */
	private Object teacherRanking() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.table("teachers")) {
			JsonObject teacher = e.getAsJsonObject();
			JsonObject info = AccountApi.userInfo(store, store.find("users", "userId", Store.str(teacher, "userId")));
			info.addProperty("token", "");
			info.addProperty("leageUrl", Store.str(teacher, "teacherHead"));
			info.addProperty("highPraise", Store.str(teacher, "highPraise"));
			info.addProperty("studentCount", String.valueOf(learners("teacherId", Store.str(teacher, "teacherId"))));
			list.add(info);
		}
		return ranked(list);
	}

	/** Vendors (schools) by their courses' learners; userId is the venderId their page opens with. */
	private Object schoolRanking() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.table("vendors")) {
			JsonObject vender = e.getAsJsonObject();
			JsonObject info = new JsonObject();
			info.addProperty("userId", Store.str(vender, "venderId"));
			for (String key : new String[]{"venderId", "venderName", "venderLogo", "highPraise"}) {
				info.addProperty(key, Store.str(vender, key));
			}
			info.addProperty("studentCount", String.valueOf(learners("venderId", Store.str(vender, "venderId"))));
			list.add(info);
		}
		return ranked(list);
	}

	/** Takes a course off the user's timetable. */
	private Object delCourseSchedule(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		if (!store.table("enrollments").asList().removeIf(e -> userId.equals(Store.str(e.getAsJsonObject(), "userId"))
				&& req.str("courseId").equals(Store.str(e.getAsJsonObject(), "courseId")))) {
			throw new Router.ApiException("课程不在课程表中");
		}
		req.msg = "删除成功";
		return "";
	}

	// ---- helpers

	private List<JsonObject> courses(Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.table("courses")) {
			if (filter.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonArray list(List<JsonObject> courses) {
		JsonArray list = new JsonArray();
		for (JsonObject course : courses) {
			list.add(CourseApi.listItem(store, course));
		}
		return list;
	}

	private boolean inCategory(JsonObject course, String categoryId) {
		JsonObject category = store.find("categories", "categoryId", Store.str(course, "categoryId"));
		return categoryId.equals(Store.str(category, "categoryId")) || categoryId.equals(Store.str(category, "parentId"));
	}

	private static boolean inBand(double price, int priceType) {
		return priceType == 1 ? price == 0 : price >= BANDS[priceType] && price < BANDS[priceType + 1];
	}

	private static double price(JsonObject course) {
		return Double.parseDouble(Store.str(course, "salePrice"));
	}

	private int learners(JsonObject course) {
		return Integer.parseInt(Store.str(CourseApi.listItem(store, course), "studyCount"));
	}

	/** The learners of the courses whose key (teacherId or venderId) has the value. */
	private int learners(String key, String value) {
		int sum = 0;
		for (JsonObject course : store.filter("courses", key, value)) {
			sum += learners(course);
		}
		return sum;
	}

	private static JsonArray ranked(List<JsonObject> list) {
		list.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(Store.str(o, "studentCount"))).reversed());
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		return array;
	}

	private static JsonObject category(JsonObject row) {
		JsonObject item = new JsonObject();
		item.addProperty("categoryId", Store.str(row, "categoryId"));
		item.addProperty("categoryName", Store.str(row, "categoryName"));
		return item;
	}
}
