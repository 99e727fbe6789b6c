/*
 * Stand-in for the Hyphenate chat SDK's EMGroup: a group as the in-process service keeps it, its
 * id and its members.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMGroup {

	final String mGroupId;
	final Set<String> mMembers = new LinkedHashSet<>();

	EMGroup(String groupId) {
		mGroupId = groupId;
	}
}
