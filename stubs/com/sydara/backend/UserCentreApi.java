/*
 * Backend stand-in (see BackendServer): the user centre: profile, addresses, balance and withdraw, real-name check, taste, messages, feedback, uploads.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserCentreApi {
	private static final String[] ADDRESS_KEYS = {"name", "phoneNumber", "province", "provinceCode", "city", "cityCode",
			"area", "areaCode", "address", "lat", "lng"};
	private static final String[] CARD_KEYS = {"realName", "cardNumber", "cardAddress", "cardSex", "cardStartDate",
			"cardEndDate", "cardImgUrl", "cardSideImgUrl"};

	private final Store store;

	public UserCentreApi(Router router) {
		store = router.store;
		router.add("user/updateImage.html", this::updateImage);
		router.add("user/getUserAddressList.html", this::addressList);
		router.add("withdraw/getAccountInfo.html", this::accountInfo);
		router.add("user/getUserBaseInfo.html", this::baseInfo);
		router.add("user/updateUserLegal.html", this::updateLegal);
		router.add("user/updateUserNiceName.html", this::updateNickName);
		router.add("user/editUserAddress.html", this::editAddress);
		router.add("user/delUserAddress.html", this::deleteAddress);
		router.add("withdraw/saveWithdraw.html", this::saveWithdraw);
		router.add("user/getUserIDCard.html", this::idCard);
		router.add("user/recogUserIDCard.html", this::recogIdCard);
		router.add("user/updateUserIDCard.html", this::updateIdCard);
		router.add("user/getUserCollection.html", this::collections);
		router.add("user/getUserAttention.html", this::attentions);
		router.add("user/getUserTasteCategory.html", this::tasteCategories);
		router.add("user/updateUserTasteCategory.html", this::updateTaste);
		router.add("user/getUserNotice.html", this::notices);
		router.add("user/updateNoticeStatus.html", this::updateNotice);
		router.add("user/setUserComplain.html", this::complain);
		router.add("user/getUserComplain.html", this::complains);
	}

	// ---- profile and uploads

	/** Keeps the uploaded image and answers its URL. */
	private Object updateImage(Request req) throws Router.ApiException {
		req.user();
		return saveImage(req, 0);
	}

	private String saveImage(Request req, int index) throws Router.ApiException {
		if (req.images.size() <= index) {
			throw new Router.ApiException("请选择图片");
		}
		byte[] image = req.images.get(index);
		boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		return store.saveMedia(image, png ? "png" : "jpg");
	}

	/** Anyone's public profile; needs a login. */
	private Object baseInfo(Request req) throws Router.ApiException {
		req.user();
		JsonObject user = store.find("users", "userId", req.str("id"));
		if (user == null) {
			throw new Router.ApiException("用户不存在");
		}
		JsonObject info = AccountApi.userInfo(store, user);
		info.addProperty("token", "");
		return info;
	}

	/** The new avatar: the profile with the session's token and the uploaded image's URL. */
	private Object updateLegal(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		user.addProperty("userLogoUrl", saveImage(req, 0));
		req.msg = "头像上传成功";
		return AccountApi.userInfo(store, user);
	}

	private Object updateNickName(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		String nickName = req.str("nickName").trim();
		if (nickName.isEmpty()) {
			throw new Router.ApiException("请输入用户昵称");
		}
		user.addProperty("nickName", nickName);
		req.msg = "修改成功";
		JsonObject answer = new JsonObject();
		answer.addProperty("token", Store.str(user, "token"));
		return answer;
	}

	// ---- addresses

	/** The user's addresses, the default one first. */
	private Object addressList(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		JsonArray list = new JsonArray();
		List<JsonObject> rows = store.filter("addresses", "userId", userId);
		rows.sort((a, b) -> Store.str(b, "isDefalt").compareTo(Store.str(a, "isDefalt")));
		for (JsonObject row : rows) {
			JsonObject item = row.deepCopy();
			item.remove("userId");
			list.add(item);
		}
		return list;
	}

	/** Adds an address, or updates the user's address id; a default one makes the others plain. Answers the id. */
	private Object editAddress(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		if (req.str("name").trim().isEmpty() || req.str("phoneNumber").trim().isEmpty()) {
			throw new Router.ApiException("请填写收货人姓名和电话");
		}
		JsonObject address;
		if (req.str("id").isEmpty()) {
			address = new JsonObject();
			address.addProperty("addressId", store.newId("ad"));
			address.addProperty("userId", userId);
			store.table("addresses").add(address);
		} else {
			address = ownAddress(userId, req.str("id"));
		}
		for (String key : ADDRESS_KEYS) {
			address.addProperty(key, req.str(key));
		}
		boolean isDefault = "1".equals(req.str("isDefalt"));
		if (isDefault) {
			for (JsonObject other : store.filter("addresses", "userId", userId)) {
				other.addProperty("isDefalt", "0");
			}
		}
		address.addProperty("isDefalt", isDefault ? "1" : "0");
		req.msg = "保存成功";
		return Store.str(address, "addressId");
	}

	private Object deleteAddress(Request req) throws Router.ApiException {
		JsonObject address = ownAddress(Store.str(req.user(), "userId"), req.str("id"));
		store.table("addresses").remove(address);
		req.msg = "删除成功";
		return "";
	}

	private JsonObject ownAddress(String userId, String addressId) throws Router.ApiException {
		JsonObject address = store.find("addresses", "addressId", addressId);
		if (address == null || !userId.equals(Store.str(address, "userId"))) {
			throw new Router.ApiException("地址不存在");
		}
		return address;
	}

	// ---- balance and withdraw

	private Object accountInfo(Request req) throws Router.ApiException {
		JsonObject answer = new JsonObject();
		answer.addProperty("accBalance", balance(req.user()));
		return answer;
	}

	private static BigDecimal balance(JsonObject user) {
		String balance = Store.str(user, "accBalance");
		return new BigDecimal(balance.isEmpty() ? "0" : balance);
	}

	/** Takes the amount off the balance to the bound account; refuses more than the balance. */
	private Object saveWithdraw(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		if (Store.str(user, "thirdPayAccount").isEmpty()) {
			throw new Router.ApiException("请先绑定提现账户");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.str("amount")).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException e) {
			throw new Router.ApiException("请输入正确金额");
		}
		if (amount.signum() <= 0) {
			throw new Router.ApiException("请输入正确金额");
		}
		BigDecimal balance = balance(user);
		if (amount.compareTo(balance) > 0) {
			throw new Router.ApiException("余额不足");
		}
		user.addProperty("accBalance", balance.subtract(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		JsonObject withdrawal = new JsonObject();
		withdrawal.addProperty("id", store.newId("w"));
		withdrawal.addProperty("userId", Store.str(user, "userId"));
		withdrawal.addProperty("amount", amount.toPlainString());
		withdrawal.addProperty("accountType", req.str("accountType"));
		withdrawal.addProperty("account", Store.str(user, "thirdPayAccount"));
		withdrawal.addProperty("status", "0");
		withdrawal.addProperty("createDate", store.now());
		store.table("withdrawals").add(withdrawal);
		req.msg = "提现申请已提交";
		return "";
	}

	// ---- real-name check

	/** The user's ID card record; an empty object when there is none. */
	private Object idCard(Request req) throws Router.ApiException {
		JsonObject card = store.find("idCards", "userId", Store.str(req.user(), "userId"));
		JsonObject answer = new JsonObject();
		if (card != null) {
			for (String key : CARD_KEYS) {
				answer.addProperty(key, Store.str(card, key));
			}
		}
		return answer;
	}

	/**
	 * Recognition of the two card photos. The stand-in reads no text from images: it answers every
	 * field, filled from what the user's record already holds, for the user to complete.
	 */
	private Object recogIdCard(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		if (req.images.size() < 2) {
			throw new Router.ApiException("请上传身份证正反面照片");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("realName", Store.str(user, "realName"));
		answer.addProperty("cardAddress", Store.str(user, "cardAddress"));
		answer.addProperty("cardNumber", "");
		answer.addProperty("cardStartDate", "");
		answer.addProperty("cardEndDate", "");
		String sex = Store.str(user, "sex");
		answer.addProperty("cardSex", "1".equals(sex) ? "1" : "2".equals(sex) ? "0" : "");
		return answer;
	}

	/** Keeps the card with its two photos; sex and birthday come from the 18-digit number. */
	private Object updateIdCard(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		String number = req.str("cardNumber").trim().toUpperCase();
		if (!number.matches("\\d{17}[\\dX]")) {
			throw new Router.ApiException("请填写正确的身份证号码");
		}
		String start = req.str("cardStartDateStr").replaceAll("\\D", "");
		String end = req.str("cardEndDateStr").replaceAll("\\D", "");
		if (start.length() != 8 || end.length() != 8 || start.compareTo(end) >= 0) {
			throw new Router.ApiException("请填写正确有效期");
		}
		String front = saveImage(req, 0);
		String back = saveImage(req, 1);
		String userId = Store.str(user, "userId");
		JsonObject card = store.find("idCards", "userId", userId);
		if (card == null) {
			card = new JsonObject();
			card.addProperty("userId", userId);
			store.table("idCards").add(card);
		}
		card.addProperty("realName", req.str("realName"));
		card.addProperty("cardNumber", number);
		card.addProperty("cardAddress", req.str("cardAddress"));
		card.addProperty("cardSex", (number.charAt(16) - '0') % 2 == 1 ? "1" : "2");
		card.addProperty("cardStartDate", start);
		card.addProperty("cardEndDate", end);
		card.addProperty("cardImgUrl", front);
		card.addProperty("cardSideImgUrl", back);
		user.addProperty("realName", req.str("realName"));
		user.addProperty("cardAddress", req.str("cardAddress"));
		user.addProperty("sex", Store.str(card, "cardSex"));
		user.addProperty("birthday", number.substring(6, 14));
		user.addProperty("cardStatus", "1");
		req.msg = "认证成功";
		return idCard(req);
	}

	// ---- collections and follows (added and cancelled on the detail pages)

	/** The user's collected courses. */
	private Object collections(Request req) throws Router.ApiException {
		JsonArray list = new JsonArray();
		for (JsonObject row : store.filter("collections", "userId", Store.str(req.user(), "userId"))) {
			JsonObject course = store.find("courses", "courseId", Store.str(row, "courseId"));
			if (course != null) {
				JsonObject item = new JsonObject();
				item.addProperty("courseId", Store.str(course, "courseId"));
				item.addProperty("courseName", Store.str(course, "courseName"));
				item.addProperty("courseImgUrl", Store.str(course, "img"));
				item.addProperty("coursePrice", Store.str(course, "price"));
				item.addProperty("courseSalePrice", Store.str(course, "salePrice"));
				list.add(item);
			}
		}
		return list;
	}

	/** The teachers (toType 2) or venders (3) the user follows. */
	private Object attentions(Request req) throws Router.ApiException {
		String toType = req.str("toType");
		JsonArray list = new JsonArray();
		for (JsonObject row : store.filter("attentions", "userId", Store.str(req.user(), "userId"))) {
			if (!toType.equals(Store.str(row, "toType"))) {
				continue;
			}
			String id = Store.str(row, "toAttentionId");
			JsonObject item = new JsonObject();
			String name;
			String logo;
			String praise;
			String courseKey;
			if ("3".equals(toType)) {
				JsonObject vender = store.find("vendors", "venderId", id);
				if (vender == null) {
					continue;
				}
				name = Store.str(vender, "venderName");
				logo = Store.str(vender, "venderLogo");
				praise = Store.str(vender, "highPraise");
				courseKey = "venderId";
			} else {
				JsonObject teacher = store.find("teachers", "teacherId", id);
				if (teacher == null) {
					continue;
				}
				name = Store.str(store.find("users", "userId", Store.str(teacher, "userId")), "nickName");
				logo = Store.str(teacher, "teacherHead");
				praise = Store.str(teacher, "highPraise");
				courseKey = "teacherId";
			}
			Set<String> students = new HashSet<>();
			for (JsonObject course : store.filter("courses", courseKey, id)) {
				for (JsonObject e : store.filter("enrollments", "courseId", Store.str(course, "courseId"))) {
					students.add(Store.str(e, "userId"));
				}
			}
			item.addProperty("toAttenId", id);
			item.addProperty("toNiceName", name);
			item.addProperty("toLegalUrl", logo);
			item.addProperty("leageUrl", logo);
			item.addProperty("toHighPraise", praise);
			item.addProperty("toStudentCount", String.valueOf(students.size()));
			list.add(item);
		}
		return list;
	}

	// ---- taste

	/** The top categories with their children; status 1 marks the children the user chose. */
	private Object tasteCategories(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonObject top : store.filter("categories", "parentId", "")) {
			JsonObject item = new JsonObject();
			item.addProperty("categoryId", Store.str(top, "categoryId"));
			item.addProperty("categoryName", Store.str(top, "categoryName"));
			item.addProperty("status", 0);
			JsonArray children = new JsonArray();
			for (JsonObject child : store.filter("categories", "parentId", Store.str(top, "categoryId"))) {
				JsonObject c = new JsonObject();
				String id = Store.str(child, "categoryId");
				c.addProperty("categoryId", id);
				c.addProperty("categoryName", Store.str(child, "categoryName"));
				c.addProperty("status", taste(userId, id) == null ? 0 : 1);
				c.add("childCategory", new JsonArray());
				children.add(c);
			}
			item.add("childCategory", children);
			list.add(item);
		}
		return list;
	}

	private JsonObject taste(String userId, String categoryId) {
		for (JsonObject row : store.filter("tastes", "userId", userId)) {
			if (categoryId.equals(Store.str(row, "categoryId"))) {
				return row;
			}
		}
		return null;
	}

	/** Replaces the user's taste with the "id-name,..." list (none sent: no taste). */
	private Object updateTaste(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		store.table("tastes").asList().removeIf(e -> userId.equals(Store.str(e.getAsJsonObject(), "userId")));
		for (String pair : req.str("addTasteCateIds").split(",")) {
			String id = pair.split("-", 2)[0].trim();
			if (store.find("categories", "categoryId", id) != null && taste(userId, id) == null) {
				JsonObject row = new JsonObject();
				row.addProperty("userId", userId);
				row.addProperty("categoryId", id);
				store.table("tastes").add(row);
			}
		}
		req.msg = "保存成功";
		return "";
	}

	// ---- messages

	/** The user's notices that are not deleted, newest first; "" when there are none. */
	private Object notices(Request req) throws Router.ApiException {
		JsonArray list = new JsonArray();
		List<JsonObject> rows = store.filter("notices", "userId", Store.str(req.user(), "userId"));
		rows.sort((a, b) -> Store.str(b, "createDate").compareTo(Store.str(a, "createDate")));
		for (JsonObject row : rows) {
			if (!"-1".equals(Store.str(row, "noticeStatus"))) {
				JsonObject item = row.deepCopy();
				item.remove("userId");
				item.addProperty("noticeStatus", row.get("noticeStatus").getAsInt());
				list.add(item);
			}
		}
		return list.size() == 0 ? "" : list;
	}

	/** noticeStatus 2 marks it read, -1 deletes it. */
	private Object updateNotice(Request req) throws Router.ApiException {
		String userId = Store.str(req.user(), "userId");
		JsonObject notice = store.find("notices", "noticeId", req.str("noticeId"));
		if (notice == null || !userId.equals(Store.str(notice, "userId"))) {
			throw new Router.ApiException("消息不存在");
		}
		String status = req.str("noticeStatus");
		if (!"2".equals(status) && !"-1".equals(status)) {
			throw new Router.ApiException("状态错误");
		}
		notice.addProperty("noticeStatus", status);
		req.msg = "-1".equals(status) ? "删除成功" : "操作成功";
		return "";
	}

	// ---- feedback

	private Object complain(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		if (req.str("content").trim().isEmpty()) {
			throw new Router.ApiException("请输入您的评论建议");
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", store.newId("cp"));
		row.addProperty("userId", Store.str(user, "userId"));
		row.addProperty("content", req.str("content"));
		row.addProperty("qq", req.str("complainManQq"));
		row.addProperty("wechat", req.str("complainManWechat"));
		JsonArray images = new JsonArray();
		for (int i = 0; i < req.images.size(); i++) {
			images.add(saveImage(req, i));
		}
		row.add("images", images);
		row.addProperty("createDate", store.now());
		store.table("complains").add(row);
		req.msg = "提交成功";
		return "";
	}

	/** The user's posts, newest first, with the author's name and avatar. */
	private Object complains(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject info = AccountApi.userInfo(store, user);
		JsonArray list = new JsonArray();
		List<JsonObject> rows = store.filter("complains", "userId", Store.str(user, "userId"));
		rows.sort((a, b) -> Store.str(b, "createDate").compareTo(Store.str(a, "createDate")));
		for (JsonObject row : rows) {
			JsonObject item = new JsonObject();
			item.addProperty("nickName", Store.str(info, "nickName"));
			item.addProperty("legalImg", Store.str(info, "userLogoUrl"));
			item.addProperty("content", Store.str(row, "content"));
			item.addProperty("createDate", Store.str(row, "createDate"));
			item.add("images", row.get("images").deepCopy());
			list.add(item);
		}
		return list;
	}
}
