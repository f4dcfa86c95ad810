/*
 * Robolectric tests that drive the app's tab host and home tab against the ShopBackend fake,
 * checking views, started intents, toasts and backend data. Every test starts with home(), which
 * stores the started MainActivity in main, takes the current tab's activity and waits for the
 * recommended list to fill. tab(i) and the tab-switch assertions read main, so they only work
 * after home() has run. The expected names, counts and prices come from the data the backend holds
 * before each test; the tests seed nothing themselves.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.readystatesoftware.viewbadger.BadgeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import backend.ShopBackend;
import so.shanku.goodfood.activity.IndexActivity;
import so.shanku.goodfood.activity.ProductAdvertisListActivity;
import so.shanku.goodfood.activity.ProductInfoActivity;
import so.shanku.goodfood.activity.ProductPanicBuyingListActivity;
import so.shanku.goodfood.activity.ProductPromotionsListActivity;
import so.shanku.goodfood.activity.SeachActivity;
import so.shanku.goodfood.activity.ShoppingAllOrderListActivity;
import so.shanku.goodfood.activity.UserLikeProductListActivity;
import so.shanku.goodfood.activity.UserLoginActivity;
import so.shanku.goodfood.info.IndexInfo;

/** MainActivity's tabs and the home screen: banner, recommended products, cart, search, scan and menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Set by home() and read by tab(i) and by the tab-switch assertions; it is null until home()
	 * runs.
	 */
	private MainActivity main;

	/** Start to the home tab, waiting for its recommended products. */
	private IndexActivity home() {
		main = Shop.start();
		final IndexActivity home = Shop.tab(main);
		// Recommended products arrive after an asynchronous reply, so without this wait
		// getChildAt(0) in the tests could return null.
		Shop.waitUntil(() -> recommended(home).getChildCount() > 0);
		return home;
	}

	/** The indicator of tab i (Robolectric's TabWidget holds none, the specs keep them). */
	private View tab(int i) {
		// Tab tags are one-based while i is zero-based, so tab(3) reads the spec tagged "tab_4",
		// which is the cart tab whose badge addingFromHomeShowsCountOnCartTab checks.
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab_" + (i + 1))).getIndicatorAsView();
	}

	private static ListView recommended(Activity home) {
		return (ListView) home.findViewById(R.id.i_mlv_tuijianproduct);
	}

	@Test
	public void startShowsTabsBannerAndRecommended() {
		IndexActivity home = home();
		for (int i = 0; i < 5; i++) {
			// This assumes the five tab label strings have consecutive resource ids starting at
			// main_tab1. Each indicator is a ViewGroup whose child 1 is the label TextView.
			assertEquals(main.getString(R.string.main_tab1 + i), ((TextView) ((ViewGroup) tab(i)).getChildAt(1)).getText());
		}
		// Exactly five tabs exist, so no spec is registered under a sixth tag.
		assertNull(shadowOf(main.getTabHost()).getSpecByTag("tab_6"));
		Gallery banner = (Gallery) home.findViewById(R.id.i_g_guanggao);
		// The adapter is set only once the ad data has loaded, so reading it earlier would throw
		// on null.
		Shop.waitUntil(() -> banner.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals("时令水果", ((IndexInfo) banner.getAdapter().getItem(0)).topicName);
		// The banner turns by itself, its dots follow, and a tap opens the list of the ad on show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds of main-looper time move the banner on one step, from 0 to 1.
		assertEquals(1, banner.getSelectedItemPosition());
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.i_ll_guanggao_zhishiqi);
		// The dots mirror the selection: the dot at the selected index uses the select drawable
		// and the others use noselect.
		assertEquals(R.drawable.index_guanggao_zhishiqi_select, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.index_guanggao_zhishiqi_noselect, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		((ViewGroup) banner.getSelectedView()).getChildAt(0).performClick();
		// Ad 1 is on show, so the screen it opens gets the second topic's name in "msg1", not the
		// first topic's.
		assertEquals("肉类专场", Shop.next(home, ProductAdvertisListActivity.class).getIntent().getStringExtra("msg1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// With only two ads, the next turn wraps from position 1 back to 0 instead of running past
		// the end.
		assertEquals(0, banner.getSelectedItemPosition());
		ListView list = recommended(home);
		String[] names = { "红富士苹果", "智利车厘子", "内蒙羊排", "花生油" };
		for (int i = 0; i < names.length; i++) {
			// Items are Maps keyed by "Title". startsWith lets a title carry more text after the
			// product name.
			assertTrue(((Map<?, ?>) list.getItemAtPosition(i)).get("Title").toString().startsWith(names[i]));
		}
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_indext_tj_product_name)).getText().toString().startsWith("红富士苹果"));
		// Scrolled down in a short list, reused rows show their new product.
		list.setSelection(3);
		// setSelection only takes effect on a layout pass, so the list is measured and laid out by
		// hand. The 150-pixel height holds fewer rows than the list has, which forces rows to be
		// reused for later positions.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 150);
		// The loop is bounded by both the child count and the four known names, so any extra
		// laid-out child is not checked.
		for (int i = 0; i < list.getChildCount() && list.getFirstVisiblePosition() + i < names.length; i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_indext_tj_product_name);
			assertTrue(name.getText().toString().startsWith(names[list.getFirstVisiblePosition() + i]));
		}
	}

	@Test
	public void addingFromHomeShowsCountOnCartTab() {
		IndexActivity home = home();
		View serving = recommended(home).getChildAt(0).findViewById(R.id.tv_indext_tj_product_serving);
		// The badge is child 1 of the first child of the cart tab's indicator, which is tab(3).
		BadgeView badge = (BadgeView) ((ViewGroup) ((ViewGroup) tab(3)).getChildAt(0)).getChildAt(1);
		serving.performClick();
		serving.performClick();
		// Two guest taps on the first row's add control raise the badge to "2", with nothing yet
		// sent to the backend.
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		Shop.login("test", "123456");
		serving.performClick();
		// Once logged in, the same tap posts a cart line to the backend under the user's account
		// instead of counting it locally.
		Shop.waitUntil(() -> ShopBackend.data().list("cart").size() == 1);
		Map<String, Object> line = ShopBackend.data().list("cart").get(0);
		assertEquals("test", line.get("UserAccount"));
		assertEquals("1", line.get("ProductId"));
		// the guest's two, not yet handed to the service, and the user's one
		Shop.waitUntil(() -> "3".equals(badge.getText().toString()));
		// the cart tab hands the two to the service: one line of three
		main.getTabHost().setCurrentTab(3);
		// Opening the cart tab hands the guest lines to the service. The backend merges them with
		// the user's line, so the count becomes 2 + 1 = 3.
		Shop.tab(main);
		Shop.waitUntil(() -> Shop.app().getShoppingCartNoUser().isEmpty());
		assertEquals(3, Shop.app().getShoppingCatrProCount());
	}

	@Test
	public void homeSearchListsMatchingProducts() {
		IndexActivity home = home();
		Shop.type(home, R.id.i_et_keybod, "猪");
		Shop.click(home, R.id.i_btn_seach);
		// Searching from home switches to tab index 2 and carries the keyword into that tab's
		// search field.
		assertEquals(2, main.getTabHost().getCurrentTab());
		final SeachActivity search = Shop.tab(main);
		assertEquals("猪", Shop.text(search, R.id.s_et_keybod));
		final ListView list = (ListView) search.findViewById(R.id.l_p_lmlv_productsshow);
		Shop.waitUntil(() -> list.getAdapter() != null && list.getCount() >= 2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only JsonMap items are products, so any other item in the list is skipped and does
			// not count toward the two matches.
			if (list.getItemAtPosition(i) instanceof JsonMap) {
				names.add(((JsonMap<?, ?>) list.getItemAtPosition(i)).get("ProductName").toString());
			}
		}
		assertEquals(2, names.size());
		assertTrue(names.contains("土猪五花肉") && names.contains("猪肋排 500g"));
	}

	/** Scans code from the home (the camera is another app) and opens the scan result screen. */
	private com.brareza.Zxing.Demo.MainActivity scan(IndexActivity home, String code) {
		// The camera button starts the scanner for a result. receiveResult hands back a
		// SCAN_RESULT extra as the scanner app would, and the result screen opens next. The fully
		// qualified name keeps this MainActivity apart from the app's own.
		Shop.click(home, R.id.i_ib_camera);
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return Shop.next(home, com.brareza.Zxing.Demo.MainActivity.class);
	}

	@Test
	public void scanOpensProductShowsLinkOrTellsUnknown() {
		IndexActivity home = home();
		final com.brareza.Zxing.Demo.MainActivity product = scan(home, "6901234500059");
		// A product barcode goes on from the result screen to that product's page.
		final ProductInfoActivity page = Shop.next(product, ProductInfoActivity.class);
		Shop.waitUntil(() -> Shop.text(page, R.id.p_i_tv_name).startsWith("土猪五花肉"));

		// A MEBKM bookmark code is split into a title field and a link field on the result screen.
		com.brareza.Zxing.Demo.MainActivity link = scan(home, "MEBKM:TITLE:好食商城;URL:http://shop.example/");
		assertEquals("好食商城", Shop.text(link, R.id.a_m_sm_title));
		assertEquals("http://shop.example/", Shop.text(link, R.id.a_m_sm_http));
		Shop.click(link, R.id.a_m_sm_http);
		// Tapping the link starts an ACTION_VIEW intent whose data is the scanned link.
		Intent browser = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shop.example/", browser.getDataString());

		final com.brareza.Zxing.Demo.MainActivity unknown = scan(home, "123");
		Shop.waitUntil(() -> "未找到该商品".equals(ShadowToast.getTextOfLatestToast()));
		// A code that matches no product only shows a toast, and the result screen stays open.
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void homeMenuOpensItsScreens() {
		IndexActivity home = home();
		Shop.click(home, R.id.indext_tv_cuxiao);
		Shop.next(home, ProductPromotionsListActivity.class);
		Shop.byText(home.getWindow().getDecorView(), home.getString(R.string.index_qiangou_jinriqianggou)).performClick();
		Shop.next(home, ProductPanicBuyingListActivity.class);
		Shop.click(home, R.id.indext_tv_order);
		// Orders need a login: the user gets a toast and the login screen, and the favourites
		// entry below behaves the same way.
		assertEquals(home.getString(R.string.user_nologin), ShadowToast.getTextOfLatestToast());
		Shop.next(home, UserLoginActivity.class);
		Shop.click(home, R.id.indext_tv_souchang);
		Shop.next(home, UserLoginActivity.class);
		Shop.click(home, R.id.indext_tv_geren);
		// The personal entry does not start a screen; it switches the tab host to tab index 4.
		assertEquals(4, main.getTabHost().getCurrentTab());

		Shop.login("test", "123456");
		// After login, the order and favourites entries that sent the user to login now open their
		// own screens.
		Shop.click(home, R.id.indext_tv_order);
		Shop.next(home, ShoppingAllOrderListActivity.class);
		Shop.click(home, R.id.indext_tv_souchang);
		Shop.next(home, UserLikeProductListActivity.class);
	}
}
