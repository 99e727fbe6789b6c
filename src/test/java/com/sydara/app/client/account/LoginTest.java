/*
 * Drives the login and registration screens end to end under Robolectric, then reads the results
 * back from server.store and from the app's saved state. Each test starts a screen, types into its
 * fields and clicks the control that sends a request. It then waits for a toast or for the screen
 * to finish, and checks the saved token, the static AppContext login flag and the stored user
 * record. smsCode clicks the button that requests a code and reads the code back, so a code must
 * be requested before it can be typed. typeCode then spreads it over the four code boxes.
 */
package com.sydara.app.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.LoginAccountActivity;
import com.sydara.app.client.activity.LogonActivity;
import com.sydara.app.client.activity.UpdatePasswordActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class LoginTest extends AccountTestCase {

	@Test
	public void scanningTheQrCodeLogsANewPhoneIn() throws Exception {
		CodeLoginActivity screen = start(CodeLoginActivity.class, new Intent());
		ImageView qr = (ImageView) screen.findViewById(R.id.img_ewm);
		// Decoding needs a drawable, so the first code is read only after the image has one.
		waitFor("the QR code", () -> qr.getDrawable() != null);
		String first = decodeQr(qr);
		screen.findViewById(R.id.get_again_tv).performClick();
		// Comparing the decoded text, not the drawable, shows that the refresh produced a
		// different code.
		waitFor("a new QR code", () -> !first.equals(decodeQr(qr)));
		idle(1500);
		// After the idle period the screen must still be open: it keeps waiting until the code is
		// scanned.
		assertFalse("the poll waits for the scan", screen.isFinishing());

		// The decoded QR text is used as a URL. POSTing to it with a phone parameter acts as the
		// scan, and the open screen should then finish.
		HttpURLConnection scan = (HttpURLConnection) new URL(decodeQr(qr) + "&phone=13900000001").openConnection();
		scan.setRequestMethod("POST");
		assertEquals(200, scan.getResponseCode());
		waitFor("the login", screen::isFinishing);

		// The phone was unknown, so the scan created this user. Its token and userId must match
		// what the app saved.
		JsonObject user = server.store.find("users", "phoneNumber", "13900000001");
		assertEquals(Store.str(user, "token"), SharePreferencesUtil.getToken(screen));
		assertEquals(1, AppContext.isUserLogin);
		assertEquals(Store.str(user, "userId"), AppContext.getUserInfo().getUserId());
	}

	@Test
	public void smsLoginRefusesAWrongCodeThenLogsIn() throws Exception {
		LoginAccountActivity screen = start(LoginAccountActivity.class, new Intent());
		type(screen, R.id.et_phone, "13800000001");
		String code = smsCode("13800000001", screen.findViewById(R.id.btn_next));
		// Picks a code that cannot be the real one: if the real code is 0000 the wrong one is
		// 1111, otherwise it is 0000.
		String wrong = code.equals("0000") ? "1111" : "0000";
		typeCode(screen, wrong);
		waitForToast("验证码错误");
		assertFalse(screen.isFinishing());

		// The refused screen is closed and a fresh one started, so the retry begins with empty
		// boxes and a newly requested code.
		screen.finish();
		screen = start(LoginAccountActivity.class, new Intent());
		type(screen, R.id.et_phone, "13800000001");
		typeCode(screen, smsCode("13800000001", screen.findViewById(R.id.btn_next)));
		waitFor("the login", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Phone 13800000001 belongs to user u1, so u1's token is the one that must be saved.
		assertEquals(Store.str(server.store.find("users", "userId", "u1"), "token"), SharePreferencesUtil.getToken(screen));
		assertEquals("小明", AppContext.userInfo.getNickName());
	}

	@Test
	public void smsLoginOfANewPhoneGoesOnToSetAPassword() throws Exception {
		LoginAccountActivity login = start(LoginAccountActivity.class, new Intent());
		type(login, R.id.et_phone, "13900000002");
		typeCode(login, smsCode("13900000002", login.findViewById(R.id.btn_next)));
		waitFor("the login", login::isFinishing);
		// A login with an unknown phone still finishes, but the next started screen must be the
		// password screen.
		Intent next = nextStarted();
		assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());

		// The captured intent is started unchanged, so the password screen gets whatever extras
		// the login put in it.
		UpdatePasswordActivity screen = start(UpdatePasswordActivity.class, next);
		// The password screen requests its own SMS code to the same phone.
		type(screen, R.id.code, smsCode("13900000002", screen.findViewById(R.id.get_code)));
		type(screen, R.id.pass1, "abc123");
		screen.findViewById(R.id.btn).performClick();
		waitFor("the password", screen::isFinishing);
		JsonObject user = server.store.find("users", "phoneNumber", "13900000002");
		assertEquals("abc123", Store.str(user, "password"));
		assertEquals(Store.str(user, "token"), SharePreferencesUtil.getToken(screen));
		assertEquals(1, AppContext.isUserLogin);
	}

	@Test
	public void registerRefusesATakenPhoneThenCreatesTheAccount() throws Exception {
		LogonActivity screen = start(LogonActivity.class, new Intent());
		type(screen, R.id.et_phone, "13800000002");
		// The first attempt uses a registered phone and an arbitrary code, so the refusal must
		// come from the taken-phone check.
		type(screen, R.id.et_code, "1234");
		type(screen, R.id.et_pass, "abc123");
		// The referrer phone belongs to u1, which is why refereeUserId is expected to be u1 below.
		type(screen, R.id.tuijian_phone, "13800000001");
		screen.findViewById(R.id.tv_logon).performClick();
		waitForToast("该手机号已注册,请直接登录");

		// Only the phone and the code change; the password and referrer typed earlier stay in
		// their fields.
		type(screen, R.id.et_phone, "13900000003");
		type(screen, R.id.et_code, smsCode("13900000003", screen.findViewById(R.id.tv_code)));
		screen.findViewById(R.id.tv_logon).performClick();
		waitFor("the account", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JsonObject user = server.store.find("users", "phoneNumber", "13900000003");
		assertEquals("abc123", Store.str(user, "password"));
		assertEquals("u1", Store.str(user, "refereeUserId"));
		assertEquals(Store.str(user, "token"), SharePreferencesUtil.getToken(screen));
	}

	@Test
	public void registerRefusesABadPhoneAndAPasswordWithoutDigits() throws Exception {
		LogonActivity screen = start(LogonActivity.class, new Intent());
		// Seven digits is too short. The toast is read without waiting, so this check runs before
		// any request.
		type(screen, R.id.et_phone, "1380000");
		screen.findViewById(R.id.tv_code).performClick();
		assertEquals("请输入正确的手机号", shownToast());

		type(screen, R.id.et_phone, "13900000004");
		type(screen, R.id.et_code, "1234");
		type(screen, R.id.et_pass, "abcdef");
		type(screen, R.id.tuijian_phone, "13800000001");
		screen.findViewById(R.id.tv_logon).performClick();
		// A password with letters but no digits is refused before the account is created, so no
		// user exists for the phone.
		assertEquals("密码格式：必须包含字母和数字", shownToast());
		assertNull(server.store.find("users", "phoneNumber", "13900000004"));
	}

	/** The text of the screen's own toast view (ToastUtils). */
	private static String shownToast() {
		// The screens show a custom toast view, so the text is read from its tv_toast child and
		// not from ShadowToast's text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.shuyu.gsyvideoplayer.R.id.tv_toast)).getText().toString();
	}

	/** Types the code into the four boxes, one digit each, as the keyboard does. */
	private static void typeCode(Activity screen, String code) {
		// Each box takes one character: for example, 4821 puts 4, 8, 2 and 1 into et1 to et4. A
		// code shorter than four characters makes substring throw.
		int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
		for (int i = 0; i < 4; i++) {
			type(screen, boxes[i], code.substring(i, i + 1));
		}
	}
}
