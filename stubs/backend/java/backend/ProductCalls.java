package backend;

import static backend.ShopBackend.data;
import static backend.ShopBackend.fail;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.page;
import static backend.ShopBackend.reply;
import static backend.ShopBackend.str;
import static backend.ShopBackend.url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Categories, product lists and pages, ad plates, the scan look-up, comments and follows. A comment is
 * kept in the list "comments" as {Id, ProductId, ProductName, Account_User, CommentInfo, Grade (stars
 * 1 to 5), StrCreateTime}, a follow in "attentions" as {Id, userName, ProductId}.
 */
class ProductCalls {

	static void register() {
		ShopBackend.on("/ProudctCategroyWebService.asmx/GetProudctCategroyList", null, ProductCalls::categoryList);
		ShopBackend.on("/ProudctCategroyWebService.asmx/GetProudctCategroyListOneLayer", null, ProductCalls::categoryListOneLayer);
		ShopBackend.on("/ProudctWebService.asmx/GetProductList", "conditions", ProductCalls::productList);
		ShopBackend.on("/ProudctWebService.asmx/GetProductById", "productId", ProductCalls::productById);
		ShopBackend.on("/ProudctWebService.asmx/GetProductByproidandSpec", "ProIdandSpec", ProductCalls::productBySpec);
		ShopBackend.on("/ProudctWebService.asmx/GetAdContentByplateinfo", "PlateKey", ProductCalls::plateByKey);
		ShopBackend.on("/ProudctWebService.asmx/GetAdContentByPlateInfoIdList", "addPlateInfoId", ProductCalls::plateById);
		ShopBackend.on("/ProudctWebService.asmx/GetProductIdByPnCode", "pnCode", ProductCalls::productIdByPnCode);
		ShopBackend.on("/ProudctWebService.asmx/GetProCommentByProId", "productId", ProductCalls::commentShares);
		ShopBackend.on("/ProudctWebService.asmx/GetProductCommentList", "productId", ProductCalls::commentList);
		ShopBackend.on("/ProudctWebService.asmx/AddProductComment", "addproComment", ProductCalls::addComment);
		ShopBackend.on("/UserWebService.asmx/AddUserAttention", "userInfo", ProductCalls::addUserAttention);
	}


