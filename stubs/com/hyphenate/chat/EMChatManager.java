/*
 * Stand-in for the Hyphenate chat SDK's EMChatManager: each user's conversations and the sending
 * of messages, run by the in-process service (see EMClient).
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private final EMClient mClient;
	/**
	 * Each user's conversations, by the other user's or the room's id.
	 */
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<>();
	private final CopyOnWriteArrayList<EMMessageListener> mListeners = new CopyOnWriteArrayList<>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	EMChatManager(EMClient client) {
		mClient = client;
	}

	public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		return conversation(mClient.getCurrentUser(), id, createIfNotExists);
	}

	private synchronized EMConversation conversation(String owner, String id, boolean create) {
		Map<String, EMConversation> conversations = mConversations.get(owner);
		if (conversations == null) {
			if (!create) {
				return null;
			}
			conversations = new HashMap<>();
			mConversations.put(owner, conversations);
		}
		EMConversation conversation = conversations.get(id);
		if (conversation == null && create) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/**
	 * Sends as the logged-in user. The service keeps the message in the sender's conversation
	 * and, for a user, unread in the receiver's; the status callback hears the result on a later
	 * main-loop pass, so a callback set right after sending still hears it. The registered
	 * listeners are the logged-in user's screens: they hear a message only if that user is not its
	 * sender, as the service delivers no message back to the one who sent it.
	 */
	public void sendMessage(final EMMessage message) {
		final String from = mClient.getCurrentUser();
		if (from != null) {
			message.mFrom = from;
			conversation(from, message.mTo, true).add(message, false);
			if (message.mChatType == EMMessage.ChatType.Chat && !from.equals(message.mTo)) {
				conversation(message.mTo, from, true).add(message, true);
			}
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				EMCallBack callback = message.mStatusCallback;
				if (from == null) {
					if (callback != null) {
						callback.onError(EMClient.USER_NOT_LOGIN, "User is not logged in");
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
				if (message.mFrom.equals(mClient.getCurrentUser())) {
					return;
				}
				List<EMMessage> messages = Collections.singletonList(message);
				for (EMMessageListener listener : mListeners) {
					listener.onMessageReceived(messages);
				}
			}
		});
	}

	public void addMessageListener(EMMessageListener listener) {
		mListeners.addIfAbsent(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		mListeners.remove(listener);
	}
}
