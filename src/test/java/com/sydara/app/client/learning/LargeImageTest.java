/*
 * Checks that LargeImageActivity opens its list of picture URLs at the zero-based index passed as
 * "pos", with a title of current page over total.
 */
package com.sydara.app.client.learning;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.LargeImageActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class LargeImageTest extends AppTestCase {

	/** The gallery opens at the picture asked for and its title counts along as the pages turn. */
	@Test
	public void galleryOpensAtThePictureAndCounts() {
		ArrayList<String> data = new ArrayList<>(Collections.nCopies(3, "https://backend.example/media/cover.png"));
		LargeImageActivity screen = start(LargeImageActivity.class, new Intent().putExtra("data", data).putExtra("pos", 1));
		TextView title = screen.findViewById(R.id.title_text);
		ViewPager pages = screen.findViewById(R.id.vp_image);
		// Index 1 of three pictures is shown to the user as page 2, hence 2/3.
		assertEquals("2/3", title.getText().toString());
		assertEquals(1, pages.getCurrentItem());
		// The title follows the page change at once, with no idle needed: index 2 reads 3/3.
		pages.setCurrentItem(2);
		assertEquals("3/3", title.getText().toString());
	}
}
