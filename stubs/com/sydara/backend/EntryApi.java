/*
 * Backend stand-in (see BackendServer): teacher and vendor applications (user/...). A user has at
 * most one application of each kind; status -1 not sent, 1 approved, 2 under review, 3 refused.
 * A submit creates the application or replaces a refused one and puts it under review.
 */
package com.sydara.backend;

import com.google.gson.JsonObject;

public class EntryApi {
	private static final String[] TEACHER_FIELDS = {"seniorityImgUrl", "seniorityCode", "schoolImgUrl", "schoolCode",
			"professionalImgUrl", "professionalCode", "otherImgUrl", "otherCode", "legalUrl", "categoryIds", "province",
			"provinceCode", "city", "cityCode", "regionCode", "introduce"};
	private static final String[] VENDER_FIELDS = {"venderName", "companyName", "venderLogoUrl", "businessLicenseUrl",
			"businessLicenseCode", "proposerName", "proposerPhone", "venderRemark", "remark", "busStatus", "categoryIds",
			"province", "provinceCode", "city", "cityCode", "regionCode"};

	private final Store store;

	public EntryApi(Router router) {
		store = router.store;
		router.add("user/getUserEnterInfo.html", this::getUserEnterInfo);
		router.add("user/getUserAuditTeacherInfo.html", req -> auditInfo(req, "teacherApplications", "teacherId"));
		router.add("user/getUserAuditVenderInfo.html", req -> auditInfo(req, "venderApplications", "venderId"));
		router.add("user/saveUserTeacherInfo.html", req -> save(req, "teacherApplications", "teacherId", TEACHER_FIELDS,
				new String[]{"legalUrl", "introduce", "categoryIds", "province"}));
		router.add("user/saveUserVenderInfo.html", req -> save(req, "venderApplications", "venderId", VENDER_FIELDS,
				new String[]{"venderName", "companyName", "venderLogoUrl", "businessLicenseUrl", "businessLicenseCode",
						"proposerName", "proposerPhone", "categoryIds", "province"}));
		router.add("user/delImage.html", this::delImage);
	}

	/** Whether the caller has a teacher or vendor application, with its id and status. */
	private Object getUserEnterInfo(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		JsonObject answer = new JsonObject();
		JsonObject teacher = store.find("teacherApplications", "userId", userId);
		JsonObject vender = store.find("venderApplications", "userId", userId);
		answer.addProperty("isTeacher", teacher == null ? "0" : "1");
		answer.addProperty("isVender", vender == null ? "0" : "1");
		if (teacher != null) {
			answer.addProperty("teacherId", Store.str(teacher, "teacherId"));
			answer.addProperty("teacherStatus", Store.str(teacher, "status"));
		}
		if (vender != null) {
			answer.addProperty("venderId", Store.str(vender, "venderId"));
			answer.addProperty("venderStatus", Store.str(vender, "status"));
		}
		return answer;
	}

	/** The caller's own application with this id, its categories as venCateMap {id: name}. */
	private Object auditInfo(Request req, String table, String idKey) throws Router.ApiException {
		JsonObject app = own(req, table, idKey, req.str("id"));
		JsonObject info = app.deepCopy();
		info.addProperty("loginUserId", Store.str(app, "userId"));
		info.addProperty("userRemark", Store.str(app, "remark"));
		JsonObject categories = new JsonObject();
		for (String id : Store.str(app, "categoryIds").split(",")) {
			JsonObject category = store.find("categories", "categoryId", id);
			if (category != null) {
				categories.addProperty(id, Store.str(category, "categoryName"));
			}
		}
		info.add("venCateMap", categories);
		return info;
	}

	private Object save(Request req, String table, String idKey, String[] fields, String[] required)
			throws Router.ApiException {
		JsonObject user = req.user();
		String userId = Store.str(user, "userId");
		if (!req.str("userId").equals(userId)) {
			throw new Router.ApiException("用户信息不符");
		}
		for (String key : required) {
			if (req.str(key).trim().isEmpty()) {
				throw new Router.ApiException("申请信息不完整");
			}
		}
		for (String id : req.str("categoryIds").split(",")) {
			if (store.find("categories", "categoryId", id) == null) {
				throw new Router.ApiException("课程分类不存在");
			}
		}
		JsonObject app = req.str(idKey).isEmpty() ? store.find(table, "userId", userId)
				: own(req, table, idKey, req.str(idKey));
		if (app == null) {
			app = new JsonObject();
			app.addProperty(idKey, store.newId(idKey.substring(0, 1) + "a"));
			app.addProperty("userId", userId);
			app.addProperty("createDate", store.now());
			store.table(table).add(app);
		} else if (!"3".equals(Store.str(app, "status"))) {
			throw new Router.ApiException("1".equals(Store.str(app, "status")) ? "您已通过审核" : "申请正在审核中");
		}
		for (String key : fields) {
			app.addProperty(key, req.str(key));
		}
		app.addProperty("status", "2");
		app.addProperty("refuseReason", "");
		app.addProperty("updateDate", store.now());
		req.msg = "提交成功,请等待审核";
		return "";
	}

	/** The caller's uploaded image is no longer used by the form: only its owner may drop it. */
	private Object delImage(Request req) throws Router.ApiException {
		req.user();
		if (!req.str("imageName").startsWith(Store.BASE_URL + "media/")) {
			throw new Router.ApiException("图片不存在");
		}
		return "";
	}

	private JsonObject own(Request req, String table, String idKey, String id) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject app = store.find(table, idKey, id);
		if (app == null || !Store.str(app, "userId").equals(Store.str(user, "userId"))) {
			throw new Router.ApiException("申请不存在");
		}
		return app;
	}
}
