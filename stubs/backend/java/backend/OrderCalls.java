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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checkout, coupons at checkout, payment and orders. An order is kept in the list "orders" with the
 * fields its detail screen reads (OrderNum, OrderStatus, PayStatus, PayTypeId, RealTotal, ...,
 * OrderDetailVOList) plus UserName and CreateTime (milliseconds). Its OrderStatus is 待付款 (to be paid
 * online), 待收货 (paid, or paid on delivery) or 已完成 (receipt confirmed). The coupons offered and
 * taken at checkout are the user's own, those in "userCoupons" (bought with points, see MemberCalls);
 * an order placed with one uses it up.
 */
class OrderCalls {

	static final String UNPAID = "待付款";
	static final String TO_RECEIVE = "待收货";
	static final String DONE = "已完成";

	static void register() {
		ShopBackend.on("/ShoppingCartWebService.asmx/GetPayType", null, p -> ok(data().list("payTypes")));
		ShopBackend.on("/ShoppingCartWebService.asmx/AddOrderInformation", "addorder", OrderCalls::preview);
		ShopBackend.on("/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO", "addorder", OrderCalls::coupons);
		ShopBackend.on("/ShoppingCartWebService.asmx/CheckUseCoupon", "addorder", OrderCalls::useCoupon);
		ShopBackend.on("/ShoppingCartWebService.asmx/CancelCheckUseCoupon", "addorder", OrderCalls::cancelCoupon);
		ShopBackend.on("/ShoppingCartWebService.asmx/AddOrderDetail", "addorderdetail", OrderCalls::addOrder);
		ShopBackend.on("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime", OrderCalls::payByCash);
		ShopBackend.on("/ShoppingCartWebService.asmx/GetOrderByCreateTime", "orderCreateTime", OrderCalls::orderList);
		ShopBackend.on("/ShoppingCartWebService.asmx/GetOrderByOrderNum", "OrderNum", OrderCalls::orderDetail);
		ShopBackend.on("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum", "OrderNum", OrderCalls::confirmReceipt);
	}


	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> lines(Map<String, Object> p, String key) {
		return (List<Map<String, Object>>) p.get(key);
	}

	/** The product variant a checkout line names. */
	private static Map<String, Object> sku(Map<String, Object> line) {
		return ProductCalls.sku(data().product(str(line, "ProductId")), str(line, "speStr"));
	}

