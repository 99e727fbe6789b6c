/*
 * Covers the address book in the mode the order screens use, for logged-in u1, whose store holds
 * one seeded default address. Adding and editing go through AddressAddActivity, started for
 * result. Robolectric does not return results by itself, so each test hands the editor's result
 * intent back to the center with receiveResult and then waits for the list to show the change.
 * Tapping a row in this mode ends the center with RESULT_OK and the picked address in ADDRESS_ID
 * and ADDRESS.
 */
package com.sydara.app.client.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.AddressAddActivity;
import com.sydara.app.client.activity.AddressCenterActivity;
import com.sydara.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** AddressCenterActivity as the order screens open it (INTENT_ID 1), and its AddressAddActivity. */
public class AddressTest extends UserCentreTestCase {
	private AddressCenterActivity center;
	private ViewGroup list;

	@Before
	public void openAddresses() throws Exception {
		login("13800000001");
		// The address screen is granted storage permission before it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		center = start(AddressCenterActivity.class, new Intent().putExtra("INTENT_ID", 1));
		list = center.findViewById(R.id.recyclerview);
		// Each test waits for the seeded row, shown with the default prefix, before it touches the
		// list.
		waitFor("the seeded address", () -> row(list, "[默认地址] ") != null);
	}

	@Test
	public void newDefaultAddressIsSavedAndPickedForTheOrder() throws Exception {
		center.findViewById(R.id.add).performClick();
		ShadowActivity.IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
		AddressAddActivity add = start(AddressAddActivity.class, request.intent);
		add.findViewById(R.id.submit).performClick();
		// Submitting checks the name first and then the phone, each with its own toast.
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.name)).setText("小红");
		add.findViewById(R.id.submit).performClick();
		assertEquals("请输入收货人电话", ShadowToast.getTextOfLatestToast());
		// The refused submits wrote nothing: the store still holds only the seeded address.
		assertEquals(1, server.store.table("addresses").size());

		((EditText) add.findViewById(R.id.phone)).setText("13900000009");
		add.findViewById(R.id.select_area).performClick();
		// Confirming the area popup without a choice keeps its first entry, 北京市/北京市/东城区, whose
		// areaCode is 110101.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		assertEquals("北京市/北京市/东城区", text(add, R.id.select_area));
		((EditText) add.findViewById(R.id.details)).setText("长安街8号");
		((ToggleButton) add.findViewById(R.id.toggle)).setChecked(true);
		add.findViewById(R.id.submit).performClick();
		waitFor("the editor to close", add::isFinishing);

		List<JsonObject> mine = server.store.filter("addresses", "userId", "u1");
		JsonObject added = server.store.find("addresses", "name", "小红");
		assertEquals(2, mine.size());
		assertEquals("1", Store.str(added, "isDefalt"));
		assertEquals("110101", Store.str(added, "areaCode"));
		// Saving the new default demotes the old one: ad1's isDefalt drops to 0, so u1 keeps a
		// single default.
		assertEquals("0", Store.str(server.store.find("addresses", "addressId", "ad1"), "isDefalt"));

		shadowOf(center).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor("the new address", () -> row(list, "小红") != null);
		row(list, "小红").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
		Intent picked = shadowOf(center).getResultIntent();
		assertEquals(Store.str(added, "addressId"), picked.getStringExtra("ADDRESS_ID"));
		// ADDRESS joins province, city and district with no separator, then a space and the street
		// detail.
		assertEquals("北京市北京市东城区 长安街8号", picked.getStringExtra("ADDRESS"));
	}

	@Test
	public void addressIsEditedAndLongPressDeletesIt() throws Exception {
		row(list, "小明").findViewById(R.id.img_edit).performClick();
		ShadowActivity.IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
		AddressAddActivity edit = start(AddressAddActivity.class, request.intent);
		// The editor opens prefilled with ad1's area.
		assertEquals("广东省/深圳市/南山区", text(edit, R.id.select_area));
		((EditText) edit.findViewById(R.id.details)).setText("科技园2号");
		edit.findViewById(R.id.submit).performClick();
		waitFor("the editor to close", edit::isFinishing);
		JsonObject address = server.store.find("addresses", "addressId", "ad1");
		assertEquals("科技园2号", Store.str(address, "address"));
		// Editing only the detail keeps ad1 as the default.
		assertEquals("1", Store.str(address, "isDefalt"));

		shadowOf(center).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// The list row joins the area and the detail with no space, unlike the picked ADDRESS.
		waitFor("the edited address", () -> row(list, "广东省深圳市南山区科技园2号") != null);
		row(list, "小明").performLongClick();
		confirm();
		// ad1 was the only address, so deleting it empties the table.
		waitFor("the address to go", () -> server.store.table("addresses").size() == 0);
		waitFor("the empty list", () -> row(list, "小明") == null);
		// An emptied list leaves the center open.
		assertFalse(center.isFinishing());
		assertNull(server.store.find("addresses", "userId", "u1"));
	}
}
