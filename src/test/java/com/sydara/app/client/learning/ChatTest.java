package com.sydara.app.client.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.ChatActivity;
import com.sydara.app.client.activity.MeidiaPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestCase {

	/** A text sent to the teacher shows on the right of the conversation, done sending, and lands in the teacher's conversation. */
	@Test
	public void sentMessageAppearsInTheConversation() throws Exception {
		login("13800000001");
		// the login screen's part: the chat login as the user
		EMClient.getInstance().login("u1", "u1", NONE);
		Intent intent = new Intent().putExtra("INTENT_ID", "u2").putExtra("INTENT_NAME", "王老师").putExtra("INTENT_TYPE", 0);
		ChatActivity chat = start(ChatActivity.class, intent);
		((EditText) chat.findViewById(R.id.et)).setText("请问第二课什么时候上");
		chat.findViewById(R.id.btn).performClick();
		RecyclerView list = chat.findViewById(R.id.recyclerview);
		waitFor("the message", () -> list.getAdapter() != null && rowText(list) != null);
		idle(200);
		assertEquals("请问第二课什么时候上", rowText(list));
		assertEquals(View.GONE, list.findViewById(R.id.progressbar).getVisibility());

		EMClient.getInstance().logout(true, null);
		EMClient.getInstance().login("u2", "u2", NONE);
		EMMessage received = EMClient.getInstance().chatManager().getConversation("u1", null, false).getAllMessages().get(0);
		assertEquals("请问第二课什么时候上", ((EMTextMessageBody) received.getBody()).getMessage());
	}

	/** A reply that lands while the user's own message is still sending leaves that message done sending. */
	@Test
	public void replyDuringSendLeavesTheSentMessageDone() throws Exception {
		login("13800000001");
		EMClient.getInstance().login("u1", "u1", NONE);
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("INTENT_ID", "u2").putExtra("INTENT_NAME", "王老师").putExtra("INTENT_TYPE", 0));
		// the teacher's reply, sent from the teacher's side just before the user's send
		EMClient.getInstance().login("u2", "u2", NONE);
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("明天晚上", "u1"));
		EMClient.getInstance().login("u1", "u1", NONE);
		((EditText) chat.findViewById(R.id.et)).setText("请问第二课什么时候上");
		chat.findViewById(R.id.btn).performClick();
		RecyclerView list = chat.findViewById(R.id.recyclerview);
		waitFor("the message", () -> list.getAdapter() != null && rowText(list) != null);
		idle(200);
		assertEquals(View.GONE, list.findViewById(R.id.progressbar).getVisibility());
	}

	/** When the chat service refuses a message (its login has lapsed), the user is told. */
	@Test
	public void refusedSendIsShown() throws Exception {
		login("13800000001");
		EMClient.getInstance().logout(true, null);
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("INTENT_ID", "u2").putExtra("INTENT_NAME", "王老师").putExtra("INTENT_TYPE", 0));
		((EditText) chat.findViewById(R.id.et)).setText("请问第二课什么时候上");
		chat.findViewById(R.id.btn).performClick();
		waitFor("the notice", () -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** On the live screen the host opens, a line sent shows on the right of its chat list; the audience list drops down. */
	@Test
	public void liveScreenListsSentLineAndAudience() throws Exception {
		login("13800000001");
		MeidiaPlayerActivity screen = start(MeidiaPlayerActivity.class, new Intent());
		screen.registerHuanXin("u1"); // the chat login, as the app makes it after a login
		((EditText) screen.findViewById(R.id.et)).setText("大家好");
		screen.findViewById(R.id.btn_send).performClick();
		ListView list = screen.findViewById(R.id.listview);
		waitFor("the line", () -> list.getAdapter().getCount() == 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("大家好", ((TextView) list.findViewById(R.id.content_right)).getText().toString());
		screen.findViewById(R.id.tv_audience).performClick();
		assertTrue(screen.mPopupWindow.isShowing());
	}

	private static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String error) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	private static String rowText(RecyclerView list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		TextView right = list.findViewById(R.id.content_right);
		return right == null ? null : right.getText().toString();
	}
}
