package backend;

import static backend.ShopBackend.data;
import static backend.ShopBackend.fail;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.reply;
import static backend.ShopBackend.str;
import static backend.ShopBackend.url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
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
		ShopBackend.on("/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById", "updateAmount", ShoppingCalls::updateAmount);
		ShopBackend.on("/ShoppingCartWebService.asmx/DeleteShoppingCart", "shoppingId", ShoppingCalls::deleteLines);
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
			return fail("请先登录");
		}
		String error = addToCart(user, str(p, "proId"), str(p, "speStr"), num(p, "Amount", 1));
		return error == null ? reply(0, "加入购物车成功", new ArrayList<Object>()) : fail(error);
	}

	static Map<String, Object> cartList(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("请先登录");
		}
		return ok(cartRows(user));
	}

	/** Merges the guest cart sent at login into the user's cart and answers the whole cart. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> addGuestCart(Map<String, Object> p) {
		String user = str(p, "userAccount");
		if (data().user(user) == null) {
			return fail("请先登录");
		}
		Object lines = p.get("ShoppingCartList");
		if (lines instanceof List) {
			for (Map<String, Object> line : (List<Map<String, Object>>) lines) {
				addToCart(user, str(line, "ProductId"), str(line, "speStr"), num(line, "Amount", 1));
			}
		}
		return ok(cartRows(user));
	}

	/** Sets a cart line's amount; Code 1 when no line has that id (a guest's row). */
	static Map<String, Object> updateAmount(Map<String, Object> p) {
		Map<String, Object> line = data().find("cart", "Id", str(p, "Id"));
		if (line == null) {
			return reply(1, "购物车中没有该商品", new ArrayList<Object>());
		}
		line.put("Amount", num(p, "Amount", 1));
		return reply(0, "修改成功", new ArrayList<Object>());
	}

	/** Removes the cart lines whose ids SptrId lists (comma-joined) and answers them. */
	static Map<String, Object> deleteLines(Map<String, Object> p) {
		List<String> ids = Arrays.asList(str(p, "SptrId").split(","));
		List<Object> removed = new ArrayList<Object>();
		for (Iterator<Map<String, Object>> it = data().list("cart").iterator(); it.hasNext();) {
			Map<String, Object> line = it.next();
			if (ids.contains(str(line, "Id"))) {
				removed.add(line);
				it.remove();
			}
		}
		return reply(0, "删除成功", removed);
	}
}
