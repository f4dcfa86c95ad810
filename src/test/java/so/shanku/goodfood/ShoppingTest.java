/*
 * Tests of the cart, checkout, payment and order screens, each beginning with `Shop.start`, so
 * they run on freshly reset backend data. A test drives the screens with clicks and intents, then
 * checks both the text on screen and the records ShopBackend keeps: cart lines, orders, addresses,
 * user coupons and cash records. Results from pickers are handed over by hand: `answer` fakes a
 * picker's OK reply with extras msg1, msg2 and so on, and `back` passes a finished screen's result
 * to the screen that started it. `preview` logs in as test, adds product 2 and opens the checkout,
 * and `submit` picks a store and commits the order.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopBackend;
import so.shanku.goodfood.activity.ProductAddCommentActivity;
import so.shanku.goodfood.activity.ProductInfoActivity;
import so.shanku.goodfood.activity.SeachActivity;
import so.shanku.goodfood.activity.ShoppingActivity;
import so.shanku.goodfood.activity.ShoppingAddOrderActivity;
import so.shanku.goodfood.activity.ShoppingAllOrderListActivity;
import so.shanku.goodfood.activity.ShoppingCommitOrderActivity;
import so.shanku.goodfood.activity.ShoppingOnselfAdressActivity;
import so.shanku.goodfood.activity.ShoppingOrderDetailActivity;
import so.shanku.goodfood.activity.ShoppingRivilegeActivity;
import so.shanku.goodfood.activity.ShoppingUserRecipientActivity;
import so.shanku.goodfood.activity.ShoppingZhifuPeisongWayActivity1;
import so.shanku.goodfood.activity.UserActivity;
import so.shanku.goodfood.activity.UserCashTopupActivity;
import so.shanku.goodfood.activity.UserIntegralActivity;
import so.shanku.goodfood.activity.UserIntegralExchangeActivity;
import so.shanku.goodfood.activity.UserLoginActivity;
import so.shanku.goodfood.activity.UserPointsforCouponsActivity;

/** The cart, checkout, payment and order screens against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

	@Test
	public void guestCartFollowsQuantityAndDelete() {
		MainActivity main = Shop.start();
		// Index 2 is the tab that starts SeachActivity.
		main.getTabHost().setCurrentTab(2);
		SeachActivity search = Shop.tab(main);
		for (String key : new String[] { "砀山酥梨", "泰国山竹" }) { // 11.00 and 29.80, added from the list's rows
			Shop.type(search, R.id.s_et_keybod, key);
			Shop.click(search, R.id.s_btn_seach);
			ListView found = Shop.list(search, R.id.l_p_lmlv_productsshow);
			Shop.waitUntil(() -> Shop.rows(found) == 1);
			// Each search must narrow the list to one row before that row's button adds the
			// product.
			Shop.row(found, 0).findViewById(R.id.tv_product_serving).performClick();
		}
		ShoppingActivity cart = cart(main);
		ListView list = Shop.list(cart, R.id.s_lmlv_shopping_product);
		assertEquals(2, Shop.rows(list));
		assertEquals("2", badge(main));
		// 11.00 + 29.80 = 40.80, with both rows selected.
		assertEquals("￥40.80", Shop.text(cart, R.id.s_tv_zongjia));

		// The plus button on row 0 raises the 11.00 product to 2 pieces: the badge counts 3 pieces
		// and the total is 2 × 11.00 + 29.80 = 51.80.
		Shop.row(list, 0).findViewById(R.id.i_s_pl_iv_pronum_jia).performClick();
		assertEquals("3", badge(main));
		assertEquals("￥51.80", Shop.text(cart, R.id.s_tv_zongjia));

		// Clicking row 1 toggles its selection off, so the total counts only row 0: 2 × 11.00 =
		// 22.00.
		list.performItemClick(Shop.row(list, 1), 1, 1); // keep only the first row selected
		assertEquals("￥22.00", Shop.text(cart, R.id.s_tv_zongjia));
		cart.findViewById(R.id.bt_fun).performClick();
		// In these dialogs the negative button is the one that confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shop.waitUntil(() -> Shop.rows(list) == 1);
		assertEquals("1", badge(main));
		// The deleted lines were the selected 11.00 row, so only the 29.80 product, id "3", is
		// left in the guest cart that MyApplication keeps.
		assertEquals("￥29.80", Shop.text(cart, R.id.s_tv_zongjia));
		assertEquals(1, ((MyApplication) cart.getApplication()).getShoppingCartNoUser().size());
		assertEquals("3", ((MyApplication) cart.getApplication()).getShoppingCartNoUser().get(0).get("ProductId"));
	}

	@Test
	public void loginMergesGuestCartIntoUserCart() {
		MainActivity main = Shop.start();
		addToCart(main, "2");
		Shop.login("test", "123456");
		ShoppingActivity cart = cart(main);
		ListView list = Shop.list(cart, R.id.s_lmlv_shopping_product);
		// Logging in moves the guest line into the backend's cart under account test and empties
		// the guest cart. `line` is the backend's own map, so later changes to it are visible
		// here.
		Map<String, Object> line = ShopBackend.data().find("cart", "UserAccount", "test");
		assertEquals("2", line.get("ProductId"));
		assertEquals(1, Shop.rows(list));
		assertTrue(((MyApplication) cart.getApplication()).getShoppingCartNoUser().isEmpty());

		// the typed quantity and the delete reach the user's cart in the stand-in
		Shop.row(list, 0).findViewById(R.id.i_s_pl_tv_pronum).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText typed = (EditText) dialog.findViewById(R.id.i_s_et_product_pronum);
		typed.setText(""); // a cleared field counts as 0
		// Minus on 0 keeps the quantity at 0, and the plus that follows makes it 1.
		dialog.findViewById(R.id.i_s_iv_pronum_jian).performClick();
		dialog.findViewById(R.id.i_s_iv_pronum_jia).performClick();
		assertEquals("1", typed.getText().toString());
		typed.setText("5");
		dialog.findViewById(R.id.i_s_bt_queding).performClick();
		// The confirmed quantity reaches the backend asynchronously, so the test waits on the live
		// map.
		Shop.waitUntil(() -> "5".equals(String.valueOf(line.get("Amount"))));
		cart.findViewById(R.id.bt_fun).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Deleting the only line shows the empty-cart view, and its go-shopping button switches to
		// tab 0.
		Shop.waitUntil(() -> cart.findViewById(R.id.s_cart_empty).getVisibility() == View.VISIBLE);
		assertTrue(ShopBackend.data().list("cart").isEmpty());
		Shop.click(cart, R.id.s_ib_goshopping);
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void guestCartKeptWhenServerRefusesIt() {
		MainActivity main = Shop.start();
		addToCart(main, "2");
		Shop.login("test", "123456");
		// The next merge request fails with Code -1. The merge runs when the cart tab opens below,
		// not at login.
		ShopBackend.answerNext("/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount", "{\"Code\":-1,\"Msg\":\"系统繁忙\",\"Info\":[]}");
		main.getTabHost().setCurrentTab(3);
		ShoppingActivity cart = Shop.tab(main);
		// The loading toast closing marks the end of the refused merge; the reply's Msg is shown
		// and the guest line is kept.
		Shop.waitUntil(() -> !cart.loadingToast.isShowing());
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Shop.app().getShoppingCartNoUser().size());
	}

	@Test
	public void checkoutWithChosenAddressPayTypeStoreAndCoupon() {
		MainActivity main = Shop.start();
		Map<String, Object> other = new LinkedHashMap<String, Object>();
		other.put("id", "2");
		other.put("userName", "test");
		other.put("consignee", "李四");
		other.put("phone", "13900000000");
		other.put("province", 1);
		other.put("city", 12);
		other.put("district", 121);
		other.put("detail", "天河路9号");
		other.put("isDefault", false);
		// Adds a second, non-default address for test; the preview still shows the default
		// recipient.
		ShopBackend.data().list("addresses").add(other);
		ShoppingAddOrderActivity preview = preview(main);
		assertEquals("张三", Shop.text(preview, R.id.s_a_o_tv_shouhuoren));
		assertEquals("支付宝", Shop.text(preview, R.id.s_a_o_tv_payway));
		assertEquals("￥16.00", Shop.text(preview, R.id.s_a_o_tv_totalmoney)); // 11.00 + 5.00 freight

		Shop.click(preview, R.id.s_a_o_ll_shouhuorenxinxi);
		// Answers the recipient picker with name, phone, full address and address id "2".
		answer(preview, ShoppingUserRecipientActivity.class, "李四", "13900000000", "广东省广州市天河区天河路9号", "2");
		assertEquals("李四", Shop.text(preview, R.id.s_a_o_tv_shouhuoren));
		payType(preview, "货到付款");
		Shop.click(preview, R.id.s_a_o_ll_oneselfadress);
		answer(preview, ShoppingOnselfAdressActivity.class, "福田自提点", "0755-83000002", "深圳市福田区深南大道2号", "2");

		Shop.click(preview, R.id.s_a_o_ll_youhuiquan);
		ShoppingRivilegeActivity none = Shop.next(preview, ShoppingRivilegeActivity.class);
		Shop.waitUntil(() -> !none.loadingToast.isShowing());
		// The coupon picker offers nothing before any coupon is bought, so its list gets no
		// adapter.
		assertEquals(null, Shop.list(none, R.id.u_i_exchange_show).getAdapter()); // owning no coupon, he is offered none

		// buys both coupons with points
		main.getTabHost().setCurrentTab(4);
		UserActivity user = Shop.tab(main);
		Shop.click(user, R.id.u_tr_myjifen);
		Activity points = Shop.next(user, UserIntegralActivity.class);
		Shop.click(points, R.id.btn_fun);
		Activity shop = Shop.next(points, UserPointsforCouponsActivity.class);
		ListView offered = Shop.list(shop, R.id.s_lmlv_user_pointsforcoupons);
		for (int i = 0; i < 2; i++) {
			// `bought` is a per-pass final copy for the lambda: after pass i the user owns i + 1
			// coupons.
			int bought = i + 1;
			// The offered list is reloaded after each purchase, so the test waits for both rows
			// again before the next click.
			Shop.waitUntil(() -> Shop.rows(offered) == 2);
			offered.performItemClick(Shop.row(offered, i), i, i);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Shop.waitUntil(() -> ShopBackend.data().list("userCoupons").size() == bought);
		}

		for (int i = 0; i < 2; i++) { // chooses his 5元无门槛券, cancels it, chooses it again
			Shop.click(preview, R.id.s_a_o_ll_youhuiquan);
			ShoppingRivilegeActivity coupons = Shop.next(preview, ShoppingRivilegeActivity.class);
			ListView list = Shop.list(coupons, R.id.u_i_exchange_show);
			Shop.waitUntil(() -> list.getAdapter() != null);
			// The order has only 11.00 of goods, so just the no-threshold coupon is offered.
			assertEquals(1, Shop.rows(list)); // 满100减10 needs 100.00 of goods
			assertEquals(LocalDate.now().toString(), Shop.rowText(list, 0, R.id.u_i_e_tv_start_time));
			list.performItemClick(Shop.row(list, 0), 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Shop.waitUntil(() -> coupons.isFinishing());
			// The picker's result has to be forwarded by hand before the preview can show the
			// discount.
			back(preview, coupons);
			// 16.00 - 5.00 = 11.00.
			assertEquals("￥11.00", Shop.text(preview, R.id.s_a_o_tv_totalmoney));
			assertEquals("￥5.00", Shop.text(preview, R.id.s_a_o_tv_privilege_discount));
			if (i == 0) {
				// With a coupon already chosen, the same row cancels it instead of opening the
				// picker, and the total returns to 16.00.
				Shop.click(preview, R.id.s_a_o_ll_youhuiquan); // now cancels it
				Shop.waitUntil(() -> "￥16.00".equals(Shop.text(preview, R.id.s_a_o_tv_totalmoney)));
			}
		}

		Shop.type(preview, R.id.s_a_o_et_fapiaotaitou, "某某公司");
		Shop.type(preview, R.id.s_a_o_et_note, "周末取货");
		ShoppingCommitOrderActivity commit = submit(preview);
		Map<String, Object> order = ShopBackend.data().list("orders").get(0);
		assertEquals(order.get("OrderNum"), Shop.text(commit, R.id.s_c_o_tv_dingdadnhao));
		assertEquals("李四", order.get("Consignee"));
		// PayTypeId "2" is 货到付款, the pay type chosen above.
		assertEquals("2", order.get("PayTypeId"));
		assertEquals("福田自提点", order.get("StoresName"));
		assertEquals("5.00", order.get("CouponDiscount"));
		assertEquals("11.00", order.get("RealTotal"));
		assertEquals("某某公司", order.get("Invoice"));
		assertEquals("周末取货", order.get("Remark"));
		// Committing the order empties the user's cart in the backend.
		assertTrue(ShopBackend.data().list("cart").isEmpty());
		// pay on delivery: no pay button, and done goes back to the main screen
		assertEquals(null, commit.findViewById(R.id.s_c_o_ib_gopaymoney));
		Shop.click(commit, R.id.s_c_o_ib_iscommit);
		// Consumes the started MainActivity intent and checks its class.
		started(commit, MainActivity.class);
		// the coupon is used up: 我的优惠券 keeps only the other one
		Shop.click(user, R.id.u_tr_youhuiquan);
		// The points pages opened earlier leave no queued intent on `user`, so `next` sees this
		// one.
		Activity mine = Shop.next(user, UserIntegralExchangeActivity.class);
		ListView owned = Shop.list(mine, R.id.u_i_exchange_show);
		Shop.waitUntil(() -> owned.getAdapter() != null);
		assertEquals(1, Shop.rows(owned));
		assertEquals("满100减10", Shop.rowText(owned, 0, R.id.u_i_tv_commodity_type));
	}

	@Test
	public void checkoutRefusals() {
		MainActivity main = Shop.start();
		// The add happens as a guest, so checkout first asks for a login and starts the login
		// screen, which `next` consumes.
		addToCart(main, "2");
		ShoppingActivity cart = cart(main);
		Shop.click(cart, R.id.s_ib_qujiesuan);
		assertEquals(cart.getString(R.string.shopping_nologin), ShadowToast.getTextOfLatestToast());
		Shop.next(cart, UserLoginActivity.class);
		// Select-all toggles every line off, since all lines start selected.
		Shop.click(cart, R.id.s_ib_quanxuan); // none selected
		Shop.click(cart, R.id.s_ib_qujiesuan);
		assertEquals(cart.getString(R.string.shopping_noselectpro), ShadowToast.getTextOfLatestToast());

		// No store was picked in this preview, so committing is refused with the missing-store
		// message.
		ShoppingAddOrderActivity preview = preview(main);
		Shop.click(preview, R.id.s_a_o_ib_commitorder);
		assertEquals(preview.getString(R.string.shopping_add_order_shopaddressisnull), ShadowToast.getTextOfLatestToast());
		// With every address gone, a new preview shows no recipient, and committing is refused for
		// the missing address or pay type.
		ShopBackend.data().list("addresses").clear();
		ShoppingAddOrderActivity noAddress = preview(main);
		assertEquals("", Shop.text(noAddress, R.id.s_a_o_tv_shouhuoren));
		Shop.click(noAddress, R.id.s_a_o_ib_commitorder);
		assertEquals(preview.getString(R.string.shopping_add_order_addressorpayisnull), ShadowToast.getTextOfLatestToast());
		assertTrue(ShopBackend.data().list("orders").isEmpty());
	}

	@Test
	public void cashAccountPaysOnlyWithBalance() {
		MainActivity main = Shop.start();
		ShoppingAddOrderActivity preview = preview(main);
		payType(preview, "现金账户");
		// The order totals 16.00 (11.00 + 5.00 freight).
		ShoppingCommitOrderActivity commit = submit(preview, "现金账户");
		Map<String, Object> user = ShopBackend.data().user("test");
		// `user` is the backend's own record, so changing TotalCash here changes the balance the
		// payment sees.
		user.put("TotalCash", 10.0);
		// A balance of 10.0 is below 16.00: the top-up screen opens and no money moves.
		Shop.click(commit, R.id.s_c_o_ib_gopaymoney);
		Shop.next(commit, UserCashTopupActivity.class);
		assertEquals("您的现金账户余额不足，请先充值后再进行支付！", ShadowToast.getTextOfLatestToast());

		user.put("TotalCash", 20.0);
		Shop.click(commit, R.id.s_c_o_ib_gopaymoney);
		ShoppingOrderDetailActivity detail = Shop.next(commit, ShoppingOrderDetailActivity.class);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Shop.waitUntil(() -> Shop.text(detail, R.id.s_o_d_tv_zhifu_zhuangtai).length() > 0);
		assertEquals("已支付", Shop.text(detail, R.id.s_o_d_tv_zhifu_zhuangtai));
		// 20.0 - 16.0 = 4.0, and the cash record holds the 16.00 paid.
		assertEquals(4.0, ((Number) user.get("TotalCash")).doubleValue(), 0.001);
		assertEquals(16.0, Double.parseDouble(String.valueOf(ShopBackend.data().list("cashRecords").get(0).get("CashAmount"))), 0.001);
	}

	@Test
	public void alipayAnswersUnpaidAndOrderStaysUnpaid() {
		MainActivity main = Shop.start();
		ShoppingAddOrderActivity preview = preview(main);
		// Back from the pay type picker keeps the default pay type
		Shop.click(preview, R.id.s_a_o_ll_payandsend);
		ShoppingZhifuPeisongWayActivity1 picker = Shop.next(preview, ShoppingZhifuPeisongWayActivity1.class);
		// All three pay types are loaded before Back is pressed, so the picker's result comes from
		// a loaded screen.
		Shop.waitUntil(() -> ((AdapterView<?>) picker.findViewById(R.id.shopping_addorder_gvns_payment)).getCount() == 3);
		picker.onBackPressed();
		back(preview, picker);
		assertEquals("支付宝", Shop.text(preview, R.id.s_a_o_tv_payway));
		ShoppingCommitOrderActivity commit = submit(preview, "支付宝");
		Shop.click(commit, R.id.s_c_o_ib_gopaymoney);
		Map<String, Object> order = ShopBackend.data().list("orders").get(0);
		assertEquals("待付款", order.get("OrderStatus"));
		// Paying with 支付宝 here leaves the order unpaid and starts no screen.
		assertEquals(null, shadowOf(commit).getNextStartedActivity());

		// Opens the order's detail by its number in msg1, as other screens do.
		Intent intent = new Intent(commit, ShoppingOrderDetailActivity.class).putExtra("msg1", (String) order.get("OrderNum"));
		ShoppingOrderDetailActivity detail = Shop.launch(intent);
		Shop.waitUntil(() -> detail.findViewById(R.id.btn_fun).getVisibility() == View.VISIBLE);
		Shop.click(detail, R.id.btn_fun); // pay
		assertEquals("未支付", Shop.text(detail, R.id.s_o_d_tv_zhifu_zhuangtai));
		assertEquals("待付款", order.get("OrderStatus"));
		// The failed payment leaves the detail screen's result as RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
	}

	@Test
	public void payTypePickerReturnsTheDefaultAndBearsAnEmptyList() {
		MainActivity main = Shop.start();
		String path = "/ShoppingCartWebService.asmx/GetPayType";
		// The next pay-type request gets two types, and the second one is marked IsDefault.
		ShopBackend.answerNext(path, "{\"Code\":0,\"Msg\":\"\",\"Info\":[{\"Id\":\"1\",\"Name\":\"支付宝\",\"IsDefault\":false},"
				+ "{\"Id\":\"2\",\"Name\":\"货到付款\",\"IsDefault\":true}]}");
		ShoppingZhifuPeisongWayActivity1 picker = Shop.launch(new Intent(main, ShoppingZhifuPeisongWayActivity1.class));
		Shop.waitUntil(() -> ((AdapterView<?>) picker.findViewById(R.id.shopping_addorder_gvns_payment)).getCount() == 2);
		Shop.click(picker, R.id.u_i_u_bt_config);
		// Confirming without choosing returns the default type's name in msg1.
		assertEquals("货到付款", shadowOf(picker).getResultIntent().getStringExtra("msg1"));

		// An empty Info list: confirming gives RESULT_CANCELED and no pay type.
		ShopBackend.answerNext(path, "{\"Code\":0,\"Msg\":\"\",\"Info\":[]}");
		ShoppingZhifuPeisongWayActivity1 empty = Shop.launch(new Intent(main, ShoppingZhifuPeisongWayActivity1.class));
		Shop.waitUntil(() -> !empty.loadingToast.isShowing());
		Shop.click(empty, R.id.u_i_u_bt_config);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
	}

	@Test
	public void ordersOfOneAndThreeMonthsAndConfirmReceipt() {
		MainActivity main = Shop.start();
		ShoppingAddOrderActivity preview = preview(main);
		payType(preview, "货到付款");
		submit(preview, "货到付款");
		preview = preview(main);
		submit(preview, "支付宝");
		// Index 1 is the second order, paid with 支付宝.
		Map<String, Object> old = ShopBackend.data().list("orders").get(1);
		// 50 days = 50 × 24 × 3600 × 1000 = 4,320,000,000 ms, beyond int range, hence the 50L.
		// That puts the order outside one month but inside three.
		old.put("CreateTime", System.currentTimeMillis() - 50L * 24 * 3600 * 1000);

		main.getTabHost().setCurrentTab(4);
		UserActivity user = Shop.tab(main);
		Shop.click(user, R.id.u_tr_allorder);
		ShoppingAllOrderListActivity orders = Shop.next(user, ShoppingAllOrderListActivity.class);
		ListView list = Shop.list(orders, R.id.s_o_a_o_l_lmlv_myorderlist);
		// The list starts filtered to one month, so only the recent order shows; the three-month
		// filter adds the old one as row 1.
		Shop.waitUntil(() -> Shop.rows(list) == 1);
		Shop.click(orders, R.id.s_o_a_o_l_tv_threemonth);
		Shop.waitUntil(() -> Shop.rows(list) == 2);
		assertEquals(old.get("OrderNum"), Shop.rowText(list, 1, R.id.i_s_o_a_o_tv_dingdanhao));

		list.performItemClick(Shop.row(list, 0), 0, 0);
		ShoppingOrderDetailActivity detail = Shop.next(orders, ShoppingOrderDetailActivity.class);
		Shop.waitUntil(() -> detail.findViewById(R.id.btn_fun).getVisibility() == View.VISIBLE);
		// Row 0 is the 货到付款 order, which waits for receipt.
		assertEquals("待收货", Shop.text(detail, R.id.s_o_d_tv_zhuangtai));
		ListView products = Shop.list(detail, R.id.s_o_d_lvns_prolist);
		products.performItemClick(Shop.row(products, 0), 0, 0);
		// Tapping a product row opens its page with msg2 = product id "2"; its comment icon opens
		// the comment screen with the same id.
		assertEquals("2", started(detail, ProductInfoActivity.class).getStringExtra("msg2"));
		Shop.row(products, 0).findViewById(R.id.i_s_o_d_p_l_iv_pingjia).performClick();
		assertEquals("2", started(detail, ProductAddCommentActivity.class).getStringExtra("msg2"));
		Shop.click(detail, R.id.btn_fun); // confirm receipt
		// A confirmed receipt hides the button.
		Shop.waitUntil(() -> detail.findViewById(R.id.btn_fun).getVisibility() == View.GONE);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		detail.finish();
		// Returning to the order list reloads it, so the test waits for its two rows before
		// reading the new state.
		back(orders, detail);
		Shop.waitUntil(() -> Shop.rows(list) == 2);
		assertEquals("已完成", Shop.rowText(list, 0, R.id.i_s_o_a_o_tv_state));
		assertEquals("已完成", ShopBackend.data().list("orders").get(0).get("OrderStatus"));
	}

	private static void addToCart(Activity from, String productId) {
		Intent intent = new Intent(from, ProductInfoActivity.class);
		intent.putExtra("msg2", productId);
		ProductInfoActivity page = Shop.launch(intent);
		// Waits for the stock text, which appears once the product has loaded.
		Shop.waitUntil(() -> Shop.text(page, R.id.p_i_tv_pro_kucun).length() > 0);
		int pieces = pieces();
		Shop.click(page, R.id.p_i_ib_jiarugouwuche);
		// Only with a logged-in user does the add go to ShopBackend, so only then does the test
		// wait for the piece count to grow. A guest add stays in MyApplication.
		if (!"".equals(((MyApplication) page.getApplication()).getUserIdNoNull())) {
			Shop.waitUntil(() -> pieces() > pieces);
		}
	}

	/** The pieces in the stand-in's carts. */
	private static int pieces() {
		int n = 0;
		for (Map<String, Object> line : ShopBackend.data().list("cart")) {
			n += ((Number) line.get("Amount")).intValue();
		}
		return n;
	}

	private static ShoppingActivity cart(MainActivity main) {
		main.getTabHost().setCurrentTab(3);
		ShoppingActivity cart = Shop.tab(main);
		// The cart's list gets an adapter once its lines have loaded.
		Shop.waitUntil(() -> Shop.list(cart, R.id.s_lmlv_shopping_product).getAdapter() != null);
		return cart;
	}

	/** Logs in (if nobody is), puts product 2 in the cart and opens the checkout preview. */
	private static ShoppingAddOrderActivity preview(MainActivity main) {
		// Logs in only when no user id is set, so a second call within a test adds to the same
		// account's cart.
		if ("".equals(((MyApplication) main.getApplication()).getUserIdNoNull())) {
			Shop.login("test", "123456");
		}
		addToCart(main, "2");
		ShoppingActivity cart = cart(main);
		Shop.click(cart, R.id.s_ib_qujiesuan);
		ShoppingAddOrderActivity preview = Shop.next(cart, ShoppingAddOrderActivity.class);
		// The pay type is fetched after the screen opens; a non-empty value means the preview has
		// loaded.
		Shop.waitUntil(() -> Shop.text(preview, R.id.s_a_o_tv_payway).length() > 0);
		return preview;
	}

	/** Chooses the pay type in the picker's grid. */
	private static void payType(ShoppingAddOrderActivity preview, String name) {
		Shop.click(preview, R.id.s_a_o_ll_payandsend);
		ShoppingZhifuPeisongWayActivity1 picker = Shop.next(preview, ShoppingZhifuPeisongWayActivity1.class);
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.shopping_addorder_gvns_payment);
		Shop.waitUntil(() -> grid.getCount() > 0);
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, (ViewGroup) grid);
			if (name.equals(Shop.text(cell, R.id.item_shopping_addorder_gvns_payment))) {
				// Clicks every cell whose text matches; the confirm button then returns the choice
				// to the preview.
				grid.performItemClick(cell, i, i);
			}
		}
		Shop.click(picker, R.id.u_i_u_bt_config);
		back(preview, picker);
		assertEquals(name, Shop.text(preview, R.id.s_a_o_tv_payway));
	}

	/** Chooses the first store and submits the order. */
	private static ShoppingCommitOrderActivity submit(ShoppingAddOrderActivity preview, String payName) {
		Shop.click(preview, R.id.s_a_o_ll_oneselfadress);
		answer(preview, ShoppingOnselfAdressActivity.class, "南山自提点", "0755-26000001", "深圳市南山区科技园南路1号", "1");
		ShoppingCommitOrderActivity commit = submit(preview);
		assertEquals(payName, Shop.text(commit, R.id.s_c_o_tv_payway));
		return commit;
	}

	private static ShoppingCommitOrderActivity submit(ShoppingAddOrderActivity preview) {
		Shop.click(preview, R.id.s_a_o_ib_commitorder);
		// Committing finishes the preview and starts the commit screen, which `next` then builds.
		Shop.waitUntil(() -> preview.isFinishing());
		return Shop.next(preview, ShoppingCommitOrderActivity.class);
	}

	/** The intent of the screen that the given one started, checking its class. */
	private static Intent started(Activity screen, Class<?> type) {
		// Consumes the next started intent and fails if it targets another class.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Answers the picker the screen started with the extras msg1 to msg4, as the picker would. */
	private static void answer(Activity screen, Class<?> picker, String... msgs) {
		Intent started = started(screen, picker);
		Intent data = new Intent();
		for (int i = 0; i < msgs.length; i++) {
			data.putExtra("msg" + (i + 1), msgs[i]);
		}
		// The started intent lets Robolectric match the result to the request that opened the
		// picker.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void back(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		// The screen's own intent is the one its caller started, which `receiveResult` needs to
		// find the matching request. `waitUntil(() -> true)` then runs the main looper once, so
		// the caller handles the result.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Shop.waitUntil(() -> true);
	}

	/** The cart badge on the main screen's tab ("" when hidden). */
	private static String badge(MainActivity main) {
		// Searches the indicator view of the tab tagged "tab_4" for the badge; a hidden badge
		// reads as "".
		BadgeView badge = find(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab_4")).getIndicatorAsView());
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private static BadgeView find(View view) {
		// Depth-first search in child order; null means the view tree holds no BadgeView.
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView b = find(((ViewGroup) view).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
