/*
 * Covers the profile actions of an account: binding a phone, setting a trade password, binding and
 * signing in through WeChat, and setting a referrer. Most tests log in as u1 first, drive one
 * screen and then read the user record back from server.store through user(). WECHAT_LOGIN and
 * RESP are static fields in AppContext, so state set by one test survives into later tests; the
 * @After hook resets WECHAT_LOGIN.
 */
package com.sydara.app.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.AccountOtherActivity;
import com.sydara.app.client.activity.BindingPhoneActivity;
import com.sydara.app.client.activity.TuiJianActivity;
import com.sydara.app.client.activity.UpdateTransactionActivity;
import com.sydara.app.client.activity.WechatBindingPhoneActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.backend.Store;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends AccountTestCase {

	@After
	public void clearWechatLogin() {
		// The bind flow sets this static flag. Resetting it keeps the next test's wait on it
		// meaningful.
		AppContext.WECHAT_LOGIN = false;
	}

	/**
	 * Reads the record from the store on every call, so assertions see the changes the screens
	 * sent.
	 */
	private JsonObject user(String userId) {
		return server.store.find("users", "userId", userId);
	}

	@Test
	public void bindPhoneRefusesATakenPhoneThenBindsTheNewOne() throws Exception {
		login("13800000001");
		BindingPhoneActivity screen = start(BindingPhoneActivity.class, new Intent());
		type(screen, R.id.phone, "13800000002");
		screen.findViewById(R.id.get_code).performClick();
		// The code request checks the phone first; a phone that is already bound gets the toast.
		waitForToast("该手机号已被绑定");

		type(screen, R.id.phone, "13900000004");
		type(screen, R.id.code, smsCode("13900000004", screen.findViewById(R.id.get_code)));
		screen.findViewById(R.id.btn).performClick();
		waitForToast("绑定成功");
		// The new phone replaces u1's phone in the store and the app's saved login phone. The
		// saved token must still match u1's.
		assertEquals("13900000004", Store.str(user("u1"), "phoneNumber"));
		assertEquals(Store.str(user("u1"), "token"), SharePreferencesUtil.getToken(screen));
		assertEquals("13900000004", SharePreferencesUtil.getLoginPhone(screen));
	}

	@Test
	public void tradePasswordIsSetWithACodeToTheLoginPhone() throws Exception {
		login("13800000001");
		// No phone is typed here, because the code goes to the logged-in phone 13800000001, which
		// smsCode waits for.
		UpdateTransactionActivity screen = start(UpdateTransactionActivity.class, new Intent().putExtra("INTENT_TYPE", 1));
		type(screen, R.id.et_code, smsCode("13800000001", screen.findViewById(R.id.resend_msg)));
		type(screen, R.id.pass1, "135790");
		type(screen, R.id.pass2, "135790");
		screen.findViewById(R.id.btn).performClick();
		waitFor("the trade password", screen::isFinishing);
		assertEquals("135790", Store.str(user("u1"), "payPassword"));
		// Saving the trade password must also set payStatus to 1 in the cached user info.
		assertEquals("1", SharePreferencesUtil.getUserInfo(screen).getPayStatus());
	}

	@Test
	public void wechatAnswerBindsTheAccount() throws Exception {
		login("13800000001");
		// Built with a controller rather than start, so the same instance can be paused and
		// resumed later.
		ActivityController<AccountOtherActivity> controller = Robolectric.buildActivity(AccountOtherActivity.class, new Intent()).setup();
		AccountOtherActivity screen = controller.get();
		// The click is made only after a listener is attached, which happens once the profile has
		// loaded.
		waitFor("the profile", () -> screen.findViewById(R.id.view_wechat).hasOnClickListeners());
		screen.findViewById(R.id.view_wechat).performClick();
		waitFor("the sign-in request", () -> AppContext.WECHAT_LOGIN);
		// WeChat answers with the user's authorisation, as WXEntryActivity receives it
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "auth-1";
		// The screen picks up the SendAuth response from AppContext.RESP; pausing and resuming the
		// same instance makes it read the response.
		AppContext.RESP = resp;
		controller.pause().resume();
		waitForToast("微信绑定成功");
		// The stored openId is derived from the auth code: auth-1 becomes wx-auth-1.
		assertEquals("wx-auth-1", Store.str(user("u1"), "openId"));

		// A fresh instance shows that the bound label comes from the reloaded profile, not from
		// the first screen.
		AccountOtherActivity again = start(AccountOtherActivity.class, new Intent());
		waitFor("the bound state", () -> "微信已绑定".equals(((TextView) again.findViewById(R.id.wechat)).getText().toString()));
	}

	@Test
	public void wechatSignInBindsAPhoneAndLogsIn() throws Exception {
		// INTENT_ID carries the WeChat profile as a JSON string, and its unionId is what ends up
		// on the user.
		Intent intent = new Intent().putExtra("INTENT_ID",
				"{\"openId\":\"open-1\",\"nickName\":\"微信用户\",\"unionId\":\"union-1\",\"headImgUrl\":\"\"}");
		WechatBindingPhoneActivity screen = start(WechatBindingPhoneActivity.class, intent);
		type(screen, R.id.phone, "13800000001");
		type(screen, R.id.code, smsCode("13800000001", screen.findViewById(R.id.get_code)));
		screen.findViewById(R.id.btn).performClick();
		waitFor("the login", screen::isFinishing);
		// The typed phone is u1's, so the WeChat identity is attached to that existing account.
		assertEquals("union-1", Store.str(user("u1"), "unionId"));
		assertEquals(Store.str(user("u1"), "token"), SharePreferencesUtil.getToken(screen));
		assertEquals(1, AppContext.isUserLogin);
	}

	@Test
	public void referrerIsKeptOnce() throws Exception {
		login("13800000001");
		TuiJianActivity screen = start(TuiJianActivity.class, new Intent());
		type(screen, R.id.et_phone, "13800000002");
		screen.findViewById(R.id.btn).performClick();
		waitFor("the referrer", screen::isFinishing);
		assertEquals("u2", Store.str(user("u1"), "refereeUserId"));

		screen = start(TuiJianActivity.class, new Intent());
		type(screen, R.id.et_phone, "13800000003");
		screen.findViewById(R.id.btn).performClick();
		// Only one referrer is kept: the second submission is refused with a toast and the screen
		// stays open.
		waitForToast("已提交过推荐人");
		assertFalse(screen.isFinishing());
	}
}
