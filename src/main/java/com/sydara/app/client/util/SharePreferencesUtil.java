/*
 * Persists login session data, user and teacher profiles, app settings, search history and play
 * history in four private SharedPreferences files. Each file gets a static handle, opened lazily
 * by its own getter on first use and reused afterwards. Every save writes through commit(). The
 * string getters for the USER_INFO file turn a missing or empty value into null, while the two
 * history getters return "". CardInfo and UserInfo are rebuilt by parsing stored JSON strings with
 * JsonUtils. Each clear method wipes only one file, so logging out through deleteInfo keeps
 * settings and histories.
 */
package com.sydara.app.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydara.app.client.bean.CardInfo;
import com.sydara.app.client.bean.Constants;
import com.sydara.app.client.bean.UserInfo;

import dev.mirror.library.android.util.JsonUtils;

public class SharePreferencesUtil implements Constants{

	/**
	 * Opened from whichever Context first reaches getInstance and then reused for the life of the
	 * process, whatever Context later callers pass.
	 */
	private static SharedPreferences mSPreferences;

	/**
	 * Handle for the SHAREPREFERENCES_VERSION file, which holds the first-load, help-animation and
	 * no-WiFi flags, kept apart from the user data so deleteInfo leaves them intact.
	 */
	private static SharedPreferences mSPreferences2;

	private static SharedPreferences getInstance(Context context) {
		if (mSPreferences == null) {
			mSPreferences = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		}
		return mSPreferences;
	}

	public static void deleteInfo(Context context) {
		// Clears every key in USER_INFO, including the COURSE_BUY_TIP flag, which then reads back
		// as its default of true.
		getInstance(context).edit().clear().commit();
	}

	public static void saveLoginPhone(Context context, String phone) {
		// commit() writes to disk synchronously on the calling thread, and a later save to the
		// same key overwrites the previous value.
		getInstance(context).edit().putString("USER_INFO_PHONE", phone).commit();
	}

	public static String getLoginPhone(Context context) {
		mSPreferences = getInstance(context);
		// A stored empty string and an absent key both come back as null.
		return TextUtils.isEmpty(mSPreferences.getString("USER_INFO_PHONE", "")) ? null : mSPreferences.getString("USER_INFO_PHONE", "");
	}
	
	public static void saveCardInfo(Context context, String data) {
		getInstance(context).edit().putString("USER_CARD_INFO", data).commit();
	}

	public static CardInfo getCardInfo(Context context) {
		// Returns null when nothing is stored; otherwise the saved string is parsed as JSON into a
		// CardInfo.
		return TextUtils.isEmpty(getInstance(context).getString("USER_CARD_INFO", "")) ? null : JsonUtils.parse(
				getInstance(context).getString("USER_CARD_INFO", ""), CardInfo.class);
	}

	public static void saveLoginWechat(Context context, String info) {
		getInstance(context).edit().putString("USER_INFO_WECHAT", info).commit();
	}

	public static String getLoginWechat(Context context) {
		mSPreferences = getInstance(context);
		return TextUtils.isEmpty(mSPreferences.getString("USER_INFO_WECHAT", "")) ? null : mSPreferences.getString("USER_INFO_WECHAT",
				"");
	}

	public static void saveToken(Context context, String token) {
		getInstance(context).edit().putString("USER_TOKEN", token).commit();
	}

	public static String getToken(Context context) {
		mSPreferences = getInstance(context);
		return TextUtils.isEmpty(mSPreferences.getString("USER_TOKEN", "")) ? null : mSPreferences.getString("USER_TOKEN", "");
	}

	public static void savePayStatus(Context context, String payStatus) {
		getInstance(context).edit().putString("USER_PAY_STATUS", payStatus).commit();
	}

	public static String getPayStatus(Context context) {
		mSPreferences = getInstance(context);
		return TextUtils.isEmpty(mSPreferences.getString("USER_PAY_STATUS", "")) ? null : mSPreferences.getString("USER_PAY_STATUS", "");
	}

	public static void saveUserInfo(Context context, String info) {
		getInstance(context).edit().putString("USER_INFO_DETAILS", info).commit();
	}

	public static UserInfo getUserInfo(Context context) {
		return TextUtils.isEmpty(getInstance(context).getString("USER_INFO_DETAILS", "")) ? null : JsonUtils.parse(
				getInstance(context).getString("USER_INFO_DETAILS", ""), UserInfo.class);
	}

	public static void saveTeacherToken(Context context, String token) {
		getInstance(context).edit().putString("TEACHER_TOKEN", token).commit();
	}

	public static String getTeacherToken(Context context) {
		mSPreferences = getInstance(context);
		return TextUtils.isEmpty(mSPreferences.getString("TEACHER_TOKEN", "")) ? null : mSPreferences.getString("TEACHER_TOKEN", "");
	}
	
	public static void saveTipUp(Context context,boolean bool) {
		getInstance(context).edit().putBoolean("COURSE_BUY_TIP", bool).commit();
	}

	/**
	 * Defaults to true, so the tip counts as enabled until saveTipUp(false) is called, and again
	 * after deleteInfo.
	 */
	public static boolean getTipUp(Context context) {
		mSPreferences = getInstance(context);
		return  mSPreferences.getBoolean("COURSE_BUY_TIP", true) ;
	}
	
	public static void saveTeacherInfo(Context context, String info) {
		getInstance(context).edit().putString("TEACHER_INFO_DETAILS", info).commit();
	}

