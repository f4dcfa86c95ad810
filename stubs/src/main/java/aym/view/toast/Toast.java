package aym.view.toast;

import android.content.Context;

/**
 * Stand-in for the aym library's toast: static makeText like android.widget.Toast, and an
 * instance bound to a Context whose showToast shows a short android.widget.Toast.
 */
public class Toast {

	private Context context;

	public Toast(Context context) {
		this.context = context;
	}

	public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
		return android.widget.Toast.makeText(context, text, duration);
	}

	public static android.widget.Toast makeText(Context context, int resId, int duration) {
		return android.widget.Toast.makeText(context, resId, duration);
	}

	public void showToast(int resId) {
		android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}
}
