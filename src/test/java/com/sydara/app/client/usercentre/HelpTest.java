/*
 * Walks the help center's entries and the screens behind them. Before login, the say entry sends
 * the user to CodeLoginActivity for result; after login, a post seeded into complains for u1 is
 * listed in MyPostsActivity. A stopped server makes the posts fetch fail. Feedback is refused
 * until it has text and a picture, then sent with the pictures picked through the grid.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.CommonProblemActivity;
import com.sydara.app.client.activity.FeedbackActivity;
import com.sydara.app.client.activity.HelpCenterActivity;
import com.sydara.app.client.activity.MyPostsActivity;
import com.sydara.backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** HelpCenterActivity and the screens it opens: common problems, feedback, my posts. */
public class HelpTest extends UserCentreTestCase {

	@Test
	public void helpEntriesOpenTheirScreensAndPostsAreListed() throws Exception {
		HelpCenterActivity help = start(HelpCenterActivity.class, new Intent());
		help.findViewById(R.id.say).performClick();
		// Nobody is logged in yet, so the say entry starts login for result rather than its own
		// screen.
		assertEquals(CodeLoginActivity.class.getName(), shadowOf(help).getNextStartedActivityForResult().intent.getComponent().getClassName());
		help.findViewById(R.id.problem).performClick();
		assertEquals(CommonProblemActivity.class.getName(), nextStarted().getComponent().getClassName());
		CommonProblemActivity problems = start(CommonProblemActivity.class, new Intent());
		// The common problems screen holds three entries.
		assertEquals(3, problems.mList.size());

		login("13800000001");
		JsonObject post = new JsonObject();
		post.addProperty("userId", "u1");
		post.addProperty("content", "视频能倍速播放吗");
		post.addProperty("createDate", "2024-03-06 10:00:00");
		// The post carries an empty images array.
		post.add("images", new JsonArray());
		server.store.table("complains").add(post);
		help.findViewById(R.id.tv_my_posts).performClick();
		Intent posts = nextStarted();
		assertEquals(MyPostsActivity.class.getName(), posts.getComponent().getClassName());
		MyPostsActivity mine = start(MyPostsActivity.class, posts);
		ViewGroup list = mine.findViewById(R.id.recyclerview);
		waitFor("the post", () -> row(list, "视频能倍速播放吗") != null);
		// The row shows 小明 as the author of u1's post.
		assertEquals("小明", text(row(list, "视频能倍速播放吗"), R.id.name));
	}

	/** When the posts can't be fetched, the loading view ends and the error is shown. */
	@Test
	public void postsThatCannotBeFetchedEndTheLoadingWithTheError() throws Exception {
		login("13800000001");
		// Stopping the server before the screen starts makes its first fetch fail.
		server.stop();
		MyPostsActivity mine = start(MyPostsActivity.class, new Intent());
		waitFor("the error", () -> "网络异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The failure hides the loading view as well as showing the toast.
		assertEquals(View.GONE, mine.findViewById(R.id.loading).getVisibility());
	}

	/** The picker is not wired on this screen, so the required image can't be added. */
	@Test
	public void feedbackNeedsTextAndAnImageAndIsSentWithTwo() throws Exception {
		login("13800000001");
		imagesOnDevice(2);
		FeedbackActivity screen = start(FeedbackActivity.class, new Intent());
		screen.findViewById(R.id.btn).performClick();
		// Empty text is refused before the image check runs.
		assertEquals("请输入您的评论建议", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.editText)).setText("希望增加夜间模式");
		screen.findViewById(R.id.btn).performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		idle(200);
		// After the refusal the screen stays open and nothing reaches the store.
		assertFalse(screen.isFinishing());
		assertEquals(0, server.store.table("complains").size());

		// the last cell adds a picture
		GridView grid = screen.findViewById(R.id.gridview);
		for (int i = 0; i < 2; i++) {
			// The add cell stays last, so each round taps the last position: index 0 first, then
			// index 1 once one picture is in.
			tapItem(grid, grid.getCount() - 1);
			pickImage(screen, i);
		}
		// Two pictures plus the add cell make three grid items.
		assertEquals(3, grid.getCount());
		((EditText) screen.findViewById(R.id.qq)).setText("10001");
		screen.findViewById(R.id.btn).performClick();
		waitFor("the screen to close", screen::isFinishing);
		JsonObject sent = server.store.table("complains").get(0).getAsJsonObject();
		assertEquals("希望增加夜间模式", Store.str(sent, "content"));
		assertEquals("10001", Store.str(sent, "qq"));
		// Both picked pictures are sent with the feedback.
		assertEquals(2, sent.getAsJsonArray("images").size());
	}
}
