/*
 * Exercises the live room screen DanmkuVideoActivity2 against the in-process chat client EMClient
 * and the test server: sending and receiving room lines, the online count, following the teacher,
 * and the block on unbought learners. open builds the same extras the study screen passes, with
 * only mLiveStatus varying, and send types into the input and taps send. The chat client keeps one
 * current user, so tests that act as other members log in as them in turn before the app's own
 * login.
 */
package com.sydara.app.client.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.DanmkuVideoActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomTest extends AppTestCase {

	/** The live room as the study screen opens it; mLiveStatus 0 is a bought course. */
	private DanmkuVideoActivity2 open(int liveStatus) {
		// The live URL points at the audio stub, and room-k3 is the chat room that the assertions
		// query.
		Intent intent = new Intent().putExtra("courseId", "k3").putExtra("chatroom", "room-k3")
				.putExtra("liveUrl", "https://backend.example/media/lesson.wav").putExtra("mLiveStatus", liveStatus)
				.putExtra("courseName", "钢琴基础").putExtra("teacherId", "u3").putExtra("teacherName", "李老师")
				.putExtra("lessonDate", "2024-03-15 19:30:00").putExtra("isAttention", 0);
		return start(DanmkuVideoActivity2.class, intent);
	}

	private static void send(DanmkuVideoActivity2 room, String text) {
		((EditText) room.findViewById(R.id.et_input_msg)).setText(text);
		room.findViewById(R.id.img_send_msg).performClick();
	}

	/** With danmaku on, a line sent in the room shows in the room's list, once, and reaches the room. */
	@Test
	public void messageAppearsInTheRoomList() throws Exception {
		login("13800000001");
		DanmkuVideoActivity2 room = open(0);
		// The test never logs into chat as u1; the screen does, and sending before then would
		// fail.
		waitFor("the chat login", () -> "u1".equals(EMClient.getInstance().getCurrentUser()));
		// This gives the screen's follow-up work after the chat login a moment before the first
		// send.
		idle(200);
		room.findViewById(R.id.img_danmu_msg).performClick();
		send(room, "老师好");
		ListView list = room.findViewById(R.id.lv_chat);
		waitFor("the line", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// After the first row appears, the extra idle gives a duplicate echo of the sent line time
		// to show up, so the count of 1 is meaningful.
		idle(300);
		assertEquals(1, list.getAdapter().getCount());
		// Each row reads sender name, a colon, then the text.
		assertEquals("小明:老师好", list.getAdapter().getItem(0));
		assertEquals(1, EMClient.getInstance().chatManager().getConversation("room-k3", null, false).getAllMessages().size());
	}

	/** A room that seven members are in shows 7 online once the user has joined. */
	@Test
	public void onlineCountShowsTheRoomsMembers() throws Exception {
		// Six members log in and join one after another; with the user joining when the room
		// opens, the count is 6 + 1 = 7.
		for (String member : new String[]{"u4", "u5", "u6", "u7", "u8", "u9"}) {
			EMClient.getInstance().login(member, member, new EMCallBack() {
				public void onSuccess() {
				}

				public void onError(int code, String error) {
				}
			});
			EMClient.getInstance().chatroomManager().joinChatRoom("room-k3", new EMValueCallBack<EMChatRoom>() {
				public void onSuccess(EMChatRoom joined) {
				}

				public void onError(int code, String error) {
				}
			});
		}
		// The app's login comes after the loop, so the room opens as u1, not as the last member.
		login("13800000001");
		DanmkuVideoActivity2 room = open(0);
		TextView online = room.findViewById(R.id.tv_online);
		waitFor("the online count", () -> "7人".equals(online.getText().toString()));
	}

	/** Two room messages that arrive together both show in the room's list. */
	@Test
	public void messagesArrivingTogetherAllShow() throws Exception {
		login("13800000001");
		DanmkuVideoActivity2 room = open(0);
		room.findViewById(R.id.img_danmu_msg).performClick();
		List<EMMessage> batch = new ArrayList<>();
		for (String text : new String[]{"大家好", "开始了吗"}) {
			EMMessage message = EMMessage.createTxtSendMessage(text, "room-k3");
			message.setAttribute("ybb_user_name", "小红");
			batch.add(message);
		}
		// Calling the listener directly with a two-message list simulates one delivery;
		// ybb_user_name supplies the name before the colon.
		room.onMessageReceived(batch);
		ListView list = room.findViewById(R.id.lv_chat);
		waitFor("the lines", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("小红:开始了吗", list.getAdapter().getItem(1));
	}

	/** Following the teacher is stored under the teacher id the study screen reads back; a second tap unfollows. */
	@Test
	public void followsAndUnfollowsTheTeacher() throws Exception {
		login("13800000001");
		TextView follow = open(0).findViewById(R.id.tv_attention);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		waitFor("the follow", () -> "已关注".equals(follow.getText().toString()));
		// The stored id is t2, not u3, which was passed as teacherId.
		assertEquals("t2", server.store.find("attentions", "userId", "u1").get("toAttentionId").getAsString());
		follow.performClick();
		waitFor("the unfollow", () -> "关注".equals(follow.getText().toString()));
		// Unfollowing deletes the record rather than flagging it, so no attention row is left for
		// u1.
		assertTrue(server.store.filter("attentions", "userId", "u1").isEmpty());
	}

	/** A learner who hasn't bought the course is asked to buy it before speaking. */
	@Test
	public void unboughtLearnerIsAskedToBuy() throws Exception {
		login("13800000001");
		// mLiveStatus 2 marks a course the learner has not bought.
		DanmkuVideoActivity2 room = open(2);
		room.findViewById(R.id.img_danmu_msg).performClick();
		send(room, "老师好");
		assertEquals("购买之后才能发言", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
		// The chat list never gets an adapter, so the refused line is not shown locally.
		assertEquals(null, ((ListView) room.findViewById(R.id.lv_chat)).getAdapter());
	}
}
