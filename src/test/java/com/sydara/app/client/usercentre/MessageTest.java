/*
 * Checks u1's notice list, which holds two notices with n2 first. A tap opens a dialog whose right
 * button marks the notice read: noticeStatus becomes 2 and its dot is hidden. A long press opens a
 * dialog whose top button deletes the notice, stored as noticeStatus -1, and a newly opened list
 * shows the one notice left.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.MessagePushListActivity;
import com.sydara.backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** MessagePushListActivity: a tap reads a notice, a long press deletes one. */
public class MessageTest extends UserCentreTestCase {

	@Test
	public void noticeIsReadThenAnotherDeleted() throws Exception {
		login("13800000001");
		MessagePushListActivity screen = start(MessagePushListActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.lv_message);
		waitFor("the notices", () -> list.getChildCount() == 2);
		View newest = list.getChildAt(0);
		assertEquals("你报名的日语五十音已更新第三课", text(newest, R.id.content));

		newest.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
		waitFor("the read mark", () -> "2".equals(Store.str(server.store.find("notices", "noticeId", "n2"), "noticeStatus")));
		waitFor("the dot to go", () -> list.getChildAt(0).findViewById(R.id.status).getVisibility() == View.GONE);

		list.getChildAt(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
		// The deleted notice stays in the store with status -1 instead of being removed.
		waitFor("the deletion", () -> "-1".equals(Store.str(server.store.find("notices", "noticeId", "n1"), "noticeStatus")));
		waitFor("one notice left", () -> list.getChildCount() == 1);

		MessagePushListActivity again = start(MessagePushListActivity.class, new Intent());
		ListView left = again.findViewById(R.id.lv_message);
		// A new screen fetches the list again and also shows one notice, so the deletion is kept
		// by the server.
		waitFor("the notices", () -> left.getChildCount() == 1);
	}
}