	/** The user's default address, or null. */
	private static Map<String, Object> defaultAddress(String user) {
		for (Map<String, Object> a : data().list("addresses")) {
			if (str(a, "userName").equals(user) && Boolean.TRUE.equals(a.get("isDefault"))) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The kind of coupon (in "coupons") of the user's coupon with that id if the goods total reaches its
	 * threshold and today lies in the user's coupon's dates, else null.
	 */
	private static Map<String, Object> usableCoupon(String user, String id, double total) {
		Map<String, Object> mine = data().find("userCoupons", "Id", id);
		Map<String, Object> c = mine == null || !str(mine, "userName").equals(user) ? null : data().find("coupons", "Id", str(mine, "CouponId"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (c == null || total < dbl(c, "FullMoney") || today.compareTo(str(mine, "StrValidateStart")) < 0
				|| (str(mine, "StrValidateEnd").length() > 0 && today.compareTo(str(mine, "StrValidateEnd")) > 0)) {
			return null;
		}
		return c;
	}

	/** The prices of the lines: TotalPrice, FreightPrice, OrderEventDiscountMoney, CouponDiscountMoney, ActualPayPrice. */
	private static Map<String, Object> prices(List<Map<String, Object>> lines, String user, String couponId) {
		double total = 0;
		for (Map<String, Object> line : lines) {
			total += dbl(sku(line), "ShowPrice") * num(line, "Amount", 1);
		}
		Map<String, Object> freight = data().map("freight");
		double fee = total >= dbl(freight, "FreeFreightAbove") ? 0 : dbl(freight, "FreightPrice");
		Map<String, Object> coupon = usableCoupon(user, couponId, total);
		double discount = coupon == null ? 0 : dbl(coupon, "DiscountMoney");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("TotalPrice", money(total));
		m.put("FreightPrice", money(fee));
		m.put("OrderEventDiscountMoney", money(0));
		m.put("CouponDiscountMoney", money(discount));
		m.put("ActualPayPrice", money(Math.max(0, total + fee - discount)));
		return m;
	}

	static Map<String, Object> preview(Map<String, Object> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> line : lines(p, "ShoppingCartList")) {
			Map<String, Object> pr = data().product(str(line, "ProductId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("ProductSaleName", ProductCalls.salesName(pr, sku(line)));
			m.put("ProductPic", ProductCalls.picture(pr));
			m.put("Amount", str(line, "Amount"));
			rows.add(m);
		}
		Map<String, Object> address = new LinkedHashMap<String, Object>();
		Map<String, Object> a = defaultAddress(str(p, "userAccount"));
		if (a != null) {
			address.put("id", str(a, "id"));
			address.put("consignee", str(a, "consignee"));
			address.put("phone", str(a, "phone"));
			address.put("consigneeAddress", AddressCalls.fullAddress(a));
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("ShoppingCartList", rows);
		info.put("ShoppingCartHeaderInfo", prices(lines(p, "ShoppingCartList"), null, null));
		info.put("DeliveryAddress", address);
		info.put("GetpayType", data().find("payTypes", "IsDefault", true));
		return ok(info);
	}

	/** The user's coupons that the lines' goods total can use. */
	static Map<String, Object> coupons(Map<String, Object> p) {
		String user = str(p, "userAccount");
		double total = dbl(prices(lines(p, "ShoppingCartList"), null, null), "TotalPrice");
		List<Object> info = new ArrayList<Object>();
		for (Map<String, Object> c : data().list("userCoupons")) {
			if (usableCoupon(user, str(c, "Id"), total) != null) {
				info.add(c);
			}
		}
		return ok(info);
	}

	static Map<String, Object> useCoupon(Map<String, Object> p) {
		String user = str(p, "userAccount");
		Map<String, Object> m = prices(lines(p, "ShoppingCartList"), user, str(p, "couponItemId"));
		if (usableCoupon(user, str(p, "couponItemId"), dbl(m, "TotalPrice")) == null) {
			return fail("该优惠券不能用于本订单");
		}
		return ok(Arrays.asList(m));
	}

	static Map<String, Object> cancelCoupon(Map<String, Object> p) {
		return ok(Arrays.asList(prices(lines(p, "ShoppingCartList"), null, null)));
	}

	/** Creates the order from the checkout lines, takes them out of the cart and uses up its coupon (none for "0" or none sent). */
	static Map<String, Object> addOrder(Map<String, Object> p) {
		String user = str(p, "userName");
		Map<String, Object> address = data().find("addresses", "id", str(p, "addressId"));
		Map<String, Object> payType = data().find("payTypes", "Id", str(p, "payTypeId"));
		Map<String, Object> store = data().find("stores", "Id", str(p, "StoresId"));
		List<Map<String, Object>> lines = lines(p, "shoppingCartList");
		if (address == null || !str(address, "userName").equals(user)) {
			return fail("请选择收货地址");
		}
		if (payType == null || store == null) {
			return fail("请选择支付方式和自提门店");
		}
		String couponId = str(p, "couponItemId");
		Map<String, Object> prices = prices(lines, user, couponId);
		if (!couponId.equals("0") && couponId.length() > 0 && usableCoupon(user, couponId, dbl(prices, "TotalPrice")) == null) {
			return fail("该优惠券不能用于本订单");
		}
		data().list("userCoupons").remove(data().find("userCoupons", "Id", couponId));
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> line : lines) {
			Map<String, Object> pr = data().product(str(line, "ProductId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("ProductId", str(pr, "Id"));
			m.put("ProductName", ProductCalls.salesName(pr, sku(line)));
			m.put("Path", ProductCalls.picture(pr));
			m.put("FactPrice", str(sku(line), "ShowPrice"));
			m.put("Amount", str(line, "Amount"));
			m.put("ProCommId", 0);
			products.add(m);
			data().list("cart").remove(data().find("cart", "Id", str(line, "Id")));
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		long now = System.currentTimeMillis();
		o.put("OrderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + data().newId());
		o.put("UserName", user);
		o.put("CreateTime", now);
		boolean onDelivery = str(payType, "Name").equals("货到付款");
		o.put("OrderStatus", onDelivery ? TO_RECEIVE : UNPAID);
		o.put("PayStatus", "未支付");
		o.put("PayTypeId", str(payType, "Id"));
		o.put("PayTypeStr", str(payType, "Name"));
		o.put("Consignee", str(address, "consignee"));
		o.put("Tel", str(address, "phone"));
		o.put("Address", AddressCalls.fullAddress(address));
		o.put("StoresId", str(store, "Id"));
		o.put("StoresName", str(store, "Name"));
		o.put("ContactPhone", str(store, "ContactPhone"));
		o.put("DetailAddress", str(store, "DetailAddress"));
		o.put("Invoice", str(p, "invoiceTitle"));
		o.put("Remark", str(p, "Remark"));
		o.put("ProTotalMoney", prices.get("TotalPrice"));
		o.put("Freight", prices.get("FreightPrice"));
		o.put("OrderTypeDiscount", prices.get("OrderEventDiscountMoney"));
		o.put("CouponDiscount", prices.get("CouponDiscountMoney"));
		o.put("RealTotal", prices.get("ActualPayPrice"));
		o.put("OrderDetailVOList", products);
		data().list("orders").add(o);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("OrderNum", o.get("OrderNum"));
		return reply(0, "下单成功", Arrays.asList(m));
	}

	/** Pays the user's unpaid order from the cash account (the user's TotalCash). */
	static Map<String, Object> payByCash(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		Map<String, Object> o = data().find("orders", "OrderNum", str(p, "ordernum"));
		if (u == null || o == null || !str(o, "UserName").equals(str(u, "userName")) || !UNPAID.equals(o.get("OrderStatus"))) {
			return fail("该订单不能支付");
		}
		double cash = dbl(u, "TotalCash");
		if (cash < dbl(o, "RealTotal")) {
			return reply(0, "您的现金账户余额不足，请先充值后再进行支付！", new ArrayList<Object>());
		}
		u.put("TotalCash", cash - dbl(o, "RealTotal"));
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("userName", str(u, "userName"));
		record.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		record.put("Reason", "订单支付 " + str(o, "OrderNum"));
		record.put("Type", "0");
		record.put("CashAmount", str(o, "RealTotal"));
		record.put("PromotionType", "0");
		data().list("cashRecords").add(record);
		o.put("OrderStatus", TO_RECEIVE);
		o.put("PayStatus", "已支付");
		return reply(0, "支付成功", new ArrayList<Object>());
	}

	private static long time(Map<String, Object> order) {
		return ((Number) order.get("CreateTime")).longValue();
	}

	/** The user's orders of the last one ("1") or three months, newest first, one page. */
	static Map<String, Object> orderList(Map<String, Object> p) {
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, "1".equals(str(p, "num")) ? -1 : -3);
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : data().list("orders")) {
			if (str(o, "UserName").equals(str(p, "userName")) && time(o) >= from.getTimeInMillis()) {
				orders.add(o);
			}
		}
		orders.sort((a, b) -> Long.compare(time(b), time(a)));
		List<Object> info = new ArrayList<Object>();
		for (Map<String, Object> o : page(orders, num(p, "currentPage", 1), num(p, "pageSize", 10))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("OrderNum", o.get("OrderNum"));
			m.put("StrOrderStatus", o.get("OrderStatus"));
			m.put("RealTotal", o.get("RealTotal"));
			m.put("StrCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time(o))));
			info.add(m);
		}
		return ok(info);
	}

	static Map<String, Object> orderDetail(Map<String, Object> p) {
		Map<String, Object> o = data().find("orders", "OrderNum", str(p, "orderNum"));
		if (o == null) {
			return fail("订单不存在");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>(o);
		m.put("Confirmreceipt", TO_RECEIVE.equals(o.get("OrderStatus")));
		m.put("Ispaymentbutton", UNPAID.equals(o.get("OrderStatus")));
		return ok(Arrays.asList(m));
	}

	static Map<String, Object> confirmReceipt(Map<String, Object> p) {
		Map<String, Object> o = data().find("orders", "OrderNum", str(p, "orderNum"));
		if (o == null || !TO_RECEIVE.equals(o.get("OrderStatus"))) {
			return fail("该订单不能确认收货");
		}
		o.put("OrderStatus", DONE);
		return reply(0, "确认收货成功", new ArrayList<Object>());
	}
}
