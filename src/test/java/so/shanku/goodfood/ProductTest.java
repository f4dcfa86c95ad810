/*
 * Robolectric tests of product browsing and the product page against the ShopBackend fake:
 * category menus, sorted and paged lists, search, spec changes, cart adds for guests and users,
 * quantity limits, follows, comments, and the ad, promotion and rush lists. productPage is the
 * usual way in: it searches on tab index 2, opens the first hit and waits until the price shows.
 * ShopBackend.answerNext replaces the next reply for one service path, so failure cases can run
 * without new seed data. Guest cart lines live in the application (Shop.app()), while logged-in
 * lines go to the backend's "cart" list, which cart(user) filters.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopBackend;
import so.shanku.goodfood.activity.IndexActivity;
import so.shanku.goodfood.activity.ProductActivity;
import so.shanku.goodfood.activity.ProductAddCommentActivity;
import so.shanku.goodfood.activity.ProductAdvertisListActivity;
import so.shanku.goodfood.activity.ProductInfoActivity;
import so.shanku.goodfood.activity.ProductInfoCommentListActivity;
import so.shanku.goodfood.activity.ProductListActivity;
import so.shanku.goodfood.activity.ProductPanicBuyingListActivity;
import so.shanku.goodfood.activity.ProductPromotionsListActivity;
import so.shanku.goodfood.activity.SeachActivity;
import so.shanku.goodfood.activity.UserLoginActivity;
import so.shanku.goodfood.util.Confing;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.view.LayoutProductInfoParams1;

/** Categories, product lists, search, the product page, follows, comments and the ad, promotion and rush lists. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	/** Search tab: type a key, search, open the first row's product page. */
	private static ProductInfoActivity productPage(MainActivity main, String key) {
		// Tab index 2 is the search tab, so this works from whichever tab is current.
		main.getTabHost().setCurrentTab(2);
		SeachActivity search = Shop.tab(main);
		Shop.type(search, R.id.s_et_keybod, key);
		Shop.click(search, R.id.s_btn_seach);
		ListView list = Shop.waitRows(search, R.id.l_p_lmlv_productsshow, 1);
		Shop.tapRow(list, 0);
		final ProductInfoActivity page = Shop.next(search, ProductInfoActivity.class);
		// The page loads its product asynchronously. An empty price means the reply has not
		// arrived, so callers get a page that already shows its data.
		Shop.waitUntil(() -> Shop.text(page, R.id.p_i_tv_price).length() > 0);
		return page;
	}

	/** The live threads that the spec rows of product pages started. */
	private static Set<Thread> specThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads are recognised by their class being nested in LayoutProductInfoParams1.
			// Comparing snapshots taken before and after a page loads tells which threads that
			// page's spec rows started.
			if (thread.getClass().getEnclosingClass() == LayoutProductInfoParams1.class) {
				threads.add(thread);
			}
		}
		return threads;
	}

	private static List<Map<String, Object>> cart(String user) {
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> line : ShopBackend.data().list("cart")) {
			// Keeps only the backend cart lines owned by the given account, so lines from other
			// users or guests are ignored.
			if (user.equals(line.get("UserAccount"))) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Writes a comment the way the order detail screen opens the comment screen. */
	private static void comment(String proId, String proName, int stars, String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAddCommentActivity.class);
		intent.putExtra("msg1", proName);
		intent.putExtra("msg2", proId);
		final ProductAddCommentActivity screen = Shop.launch(intent);
		// stars indexes straight into this array, so stars 3 taps l_p_c_s_iv_3. Slot 0 holds no
		// view, so callers pass 1 to 5, and a value above 5 throws ArrayIndexOutOfBoundsException.
		Shop.click(screen, new int[] { 0, R.id.l_p_c_s_iv_1, R.id.l_p_c_s_iv_2, R.id.l_p_c_s_iv_3, R.id.l_p_c_s_iv_4,
				R.id.l_p_c_s_iv_5 }[stars]);
		Shop.type(screen, R.id.p_a_c_et_commentinfo, text);
		Shop.click(screen, R.id.p_a_c_ib_tijiao);
		Shop.waitUntil(() -> screen.isFinishing());
		// Success ends with this toast, so each call confirms that its comment was stored before
		// the next one is written.
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browseCategoriesSortedAndPaged() {
		MainActivity main = Shop.start();
		int pageSize = Confing.PageSize;
		// Confing.PageSize is static and shared by every later test, so the old value is restored
		// in finally even when an assertion fails. A size of 1 means each request returns one row.
		Confing.PageSize = 1;
		try {
			main.getTabHost().setCurrentTab(1);
			final ProductActivity types = Shop.tab(main);
			ListView top = Shop.waitRows(types, R.id.p_lmlv_type1, 3);
			final View left = types.findViewById(R.id.p_ll_leftmenu);
			final int full = types.getWindowManager().getDefaultDisplay().getWidth();
			Shop.tapRow(top, 0);
			// Choosing a top category narrows the left menu to half the display width to make room
			// for the subcategories.
			Shop.waitUntil(() -> left.getLayoutParams().width == full / 2);
			ListView sub = Shop.waitRows(types, R.id.p_lmlv_type2, 2);
			assertEquals("国产水果", Shop.rowText(sub, 0, R.id.i_p_t_tv_type2));
			// Back is consumed, returning true, while the menu is narrowed, and it widens the menu
			// to full width again instead of leaving the screen.
			assertTrue(types.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			Shop.waitUntil(() -> left.getLayoutParams().width == full);
			Shop.tapRow(top, 0);
			Shop.tapRow(sub, 0);
			final ProductListActivity products = Shop.next(types, ProductListActivity.class);
			assertEquals("国产水果", Shop.text(products, R.id.tv_title));
			// Pages of one row: the list loads the next page by itself when its last row shows.
			final ListView list = Shop.waitRows(products, R.id.l_p_lmlv_productsshow, 2);
			Shop.click(products, R.id.l_p_ll_type2);
			// Changing the sort reloads from the first page, so the wait is for both one-row pages
			// to be back before reading prices.
			Shop.waitUntil(() -> Shop.rows(list) == 2);
			// The first tap sorts by price from high to low (11.00, then 6.80); the second tap
			// reverses it.
			assertEquals("11.00", Shop.rowText(list, 0, R.id.i_p_l_tv_price));
			assertEquals("6.80", Shop.rowText(list, 1, R.id.i_p_l_tv_price));
			Shop.click(products, R.id.l_p_ll_type2);
			Shop.waitUntil(() -> Shop.rows(list) == 2);
			assertEquals("6.80", Shop.rowText(list, 0, R.id.i_p_l_tv_price));
			assertEquals("11.00", Shop.rowText(list, 1, R.id.i_p_l_tv_price));
			Shop.row(list, 1).findViewById(R.id.tv_product_serving).performClick();
			// A guest add goes to the application's guest cart, not the backend. Row 1 after the
			// reversed sort is product 2.
			assertEquals("2", Shop.app().getShoppingCartNoUser().get(0).getStringNoNull("ProductId"));
			assertEquals(1, Shop.app().getShoppingcartnumber());
			Shop.tapRow(list, 1);
			Intent open = shadowOf(products).getNextStartedActivity();
			// Product pages are opened with the product id in "msg2".
			assertEquals("2", open.getStringExtra("msg2"));
		} finally {
			Confing.PageSize = pageSize;
		}
	}

	@Test
	public void searchKeywordOnSearchTab() {
		MainActivity main = Shop.start();
		main.getTabHost().setCurrentTab(2);
		SeachActivity search = Shop.tab(main);
		Shop.click(search, R.id.s_btn_seach);
		// An empty keyword is refused with a toast and no request is sent.
		assertEquals(search.getString(R.string.search_keybod_isnull), ShadowToast.getTextOfLatestToast());
		Shop.type(search, R.id.s_et_keybod, "猪");
		Shop.click(search, R.id.s_btn_seach);
		final ListView found = Shop.waitRows(search, R.id.l_p_lmlv_productsshow, 2);
		assertEquals("土猪五花肉 500g", Shop.rowText(found, 0, R.id.i_p_l_tv_name));
		assertEquals("猪肋排 500g", Shop.rowText(found, 1, R.id.i_p_l_tv_name));
	}

	@Test
	public void productPageShowsProductAndReloadsForSpec() {
		// The thread snapshot is taken before the page exists, so only threads started for this
		// page count as its own.
		Set<Thread> before = specThreads();
		final ProductInfoActivity page = productPage(Shop.start(), "苹果");
		assertEquals("红富士苹果 500g 散装", Shop.text(page, R.id.p_i_tv_name));
		assertEquals("￥6.80", Shop.text(page, R.id.p_i_tv_price));
		assertEquals("市场价：￥8.00", Shop.text(page, R.id.p_i_tv_yuanjia));
		assertEquals("有货", Shop.text(page, R.id.p_i_tv_pro_kucun));
		assertEquals("0条评价", Shop.text(page, R.id.p_i_tv_pro_comment_num));
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.p_i_viewflow)).getChildCount());
		// The detail section loads a web page built from GetDataConfing.ip and the product id.
		assertEquals(GetDataConfing.ip + "/ProductDetail.aspx?proId=1",
				shadowOf((WebView) page.findViewById(R.id.p_i_ll_sv_info)).getLastLoadedUrl());
		ViewGroup specs = (ViewGroup) page.findViewById(R.id.p_i_ll_pro_params);
		assertEquals(2, specs.getChildCount());
		assertEquals("重量", ((TextView) specs.getChildAt(0).findViewById(R.id.l_p_i_tv_pro_param)).getText().toString());
		// Threads that appeared since the first snapshot belong to the spec rows that the spec
		// click will replace.
		Set<Thread> replaced = specThreads();
		replaced.removeAll(before);
		Shop.byText(specs.getChildAt(0), "2.5kg").performClick();
		// Choosing another spec reloads the product, replacing the price, the name and the market
		// price together.
		Shop.waitUntil(() -> Shop.text(page, R.id.p_i_tv_price).equals("￥29.90"));
		assertEquals("红富士苹果 2.5kg 散装", Shop.text(page, R.id.p_i_tv_name));
		assertEquals("市场价：￥36.00", Shop.text(page, R.id.p_i_tv_yuanjia));
		// the spec rows the reload replaced let their threads end
		Shop.waitUntil(() -> !replaced.isEmpty() && Collections.disjoint(replaced, specThreads()));
	}

	@Test
	public void addToCartAsGuestAndAsUserOutOfStockRefused() {
		MainActivity main = Shop.start();
		final ProductInfoActivity page = productPage(main, "苹果");
		// One tap on plus raises the quantity from 1 to 2, so the guest line's Amount is 2.
		Shop.click(page, R.id.i_s_pl_iv_pronum_jia);
		Shop.click(page, R.id.p_i_ib_jiarugouwuche);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.product_info_addshoppingcart), shadowOf(done).getMessage().toString());
		JsonMap<String, Object> line = Shop.app().getShoppingCartNoUser().get(0);
		assertEquals("1", line.getStringNoNull("ProductId"));
		// The guest line keeps the ids of the chosen specs, comma-separated.
		assertEquals("101,103", line.getStringNoNull("speStr"));
		assertEquals(2, line.getInt("Amount"));
		assertEquals(2, Shop.app().getShoppingcartnumber());
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button of the done dialog closes the product page.
		Shop.waitUntil(() -> page.isFinishing());

		Shop.login("test", "123456");
		final ProductInfoActivity page2 = productPage(main, "苹果");
		Shop.click(page2, R.id.i_s_pl_tv_pronum);
		Dialog number = ShadowDialog.getLatestDialog();
		((TextView) number.findViewById(R.id.i_s_et_product_pronum)).setText("3");
		// The quantity dialog's confirm copies the typed number to the page.
		number.findViewById(R.id.i_s_bt_queding).performClick();
		assertEquals("3", Shop.text(page2, R.id.i_s_pl_tv_pronum));
		Shop.click(page2, R.id.p_i_ib_jiarugouwuche);
		// The loading dialog is an AlertDialog too: wait for the one the reply shows.
		Shop.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != done && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		List<Map<String, Object>> lines = cart("test");
		assertEquals(1, lines.size());
		// For a logged-in user, the backend line stores the SKU id of the chosen spec and the
		// amount typed.
		assertEquals("1001", lines.get(0).get("ProductSKU_Id"));
		assertEquals("3", String.valueOf(lines.get(0).get("Amount")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button goes to the cart tab, index 3.
		Shop.waitUntil(() -> main.getTabHost().getCurrentTab() == 3);

		ProductInfoActivity none = productPage(main, "车厘子");
		assertEquals("无货", Shop.text(none, R.id.p_i_tv_pro_kucun));
		Shop.click(none, R.id.p_i_ib_jiarugouwuche);
		assertEquals(none.getString(R.string.product_info_addshoppingcarterror_kucun_wuhuo), ShadowToast.getTextOfLatestToast());
		// An out-of-stock product is refused with a toast, and the user's backend cart still has
		// the one line.
		assertEquals(1, cart("test").size());
	}

	@Test
	public void quantityStaysWithinOneTo999AndUnknownProductCloses() {
		MainActivity main = Shop.start();
		ProductInfoActivity page = productPage(main, "苹果");
		Shop.click(page, R.id.i_s_pl_iv_pronum_jian);
		// Minus at 1 leaves 1: the quantity never drops below one.
		assertEquals("1", Shop.text(page, R.id.i_s_pl_tv_pronum));
		Shop.click(page, R.id.i_s_pl_tv_pronum);
		Dialog number = ShadowDialog.getLatestDialog();
		TextView typed = (TextView) number.findViewById(R.id.i_s_et_product_pronum);
		typed.setText("0");
		number.findViewById(R.id.i_s_bt_queding).performClick();
		// Confirming 0 is refused and the dialog stays open.
		assertTrue(number.isShowing());
		typed.setText("999");
		number.findViewById(R.id.i_s_iv_pronum_jia).performClick();
		// Plus in the dialog stops at 999, and so does plus on the page below.
		assertEquals("999", typed.getText().toString());
		number.findViewById(R.id.i_s_bt_queding).performClick();
		assertEquals("999", Shop.text(page, R.id.i_s_pl_tv_pronum));
		Shop.click(page, R.id.i_s_pl_iv_pronum_jia);
		assertEquals("999", Shop.text(page, R.id.i_s_pl_tv_pronum));

		Intent intent = new Intent(page, ProductInfoActivity.class);
		intent.putExtra("msg2", "999");
		final ProductInfoActivity unknown = Shop.launch(intent);
		Shop.waitUntil(() -> unknown.isFinishing());
		// An id the backend does not know closes the page with a toast.
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyProductReplyClosesPageAndEmptySpecReplyKeepsData() {
		final ProductInfoActivity page = productPage(Shop.start(), "苹果");
		// The next spec reply carries an empty Info array. The page keeps the product it already
		// shows, including its price, and stays open.
		ShopBackend.answerNext("/ProudctWebService.asmx/GetProductByproidandSpec", "{\"Code\":0,\"Msg\":\"\",\"Info\":[]}");
		Shop.byText(page.findViewById(R.id.p_i_ll_pro_params), "2.5kg").performClick();
		Shop.waitUntil(() -> !page.loadingToast.isShowing());
		assertEquals("￥6.80", Shop.text(page, R.id.p_i_tv_price));
		assertTrue(!page.isFinishing());

		ShopBackend.answerNext("/ProudctWebService.asmx/GetProductById", "{\"Code\":0,\"Msg\":\"\",\"Info\":[]}");
		// An empty reply for the product itself gives the page nothing to show, so it closes.
		final ProductInfoActivity empty = Shop.launch(new Intent(page, ProductInfoActivity.class).putExtra("msg2", "1"));
		Shop.waitUntil(() -> empty.isFinishing());
	}

	@Test
	public void followAndUnfollowAfterLogin() {
		MainActivity main = Shop.start();
		final ProductInfoActivity page = productPage(main, "苹果");
		Shop.click(page, R.id.p_i_ib_guanzhu);
		assertEquals(page.getString(R.string.shopping_nologin), ShadowToast.getTextOfLatestToast());
		// Following while logged out shows a toast and opens the login screen on top of the
		// product page.
		final UserLoginActivity login = Shop.next(page, UserLoginActivity.class);
		Shop.type(login, R.id.u_l_et_uname, "test");
		Shop.type(login, R.id.u_l_et_upwd, "123456");
		Shop.click(login, R.id.u_l_ib_login);
		Shop.waitUntil(() -> login.isFinishing());
		// Once the login screen finishes, the same product page sends the follow.
		Shop.click(page, R.id.p_i_ib_guanzhu);
		Shop.waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShopBackend.data().list("attentions").size());
		assertEquals("test", ShopBackend.data().list("attentions").get(0).get("userName"));

		final ProductInfoActivity again = productPage(main, "苹果");
		// A freshly opened page reads the follow state and shows the followed background.
		assertEquals(R.drawable.product_info_guanzhu_ok,
				shadowOf(again.findViewById(R.id.p_i_ib_guanzhu).getBackground()).getCreatedFromResId());
		Shop.click(again, R.id.p_i_ib_guanzhu);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.user_like_confirm_cancle_attention), shadowOf(ask).getMessage().toString());
		// Tapping the follow button while following asks for confirmation, and the negative button
		// confirms the unfollow.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shop.waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShopBackend.data().list("attentions").isEmpty());
	}

	@Test
	public void commentSharesTabsAndNewComments() {
		MainActivity main = Shop.start();
		Shop.login("test", "123456");
		// Three comments with 5, 3 and 1 stars. The five-star one has no text and is listed with
		// the default text checked in the tabs below.
		comment("1", "红富士苹果", 5, "");
		comment("1", "红富士苹果", 3, "一般");
		comment("1", "红富士苹果", 1, "不新鲜");
		assertEquals(3, ShopBackend.data().list("comments").size());
		ProductInfoActivity page = productPage(main, "苹果");
		assertEquals("3条评价", Shop.text(page, R.id.p_i_tv_pro_comment_num));
		Shop.click(page, R.id.p_i_ll_pro_comment);
		final ProductInfoCommentListActivity comments = Shop.next(page, ProductInfoCommentListActivity.class);
		final ListView list = Shop.waitRows(comments, R.id.p_i_c_lmlv_comment_list, 3);
		// One comment in three falls in each rating group, shown as 33.0% text and as a progress
		// of 33 on each bar.
		Shop.waitUntil(() -> Shop.text(comments, R.id.p_i_c_tv_comment_okdu).equals("33.0%"));
		assertEquals(33, ((ProgressBar) comments.findViewById(R.id.p_i_c_pb_comment_nook_pb)).getProgress());
		assertEquals(33, ((ProgressBar) comments.findViewById(R.id.p_i_c_pb_comment_no_pb)).getProgress());
		// The last comment written is listed first.
		assertEquals("不新鲜", Shop.rowText(list, 0, R.id.i_p_i_c_tv_content));
		assertEquals("test", Shop.rowText(list, 0, R.id.i_p_i_c_tv_uname));
		// View ids are kept as strings next to the expected text and parsed back before each
		// click. Each tab filters the list down to its single comment.
		String[][] tabs = { { "" + R.id.p_i_c_tv_comment_bar_ok, "好评！" }, { "" + R.id.p_i_c_tv_comment_bar_nook, "一般" },
				{ "" + R.id.p_i_c_tv_comment_bar_no, "不新鲜" } };
		for (String[] tab : tabs) {
			Shop.click(comments, Integer.parseInt(tab[0]));
			Shop.waitUntil(() -> Shop.rows(list) == 1);
			assertEquals(tab[1], Shop.rowText(list, 0, R.id.i_p_i_c_tv_content));
		}
	}

	@Test
	public void adPromotionAndRushListsOpenProductsAndAddToCart() {
		MainActivity main = Shop.start();
		final IndexActivity home = Shop.tab(main);
		final Gallery banners = (Gallery) home.findViewById(R.id.i_g_guanggao);
		Shop.waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
		((ViewGroup) banners.getAdapter().getView(0, null, banners)).getChildAt(0).performClick();
		ProductAdvertisListActivity ads = Shop.next(home, ProductAdvertisListActivity.class);
		assertEquals("时令水果", Shop.text(ads, R.id.tv_title));
		ListView list = Shop.waitRows(ads, R.id.p_a_l_lmlv_productlist, 3);
		Shop.row(list, 0).findViewById(R.id.tv_product_serving).performClick();
		Shop.tapRow(list, 0);
		// Tapping a row in the ad list opens that row's product, with its id in "msg2".
		assertEquals("1", shadowOf(ads).getNextStartedActivity().getStringExtra("msg2"));

		Shop.byText(home.getWindow().getDecorView(), home.getString(R.string.index_qiangou_jinriqianggou)).performClick();
		ProductPanicBuyingListActivity rush = Shop.next(home, ProductPanicBuyingListActivity.class);
		list = Shop.waitRows(rush, R.id.p_p_b_l_lmlv_productlist, 2);
		View first = Shop.row(list, 0);
		assertEquals("8.80", ((TextView) first.findViewById(R.id.i_p_l_tv_price)).getText().toString());
		assertEquals("￥13.00", ((TextView) first.findViewById(R.id.i_p_l_tv_oldprice)).getText().toString());
		assertEquals("02", ((TextView) first.findViewById(R.id.lpbp_tv_qinggou_shi)).getText().toString());
		first.findViewById(R.id.tv_product_serving).performClick();
		Shop.tapRow(list, 0);
		assertEquals("2", shadowOf(rush).getNextStartedActivity().getStringExtra("msg2"));
		// Neither the ad list's add tap nor the rush list's add tap left anything in the guest
		// cart.
		assertTrue(Shop.app().getShoppingCartNoUser().isEmpty());

		Shop.click(home, R.id.indext_tv_cuxiao);
		final ProductPromotionsListActivity sale = Shop.next(home, ProductPromotionsListActivity.class);
		list = Shop.waitRows(sale, R.id.p_p_l_lmlv_productlist, 4);
		assertEquals("25.80", Shop.rowText(list, 0, R.id.i_p_l_tv_price));
		Shop.row(list, 0).findViewById(R.id.tv_product_serving).performClick();
		assertEquals("3", Shop.app().getShoppingCartNoUser().get(0).getStringNoNull("ProductId"));
		// The promotion list's add puts product 3 in the guest cart, so the count becomes 1.
		assertEquals(1, Shop.app().getShoppingcartnumber());
		Shop.tapRow(list, 0);
		assertEquals("3", shadowOf(sale).getNextStartedActivity().getStringExtra("msg2"));

		Shop.login("test", "123456");
		Shop.row(list, 1).findViewById(R.id.tv_product_serving).performClick();
		Shop.waitUntil(() -> Shop.app().getShoppingCartHasUser().size() == 1);
		assertEquals("5", cart("test").get(0).get("ProductId"));
		// After login, row 1's add goes to the backend under the user's account, and the total
		// count is 1 guest + 1 user = 2.
		assertEquals(2, Shop.app().getShoppingcartnumber());
	}
}
