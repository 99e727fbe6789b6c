/*
 * Exercises UserActivity's save and load by id, with no login or server. A record saved under id 7
 * fills the cleared name fields back in, and loading the unsaved id 8 empties them. A load with no
 * id sets an error on the id field instead.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.UserActivity;

import org.junit.Test;

/** UserActivity, the MVP demo: a saved user is loaded back by id; an unknown id empties the names. */
public class UserDemoTest extends AppTestCase {

	@Test
	public void savedUserIsLoadedById() {
		UserActivity screen = start(UserActivity.class, new Intent());
		EditText id = screen.findViewById(R.id.id);
		EditText first = screen.findViewById(R.id.fname);
		EditText last = screen.findViewById(R.id.lname);
		id.setText("7");
		first.setText("明");
		last.setText("王");
		screen.findViewById(R.id.btn_save).performClick();
		// The fields are cleared first so that the asserted text can only come from the load.
		first.setText("");
		last.setText("");
		screen.findViewById(R.id.btn_load).performClick();
		assertEquals("明", first.getText().toString());
		assertEquals("王", last.getText().toString());

		// Id 8 was never saved, so the load must blank both names rather than keep the previous
		// ones.
		id.setText("8");
		screen.findViewById(R.id.btn_load).performClick();
		assertEquals("", first.getText().toString());
		assertEquals("", last.getText().toString());
	}

	@Test
	public void loadWithoutAnIdAsksForOne() {
		UserActivity screen = start(UserActivity.class, new Intent());
		screen.findViewById(R.id.btn_load).performClick();
		// getError returns a CharSequence; String.valueOf makes it comparable and turns a missing
		// error into "null".
		assertEquals("请输入正确的ID", String.valueOf(((EditText) screen.findViewById(R.id.id)).getError()));
	}
}
