/*
 * Backend stand-in (see BackendServer): orders and payment, the user's coupons and study cards.
 * An order ("orders" table) is priced here from the store: a whole course at its sale price, some
 * of its lessons at their prices, a bundle at its bundle price, less the coupon it names. Only
 * order/payment.html (trade password, enough balance or commission) or a zero amount makes it paid
 * (sysStatus 2): its lessons then go into the user's enrolment, the "enrollments" table, where
 * boughtLessonIds lists the bought lessons (no such list: the whole course). WeChat payment
 * answers the payment request fields the app hands to the WeChat SDK; the order stays unpaid.
 * Evaluations go to "assessments" as BrowseApi reads them; coupons the user holds are "userCoupons".
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class OrderApi {
	private static final int PAGE = 10;
	/** sysStatus: awaiting payment, paid, refund requested, refunded, completed, closed, evaluated. */
	static final int UNPAID = 1, PAID = 2, REFUND_ASKED = 3, REFUNDED = 4, DONE = 10, CLOSED = 12, ASSESSED = 13;

	private final Store store;

	public OrderApi(Router router) {
		store = router.store;
		router.add("order/orderDataInit.html", this::orderDataInit);
		router.add("order/saveOrder.html", this::saveOrder);
		router.add("order/payment.html", this::payment);
		router.add("order/wechatPayment.html", this::wechatPayment);
		router.add("order/updateOrder.html", this::updateOrder);
		router.add("order/getOrderDetail.html", this::orderDetail);
		router.add("order/getOrderInfoList.html", this::orderList);
		router.add("order/orderAssess.html", this::orderAssess);
		router.add("order/cancelOrder.html", this::cancelOrder);
		router.add("order/deleteOrder.html", this::deleteOrder);
		router.add("order/applyRefund.html", this::applyRefund);
		router.add("marketingInfo/getUserMarketingInfoList.html", this::userCoupons);
		router.add("marketingInfo/verifyCodeMarketInfo.html", this::verifyStudyCard);
		router.add("user/setUserAgentInfo.html", this::setUserAgentInfo);
		router.add("user/getUserSmsCount.html", req -> credits(req, "sms", 1));
		router.add("user/getUserStorageSpaceCount.html", req -> credits(req, "storage", 1024 * 1024));
	}

	/** The checkout's prefill: default address, balances, usable coupons, the course or bundle header. */
	private Object orderDataInit(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		boolean bundle = "2".equals(req.str("courseType"));
		JsonObject item = bundle ? bundle(req.str("courseId")) : course(req.str("courseId"));
		JsonObject answer = new JsonObject();
		JsonObject address = null;
		for (JsonObject a : store.filter("addresses", "userId", Store.str(user, "userId"))) {
			if (address == null || "1".equals(Store.str(a, "isDefalt"))) {
				address = a;
			}
		}
		answer.addProperty("addressId", Store.str(address, "addressId"));
		answer.addProperty("addressName", Store.str(address, "name"));
		answer.addProperty("addressPhone", Store.str(address, "phoneNumber"));
		answer.addProperty("addressProvince", Store.str(address, "province"));
		answer.addProperty("addressCity", Store.str(address, "city"));
		answer.addProperty("addressArea", Store.str(address, "area"));
		answer.addProperty("addressInfo", Store.str(address, "address"));
		answer.addProperty("addressHouse", "");
		answer.addProperty("accBalance", money(user, "accBalance"));
		answer.addProperty("cashbackBalance", money(user, "cashbackBalance"));
		double amount = parse(req.str("orderAmount"));
		String category = bundle ? "" : Store.str(item, "courseType");
		int count = 0;
		for (JsonObject coupon : store.filter("userCoupons", "userId", Store.str(user, "userId"))) {
			JsonObject m = usable(coupon, category, seller(item), "");
			count += m != null && m.get("paymentPrice").getAsDouble() <= amount ? 1 : 0;
		}
		answer.addProperty("marketingCount", count);
		answer.addProperty("courseImgUrl", Store.str(item, bundle ? "bundleImg" : "img"));
		answer.addProperty("courseName", Store.str(item, bundle ? "bundleName" : "courseName"));
		answer.addProperty("courseTheUserId", bundle ? "" : seller(item));
		return answer;
	}

	/** Makes an unpaid order priced from the store; a zero amount is paid at once. */
	private Object saveOrder(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		String userId = Store.str(user, "userId");
		int type = req.num("orderType", 1);
		JsonObject order = new JsonObject();
		double amount;
		JsonArray lessonIds = new JsonArray();
		String category = "";
		String seller = "";
		if (type == 1) {
			JsonObject course = course(req.str("courseId"));
			JsonObject teacher = store.find("teachers", "teacherId", Store.str(course, "teacherId"));
			if (userId.equals(Store.str(teacher, "userId"))) {
				throw new Router.ApiException("您不能购买自己的课程");
			}
			List<String> wanted = new ArrayList<>();
			for (String id : req.str("courseLessonIds").split(",")) {
				if (!id.trim().isEmpty()) {
					wanted.add(id.trim());
				}
			}
			JsonArray lessons = course.getAsJsonArray("lessons");
			double sum = 0;
			for (JsonElement e : lessons) {
				String id = Store.str(e.getAsJsonObject(), "lessonId");
				if ((wanted.isEmpty() || wanted.contains(id)) && !bought(store, userId, Store.str(course, "courseId"), id)) {
					lessonIds.add(id);
					sum += e.getAsJsonObject().get("lessonPrice").getAsDouble();
				}
			}
			if (lessonIds.size() == 0) {
				throw new Router.ApiException("您已购买该课程");
			}
			amount = lessonIds.size() == lessons.size() ? parse(Store.str(course, "salePrice")) : sum;
			if (course.get("isIncludeTextBook").getAsInt() == 1) {
				address(userId, req.str("addressId"));
			}
			category = Store.str(course, "courseType");
			JsonObject vender = store.find("vendors", "venderId", Store.str(course, "venderId"));
			seller = vender != null ? Store.str(vender, "ownerUserId") : Store.str(teacher, "userId");
			order.addProperty("courseId", Store.str(course, "courseId"));
		} else if (type == 6 || type == 7) {
			JsonObject bundle = bundle(req.str("courseId"));
			amount = bundle.get("bundlePrice").getAsDouble();
			order.addProperty("courseId", Store.str(bundle, "bundleId"));
		} else if (type == 3) {
			amount = 0.01;
		} else if (type == 2 || type == 4 || type == 5) {
			amount = parse(req.str("payAmount"));
			if (!(amount > 0)) {
				throw new Router.ApiException("请输入正确的金额");
			}
			order.addProperty("courseNum", req.num("courseNum", 0));
		} else {
			throw new Router.ApiException("订单类型错误");
		}
		order.addProperty("id", store.newId("o"));
		order.addProperty("orderCode", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + Store.str(order, "id"));
		order.addProperty("buyerUserId", userId);
		order.addProperty("sellerId", seller);
		order.addProperty("orderType", type);
		order.addProperty("paymentType", req.num("paymentType", 1));
		order.addProperty("sysStatus", UNPAID);
		order.add("courseLessonIds", lessonIds);
		order.addProperty("orderAmount", round(amount));
		order.addProperty("addressId", req.str("addressId"));
		order.addProperty("counterId", req.str("counterId"));
		order.addProperty("category", category);
		order.addProperty("createDate", store.now());
		order.addProperty("updateDate", store.now());
		applyCoupon(order, user, req.str("userMarketingId"));
		store.table("orders").add(order);
		if (order.get("payAmount").getAsDouble() == 0 && type != 2 && type != 3) {
			paid(order);
		}
		JsonObject answer = order.get("paymentType").getAsInt() == 2 ? wxPay(order) : new JsonObject();
		answer.addProperty("orderId", Store.str(order, "id"));
		return answer;
	}

	/** Pays an order from the balance (paymentType 10: the commission) after the trade password. */
	private Object payment(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject order = unpaidOrder(user, req.str("id"));
		int type = order.get("orderType").getAsInt();
		if (type == 2 || type == 3) {
			throw new Router.ApiException("该订单不能使用余额支付");
		}
		String payPassword = Store.str(user, "payPassword");
		if (payPassword.isEmpty()) {
			throw new Router.ApiException("请先设置交易密码");
		}
		if (!payPassword.equals(req.str("password"))) {
			throw new Router.ApiException("交易密码错误");
		}
		String account = req.num("paymentType", 1) == 10 ? "cashbackBalance" : "accBalance";
		double balance = money(user, account);
		double price = order.get("payAmount").getAsDouble();
		if (balance < price) {
			throw new Router.ApiException(account.equals("accBalance") ? "账户余额不足" : "佣金余额不足");
		}
		usable(store.find("userCoupons", "id", Store.str(order, "userMarketingId")), null, null, Store.str(order, "userMarketingId"));
		user.addProperty(account, round(balance - price));
		order.addProperty("paymentType", account.equals("accBalance") ? 1 : 10);
		paid(order);
		req.msg = "支付成功";
		return "";
	}

	/** The WeChat payment request of an unpaid order; the order stays unpaid. */
	private Object wechatPayment(Request req) throws Router.ApiException {
		JsonObject order = unpaidOrder(req.user(), req.str("id"));
		order.addProperty("paymentType", 2);
		return wxPay(order);
	}

	/** A pending order's new coupon, address and payment type. */
	private Object updateOrder(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject order = unpaidOrder(user, req.str("id"));
		if (!req.str("addressId").isEmpty()) {
			order.addProperty("addressId", address(Store.str(user, "userId"), req.str("addressId")));
		}
		applyCoupon(order, user, req.str("userMarketingId"));
		order.addProperty("paymentType", req.num("paymentType", 1));
		order.addProperty("updateDate", store.now());
		return order.get("paymentType").getAsInt() == 2 ? wxPay(order) : "";
	}

	private Object orderDetail(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject order = store.find("orders", "id", req.str("id"));
		String userId = Store.str(user, "userId");
		if (order == null || !userId.equals(Store.str(order, "buyerUserId")) && !userId.equals(Store.str(order, "sellerId"))) {
			throw new Router.ApiException("订单不存在");
		}
		JsonObject answer = listItem(order);
		JsonObject course = store.find("courses", "courseId", Store.str(order, "courseId"));
		JsonObject bundle = store.find("bundles", "bundleId", Store.str(order, "courseId"));
		answer.addProperty("orderCode", Store.str(order, "orderCode"));
		answer.addProperty("couponAmount", order.get("couponAmount").getAsDouble());
		answer.addProperty("paymentType", order.get("paymentType").getAsInt());
		answer.addProperty("courseId", Store.str(order, "courseId"));
		answer.addProperty("courseType", course != null ? course.get("courseType").getAsInt() : 0);
		int lessons = order.getAsJsonArray("courseLessonIds").size();
		answer.addProperty("buyType", course != null && lessons < course.getAsJsonArray("lessons").size() ? 2 : 1);
		answer.addProperty("lessonCount", String.valueOf(course != null ? lessons : 0));
		answer.addProperty("coursePrice", course != null ? parse(Store.str(course, "price"))
				: bundle != null ? bundle.get("price").getAsDouble() : order.get("orderAmount").getAsDouble());
		answer.addProperty("curAccBalance", money(store.find("users", "userId", Store.str(order, "buyerUserId")), "accBalance"));
		answer.addProperty("teacherId", course != null ? Store.str(course, "teacherId") : "");
		answer.addProperty("comId", course != null ? seller(course) : "");
		int count = 0;
		for (JsonObject coupon : store.filter("userCoupons", "userId", Store.str(order, "buyerUserId"))) {
			JsonObject m = usable(coupon, Store.str(order, "category"), Store.str(answer, "comId"), "");
			count += m != null && m.get("paymentPrice").getAsDouble() <= order.get("orderAmount").getAsDouble() ? 1 : 0;
		}
		answer.addProperty("marketingCount", count);
		JsonObject address = store.find("addresses", "addressId", Store.str(order, "addressId"));
		JsonObject detail = new JsonObject();
		detail.addProperty("addressId", Store.str(address, "addressId"));
		detail.addProperty("addressLinkName", Store.str(address, "name"));
		detail.addProperty("phoneNumber", Store.str(address, "phoneNumber"));
		detail.addProperty("address", Store.str(address, "province") + Store.str(address, "city")
				+ Store.str(address, "area") + Store.str(address, "address"));
		answer.add("orderDetail", detail);
		return answer;
	}

	/** isBuyer 2: the orders of the seller's courses, else the user's own; newest first, after the updateDateStr cursor. */
	private Object orderList(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		List<JsonObject> rows = store.filter("orders", req.num("isBuyer", 1) == 2 ? "sellerId" : "buyerUserId", userId);
		int type = req.num("orderType", 1);
		// Course orders (1) list the bundle orders (6, 7) with them, as my orders shows them.
		rows.removeIf(o -> o.has("deleted") || o.get("orderType").getAsInt() != type && !(type == 1 && o.get("orderType").getAsInt() >= 6));
		rows.sort((a, b) -> {
			int byDate = Store.str(b, "updateDate").compareTo(Store.str(a, "updateDate"));
			return byDate != 0 ? byDate : Integer.parseInt(Store.str(b, "id").substring(1)) - Integer.parseInt(Store.str(a, "id").substring(1));
		});
		String after = req.str("updateDateStr");
		JsonArray list = new JsonArray();
		for (JsonObject order : rows) {
			if ((after.isEmpty() || Store.str(order, "updateDate").compareTo(after) < 0) && list.size() < PAGE) {
				list.add(listItem(order));
			}
		}
		return list;
	}

	/** The buyer's evaluation of a paid order. */
	private Object orderAssess(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject order = ownOrder(user, req.str("orderId"));
		int status = order.get("sysStatus").getAsInt();
		if (status != PAID && status != 5) {
			throw new Router.ApiException("该订单不能评价");
		}
		JsonObject assess = new JsonObject();
		assess.addProperty("assessId", store.newId("as"));
		assess.addProperty("orderId", Store.str(order, "id"));
		assess.addProperty("courseId", Store.str(order, "courseId"));
		assess.addProperty("userId", Store.str(user, "userId"));
		assess.addProperty("allScore", String.valueOf(req.num("allScore", 0)));
		assess.addProperty("assessContent", req.str("assessContent"));
		assess.addProperty("createDate", store.now());
		store.table("assessments").add(assess);
		order.addProperty("sysStatus", ASSESSED);
		order.addProperty("updateDate", store.now());
		req.msg = "评价成功";
		return "";
	}

	/** Closes an unpaid order; a paid one asks for its refund, or, when it was free, gives its lessons back. */
	private Object cancelOrder(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject order = ownOrder(user, req.str("id"));
		int status = order.get("sysStatus").getAsInt();
		if (status == PAID && order.get("payAmount").getAsDouble() > 0) {
			return applyRefund(req);
		}
		if (status != UNPAID && status != PAID) {
			throw new Router.ApiException("该订单不能取消");
		}
		if (status == PAID) {
			for (JsonObject e : store.filter("enrollments", "userId", Store.str(user, "userId"))) {
				if (Store.str(e, "orderId").equals(Store.str(order, "id"))) {
					store.table("enrollments").remove(e);
				} else if (e.has("boughtLessonIds") && Store.str(e, "courseId").equals(Store.str(order, "courseId"))) {
					for (JsonElement id : order.getAsJsonArray("courseLessonIds")) {
						e.getAsJsonArray("boughtLessonIds").remove(id);
					}
				}
			}
		}
		order.addProperty("sysStatus", CLOSED);
		order.addProperty("updateDate", store.now());
		req.msg = status == PAID ? "已取消报名" : "订单已取消";
		return "";
	}

	private Object deleteOrder(Request req) throws Router.ApiException {
		JsonObject order = ownOrder(req.user(), req.str("id"));
		int status = order.get("sysStatus").getAsInt();
		if (status != REFUNDED && status != DONE && status != CLOSED && status != 11) {
			throw new Router.ApiException("该订单不能删除");
		}
		order.addProperty("deleted", true);
		req.msg = "订单已删除";
		return "";
	}

	private Object applyRefund(Request req) throws Router.ApiException {
		JsonObject order = ownOrder(req.user(), req.str("id"));
		if (order.get("sysStatus").getAsInt() != PAID) {
			throw new Router.ApiException("该订单不能退款");
		}
		order.addProperty("sysStatus", REFUND_ASKED);
		order.addProperty("updateDate", store.now());
		req.msg = "退款申请已提交";
		return "";
	}

	/** The user's unused coupons; when picking for an order, those valid now for its course type and seller. */
	private Object userCoupons(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		boolean picking = !req.str("categoryNo").isEmpty();
		String sellers = req.str("marketingUserId") + "," + req.str("venderId");
		JsonArray list = new JsonArray();
		for (JsonObject coupon : store.filter("userCoupons", "userId", Store.str(user, "userId"))) {
			JsonObject m = picking ? usable(coupon, req.str("categoryNo"), sellers, "")
					: "1".equals(Store.str(coupon, "used")) ? null : store.find("marketings", "id", Store.str(coupon, "marketingId"));
			if (m != null) {
				JsonObject item = m.deepCopy();
				item.addProperty("id", Store.str(coupon, "id"));
				item.addProperty("salePrice", Store.str(m, "paymentPrice"));
				list.add(item);
			}
		}
		return list;
	}

	/** Redeems a study card: its course, or each course of its bundle, joins the user's schedule. */
	private Object verifyStudyCard(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject card = store.find("studyCards", "verifyCode", req.str("verifyCode").trim());
		if (card == null) {
			throw new Router.ApiException("学习卡无效");
		}
		if (!Store.str(card, "usedBy").isEmpty()) {
			throw new Router.ApiException("学习卡已被使用");
		}
		JsonObject bundle = store.find("bundles", "bundleId", Store.str(card, "bundleId"));
		JsonArray courses = bundle != null ? bundle.getAsJsonArray("courseIds") : new JsonArray();
		if (bundle == null) {
			courses.add(Store.str(card, "courseId"));
		}
		for (JsonElement id : courses) {
			enrol(Store.str(user, "userId"), id.getAsString(), null, "studyCard", "");
		}
		card.addProperty("usedBy", Store.str(user, "userId"));
		req.msg = "学习卡验证成功";
		return "";
	}

	/** Makes the buyer of a paid bundle order an ambassador (agentStatus 1). */
	private Object setUserAgentInfo(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject order = ownOrder(user, req.str("orderId"));
		int type = order.get("orderType").getAsInt();
		if (type != 6 && type != 7 || order.get("sysStatus").getAsInt() == UNPAID) {
			throw new Router.ApiException("请先购买套餐");
		}
		user.addProperty("agentStatus", 1);
		req.msg = "申请成功";
		return "";
	}

	/** The SMS credits or cloud space (KB, answered in GB) the teacher has used and bought. */
	private Object credits(Request req, String key, int unit) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject answer = new JsonObject();
		for (String part : new String[]{"Used", "Total"}) {
			double value = parse(Store.str(user, key + part)) / unit;
			answer.addProperty(part.toLowerCase(Locale.US) + "Count", unit == 1 ? String.valueOf((long) value) : round(value));
		}
		return answer;
	}

	// ---- orders

	/** Marks the order paid and gives the user what it bought. */
	private void paid(JsonObject order) throws Router.ApiException {
		order.addProperty("sysStatus", PAID);
		order.addProperty("updateDate", store.now());
		JsonObject coupon = store.find("userCoupons", "id", Store.str(order, "userMarketingId"));
		if (coupon != null) {
			coupon.addProperty("used", "1");
		}
		String userId = Store.str(order, "buyerUserId");
		JsonObject user = store.find("users", "userId", userId);
		int type = order.get("orderType").getAsInt();
		if (type == 1) {
			List<String> ids = new ArrayList<>();
			order.getAsJsonArray("courseLessonIds").forEach(e -> ids.add(e.getAsString()));
			enrol(userId, Store.str(order, "courseId"), ids, "order", Store.str(order, "id"));
		} else if (type == 6 || type == 7) {
			for (JsonElement id : bundle(Store.str(order, "courseId")).getAsJsonArray("courseIds")) {
				enrol(userId, id.getAsString(), null, "order", Store.str(order, "id"));
			}
		} else if (type == 4 || type == 5) {
			String key = type == 4 ? "smsTotal" : "storageTotal";
			user.addProperty(key, (long) parse(Store.str(user, key)) + order.get("courseNum").getAsLong());
		}
		DistributionApi.onOrderPaid(store, order);
	}

	/** Adds the lessons (null: the whole course) to the user's enrolment in the course. */
	private void enrol(String userId, String courseId, List<String> lessonIds, String source, String orderId) {
		JsonObject course = store.find("courses", "courseId", courseId);
		JsonObject enrollment = null;
		for (JsonObject e : store.filter("enrollments", "userId", userId)) {
			enrollment = courseId.equals(Store.str(e, "courseId")) ? e : enrollment;
		}
		if (enrollment == null) {
			enrollment = new JsonObject();
			enrollment.addProperty("userId", userId);
			enrollment.addProperty("courseId", courseId);
			enrollment.addProperty("courseBelong", "1");
			enrollment.add("watchedLessonIds", new JsonArray());
			enrollment.addProperty("source", source);
			enrollment.addProperty("orderId", orderId);
			enrollment.add("boughtLessonIds", new JsonArray());
			store.table("enrollments").add(enrollment);
		} else if (!enrollment.has("boughtLessonIds")) {
			return;
		}
		JsonArray bought = enrollment.getAsJsonArray("boughtLessonIds");
		for (JsonElement e : course.getAsJsonArray("lessons")) {
			JsonPrimitive id = new JsonPrimitive(Store.str(e.getAsJsonObject(), "lessonId"));
			if ((lessonIds == null || lessonIds.contains(id.getAsString())) && !bought.contains(id)) {
				bought.add(id);
			}
		}
		if (bought.size() >= course.getAsJsonArray("lessons").size()) {
			enrollment.remove("boughtLessonIds");
		}
	}

	/** Whether the user owns the lesson: an enrolment in its course that names it or has no lesson list. */
	public static boolean bought(Store store, String userId, String courseId, String lessonId) {
		for (JsonObject e : store.filter("enrollments", "userId", userId)) {
			if (courseId.equals(Store.str(e, "courseId"))
					&& (!e.has("boughtLessonIds") || e.getAsJsonArray("boughtLessonIds").contains(new JsonPrimitive(lessonId)))) {
				return true;
			}
		}
		return false;
	}

	/** Prices the order with the coupon (a user coupon id, or none): payAmount = orderAmount less its value. */
	private void applyCoupon(JsonObject order, JsonObject user, String couponId) throws Router.ApiException {
		double amount = order.get("orderAmount").getAsDouble();
		double discount = 0;
		if (!couponId.isEmpty()) {
			JsonObject coupon = store.find("userCoupons", "id", couponId);
			JsonObject m = coupon == null || !Store.str(coupon, "userId").equals(Store.str(user, "userId")) ? null
					: usable(coupon, Store.str(order, "category"), sellerOf(order), "");
			if (m == null || m.get("paymentPrice").getAsDouble() > amount) {
				throw new Router.ApiException("优惠券不可用");
			}
			discount = Math.min(amount, m.get("marketingPrice").getAsDouble());
		}
		order.addProperty("userMarketingId", couponId);
		order.addProperty("couponAmount", round(discount));
		order.addProperty("payAmount", round(amount - discount));
	}

	/**
	 * The coupon's marketing when the coupon is unused and valid now, for the course type
	 * (category "00" fits any; null or "": any) and one of the sellers (comma-separated; "": any);
	 * with a non-empty check id, refuses an order whose coupon was used meanwhile.
	 */
	private JsonObject usable(JsonObject coupon, String category, String sellers, String check) throws Router.ApiException {
		JsonObject m = coupon == null ? null : store.find("marketings", "id", Store.str(coupon, "marketingId"));
		String now = store.now();
		boolean ok = m != null && !"1".equals(Store.str(coupon, "used"))
				&& Store.str(m, "startTime").compareTo(now) <= 0 && Store.str(m, "endTime").compareTo(now) >= 0;
		if (!check.isEmpty()) {
			if (!ok) {
				throw new Router.ApiException("优惠券不可用");
			}
			return m;
		}
		String no = Store.str(m, "categoryNo");
		ok = ok && (category == null || category.isEmpty() || no.equals("00") || no.equals(category))
				&& (sellers == null || sellers.replace(",", "").isEmpty() || ("," + sellers + ",").contains("," + Store.str(m, "marketingUserId") + ","));
		return ok ? m : null;
	}

	private JsonObject unpaidOrder(JsonObject user, String id) throws Router.ApiException {
		JsonObject order = ownOrder(user, id);
		if (order.get("sysStatus").getAsInt() != UNPAID) {
			throw new Router.ApiException("订单已支付或已关闭");
		}
		return order;
	}

	private JsonObject ownOrder(JsonObject user, String id) throws Router.ApiException {
		JsonObject order = store.find("orders", "id", id);
		if (order == null || order.has("deleted") || !Store.str(user, "userId").equals(Store.str(order, "buyerUserId"))) {
			throw new Router.ApiException("订单不存在");
		}
		return order;
	}

	/** An order as the order lists read it (BaoOrder for the buyer, Order for the seller). */
	private JsonObject listItem(JsonObject order) {
		JsonObject item = new JsonObject();
		JsonObject course = store.find("courses", "courseId", Store.str(order, "courseId"));
		JsonObject bundle = store.find("bundles", "bundleId", Store.str(order, "courseId"));
		JsonObject buyer = store.find("users", "userId", Store.str(order, "buyerUserId"));
		int type = order.get("orderType").getAsInt();
		String name = course != null ? Store.str(course, "courseName") : bundle != null ? Store.str(bundle, "bundleName")
				: type == 2 ? "充值" : type == 3 ? "绑定提现账户" : type == 4 ? "短信充值" : "云空间购买";
		item.addProperty("id", Store.str(order, "id"));
		item.addProperty("orderType", type);
		item.addProperty("sysStatus", order.get("sysStatus").getAsInt());
		item.addProperty("orderAmount", Store.str(order, "orderAmount"));
		item.addProperty("payAmount", Store.str(order, "payAmount"));
		item.addProperty("courseName", name);
		item.addProperty("courseImgUrl", course != null ? Store.str(course, "img") : Store.str(bundle, "bundleImg"));
		item.addProperty("turnReason", Store.str(order, "turnReason"));
		item.addProperty("createDate", Store.str(order, "createDate"));
		item.addProperty("updateDate", Store.str(order, "updateDate"));
		item.addProperty("buyerName", Store.str(buyer, "nickName"));
		item.addProperty("nickName", sellerName(course));
		JsonArray courses = new JsonArray();
		List<JsonObject> rows = new ArrayList<>();
		if (bundle != null) {
			bundle.getAsJsonArray("courseIds").forEach(id -> rows.add(store.find("courses", "courseId", id.getAsString())));
		} else if (course != null) {
			rows.add(course);
		}
		for (JsonObject c : rows) {
			JsonObject info = new JsonObject();
			info.addProperty("courseUrl", Store.str(c, "img"));
			info.addProperty("courseName", Store.str(c, "courseName"));
			info.addProperty("courseLessonsCount", String.valueOf(c == course ? order.getAsJsonArray("courseLessonIds").size()
					: c.getAsJsonArray("lessons").size()));
			info.addProperty("coursePrice", parse(Store.str(c, "salePrice")));
			courses.add(info);
		}
		item.add("courseInfoList", courses);
		return item;
	}

	/** The payment request fields the app hands to the WeChat SDK, signed over the order. */
	private JsonObject wxPay(JsonObject order) {
		JsonObject pay = new JsonObject();
		pay.addProperty("appid", "YOUR_WECHAT_APP_ID");
		pay.addProperty("partnerid", "stand-in");
		// The prepay id is built here from the order id and no call is made to WeChat Pay. A real
		// backend gets the prepay id from WeChat Pay's unified order request, so the WeChat SDK
		// will not accept this request as a real payment.
		pay.addProperty("prepayid", "prepay" + Store.str(order, "id"));
		pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
		pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		// The signature is an MD5 of these values simply joined together, with no merchant API
		// key. WeChat Pay instead signs the sorted key=value pairs together with the merchant key,
		// so this paySign would not pass WeChat's check.
		String text = Store.str(pay, "appid") + Store.str(pay, "prepayid") + Store.str(pay, "noncestr")
				+ Store.str(pay, "timestamp") + Store.str(order, "payAmount");
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			pay.addProperty("paySign", String.format("%032X", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return pay;
	}

	// ---- store look-ups

	private JsonObject course(String id) throws Router.ApiException {
		JsonObject course = store.find("courses", "courseId", id);
		if (course == null) {
			throw new Router.ApiException("课程不存在");
		}
		return course;
	}

	private JsonObject bundle(String id) throws Router.ApiException {
		JsonObject bundle = store.find("bundles", "bundleId", id);
		if (bundle == null) {
			throw new Router.ApiException("套餐不存在");
		}
		return bundle;
	}

	private String address(String userId, String id) throws Router.ApiException {
		JsonObject address = store.find("addresses", "addressId", id);
		if (address == null || !userId.equals(Store.str(address, "userId"))) {
			throw new Router.ApiException("请添加地址");
		}
		return id;
	}

	/** The course's seller as coupons name it: its vendor, else its teacher. */
	private static String seller(JsonObject course) {
		String vender = Store.str(course, "venderId");
		return vender.isEmpty() ? Store.str(course, "teacherId") : vender;
	}

	private String sellerOf(JsonObject order) {
		return seller(store.find("courses", "courseId", Store.str(order, "courseId")));
	}

	private String sellerName(JsonObject course) {
		JsonObject vender = store.find("vendors", "venderId", Store.str(course, "venderId"));
		JsonObject teacher = store.find("teachers", "teacherId", Store.str(course, "teacherId"));
		return vender != null ? Store.str(vender, "venderName") : Store.str(store.find("users", "userId", Store.str(teacher, "userId")), "nickName");
	}

	private static double money(JsonObject user, String key) {
		return parse(Store.str(user, key));
	}

	private static double parse(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String round(double value) {
		return String.format(Locale.US, "%.2f", Math.max(0, value));
	}
}