	private static Map<String, Object> category(Map<String, Object> c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", str(c, "id"));
		m.put("name", str(c, "name"));
		m.put("CategotyMobilePic", url(str(c, "CategotyMobilePic")));
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> categoryList(Map<String, Object> p) {
		List<Object> info = new ArrayList<Object>();
		for (Map<String, Object> c : data().list("categories")) {
			Map<String, Object> m = category(c);
			List<Object> subs = new ArrayList<Object>();
			for (Map<String, Object> s : (List<Map<String, Object>>) c.get("SubCategoryList")) {
				subs.add(category(s));
			}
			m.put("SubCategoryList", subs);
			info.add(m);
		}
		return ok(info);
	}

	static Map<String, Object> categoryListOneLayer(Map<String, Object> p) {
		List<Object> info = new ArrayList<Object>();
		for (Map<String, Object> c : data().list("categories")) {
			info.add(category(c));
		}
		return ok(info);
	}

	/** The product's variant chosen by the comma-joined spec value ids (the first one for ""), or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> sku(Map<String, Object> product, String spec) {
		Set<String> wanted = ids(spec);
		for (Map<String, Object> s : (List<Map<String, Object>>) product.get("SkuList")) {
			if (ids(str(s, "Spec")).containsAll(wanted)) {
				return s;
			}
		}
		return null;
	}

	private static Set<String> ids(String spec) {
		Set<String> set = new HashSet<String>();
		for (String id : spec.split(",")) {
			if (id.trim().length() > 0) {
				set.add(id.trim());
			}
		}
		return set;
	}

	/** The name with the variant's spec at its end. */
	static String salesName(Map<String, Object> product, Map<String, Object> sku) {
		String spec = str(sku, "SpecValue");
		return str(product, "ProductName") + (spec.length() > 0 ? " " + spec : "");
	}

	@SuppressWarnings("unchecked")
	static String picture(Map<String, Object> product) {
		List<Object> pics = (List<Object>) product.get("Pictures");
		return pics.isEmpty() ? "" : url(str(pics.get(0)));
	}

	/** A product as the list screens show it (default variant); Id is the product's, as on its page. */
	static Map<String, Object> row(Map<String, Object> product) {
		Map<String, Object> sku = sku(product, "");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Id", str(product, "Id"));
		m.put("ProductId", str(product, "Id"));
		m.put("ProductName", str(product, "ProductName"));
		m.put("SalesName", salesName(product, sku));
		m.put("Price", str(sku, "ShowPrice"));
		m.put("ShowPrice", str(sku, "ShowPrice"));
		m.put("MarketPrice", str(sku, "MarketPrice"));
		m.put("ProductPic", picture(product));
		m.put("Stock", num(sku, "Stock", 0));
		return m;
	}

	@SuppressWarnings("unchecked")
	private static boolean inCategories(Map<String, Object> product, Set<String> ids) {
		String cat = str(product, "CategoryId");
		if (ids.contains(cat)) {
			return true;
		}
		for (Map<String, Object> c : data().list("categories")) {
			for (Map<String, Object> s : (List<Map<String, Object>>) c.get("SubCategoryList")) {
				if (str(s, "id").equals(cat) && ids.contains(str(c, "id"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Filters by StrCategoryIds and KeyWords, sorts by OrderType (0 sales, 1 price, 2 new; Sequence true = ascending), pages. */
	static Map<String, Object> productList(Map<String, Object> p) {
		Set<String> cats = ids(str(p, "StrCategoryIds"));
		String words = str(p, "KeyWords").trim().toLowerCase();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> pr : data().list("products")) {
			if ((cats.isEmpty() || inCategories(pr, cats))
					&& str(pr, "ProductName").toLowerCase().contains(words)) {
				found.add(row(pr));
			}
		}
		final int type = num(p, "OrderType", 0);
		Comparator<Map<String, Object>> order = new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				if (type == 1) {
					return Double.compare(Double.parseDouble(str(a, "ShowPrice")), Double.parseDouble(str(b, "ShowPrice")));
				}
				Map<String, Object> pa = data().product(str(a, "ProductId"));
				Map<String, Object> pb = data().product(str(b, "ProductId"));
				if (type == 2) {
					return str(pa, "CreateTime").compareTo(str(pb, "CreateTime"));
				}
				return Integer.compare(num(pa, "SalesCount", 0), num(pb, "SalesCount", 0));
			}
		};
		Collections.sort(found, "true".equals(str(p, "Sequence")) ? order : order.reversed());
		return ok(page(found, num(p, "PageIndex", 1), num(p, "PageSize", num(data().map("payConfig"), "PageSize", 10))));
	}

	/** The product page (Info[0] of GetProductById / GetProductByproidandSpec) for one variant. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> detail(Map<String, Object> product, Map<String, Object> sku, String userName) {
		String id = str(product, "Id");
		Set<String> chosen = ids(str(sku, "Spec"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Id", id);
		m.put("ProductId", id);
		m.put("ProductName", str(product, "ProductName"));
		m.put("SalesName", salesName(product, sku));
		m.put("SpecValue", str(sku, "SpecValue"));
		m.put("ProductSKU_Id", str(sku, "Id"));
		m.put("ShowPrice", str(sku, "ShowPrice"));
		m.put("MarketPrice", str(sku, "MarketPrice"));
		m.put("Stock", num(sku, "Stock", 0));
		m.put("ProductPic", picture(product));
		int comments = 0;
		for (Map<String, Object> c : data().list("comments")) {
			if (str(c, "ProductId").equals(id)) {
				comments++;
			}
		}
		m.put("totalSum", String.valueOf(comments));
		boolean followed = false;
		for (Map<String, Object> a : data().list("attentions")) {
			followed |= str(a, "ProductId").equals(id) && str(a, "userName").equals(userName);
		}
		m.put("userAttentionCount", followed ? "1" : "0");
		List<Object> pics = new ArrayList<Object>();
		for (Object path : (List<Object>) product.get("Pictures")) {
			pics.add(Collections.singletonMap("Path", url(str(path))));
		}
		m.put("productPicList", pics);
		List<Object> specs = new ArrayList<Object>();
		for (Map<String, Object> row : (List<Map<String, Object>>) product.get("SpecLst")) {
			List<Object> values = new ArrayList<Object>();
			for (Map<String, Object> v : (List<Map<String, Object>>) row.get("svLst")) {
				Map<String, Object> sv = new LinkedHashMap<String, Object>();
				sv.put("Id", str(v, "Id"));
				sv.put("Name", str(v, "Name"));
				sv.put("IsChecked", chosen.contains(str(v, "Id")));
				values.add(sv);
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("Name", str(row, "Name"));
			r.put("svLst", values);
			specs.add(r);
		}
		m.put("SpecLst", specs);
		return m;
	}

	static Map<String, Object> productById(Map<String, Object> p) {
		Map<String, Object> pr = data().product(str(p, "proId"));
		if (pr == null) {
			return reply(1, "商品不存在", new ArrayList<Object>());
		}
		return ok(Arrays.asList(detail(pr, sku(pr, ""), str(p, "userName"))));
	}

	static Map<String, Object> productBySpec(Map<String, Object> p) {
		Map<String, Object> pr = data().product(str(p, "proId"));
		Map<String, Object> sku = pr == null ? null : sku(pr, str(p, "Spec"));
		if (sku == null) {
			return reply(1, "商品不存在", new ArrayList<Object>());
		}
		return ok(Arrays.asList(detail(pr, sku, str(p, "userName"))));
	}

	/**
	 * A plate's rows: product rows (Id the product's, with the entry's own price, title, picture or time
	 * if given) or banners (Id the entry's).
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> plateRows(Map<String, Object> plate) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> e : (List<Map<String, Object>>) plate.get("AdContentList")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			Map<String, Object> pr = data().product(str(e, "ProductId"));
			m.put("Id", pr == null ? str(e, "Id") : str(pr, "Id"));
			if (pr == null) {
				m.put("Title", str(e, "Title"));
				m.put("Path", url(str(e, "Path")));
				m.put("PlateInfoId", str(e, "PlateInfoId"));
			} else {
				Map<String, Object> sku = sku(pr, "");
				m.put("ProductId", str(pr, "Id"));
				m.put("ProductName", str(pr, "ProductName"));
				m.put("Title", e.containsKey("Title") ? str(e, "Title") : salesName(pr, sku));
				m.put("Path", e.containsKey("Path") ? url(str(e, "Path")) : picture(pr));
				m.put("ShowPrice", e.containsKey("ShowPrice") ? str(e, "ShowPrice") : str(sku, "ShowPrice"));
				m.put("MarketingPrice", str(sku, "MarketPrice"));
				m.put("EventLimitTime", num(e, "EventLimitTime", 0));
				m.put("Stock", num(sku, "Stock", 0));
			}
			rows.add(m);
		}
		return rows;
	}

	static Map<String, Object> plateByKey(Map<String, Object> p) {
		Map<String, Object> plate = data().find("plates", "PlateKey", str(p, "plateKey"));
		if (plate == null) {
			return reply(1, "没有该版块", new ArrayList<Object>());
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Id", str(plate, "Id"));
		m.put("PlateKey", str(plate, "PlateKey"));
		m.put("Name", str(plate, "Name"));
		m.put("AdContentList", plateRows(plate));
		return ok(Arrays.asList(m));
	}

	static Map<String, Object> plateById(Map<String, Object> p) {
		Map<String, Object> plate = data().find("plates", "Id", str(p, "PlateInfoId"));
		if (plate == null) {
			return reply(1, "没有该版块", new ArrayList<Object>());
		}
		return ok(plateRows(plate));
	}

	/** Info is the text "[id]": the scan screen takes what lies between the first character and ']'. */
	static Map<String, Object> productIdByPnCode(Map<String, Object> p) {
		Map<String, Object> pr = data().find("products", "PnCode", str(p, "pnCode").trim());
		if (pr == null) {
			return reply(1, "未找到该商品", new ArrayList<Object>());
		}
		return ok("[" + str(pr, "Id") + "]");
	}

	/** The comment grade the list's tabs ask for: 3 good (4 or 5 stars), 2 medium (3 stars), 1 bad (1 or 2 stars). */
	private static int grade(Map<String, Object> comment) {
		int stars = num(comment, "Grade", 5);
		return stars >= 4 ? 3 : stars == 3 ? 2 : 1;
	}

	private static List<Map<String, Object>> comments(String proId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : data().list("comments")) {
			if (str(c, "ProductId").equals(proId)) {
				found.add(c);
			}
		}
		return found;
	}

	/** The good, medium and bad shares (fractions, two places) of the product's comments; no row without comments. */
	static Map<String, Object> commentShares(Map<String, Object> p) {
		List<Map<String, Object>> found = comments(str(p, "proId"));
		if (found.isEmpty()) {
			return ok(new ArrayList<Object>());
		}
		int[] counts = new int[4];
		for (Map<String, Object> c : found) {
			counts[grade(c)]++;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ProductGood", Math.round(counts[3] * 100.0 / found.size()) / 100.0);
		m.put("ProductZP", Math.round(counts[2] * 100.0 / found.size()) / 100.0);
		m.put("ProductCP", Math.round(counts[1] * 100.0 / found.size()) / 100.0);
		return ok(Arrays.asList(m));
	}

	/** The product's comments of one grade (0 all), newest first, paged by currentPage (from 1) and pageSize. */
	static Map<String, Object> commentList(Map<String, Object> p) {
		int wanted = num(p, "Grade", 0);
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> c : comments(str(p, "proId"))) {
			if (wanted == 0 || grade(c) == wanted) {
				rows.add(0, c);
			}
		}
		return ok(page(rows, num(p, "currentPage", 1), num(p, "pageSize", 10)));
	}

	static Map<String, Object> addComment(Map<String, Object> p) {
		if (data().user(str(p, "Account_User")) == null) {
			return fail("请先登录");
		}
		Map<String, Object> pr = data().product(str(p, "proId"));
		if (pr == null) {
			return fail("商品不存在");
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("Id", data().newId());
		c.put("ProductId", str(pr, "Id"));
		c.put("ProductName", str(pr, "ProductName"));
		c.put("Account_User", str(p, "Account_User"));
		c.put("CommentInfo", str(p, "commentInfo"));
		c.put("Grade", num(p, "Grade", 5));
		c.put("StrCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		data().list("comments").add(c);
		return reply(0, "评价成功", new ArrayList<Object>());
	}

	/** Follows the product, or unfollows it when the user follows it already. */
	static Map<String, Object> addUserAttention(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("请先登录");
		}
		Map<String, Object> pr = data().product(str(p, "proId"));
		if (pr == null) {
			return fail("商品不存在");
		}
		for (Map<String, Object> a : data().list("attentions")) {
			if (str(a, "userName").equals(user) && str(a, "ProductId").equals(str(pr, "Id"))) {
				data().list("attentions").remove(a);
				return reply(0, "已取消关注", new ArrayList<Object>());
			}
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("Id", data().newId());
		a.put("userName", user);
		a.put("ProductId", str(pr, "Id"));
		data().list("attentions").add(a);
		return reply(0, "关注成功", new ArrayList<Object>());
	}
}
