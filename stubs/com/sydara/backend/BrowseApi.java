/*
 * Backend stand-in (see BackendServer): course and bundle details, teacher and vendor pages, collections and follows, evaluations, coupons to claim.
 * A lesson is bought as LearningApi reads it: the user's enrolment in its course, naming it in boughtLessonIds when it
 * has that list; a bundle is bought when each of its courses is wholly bought. Tables: "collections" {collectionId,
 * userId, courseId, type "0" bundle | "1" course}, "attentions" {userId, toType 2 teacher | 3 vendor, toAttentionId:
 * teacherId | venderId}, "assessments" {assessId, courseId, orderId, userId, allScore, assessContent, createDate},
 * "userCoupons" {id, userId, marketingId, used}.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BrowseApi {
	private static final int PAGE = 10;

	private final Store store;

	public BrowseApi(Router router) {
		store = router.store;
		router.add("course/detail.html", this::courseDetail);
		router.add("course/bundle/detail.html", this::bundleDetail);
		router.add("course/getAssessList.html", this::assessList);
		router.add("user/addUserCollection.html", this::addCollection);
		router.add("user/cancelUserCollection.html", this::cancelCollection);
		router.add("user/setUserAttention.html", this::setAttention);
		router.add("user/cancelUserAttention.html", this::cancelAttention);
		router.add("user/getTeacherInfo.html", this::teacherInfo);
		router.add("user/getTeacherCourses.html", this::teacherCourses);
		router.add("user/getUserVenderInfo.html", this::venderInfo);
		router.add("user/getVenderCourses.html", this::venderCourses);
		router.add("user/getVenderRecommendCourses.html", this::venderRecommendCourses);
		router.add("user/getTeacherByVender.html", this::teachersOfVender);
		router.add("marketingInfo/getMarketingInfoList.html", this::marketingList);
		router.add("marketingInfo/addUserMarketingInfo.html", this::claimMarketing);
	}

	// ---- details

	/** A course with its lessons bought or not for the caller, teacher, vendor, evaluations and related courses. */
	private Object courseDetail(Request req) throws Router.ApiException {
		String userId = Store.str(caller(req), "userId");
		JsonObject course = course(req.str("id"));
		String courseId = Store.str(course, "courseId");
		JsonObject item = CourseApi.listItem(store, course);
		item.addProperty("content", Store.str(course, "content"));
		item.addProperty("detail", Store.str(course, "detail"));
		item.add("lessons", lessons(userId, course));
		item.addProperty("isCollection", collection(userId, courseId) != null ? 1 : 0);
		item.addProperty("userBlack", 0);
		JsonArray assess = assess(courseId);
		item.add("assess", assess);
		item.addProperty("assessNum", assess.size());
		JsonObject teacher = store.find("teachers", "teacherId", Store.str(course, "teacherId"));
		JsonObject owner = store.find("users", "userId", Store.str(teacher, "userId"));
		JsonObject t = publicInfo(owner);
		// the app compares teacherId with the user's own id to refuse buying one's own course
		t.addProperty("teacherId", Store.str(owner, "userId"));
		t.addProperty("isAttention", attention(userId, Store.str(teacher, "teacherId")) != null ? 1 : 0);
		JsonObject vender = store.find("vendors", "venderId", Store.str(course, "venderId"));
		t.add("venderInfo", venderInfo(store.find("vendors", "venderId", Store.str(teacher, "venderId"))));
		item.add("teacher", t);
		if (vender != null) {
			item.add("venderInfo", venderInfo(vender));
		}
		JsonObject student = new JsonObject();
		student.addProperty("stuId", Store.str(owner, "userId"));
		student.addProperty("stuName", Store.str(owner, "nickName"));
		student.addProperty("stuHead", Store.str(teacher, "teacherHead"));
		item.add("student", student);
		JsonArray related = new JsonArray();
		for (JsonElement e : store.table("courses")) {
			JsonObject other = e.getAsJsonObject();
			if (!courseId.equals(Store.str(other, "courseId")) && (Store.str(other, "teacherId").equals(Store.str(course, "teacherId"))
					|| !Store.str(course, "venderId").isEmpty() && Store.str(other, "venderId").equals(Store.str(course, "venderId")))) {
				related.add(CourseApi.listItem(store, other));
			}
		}
		item.add("related", related);
		return item;
	}

	/** A bundle with its courses and their lessons, bought or not for the caller. */
	private Object bundleDetail(Request req) throws Router.ApiException {
		String userId = Store.str(caller(req), "userId");
		JsonObject bundle = store.find("bundles", "bundleId", req.str("id"));
		if (bundle == null) {
			throw new Router.ApiException("套餐不存在");
		}
		String bundleId = Store.str(bundle, "bundleId");
		JsonObject item = bundle.deepCopy();
		item.remove("courseIds");
		item.remove("relatedCourseIds");
		JsonArray courses = new JsonArray();
		boolean all = true;
		for (JsonElement id : bundle.getAsJsonArray("courseIds")) {
			JsonObject course = course(id.getAsString());
			JsonObject c = CourseApi.listItem(store, course);
			c.add("lessons", lessons(userId, course));
			courses.add(c);
			all &= wholeCourseBought(userId, id.getAsString());
		}
		item.add("courseList", courses);
		item.addProperty("isBuy", all && !userId.isEmpty() ? 1 : 0);
		item.addProperty("isCollection", collection(userId, bundleId) != null ? 1 : 0);
		JsonArray assess = assess(bundleId);
		item.add("assess", assess);
		item.addProperty("assessNum", String.valueOf(assess.size()));
		JsonArray related = new JsonArray();
		for (JsonElement id : bundle.getAsJsonArray("relatedCourseIds")) {
			related.add(CourseApi.listItem(store, course(id.getAsString())));
		}
		item.add("related", related);
		return item;
	}

	/** The evaluations of a course or bundle ({courseId}), or of one of the caller's orders ({orderId}). */
	private Object assessList(Request req) throws Router.ApiException {
		List<JsonObject> rows;
		if (!req.str("orderId").isEmpty()) {
			String userId = Store.str(req.user(), "userId");
			rows = new ArrayList<>();
			for (JsonObject row : store.filter("assessments", "orderId", req.str("orderId"))) {
				if (userId.equals(Store.str(row, "userId"))) {
					rows.add(row);
				}
			}
		} else {
			rows = store.filter("assessments", "courseId", req.str("courseId"));
		}
		JsonArray list = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject user = store.find("users", "userId", Store.str(row, "userId"));
			JsonObject info = AccountApi.userInfo(store, user);
			JsonObject item = new JsonObject();
			item.addProperty("assessId", Store.str(row, "assessId"));
			item.addProperty("userName", Store.str(user, "nickName"));
			item.addProperty("userHeadImg", Store.str(info, "userLogoUrl"));
			item.addProperty("allScore", Store.str(row, "allScore"));
			item.addProperty("serviceScore", Store.str(row, "allScore"));
			item.addProperty("assessContent", Store.str(row, "assessContent"));
			item.addProperty("updateDate", Store.str(row, "createDate"));
			list.add(item);
		}
		return list;
	}

	// ---- collections and follows

	private Object addCollection(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		String id = req.str("courseId");
		boolean bundle = "0".equals(req.str("type"));
		if (bundle ? store.find("bundles", "bundleId", id) == null : store.find("courses", "courseId", id) == null) {
			throw new Router.ApiException("课程不存在");
		}
		if (collection(userId, id) == null) {
			JsonObject row = new JsonObject();
			row.addProperty("collectionId", store.newId("col"));
			row.addProperty("userId", userId);
			row.addProperty("courseId", id);
			row.addProperty("type", bundle ? "0" : "1");
			row.addProperty("createDate", store.now());
			store.table("collections").add(row);
		}
		req.msg = "收藏成功";
		return null;
	}

	private Object cancelCollection(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		store.table("collections").remove(collection(userId, req.str("courseId")));
		req.msg = "已取消收藏";
		return null;
	}

	/** Follows a teacher (toType 2; by user or teacher id) or a vendor (toType 3). */
	private Object setAttention(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		String id;
		if ("3".equals(req.str("toType"))) {
			id = Store.str(store.find("vendors", "venderId", req.str("toAttentionId")), "venderId");
		} else {
			id = Store.str(teacher(req.str("toAttentionId")), "teacherId");
		}
		if (id.isEmpty()) {
			throw new Router.ApiException("关注对象不存在");
		}
		if (attention(userId, id) == null) {
			JsonObject row = new JsonObject();
			row.addProperty("userId", userId);
			row.addProperty("toType", "3".equals(req.str("toType")) ? "3" : "2");
			row.addProperty("toAttentionId", id);
			row.addProperty("createDate", store.now());
			store.table("attentions").add(row);
		}
		req.msg = "关注成功";
		return null;
	}

	/** Unfollows by id whatever toType says (the vendor page sends 2 for a vendor). */
	private Object cancelAttention(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		String id = req.str("toAttentionId");
		JsonObject teacher = teacher(id);
		store.table("attentions").remove(attention(userId, teacher != null ? Store.str(teacher, "teacherId") : id));
		req.msg = "已取消关注";
		return null;
	}

	// ---- teacher and vendor pages

	private Object teacherInfo(Request req) throws Router.ApiException {
		String userId = Store.str(caller(req), "userId");
		JsonObject teacher = teacher(req.str("id"));
		if (teacher == null) {
			throw new Router.ApiException("教师不存在");
		}
		JsonObject info = publicInfo(store.find("users", "userId", Store.str(teacher, "userId")));
		info.addProperty("venderName", Store.str(store.find("vendors", "venderId", Store.str(teacher, "venderId")), "venderName"));
		info.addProperty("attenStatus", attention(userId, Store.str(teacher, "teacherId")) != null ? "1" : "0");
		return info;
	}

	/** The teacher's courses, pageNumber from 0. */
	private Object teacherCourses(Request req) {
		JsonObject teacher = teacher(req.str("userId"));
		return page(store.filter("courses", "teacherId", teacher == null ? null : Store.str(teacher, "teacherId")), req.num("pageNumber", 0));
	}

	private Object venderInfo(Request req) throws Router.ApiException {
		String userId = Store.str(caller(req), "userId");
		JsonObject vender = store.find("vendors", "venderId", req.str("id"));
		if (vender == null) {
			throw new Router.ApiException("机构不存在");
		}
		JsonObject info = venderInfo(vender);
		info.addProperty("highPraise", Store.str(vender, "highPraise"));
		info.addProperty("courseCount", Store.str(info, "courseNum"));
		info.addProperty("studentCount", Store.str(info, "stuNum"));
		info.addProperty("attenStatus", attention(userId, Store.str(vender, "venderId")) != null ? "1" : "0");
		return info;
	}

	/** The vendor's courses, pageNumber from 0. */
	private Object venderCourses(Request req) {
		return page(store.filter("courses", "venderId", req.str("venderId")), req.num("pageNumber", 0));
	}

	/** The vendor's courses, most learners first, pageNumber from 1. */
	private Object venderRecommendCourses(Request req) {
		List<JsonObject> courses = store.filter("courses", "venderId", req.str("venderId"));
		courses.sort((a, b) -> b.get("studyCount").getAsInt() - a.get("studyCount").getAsInt());
		return page(courses, req.num("pageNumber", 1) - 1);
	}

	private Object teachersOfVender(Request req) {
		JsonArray list = new JsonArray();
		for (JsonObject teacher : store.filter("teachers", "venderId", req.str("userId"))) {
			list.add(publicInfo(store.find("users", "userId", Store.str(teacher, "userId"))));
		}
		return list;
	}

	// ---- coupons

	/** The coupons a teacher (by user or teacher id) or a vendor gives out that have not ended. */
	private Object marketingList(Request req) {
		String id = req.str("marketingUserId");
		JsonObject teacher = teacher(id);
		String now = store.now();
		JsonArray list = new JsonArray();
		for (JsonElement e : store.table("marketings")) {
			JsonObject m = e.getAsJsonObject();
			String owner = Store.str(m, "marketingUserId");
			if ((owner.equals(id) || teacher != null && (owner.equals(Store.str(teacher, "teacherId")) || owner.equals(Store.str(teacher, "userId"))))
					&& (req.str("marketingType").isEmpty() || req.str("marketingType").equals(Store.str(m, "marketingType")))
					&& Store.str(m, "endTime").compareTo(now) >= 0) {
				JsonObject item = m.deepCopy();
				item.addProperty("salePrice", Store.str(m, "paymentPrice"));
				list.add(item);
			}
		}
		return list;
	}

	/** Gives the caller a coupon, once. */
	private Object claimMarketing(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		JsonObject m = store.find("marketings", "id", req.str("marketingId"));
		if (m == null || Store.str(m, "endTime").compareTo(store.now()) < 0) {
			throw new Router.ApiException("优惠券已失效");
		}
		for (JsonObject row : store.filter("userCoupons", "userId", userId)) {
			if (Store.str(m, "id").equals(Store.str(row, "marketingId"))) {
				throw new Router.ApiException("您已领取过该优惠券");
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", store.newId("um"));
		row.addProperty("userId", userId);
		row.addProperty("marketingId", Store.str(m, "id"));
		row.addProperty("used", "0");
		row.addProperty("createDate", store.now());
		store.table("userCoupons").add(row);
		req.msg = "领取成功";
		return null;
	}

	// ---- helpers

	/** The caller when a token is sent (100001 when it is no longer valid), else null. */
	private static JsonObject caller(Request req) throws Router.ApiException {
		return req.str("token").isEmpty() ? null : req.user();
	}

	private JsonObject course(String id) throws Router.ApiException {
		JsonObject course = store.find("courses", "courseId", id);
		if (course == null) {
			throw new Router.ApiException("课程不存在");
		}
		return course;
	}

	/** A teacher by teacher id or by the teacher's user id. */
	private JsonObject teacher(String id) {
		JsonObject teacher = store.find("teachers", "teacherId", id);
		return teacher != null ? teacher : store.find("teachers", "userId", id);
	}

	private JsonObject enrollment(String userId, String courseId) {
		for (JsonObject e : store.filter("enrollments", "userId", userId)) {
			if (courseId.equals(Store.str(e, "courseId"))) {
				return e;
			}
		}
		return null;
	}

	private boolean wholeCourseBought(String userId, String courseId) {
		JsonObject e = enrollment(userId, courseId);
		return e != null && !e.has("boughtLessonIds");
	}

	/** The course's lessons with isBuy for the user. */
	private JsonArray lessons(String userId, JsonObject course) {
		JsonObject e = enrollment(userId, Store.str(course, "courseId"));
		JsonArray lessons = new JsonArray();
		for (JsonElement l : course.getAsJsonArray("lessons")) {
			JsonObject lesson = l.getAsJsonObject().deepCopy();
			boolean bought = e != null && (!e.has("boughtLessonIds")
					|| e.getAsJsonArray("boughtLessonIds").toString().contains("\"" + Store.str(lesson, "lessonId") + "\""));
			lesson.addProperty("isBuy", bought ? 1 : 0);
			lessons.add(lesson);
		}
		return lessons;
	}

	private JsonObject collection(String userId, String courseId) {
		for (JsonObject row : store.filter("collections", "userId", userId)) {
			if (courseId.equals(Store.str(row, "courseId"))) {
				return row;
			}
		}
		return null;
	}

	private JsonObject attention(String userId, String id) {
		for (JsonObject row : store.filter("attentions", "userId", userId)) {
			if (id.equals(Store.str(row, "toAttentionId"))) {
				return row;
			}
		}
		return null;
	}

	/** Course.Assess rows of a course or bundle. */
	private JsonArray assess(String courseId) {
		JsonArray list = new JsonArray();
		for (JsonObject row : store.filter("assessments", "courseId", courseId)) {
			JsonObject user = store.find("users", "userId", Store.str(row, "userId"));
			JsonObject a = new JsonObject();
			a.addProperty("assessId", Store.str(row, "assessId"));
			a.addProperty("assessUser", Store.str(user, "nickName"));
			a.addProperty("assessUserHead", Store.str(AccountApi.userInfo(store, user), "userLogoUrl"));
			a.addProperty("assessScore", Store.str(row, "allScore"));
			a.addProperty("assessContent", Store.str(row, "assessContent"));
			list.add(a);
		}
		return list;
	}

	/** A user's profile as others may see it. */
	private JsonObject publicInfo(JsonObject user) {
		JsonObject info = AccountApi.userInfo(store, user);
		for (String key : new String[]{"token", "phoneNumber", "phoneName", "realName", "cardAddress", "thirdPayAccount", "accBalance"}) {
			info.addProperty(key, "");
		}
		return info;
	}

	/** A vendor as UserInfo, with its course and enrolment counts; an empty object for none. */
	private JsonObject venderInfo(JsonObject vender) {
		JsonObject info = new JsonObject();
		if (vender == null) {
			return info;
		}
		for (String key : new String[]{"venderId", "venderName", "venderLogo", "venderDesc"}) {
			info.addProperty(key, Store.str(vender, key));
		}
		int students = 0;
		List<JsonObject> courses = store.filter("courses", "venderId", Store.str(vender, "venderId"));
		for (JsonObject course : courses) {
			students += store.filter("enrollments", "courseId", Store.str(course, "courseId")).size();
		}
		info.addProperty("courseNum", courses.size());
		info.addProperty("stuNum", students);
		return info;
	}

	private JsonArray page(List<JsonObject> courses, int page) {
		JsonArray list = new JsonArray();
		for (int i = Math.max(page, 0) * PAGE; i < courses.size() && list.size() < PAGE; i++) {
			list.add(CourseApi.listItem(store, courses.get(i)));
		}
		return list;
	}
}
