/*
 * Stand-in for the Hyphenate chat SDK's EMConversation: one user's messages with another user or
 * in a chat room, in the order they came, with which of them are still unread.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMConversation {

	/**
	 * The app names no type (it passes null), so none is listed.
	 */
	public enum EMConversationType {
	}

	private final List<EMMessage> mMessages = new ArrayList<>();
	private final Set<String> mUnread = new HashSet<>();

	synchronized void add(EMMessage message, boolean unread) {
		mMessages.add(message);
		if (unread) {
			mUnread.add(message.getMsgId());
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<>(mMessages);
	}

	public synchronized int getAllMsgCount() {
		return mMessages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return mUnread.size();
	}

	public synchronized void markAllMessagesAsRead() {
		mUnread.clear();
	}

	public synchronized void markMessageAsRead(String msgId) {
		mUnread.remove(msgId);
	}

	/**
	 * Up to pageSize messages before the one with startMsgId. The service keeps every message in
	 * memory, so they are read from there.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = 0;
		while (end < mMessages.size() && !mMessages.get(end).getMsgId().equals(startMsgId)) {
			end++;
		}
		return new ArrayList<>(mMessages.subList(Math.max(0, end - pageSize), end));
	}
}
