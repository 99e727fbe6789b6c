package com.sydara.app.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sydara.app.client.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePreferencesUtilTest {

	@Test
	public void keepsTheLoginUntilItIsDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		SharePreferencesUtil.saveToken(context, "t-1");
		SharePreferencesUtil.saveLoginPhone(context, "13800000001");
		SharePreferencesUtil.saveUserInfo(context, "{\"id\":\"7\",\"nickName\":\"Ann\",\"token\":\"t-1\"}");

		UserInfo user = SharePreferencesUtil.getUserInfo(context);
		assertEquals("Ann", user.getNickName());
		assertEquals("t-1", SharePreferencesUtil.getToken(context));
		assertEquals("13800000001", SharePreferencesUtil.getLoginPhone(context));

		SharePreferencesUtil.deleteInfo(context);
		assertNull(SharePreferencesUtil.getUserInfo(context));
		assertNull(SharePreferencesUtil.getLoginPhone(context));
	}
}
