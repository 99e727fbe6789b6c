/*
 * Stand-in for the Hyphenate chat SDK's EMChatRoomChangeListener, shaped as the app implements it;
 * the stand-in service calls it on the main thread.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate;

import java.util.List;

public interface EMChatRoomChangeListener {
	void onChatRoomDestroyed(String roomId, String roomName);

	void onMemberJoined(String roomId, String participant);

	void onMemberExited(String roomId, String roomName, String participant);

	void onRemovedFromChatRoom(String roomId, String roomName, String participant);

	void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime);

	void onMuteListRemoved(String chatRoomId, List<String> mutes);

	void onAdminAdded(String chatRoomId, String admin);

	void onAdminRemoved(String chatRoomId, String admin);

	void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner);
}
