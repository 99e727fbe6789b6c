/*
 * Backend stand-in (see BackendServer): account endpoints (user/..., saoma/...): verification
 * codes, SMS login, registration, WeChat QR login with the stand-in's scan, profiles, login and
 * trade passwords, phone and WeChat binding, referrer.
 */
package com.sydara.backend;

import com.google.gson.JsonObject;

import java.util.UUID;

public class AccountApi {
	/** How long a login QR code waits for its scan. */
	private static final long QR_LIFE = 5 * 60 * 1000L;

	private final Store store;

	public AccountApi(Router router) {
		store = router.store;
		router.add("user/getVerificationCode.html", this::getVerificationCode);
		router.add("user/phoneLogin.html", this::phoneLogin);
		router.add("user/signIn.html", this::signIn);
		router.add("user/getUserInfo.html", this::getUserInfo);
		router.add("saoma/weChatQrcode.html", this::weChatQrcode);
		router.add("saoma/weChatQrCodeLogin.html", this::weChatQrCodeLogin);
		router.add("stand-in/scan", this::scan);
		router.add("user/updateUserPassword.html", this::updateUserPassword);
		router.add("user/setPayPassword.html", this::setPayPassword);
		router.add("user/setUserPhone.html", this::setUserPhone);
		router.add("user/bindWechat.html", this::bindWechat);
		router.add("user/wechatBindPhone.html", this::wechatBindPhone);
		router.add("user/updateUseReferee.html", this::updateUseReferee);
	}

	/** type 1 register or WeChat bind, 2 SMS login, 3 reset password, 4 pay password, 8 change phone. */
	private Object getVerificationCode(Request req) throws Router.ApiException {
		String phone = req.str("phoneNumber");
		if (!phone.matches("1\\d{10}")) {
			throw new Router.ApiException("请输入正确的手机号");
		}
		JsonObject user = store.find("users", "phoneNumber", phone);
		switch (req.num("type", 0)) {
			case 1:
			case 2:
				break;
			case 3:
				if (user == null) {
					throw new Router.ApiException("该手机号未注册");
				}
				break;
			case 4:
				req.user();
				break;
			case 8:
				req.user();
				if (user != null) {
					throw new Router.ApiException("该手机号已被绑定");
				}
				break;
			default:
				throw new Router.ApiException("验证码类型错误");
		}
		store.sendCode(phone, req.str("type"));
		req.msg = "验证码已发送";
		return "";
	}

	/** SMS login; an unknown phone gets a new account without a password (passwordStatus 0). */
	private Object phoneLogin(Request req) throws Router.ApiException {
		String phone = req.str("phoneNumber");
		store.checkCode(phone, req.str("codeType"), req.str("code"));
		JsonObject user = store.find("users", "phoneNumber", phone);
		if (user == null) {
			user = newUser(phone);
		}
		req.msg = "登录成功";
		return loginInfo(user);
	}

	private Object signIn(Request req) throws Router.ApiException {
		String phone = req.str("phoneNumber");
		JsonObject user = store.find("users", "phoneNumber", phone);
		if (user != null && !Store.str(user, "password").isEmpty()) {
			throw new Router.ApiException("该手机号已注册,请直接登录");
		}
		JsonObject referee = null;
		if (!req.str("referee").isEmpty()) {
			referee = store.find("users", "phoneNumber", req.str("referee"));
			if (referee == null) {
				throw new Router.ApiException("推荐人不存在");
			}
		}
		store.checkCode(phone, req.str("codeType"), req.str("code"));
		if (user == null) {
			user = newUser(phone);
		}
		user.addProperty("password", req.str("password"));
		if (referee != null) {
			user.addProperty("refereeUserId", Store.str(referee, "userId"));
		}
		req.msg = "注册成功";
		return loginInfo(user);
	}

	/** The profile of id (the caller's own when absent); needs a login. */
	private Object getUserInfo(Request req) throws Router.ApiException {
		JsonObject me = req.user();
		String id = req.str("id");
		JsonObject user = id.isEmpty() ? me : store.find("users", "userId", id);
		if (user == null) {
			throw new Router.ApiException("用户不存在");
		}
		JsonObject info = userInfo(store, user);
		if (user != me) {
			info.addProperty("token", "");
		}
		return info;
	}

	/** type 1: a login QR code waiting for its scan; 2 bundle, 3 course: a share link. */
	private Object weChatQrcode(Request req) {
		JsonObject answer = new JsonObject();
		if (req.num("type", 0) == 1) {
			String sceneStr = UUID.randomUUID().toString().replace("-", "");
			JsonObject qr = new JsonObject();
			qr.addProperty("ticket", UUID.randomUUID().toString().replace("-", ""));
			qr.addProperty("userId", "");
			qr.addProperty("created", System.currentTimeMillis());
			store.qrLogins.put(sceneStr, qr);
			answer.addProperty("url", Store.BASE_URL + "stand-in/scan?sceneStr=" + sceneStr);
			answer.addProperty("ticket", Store.str(qr, "ticket"));
			answer.addProperty("token", sceneStr);
		} else {
			answer.addProperty("url", "https://app.example/share.html?type=" + req.str("type")
					+ "&id=" + req.str("sceneStr") + "&referee=" + req.str("loginUnionId"));
		}
		return answer;
	}

