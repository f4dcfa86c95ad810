/*
 * Handles points, coupons, cash, rebates, favourites, bought products and feedback against
 * ShopBackend's shared lists; each handler first rejects an unknown user. own() collects a user's
 * rows newest first by inserting each match at the front. recent() keeps the rows dated on or
 * after one month ago, or three months ago when num is "2", and parses their times with the TIME
 * pattern that addPointRecord and addOpinion write. Buying a coupon takes the id after the slash
 * in point and checks the coupon's ChangePoint against TotalPoint; it then deducts the cost, logs
 * the spending and stores a user coupon that is valid from today for ValidateLength days when
 * ValidateType is "1", and otherwise keeps the coupon's fixed dates. A recharge only records an
 * unpaid order, so balances stay as they are. Bought products are the distinct product ids of the
 * user's orders outside status 待付款, each paired with the Id of the last matching comment, or 0
 * when there is none.
 */
package backend;

import static backend.ShopBackend.data;
import static backend.ShopBackend.dbl;
import static backend.ShopBackend.fail;
import static backend.ShopBackend.money;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.page;
import static backend.ShopBackend.reply;
import static backend.ShopBackend.str;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Points, coupons bought with points, cash account, rebates, favourites, reviews and feedback.
 * The user's TotalPoint, TotalCash and HasLockedCash live in "users"; the lists this class keeps:
 * "pointRecords" {userName, StrCreatetime, Type, IsAdd, Point}, "userCoupons" {Id, userName,
 * CouponId, CouponName, DiscountTypeName, StrValidateStart, StrValidateEnd}, "cashRecords"
 * {userName, CreateTime, Reason, Type, CashAmount, PromotionType, PromotionTypeStr, RewardAmount}
 * (PromotionType "2" is a rebate), "recharges", "opinions"; it reads "comments" {Id, ProductId,
 * Account_User}, "attentions" {Id, userName, ProductId} and the paid orders in "orders" {UserName,
 * OrderStatus other than 待付款, OrderDetailVOList [{ProductId}]}.
 */
