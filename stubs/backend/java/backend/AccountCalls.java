/*
 * Answers the user web service's account requests from the data shared through ShopBackend.
 * register() maps each service path to a handler, and each handler reads its fields with str and
 * num and answers with ok, reply or fail. A verification code is a random six-digit number kept
 * per phone in "codes", with one live code per phone, so a new send replaces the old one and every
 * check compares against the last code sent. Registration needs that code and an unused account
 * name, then adds a user with empty profile fields and zero points and cash. Avatars are decoded
 * from Base64, stored under a new path and linked from the user's photo field.
 */
package backend;

import static backend.ShopBackend.data;
import static backend.ShopBackend.fail;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.reply;
import static backend.ShopBackend.str;
import static backend.ShopBackend.url;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Registration, verification codes, passwords, phone, profile and avatar, and the user tab's
 * summary and share link. Codes sent to a phone are kept in the list "codes" as {Phone, Code};
 * uploaded avatars in the list "avatars" as {Path, Content} (ShopBackend serves them at Path).
 */
class AccountCalls {

	private static final Random random = new Random();

	static void register() {
		ShopBackend.on("/UserWebService.asmx/UserInfoPointTotalCashrealName", "UserName", AccountCalls::summary);
		ShopBackend.on("/UserWebService.asmx/getUrl", "str", AccountCalls::shareUrl);
		ShopBackend.on("/UserWebService.asmx/SendRegisterCode", "userInfo", p -> ok(Arrays.asList(code(str(p, "Phone")))));
		ShopBackend.on("/UserWebService.asmx/SumitForgetRegistPhone", "Phone", p -> checkCode(str(p, "Phone"), str(p, "Code")));
		ShopBackend.on("/UserWebService.asmx/YanzhengCode", "userInfo", p -> checkCode(str(p, "Phone"), str(p, "code")));
		ShopBackend.on("/UserWebService.asmx/CheckRegister", "userInfo", AccountCalls::checkRegister);
		ShopBackend.on("/UserWebService.asmx/SendMessage", "userInfo", AccountCalls::sendForgetCode);
		ShopBackend.on("/UserWebService.asmx/UpdatepasswordByphotoanduserName", "userInfo", AccountCalls::resetPassword);
		ShopBackend.on("/UserWebService.asmx/SendMessagePasswrod", "userInfo", AccountCalls::sendPasswordCode);
		ShopBackend.on("/UserWebService.asmx/SubmitPassWrod", "userInfo", p -> checkCode(str(p, "phone"), str(p, "code")));
		ShopBackend.on("/UserWebService.asmx/UpdateUserPassword", "userInfo", AccountCalls::updatePassword);
		ShopBackend.on("/UserWebService.asmx/SendMessagePhone", "userInfo", AccountCalls::sendPhoneCode);
		ShopBackend.on("/UserWebService.asmx/SumitForgetphone", "userInfo", AccountCalls::changePhone);
		ShopBackend.on("/UserWebService.asmx/UpdateUserInfo", "userInfo", AccountCalls::updateInfo);
		ShopBackend.on("/UserWebService.asmx/UpdateUserHeaderPic", "userHeaderPic", AccountCalls::updateHeaderPic);
	}


	/** Makes a new random code for the phone, replacing its last one; returns {Phone}: the code goes to the phone alone. */
	private static Map<String, Object> code(String phone) {
		Map<String, Object> c = data().find("codes", "Phone", phone);
		if (c == null) {
			c = new LinkedHashMap<String, Object>();
			c.put("Phone", phone);
			data().list("codes").add(c);
		}
		c.put("Code", String.format("%06d", random.nextInt(1000000)));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Phone", phone);
		return m;
	}

	/** Whether code is the last one sent to phone. */
	private static boolean codeOk(String phone, String code) {
		Map<String, Object> c = data().find("codes", "Phone", phone);
		return c != null && str(c, "Code").equals(code);
	}

	/** The reply to a code check: ok when code is the last one sent to phone. */
	private static Map<String, Object> checkCode(String phone, String code) {
		return codeOk(phone, code) ? reply(0, "验证成功", new ArrayList<Object>()) : fail("验证码错误");
	}