	/** Polled by the app: logs in the user who scanned the code, once. */
	private Object weChatQrCodeLogin(Request req) throws Router.ApiException {
		JsonObject qr = store.qrLogins.get(req.str("sceneStr"));
		if (qr == null || !Store.str(qr, "ticket").equals(req.str("ticket"))
				|| qr.get("created").getAsLong() + QR_LIFE < System.currentTimeMillis()) {
			throw new Router.ApiException(2, "二维码已失效");
		}
		JsonObject user = store.find("users", "userId", Store.str(qr, "userId"));
		if (user == null) {
			throw new Router.ApiException(3, "等待扫码");
		}
		store.qrLogins.remove(req.str("sceneStr"));
		req.msg = "登录成功";
		return loginInfo(user);
	}

	/** The phone's part of a QR login: POST /stand-in/scan?sceneStr=...&phone=... (a new phone gets an account). */
	private Object scan(Request req) throws Router.ApiException {
		JsonObject qr = store.qrLogins.get(req.str("sceneStr"));
		if (qr == null) {
			throw new Router.ApiException(2, "二维码已失效");
		}
		String phone = req.str("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Router.ApiException("请输入正确的手机号");
		}
		JsonObject user = store.find("users", "phoneNumber", phone);
		if (user == null) {
			user = newUser(phone);
		}
		qr.addProperty("userId", Store.str(user, "userId"));
		req.msg = "已扫码";
		return "";
	}

	/** The login password, with a type 3 code sent to the user's phone; answers a new session. */
	private Object updateUserPassword(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		store.checkCode(Store.str(user, "phoneNumber"), req.str("codeType"), req.str("code"));
		user.addProperty("password", req.str("password"));
		req.msg = "密码设置成功";
		return loginInfo(user);
	}

	/** The trade password, with a type 4 code sent to the user's phone. */
	private Object setPayPassword(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		if (!req.str("password").matches("\\d{6}")) {
			throw new Router.ApiException("交易密码为6位数字");
		}
		store.checkCode(Store.str(user, "phoneNumber"), req.str("codeType"), req.str("code"));
		user.addProperty("payPassword", req.str("password"));
		req.msg = "交易密码设置成功";
		return "";
	}

	/** Binds a new phone to the user, with a type 8 code sent to that phone; answers a new session. */
	private Object setUserPhone(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		String phone = req.str("newPhoneNumber");
		if (store.find("users", "phoneNumber", phone) != null) {
			throw new Router.ApiException("该手机号已被绑定");
		}
		store.checkCode(phone, req.str("codeType"), req.str("code"));
		user.addProperty("phoneNumber", phone);
		req.msg = "绑定成功";
		return loginInfo(user);
	}

	/** Binds the WeChat account that authorised weiXinCode (the stand-in cannot ask WeChat for its openId). */
	private Object bindWechat(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		String code = req.str("weiXinCode");
		if (code.isEmpty()) {
			throw new Router.ApiException("微信授权失败");
		}
		user.addProperty("openId", "wx-" + code);
		req.msg = "微信绑定成功";
		return "";
	}

	/** A WeChat sign-in's phone: the phone's account (new when unknown) takes the WeChat identity. */
	private Object wechatBindPhone(Request req) throws Router.ApiException {
		String phone = req.str("phoneNumber");
		JsonObject user = store.find("users", "phoneNumber", phone);
		if (user != null && !Store.str(user, "unionId").isEmpty() && !Store.str(user, "unionId").equals(req.str("unionId"))) {
			throw new Router.ApiException("该手机号已绑定其他微信");
		}
		store.checkCode(phone, req.str("codeType"), req.str("code"));
		if (user == null) {
			user = newUser(phone);
			user.addProperty("nickName", req.str("nickName"));
			user.addProperty("userLogoUrl", req.str("legalUrl"));
		}
		user.addProperty("openId", req.str("openId"));
		user.addProperty("unionId", req.str("unionId"));
		req.msg = "绑定成功";
		return loginInfo(user);
	}

