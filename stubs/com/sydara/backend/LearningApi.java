/*
 * Backend stand-in (see BackendServer): studying a bought course, lessons watched, live rooms.
 * A lesson is bought when the user is enrolled in its course and the enrolment names it in
 * boughtLessonIds (no such list: the whole course); follows are the "attentions" table.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LearningApi {
	private final Store store;

	public LearningApi(Router router) {
		store = router.store;
		router.add("course/getUserCourseScheduleDetail.html", this::scheduleDetail);
		router.add("course/updateLessonWatched.html", this::lessonWatched);
		router.add("course/checkIsLive.html", this::checkIsLive);
		router.add("course/sameBundle.html", this::sameBundle);
	}

	/** [the course as the study screen reads it, with its lessons, progress, teacher, student (the teacher's chat account) and vendor]. */
	private Object scheduleDetail(Request req) throws Router.ApiException {
		JsonObject course = course(req.str("id"));
		JsonObject user = req.optUser();
		JsonObject enrollment = user == null ? null : enrollment(Store.str(user, "userId"), Store.str(course, "courseId"));
		JsonObject item = CourseApi.listItem(store, course);
		item.addProperty("content", Store.str(course, "content"));
		item.addProperty("detail", Store.str(course, "detail"));
		item.addProperty("userBlack", enrollment != null && enrollment.has("blacklisted") && enrollment.get("blacklisted").getAsInt() != 0 ? 1 : 0);
		JsonArray lessons = new JsonArray();
		int watched = 0;
		for (JsonElement e : course.getAsJsonArray("lessons")) {
			JsonObject lesson = e.getAsJsonObject().deepCopy();
			lesson.addProperty("isBuy", bought(enrollment, Store.str(lesson, "lessonId")) ? 1 : 0);
			lessons.add(lesson);
			watched += enrollment != null && enrollment.has("watchedLessonIds")
					&& enrollment.getAsJsonArray("watchedLessonIds").toString().contains("\"" + Store.str(lesson, "lessonId") + "\"") ? 1 : 0;
		}
		item.add("lessons", lessons);
		item.addProperty("progress", String.valueOf(lessons.size() == 0 ? 0 : watched * 100 / lessons.size()));
		JsonObject teacher = store.find("teachers", "teacherId", Store.str(course, "teacherId"));
		JsonObject owner = store.find("users", "userId", Store.str(teacher, "userId"));
		JsonObject t = new JsonObject();
		// the teacher's user id, as course/detail.html gives it: the menu chats with it
		t.addProperty("teacherId", Store.str(owner, "userId"));
		t.addProperty("teacherHead", Store.str(teacher, "teacherHead"));
		t.addProperty("userName", Store.str(owner, "nickName"));
		t.addProperty("teacherDesc", Store.str(teacher, "teacherDesc"));
		t.addProperty("isAttention", user != null && attention(Store.str(user, "userId"), Store.str(teacher, "teacherId")) ? 1 : 0);
		item.add("teacher", t);
		JsonObject student = new JsonObject();
		student.addProperty("stuId", Store.str(owner, "userId"));
		student.addProperty("stuName", Store.str(owner, "nickName"));
		student.addProperty("stuHead", Store.str(teacher, "teacherHead"));
		item.add("student", student);
		JsonObject vender = store.find("vendors", "venderId", Store.str(course, "venderId"));
		if (vender != null) {
			JsonObject v = new JsonObject();
			for (String key : new String[]{"venderId", "venderName", "venderLogo", "venderDesc"}) {
				v.addProperty(key, Store.str(vender, key));
			}
			item.add("venderInfo", v);
		}
		JsonArray answer = new JsonArray();
		answer.add(item);
		return answer;
	}

	/** Records a lesson of a course the user is enrolled in as watched. */
	private Object lessonWatched(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		String lessonId = req.str("id");
		for (JsonElement c : store.table("courses")) {
			for (JsonElement l : c.getAsJsonObject().getAsJsonArray("lessons")) {
				if (lessonId.equals(Store.str(l.getAsJsonObject(), "lessonId"))) {
					JsonObject enrollment = enrollment(Store.str(user, "userId"), Store.str(c.getAsJsonObject(), "courseId"));
					if (enrollment == null) {
						throw new Router.ApiException("您还未购买该课程");
					}
					if (!enrollment.has("watchedLessonIds")) {
						enrollment.add("watchedLessonIds", new JsonArray());
					}
					JsonArray watched = enrollment.getAsJsonArray("watchedLessonIds");
					if (!watched.toString().contains("\"" + lessonId + "\"")) {
						watched.add(lessonId);
					}
					return null;
				}
			}
		}
		throw new Router.ApiException("课节不存在");
	}

	private Object checkIsLive(Request req) throws Router.ApiException {
		JsonObject answer = new JsonObject();
		answer.addProperty("IsLive", course(req.str("id")).get("isLive").getAsInt());
		return answer;
	}

	/** The other courses of the bundles this course is in. */
	private Object sameBundle(Request req) throws Router.ApiException {
		String id = Store.str(course(req.str("id")), "courseId");
		JsonArray list = new JsonArray();
		for (JsonElement b : store.table("bundles")) {
			JsonArray ids = b.getAsJsonObject().getAsJsonArray("courseIds");
			if (ids != null && ids.toString().contains("\"" + id + "\"")) {
				for (JsonElement other : ids) {
					JsonObject course = store.find("courses", "courseId", other.getAsString());
					if (course != null && !id.equals(other.getAsString()) && !list.toString().contains("\"courseId\":\"" + other.getAsString() + "\"")) {
						list.add(CourseApi.listItem(store, course));
					}
				}
			}
		}
		return list;
	}

	private JsonObject course(String id) throws Router.ApiException {
		JsonObject course = store.find("courses", "courseId", id);
		if (course == null) {
			throw new Router.ApiException("课程不存在");
		}
		return course;
	}

	private JsonObject enrollment(String userId, String courseId) {
		for (JsonObject e : store.filter("enrollments", "userId", userId)) {
			if (courseId.equals(Store.str(e, "courseId"))) {
				return e;
			}
		}
		return null;
	}

	private static boolean bought(JsonObject enrollment, String lessonId) {
		return enrollment != null && (!enrollment.has("boughtLessonIds")
				|| enrollment.getAsJsonArray("boughtLessonIds").toString().contains("\"" + lessonId + "\""));
	}

	private boolean attention(String userId, String teacherId) {
		for (JsonObject a : store.filter("attentions", "userId", userId)) {
			if (teacherId.equals(Store.str(a, "toAttentionId")) && "2".equals(Store.str(a, "toType"))) {
				return true;
			}
		}
		return false;
	}
}
