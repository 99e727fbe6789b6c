/*
 * Backend stand-in (see BackendServer): earnings and distribution: brokerage, referrals, distribution courses.
 * A brokerage row is one commission: its earner (userId), the order it came from, its amount and type, and
 * paymentStatus "0" pending or "1" settled; a pending row with a settleDate settles once that date has passed.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DistributionApi {
	private static final int PAGE = 10;
	/** Commission rates of the referrer (type 5) and of the distributor the order came through (type 6). */
	private static final BigDecimal REFERRER_RATE = new BigDecimal("0.10");
	private static final BigDecimal DISTRIBUTOR_RATE = new BigDecimal("0.20");
	/** Days a commission stays pending (the order's refund window) before it settles. */
	private static final long SETTLE_DAYS = 7;

	private final Store store;

	public DistributionApi(Router router) {
		store = router.store;
		router.add("user/getUserBrokerageList.html", this::brokerageList);
		router.add("user/getUserBrokerageCount.html", this::brokerageCount);
		router.add("user/getUserBrokerageInfo.html", req -> info(req, req.str("paymentId")));
		router.add("user/getPendingSettlementBrokerageList.html", this::pendingList);
		router.add("user/getPendingSettlementBrokerageAmount.html", this::pendingAmount);
		router.add("user/getPendingSettlementOrderInfo.html", req -> info(req, req.str("OrderEarningsId")));
		router.add("user/getUserRefferalPage.html", this::referrals);
		router.add("course/getAllDistribution.html", this::allDistribution);
		router.add("course/saveUserDistributionCourse.html", this::saveDistribution);
		router.add("course/getUserDistributionCourse.html", this::userDistribution);
		router.add("course/delUserDistributionCourse.html", this::delDistribution);
	}

	/**
	 * Called by OrderApi when an order is paid: makes the commission record of a course or bundle order bought
	 * through a referrer (the buyer's refereeUserId, type 5), and of one bought through a distributor (the order's
	 * counterId, type 6) when the course is among that distributor's distribution courses.
	 */
	public static void onOrderPaid(Store store, JsonObject order) {
		String buyerId = Store.str(order, "buyerUserId");
		JsonObject buyer = store.find("users", "userId", buyerId);
		BigDecimal paid = new BigDecimal(Store.str(order, "payAmount").isEmpty() ? "0" : Store.str(order, "payAmount"));
		JsonObject course = store.find("courses", "courseId", Store.str(order, "courseId"));
		JsonObject bundle = store.find("bundles", "bundleId", Store.str(order, "courseId"));
		if (buyer == null || paid.signum() <= 0 || course == null && bundle == null) {
			return;
		}
		order = order.deepCopy();
		order.addProperty("orderName", course != null ? Store.str(course, "courseName") : Store.str(bundle, "bundleName"));
		order.addProperty("payAmount", paid.setScale(2, RoundingMode.HALF_UP).toPlainString());
		String referee = Store.str(buyer, "refereeUserId");
		if (store.find("users", "userId", referee) != null && !referee.equals(buyerId)) {
			addBrokerage(store, order, referee, 5, paid.multiply(REFERRER_RATE));
		}
		String counter = Store.str(order, "counterId");
		if (!counter.isEmpty() && !counter.equals(buyerId)) {
			for (JsonObject row : store.filter("distributionCourses", "userId", counter)) {
				if (Store.str(row, "courseId").equals(Store.str(order, "courseId"))) {
					addBrokerage(store, order, counter, 6, paid.multiply(DISTRIBUTOR_RATE));
				}
			}
		}
	}

	private static void addBrokerage(Store store, JsonObject order, String userId, int type, BigDecimal amount) {
		JsonObject row = new JsonObject();
		row.addProperty("id", store.newId("b"));
		row.addProperty("userId", userId);
		row.addProperty("buyerUserId", Store.str(order, "buyerUserId"));
		row.addProperty("orderId", Store.str(order, "id"));
		row.addProperty("orderCode", Store.str(order, "orderCode"));
		row.addProperty("orderName", Store.str(order, "orderName"));
		row.addProperty("orderAmount", Store.str(order, "payAmount"));
		row.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
		row.addProperty("paymentType", type);
		row.addProperty("paymentStatus", "0");
		row.addProperty("createDate", store.now());
		row.addProperty("settleDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() + SETTLE_DAYS * 24 * 3600 * 1000L)));
		store.table("brokerages").add(row);
	}

	/** The user's rows of the status, newest first; pending rows whose settleDate has passed settle first. */
	private List<JsonObject> brokerages(JsonObject user, String status) {
		String now = store.now();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store.filter("brokerages", "userId", Store.str(user, "userId"))) {
			String settle = Store.str(row, "settleDate");
			if ("0".equals(Store.str(row, "paymentStatus")) && !settle.isEmpty() && settle.compareTo(now) <= 0) {
				row.addProperty("paymentStatus", "1");
			}
			if (Store.str(row, "paymentStatus").equals(status)) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JsonObject row) -> Store.str(row, "createDate")).reversed());
		return rows;
	}

	private static BigDecimal sum(List<JsonObject> rows) {
		BigDecimal total = BigDecimal.ZERO.setScale(2);
		for (JsonObject row : rows) {
			total = total.add(new BigDecimal(Store.str(row, "amount")));
		}
		return total;
	}

	/** One page (1-based) of the rows. */
	private static <T> List<T> page(List<T> rows, int pageNumber) {
		int from = Math.max(pageNumber - 1, 0) * PAGE;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(from + PAGE, rows.size()));
	}

	/** Settled commissions of a month ("yyyy-MM"), of a day range (both ends included) or all. */
	private Object brokerageList(Request req) throws Router.ApiException {
		String month = req.str("monthStr");
		String start = req.str("startDate");
		String end = req.str("endDate");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : brokerages(req.user(), "1")) {
			String date = Store.str(row, "createDate");
			if (!month.isEmpty() ? date.startsWith(month)
					: start.isEmpty() || date.substring(0, 10).compareTo(start) >= 0 && date.substring(0, 10).compareTo(end) <= 0) {
				rows.add(row);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject row : page(rows, req.num("pageNumber", 1))) {
			JsonObject item = new JsonObject();
			item.addProperty("paymentId", Store.str(row, "id"));
			item.addProperty("paymentAmount", Double.parseDouble(Store.str(row, "amount")));
			item.addProperty("paymentType", row.get("paymentType").getAsInt());
			item.addProperty("createDate", Store.str(row, "createDate"));
			list.add(item);
		}
		return list;
	}

	/** The settled total and the number of users referred directly or through them. */
	private Object brokerageCount(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject answer = new JsonObject();
		answer.addProperty("brokerageCount", sum(brokerages(user, "1")).doubleValue());
		answer.addProperty("referralCount", referred(user, 1).size() + referred(user, 2).size());
		return answer;
	}

	/** One of the caller's commissions with the order and the buyer it came from. */
	private Object info(Request req, String id) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject row = store.find("brokerages", "id", id);
		if (row == null || !Store.str(row, "userId").equals(Store.str(user, "userId"))) {
			throw new Router.ApiException("记录不存在");
		}
		JsonObject buyer = AccountApi.userInfo(store, store.find("users", "userId", Store.str(row, "buyerUserId")));
		JsonObject answer = new JsonObject();
		answer.addProperty("orderCode", Store.str(row, "orderCode"));
		answer.addProperty("orderName", Store.str(row, "orderName"));
		answer.addProperty("orderAmount", Double.parseDouble(Store.str(row, "orderAmount")));
		answer.addProperty("paymentAmount", Double.parseDouble(Store.str(row, "amount")));
		answer.addProperty("paymentType", row.get("paymentType").getAsInt());
		answer.addProperty("createDate", Store.str(row, "createDate"));
		answer.addProperty("nickName", Store.str(buyer, "nickName"));
		answer.addProperty("legalUrl", Store.str(buyer, "legalUrl"));
		answer.addProperty("sysAccount", Store.str(user, "phoneNumber"));
		return answer;
	}

	/** Commissions of a status ("0" pending), pageNum 1-based. */
	private Object pendingList(Request req) throws Router.ApiException {
		JsonArray list = new JsonArray();
		for (JsonObject row : page(brokerages(req.user(), req.str("paymentStatus")), req.num("pageNum", 1))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", Store.str(row, "id"));
			item.addProperty("createDate", Store.str(row, "createDate"));
			item.addProperty("brokerageAmount", Double.parseDouble(Store.str(row, "amount")));
			item.addProperty("paymentType", row.get("paymentType").getAsInt());
			list.add(item);
		}
		return list;
	}

	private Object pendingAmount(Request req) throws Router.ApiException {
		JsonObject answer = new JsonObject();
		answer.addProperty("BrokerageAmount", sum(brokerages(req.user(), req.str("paymentStatus"))).toPlainString());
		return answer;
	}

	/** Level 1: the users the user referred; level 2: the users those referred. */
	private List<JsonObject> referred(JsonObject user, int level) {
		List<JsonObject> users = store.filter("users", "refereeUserId", Store.str(user, "userId"));
		if (level == 2) {
			List<JsonObject> second = new ArrayList<>();
			for (JsonObject direct : users) {
				second.addAll(store.filter("users", "refereeUserId", Store.str(direct, "userId")));
			}
			return second;
		}
		return users;
	}

	private Object referrals(Request req) throws Router.ApiException {
		List<JsonObject> users = referred(req.user(), "2".equals(req.str("refferalType")) ? 2 : 1);
		users.sort(Comparator.comparing((JsonObject u) -> Store.str(u, "createDate")).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject user : page(users, req.num("pageNumber", 1))) {
			JsonObject item = new JsonObject();
			for (String key : new String[]{"nickName", "phoneNumber", "createDate"}) {
				item.addProperty(key, Store.str(user, key));
			}
			item.addProperty("legalUrl", Store.str(AccountApi.userInfo(store, user), "legalUrl"));
			item.addProperty("referralCount", String.valueOf(referred(user, 1).size()));
			list.add(item);
		}
		return list;
	}

	// ---- distribution courses

	private List<String> distributionIds(JsonObject user) {
		List<String> ids = new ArrayList<>();
		for (JsonObject row : store.filter("distributionCourses", "userId", Store.str(user, "userId"))) {
			ids.add(Store.str(row, "courseId"));
		}
		return ids;
	}

	private JsonObject item(JsonObject course, List<String> mine) {
		JsonObject item = CourseApi.listItem(store, course);
		item.addProperty("selected", mine.contains(Store.str(course, "courseId")) ? 1 : 0);
		return item;
	}

	/**
	 * Every course, filtered by name, category (a top category takes its children), price band (1 free,
	 * 2 under 50, 3 50-100, 4 100-500, 5 500-1000, 6 over 1000) and course type, sorted by sortType (1 learners,
	 * 2 price high to low, 3 low to high); selected marks the caller's distribution courses.
	 */
	private Object allDistribution(Request req) throws Router.ApiException {
		List<String> mine = distributionIds(req.user());
		String name = req.str("courseName");
		String category = req.str("categoryId");
		int priceType = req.num("priceType", -1);
		int courseType = req.num("courseType", -1);
		double[] bands = {0, 0, 0.01, 50, 100, 500, 1000, Double.MAX_VALUE};
		List<JsonObject> courses = new ArrayList<>();
		for (JsonElement e : store.table("courses")) {
			JsonObject course = e.getAsJsonObject();
			double price = Double.parseDouble(Store.str(course, "salePrice"));
			JsonObject cat = store.find("categories", "categoryId", Store.str(course, "categoryId"));
			if (Store.str(course, "courseName").contains(name)
					&& (category.isEmpty() || category.equals(Store.str(cat, "categoryId")) || category.equals(Store.str(cat, "parentId")))
					&& (priceType < 1 || priceType > 6 || price >= bands[priceType] && (priceType == 1 ? price == 0 : price < bands[priceType + 1]))
					&& (courseType == -1 || courseType == course.get("courseType").getAsInt())) {
				courses.add(course);
			}
		}
		switch (req.num("sortType", -1)) {
			case 1:
				courses.sort(Comparator.comparingInt((JsonObject c) -> c.get("studyCount").getAsInt()).reversed());
				break;
			case 2:
				courses.sort(Comparator.comparingDouble((JsonObject c) -> Double.parseDouble(Store.str(c, "salePrice"))).reversed());
				break;
			case 3:
				courses.sort(Comparator.comparingDouble((JsonObject c) -> Double.parseDouble(Store.str(c, "salePrice"))));
				break;
		}
		JsonArray list = new JsonArray();
		courses.forEach(c -> list.add(item(c, mine)));
		return list;
	}

	/** The chosen courses become the caller's distribution courses. */
	private Object saveDistribution(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonElement ids = req.params.get("courseIds");
		if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
			throw new Router.ApiException("请选择您添加课程");
		}
		List<String> chosen = new ArrayList<>();
		for (JsonElement id : ids.getAsJsonArray()) {
			if (store.find("courses", "courseId", id.getAsString()) == null) {
				throw new Router.ApiException("课程不存在");
			}
			chosen.add(id.getAsString());
		}
		String userId = Store.str(user, "userId");
		for (JsonObject row : store.filter("distributionCourses", "userId", userId)) {
			store.table("distributionCourses").remove(row);
		}
		for (String id : chosen) {
			JsonObject row = new JsonObject();
			row.addProperty("userId", userId);
			row.addProperty("courseId", id);
			store.table("distributionCourses").add(row);
		}
		req.msg = "保存成功";
		return "";
	}

	private Object userDistribution(Request req) throws Router.ApiException {
		List<String> mine = distributionIds(req.user());
		JsonArray list = new JsonArray();
		for (String id : mine) {
			list.add(item(store.find("courses", "courseId", id), mine));
		}
		return list;
	}

	private Object delDistribution(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		for (JsonObject row : store.filter("distributionCourses", "userId", userId)) {
			if (Store.str(row, "courseId").equals(req.str("courseId"))) {
				store.table("distributionCourses").remove(row);
				req.msg = "删除成功";
				return "";
			}
		}
		throw new Router.ApiException("该课程不在分销列表中");
	}
}
