package backend;

import static backend.ShopBackend.data;
import static backend.ShopBackend.fail;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.str;
import static backend.ShopBackend.url;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** App version, login and the user's details. Users are kept in the list "users". */
class UserCalls {

	static void register() {
		ShopBackend.on("/UserWebService.asmx/SelectAppVersionInfo", null, UserCalls::appVersion);
		ShopBackend.on("/UserWebService.asmx/SelectAppAbout", null, p -> ok(Arrays.asList(data().map("appAbout"))));
		ShopBackend.on("/UserWebService.asmx/CheckLogin", "userInfo", UserCalls::checkLogin);
		ShopBackend.on("/UserWebService.asmx/GetUserInfoByuserName", "userInfo", UserCalls::userInfo);
	}


	static Map<String, Object> appVersion(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(data().map("appVersion"));
		m.put("VersionPath", url(str(m, "VersionPath")));
		return ok(Arrays.asList(m));
	}

	static Map<String, Object> checkLogin(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "UserAccount"));
		if (u == null || !str(u, "password").equals(str(p, "Password"))) {
			return fail("用户名或密码错误");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("UserName", str(u, "userName"));
		m.put("Phone", str(u, "phone"));
		m.put("RealName", str(u, "realName"));
		return ok(Arrays.asList(m));
	}

	static Map<String, Object> userInfo(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "userName", "phone", "email", "realName", "sex", "birthday", "baseCourseId", "basePeriodsId" }) {
			m.put(key, u.get(key));
		}
		m.put("photo", str(u, "photo").length() > 0 ? url(str(u, "photo")) : "");
		return ok(Arrays.asList(m));
	}
}
