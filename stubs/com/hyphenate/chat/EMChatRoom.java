/*
 * Stand-in for the Hyphenate chat SDK's EMChatRoom: a chat room and the users in it.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class EMChatRoom {

	final String mId;
	final Set<String> mMembers = Collections.synchronizedSet(new LinkedHashSet<String>());

	EMChatRoom(String id) {
		mId = id;
	}

	public int getMemberCount() {
		return mMembers.size();
	}
}
