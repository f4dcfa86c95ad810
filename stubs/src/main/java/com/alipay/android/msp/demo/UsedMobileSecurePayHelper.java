/** Stand-in for the Alipay quick-pay demo's pay helper. No Alipay app is reached: every payment
 * answers unpaid, on the main thread after play() returns. */
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Handler;

public class UsedMobileSecurePayHelper {

	public interface IPayCallBack {
		void payed(boolean isOK);
	}

	private final Handler handler;

	public UsedMobileSecurePayHelper(Activity activity) {
		handler = new Handler(activity.getMainLooper());
	}

	public void play(String orderNo, String subject, double amount) {
		play(orderNo, subject, amount, null);
	}

	public void play(String orderNo, String subject, double amount, final IPayCallBack callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.payed(false);
				}
			}
		});
	}
}
