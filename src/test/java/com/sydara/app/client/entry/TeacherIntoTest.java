/*
 * Exercises the teacher and vendor application forms on TeacherIntoActivity against server.store.
 * Before each test, user u1 logs in, its cardStatus is set to "1" so the page shows the verified
 * label, and camera and storage permissions are granted for picture picking. refused() seeds an
 * earlier application row that the page loads for editing. open() starts the screen and waits for
 * the view of the wanted fragment page. Each submit is checked by reading the stored row: status
 * turns "2", and the fields hold the typed values or the uploaded picture URLs. upload() and
 * chooseCategoryAndArea() drive the picture, category and area pickers used by both forms.
 */
package com.sydara.app.client.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sydara.app.client.AppTestCase;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.CategorySelectActivity;
import com.sydara.app.client.activity.TeacherIntoActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.fragment.TeacherIntoFragment;
import com.sydara.app.client.fragment.VenderIntoFragment;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Teacher and vendor applications on TeacherIntoActivity, as IndexFragment's enter opens it. */
public class TeacherIntoTest extends AppTestCase {
	/**
	 * A picture URL on the server's base, used to fill the picture fields of seeded applications
	 * so the forms treat those pictures as present.
	 */
	private static final String IMG = Store.BASE_URL + "media/cover.png";

	/**
	 * Set by open() or directly by a test. page() looks up fragments on this screen.
	 */
	private TeacherIntoActivity screen;

	@Before
	public void verifiedUser() {
		login("13800000001");
		// A cardStatus of "1" makes the page show 已认证 next to the name, which the form tests wait
		// for.
		server.store.find("users", "userId", "u1").addProperty("cardStatus", "1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** An application of the user that the stand-in refused (status 3), with these fields. */
	private JsonObject refused(String table, String idKey, String... fields) {
		// Every seeded row belongs to u1, has id x1, status "3", category c11 and 北京市 as both
		// province and city.
		JsonObject app = new JsonObject();
		app.addProperty(idKey, "x1");
		app.addProperty("userId", "u1");
		app.addProperty("status", "3");
		app.addProperty("categoryIds", "c11");
		for (String key : new String[]{"province", "city"}) {
			app.addProperty(key, "北京市");
		}
		// fields alternates key and value, so an odd count overruns the array. A later pair
		// overwrites an earlier key: for example, "status", "2" replaces the "3" set above.
		for (int i = 0; i < fields.length; i += 2) {
			app.addProperty(fields[i], fields[i + 1]);
		}
		// The returned object is the row kept in the table, so the asserts read the server's
		// updates to it directly.
		server.store.table(table).add(app);
		return app;
	}

	private View open(Class<? extends Fragment> page) throws InterruptedException {
		screen = start(TeacherIntoActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherIntoActivity.class));
		// Waits for the fragment to be attached and for its view to be created, because
		// findViewById on the page needs both.
		waitFor("the pages", () -> page(page) != null && page(page).getView() != null);
		return page(page).getView();
	}

	private Fragment page(Class<? extends Fragment> page) {
		// Returns the first attached fragment of the class, or null while the pages are not yet
		// added.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void refusedTeacherApplicationIsCompletedAndSubmitted() throws Exception {
		// Adds a fifth category under c2, giving the picker five boxes so the four-category limit
		// can be reached.
		server.store.table("categories").add(category("c23", "绘画"));
		JsonObject app = refused("teacherApplications", "teacherId", "legalUrl", IMG, "seniorityImgUrl", IMG,
				"seniorityCode", "A100", "introduce", "旧简介");
		View page = open(TeacherIntoFragment.class);
		waitFor("the application and the verified name", () -> text(page, R.id.intro).equals("旧简介")
				&& text(page, R.id.tv_rz).equals("已认证"));

		// categories: four at most
		page.findViewById(R.id.view_category).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		CategorySelectActivity select = start(CategorySelectActivity.class, request.intent);
		View menu = select.findViewById(R.id.view_menu);
		List<CheckBox> boxes = new ArrayList<>();
		// collect() refills the list on every poll, so the wait ends only when exactly five boxes
		// are shown.
		waitFor("the categories", () -> collect(menu, boxes) == 5);
		for (CheckBox box : boxes) {
			box.performClick();
		}
		// Clicking all five keeps the first four ticked. The fifth is refused with the limit
		// toast.
		assertFalse(boxes.get(4).isChecked());
		assertEquals("最多可选择四种类别", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.btn).performClick();
		// Delivers the picker's result intent back to the screen as its activity result, which
		// fills the category field.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		// the area wheel from the shipped database
		page.findViewById(R.id.address).performClick();
		// ok on the area wheel accepts the wheel's current position, taken from the bundled area
		// database.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		String area = text(page, R.id.address);
		((EditText) page.findViewById(R.id.intro)).setText("十年英语教学经验");
		assertTrue(page.findViewById(R.id.btn).isEnabled());
		page.findViewById(R.id.btn).performClick();

		waitFor("the screen to close", screen::isFinishing);
		assertEquals("2", Store.str(app, "status"));
		assertEquals("十年英语教学经验", Store.str(app, "introduce"));
		assertEquals(4, Store.str(app, "categoryIds").split(",").length);
		// The area text starts with "province/city/" as stored, so the submitted row matches what
		// the page displayed.
		assertTrue(area, area.startsWith(Store.str(app, "province") + "/" + Store.str(app, "city") + "/"));
		// The seniority code was not edited, so the value loaded from the refused application must
		// come back unchanged.
		assertEquals("A100", Store.str(app, "seniorityCode"));
	}

	@Test
	public void applicationUnderReviewWithoutCertificatePictureIsShown() throws Exception {
		// The later "status", "2" pair marks the application as under review, and no
		// seniorityImgUrl is given. The page must still load the introduction.
		refused("teacherApplications", "teacherId", "legalUrl", IMG, "seniorityCode", "A100", "introduce", "旧简介", "status", "2");
		View page = open(TeacherIntoFragment.class);
		waitFor("the application", () -> text(page, R.id.intro).equals("旧简介"));
	}

	@Test
	public void unreachableServerKeepsTheLogin() throws Exception {
		// With the server stopped every request fails. Only a toast results, while the login flag
		// and the saved phone number stay as they were.
		server.stop();
		screen = start(TeacherIntoActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherIntoActivity.class));
		waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(1, AppContext.isUserLogin);
		assertEquals("13800000001", SharePreferencesUtil.getLoginPhone(screen));
	}