	/** Sets the user's referrer, once; answers the caller's token. */
	private Object updateUseReferee(Request req) throws Router.ApiException {
		JsonObject user = req.user();
		JsonObject referee = store.find("users", "phoneNumber", req.str("referee"));
		if (referee == null) {
			throw new Router.ApiException("推荐人不存在");
		}
		if (referee == user) {
			throw new Router.ApiException("推荐人不能是自己");
		}
		if (!Store.str(user, "refereeUserId").isEmpty()) {
			throw new Router.ApiException("已提交过推荐人");
		}
		user.addProperty("refereeUserId", Store.str(referee, "userId"));
		req.msg = "提交成功";
		JsonObject answer = new JsonObject();
		answer.addProperty("token", req.str("token"));
		return answer;
	}

	private JsonObject newUser(String phone) {
		JsonObject user = new JsonObject();
		user.addProperty("userId", store.newId("u"));
		user.addProperty("phoneNumber", phone);
		user.addProperty("nickName", "用户" + phone.substring(phone.length() - 4));
		user.addProperty("createDate", store.now());
		store.table("users").add(user);
		return user;
	}

	/** A new session for the user: the profile with its new token and passwordStatus. */
	private JsonObject loginInfo(JsonObject user) {
		store.login(user);
		JsonObject info = userInfo(store, user);
		info.addProperty("passwordStatus", Store.str(user, "password").isEmpty() ? 0 : 1);
		return info;
	}

	/** The UserInfo fields of a user, every one present, counts computed from the store. */
	public static JsonObject userInfo(Store store, JsonObject user) {
		String userId = Store.str(user, "userId");
		JsonObject teacher = store.find("teachers", "userId", userId);
		JsonObject vender = store.find("vendors", "ownerUserId", userId);
		JsonObject info = new JsonObject();
		for (String key : new String[]{"userId", "phoneNumber", "nickName", "sex", "birthday", "realName",
				"cardStatus", "cardAddress", "openId", "unionId", "thirdPayAccount", "accBalance", "token"}) {
			info.addProperty(key, Store.str(user, key));
		}
		String logo = Store.str(user, "userLogoUrl");
		if (logo.isEmpty()) {
			logo = Store.BASE_URL + "media/cover.png";
		}
		for (String key : new String[]{"userLogoUrl", "legalUrl", "leageUrl", "leaglUrl"}) {
			info.addProperty(key, logo);
		}
		info.addProperty("userName", Store.str(user, "nickName"));
		info.addProperty("phoneName", Store.str(user, "phoneNumber"));
		info.addProperty("referralId", Store.str(user, "refereeUserId"));
		info.addProperty("payStatus", Store.str(user, "payPassword").isEmpty() ? "0" : "1");
		// the app reads openId as the binding state: "1" bound
		String openId = Store.str(user, "openId");
		info.addProperty("openId", openId.isEmpty() || openId.equals("0") ? "0" : "1");
		if (Store.str(user, "cardStatus").isEmpty()) {
			info.addProperty("cardStatus", "0");
		}
		if (Store.str(user, "accBalance").isEmpty()) {
			info.addProperty("accBalance", "0.00");
		}
		info.addProperty("agentStatus", user.has("agentStatus") ? user.get("agentStatus").getAsInt() : 0);
		info.addProperty("attenStatus", "0");
		info.addProperty("type", teacher != null ? "2" : "1");
		info.addProperty("teacherId", Store.str(teacher, "teacherId"));
		info.addProperty("teacherDesc", Store.str(teacher, "teacherDesc"));
		info.addProperty("teacherHead", Store.str(teacher, "teacherHead"));
		info.addProperty("remark", Store.str(teacher, "remark"));
		info.addProperty("highPraise", Store.str(teacher != null ? teacher : vender, "highPraise"));
		info.addProperty("venderId", Store.str(vender, "venderId"));
		info.addProperty("venderName", Store.str(vender, "venderName"));
		info.addProperty("venderLogo", Store.str(vender, "venderLogo"));
		info.addProperty("venderDesc", Store.str(vender, "venderDesc"));
		int courses = 0;
		int students = 0;
		if (teacher != null) {
			for (JsonObject course : store.filter("courses", "teacherId", Store.str(teacher, "teacherId"))) {
				courses++;
				students += store.filter("enrollments", "courseId", Store.str(course, "courseId")).size();
			}
		}
		info.addProperty("courseNum", courses);
		info.addProperty("stuNum", students);
		info.addProperty("courseCount", String.valueOf(courses));
		info.addProperty("studentCount", String.valueOf(students));
		info.addProperty("collectionCount", store.filter("collections", "userId", userId).size());
		info.addProperty("attentCount", store.filter("attentions", "userId", userId).size());
		info.addProperty("orderInfoCount", store.filter("orders", "buyerUserId", userId).size());
		int coupons = 0;
		for (JsonObject coupon : store.filter("userCoupons", "userId", userId)) {
			if (!"1".equals(Store.str(coupon, "used"))) {
				coupons++;
			}
		}
		info.addProperty("userMarketCount", coupons);
		return info;
	}
}
