/*
 * Stand-in for the Hyphenate chat SDK's EMChatRoomManager: joining and leaving the service's chat
 * rooms (see EMClient for which rooms exist). A join answers on the calling thread, with
 * EMClient's error for a logged-out user and another for a room that does not exist; the room's
 * change listeners that were registered before it hear of the member joining or leaving on the
 * main thread, as the other members would.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {

	private final EMClient mClient;
	private final Map<String, EMChatRoom> mRooms = new HashMap<>();
	private final CopyOnWriteArrayList<EMChatRoomChangeListener> mListeners = new CopyOnWriteArrayList<>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	EMChatRoomManager(EMClient client, String roomIds) {
		mClient = client;
		for (String id : roomIds.split(",")) {
			if (!id.trim().isEmpty()) {
				mRooms.put(id.trim(), new EMChatRoom(id.trim()));
			}
		}
	}

	public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
		String user = mClient.getCurrentUser();
		EMChatRoom room;
		boolean joined = false;
		synchronized (this) {
			room = mRooms.get(roomId);
			if (user != null && room != null) {
				joined = room.mMembers.add(user);
			}
		}
		if (user == null) {
			callback.onError(EMClient.USER_NOT_LOGIN, "User is not logged in");
		} else if (room == null) {
			callback.onError(-1, "The chat room does not exist");
		} else {
			List<EMChatRoomChangeListener> others = new ArrayList<>(mListeners);
			callback.onSuccess(room);
			if (joined) {
				tell(others, room, user, true);
			}
		}
	}

	public void leaveChatRoom(String roomId) {
		String user = mClient.getCurrentUser();
		EMChatRoom room;
		synchronized (this) {
			room = mRooms.get(roomId);
		}
		if (user != null && room != null && room.mMembers.remove(user)) {
			tell(mListeners, room, user, false);
		}
	}

	synchronized void leaveAll(String user) {
		for (EMChatRoom room : mRooms.values()) {
			if (room.mMembers.remove(user)) {
				tell(mListeners, room, user, false);
			}
		}
	}

	public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
		mListeners.addIfAbsent(listener);
	}

	public void removeChatRoomListener(EMChatRoomChangeListener listener) {
		mListeners.remove(listener);
	}

	private void tell(List<EMChatRoomChangeListener> listeners, final EMChatRoom room, final String user, final boolean joined) {
		final List<EMChatRoomChangeListener> told = new ArrayList<>(listeners);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (EMChatRoomChangeListener listener : told) {
					if (joined) {
						listener.onMemberJoined(room.mId, user);
					} else {
						listener.onMemberExited(room.mId, room.mId, user);
					}
				}
			}
		});
	}
}