	/**
	 * Teacher details are parsed into the same UserInfo type as the user's own details but live
	 * under a separate key, so saving one never replaces the other.
	 */
	public static UserInfo getTeacherInfo(Context context) {
		return TextUtils.isEmpty(getInstance(context).getString("TEACHER_INFO_DETAILS", "")) ? null : JsonUtils.parse(
				getInstance(context).getString("TEACHER_INFO_DETAILS", ""), UserInfo.class);
	}

	private static SharedPreferences getInstance2(Context context) {
		if (mSPreferences2 == null) {
			mSPreferences2 = context.getSharedPreferences("SHAREPREFERENCES_VERSION", Context.MODE_PRIVATE);
		}
		return mSPreferences2;
	}

	/**
	 * Returns true while the IS_FIRST_LOAD key is missing or empty.
	 */
	public static boolean isFirstLoad(Context context) {
		boolean isFirstLoad = false;
		mSPreferences2 = getInstance2(context);
		if (TextUtils.isEmpty(mSPreferences2.getString("IS_FIRST_LOAD", ""))) {
			isFirstLoad = true;
		} else {
			mSPreferences2.edit().putString("APP_VERSION_NAME", "IS_FIRST_LOAD").commit();
		}
		return isFirstLoad;
	}
	
	/**
	 * On the first call with no SHOW_HELP_ANIM marker, stores "loaded" and returns false; every
	 * later call returns true while that marker remains.
	 */
	public static boolean isShowHelpAnim(Context context) {
		boolean isShowHelp = true;
		mSPreferences2 = getInstance2(context);
		if (!TextUtils.isEmpty(mSPreferences2.getString("SHOW_HELP_ANIM", ""))) {
			isShowHelp = true;
		} else {
			mSPreferences2.edit().putString("SHOW_HELP_ANIM", "loaded").commit();
			isShowHelp = false;
		}
		return isShowHelp;
	}
	
	public static void setAllowNoWifiDownload(Context context, boolean isAllow) {
		if (!isAllow) {
			getInstance2(context).edit().putString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_DOWNLOAD", "true").commit();
		} else {
			getInstance2(context).edit().putString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_DOWNLOAD", "false").commit();
		}
	}
	
	/**
	 * A missing value counts as allowed: "true" is written and true returned. A stored "false"
	 * returns false, and any other non-empty string returns true.
	 */
	public static boolean isAllowNoWifiDownload(Context context) {
		boolean isAllow = true;
		mSPreferences2 = getInstance2(context);
		if (!TextUtils.isEmpty(mSPreferences2.getString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_DOWNLOAD", ""))) {
			if(mSPreferences2.getString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_DOWNLOAD", "").equals("false")){
				isAllow = false;
			}
		} else {
			mSPreferences2.edit().putString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_DOWNLOAD", "true").commit();
		}
		return isAllow;
	}
	
	public static void setAllowNoWifiPlay(Context context, boolean isAllow) {
		if (!isAllow) {
			getInstance2(context).edit().putString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY", "true").commit();
		} else {
			getInstance2(context).edit().putString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY", "false").commit();
		}
	}
	
	/**
	 * Same rules as isAllowNoWifiDownload, under the play key: missing means allowed and is then
	 * stored as "true", and only "false" disallows.
	 */
	public static boolean isAllowNoWifiPlay(Context context) {
		boolean isAllow = true;
		mSPreferences2 = getInstance2(context);
		if (!TextUtils.isEmpty(mSPreferences2.getString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY", ""))) {
			if(mSPreferences2.getString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY", "").equals("false")){
				isAllow = false;
			}
		} else {
			mSPreferences2.edit().putString("SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY", "true").commit();
		}
		return isAllow;
	}

	/**
	 * Search history lives in its own file, so deleteSearchKey clears it without touching login
	 * data or settings.
	 */
	private static SharedPreferences mSPreferencesSearch;

	private static SharedPreferences getInstanceSearch(Context context) {
		if (mSPreferencesSearch == null) {
			mSPreferencesSearch = context.getSharedPreferences("SHAREPREFERENCES_SEARCH", Context.MODE_PRIVATE);
		}
		return mSPreferencesSearch;
	}

	public static void saveSearchHistory(Context context, String history) {
		// The whole history is one caller-formatted string, and each save replaces the previous
		// one entirely.
		getInstanceSearch(context).edit().putString("SEARCH_HISTORY_KEYS", history).commit();
	}

	public static String getSearchHistory(Context context) {
		// Returns "" rather than null when no history exists, unlike the USER_INFO string getters.
		return getInstanceSearch(context).getString("SEARCH_HISTORY_KEYS", "");
	}

	public static void deleteSearchKey(Context context) {
		getInstanceSearch(context).edit().clear().commit();
	}

	/**
	 * Play history has its own file for the same reason, so deletePlayHistory affects nothing
	 * else.
	 */
	private static SharedPreferences mSPreferencesPlayHistory;

	private static SharedPreferences getInstancePlayHistroy(Context context) {
		if (mSPreferencesPlayHistory == null) {
			mSPreferencesPlayHistory = context.getSharedPreferences("SHAREPREFERENCES_PLAY_HISTORY", Context.MODE_PRIVATE);
		}
		return mSPreferencesPlayHistory;
	}

	public static void savePlayHistory(Context context, String history) {
		getInstancePlayHistroy(context).edit().putString("PLAY_HISTORY_KEYS", history).commit();
	}

	public static String getPlayHistory(Context context) {
		return getInstancePlayHistroy(context).getString("PLAY_HISTORY_KEYS", "");
	}

	public static void deletePlayHistory(Context context) {
		getInstancePlayHistroy(context).edit().clear().commit();
	}
}
