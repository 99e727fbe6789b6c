/*
 * Stand-in for the Hyphenate chat SDK's EMGroupManager: groups run by the in-process service
 * (see EMClient), as ChatUtli calls it: groups made, joined and left, members added, removed and
 * fetched a page at a time. Each call blocks and answers, or throws a HyphenateException when the
 * user is logged out or the group does not exist. The options are nested here as the app names
 * them.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	public enum EMGroupStyle {
		EMGroupStylePublicOpenJoin
	}

	public static class EMGroupOptions {
		public int maxUsers;
		public EMGroupStyle style;
	}

	private final EMClient mClient;
	private final Map<String, EMGroup> mGroups = new HashMap<>();
	private long mLastGroupId;

	EMGroupManager(EMClient client) {
		mClient = client;
	}

	public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
			throws HyphenateException {
		EMGroup group = new EMGroup(String.valueOf(++mLastGroupId));
		group.mMembers.add(user());
		add(group, allMembers);
		mGroups.put(group.mGroupId, group);
		return group;
	}

	public synchronized EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
		return group(groupId);
	}

	public synchronized EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
		return group(groupId);
	}

	public synchronized EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
		return group(groupId);
	}

	public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
		add(group(groupId), newmembers);
	}

	public synchronized void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
		add(group(groupId), beInvitedUsernames);
	}

	public synchronized void removeUserFromGroup(String groupId, String username) throws HyphenateException {
		group(groupId).mMembers.remove(username);
	}

	public synchronized void joinGroup(String groupId) throws HyphenateException {
		group(groupId).mMembers.add(user());
	}

	public synchronized void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
		group(groupId);
	}

	public synchronized void leaveGroup(String groupId) throws HyphenateException {
		group(groupId).mMembers.remove(user());
	}

	public synchronized void destroyGroup(String groupId) throws HyphenateException {
		mGroups.remove(group(groupId).mGroupId);
	}

	/**
	 * A page of the members, the maker included; the cursor is where the next page starts.
	 */
	public synchronized EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
		List<String> members = new ArrayList<>(group(groupId).mMembers);
		int from = cursor == null || cursor.isEmpty() ? 0 : Math.min(Integer.parseInt(cursor), members.size());
		int to = Math.min(from + pageSize, members.size());
		return new EMCursorResult<>(new ArrayList<>(members.subList(from, to)), String.valueOf(to));
	}

	public synchronized void blockGroupMessage(String groupId) throws HyphenateException {
		group(groupId);
	}

	public synchronized void unblockGroupMessage(String groupId) throws HyphenateException {
		group(groupId);
	}

	private String user() throws HyphenateException {
		String user = mClient.getCurrentUser();
		if (user == null) {
			throw new HyphenateException("User is not logged in");
		}
		return user;
	}

	private EMGroup group(String groupId) throws HyphenateException {
		EMGroup group = mGroups.get(groupId);
		if (group == null) {
			throw new HyphenateException("The group does not exist");
		}
		return group;
	}

	private static void add(EMGroup group, String[] users) {
		if (users != null) {
			group.mMembers.addAll(Arrays.asList(users));
		}
	}
}