	@Test
	public void newTeacherApplicationNeedsAnAvatarAndIsStoredWithItsPictures() throws Exception {
		// Two device pictures, picked by position 0 and 1, so the avatar and the certificate
		// upload different files.
		imagesOnDevice(2);
		View page = open(TeacherIntoFragment.class);
		waitFor("the verified name", () -> text(page, R.id.tv_rz).equals("已认证"));
		((EditText) page.findViewById(R.id.et_code)).setText("A100");
		((EditText) page.findViewById(R.id.intro)).setText("十年英语教学经验");
		page.findViewById(R.id.btn).performClick();
		// There is nothing to wait for when a submit is refused, so the test idles briefly before
		// reading the toast. No row may be stored, and the screen stays open.
		idle(300);
		assertEquals("请上传用户头像", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(server.store.find("teacherApplications", "userId", "u1"));

		upload(page, R.id.img_header, 0);
		upload(page, R.id.img_zs, 1);
		chooseCategoryAndArea(page);
		page.findViewById(R.id.btn).performClick();
		waitFor("the screen to close", screen::isFinishing);
		JsonObject app = server.store.find("teacherApplications", "userId", "u1");
		assertEquals("2", Store.str(app, "status"));
		// Both pictures must be fresh uploads with distinct URLs, not the same file stored twice.
		assertUploaded(Store.str(app, "legalUrl"), Store.str(app, "seniorityImgUrl"));
		assertEquals("A100", Store.str(app, "seniorityCode"));
		assertEquals("十年英语教学经验", Store.str(app, "introduce"));
	}

	@Test
	public void newVendorApplicationIsStoredWithLogoAndLicence() throws Exception {
		imagesOnDevice(2);
		View page = open(VenderIntoFragment.class);
		upload(page, R.id.img_header, 0);
		upload(page, R.id.img_zz, 1);
		String[] fields = {"启航", "启航教育有限公司", "91350100M000100Y43", "张三", "13800000001", "语言培训", "学语言"};
		int[] ids = {R.id.vender_name_, R.id.com_name, R.id.et_code, R.id.applicant_name, R.id.phone_, R.id.intro, R.id.et_intro2};
		// fields and ids are parallel arrays: each text goes into the EditText at the same index.
		for (int i = 0; i < ids.length; i++) {
			((EditText) page.findViewById(ids[i])).setText(fields[i]);
		}
		chooseCategoryAndArea(page);
		page.findViewById(R.id.btn).performClick();
		waitFor("the screen to close", screen::isFinishing);
		JsonObject app = server.store.find("venderApplications", "userId", "u1");
		assertEquals("2", Store.str(app, "status"));
		assertUploaded(Store.str(app, "venderLogoUrl"), Store.str(app, "businessLicenseUrl"));
		assertEquals("启航", Store.str(app, "venderName"));
		assertEquals("91350100M000100Y43", Store.str(app, "businessLicenseCode"));
	}

	/** Taps the picture, picks the device's picture at this position and waits for its upload. */
	private void upload(View page, int picture, int position) throws InterruptedException {
		page.findViewById(picture).performClick();
		pickImage(screen, position);
		// Waits until the latest dialog, which the upload shows, is hidden again. It would fail if
		// picking showed no dialog at all.
		waitFor("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Chooses the first category offered and the area wheel's first area. */
	private void chooseCategoryAndArea(View page) throws InterruptedException {
		page.findViewById(R.id.tv_type).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		CategorySelectActivity select = start(CategorySelectActivity.class, request.intent);
		List<CheckBox> boxes = new ArrayList<>();
		// Any number of boxes will do here, since only the first is ticked.
		waitFor("the categories", () -> collect(select.findViewById(R.id.view_menu), boxes) > 0);
		boxes.get(0).performClick();
		select.findViewById(R.id.btn).performClick();
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		page.findViewById(R.id.tv_select_area).performClick();
		// Confirms the wheel's initial position without scrolling, which gives the first area.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
	}

	/** Two different pictures uploaded to the stand-in. */
	private static void assertUploaded(String first, String second) {
		// Uploads are stored under media/upload on the server base, so the seeded IMG would not
		// pass this check.
		assertTrue(first, first.startsWith(Store.BASE_URL + "media/upload"));
		assertTrue(second, second.startsWith(Store.BASE_URL + "media/upload"));
		assertNotEquals(first, second);
	}

	@Test
	public void vendorLicenceCodeIsCheckedBeforeSubmit() throws Exception {
		// The seeded row is complete except that its 15-character licence code is replaced before
		// submitting.
		JsonObject app = refused("venderApplications", "venderId", "venderLogoUrl", IMG, "businessLicenseUrl", IMG,
				"businessLicenseCode", "123456789012345", "venderName", "启航", "companyName", "启航教育有限公司",
				"proposerName", "张三", "proposerPhone", "13800000001", "venderRemark", "语言培训", "remark", "学语言");
		View page = open(VenderIntoFragment.class);
		waitFor("the application", () -> text(page, R.id.com_name).equals("启航教育有限公司"));
		((EditText) page.findViewById(R.id.et_code)).setText("91350100M000100Y44");
		page.findViewById(R.id.btn).performClick();
		idle(300);
		assertEquals("请输入正确的营业执照", ShadowToast.getTextOfLatestToast());
		assertEquals("3", Store.str(app, "status"));

		((EditText) page.findViewById(R.id.et_code)).setText("91350100M000100Y43");
		page.findViewById(R.id.btn).performClick();
		waitFor("the screen to close", screen::isFinishing);
		assertEquals("2", Store.str(app, "status"));
		assertEquals("91350100M000100Y43", Store.str(app, "businessLicenseCode"));
		// The remark loaded from the refused row is sent again unchanged.
		assertEquals("学语言", Store.str(app, "remark"));
	}

	private static JsonObject category(String id, String name) {
		JsonObject c = new JsonObject();
		c.addProperty("categoryId", id);
		c.addProperty("categoryName", name);
		c.addProperty("categoryImg", IMG);
		// Parent c2 places the category in the same group the picker lists.
		c.addProperty("parentId", "c2");
		return c;
	}

	private static int collect(View view, List<CheckBox> boxes) {
		// Clears first, because waitFor polls repeatedly and must not pile up boxes from earlier
		// polls.
		boxes.clear();
		android.view.ViewGroup group = (android.view.ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Looks for R.id.tv in each child of the menu. Only children where that view is a
			// CheckBox are counted.
			View box = group.getChildAt(i).findViewById(R.id.tv);
			if (box instanceof CheckBox) {
				boxes.add((CheckBox) box);
			}
		}
		return boxes.size();
	}
}
