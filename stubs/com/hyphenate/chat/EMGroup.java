/*
 * Stand-in for the Hyphenate chat SDK's EMGroup: a group as the in-process service keeps it.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class EMGroup {

	final String mGroupId;
	final int mMaxUsers;
	final EMGroupManager.EMGroupStyle mStyle;
	String mOwner;
	/**
	 * Every member, the owner included.
	 */
	final Set<String> mMembers = new LinkedHashSet<>();
	final Set<String> mAdmins = new HashSet<>();
	final Set<String> mBlockedBy = new HashSet<>();
	final Set<String> mApplicants = new LinkedHashSet<>();

	EMGroup(String groupId, String owner, int maxUsers, EMGroupManager.EMGroupStyle style) {
		mGroupId = groupId;
		mOwner = owner;
		mMaxUsers = maxUsers;
		mStyle = style;
		mMembers.add(owner);
	}
}