	static Map<String, Object> summary(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("RealName", str(u, "realName").length() > 0 ? str(u, "realName") : str(u, "userName"));
		m.put("TotalPoint", str(u, "TotalPoint"));
		m.put("canUseCashAmount", new BigDecimal(str(u, "TotalCash")).subtract(new BigDecimal(str(u, "HasLockedCash"))).toPlainString());
		return ok(Arrays.asList(m));
	}

	static Map<String, Object> shareUrl(Map<String, Object> p) {
		if (data().user(str(p, "UserName")) == null) {
			return reply(-1, "用户不存在", new LinkedHashMap<String, Object>());
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("StrUrl", url(str(data().root(), "shareUrl")) + str(p, "UserName"));
		return ok(m);
	}

	static Map<String, Object> checkRegister(Map<String, Object> p) {
		if (!codeOk(str(p, "Phone"), str(p, "Code"))) {
			return fail("验证码错误");
		}
		if (data().user(str(p, "UserAccount")) != null) {
			return fail("用户名已存在");
		}
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("userName", str(p, "UserAccount"));
		u.put("password", str(p, "Password"));
		u.put("phone", str(p, "Phone"));
		for (String key : new String[] { "email", "realName", "birthday", "photo", "baseCourseId", "basePeriodsId" }) {
			u.put(key, "");
		}
		u.put("sex", 2);
		u.put("TotalPoint", 0);
		u.put("TotalCash", 0);
		u.put("HasLockedCash", 0);
		data().list("users").add(u);
		return reply(0, "注册成功", new ArrayList<Object>());
	}

	static Map<String, Object> sendForgetCode(Map<String, Object> p) {
		if (data().find("users", "phone", str(p, "phone")) == null) {
			return fail("该手机号未注册");
		}
		return ok(Arrays.asList(code(str(p, "phone"))));
	}

	static Map<String, Object> resetPassword(Map<String, Object> p) {
		Map<String, Object> u = data().find("users", "phone", str(p, "Phone"));
		if (u == null || !codeOk(str(p, "Phone"), str(p, "code"))) {
			return fail("验证码错误");
		}
		u.put("password", str(p, "passWrod"));
		return reply(0, "密码已重置", new ArrayList<Object>());
	}

	static Map<String, Object> sendPasswordCode(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null || !str(u, "phone").equals(str(p, "phone"))) {
			return fail("用户名与手机号不符");
		}
		code(str(p, "phone"));
		return reply(0, "验证码已发送", new ArrayList<Object>());
	}

	static Map<String, Object> updatePassword(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null || !str(u, "password").equals(str(p, "passWrod"))) {
			return fail("原密码错误");
		}
		u.put("password", str(p, "xinpassWrod"));
		return reply(0, "密码修改成功", new ArrayList<Object>());
	}

	static Map<String, Object> sendPhoneCode(Map<String, Object> p) {
		if (data().user(str(p, "userName")) == null) {
			return fail("用户不存在");
		}
		code(str(p, "phone"));
		return reply(0, "验证码已发送", new ArrayList<Object>());
	}

	static Map<String, Object> changePhone(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null || !codeOk(str(p, "phone"), str(p, "code"))) {
			return fail("验证码错误");
		}
		u.put("phone", str(p, "phone"));
		return reply(0, "手机号修改成功", new ArrayList<Object>());
	}

	static Map<String, Object> updateInfo(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		for (String key : new String[] { "email", "realName", "birthday", "maritalstatus", "identityCardNo", "baseCourseId", "basePeriodsId" }) {
			u.put(key, str(p, key));
		}
		u.put("sex", num(p, "sex", 2));
		return reply(0, "资料修改成功", new ArrayList<Object>());
	}

	static Map<String, Object> updateHeaderPic(Map<String, Object> p) {
		Map<String, Object> u = data().user(str(p, "userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("Path", "/avatar/" + data().newId() + "." + str(p, "headerPicType"));
		a.put("Content", Base64.getMimeDecoder().decode(str(p, "headerPicContent")));
		data().list("avatars").add(a);
		u.put("photo", a.get("Path"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("headerPicPath", url(str(a, "Path")));
		return reply(0, "上传成功", Arrays.asList(m));
	}
}
