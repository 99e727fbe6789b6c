/*
 * Stand-in for the Hyphenate chat SDK's EMGroupManager: groups run by the in-process service
 * (see EMClient), with the owner, admin and member rules a group service keeps. Each call blocks
 * and answers, or throws a HyphenateException with the service's error. The options are nested
 * here as the app names them.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {

	private static final int GROUP_INVALID_ID = 600;
	private static final int GROUP_ALREADY_JOINED = 601;
	private static final int GROUP_NOT_JOINED = 602;
	private static final int GROUP_PERMISSION_DENIED = 603;
	private static final int GROUP_MEMBERS_FULL = 604;

	public enum EMGroupStyle {
		EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite, EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin
	}

	public static class EMGroupOptions {
		public int maxUsers = 200;
		public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
	}

	private final EMClient mClient;
	private final Map<String, EMGroup> mGroups = new HashMap<>();
	private long mLastGroupId = System.currentTimeMillis();

	EMGroupManager(EMClient client) {
		mClient = client;
	}

	public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
			throws HyphenateException {
		EMGroup group = new EMGroup(String.valueOf(++mLastGroupId), user(), option.maxUsers, option.style);
		add(group, allMembers);
		mGroups.put(group.mGroupId, group);
		return group;
	}

	public synchronized EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
		EMGroup group = owned(groupId);
		member(group, admin);
		if (!admin.equals(group.mOwner)) {
			group.mAdmins.add(admin);
		}
		return group;
	}

	public synchronized EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
		EMGroup group = owned(groupId);
		if (!group.mAdmins.remove(admin)) {
			throw new HyphenateException(GROUP_PERMISSION_DENIED, admin + " is not an admin");
		}
		return group;
	}

	public synchronized EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
		EMGroup group = owned(groupId);
		member(group, newOwner);
		group.mAdmins.remove(newOwner);
		group.mOwner = newOwner;
		return group;
	}

	public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
		EMGroup group = managed(groupId);
		add(group, newmembers);
	}

	/**
	 * A member invites; in a group where only the owner invites, the owner or an admin.
	 */
	public synchronized void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
		EMGroup group = group(groupId);
		if (group.mStyle == EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite) {
			managed(groupId);
		} else {
			member(group, user());
		}
		add(group, beInvitedUsernames);
	}

	public synchronized void removeUserFromGroup(String groupId, String username) throws HyphenateException {
		EMGroup group = managed(groupId);
		member(group, username);
		if (username.equals(group.mOwner)) {
			throw new HyphenateException(GROUP_PERMISSION_DENIED, "The owner cannot be removed");
		}
		group.mMembers.remove(username);
		group.mAdmins.remove(username);
	}

	public synchronized void joinGroup(String groupId) throws HyphenateException {
		EMGroup group = group(groupId);
		if (group.mStyle != EMGroupStyle.EMGroupStylePublicOpenJoin) {
			throw new HyphenateException(GROUP_PERMISSION_DENIED, "The group is not open to join");
		}
		add(group, new String[]{user()});
	}

	/**
	 * Records an application to a public group, for its owner or admins to answer.
	 */
	public synchronized void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
		EMGroup group = group(groupId);
		String user = user();
		if (group.mStyle != EMGroupStyle.EMGroupStylePublicJoinNeedApproval && group.mStyle != EMGroupStyle.EMGroupStylePublicOpenJoin) {
			throw new HyphenateException(GROUP_PERMISSION_DENIED, "The group is private");
		}
		if (group.mMembers.contains(user)) {
			throw new HyphenateException(GROUP_ALREADY_JOINED, "Already a member");
		}
		group.mApplicants.add(user);
	}

	public synchronized void leaveGroup(String groupId) throws HyphenateException {
		EMGroup group = group(groupId);
		String user = user();
		member(group, user);
		if (user.equals(group.mOwner)) {
			throw new HyphenateException(GROUP_PERMISSION_DENIED, "The owner cannot leave the group");
		}
		group.mMembers.remove(user);
		group.mAdmins.remove(user);
		group.mBlockedBy.remove(user);
	}

	public synchronized void destroyGroup(String groupId) throws HyphenateException {
		mGroups.remove(owned(groupId).mGroupId);
	}

	/**
	 * A page of the members, the owner included; the cursor is where the next page starts.
	 */
	public synchronized EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
		EMGroup group = group(groupId);
		member(group, user());
		List<String> members = new ArrayList<>(group.mMembers);
		int from = cursor == null || cursor.isEmpty() ? 0 : Math.min(Integer.parseInt(cursor), members.size());
		int to = Math.min(from + pageSize, members.size());
		return new EMCursorResult<>(new ArrayList<>(members.subList(from, to)), String.valueOf(to));
	}

	public synchronized void blockGroupMessage(String groupId) throws HyphenateException {
		EMGroup group = group(groupId);
		String user = user();
		member(group, user);
		group.mBlockedBy.add(user);
	}

	public synchronized void unblockGroupMessage(String groupId) throws HyphenateException {
		EMGroup group = group(groupId);
		String user = user();
		member(group, user);
		group.mBlockedBy.remove(user);
	}

	private String user() throws HyphenateException {
		String user = mClient.getCurrentUser();
		if (user == null) {
			throw new HyphenateException(EMClient.USER_NOT_LOGIN, "User is not logged in");
		}
		return user;
	}

	private EMGroup group(String groupId) throws HyphenateException {
		EMGroup group = mGroups.get(groupId);
		if (group == null) {
			throw new HyphenateException(GROUP_INVALID_ID, "The group does not exist");
		}
		return group;
	}

	private void member(EMGroup group, String user) throws HyphenateException {
		if (!group.mMembers.contains(user)) {
			throw new HyphenateException(GROUP_NOT_JOINED, user + " is not a member");
		}
	}

	private EMGroup owned(String groupId) throws HyphenateException {
		EMGroup group = group(groupId);
		if (!user().equals(group.mOwner)) {
			throw new HyphenateException(GROUP_PERMISSION_DENIED, "Only the owner may do this");
		}
		return group;
	}

	private EMGroup managed(String groupId) throws HyphenateException {
		EMGroup group = group(groupId);
		String user = user();
		if (!user.equals(group.mOwner) && !group.mAdmins.contains(user)) {
			throw new HyphenateException(GROUP_PERMISSION_DENIED, "Only the owner or an admin may do this");
		}
		return group;
	}

	private void add(EMGroup group, String[] users) throws HyphenateException {
		Set<String> members = new LinkedHashSet<>(group.mMembers);
		if (users != null) {
			members.addAll(Arrays.asList(users));
		}
		if (members.size() > group.mMaxUsers) {
			throw new HyphenateException(GROUP_MEMBERS_FULL, "The group is full");
		}
		group.mMembers.addAll(members);
		group.mApplicants.removeAll(members);
	}
}
