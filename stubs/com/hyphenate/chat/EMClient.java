/*
 * Stand-in for the Hyphenate chat SDK's EMClient: the chat service client, with the service
 * itself run inside the app's process (its managers keep users' conversations, chat rooms and
 * groups). init starts it afresh, as the app's process starts. The chat rooms are opened by the
 * service's operator, not by the app: here they are the room ids that the setting
 * hyphenate.chatrooms lists (a system property, comma-separated).
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {

	/**
	 * The error a call of a logged-out user gets; the live rooms retry their join on it.
	 */
	static final int USER_NOT_LOGIN = 201;

	private static EMClient sInstance;

	private volatile String mCurrentUser;
	private EMChatManager mChatManager;
	private EMChatRoomManager mChatRoomManager;
	private EMGroupManager mGroupManager;

	private EMClient() {
		start();
	}

	public static synchronized EMClient getInstance() {
		if (sInstance == null) {
			sInstance = new EMClient();
		}
		return sInstance;
	}

	public void init(Context context, EMOptions options) {
		start();
	}

	private synchronized void start() {
		mCurrentUser = null;
		mChatManager = new EMChatManager(this);
		mChatRoomManager = new EMChatRoomManager(this, System.getProperty("hyphenate.chatrooms", ""));
		mGroupManager = new EMGroupManager(this);
	}

	public void setDebugMode(boolean debugMode) {
	}

	/**
	 * Logs the user in and answers on the calling thread.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		mCurrentUser = userName;
		callback.onSuccess();
	}

	/**
	 * Leaves the user's chat rooms and logs out; answers on the calling thread.
	 */
	public void logout(boolean unbindToken, EMCallBack callback) {
		String user;
		synchronized (this) {
			user = mCurrentUser;
			mCurrentUser = null;
		}
		if (user != null) {
			mChatRoomManager.leaveAll(user);
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	public synchronized EMChatManager chatManager() {
		return mChatManager;
	}

	public synchronized EMChatRoomManager chatroomManager() {
		return mChatRoomManager;
	}

	public synchronized EMGroupManager groupManager() {
		return mGroupManager;
	}
}
