/*
 * Backend stand-in (see BackendServer): course endpoints (course/...): hot courses, bundles,
 * the user's timetable, the learning circle.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CourseApi {
	private static final int PAGE = 10;

	private final Store store;

	public CourseApi(Router router) {
		store = router.store;
		router.add("course/hotCourses.html", this::hotCourses);
		router.add("course/bundle/list.html", this::bundleList);
		router.add("course/getUserCourseSchedule.html", this::userCourseSchedule);
		router.add("course/learningCircle.html", this::learningCircle);
	}

	/** For a logged-in user: the courses, last updated first, pageNumber from 0. */
	private Object learningCircle(Request req) throws Router.ApiException {
		req.user();
		List<JsonObject> courses = new ArrayList<>();
		for (JsonElement e : store.table("courses")) {
			courses.add(e.getAsJsonObject());
		}
		courses.sort((a, b) -> Store.str(b, "updateDate").compareTo(Store.str(a, "updateDate")));
		JsonArray list = new JsonArray();
		for (int i = Math.max(req.num("pageNumber", 0), 0) * PAGE; i < courses.size() && list.size() < PAGE; i++) {
			list.add(listItem(store, courses.get(i)));
		}
		return list;
	}

	/** type "2" ranks by sales, otherwise by learners. */
	private Object hotCourses(Request req) {
		final String key = "2".equals(req.str("type")) ? "saleCount" : "studyCount";
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : store.table("courses")) {
			items.add(listItem(store, e.getAsJsonObject()));
		}
		items.sort((a, b) -> b.get(key).getAsInt() - a.get(key).getAsInt());
		JsonArray list = new JsonArray();
		items.forEach(list::add);
		return list;
	}

	/** Bundles after the limitCount cursor the app sends (none: from the start), a page at a time. */
	private Object bundleList(Request req) {
		int after = req.num("limitCount", 0);
		JsonArray list = new JsonArray();
		for (JsonElement e : store.table("bundles")) {
			JsonObject bundle = e.getAsJsonObject().deepCopy();
			if (bundle.get("limitCount").getAsInt() > after && list.size() < PAGE) {
				bundle.remove("courseIds");
				bundle.remove("relatedCourseIds");
				list.add(bundle);
			}
		}
		return list;
	}

	/** The courses the user is enrolled in, with progress = watched lessons in percent. */
	private Object userCourseSchedule(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonArray list = new JsonArray();
		for (JsonObject enrollment : store.filter("enrollments", "userId", Store.str(user, "userId"))) {
			JsonObject course = store.find("courses", "courseId", Store.str(enrollment, "courseId"));
			JsonObject item = listItem(store, course);
			int lessons = course.getAsJsonArray("lessons").size();
			int watched = enrollment.has("watchedLessonIds") ? enrollment.getAsJsonArray("watchedLessonIds").size() : 0;
			item.addProperty("progress", String.valueOf(lessons == 0 ? 0 : watched * 100 / lessons));
			item.addProperty("courseBelong", Store.str(enrollment, "courseBelong"));
			list.add(item);
		}
		return list;
	}

	/** A course as the lists show it; studyCount includes the store's enrolments. */
	public static JsonObject listItem(Store store, JsonObject course) {
		JsonObject item = new JsonObject();
		for (String key : new String[]{"courseId", "courseName", "img", "price", "salePrice", "termName", "updateDate",
				"liveUrl", "streamUrl", "chatroom", "courseScore"}) {
			item.addProperty(key, Store.str(course, key));
		}
		String id = Store.str(course, "courseId");
		int enrolled = store.filter("enrollments", "courseId", id).size();
		item.addProperty("id", id);
		item.addProperty("imgUrl", Store.str(course, "img"));
		item.addProperty("courseType", course.get("courseType").getAsInt());
		item.addProperty("isLive", course.get("isLive").getAsInt());
		item.addProperty("isIncludeTextBook", course.get("isIncludeTextBook").getAsInt());
		item.addProperty("lessonCount", course.getAsJsonArray("lessons").size());
		item.addProperty("studyCount", String.valueOf(course.get("studyCount").getAsInt() + enrolled));
		item.addProperty("saleCount", Store.str(course, "saleCount"));
		JsonObject vender = store.find("vendors", "venderId", Store.str(course, "venderId"));
		JsonObject teacher = store.find("teachers", "teacherId", Store.str(course, "teacherId"));
		JsonObject owner = store.find("users", "userId", Store.str(teacher, "userId"));
		item.addProperty("venderName", vender != null ? Store.str(vender, "venderName") : Store.str(owner, "nickName"));
		item.addProperty("venderImg", vender != null ? Store.str(vender, "venderLogo") : Store.str(teacher, "teacherHead"));
		return item;
	}
}
