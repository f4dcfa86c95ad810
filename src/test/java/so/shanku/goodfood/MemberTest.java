/*
 * Robolectric tests of the member screens reached from the user tab: points and coupons, cash
 * account and top-up, rebates, favourites, bought products and reviews, the more menu, share and
 * customer service. Each test seeds ShopBackend.data() before Shop.login, then walks screens with
 * Shop.next and waits on backend replies. row builds the seeded records. daysAgo sets their times
 * relative to now, so the one-month and three-month filters give the same counts whatever day the
 * tests run. toast and dialogMessage read the latest Robolectric toast or alert dialog.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopBackend;
import backend.ShopData;
import so.shanku.goodfood.activity.CashAccountActivity;
import so.shanku.goodfood.activity.CashbackActivity;
import so.shanku.goodfood.activity.ProductAddCommentActivity;
import so.shanku.goodfood.activity.ProductInfoActivity;
import so.shanku.goodfood.activity.UserCashTopupActivity;
import so.shanku.goodfood.activity.UserFeedBackActivity;
import so.shanku.goodfood.activity.UserIntegralActivity;
import so.shanku.goodfood.activity.UserIntegralExchangeActivity;
import so.shanku.goodfood.activity.UserLikeProductListActivity;
import so.shanku.goodfood.activity.UserMoreAboutActivity;
import so.shanku.goodfood.activity.UserMoreActivity;
import so.shanku.goodfood.activity.UserPointsforCouponsActivity;
import so.shanku.goodfood.activity.UserShopedProductListActivity;

/** Points, coupons, cash account, rebates, favourites, purchased products, more, share and customer service. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/**
	 * The pattern of the time strings in seeded records (StrCreatetime, CreateTime), so the
	 * screens' date filters can read them.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Takes alternating key and value arguments and keeps them in insertion order. For example,
	 * row("a", 1, "b", 2) gives {a=1, b=2}. A repeated key keeps its last value. An odd count
	 * throws ArrayIndexOutOfBoundsException when it reads kv[i + 1], and a non-String key throws
	 * ClassCastException.
	 */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Callers pick days on either side of the filters: daysAgo(3) stays inside the default
	 * one-month view, while daysAgo(60) appears only after the three-month tab is chosen.
	 */
	private static String daysAgo(int days) {
		return LocalDateTime.now().minusDays(days).format(TIME);
	}

	private static void toast(String text) {
		// Toasts here follow asynchronous replies, so this waits for the text instead of asserting
		// right away.
		Shop.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown yet, so callers that wait on it keep
		// waiting instead of failing.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Taps the row, then the dialog's Ensure (its negative button). */
	private static void tapAndEnsure(Activity a, int id, int position) {
		Shop.tapRow(Shop.list(a, id), position);
		// This throws if the row tap showed no alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void pointsBuyACouponThatShowsInMyCoupons() {
		MainActivity main = Shop.start();
		ShopData data = ShopBackend.data();
		data.user("test").put("TotalPoint", 120);
		// A total of 120 points plus one +20 record from 60 days back, which only the three-month
		// view lists.
		data.list("pointRecords").add(row("userName", "test", "StrCreatetime", daysAgo(60), "Type", "购物赠送", "IsAdd", "true", "Point", "20"));
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);

		Shop.click(user, R.id.u_tr_myjifen);
		Activity points = Shop.next(user, UserIntegralActivity.class);
		Shop.waitUntil(() -> "120".equals(Shop.text(points, R.id.i_c_y_tv_integral)));
		Shop.click(points, R.id.s_o_a_o_l_tv_threemonth);
		Shop.waitUntil(() -> Shop.rows(Shop.list(points, R.id.s_o_a_o_l_lmlv_myintegrallist)) == 1);
		// The added points show in the integral2 column with a plus sign.
		assertEquals("+20", Shop.rowText(Shop.list(points, R.id.s_o_a_o_l_lmlv_myintegrallist), 0, R.id.i_s_o_a_o_tv_integral2));

		Shop.click(points, R.id.btn_fun);
		Activity coupons = Shop.next(points, UserPointsforCouponsActivity.class);
		Shop.waitUntil(() -> Shop.rows(Shop.list(coupons, R.id.s_lmlv_user_pointsforcoupons)) == 2);
		tapAndEnsure(coupons, R.id.s_lmlv_user_pointsforcoupons, 0);
		toast("兑换成功");
		// The first coupon takes 100 points, leaving 120 - 100 = 20. That is not enough for the
		// second coupon, so it is refused and the total stays at 20.
		tapAndEnsure(coupons, R.id.s_lmlv_user_pointsforcoupons, 1);
		toast("您的积分不足，无法兑换该优惠券");
		assertEquals("20", ShopBackend.data().user("test").get("TotalPoint").toString());
		// Back from the coupons, the points screen keeps its three months.
		Shop.leaveAndReturn(points);
		// Two rows are expected: the old +20 and the new -100 from the exchange.
		Shop.waitUntil(() -> Shop.rows(Shop.list(points, R.id.s_o_a_o_l_lmlv_myintegrallist)) == 2);

		// Back on the points screen: the new total, and only this month's history.
		Shop.click(user, R.id.u_tr_myjifen);
		Activity again = Shop.next(user, UserIntegralActivity.class);
		Shop.waitUntil(() -> "20".equals(Shop.text(again, R.id.i_c_y_tv_integral))
				&& Shop.rows(Shop.list(again, R.id.s_o_a_o_l_lmlv_myintegrallist)) == 1);
		// A freshly opened points screen defaults to this month, so it lists only the -100 spend,
		// which shows in the integral1 column.
		assertEquals("-100", Shop.rowText(Shop.list(again, R.id.s_o_a_o_l_lmlv_myintegrallist), 0, R.id.i_s_o_a_o_tv_integral1));

		Shop.click(user, R.id.u_tr_youhuiquan);
		Activity mine = Shop.next(user, UserIntegralExchangeActivity.class);
		Shop.waitUntil(() -> Shop.rows(Shop.list(mine, R.id.u_i_exchange_show)) == 1);
		// The coupon bought with points shows up in the user's own coupon list.
		assertEquals("满100减10", Shop.rowText(Shop.list(mine, R.id.u_i_exchange_show), 0, R.id.u_i_tv_commodity_type));
	}

	@Test
	public void noCouponForPointsSaysSo() {
		MainActivity main = Shop.start();
		// With no coupons in the backend, the coupon screen shows a toast instead of an empty
		// list.
		ShopBackend.data().list("coupons").clear();
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);
		Shop.click(user, R.id.u_tr_myjifen);
		Activity points = Shop.next(user, UserIntegralActivity.class);
		Shop.click(points, R.id.btn_fun);
		Shop.next(points, UserPointsforCouponsActivity.class);
		toast("当前没有可兑换的优惠券！");
	}

	@Test
	public void cashAccountShowsBalanceAndHistoryAndTopUpStaysUnpaid() {
		MainActivity main = Shop.start();
		// Two payments: the one from 3 days back shows by default, and the one from 60 days back
		// needs the three-month view.
		ShopBackend.data().list("cashRecords").add(row("userName", "test", "CreateTime", daysAgo(3), "Reason", "订单支付", "Type", "0",
				"CashAmount", "35.50", "PromotionType", "0", "PromotionTypeStr", "", "RewardAmount", "0"));
		ShopBackend.data().list("cashRecords").add(row("userName", "test", "CreateTime", daysAgo(60), "Reason", "订单支付", "Type", "0",
				"CashAmount", "10.00", "PromotionType", "0", "PromotionTypeStr", "", "RewardAmount", "0"));
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);

		Shop.click(user, R.id.u_tr_xianjin);
		Activity cash = Shop.next(user, CashAccountActivity.class);
		// The list and the money text come from separate replies, so the test waits for both
		// before reading either.
		Shop.waitUntil(() -> Shop.rows(Shop.list(cash, R.id.s_o_a_o_l_lmlv_myorderlist)) == 1 && Shop.text(cash, R.id.i_c_s_tv_money).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("200.00", Shop.text(cash, R.id.i_c_y_tv_money));
		assertEquals("0.00", Shop.text(cash, R.id.i_c_s_tv_money));
		assertEquals("订单支付", Shop.rowText(Shop.list(cash, R.id.s_o_a_o_l_lmlv_myorderlist), 0, R.id.i_s_o_a_o_tv_why));
		// Type "0" with CashAmount 35.50 is shown as a spend, "-￥35.50", in the money1 column.
		assertEquals("-￥35.50", Shop.rowText(Shop.list(cash, R.id.s_o_a_o_l_lmlv_myorderlist), 0, R.id.i_s_o_a_o_tv_money1));

		Shop.click(cash, R.id.s_o_a_o_l_tv_threemonth);
		Shop.waitUntil(() -> Shop.rows(Shop.list(cash, R.id.s_o_a_o_l_lmlv_myorderlist)) == 2);

		Shop.click(cash, R.id.btn_fun);
		UserCashTopupActivity topUp = Shop.next(cash, UserCashTopupActivity.class);
		Spinner payTypes = (Spinner) topUp.findViewById(R.id.s_z_p_w_sp_upway);
		Shop.waitUntil(() -> payTypes.getCount() == 1);
		assertEquals("支付宝", payTypes.getItemAtPosition(0));
		Shop.type(topUp, R.id.u_i_u_et_upmoney, "abc");
		Shop.click(topUp, R.id.u_p_u_bt_config);
		// Amount checks run before any request: text that is not a number is refused.
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		Shop.type(topUp, R.id.u_i_u_et_upmoney, "10000000");
		Shop.click(topUp, R.id.u_p_u_bt_config);
		// Exactly ten million is already refused, so the upper limit excludes 10000000.
		assertEquals("充值金额不能大于一千万", ShadowToast.getTextOfLatestToast());
		Shop.type(topUp, R.id.u_i_u_et_upmoney, "50");
		Shop.click(topUp, R.id.u_p_u_bt_config);
		Shop.waitUntil(() -> !topUp.loadingToast.isShowing());
		// The reply handler is posted to the main looper, so it is drained after the loading toast
		// hides and before the backend is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShopBackend.data().list("recharges").size());
		assertEquals("50.00", ShopBackend.data().list("recharges").get(0).get("RechargeAmount"));
		assertFalse(topUp.isFinishing());
		// The recharge is recorded with a two-decimal amount, but the screen stays open and
		// TotalCash remains 200, so the top-up stays unpaid.
		assertEquals(200, ((Number) ShopBackend.data().user("test").get("TotalCash")).doubleValue(), 0);
		// Back from the top-up, the cash screen keeps its three months.
		Shop.leaveAndReturn(cash);
		Shop.waitUntil(() -> Shop.rows(Shop.list(cash, R.id.s_o_a_o_l_lmlv_myorderlist)) == 2);
	}

	@Test
	public void rebatesAreListedAndTheLinkOpensAndCopies() {
		MainActivity main = Shop.start();
		ShopData data = ShopBackend.data();
		// One rebate record (PromotionType 2, RewardAmount 8.00) next to one plain payment; the
		// rebate list must show only the rebate.
		data.list("cashRecords").add(row("userName", "test", "CreateTime", daysAgo(5), "Reason", "订单返现", "Type", "1", "CashAmount", "0",
				"PromotionType", "2", "PromotionTypeStr", "订单返现", "RewardAmount", "8.00"));
		data.list("cashRecords").add(row("userName", "test", "CreateTime", daysAgo(4), "Reason", "订单支付", "Type", "0", "CashAmount", "20",
				"PromotionType", "0", "PromotionTypeStr", "", "RewardAmount", "0"));
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);

		Shop.click(user, R.id.u_tr_fan);
		Activity rebates = Shop.next(user, CashbackActivity.class);
		Shop.waitUntil(() -> Shop.rows(Shop.list(rebates, R.id.cash_back_fan_list)) > 0);
		assertEquals(1, Shop.rows(Shop.list(rebates, R.id.cash_back_fan_list)));
		assertEquals("订单返现", Shop.rowText(Shop.list(rebates, R.id.cash_back_fan_list), 0, R.id.i_s_o_a_o_tv_why));
		// The rebate row shows RewardAmount, not CashAmount, with a plus sign in the money2
		// column.
		assertEquals("+￥8.00", Shop.rowText(Shop.list(rebates, R.id.cash_back_fan_list), 0, R.id.i_s_o_a_o_tv_money2));

		String link = Shop.text(rebates, R.id.cash_back_txt_link);
		Shop.click(rebates, R.id.cash_back_txt_link);
		Intent view = shadowOf(rebates).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping the link text opens the same string that the screen displays, through
		// ACTION_VIEW.
		assertEquals(link, view.getDataString());
		Shop.click(rebates, R.id.cash_back_btn_copy);
		// The copy button puts that same link text on the system clipboard.
		assertEquals(link, ((ClipboardManager) rebates.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void favouriteIsListedOpensGoesToTheCartAndIsRemoved() {
		MainActivity main = Shop.start();
		// A seeded follow of product 1 by the test user is the only favourite.
		ShopBackend.data().list("attentions").add(row("userName", "test", "ProductId", "1"));
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);

		Shop.click(user, R.id.u_tr_guanzhu);
		Activity likes = Shop.next(user, UserLikeProductListActivity.class);
		ListView list = Shop.list(likes, R.id.u_l_p_l_lmlv_productlist);
		Shop.waitUntil(() -> Shop.rows(list) == 1);
		assertEquals("红富士苹果", Shop.rowText(list, 0, R.id.i_p_l_tv_name));
		assertEquals("6.80", Shop.rowText(list, 0, R.id.i_p_l_tv_price));

		Shop.tapRow(list, 0);
		Activity product = Shop.next(likes, ProductInfoActivity.class);
		Shop.waitUntil(() -> Shop.text(product, R.id.p_i_tv_name).contains("红富士苹果"));

		// The add control inside a row adds the product to the logged-in user's cart rather than
		// opening the product.
		Shop.row(list, 0).findViewById(R.id.tv_product_serving).performClick();
		Shop.waitUntil(() -> ((MyApplication) main.getApplication()).getShoppingCartHasUser().size() == 1);
		assertEquals("1", ShopBackend.data().list("cart").get(0).get("ProductId"));

		// The long-click listener is called directly with position 0. The confirm dialog's
		// negative button then removes the follow from both the backend and the list.
		list.getOnItemLongClickListener().onItemLongClick(list, Shop.row(list, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		toast("已取消关注");
		Shop.waitUntil(() -> Shop.rows(list) == 0);
		assertTrue(ShopBackend.data().list("attentions").isEmpty());
	}

	@Test
	public void purchasedProductIsListedAndItsReviewShowsOnTheProduct() {
		MainActivity main = Shop.start();
		// A seeded order whose detail list has one product line; the bought-products screen builds
		// its rows from these lines.
		ShopBackend.data().list("orders").add(row("OrderNum", "T0001", "UserName", "test", "OrderStatus", "待收货",
				"OrderDetailVOList", Arrays.asList(row("ProductId", "1", "ProductName", "红富士苹果", "Amount", 1, "FactPrice", "6.80"))));
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);

		Shop.click(user, R.id.u_tr_pingjia);
		Activity bought = Shop.next(user, UserShopedProductListActivity.class);
		ListView list = Shop.list(bought, R.id.u_s_p_l_lmlv_productlist);
		Shop.waitUntil(() -> Shop.rows(list) == 1);
		assertEquals("红富士苹果", Shop.rowText(list, 0, R.id.i_u_s_p_l_tv_name));
		Shop.tapRow(list, 0);
		Activity product = Shop.next(bought, ProductInfoActivity.class);
		Shop.waitUntil(() -> Shop.text(product, R.id.p_i_tv_name).contains("红富士苹果"));

		Shop.row(list, 0).findViewById(R.id.i_u_s_p_l_iv_pingjia).performClick();
		// The review request is peeked here, before Shop.next takes the started activity, so that
		// the result can be delivered to it later.
		Intent request = shadowOf(bought).peekNextStartedActivity();
		Activity review = Shop.next(bought, ProductAddCommentActivity.class);
		Shop.type(review, R.id.p_a_c_et_commentinfo, "很甜");
		Shop.click(review, R.id.p_a_c_ib_tijiao);
		Shop.waitUntil(review::isFinishing);
		assertEquals("很甜", ShopBackend.data().find("comments", "Account_User", "test").get("CommentInfo"));
		// Result code 1 makes the bought-products screen reload. The reviewed product's review
		// icon then turns INVISIBLE while the row stays.
		shadowOf(bought).receiveResult(request, 1, null);
		Shop.waitUntil(() -> Shop.rows(list) == 1
				&& Shop.row(list, 0).findViewById(R.id.i_u_s_p_l_iv_pingjia).getVisibility() == View.INVISIBLE);

		Shop.tapRow(list, 0);
		Activity again = Shop.next(bought, ProductInfoActivity.class);
		// The new review counts toward the product page's comment total.
		Shop.waitUntil(() -> Shop.text(again, R.id.p_i_tv_pro_comment_num).startsWith("1"));
	}

	@Test
	public void moreShowsAboutSendsFeedbackAndChecksForUpdates() {
		MainActivity main = Shop.start();
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);
		Shop.click(user, R.id.btn_fun);
		Activity more = Shop.next(user, UserMoreActivity.class);

		Shop.click(more, R.id.u_m_tr_about);
		Activity about = Shop.next(more, UserMoreAboutActivity.class);
		String content = (String) ShopBackend.data().map("appAbout").get("Content");
		// The about text is whatever the backend's appAbout Content holds.
		Shop.waitUntil(() -> content.equals(Shop.text(about, R.id.i_m_user)));

		Shop.click(more, R.id.u_m_tr_idea);
		Activity feedback = Shop.next(more, UserFeedBackActivity.class);
		Shop.type(feedback, R.id.etcontent, "希望增加更多水果");
		Shop.click(feedback, R.id.u_f_b_a_btnconfirm);
		// A contact number is required: content alone is refused with a toast.
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		Shop.click(feedback, R.id.u_f_b_a_btncancel);
		// Cancel clears the typed content rather than closing the screen.
		assertEquals("", Shop.text(feedback, R.id.etcontent));
		Shop.type(feedback, R.id.etcontent, "希望增加更多水果");
		Shop.type(feedback, R.id.u_m_f_et_phone, "13800000000");
		Shop.click(feedback, R.id.u_f_b_a_btnconfirm);
		Shop.waitUntil(feedback::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// Once the phone is filled in, the feedback is sent and stored in the backend's opinions
		// under contentInfo.
		assertEquals("希望增加更多水果", ShopBackend.data().list("opinions").get(0).get("contentInfo"));

		Shop.click(more, R.id.u_m_tr_detection);
		// When the backend version matches the app, the check shows the up-to-date message.
		Shop.waitUntil(() -> more.getString(R.string.app_version_newest).equals(dialogMessage()));
		ShopBackend.data().map("appVersion").put("VersionNo", "2.0");
		Shop.click(more, R.id.u_m_tr_detection);
		// Raising VersionNo to "2.0" makes the same check show the backend's Description under the
		// update title.
		Shop.waitUntil(() -> ShopBackend.data().map("appVersion").get("Description").equals(dialogMessage()));
		assertEquals(more.getString(R.string.app_version_select), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void shareIsNotAuthorisedAndTheServiceCallGetsTheUsersPhone() {
		MainActivity main = Shop.start();
		Shop.login("test", "123456");
		Activity user = Shop.userTab(main);
		Shop.click(user, R.id.u_tr_share);
		// Sharing fails with code -101, and the screen reports that in a toast.
		assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());

		Shop.click(user, R.id.u_tr_service);
		toast(user.getString(R.string.user_tv_service_wait));
		List<String> called = ShopBackend.calledNumbers();
		// The customer service call goes to the logged-in user's phone number, read as the last
		// number dialled through the backend.
		assertEquals("13800000000", called.get(called.size() - 1));
	}
}
