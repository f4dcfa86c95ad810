/*
 * Robolectric tests of the app's start screen, InitActivity, run against the backend data served
 * by ShopBackend. One test checks that starting copies the backend's payConfig into Confing and
 * Keys and shows no update dialog. Another edits appVersion so that an update dialog appears, and
 * its download fills the apk file before MainActivity opens. The last makes the pay config request
 * fail, or return an empty key, and expects a network-error toast and no next screen.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alipay.android.msp.demo.Keys;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopBackend;
import so.shanku.goodfood.util.Confing;

/** The start: InitActivity's pay config, version check and update, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * setup() takes the activity through create, start and resume, but its network work finishes
	 * later, so the tests wait with Shop.waitUntil afterwards.
	 */
	private static InitActivity init() {
		return Robolectric.buildActivity(InitActivity.class).setup().get();
	}

	@Test
	public void startFillsPayConfigAndOpensMain() {
		// These are cleared first, so the assertions below show that the start wrote these fields
		// rather than an earlier test.
		Confing.PayPartnerID = null;
		Keys.PRIVATE = null;
		Shop.start();
		Map<String, Object> pay = ShopBackend.data().map("payConfig");
		assertEquals(pay.get("PartnerID"), Confing.PayPartnerID);
		assertEquals(pay.get("SellerNo"), Keys.DEFAULT_SELLER);
		assertEquals(pay.get("PrivateKey"), Keys.PRIVATE);
		// ShopBackend.start() returns the base address, so Keys.URL must be that address followed
		// by NotifyUrl.
		assertEquals(ShopBackend.start() + pay.get("NotifyUrl"), Keys.URL);
		assertEquals(60, Confing.ValidationCodeEffectionTime);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionShowsItsDescriptionAndDownloads() {
		ShopBackend.start();
		ShopBackend.data().reset();
		Map<String, Object> version = ShopBackend.data().map("appVersion");
		version.put("VersionNo", "1.1");
		InitActivity init = init();
		Shop.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(version.get("Description"), shadowOf(dialog).getMessage().toString());
		File apk = new File(Confing.productPath + init.getString(R.string.app_name) + ".apk");
		// The file is deleted so that the wait below ends only once the click has written a new
		// file.
		apk.delete();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shop.waitUntil(() -> apk.length() > 0);
		Shop.next(init, MainActivity.class);
		assertTrue(init.isFinishing());
	}

	@Test
	public void serviceDownOrEmptyPayFieldEndsTheStart() {
		ShopBackend.start();
		ShopBackend.data().reset();
		ShopBackend.failNext("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		InitActivity down = init();
		Shop.waitUntil(() -> down.isFinishing());
		assertEquals(down.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(down).getNextStartedActivity());

		// The toast is cleared so that the second check cannot pass on the toast left by the first
		// run.
		ShadowToast.reset();
		ShopBackend.data().map("payConfig").put("PrivateKey", "");
		InitActivity empty = init();
		Shop.waitUntil(() -> empty.isFinishing());
		assertEquals(empty.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}
}