class MemberCalls {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		ShopBackend.on("/UserWebService.asmx/SelectMemberInfoCredit", "selectMemberInfo", MemberCalls::pointRecords);
		ShopBackend.on("/UserWebService.asmx/SelectCouponCanPointChange", "couponItem", MemberCalls::pointCoupons);
		ShopBackend.on("/UserWebService.asmx/CouponBychangPoint", "couponItem", MemberCalls::buyCoupon);
		ShopBackend.on("/UserWebService.asmx/SelectCouponItem", "couponItem", MemberCalls::userCoupons);
		ShopBackend.on("/UserWebService.asmx/UserInfoUserCashAccountByUsername", "UserName", MemberCalls::cashAccount);
		ShopBackend.on("/UserWebService.asmx/SelectUserCashAccount", "selectMemberInfo", MemberCalls::cashRecords);
		ShopBackend.on("/UserWebService.asmx/PayTypeCurrentaccount", null, p -> ok(data().list("topUpPayTypes")));
		ShopBackend.on("/UserWebService.asmx/AddUserCashAccountRechargeOrder", "userInfo", MemberCalls::rechargeOrder);
		ShopBackend.on("/ShoppingCartWebService.asmx/OrderReturn", "str", MemberCalls::rebates);
		ShopBackend.on("/UserWebService.asmx/GetUserAttentionByUsername", "userInfo", MemberCalls::attentions);
		ShopBackend.on("/UserWebService.asmx/DeleteUserAttentionById", "userAttention", MemberCalls::deleteAttention);
		ShopBackend.on("/ProudctWebService.asmx/GetProductCommentByusername", "productcomment", MemberCalls::boughtProducts);
		ShopBackend.on("/UserWebService.asmx/AddUserOpinion", "userOpinion", MemberCalls::addOpinion);
	}


	/** The rows of list key that belong to the user (field userField), newest first. */
	private static List<Map<String, Object>> own(String key, String userField, String user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : data().list(key)) {
			if (str(m, userField).equals(user)) {
				rows.add(0, m);
			}
		}
		return rows;
	}

	/** The rows dated (field timeField) within the last month (num "1") or three months (num "2"). */
	private static List<Map<String, Object>> recent(List<Map<String, Object>> rows, String timeField, Map<String, Object> p) {
		LocalDateTime from = LocalDateTime.now().minusMonths("2".equals(str(p, "num")) ? 3 : 1);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : rows) {
			if (!LocalDateTime.parse(str(m, timeField), TIME).isBefore(from)) {
				found.add(m);
			}
		}
		return found;
	}

	static Map<String, Object> pointRecords(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("用户不存在");
		}
		List<Map<String, Object>> rows = recent(own("pointRecords", "userName", user), "StrCreatetime", p);
		return ok(page(rows, num(p, "currentPage", 1), num(p, "pageSize", 10)));
	}

	/** Adds a line to the user's point history. */
	static void addPointRecord(String user, String reason, boolean add, int points) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userName", user);
		m.put("StrCreatetime", LocalDateTime.now().format(TIME));
		m.put("Type", reason);
		m.put("IsAdd", String.valueOf(add));
		m.put("Point", String.valueOf(points));
		data().list("pointRecords").add(m);
	}

	/** The coupons that points can buy. */
	static Map<String, Object> pointCoupons(Map<String, Object> p) {
		if (data().user(str(p, "userName")) == null) {
			return fail("用户不存在");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> c : data().list("coupons")) {
			if (num(c, "ChangePoint", 0) > 0) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "Id", "Name", "DiscountTypeName", "ChangePoint", "ValidateType", "StrValidateStart",
						"StrValidateEnd", "ValidateLength" }) {
					m.put(key, str(c, key));
				}
				rows.add(m);
			}
		}
		return ok(rows);
	}

	/** point is "ChangePoint/Id"; the coupon's own ChangePoint is what it costs. */
	static Map<String, Object> buyCoupon(Map<String, Object> p) {
		String user = str(p, "userName");
		Map<String, Object> u = data().user(user);
		if (u == null) {
			return fail("用户不存在");
		}
		String point = str(p, "point");
		Map<String, Object> c = data().find("coupons", "Id", point.substring(point.indexOf('/') + 1));
		if (c == null || num(c, "ChangePoint", 0) <= 0) {
			return fail("该优惠券不能用积分兑换");
		}
		int cost = num(c, "ChangePoint", 0);
		int total = num(u, "TotalPoint", 0);
		if (total < cost) {
			return fail("您的积分不足，无法兑换该优惠券");
		}
		u.put("TotalPoint", total - cost);
		addPointRecord(user, "兑换优惠券：" + str(c, "Name"), false, cost);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Id", data().newId());
		m.put("userName", user);
		m.put("CouponId", str(c, "Id"));
		m.put("CouponName", str(c, "Name"));
		m.put("DiscountTypeName", str(c, "DiscountTypeName"));
		if ("1".equals(str(c, "ValidateType"))) {
			m.put("StrValidateStart", LocalDate.now().toString());
			m.put("StrValidateEnd", LocalDate.now().plusDays(num(c, "ValidateLength", 0)).toString());
		} else {
			m.put("StrValidateStart", str(c, "StrValidateStart"));
			m.put("StrValidateEnd", str(c, "StrValidateEnd"));
		}
		data().list("userCoupons").add(m);
		return reply(0, "兑换成功", new ArrayList<Object>());
	}

	static Map<String, Object> userCoupons(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("用户不存在");
		}
		return ok(own("userCoupons", "userName", user));
	}

	static Map<String, Object> cashAccount(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("TotalCash", money(dbl(u, "TotalCash")));
		m.put("HasLockedCash", money(dbl(u, "HasLockedCash")));
		return ok(Arrays.asList(m));
	}

	/** A cash record as the cash and rebate lists read it. */
	private static Map<String, Object> cashRow(Map<String, Object> r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(r);
		m.put("StrCreatetime", str(r, "CreateTime"));
		return m;
	}

	static Map<String, Object> cashRecords(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("用户不存在");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> r : recent(own("cashRecords", "userName", user), "CreateTime", p)) {
			rows.add(cashRow(r));
		}
		return ok(page(rows, num(p, "currentPage", 1), num(p, "pageSize", 10)));
	}

	/** A recharge order waiting for payment; the balance changes only once it is paid. */
	static Map<String, Object> rechargeOrder(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("用户不存在");
		}
		double amount;
		try {
			amount = Double.parseDouble(str(p, "rechargeMoney"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return fail("充值金额必须大于0");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("RechargeOrderNumber", "R" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + data().newId());
		m.put("RechargeAmount", money(amount));
		m.put("userName", user);
		m.put("IsPaid", false);
		data().list("recharges").add(m);
		Map<String, Object> info = new LinkedHashMap<String, Object>(m);
		info.remove("userName");
		info.remove("IsPaid");
		return ok(Arrays.asList(info));
	}

	/** The user's rebates (cash records of PromotionType "2"), paged by the shop's page size. */
	static Map<String, Object> rebates(Map<String, Object> p) {
		String user = str(p, "UserName");
		if (data().user(user) == null) {
			return fail("用户不存在");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> r : own("cashRecords", "userName", user)) {
			if ("2".equals(str(r, "PromotionType"))) {
				rows.add(cashRow(r));
			}
		}
		return ok(page(rows, num(p, "pageIndex", 1), num(data().map("payConfig"), "PageSize", 10)));
	}

	static Map<String, Object> attentions(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("用户不存在");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> a : own("attentions", "userName", user)) {
			Map<String, Object> pr = data().product(str(a, "ProductId"));
			if (pr != null) {
				if (str(a, "Id").isEmpty()) {
					a.put("Id", data().newId());
				}
				Map<String, Object> row = ProductCalls.row(pr);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("Id", str(a, "Id"));
				m.put("ProductId", str(pr, "Id"));
				m.put("ProductName", str(pr, "ProductName"));
				m.put("Path", str(row, "ProductPic"));
				m.put("price", str(row, "ShowPrice"));
				rows.add(m);
			}
		}
		return ok(page(rows, num(p, "currentPage", 1), num(p, "pageSize", 10)));
	}

	static Map<String, Object> deleteAttention(Map<String, Object> p) {
		Iterator<Map<String, Object>> it = data().list("attentions").iterator();
		while (it.hasNext()) {
			if (str(it.next(), "Id").equals(str(p, "Id"))) {
				it.remove();
				return reply(0, "已取消关注", new ArrayList<Object>());
			}
		}
		return fail("该关注不存在");
	}

	/**
	 * The products of the user's paid orders, each with the Id of the user's comment on it (0 for none)
	 * and, in ProductNumber, the product's id, which the screen hands to the product page and the comment screen.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> boughtProducts(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("用户不存在");
		}
		Set<String> ids = new LinkedHashSet<String>();
		for (Map<String, Object> o : own("orders", "UserName", user)) {
			if (!"待付款".equals(str(o, "OrderStatus"))) {
				for (Map<String, Object> line : (List<Map<String, Object>>) o.get("OrderDetailVOList")) {
					ids.add(str(line, "ProductId"));
				}
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (String id : ids) {
			Map<String, Object> pr = data().product(id);
			if (pr != null) {
				Map<String, Object> row = ProductCalls.row(pr);
				Map<String, Object> comment = null;
				for (Map<String, Object> c : data().list("comments")) {
					if (str(c, "ProductId").equals(id) && str(c, "Account_User").equals(user)) {
						comment = c;
					}
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("Id", comment == null ? 0 : num(comment, "Id", 0));
				m.put("ProductNumber", id);
				m.put("ProductName", str(pr, "ProductName"));
				m.put("Price", str(row, "ShowPrice"));
				m.put("Path", str(row, "ProductPic"));
				rows.add(m);
			}
		}
		return ok(page(rows, num(p, "currentPage", 1), num(p, "pageSize", 10)));
	}

	static Map<String, Object> addOpinion(Map<String, Object> p) {
		if (str(p, "contentInfo").trim().isEmpty() || str(p, "contactInfo").trim().isEmpty()) {
			return fail("请填写反馈内容和联系方式");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>(p);
		m.put("CreateTime", LocalDateTime.now().format(TIME));
		data().list("opinions").add(m);
		return reply(0, "提交成功，感谢您的反馈", new ArrayList<Object>());
	}
}
