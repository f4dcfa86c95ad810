/*
 * Gives every screen a toast helper, a loading dialog and a request runner, all created in
 * onCreate, so subclasses may use them only after calling super.onCreate. Each screen also
 * registers a receiver in onCreate and unregisters it in onDestroy. While a screen is alive, a
 * broadcast of ACTION_GO_SHOPPINGCART makes it switch the main screen's tab host to tab 3.
 */
package so.shanku.goodfood;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import aym.util.getservicesdata.GetServicesDataUtil;
import aym.view.toast.Toast;

import net.tsz.afinal.FinalActivity;

/**
 * Base of every screen: the toast, the loading dialog and the request runner, and the receiver that
 * switches the main screen to the cart tab. FinalActivity fills the @ViewInject fields.
 */
public class MyActivity extends FinalActivity {
	/** Broadcast that switches the main screen to the cart tab. */
	public static final String ACTION_GO_SHOPPINGCART = "so.shanku.goodfood.GO_SHOPPINGCART";

	protected Toast toast;
	protected ProgressDialog loadingToast;
	protected GetServicesDataUtil getDataUtil;
	protected BroadcastReceiver goShoppingCartBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMyApplication().getMain().getTabHost().setCurrentTab(3);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new Toast(this);
		loadingToast = new ProgressDialog(this);
		loadingToast.setMessage("加载中...");
		getDataUtil = new GetServicesDataUtil(this);
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		registerReceiver(goShoppingCartBroadcastReceiver, new IntentFilter(ACTION_GO_SHOPPINGCART),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		// Screens that do not need the receiver have unregistered it already.
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the empty catch swallows it.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public MyApplication getMyApplication() {
		// The cast holds only while the manifest names MyApplication as the application class.
		return (MyApplication) getApplication();
	}
}
