/*
 * Serves addresses, the region picker and store lookup from ShopBackend's data. Regions are nested
 * lists: a province holds Cities, a city holds Districts and a district holds SubDistricts. A
 * city, district or sub-district is found by scanning every branch above it, and an unknown id
 * gives an empty list. Making one address default clears the mark on the user's other addresses,
 * and deleting the default address passes the mark to no other address. fullAddress joins the
 * region names with the detail fields into the single line that the list shows. Stores come back
 * sorted by haversine distance in kilometres from the given longitude and latitude.
 */
package backend;

import static backend.ShopBackend.data;
import static backend.ShopBackend.fail;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.reply;
import static backend.ShopBackend.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recipient addresses, regions and pickup stores. Regions (provinces with their cities, districts
 * and sub-districts) and stores come from the data file; an address is kept in the list
 * "addresses" as {id, userName, consignee, phone, addressDetailP1, addressDetailP2, detail,
 * postCode, province, city, district, subDistrictId, isDefault}. A user has at most one default
 * address; the first one added becomes it.
 */
class AddressCalls {

	static void register() {
		ShopBackend.on("/UserWebService.asmx/GetAddresslistByUsername", "addressbyuserid", AddressCalls::addressList);
		ShopBackend.on("/UserWebService.asmx/GetAddressById", "addressbyid", AddressCalls::addressById);
		ShopBackend.on("/UserWebService.asmx/InserAddressById", "inseradres", AddressCalls::insert);
		ShopBackend.on("/UserWebService.asmx/UpdateAddressById", "updateadresbyid", AddressCalls::update);
		ShopBackend.on("/UserWebService.asmx/DeleteAddressById", "addressId", AddressCalls::delete);
		ShopBackend.on("/UserWebService.asmx/SetAddressDefault", "addressDefault", AddressCalls::setDefault);
		ShopBackend.on("/UserWebService.asmx/GetProvince", null, AddressCalls::provinces);
		ShopBackend.on("/UserWebService.asmx/GetCityByProvinceID", "ProvinceID", AddressCalls::cities);
		ShopBackend.on("/UserWebService.asmx/GetDistrictByCityID", "CityID", AddressCalls::districts);
		ShopBackend.on("/UserWebService.asmx/GetSubDistrictByDistrictId", "DistrictId", AddressCalls::subDistricts);
		ShopBackend.on("/StoreWebService.asmx/GetStoreByLongitudeLatitude", "StrTxt", AddressCalls::nearestStores);
	}


	/** The entries of the list under key of parent whose idKey equals id, or the empty list. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> children(List<Map<String, Object>> parents, String idKey, Object id, String key) {
		for (Map<String, Object> m : parents) {
			if (str(m, idKey).equals(str(id))) {
				return (List<Map<String, Object>>) m.get(key);
			}
		}
		return new ArrayList<Map<String, Object>>();
	}

	private static List<Map<String, Object>> cityList(Object provinceId) {
		return children(data().list("provinces"), "ProvinceID", provinceId, "Cities");
	}

	private static List<Map<String, Object>> districtList(Object cityId) {
		for (Map<String, Object> province : data().list("provinces")) {
			List<Map<String, Object>> districts = children(cityList(province.get("ProvinceID")), "CityID", cityId, "Districts");
			if (!districts.isEmpty()) {
				return districts;
			}
		}
		return new ArrayList<Map<String, Object>>();
	}

	private static List<Map<String, Object>> subDistrictList(Object districtId) {
		for (Map<String, Object> province : data().list("provinces")) {
			for (Map<String, Object> city : cityList(province.get("ProvinceID"))) {
				List<Map<String, Object>> subs = children(districtList(city.get("CityID")), "DistrictID", districtId, "SubDistricts");
				if (!subs.isEmpty()) {
					return subs;
				}
			}
		}
		return new ArrayList<Map<String, Object>>();
	}

	/** The name under nameKey of the entry of list whose idKey equals id, or "". */
	private static String name(List<Map<String, Object>> list, String idKey, Object id, String nameKey) {
		for (Map<String, Object> m : list) {
			if (str(m, idKey).equals(str(id))) {
				return str(m, nameKey);
			}
		}
		return "";
	}

	/** The address as one line: region names, then the detail, building and floor. */
	static String fullAddress(Map<String, Object> a) {
		return name(data().list("provinces"), "ProvinceID", a.get("province"), "ProvinceName")
				+ name(cityList(a.get("province")), "CityID", a.get("city"), "CityName")
				+ name(districtList(a.get("city")), "DistrictID", a.get("district"), "DistrictName")
				+ name(subDistrictList(a.get("district")), "Id", a.get("subDistrictId"), "Name")
				+ str(a, "detail") + str(a, "addressDetailP1") + str(a, "addressDetailP2");
	}

