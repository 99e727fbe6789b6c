/*
 * Exercises the catalogue's browsing screens. Each screen is started directly with the intent
 * extras it reads, and each test waits for the rows loaded from the test server before checking
 * their order and the intent a tap starts. Expected orders come from the store's fixture data.
 * names() turns a list's flat texts into course names by pairing each name with the term line that
 * follows it. Because the class runs on CatalogueTestCase, screens built on TabHost run the
 * framework's own tab code.
 */
package com.sydara.app.client.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CategoryActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.CourseHotActivity;
import com.sydara.app.client.activity.PlateLessonActivity;
import com.sydara.app.client.activity.PlayHistoryActivity;
import com.sydara.app.client.activity.RankingActivity;
import com.sydara.app.client.activity.SearchActivity;
import com.sydara.app.client.activity.TeacherCentersActivity;
import com.sydara.app.client.activity.VenderCenterActivity;
import com.sydara.app.client.fragment.CourseCircleFragment;
import com.sydara.app.client.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class BrowseScreensTest extends CatalogueTestCase {

	/** The categories show each top category with its children; a child opens the search on that category, which lists its courses. */
	@Test
	public void categoryOpensItsSearch() throws Exception {
		CategoryActivity categories = start(CategoryActivity.class, new Intent());
		View menu = categories.findViewById(R.id.view_menu);
		// Six texts: two top categories, each followed by its children. The rg group holds only
		// the top ones.
		waitFor("the categories", () -> texts(menu).size() == 6);
		assertEquals("[语言, 英语, 日语, 艺术, 钢琴, 书法]", texts(menu).toString());
		assertEquals("[语言, 艺术]", texts(categories.findViewById(R.id.rg)).toString());
		tap(menu, "钢琴");
		Intent opened = nextStarted();
		assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());

		SearchActivity search = start(SearchActivity.class, opened);
		// names() counts only texts followed by a term line, so prices and other texts do not
		// inflate the count of 1.
		waitFor("the category's courses", () -> names(search).size() == 1);
		assertEquals("[钢琴基础]", names(search).toString());
		// The search opened from a category shows that category's name as the label of its ck2
		// filter.
		assertEquals("钢琴", ((android.widget.TextView) search.findViewById(R.id.ck2)).getText().toString());
	}

	/** The learning circle lists the courses, last updated first; a row opens the course. */
	@Test
	public void learningCircleListsCourses() throws Exception {
		login("13800000001");
		// A bare FragmentActivity hosts the fragment. commitNow() adds it at once, so getView() on
		// the next line is not null.
		FragmentActivity host = start(FragmentActivity.class, new Intent());
		CourseCircleFragment circle = new CourseCircleFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, circle).commitNow();
		View list = circle.getView().findViewById(R.id.recyclerview);
		waitFor("the circle", () -> texts(list).contains("硬笔书法"));
		// Only the relative order of two courses is checked, so other rows in the circle do not
		// affect the test.
		assertTrue(texts(list).indexOf("钢琴基础") < texts(list).indexOf("硬笔书法"));
		tap(list, "钢琴基础");
		assertEquals("k3", nextStarted().getStringExtra("INTENT_ID"));
	}

	/** The learning circle's courses are shown again when its view is rebuilt. */
	@Test
	public void learningCircleShowsItsCoursesOnARebuiltView() throws Exception {
		login("13800000001");
		FragmentActivity host = start(FragmentActivity.class, new Intent());
		CourseCircleFragment circle = new CourseCircleFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, circle).commitNow();
		waitFor("the circle", () -> texts(circle.getView().findViewById(R.id.recyclerview)).contains("硬笔书法"));
		// Detaching and then attaching destroys the fragment's view and builds a new one while
		// keeping the fragment itself. The lambda below re-reads getView(), so it checks the new
		// RecyclerView and not the old one.
		host.getSupportFragmentManager().beginTransaction().detach(circle).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(circle).commitNow();
		waitFor("the circle again", () -> texts(circle.getView().findViewById(R.id.recyclerview)).contains("硬笔书法"));
	}

	/** A plate lists its courses; a row opens the course. */
	@Test
	public void plateListsItsCourses() throws Exception {
		Intent intent = new Intent().putExtra("INTENT_ID", "p1").putExtra("INTENT_NAME", "精选好课");
		PlateLessonActivity plate = start(PlateLessonActivity.class, intent);
		waitFor("the plate's courses", () -> names(plate).size() == 2);
		assertEquals("[英语口语入门, 钢琴基础]", names(plate).toString());
		// The tap is scoped to the recyclerview so that only a row's text is matched.
		tap(plate.findViewById(R.id.recyclerview), "钢琴基础");
		Intent opened = nextStarted();
		assertEquals(CourseDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("k3", opened.getStringExtra("INTENT_ID"));
	}

	/** Hot courses come most learned first. */
	@Test
	public void hotCoursesByLearners() throws Exception {
		CourseHotActivity hot = start(CourseHotActivity.class, new Intent());
		waitFor("the hot courses", () -> names(hot).size() == 4);
		assertEquals("[日语五十音, 英语口语入门, 硬笔书法, 钢琴基础]", names(hot).toString());
	}

	/** The ranking's tabs: courses by learners, teachers and schools by their courses' learners; a teacher opens the teacher's page, a school its own. */
	@Test
	public void rankingTabs() throws Exception {
		RankingActivity ranking = start(RankingActivity.class, new Intent());
		View list = ranking.findViewById(R.id.ranking_container);
		waitFor("the course ranking", () -> texts(list).contains("钢琴基础"));
		// The list's texts are the failure message, so a wrong order shows what was actually
		// listed.
		assertTrue(texts(list).toString(), texts(list).indexOf("日语五十音") < texts(list).indexOf("英语口语入门"));

		// The tabs refill the same ranking_container, so the list reference taken above stays
		// valid.
		ranking.findViewById(R.id.tab_teacher).performClick();
		waitFor("the teacher ranking", () -> texts(list).contains("王老师"));
		// Each teacher row gives three texts (name, rating, student count), and the exact list
		// pins the order as well.
		assertEquals("[王老师, 好评度:97%, 学生数:421人, 李老师, 好评度:99%, 学生数:105人]", texts(list).toString());
		tap(list, "李老师");
		Intent opened = nextStarted();
		assertEquals(TeacherCentersActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("u3", opened.getStringExtra("INTENT_ID"));

		ranking.findViewById(R.id.tab_school).performClick();
		waitFor("the school ranking", () -> texts(list).contains("启明教育"));
		assertEquals("[启明教育, 好评度:98%, 学生数:105人]", texts(list).toString());
		tap(list, "启明教育");
		opened = nextStarted();
		assertEquals(VenderCenterActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("v1", opened.getStringExtra("INTENT_ID"));
	}

	/** The play history lists the courses the detail screens stored; a row opens the course. */
	@Test
	public void playHistoryListsStoredCourses() throws Exception {
		// The history is written to preferences as a JSON array before the screen starts.
		SharePreferencesUtil.savePlayHistory(RuntimeEnvironment.getApplication(),
				"[{\"courseId\":\"k4\",\"courseName\":\"硬笔书法\",\"salePrice\":\"89.00\",\"termName\":\"第二期\",\"lessonCount\":1,\"studyCount\":\"60\"}]");
		PlayHistoryActivity history = start(PlayHistoryActivity.class, new Intent());
		// This is checked right after start() without waiting, so the rows must already be in
		// place once the screen has started.
		assertEquals("[硬笔书法]", names(history).toString());
		tap(history.findViewById(R.id.recyclerview), "硬笔书法");
		assertEquals("k4", nextStarted().getStringExtra("INTENT_ID"));
	}

	/** The course names of a list screen's rows (each name is followed by its term line). */
	private static List<String> names(Activity screen) {
		List<String> texts = texts(screen.findViewById(R.id.recyclerview));
		List<String> names = new java.util.ArrayList<>();
		// The bound i + 1 < size keeps get(i + 1) in range, and the last text can never be a name.
		// Example: [n1, "t (共3课)", price, n2, "u (共1课)"] gives [n1, n2]; price is skipped because
		// the text after it has no term marker.
		for (int i = 0; i + 1 < texts.size(); i++) {
			if (texts.get(i + 1).contains("(共")) {
				names.add(texts.get(i));
			}
		}
		return names;
	}
}
