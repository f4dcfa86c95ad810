/*
 * Drives the address book, the add and edit form with its four-level region cascade (province,
 * city, district, sub-district), and the pickup-store list under Robolectric. Helpers open each
 * screen and wait until its asynchronous loads finish. choose picks a spinner entry and waits for
 * the next level's list to be replaced. save finishes the form and feeds its result back so the
 * book reloads. Assertions read rows straight from the list views and records from ShopBackend.
 * Spinners report selection as on a device, so every pick must be awaited.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopBackend;
import so.shanku.goodfood.activity.ShoppingNewRecipientAddressActivity;
import so.shanku.goodfood.activity.ShoppingOnselfAdressActivity;
import so.shanku.goodfood.activity.ShoppingUserRecipientActivity;
import so.shanku.goodfood.activity.UserActivity;

/** Recipient addresses (address book, add/edit screen with the region cascade) and pickup stores. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/** A picked spinner entry is reported on the next layout, as on a device, not at once as well. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void resetSpinnerSelection() {
		// Clears the property after each test so other test classes keep Robolectric's default.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Adds two addresses, edits the second and makes it the default, then deletes the first with a
	 * long press.
	 */
	@Test
	public void addEditAndDeleteAddresses() {
		ShoppingUserRecipientActivity book = openAddressBook();
		ShoppingNewRecipientAddressActivity add = openForm(book, R.id.btn_fun);
		// A new address starts with the account's phone.
		assertEquals("13800000000", Shop.text(add, R.id.u_n_a_et_phone));
		// A missing recipient or street is refused with u_n_a_alerm_infonull, shown at once.
		Shop.click(add, R.id.u_n_a_ib_config);
		assertEquals(add.getString(R.string.u_n_a_alerm_infonull), ShadowToast.getTextOfLatestToast());
		Shop.type(add, R.id.u_n_a_et_recipient, "李四");
		Shop.type(add, R.id.u_n_a_et_address, "科技园1栋");
		// A seven-digit phone is refused with telephoneformat.
		Shop.type(add, R.id.u_n_a_et_phone, "1380000");
		Shop.click(add, R.id.u_n_a_ib_config);
		assertEquals(add.getString(R.string.telephoneformat), ShadowToast.getTextOfLatestToast());
		Shop.type(add, R.id.u_n_a_et_phone, "13911112222");
		save(book, add);

		add = openForm(book, R.id.btn_fun);
		// Picks province entry 1 (北京市) and waits on the sub-district spinner, the last level, so
		// the save does not use stale lists.
		choose(add, R.id.u_n_a_sp_city, 1, R.id.u_n_a_sp_city4);
		Shop.type(add, R.id.u_n_a_et_recipient, "王五");
		Shop.type(add, R.id.u_n_a_et_address, "望京路2号");
		save(book, add);
		// The first address saved becomes the default, and the default row's name is drawn red.
		assertEquals("李四 王五", names(book, 2));
		assertTrue(red(book, 0));
		assertFalse(red(book, 1));
		ListView list = book.findViewById(R.id.s_u_r_lmlv_recipient_list);
		// Opened from the user tab, the book hides each row's choose icon.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.i_s_u_r_i_ib_chooice).getVisibility());
		// The address line joins province, city, district, sub-district and street. Here the city
		// entry is also 北京市.
		assertEquals("北京市北京市朝阳区望京街道望京路2号", text(book, 1, R.id.i_s_u_r_i_tv_recipient_address));

		list.performItemClick(list.getChildAt(1), 1, 1);
		final ShoppingNewRecipientAddressActivity edit = Shop.next(book, ShoppingNewRecipientAddressActivity.class);
		// The edit form fills asynchronously; an empty recipient means it is not filled yet.
		Shop.waitUntil(() -> Shop.text(edit, R.id.u_n_a_et_recipient).length() > 0);
		assertEquals("望京路2号", Shop.text(edit, R.id.u_n_a_et_address));
		assertEquals("北京市", ((Spinner) edit.findViewById(R.id.u_n_a_sp_city)).getSelectedItem());
		Spinner sub = edit.findViewById(R.id.u_n_a_sp_city4);
		assertEquals(View.VISIBLE, sub.getVisibility());
		assertEquals("望京街道", sub.getSelectedItem());
		// Marking this address as default unmarks the first, so only one row is red after the
		// save.
		Shop.click(edit, R.id.iv_address_default);
		Shop.waitUntil(() -> "已设为默认地址".equals(ShadowToast.getTextOfLatestToast()));
		Shop.type(edit, R.id.u_n_a_et_recipient, "王小五");
		save(book, edit);
		assertEquals("李四 王小五", names(book, 2));
		assertFalse(red(book, 0));
		assertTrue(red(book, 1));
		List<Map<String, Object>> stored = ShopBackend.data().list("addresses");
		// The sub-district picked on the edit form is stored by id, and isDefault is a boolean.
		assertEquals(2111L, ((Number) stored.get(1).get("subDistrictId")).longValue());
		assertEquals(true, stored.get(1).get("isDefault"));

		// A long press opens a confirm dialog instead of the edit form, and its negative button
		// deletes the row.
		Shop.longPress(list.getChildAt(0));
		assertNull(shadowOf(book).peekNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shop.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王小五", names(book, 1));
		// stored is the list the backend holds, so its size shows the deletion.
		assertEquals(1, stored.size());
	}

	/**
	 * Checks the default region lists and that each pick refills the lower levels. A district
	 * without sub-districts hides the fourth spinner.
	 */
	@Test
	public void regionCascade() {
		ShoppingNewRecipientAddressActivity add = openForm(openAddressBook(), R.id.btn_fun);
		// By default each level lists the entries under the first entry of the level above.
		assertEquals("深圳市 广州市", items(add, R.id.u_n_a_sp_city1));
		assertEquals("南山区 福田区", items(add, R.id.u_n_a_sp_city3));
		assertEquals("粤海街道 蛇口街道", items(add, R.id.u_n_a_sp_city4));
		assertEquals(View.VISIBLE, add.findViewById(R.id.u_n_a_sp_city4).getVisibility());
		choose(add, R.id.u_n_a_sp_city1, 1, R.id.u_n_a_sp_city3);
		assertEquals("天河区", items(add, R.id.u_n_a_sp_city3));
		// Each pick waits for the sub-districts too: a later reply to an earlier pick would replace them.
		Shop.waitUntil(() -> "石牌街道".equals(items(add, R.id.u_n_a_sp_city4)));
		// Waiting for the city list alone is not enough, so the next line also waits for districts
		// and sub-districts.
		choose(add, R.id.u_n_a_sp_city, 1, R.id.u_n_a_sp_city1);
		assertEquals("北京市", items(add, R.id.u_n_a_sp_city1));
		Shop.waitUntil(() -> "朝阳区 海淀区".equals(items(add, R.id.u_n_a_sp_city3))
				&& "望京街道".equals(items(add, R.id.u_n_a_sp_city4)));
		// A next value of 0 means there is no spinner to wait on. Picking 海淀区 instead hides the
		// sub-district spinner.
		choose(add, R.id.u_n_a_sp_city3, 1, 0);
		Shop.waitUntil(() -> add.findViewById(R.id.u_n_a_sp_city4).getVisibility() == View.GONE);
	}

	/**
	 * Tapping the default toggle on an address that is already the default clears it.
	 */
	@Test
	public void defaultAddressToggledOff() {
		ShoppingUserRecipientActivity book = openAddressBook();
		addAddress(book);
		// The return value is unused; the call only waits for the single row.
		names(book, 1);
		ListView list = book.findViewById(R.id.s_u_r_lmlv_recipient_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final ShoppingNewRecipientAddressActivity edit = Shop.next(book, ShoppingNewRecipientAddressActivity.class);
		Shop.waitUntil(() -> Shop.text(edit, R.id.u_n_a_et_recipient).length() > 0);
		Shop.click(edit, R.id.iv_address_default);
		// Any toast starting with 已 ends the wait, so a wrong outcome fails the next line instead
		// of timing out.
		Shop.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("已"));
		assertEquals("已取消默认地址", ShadowToast.getTextOfLatestToast());
		assertEquals(false, ShopBackend.data().list("addresses").get(0).get("isDefault"));
	}

	/**
	 * With an empty province list the region is unset, so save is refused even with recipient and
	 * street typed.
	 */
	@Test
	public void saveRefusedWhileRegionListIsEmpty() {
		ShoppingUserRecipientActivity book = openAddressBook();
		// Only the next province request gets the empty list.
		ShopBackend.answerNext("/UserWebService.asmx/GetProvince", "{\"Code\":0,\"Msg\":\"\",\"Info\":[]}");
		Shop.click(book, R.id.btn_fun);
		final ShoppingNewRecipientAddressActivity add = Shop.next(book, ShoppingNewRecipientAddressActivity.class);
		// Waits for the province spinner to get its adapter, which here is empty.
		Shop.waitUntil(() -> ((Spinner) add.findViewById(R.id.u_n_a_sp_city)).getAdapter() != null);
		Shop.type(add, R.id.u_n_a_et_recipient, "李四");
		Shop.type(add, R.id.u_n_a_et_address, "科技园1栋");
		Shop.click(add, R.id.u_n_a_ib_config);
		assertEquals(add.getString(R.string.u_n_a_alerm_infonull), ShadowToast.getTextOfLatestToast());
		assertTrue(ShopBackend.data().list("addresses").isEmpty());
	}

	/**
	 * Launched on its own, the book acts as a picker. The choose icon returns the address to the
	 * caller.
	 */
	@Test
	public void pickAddressForCheckout() {
		ShoppingUserRecipientActivity book = openAddressBook();
		addAddress(book);
		// The id is turned into a String because it comes back as the string extra msg4.
		String id = String.valueOf(ShopBackend.data().list("addresses").get(0).get("id"));

		final ShoppingUserRecipientActivity picker = Shop.launch(new Intent(book, ShoppingUserRecipientActivity.class));
		names(picker, 1);
		View icon = ((ListView) picker.findViewById(R.id.s_u_r_lmlv_recipient_list)).getChildAt(0).findViewById(R.id.i_s_u_r_i_ib_chooice);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		// The result holds the name, phone, full address line and id, in msg1 to msg4.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("李四", result.getStringExtra("msg1"));
		assertEquals("13800000000", result.getStringExtra("msg2"));
		assertEquals("广东省深圳市南山区粤海街道科技园1栋", result.getStringExtra("msg3"));
		assertEquals(id, result.getStringExtra("msg4"));
	}

	/**
	 * Lists the pickup stores for a GPS fix, expands a row, and returns the chosen store. It then
	 * checks the list without a fix and the row tap after scrolling.
	 */
	@Test
	public void nearestPickupStores() {
		Shop.start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.94);
		fix.setLatitude(22.53);
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		LocationManager gps = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// With this fix the stores come back in the order 南山, 福田, 天河.
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		final ShoppingOnselfAdressActivity stores = Shop.launch(new Intent(ctx, ShoppingOnselfAdressActivity.class));
		final ListView list = stores.findViewById(R.id.a_s_lv_o_adress);
		Shop.waitUntil(() -> list.getChildCount() == 3);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_oneseif_adress_name)).getText().toString());
		}
		assertEquals("[南山自提点, 福田自提点, 天河自提点]", names.toString());
		View info = list.getChildAt(1).findViewById(R.id.ll_oneseif_adress_info);
		assertEquals(View.GONE, info.getVisibility());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, info.getVisibility());
		// The select icon returns the store's name, phone, address and id in msg1 to msg4.
		list.getChildAt(1).findViewById(R.id.iv_oneseif_adress_select).performClick();
		Intent result = shadowOf(stores).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(stores).getResultCode());
		assertEquals("福田自提点", result.getStringExtra("msg1"));
		assertEquals("0755-83000002", result.getStringExtra("msg2"));
		assertEquals("深圳市福田区深南大道2号", result.getStringExtra("msg3"));
		assertEquals("2", result.getStringExtra("msg4"));

		// Without a fix the last one is kept; scrolled down a row, the tapped row opens.
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		final ListView again = Shop.launch(new Intent(ctx, ShoppingOnselfAdressActivity.class)).findViewById(R.id.a_s_lv_o_adress);
		Shop.waitUntil(() -> again.getChildCount() == 3);
		// With no new fix, the app keeps the latitude from the first fix, 22.53.
		assertEquals(22.53, Shop.app().getLocationLat(), 0);
		// Sets the list to one and a half rows high so it can scroll.
		again.getLayoutParams().height = again.getChildAt(0).getHeight() * 3 / 2;
		again.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out
		again.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, again.getFirstVisiblePosition());
		// After scrolling, child 0 holds position 1, so the tap checks that rows are matched by
		// position, not by child index.
		View row = again.getChildAt(0);
		again.performItemClick(row, 1, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_oneseif_adress_info).getVisibility());
	}

	/** Starts the app, logs in and opens the address book from the user tab. */
	private static ShoppingUserRecipientActivity openAddressBook() {
		MainActivity main = Shop.start();
		ShopBackend.data().list("addresses").clear(); // an empty address book
		Shop.login("test", "123456");
		// Tab 4 is the user tab; Shop.tab returns the activity it shows.
		main.getTabHost().setCurrentTab(4);
		UserActivity user = Shop.tab(main);
		Shop.click(user, R.id.u_tr_dizhibo);
		final ShoppingUserRecipientActivity book = Shop.next(user, ShoppingUserRecipientActivity.class);
		// The loading toast closing marks the end of the list load.
		Shop.waitUntil(() -> !book.loadingToast.isShowing());
		return book;
	}

	/** Opens the add/edit screen with the given view and waits for its region lists. */
	private static ShoppingNewRecipientAddressActivity openForm(Activity book, int id) {
		Shop.click(book, id);
		final ShoppingNewRecipientAddressActivity form = Shop.next(book, ShoppingNewRecipientAddressActivity.class);
		// The sub-district adapter is set last in the cascade. With the loading toast gone, every
		// region list is in place.
		Shop.waitUntil(() -> ((Spinner) form.findViewById(R.id.u_n_a_sp_city4)).getAdapter() != null
				&& !form.loadingToast.isShowing());
		return form;
	}

	/** Adds 李四's address at 科技园1栋 through the form. */
	private static void addAddress(ShoppingUserRecipientActivity book) {
		ShoppingNewRecipientAddressActivity add = openForm(book, R.id.btn_fun);
		Shop.type(add, R.id.u_n_a_et_recipient, "李四");
		Shop.type(add, R.id.u_n_a_et_address, "科技园1栋");
		save(book, add);
	}

	/** Picks entry position of a spinner and waits until the next spinner's list is replaced. */
	private static void choose(Activity form, int spinner, int position, int next) {
		// The adapter is captured before the pick and compared by identity, so the wait ends only
		// when a new adapter replaces it.
		final AdapterView<?> nextView = next == 0 ? null : (AdapterView<?>) form.findViewById(next);
		final Object old = nextView == null ? null : nextView.getAdapter();
		((Spinner) form.findViewById(spinner)).setSelection(position);
		Shop.waitUntil(() -> nextView == null || nextView.getAdapter() != old);
	}

	/** Saves the form and hands its result to the address book, which reloads. */
	private static void save(ShoppingUserRecipientActivity book, final Activity form) {
		Shop.click(form, R.id.u_n_a_ib_config);
		Shop.waitUntil(() -> form.isFinishing());
		ListView list = book.findViewById(R.id.s_u_r_lmlv_recipient_list);
		final Object old = list.getAdapter();
		// The form's result is handed to the book by hand. A new list adapter shows that the book
		// has reloaded.
		shadowOf(book).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Shop.waitUntil(() -> list.getAdapter() != old);
	}

	/** The names shown in the address list, once it shows count rows. */
	private static String names(Activity book, final int count) {
		final ListView list = book.findViewById(R.id.s_u_r_lmlv_recipient_list);
		// Waits for exactly count rows, so callers also use it just to wait for the list.
		Shop.waitUntil(() -> list.getChildCount() == count);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "" : " ").append(text(book, i, R.id.i_s_u_r_i_tv_recipient_name));
		}
		return sb.toString();
	}

	private static String text(Activity book, int row, int id) {
		ListView list = book.findViewById(R.id.s_u_r_lmlv_recipient_list);
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static boolean red(Activity book, int row) {
		ListView list = book.findViewById(R.id.s_u_r_lmlv_recipient_list);
		TextView name = list.getChildAt(row).findViewById(R.id.i_s_u_r_i_tv_recipient_name);
		// A default address's name is drawn in textcolorred1.
		return name.getCurrentTextColor() == book.getResources().getColor(R.color.textcolorred1);
	}

	/** The entries of a spinner, space-joined. */
	private static String items(Activity form, int spinner) {
		AdapterView<?> view = form.findViewById(spinner);
		StringBuilder sb = new StringBuilder();
		// A spinner with no adapter yields the empty string.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : " ").append(view.getAdapter().getItem(i));
		}
		return sb.toString();
	}
}