	private static List<Map<String, Object>> addressesOf(String user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : data().list("addresses")) {
			if (str(a, "userName").equals(user)) {
				list.add(a);
			}
		}
		return list;
	}

	static Map<String, Object> addressList(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("请先登录");
		}
		List<Object> info = new ArrayList<Object>();
		for (Map<String, Object> a : addressesOf(user)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", str(a, "id"));
			m.put("consignee", str(a, "consignee"));
			m.put("phone", str(a, "phone"));
			m.put("consigneeAddress", fullAddress(a));
			m.put("isDefault", a.get("isDefault"));
			m.put("district", a.get("district"));
			m.put("city", a.get("city"));
			info.add(m);
		}
		return ok(info);
	}

	static Map<String, Object> addressById(Map<String, Object> p) {
		Map<String, Object> a = data().find("addresses", "id", str(p, "Id"));
		if (a == null) {
			return fail("地址不存在");
		}
		return ok(Arrays.asList(a));
	}

	/** Copies the form's fields into the address; region ids are kept as numbers. */
	private static void fill(Map<String, Object> a, Map<String, Object> p) {
		for (String key : new String[] { "consignee", "phone", "addressDetailP1", "addressDetailP2", "detail", "postCode" }) {
			a.put(key, str(p, key));
		}
		for (String key : new String[] { "province", "city", "district", "subDistrictId" }) {
			a.put(key, num(p, key, 0));
		}
	}

	static Map<String, Object> insert(Map<String, Object> p) {
		String user = str(p, "userName");
		if (data().user(user) == null) {
			return fail("请先登录");
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", data().newId());
		a.put("userName", user);
		fill(a, p);
		a.put("isDefault", addressesOf(user).isEmpty());
		data().list("addresses").add(a);
		return reply(0, "添加成功", new ArrayList<Object>());
	}

	static Map<String, Object> update(Map<String, Object> p) {
		Map<String, Object> a = data().find("addresses", "id", str(p, "id"));
		if (a == null || !str(a, "userName").equals(str(p, "userName"))) {
			return fail("地址不存在");
		}
		fill(a, p);
		return reply(0, "修改成功", new ArrayList<Object>());
	}

	static Map<String, Object> delete(Map<String, Object> p) {
		Map<String, Object> a = data().find("addresses", "id", str(p, "Id"));
		if (a == null) {
			return fail("地址不存在");
		}
		data().list("addresses").remove(a);
		return reply(0, "删除成功", new ArrayList<Object>());
	}

	/** Makes the address the user's one default, or takes the mark off it. */
	static Map<String, Object> setDefault(Map<String, Object> p) {
		Map<String, Object> a = data().find("addresses", "id", str(p, "AddressId"));
		if (a == null) {
			return fail("地址不存在");
		}
		boolean on = Boolean.parseBoolean(str(p, "IsDefault"));
		if (on) {
			for (Map<String, Object> other : addressesOf(str(a, "userName"))) {
				other.put("isDefault", false);
			}
		}
		a.put("isDefault", on);
		return reply(0, on ? "已设为默认地址" : "已取消默认地址", new ArrayList<Object>());
	}

	static Map<String, Object> provinces(Map<String, Object> p) {
		return ok(rows(data().list("provinces"), "ProvinceID", "ProvinceName"));
	}

	static Map<String, Object> cities(Map<String, Object> p) {
		return ok(rows(cityList(p.get("provinceId")), "CityID", "CityName"));
	}

	static Map<String, Object> districts(Map<String, Object> p) {
		return ok(rows(districtList(p.get("cityId")), "DistrictID", "DistrictName"));
	}

	/** The regions as rows of their id and name alone, without the nested lists. */
	private static List<Object> rows(List<Map<String, Object>> list, String id, String name) {
		List<Object> info = new ArrayList<Object>();
		for (Map<String, Object> m : list) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put(id, m.get(id));
			row.put(name, m.get(name));
			info.add(row);
		}
		return info;
	}

	/** Code 1 tells the screen that the district has no sub-districts. */
	static Map<String, Object> subDistricts(Map<String, Object> p) {
		List<Map<String, Object>> list = subDistrictList(p.get("districtId"));
		if (list.isEmpty()) {
			return reply(1, "该区县没有街道", new ArrayList<Object>());
		}
		return ok(list);
	}

	/** The stores, nearest to the given point first. */
	static Map<String, Object> nearestStores(Map<String, Object> p) {
		final double lon = Double.parseDouble(str(p, "Longitude"));
		final double lat = Double.parseDouble(str(p, "Latitude"));
		List<Map<String, Object>> stores = new ArrayList<Map<String, Object>>(data().list("stores"));
		Collections.sort(stores, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(distance(a, lon, lat), distance(b, lon, lat));
			}
		});
		return ok(stores);
	}

	/** Great-circle distance in kilometres from the point to the store. */
	private static double distance(Map<String, Object> store, double lon, double lat) {
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(Double.parseDouble(str(store, "Latitude")));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(Double.parseDouble(str(store, "Longitude")) - lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}
}
