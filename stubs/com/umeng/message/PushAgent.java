/*
 * Stand-in for the Umeng push SDK's PushAgent. There is no push service here: the device token is
 * made and kept locally, aliases are kept in memory, and every call answers through its callback.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
	private static PushAgent sInstance;

	private final SharedPreferences mPrefs;
	private final Map<String, String> mAliases = new HashMap<String, String>();
	/**
	 * The handler that a click on a push notification is handed to.
	 */
	private UmengNotificationClickHandler mNotificationClickHandler;

	private PushAgent(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	// No notification is ever shown here, so the settings for showing them change nothing.
	public void setMuteDurationSeconds(int seconds) {
	}

	public void setDisplayNotificationNumber(int number) {
	}

	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
	}

	/** Registers this device: the token is made once and kept across restarts. */
	public void register(IUmengRegisterCallback callback) {
		String token = mPrefs.getString("device_token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			mPrefs.edit().putString("device_token", token).apply();
		}
		if (callback != null) {
			callback.onSuccess(token);
		}
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mNotificationClickHandler = handler;
	}

	/** Binds the alias to this device; an exclusive alias replaces any other alias of the same type. */
	public void addExclusiveAlias(String alias, String type, UTrack.ICallBack callBack) {
		boolean ok = alias != null && type != null;
		if (ok) {
			synchronized (mAliases) {
				mAliases.put(type, alias);
			}
		}
		if (callBack != null) {
			callBack.onMessage(ok, ok ? "alias added" : "alias or type is null");
		}
	}

	public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
		boolean ok;
		synchronized (mAliases) {
			ok = alias != null && alias.equals(mAliases.get(type));
			if (ok) {
				mAliases.remove(type);
			}
		}
		if (callBack != null) {
			callBack.onMessage(ok, ok ? "alias removed" : "alias not bound");
		}
	}
}
