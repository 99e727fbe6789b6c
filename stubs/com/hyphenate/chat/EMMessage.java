/*
 * Stand-in for the Hyphenate chat SDK's EMMessage: a message from the logged-in user to a user or
 * a chat room, with its body, attributes and send status callback.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum ChatType {
		Chat, ChatRoom
	}

	private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

	private final String mMsgId = String.valueOf(sNextId.incrementAndGet());
	private final Map<String, Object> mExt = new HashMap<>();
	private EMMessageBody mBody;
	String mFrom;
	String mTo;
	ChatType mChatType = ChatType.Chat;
	volatile EMCallBack mStatusCallback;

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage();
		message.mBody = new EMTextMessageBody(content);
		String user = EMClient.getInstance().getCurrentUser();
		message.mFrom = user == null ? "" : user;
		message.mTo = username;
		return message;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public void setAttribute(String attribute, String value) {
		mExt.put(attribute, value);
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		mStatusCallback = callback;
	}

	public EMMessageBody getBody() {
		return mBody;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public Map<String, Object> ext() {
		return mExt;
	}
}
