/*
 * Drives the account screens end to end under Robolectric. Each test starts the app through Shop,
 * types and clicks its way through the screens, and checks toasts, view state, saved preferences
 * and the records kept by ShopBackend. Refusals the app makes without a server round trip are
 * asserted at once. Anything the backend answers is awaited with Shop.waitUntil. Where a parent
 * screen must react to a child finishing, the test delivers that result by hand through
 * receiveResult. The seeded account test, password 123456 and phone 13800000000, is the starting
 * user wherever a login is needed.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopBackend;
import so.shanku.goodfood.activity.UserActivity;
import so.shanku.goodfood.activity.UserForgetPwdActivity;
import so.shanku.goodfood.activity.UserInfoUpdateActivity;
import so.shanku.goodfood.activity.UserLoginActivity;
import so.shanku.goodfood.activity.UserPasswordUpdataActivity;
import so.shanku.goodfood.activity.UserRegActivity;
import so.shanku.goodfood.activity.UserSecurityCenter;
import so.shanku.goodfood.activity.UserSecurityCenterInputPhone;

/** The account: register, log in and out, forgotten password, security centre, profile and avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The colour textcolorgray2 (#999999). */
	private static final int GRAY2 = 0xff999999;

	/**
	 * Registers through the user tab, then the login screen, then the sign-up screen. The code is
	 * requested, a wrong code is refused, the right code is accepted, and account details are set.
	 * It then checks the login, the stored record and the fresh user panel.
	 */
	@Test
	public void registerWithCode() {
		MainActivity main = Shop.start();
		UserActivity user = Shop.userTab(main);
		// The logged-out panel shows before anything is done.
		assertEquals(View.VISIBLE, user.findViewById(R.id.u_ll_weidhenglu).getVisibility());
		Shop.click(user, R.id.bt_user_landing);
		UserLoginActivity login = Shop.next(user, UserLoginActivity.class);
		Shop.click(login, R.id.u_l_ib_reg);
		final UserRegActivity reg = Shop.next(login, UserRegActivity.class);

		// A ten-digit number is refused locally with telephoneformat, so no code is requested. The
		// toast is read at once with no wait.
		Shop.type(reg, R.id.forget_telephone, "1391234567");
		Shop.click(reg, R.id.forget_codebuttons);
		assertToast(R.string.telephoneformat);
		Shop.type(reg, R.id.forget_telephone, "13912345678");
		Shop.click(reg, R.id.forget_codebuttons);
		// The send button turns disabled once the code request has gone out. Waiting for that
		// ensures a code exists for code() to read.
		Shop.waitUntil(() -> !reg.findViewById(R.id.forget_codebuttons).isEnabled());
		String code = code("13912345678");
		// The wrong code must differ from the real one. If the real code is "000000", "000001" is
		// typed; otherwise "000000" is typed.
		Shop.type(reg, R.id.forget_verificationcode2, code.equals("000000") ? "000001" : "000000");
		Shop.click(reg, R.id.forget_SubmitData);
		Shop.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		Shop.type(reg, R.id.forget_verificationcode2, code);
		Shop.click(reg, R.id.forget_SubmitData);
		// forget_ll12 appearing marks the second step, which is reached only once the backend
		// accepts the code.
		Shop.waitUntil(() -> reg.findViewById(R.id.forget_ll12).getVisibility() == View.VISIBLE);
		// The account-name field is prefilled with the verified phone number; the test then
		// overwrites it.
		assertEquals("13912345678", Shop.text(reg, R.id.forget_newpassword));

		Shop.type(reg, R.id.forget_newpassword, "newuser1");
		Shop.type(reg, R.id.forget_password, "abc123");
		Shop.type(reg, R.id.forget_confirmpassword, "abc123");
		Shop.click(reg, R.id.forget_SubmitData1);
		// The screen finishing signals that registration succeeded. The next line shows the new
		// account is also logged in.
		Shop.waitUntil(() -> reg.isFinishing());
		assertEquals("newuser1", Shop.app().getUserIdNoNull());
		// The backend record keeps the password exactly as typed, along with the verified phone.
		Map<String, Object> u = ShopBackend.data().user("newuser1");
		assertEquals("abc123", u.get("password"));
		assertEquals("13912345678", u.get("phone"));

		// Reopening the user tab reloads the summary. With no real name set, the new account shows
		// its login name, zero points and "0.00" cash.
		final UserActivity back = Shop.userTab(main);
		Shop.waitUntil(() -> "newuser1".equals(Shop.text(back, R.id.u_tv_uname)));
		assertEquals("0", Shop.text(back, R.id.u_tv_score));
		assertEquals("0.00", Shop.text(back, R.id.u_tv_money));
	}

	/**
	 * Covers the logged-out profile tap, the empty-field and wrong-password refusals, a good
	 * login, the summary shown, and logout clearing every piece of session state.
	 */
	@Test
	public void logInAndOut() {
		MainActivity main = Shop.start();
		UserActivity user = Shop.userTab(main);
		// Tapping the profile while logged out shows user_nologin and opens the login screen, as
		// the next lines show.
		Shop.click(user, R.id.u_tr_ziliao);
		assertToast(R.string.user_nologin);
		final UserLoginActivity login = Shop.next(user, UserLoginActivity.class);
		Shop.click(login, R.id.u_l_ib_login);
		assertToast(R.string.user_login_infoisnull);
		Shop.type(login, R.id.u_l_et_uname, "test");
		Shop.type(login, R.id.u_l_et_upwd, "wrong1");
		Shop.click(login, R.id.u_l_ib_login);
		Shop.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login leaves the user id as the empty string, not null.
		assertEquals("", Shop.app().getUserIdNoNull());
		Shop.type(login, R.id.u_l_et_upwd, "123456");
		Shop.click(login, R.id.u_l_ib_login);
		Shop.waitUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A good login finishes with RESULT_OK and saves the name in the sp_userinfo preferences.
		assertEquals("test", prefs().getString("name", null));

		// The login result is handed back to the user tab by hand; only then does it switch to the
		// logged-in panel.
		shadowOf(user).receiveResult(new Intent(user, UserLoginActivity.class), Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, user.findViewById(R.id.u_rl_yidenglu).getVisibility());
		final UserActivity back = Shop.userTab(main);
		// The seeded account has real name 张三, 500 points and 200 cash, and the cash is shown with
		// two decimals.
		Shop.waitUntil(() -> "张三".equals(Shop.text(back, R.id.u_tv_uname)));
		assertEquals("500", Shop.text(back, R.id.u_tv_score));
		assertEquals("200.00", Shop.text(back, R.id.u_tv_money));
		// A summary without the cash amount still shows the rest.
		ShopBackend.answerNext("/UserWebService.asmx/UserInfoPointTotalCashrealName",
				"{\"Code\":0,\"Msg\":\"\",\"Info\":[{\"RealName\":\"张三\",\"TotalPoint\":\"500\",\"canUseCashAmount\":\"\"}]}");
		// Waiting for the name first means the reply has been applied before the score is read.
		final UserActivity blank = Shop.userTab(main);
		Shop.waitUntil(() -> "张三".equals(Shop.text(blank, R.id.u_tv_uname)));
		assertEquals("500", Shop.text(blank, R.id.u_tv_score));

		// Both carts and the cart count are filled so the logout below can be seen emptying them.
		Shop.app().addShoppingCartHasUser(new JsonMap<String, Object>());
		Shop.app().addShoppingCartNoUser(new JsonMap<String, Object>());
		Shop.app().setShoppingcartnumber(2);
		// Logout is local: the toast, cleared ids, carts, count and preference are all checked at
		// once with no wait.
		Shop.click(back, R.id.u_l_ib_exit);
		assertToast(R.string.user_exitok);
		assertEquals("", Shop.app().getUserIdNoNull());
		assertTrue(Shop.app().getShoppingCartHasUser().isEmpty() && Shop.app().getShoppingCartNoUser().isEmpty());
		assertEquals(0, Shop.app().getShoppingcartnumber());
		assertNull(prefs().getString("name", null));
		assertEquals(View.VISIBLE, back.findViewById(R.id.u_ll_weidhenglu).getVisibility());
		assertEquals(View.GONE, back.findViewById(R.id.u_l_ib_exit).getVisibility());
	}

	/**
	 * Resets the password of test through the forgotten-password screen. A reset is refused
	 * without the code and accepted with it. The old password is then refused at login and the new
	 * one accepted.
	 */
	@Test
	public void forgottenPassword() {
		MainActivity main = Shop.start();
		UserActivity user = Shop.userTab(main);
		Shop.click(user, R.id.bt_user_landing);
		final UserLoginActivity login = Shop.next(user, UserLoginActivity.class);
		Shop.click(login, R.id.u_l_tv_login_forgetpwd);
		final UserForgetPwdActivity forget = Shop.next(login, UserForgetPwdActivity.class);
		Shop.type(forget, R.id.the_forget_telephone, "13800000000");
		Shop.click(forget, R.id.the_forget_codebuttons);
		// Waiting until the button is disabled ensures the code for 13800000000 exists before the
		// test moves on.
		Shop.waitUntil(() -> !forget.findViewById(R.id.the_forget_codebuttons).isEnabled());
		// The new password is refused without the code that the phone got.
		Shop.click(forget, R.id.the_forgetpassword_dentity);
		Shop.type(forget, R.id.the_forget_password, "654321");
		Shop.type(forget, R.id.the_forget_confirmpassword, "654321");
		Shop.click(forget, R.id.the_forget_SubmitData1);
		Shop.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused reset leaves the stored password at its old value.
		assertEquals("123456", ShopBackend.data().user("test").get("password"));
		// Returns to the code step to confirm properly this time.
		Shop.click(forget, R.id.the_forgetpassword_comfirm);
		Shop.type(forget, R.id.the_forget_verificationcode2, code("13800000000"));
		Shop.click(forget, R.id.the_forget_SubmitData);
		Shop.waitUntil(() -> forget.findViewById(R.id.the_forget_ll12).getVisibility() == View.VISIBLE);
		// After the code is accepted, the code-step label is drawn in GRAY2.
		assertEquals(GRAY2, ((TextView) forget.findViewById(R.id.the_forgetpassword_comfirm)).getCurrentTextColor());
		Shop.type(forget, R.id.the_forget_password, "654321");
		Shop.type(forget, R.id.the_forget_confirmpassword, "654321");
		Shop.click(forget, R.id.the_forget_SubmitData1);
		Shop.waitUntil(() -> forget.isFinishing());
		assertEquals("654321", ShopBackend.data().user("test").get("password"));

		// The login screen is still open beneath the finished reset screen, so the test types into
		// it directly.
		Shop.type(login, R.id.u_l_et_uname, "test");
		Shop.type(login, R.id.u_l_et_upwd, "123456");
		Shop.click(login, R.id.u_l_ib_login);
		Shop.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Shop.type(login, R.id.u_l_et_upwd, "654321");
		Shop.click(login, R.id.u_l_ib_login);
		Shop.waitUntil(() -> login.isFinishing());
		assertEquals("test", Shop.app().getUserIdNoNull());
	}

	/**
	 * Changes the password and then the phone from the security centre. Each change needs a code.
	 * The password change also needs the right old password, and a wrong code leaves the phone
	 * unchanged everywhere.
	 */
	@Test
	public void securityCentrePasswordAndPhone() {
		MainActivity main = Shop.start();
		// Logs in through Shop rather than the login screen, since that screen is covered by other
		// tests.
		Shop.login("test", "123456");
		UserActivity user = Shop.userTab(main);
		Shop.click(user, R.id.u_tr_uppwd);
		UserSecurityCenter centre = Shop.next(user, UserSecurityCenter.class);

		Shop.click(centre, R.id.u_m_tr_password);
		final UserPasswordUpdataActivity pwd = Shop.next(centre, UserPasswordUpdataActivity.class);
		// The phone comes from the backend, so the test waits for it. The user name is already
		// filled by then.
		Shop.waitUntil(() -> "13800000000".equals(Shop.text(pwd, R.id.forget1_et_uphone)));
		assertEquals("test", Shop.text(pwd, R.id.forget1_et_uname));
		Shop.click(pwd, R.id.forget1_ib_sentyanzheng);
		Shop.waitUntil(() -> !pwd.findViewById(R.id.forget1_ib_sentyanzheng).isEnabled());
		Shop.type(pwd, R.id.forget1_et_uyanzheng, code("13800000000"));
		Shop.click(pwd, R.id.forget1_bt_config);
		Shop.waitUntil(() -> pwd.findViewById(R.id.forget1_ll12).getVisibility() == View.VISIBLE);
		assertEquals(GRAY2, ((TextView) pwd.findViewById(R.id.forgetpassword1_comfirm)).getCurrentTextColor());
		// A wrong old password is refused by the backend, and the screen stays open for another
		// try.
		Shop.type(pwd, R.id.forget1_et_oldpwd, "111111");
		Shop.type(pwd, R.id.forget1_et_newpwd, "abcdef");
		Shop.type(pwd, R.id.forget1_confirmpassword, "abcdef");
		Shop.click(pwd, R.id.forget1_SubmitData1);
		Shop.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isFinishing());
		Shop.type(pwd, R.id.forget1_et_oldpwd, "123456");
		Shop.click(pwd, R.id.forget1_SubmitData1);
		Shop.waitUntil(() -> pwd.isFinishing());
		assertEquals("abcdef", ShopBackend.data().user("test").get("password"));

		// The security centre is still open after the password screen finishes, so its phone row
		// can be tapped.
		Shop.click(centre, R.id.u_m_tr_phone);
		final UserSecurityCenterInputPhone phone = Shop.next(centre, UserSecurityCenterInputPhone.class);
		Shop.type(phone, R.id.u_s_c_input_phone, "13911112222");
		Shop.click(phone, R.id.u_s_c_input_fasong);
		Shop.waitUntil(() -> !phone.findViewById(R.id.u_s_c_input_fasong).isEnabled());
		// "x" can never match a sent code.
		Shop.type(phone, R.id.u_s_c_input_yanzheng, "x");
		Shop.click(phone, R.id.bt_fun);
		Shop.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, both the app's session and the saved preference still hold the old
		// number.
		assertEquals("13800000000", Shop.app().getPhone());
		assertEquals("13800000000", prefs().getString("phone", null));
		Shop.type(phone, R.id.u_s_c_input_yanzheng, code("13911112222"));
		Shop.click(phone, R.id.bt_fun);
		Shop.waitUntil(() -> phone.isFinishing());
		// On success the backend record and the preference both take the new number.
		assertEquals("13911112222", ShopBackend.data().user("test").get("phone"));
		assertEquals("13911112222", prefs().getString("phone", null));
	}

	/**
	 * Edits email, real name and sex. Checks the form is filled from the backend, that a bad email
	 * is refused locally, what is stored, and that the user tab and a reopened form show the new
	 * values.
	 */
	@Test
	public void editProfile() {
		MainActivity main = Shop.start();
		Shop.login("test", "123456");
		UserActivity user = Shop.userTab(main);
		Shop.click(user, R.id.u_tr_ziliao);
		final UserInfoUpdateActivity info = Shop.next(user, UserInfoUpdateActivity.class);
		// The form loads asynchronously. Once the login name shows, the email and the boy radio
		// button are also set from the account.
		Shop.waitUntil(() -> "test".equals(Shop.text(info, R.id.u_i_u_tv_zhanghao1)));
		assertEquals("test@shop.example", Shop.text(info, R.id.u_i_u_et_email));
		assertTrue(((RadioButton) info.findViewById(R.id.u_i_u_rb_sex_boy)).isChecked());

		// An address without an @ form is refused at once with emailformat, and nothing is sent.
		Shop.type(info, R.id.u_i_u_et_email, "not-a-mail");
		Shop.click(info, R.id.u_i_u_bt_config);
		assertToast(R.string.emailformat);
		Shop.type(info, R.id.u_i_u_et_email, "li@shop.example");
		Shop.type(info, R.id.u_i_u_et_relname, "李四");
		Shop.click(info, R.id.u_i_u_rb_sex_girl);
		Shop.click(info, R.id.u_i_u_bt_config);
		Shop.waitUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> u = ShopBackend.data().user("test");
		assertEquals("li@shop.example", u.get("email"));
		assertEquals("李四", u.get("realName"));
		// Choosing girl stores sex as 0.
		assertEquals(0, u.get("sex"));

		// Once a real name exists, the user tab shows it in place of the login name.
		final UserActivity back = Shop.userTab(main);
		Shop.waitUntil(() -> "李四".equals(Shop.text(back, R.id.u_tv_uname)));
		Shop.click(back, R.id.u_tr_ziliao);
		final UserInfoUpdateActivity again = Shop.next(back, UserInfoUpdateActivity.class);
		// The reopened form reads the saved values back, including the girl button.
		Shop.waitUntil(() -> "li@shop.example".equals(Shop.text(again, R.id.u_i_u_et_email)));
		assertTrue(((RadioButton) again.findViewById(R.id.u_i_u_rb_sex_girl)).isChecked());
	}

	/**
	 * Picks an avatar from the gallery and checks that the uploaded picture is stored and then
	 * shown on the user tab.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGallery() throws Exception {
		MainActivity main = Shop.start();
		Shop.login("test", "123456");
		UserActivity user = Shop.userTab(main);
		Shop.click(user, R.id.u_tr_touxiang);
		// Tapping the avatar row opens a dialog. Its white_two_button starts a gallery pick with
		// ACTION_GET_CONTENT and closes the dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.white_two_button).performClick();
		Intent pick = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertFalse(dialog.isShowing());

		// An 8×8 all-red picture is used so the test can trace its size and colour to the backend
		// and back.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		File file = new File(user.getCacheDir(), "picked.png");
		Files.write(file.toPath(), png.toByteArray());
		// The result carries both a file URI and a decoded "data" bitmap, so the app gets the same
		// picture whichever one it reads.
		Intent result = new Intent().setData(Uri.fromFile(file))
				.putExtra("data", BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()));
		shadowOf(user).receiveResult(pick, Activity.RESULT_OK, result);
		Shop.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The user record holds only a path. The bytes are looked up in the avatars table by that
		// path, and the centre pixel (4, 4) must still be red.
		String path = (String) ShopBackend.data().user("test").get("photo");
		byte[] stored = (byte[]) ShopBackend.data().find("avatars", "Path", path).get("Content");
		assertEquals(Color.RED, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(4, 4));

		final UserActivity back = Shop.userTab(main);
		final ImageView photo = (ImageView) back.findViewById(R.id.u_aiv_uphoto);
		// The placeholder is not an 8-pixel bitmap, so the wait ends only when the uploaded
		// picture is shown.
		Shop.waitUntil(() -> width(photo.getDrawable()) == 8);
		assertEquals(Color.RED, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(4, 4));
	}

	/**
	 * Registration refusals: a name that is too short, refused locally, and a name that already
	 * exists, refused by the backend.
	 */
	@Test
	public void refusals() {
		MainActivity main = Shop.start();
		// Opens the sign-up screen directly, without going through the user tab.
		final UserRegActivity reg = (UserRegActivity) Shop.launch(new Intent(main, UserRegActivity.class));
		Shop.type(reg, R.id.forget_telephone, "13912345678");
		Shop.click(reg, R.id.forget_codebuttons);
		Shop.waitUntil(() -> !reg.findViewById(R.id.forget_codebuttons).isEnabled());
		Shop.type(reg, R.id.forget_verificationcode2, code("13912345678"));
		Shop.click(reg, R.id.forget_SubmitData);
		Shop.waitUntil(() -> reg.findViewById(R.id.forget_ll12).getVisibility() == View.VISIBLE);
		Shop.type(reg, R.id.forget_newpassword, "test");
		Shop.type(reg, R.id.forget_password, "abc123");
		Shop.type(reg, R.id.forget_confirmpassword, "abc123");
		Shop.click(reg, R.id.forget_SubmitData1);
		// The short-name toast is read at once, so "test" is refused before any request. It is the
		// prefix 账号 followed by user_reg_numbershort.
		assertEquals("账号" + Shop.app().getString(R.string.user_reg_numbershort), ShadowToast.getTextOfLatestToast());
		Map<String, Object> taken = new HashMap<String, Object>();
		taken.put("userName", "taken1");
		// A record with only userName is enough for the backend to treat taken1 as used.
		ShopBackend.data().list("users").add(taken);
		Shop.type(reg, R.id.forget_newpassword, "taken1");
		Shop.click(reg, R.id.forget_SubmitData1);
		Shop.waitUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open.
		assertFalse(reg.isFinishing());
	}

	/**
	 * The preference file where the app keeps the logged-in name and phone.
	 */
	private static android.content.SharedPreferences prefs() {
		return Shop.app().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
	}

	/** The last code the stand-in sent to the phone, as the person reads it from the message. */
	private static String code(String phone) {
		return (String) ShopBackend.data().find("codes", "Phone", phone).get("Code");
	}

	/**
	 * Reads the latest toast at once, so it suits only toasts shown before the click returns.
	 */
	private static void assertToast(int text) {
		assertEquals(Shop.app().getString(text), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns -1 for anything that is not a BitmapDrawable, so a width check never matches a
	 * placeholder or a null drawable.
	 */
	private static int width(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}
}
