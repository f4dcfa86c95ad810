package backend;

import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.reply;
import static backend.ShopBackend.str;
import static backend.ShopBackend.url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pay configuration and the cart. A cart line is kept in the list "cart" as {Id, UserAccount,
 * ProductId, ProductSKU_Id, speStr, Amount}; names and prices come from the product when read.
 */
class ShoppingCalls {

	static void register() {
		ShopBackend.on("/ShoppingCartWebService.asmx/GetWebAlipayConfig", null, ShoppingCalls::payConfig);
		ShopBackend.on("/ShoppingCartWebService.asmx/AddShoppingCart", "addShopping", ShoppingCalls::addShoppingCart);
		ShopBackend.on("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount", "userAccount", ShoppingCalls::cartList);
		ShopBackend.on("/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount", "userShoppingCartList", ShoppingCalls::addGuestCart);
	}

	private static ShopData data() {
		return ShopBackend.data();
	}

	static Map<String, Object> payConfig(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(data().map("payConfig"));
		m.put("NotifyUrl", url(str(m, "NotifyUrl")));
		return ok(Arrays.asList(m));
	}

	/** Adds amount of the product's variant chosen by speStr to the user's cart; returns an error text or null. */
	static String addToCart(String user, String proId, String speStr, int amount) {
		Map<String, Object> pr = data().product(proId);
		Map<String, Object> sku = pr == null ? null : ProductCalls.sku(pr, speStr);
		if (sku == null) {
			return "商品不存在";
		}
		if (num(sku, "Stock", 0) <= 0) {
			return "该商品已售罄";
		}
		for (Map<String, Object> line : data().list("cart")) {
			if (str(line, "UserAccount").equals(user) && str(line, "ProductSKU_Id").equals(str(sku, "Id"))) {
				line.put("Amount", num(line, "Amount", 0) + amount);
				return null;
			}
		}
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		line.put("Id", data().newId());
		line.put("UserAccount", user);
		line.put("ProductId", proId);
		line.put("ProductSKU_Id", str(sku, "Id"));
		line.put("speStr", str(sku, "Spec"));
		line.put("Amount", amount);
		data().list("cart").add(line);
		return null;
	}

	/** The user's cart lines as the cart screen reads them. */
	static List<Object> cartRows(String user) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> line : data().list("cart")) {
			if (str(line, "UserAccount").equals(user)) {
				Map<String, Object> pr = data().product(str(line, "ProductId"));
				Map<String, Object> sku = ProductCalls.sku(pr, str(line, "speStr"));
				Map<String, Object> m = new LinkedHashMap<String, Object>(line);
				m.put("ProductSaleName", ProductCalls.salesName(pr, sku));
				m.put("ProductPic", ProductCalls.picture(pr));
				m.put("ProductPrice", str(sku, "ShowPrice"));
				rows.add(m);
			}
		}
		return rows;
	}

	static Map<String, Object> addShoppingCart(Map<String, Object> p) {
		String user = str(p, "UserAccount");
		if (data().user(user) == null) {
			return reply(-1, "请先登录", new ArrayList<Object>());
		}
		String error = addToCart(user, str(p, "proId"), str(p, "speStr"), num(p, "Amount", 1));
		return error == null ? reply(0, "加入购物车成功", new ArrayList<Object>()) : reply(-1, error, new ArrayList<Object>());
	}

	static Map<String, Object> cartList(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return reply(-1, "请先登录", new ArrayList<Object>());
		}
		return ok(cartRows(user));
	}

	/** Merges the guest cart sent at login into the user's cart and answers the whole cart. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> addGuestCart(Map<String, Object> p) {
		String user = str(p, "userAccount");
		if (data().user(user) == null) {
			return reply(-1, "请先登录", new ArrayList<Object>());
		}
		Object lines = p.get("ShoppingCartList");
		if (lines instanceof List) {
			for (Map<String, Object> line : (List<Map<String, Object>>) lines) {
				addToCart(user, str(line, "ProductId"), str(line, "speStr"), num(line, "Amount", 1));
			}
		}
		return ok(cartRows(user));
	}
}
